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

import com.bumptech.glide.c_2;
import com.bumptech.glide.f.a.g;
import com.bumptech.glide.f.d;
import com.bumptech.glide.f.e;
import com.bumptech.glide.f_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.resource.b.c;
import com.bumptech.glide.load.resource.bitmap.s;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.glide.webp.decoder.WebpDecoder.WebpKeyProvider;
import com.renvozo.meipaimv.util.ActivityUtils;

/**
 * glide图片加载辅助工具
 */
public final class GlideHelper
{
    /**
     * Returns null when no request manager is available, such as for a null context or a destroyed
     * activity, so callers must check the result.
     */
    public static <T> f_2<Drawable> load(T context, String url, e requestOptions)
    {
        g_2 requestManager = getRequestManager(context);
        f_2 requestBuilder = null;
        if (requestManager != null)
        {
            requestBuilder = requestManager.a(url);
            if (requestOptions != null)
            {
                requestBuilder = requestBuilder.a(requestOptions);
            }
        }
        return requestBuilder;
    }

    @Nullable
    private static <T> g_2 getRequestManager(T context)
    {
        g_2 requestManager = null;
        if (context != null)
        {
            boolean isRightContext = false;
            // Order matters: FragmentActivity comes before Activity, and View and Fragment before
            // the generic Context branch. A plain Context is always accepted.
            if (context instanceof Fragment)
            {
                isRightContext = true;
                Fragment fragment = (Fragment) context;
                if (fragment.isAdded())
                {
                    requestManager = c_2.a(fragment);
                }
            }
            else if (context instanceof android.app.Fragment)
            {
                isRightContext = true;
                android.app.Fragment fragment = (android.app.Fragment) context;
                if (fragment.isAdded())
                {
                    requestManager = c_2.a(fragment);
                }
            } else if (context instanceof FragmentActivity){
                isRightContext = true;
                FragmentActivity activity = (FragmentActivity) context;
                if (ActivityUtils.isContextValid(activity)) {
                    requestManager = c_2.a(activity);
                }
            } else if (context instanceof Activity){
                isRightContext = true;
                Activity activity = (Activity) context;
                if (ActivityUtils.isContextValid(activity)) {
                    requestManager = c_2.a(activity);
                }
            } else if (context instanceof View){
                isRightContext = true;
                View view = (View) context;
                if (ActivityUtils.isContextValid(view.getContext())) {
                    requestManager = c_2.a(view);
                }
            } else if (context instanceof Context) {
                isRightContext = true;
                requestManager = c_2.b((Context) context);
            }
            // Only types outside all the branches above throw; a valid type in a bad state gives
            // null instead.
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
            // Resources.getDrawable(int) without a theme is deprecated from API 21, so the Context
            // method is used there.
            if (Build.VERSION.SDK_INT >= 21)
            {
                // A resource id of zero or less clears the image.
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
        loadIntoWithSizeAndListener(context, url, imageView, 0, null);
    }

    public static <T> void loadIntoWithSizeAndListener(T context, String url, ImageView imageView, int size, d<Drawable> listener)
    {
        // The zero argument means no placeholder is applied.
        loadIntoWithSize(context, url, imageView, 0, size, listener);
    }

    private static <T> void loadIntoWithSize(T context, String url, ImageView imageView, int placeholderRes, int size, d<Drawable> listener)
    {
        g_2 requestManager = getRequestManager(context);
        if (requestManager != null)
        {
            f_2 requestBuilder = requestManager.a(url);
            e requestOptions;
            // A positive size sets the same value through both option calls; zero or less uses
            // default options.
            if (size > 0)
            {
                requestOptions = e.a(size).b(size);
            }
            else
            {
                requestOptions = new e();
            }
            // Only a positive placeholderRes applies an extra option; callers here always pass 0.
            if(placeholderRes>0) {
                requestOptions = requestOptions.b(new s(placeholderRes));
            }
            requestBuilder = requestBuilder.a(requestOptions);
            if (listener != null)
            {
                requestBuilder = requestBuilder.a(listener);
            }
            requestBuilder.a(imageView);
        }
    }

    public static <T> void loadIntoWithOptions(T context, String url, ImageView imageView, e requestOptions)
    {
        g_2 requestManager = getRequestManager(context);
        if (requestManager != null)
        {
            f_2 requestBuilder = requestManager.a(url);
            if (requestOptions != null)
            {
                requestBuilder = requestBuilder.a(requestOptions);
            }
            requestBuilder.a(imageView);
        }
    }

    /**
     * 加载图片
     * @param listener 回调
     */
    public static <T> void loadIntoWithListener(T context, String url, ImageView imageView, d<Drawable> listener) {
        loadIntoWithSizeAndListener(context, url, imageView, 0, listener);
    }

    public static <T> void loadIntoWithOptionsAndFade(T context, String url, ImageView imageView, e requestOptions, boolean needFadeAnim)
    {
        g_2 requestManager = getRequestManager(context);
        if (requestManager != null)
        {
            f_2 requestBuilder = requestManager.a(url);
            if (requestOptions != null)
            {
                requestBuilder = requestBuilder.a(requestOptions);
            }
            // The fade option is added after the request options are applied.
            if (needFadeAnim)
            {
                requestBuilder = requestBuilder.a(c.c());
            }
            requestBuilder.a(imageView);
        }
    }

    public static <T> void loadWithPlaceholderAndTransform(T context, @Nullable String url, ImageView imageView, Drawable placeholderDrawable, int cornerPx, boolean needFadeAnim)
    {
        g_2 requestManager = getRequestManager(context);
        if (requestManager != null)
        {
            f_2 requestBuilder = requestManager.a(url);
            e requestOptions;
            if (placeholderDrawable != null)
            {
                // The same drawable is set through both option calls.
                requestOptions = e.a(placeholderDrawable).b(placeholderDrawable);
            }
            else
            {
                requestOptions = new e();
            }

            // Only a positive corner radius adds the extra option.
            if (cornerPx > 0)
            {
                s roundedBitmapTransform = new s(cornerPx);
                requestOptions = requestOptions.b(roundedBitmapTransform);
            }

            // Only contexts that provide a webp key add it as a request option, so the decoder can
            // read it for this request.
            if(context instanceof WebpKeyProvider){
                WebpKeyProvider webpKeyProvider = (WebpKeyProvider) context;
                requestOptions = requestOptions.a(com.bumptech.glide.load.e.a("com.renvozo.meipaimv.glide.webp.decoder.WEBP_KEY_SUBJECT"), webpKeyProvider.getWebpKey());
            }

            requestBuilder = requestBuilder.a(requestOptions);

            if (needFadeAnim)
            {
                requestBuilder = requestBuilder.a(c.c());
            }

            requestBuilder.a(imageView);
        }
    }

    /**
     * Silently does nothing when no request manager is available.
     */
    public static <T> void loadIntoTarget(T context, String url, g<Drawable> target)
    {
        g_2 requestManager = getRequestManager(context);
        if (requestManager != null)
        {
            requestManager.a(url).a(target);
        }
    }
}
