package com.renvozo.library.analytics.sdk.util.intent;

import com.renvozo.library.analytics.sdk.deviceinfo.StringUtil;

public class Event {

    public final int id;

    public final int type;

    public final String name;

    public final Attribute[] attributes;

    public final long timestamp;

    public Event(int id, int type, String name, long timestamp, Attribute... attributes) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.attributes = attributes;
        this.timestamp = timestamp;
    }

    public static class Attribute {
        public final String key;
        public final String value;

        public Attribute(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public Attribute(String key, String... value) {
            this.key = "$" + key;
            this.value = StringUtil.join(value, '\u0007');
        }
    }
}
