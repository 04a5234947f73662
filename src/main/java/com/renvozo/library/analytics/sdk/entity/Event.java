/*
 * An event record assembled through its Builder. The scalar fields are copied at build time, but
 * params is the builder's own map, so params added to the builder after build also show in events
 * already built from it.
 */
package com.renvozo.library.analytics.sdk.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of the event store: the name goes to event_id, the type to event_type, the status to
 * event_source.
 */
public final class Event {

    public final String name;
    public final int type;
    public final int status;
    public final long time;
    public final long duration;
    /**
     * The builder's map itself, not a copy; an event built without addParam holds an empty map.
     */
    public final Map<String, String> params;

    private Event(Builder builder) {
        this.name = builder.name;
        this.type = builder.type;
        this.status = builder.status;
        this.time = builder.time;
        this.duration = builder.duration;
        this.params = builder.params;
    }

    public static final class Builder {
        private String name;
        private int type;
        private int status;
        private long time;
        private long duration;
        /**
         * LinkedHashMap keeps params in insertion order. Adding a key a second time replaces its
         * value but keeps its first position.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder setTime(long time) {
            this.time = time;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * Fields never set stay null or 0. Every build from one builder shares that builder's
         * param map.
         */
        public Event build() {
            return new Event(this);
        }
    }
}
