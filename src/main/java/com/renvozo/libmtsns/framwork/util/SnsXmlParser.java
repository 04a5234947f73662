/*
 * Walks the asset file with a pull parser and builds one config per platform element by
 * reflection. The class attribute names the type to instantiate, and every other attribute is
 * converted and passed to the matching setter. Any exception stops the walk and is logged, and the
 * configs built up to that point are returned.
 */
package com.renvozo.libmtsns.framwork.util;

import android.content.Context;
import android.util.Xml;

import com.renvozo.libmtsns.framwork.i.PlatformConfig;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the platforms' settings, assets/sns_platforms.xml: one {@code <platform class="...">} entry
 * a platform config class, whose other attributes go to the setters of the same names.
 */
public final class SnsXmlParser {
    private static final String FILE = "sns_platforms.xml";

    private SnsXmlParser() {
    }

    public static List<PlatformConfig> parseConfigs(Context context) {
        List<PlatformConfig> configs = new ArrayList<PlatformConfig>();
        InputStream in = null;
        try {
            in = context.getAssets().open(FILE);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Loops until the end of the document; only start tags named platform are acted on,
            // and nesting is ignored.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "platform".equals(parser.getName())) {
                    // The named class needs a public no-argument constructor and must extend
                    // PlatformConfig, otherwise the exception ends parsing.
                    PlatformConfig config = (PlatformConfig) Class.forName(parser.getAttributeValue(null, "class")).newInstance();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        // Attribute names are used exactly as written, so AppKey maps to
                        // setAppKey; the match is case-sensitive.
                        if (!"class".equals(parser.getAttributeName(i))) {
                            set(config, parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                    }
                    configs.add(config);
                }
            }
        } catch (Exception e) {
            // Configs added before the failure stay in the result, and a missing file gives an
            // empty list.
            SNSLog.error("sns config: " + e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
        return configs;
    }

    private static void set(PlatformConfig config, String name, String value) throws Exception {
        for (Method m : config.getClass().getMethods()) {
            // The first public one-argument method named set plus the attribute name wins,
            // inherited methods included.
            if (m.getName().equals("set" + name) && m.getParameterTypes().length == 1) {
                Class<?> type = m.getParameterTypes()[0];
                // Only int, long and boolean are converted; any other parameter type receives the
                // raw string, so a setter taking Integer would throw here.
                if (type == int.class) {
                    m.invoke(config, Integer.parseInt(value));
                } else if (type == long.class) {
                    m.invoke(config, Long.parseLong(value));
                } else if (type == boolean.class) {
                    m.invoke(config, Boolean.parseBoolean(value));
                } else {
                    m.invoke(config, value);
                }
                return;
            }
        }
        // An attribute with no setter is logged and skipped rather than ending the parse.
        SNSLog.error("sns config: no setter for " + name);
    }
}
