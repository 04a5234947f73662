/*
 * Gson model of a strategy response; fields map to JSON keys of the same name, except map and
 * listWakes, which SerializedName renames.
 */
package com.renvozo.pushkit.sdk.info;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class StrategyBean {
    public int code;
    public boolean combine;
    public int[] channels;
    public long t_then_wake;
    public String host;

    @SerializedName("monitor_pkgs")
    public Map<String, String> map;
    @SerializedName("wake")
    public List<WakeBean> listWakes;
}
