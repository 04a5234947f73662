/*
 * Holds the token items for the two upload platforms plus an order list, and renders the items as
 * JSON.
 */
package com.renvozo.mtuploader.bean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MtTokenBean {
    public static final String TYPE_MEITU = "mtyun";
    public static final String TYPE_QINIU = "qiniu";

    private List<String> order;

    private MtTokenItem qiniu;
    private MtTokenItem mtyun;

    /**
     * Empties the order list in place, so a list passed in through setOrder is emptied for its
     * holder too.
     */
    public void clearBean(){
        this.mtyun = null;
        this.qiniu = null;
        if(order != null && !order.isEmpty()){
            order.clear();
        }
    }

    public MtTokenItem getMtyun() {
        return mtyun;
    }

    public List<String> getOrder() {
        return order;
    }

    public MtTokenItem getQiniu() {
        return qiniu;
    }

    public void setMtyun(MtTokenItem mtyun) {
        this.mtyun = mtyun;
    }

    public void setOrder(List<String> order) {
        this.order = order;
    }

    public void setQiniu(MtTokenItem qiniu) {
        this.qiniu = qiniu;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            // org.json drops a key whose value is null, so with both items null the result is
            // "{}".
            object.put("qiniu", qiniu == null ? null : qiniu.toString());
            object.put("mtyun", mtyun == null ? null : mtyun.toString());
        }catch (JSONException e){

        }
        return object.toString();
    }
}
