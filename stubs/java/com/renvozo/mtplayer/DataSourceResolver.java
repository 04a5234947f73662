package com.renvozo.mtplayer;

/**
 * Stand-in for the native player library's data-source hook (which can't be had): turns the url a
 * widget was given into the one it plays, possibly later (isReady false until then); the widget
 * passes itself as the callback and prepares again when it is called back.
 */
public interface DataSourceResolver {

    interface Callback {
    }

    String resolve(String url, Callback callback);

    boolean isReady();

    void release();
}
