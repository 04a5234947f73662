/*
 * Wraps a media JSON object in a FeedMVBean: it parses a MediaBean, copies its id into mid and
 * stamps the insert time. typeOfT and context are not used.
 */
package com.renvozo.meipaimv.api.dataanalysis;

import android.os.SystemClock;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.bean.MediaBean;

import java.lang.reflect.Type;

public class FeedMVBeanDeserializer implements JsonDeserializer<FeedMVBean> {
    @Override
    public FeedMVBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseFeedMV(json, typeOfT, context);
    }

    public FeedMVBean parseFeedMV(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonArray()) throw new JsonSyntaxException("");
        // A fresh default Gson is built on each call, so adapters registered on GsonUtil's
        // instance play no part here.
        MediaBean bean = new GsonBuilder().create().fromJson(json, MediaBean.class);
        FeedMVBean feedMV = new FeedMVBean();
        feedMV.setMid(bean.getId());
        feedMV.setMediaBean(bean);
        // elapsedRealtime counts milliseconds since boot: the value only increases but restarts at
        // each reboot, and it is not a wall-clock time.
        feedMV.setInsertDBTime(SystemClock.elapsedRealtime());
        return feedMV;
    }
}
