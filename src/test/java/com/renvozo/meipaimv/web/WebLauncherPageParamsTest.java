/*
 * Launches an internal https page through WebLauncher with a title and a landscape orientation. It
 * then builds WebOnlineActivity from the intent that WebLauncher started. The checks read the
 * page's requested orientation, its title and source views, and the URL and extra headers of the
 * first load on the WebView inside ScrollerWebView.
 */
package com.renvozo.meipaimv.web;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;
import com.renvozo.meipaimv.widget.ScrollerWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WebLauncherPageParamsTest {

    @Test
    public void anInternalPageOpensWithItsTitleOrientationAndFirstLoadHeaders() throws Exception {
        String url = "https://m.video.example/event?id=7";
        FragmentActivity from = Robolectric.setupActivity(FragmentActivity.class);
        WebLauncher.launch(from, new LaunchWebParams.Builder(url, "Spring event")
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE).build());

        // WebLauncher only starts an activity. The intent is taken from the shadow and used to
        // build the page, so its extras reach the page's setup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WebOnlineActivity.class.getName(), intent.getComponent().getClassName());
        WebOnlineActivity page = Robolectric.buildActivity(WebOnlineActivity.class, intent).setup().get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals("Spring event", ((TextView) page.findViewById(R.id.tv_web_title)).getText().toString());
        // The source line is the webpage_from string with the URL's host filled in.
        assertEquals(page.getString(R.string.webpage_from, "m.video.example"),
                ((TextView) page.findViewById(R.id.tv_desc_webview)).getText().toString());

        // The platform WebView is reached through getWebView().getView(), so its shadow can report
        // what was loaded.
        android.webkit.WebView shown = (android.webkit.WebView)
                ((ScrollerWebView) page.findViewById(R.id.webview)).getWebView().getView();
        assertEquals(url, shadowOf(shown).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(shown).getLastAdditionalHttpHeaders();
        // Nobody is logged in: a secure internal page still gets a token header, the stand-in one.
        assertEquals("default_token", headers.get("Access-Token"));
        // mp-common holds a JSON object. Only the presence of a locale key is checked, not its
        // value.
        assertTrue(new JSONObject(headers.get("mp-common")).has("locale"));
    }
}
