/*
 * Drives CommonWebView on top of Robolectric's ShadowWebView. Each test plays the page's part by
 * calling the installed WebViewClient and WebChromeClient callbacks directly, and reads the last
 * JavaScript the view evaluated to see its answer. A command URL makes the view evaluate a prompt
 * asking the page for the handler's parameters. The test answers that prompt through onJsPrompt,
 * which runs the command against the Host listener, and the view then posts a message naming the
 * handler. The tests cover a progress command, a link that no installed app can open, a host allow
 * list for privileged commands, and a module unzipped from assets before its page loads.
 */
package com.renvozo.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.prefs.SharedPrefsUtils;
import com.renvozo.webview.callback.WebViewHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.ScriptListener;
import com.renvozo.webview.mtscript.ShareParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CommonWebViewTest {

    /**
     * Records each showProgress value from Host in call order.
     */
    private final List<String> shown = new ArrayList<>();
    private CommonWebView webView;
    private WebView systemView;

    @Before
    public void setUp() {
        // A created and resumed activity gives the view a real activity context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new CommonWebView(activity);
        webView.setMTCommandScriptListener(new Host());
        // The underlying system WebView is kept so its shadow can expose the clients the view
        // installed and the scripts it evaluated.
        systemView = (WebView) webView.getView();
    }

    private ShadowWebView page() {
        return shadowOf(systemView);
    }

    private void open(String url) {
        // This makes the shadow fire the page-load callbacks on the next load, so the view's
        // script run after page load takes place.
        page().performSuccessfulPageLoadClientCallbacks();
        webView.request(url);
        // Running the queued main-thread work lets the load and its callbacks complete before the
        // URL is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, webView.getUrl());
    }

    /** The page navigates to a command URL. */
    private void command(String url) {
        // true from shouldOverrideUrlLoading means the view took the command URL instead of
        // navigating to it.
        assertTrue(shadowOf(systemView).getWebViewClient().shouldOverrideUrlLoading(systemView, url));
    }

    private boolean prompt(String message, String value) {
        // The receiver does nothing; only the boolean returned by onJsPrompt matters to the tests.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        return page().getWebChromeClient().onJsPrompt(systemView, webView.getUrl(), message, value, result);
    }

    @Test
    public void commandRunsItsScriptAndAnswersThePage() {
        open("https://www.renvozo.com/event.html");
        // Once the page finishes loading, the view dispatches the _init_ event with a language
        // field to the page.
        assertTrue(page().getLastEvaluatedJavascript().startsWith("MTJs.dispatchEvent('_init_',{\"language\":"));

        command("mtcommand://loading?handler=7");
        // The view asks the page for handler 7's parameters through a prompt, and the test replays
        // that prompt below with the same message.
        assertEquals("prompt('MTJs:commonJsExecute#1',MTJs.getParams(7))", page().getLastEvaluatedJavascript());
        assertTrue(prompt("MTJs:commonJsExecute#1", "{\"show\":true}"));

        // The page's show value of true reached Host.showProgress.
        assertEquals("[true]", shown.toString());
        // The command ends by posting a message with handler 7 back to the page.
        assertEquals("MTJs.postMessage({handler: 7});", page().getLastEvaluatedJavascript());
    }

    @Test
    public void linkThatNoAppOpensIsAnsweredWithoutACrash() {
        open("https://www.renvozo.com/event.html");
        // With activity checking on, starting an intent that no activity resolves throws, so the
        // handling of a link that no app opens is exercised.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        command("mtcommand://openwebview?handler=5");
        assertTrue(prompt("MTJs:commonJsExecute#1", "{\"type\":2,\"url\":\"noapp://open\"}"));
        // Queued main-thread work runs so the command can finish before the reply is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The page still gets its handler 5 reply instead of the view crashing.
        assertEquals("MTJs.postMessage({handler: 5});", page().getLastEvaluatedJavascript());
    }

    @Test
    public void privilegedCommandOnlyForTrustedPages() {
        open("https://pages.example.net/share.html");
        // Kept so the two commands below can be shown to evaluate nothing new.
        String injected = page().getLastEvaluatedJavascript();

        command("mtcommand://localstorageset?handler=3");
        // An unchanged last script means the command was dropped, with no prompt for parameters.
        assertEquals(injected, page().getLastEvaluatedJavascript());
        command("mtcommand://downloadmodular?handler=4");
        assertEquals(injected, page().getLastEvaluatedJavascript());

        // Adding the page's host to the extra allow list lets the same two commands prompt, with
        // message suffixes #1 and #2 as asserted.
        CommonWebView.setExtraHostWhiteList(new ArrayList<>(Arrays.asList("example.net")));
        try {
            command("mtcommand://localstorageset?handler=3");
            assertEquals("prompt('MTJs:commonJsExecute#1',MTJs.getParams(3))", page().getLastEvaluatedJavascript());
            command("mtcommand://downloadmodular?handler=4");
            assertEquals("prompt('MTJs:commonJsExecute#2',MTJs.getParams(4))", page().getLastEvaluatedJavascript());
        } finally {
            // The list is static, so it is cleared in finally to keep the allowance from leaking
            // into other tests.
            CommonWebView.setExtraHostWhiteList(null);
        }
    }

    @Test
    public void moduleUnzippedFromAssetsBeforeThePageLoads() {
        // With external storage reported as mounted, getExternalFilesDir returns a directory for
        // the module.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = webView.getContext().getApplicationContext();
        // A known versionCode lets the test check the version stored after unpacking.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 42;
        File module = new File(app.getExternalFilesDir(null), "webH5/common");
        String url = "file://" + module + "/mtjs.js";

        // The module name and the zip path inside assets are passed along with the file URL the
        // module should provide.
        webView.request(url, "common", "webH5/common.zip", null);
        // The URL changes only after work that finishes asynchronously, so the main looper is
        // idled over and over until it matches or ten seconds pass.
        for (long end = System.currentTimeMillis() + 10000; !url.equals(webView.getUrl()) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(url, webView.getUrl());
        // The unpacked file exists on disk under the module directory.
        assertTrue(new File(module, "mtjs.js").isFile());
        // The version is stored under a key built from the upper-cased zip path, with 0 as the
        // default when nothing was written.
        assertEquals(42, SharedPrefsUtils.getValue("WEB_H5", "KEY_MODULAR_ZIP_VERSIONWEBH5/COMMON.ZIP", 0));
    }

    /**
     * Every method is a no-op or returns false or null, except showProgress, which records into
     * shown.
     */
    private class Host implements WebViewHandler {
        @Override
        public void loadUrl(Context context, String url, HashMap<String, String> extParams) {
        }

        @Override
        public String executeScript(Context context, String url, HashMap<String, String> params, ScriptListener scriptListener) {
            return null;
        }

        @Override
        public String executeScriptWithExtras(Context context, String url, HashMap<String, String> params,
                                              HashMap<String, String> extParams, ScriptListener scriptListener) {
            return null;
        }

        @Override
        public void openImageChooser(Context context, String temp, String userAgent, int flag, DialogCallback callback) {
        }

        @Override
        public void saveImageToAlbum(Context context, String type, String data, String data1, String data2, DialogCallback callback) {
        }

        @Override
        public void showProgress(Context context, boolean progressVisible) {
            shown.add(String.valueOf(progressVisible));
        }

        @Override
        public void showShareMenu(Context context, boolean temp, String content, String url, ShareParams shareParams) {
        }

        @Override
        public boolean handleUrl(Context context, String url) {
            return false;
        }

        @Override
        public boolean isSchemeSupported(Context context, String url) {
            return false;
        }

        @Override
        public void onBouncesEnabledChanged(Context context, boolean enabled) {
        }

        @Override
        public void startDownload(Context context, String url, String temp, ConfirmCallback installCallback) {
        }

        @Override
        public void injectJavaScript(Context context, com.tencent.smtt.sdk.WebView webView, String jsPath) {
        }
    }
}
