/*
 * A base filter whose accept rejects every view; subclasses override it.
 */
package com.renvozo.meipaimv.widget;

import android.view.View;

/**
 * view过滤器，默认不接受任何view
 */
public class ViewFilter {
    public boolean accept(View view){
        return false;
    }
}
