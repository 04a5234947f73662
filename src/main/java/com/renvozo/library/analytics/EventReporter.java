/*
 * Reports a named event with string properties. It converts the EventType into a numeric action
 * code and the map into an attribute array, then hands both to Teemo.logEvent with data type 0.
 */
package com.renvozo.library.analytics;

import com.renvozo.library.analytics.sdk.util.intent.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 普通事件上报
 *
 * @see Teemo#logEvent(int, int, String, Event.Attribute...)
 */
public class EventReporter {
    /**
     * 上报事件
     *
     * @param event 事件ID
     * @param type  事件类型
     * @param props 事件属性
     */
    public static void report(String event, EventType type, Map<String, String> props) {
        // DEBUG maps to 2, AUTO to 3 and IMAGE to 4; ACTION and any other value map to 1.
        int mType;
        switch (type) {
            case ACTION:
                mType = 1;
                break;
            case DEBUG:
                mType = 2;
                break;
            case IMAGE:
                mType = 4;
                break;
            case AUTO:
                mType = 3;
                break;
            default:
                mType = 1;
                break;
        }
        List<Event.Attribute> attributeList = new ArrayList<>();
        // props must not be null, and each entry becomes one attribute in the map's iteration
        // order.
        for (String key : props.keySet()) {
            attributeList.add(new Event.Attribute(key, props.get(key)));
        }
        // Throws UnsupportedOperationException if Teemo has not been started.
        Teemo.logEvent(
                mType,
                0,
                event,
                attributeList.toArray(new Event.Attribute[attributeList.size()])
        );
    }
}
