/*
 * Starts Glide image loads from whatever host object the caller holds, choosing the matching
 * Glide.with overload and skipping the load when the host is no longer usable. Each load method
 * resolves a RequestManager first and does nothing when that is null. The methods differ only in
 * what they add before into: placeholder and error images, rounded corners, a cross-fade, a
 * listener, or a webp key taken from the host. setPlaceholderResource sets a drawable directly
 * without Glide.
 */
package com.renvozo.meipaimv.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.glide.webp.decoder.WebpDecoder.WebpKeyProvider;
import com.renvozo.meipaimv.util.ActivityUtils;

/**
 * glide图片加载辅助工具
 */
public final class GlideHelper
{
    /**
     * Returns null when no RequestManager can be obtained, so callers must check before chaining;
     * null options leave Glide's defaults in place.
     */
    public static <T> RequestBuilder<Drawable> load(T context, String url, RequestOptions requestOptions)
    {
        RequestManager requestManager = getRequestManager(context);
        RequestBuilder<Drawable> requestBuilder = null;
        if (requestManager != null)
        {
            requestBuilder = requestManager.load(url);
            if (requestOptions != null)
            {
                requestBuilder = requestBuilder.apply(requestOptions);
            }
        }
        return requestBuilder;
    }

    @Nullable
    private static <T> RequestManager getRequestManager(T context)
    {
        // A null host returns null without an exception.
        RequestManager requestManager = null;
        if (context != null)
        {
            boolean isRightContext = false;
            // Checks run from most to least specific. FragmentActivity is tested before Activity,
            // and Context comes last, because an activity is also a Context and would otherwise
            // reach a less specific overload.
            if (context instanceof Fragment)
            {
                isRightContext = true;
                Fragment fragment = (Fragment) context;
                // A fragment that is not added yields null, so no load starts.
                if (fragment.isAdded())
                {
                    requestManager = Glide.with(fragment);
                }
            }
            else if (context instanceof android.app.Fragment)
            {
                isRightContext = true;
                android.app.Fragment fragment = (android.app.Fragment) context;
                if (fragment.isAdded())
                {
                    requestManager = Glide.with(fragment);
                }
            } else if (context instanceof FragmentActivity){
                isRightContext = true;
                FragmentActivity activity = (FragmentActivity) context;
                // An activity that ActivityUtils reports as not valid yields null.
                if (ActivityUtils.isContextValid(activity)) {
                    requestManager = Glide.with(activity);
                }
            } else if (context instanceof Activity){
                isRightContext = true;
                Activity activity = (Activity) context;
                if (ActivityUtils.isContextValid(activity)) {
                    requestManager = Glide.with(activity);
                }
            } else if (context instanceof View){
                isRightContext = true;
                View view = (View) context;
                // For a view, validity is judged on the view's own context.
                if (ActivityUtils.isContextValid(view.getContext())) {
                    requestManager = Glide.with(view);
                }
            } else if (context instanceof Context) {
                isRightContext = true;
                // A plain Context is not checked and always gets a manager.
                requestManager = Glide.with((Context) context);
            }
            // A non-null host of any other type, such as a String, is rejected with an exception
            // instead of returning null.
            if (!isRightContext)
            {
                throw new IllegalArgumentException("context must be instanceof Fragment/Activity/view/context");
            }
        }

        return requestManager;
    }

    public static void setPlaceholderResource(ImageView view, int placeholderResId)
    {
        if (view != null)
        {
            Drawable drawable = null;
            // Context.getDrawable exists from API 21; older versions go through
            // Resources.getDrawable.
            if (Build.VERSION.SDK_INT >= 21)
            {
                // A resource id of 0 or less yields null, which clears the image.
                drawable = placeholderResId > 0 ? BaseApplication.getApplication().getDrawable(placeholderResId) : null;
            }
            else
            {
                drawable = placeholderResId > 0 ? BaseApplication.getApplication().getResources().getDrawable(placeholderResId) : null;
            }
            view.setImageDrawable(drawable);
        }
    }

    public static <T> void loadInto(T context, String url, ImageView imageView)
    {
        // A size of 0 means no rounded corners, and no listener is attached.
        loadIntoWithSizeAndListener(context, url, imageView, 0, null);
    }

    public static <T> void loadIntoWithSizeAndListener(T context, String url, ImageView imageView, int size, RequestListener<Drawable> listener)
    {
        // A placeholder of 0 is passed, so from this entry point loadIntoWithSize never takes its
        // placeholder branch.
        loadIntoWithSize(context, url, imageView, 0, size, listener);
    }

    private static <T> void loadIntoWithSize(T context, String url, ImageView imageView, int placeholderRes, int size, RequestListener<Drawable> listener)
    {
        RequestManager requestManager = getRequestManager(context);
        if (requestManager != null)
        {
            RequestBuilder<Drawable> requestBuilder = requestManager.load(url);
            RequestOptions requestOptions;
            // A positive placeholderRes sets the same value through both option calls; zero or less uses
            // default options.
            if (placeholderRes > 0)
            {
                requestOptions = RequestOptions.placeholderOf(placeholderRes).error(placeholderRes);
            }
            else
            {
                requestOptions = new RequestOptions();
            }
            // Only a positive size applies an extra option.
            if(size>0) {
                // size is the corner radius in pixels; for example, 8 rounds every corner with an
                // 8-pixel radius.
                requestOptions = requestOptions.transform(new RoundedCorners(size));
            }
            requestBuilder = requestBuilder.apply(requestOptions);
            if (listener != null)
            {
                requestBuilder = requestBuilder.listener(listener);
            }
            // into starts the request and binds it to the view, and Glide replaces any earlier
            // request on that same view.
            requestBuilder.into(imageView);
        }
    }

    public static <T> void loadIntoWithOptions(T context, String url, ImageView imageView, RequestOptions requestOptions)
    {
        RequestManager requestManager = getRequestManager(context);
        if (requestManager != null)
        {
            RequestBuilder<Drawable> requestBuilder = requestManager.load(url);
            if (requestOptions != null)
            {
                requestBuilder = requestBuilder.apply(requestOptions);
            }
            // Null options leave the request at Glide's defaults.
            requestBuilder.into(imageView);
        }
    }

    /**
     * 加载图片
     * @param listener 回调
     */
    public static <T> void loadIntoWithListener(T context, String url, ImageView imageView, RequestListener<Drawable> listener) {
        // Behaves like loadInto but also attaches the given listener, which is told of load
        // success or failure.
        loadIntoWithSizeAndListener(context, url, imageView, 0, listener);
    }

    public static <T> void loadIntoWithOptionsAndFade(T context, String url, ImageView imageView, RequestOptions requestOptions, boolean needFadeAnim)
    {
        RequestManager requestManager = getRequestManager(context);
        if (requestManager != null)
        {
            RequestBuilder<Drawable> requestBuilder = requestManager.load(url);
            if (requestOptions != null)
            {
                requestBuilder = requestBuilder.apply(requestOptions);
            }
            if (needFadeAnim)
            {
                // The cross-fade is added only on request; otherwise the image appears without a
                // transition.
                requestBuilder = requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
            }
            requestBuilder.into(imageView);
        }
    }

    public static <T> void loadWithPlaceholderAndTransform(T context, @Nullable String url, ImageView imageView, Drawable placeholderDrawable, int cornerPx, boolean needFadeAnim)
    {
        RequestManager requestManager = getRequestManager(context);
        if (requestManager != null)
        {
            RequestBuilder<Drawable> requestBuilder = requestManager.load(url);
            RequestOptions requestOptions;
            if (placeholderDrawable != null)
            {
                // The same drawable is shown while loading and on failure.
                requestOptions = RequestOptions.placeholderOf(placeholderDrawable).error(placeholderDrawable);
            }
            else
            {
                requestOptions = new RequestOptions();
            }

            // A cornerPx of 0 or less leaves the corners square.
            if (cornerPx > 0)
            {
                RoundedCorners roundedBitmapTransform = new RoundedCorners(cornerPx);
                requestOptions = requestOptions.transform(roundedBitmapTransform);
            }

            // Only a host implementing WebpKeyProvider contributes a key. It is stored as a memory
            // option under a fixed string name, so it does not change disk cache keys, and
            // anything reading it must use an Option with the same name.
            if(context instanceof WebpKeyProvider){
                WebpKeyProvider webpKeyProvider = (WebpKeyProvider) context;
                requestOptions = requestOptions.set(Option.<String>memory("com.renvozo.meipaimv.glide.webp.decoder.WEBP_KEY_SUBJECT"), webpKeyProvider.getWebpKey());
            }

            requestBuilder = requestBuilder.apply(requestOptions);

            if (needFadeAnim)
            {
                requestBuilder = requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
            }

            requestBuilder.into(imageView);
        }
    }

    public static <T> void loadIntoTarget(T context, String url, SimpleTarget<Drawable> target)
    {
        RequestManager requestManager = getRequestManager(context);
        if (requestManager != null)
        {
            // No options, listener or transition are applied; the target alone receives the
            // result.
            requestManager.load(url).into(target);
        }
    }
}
