/*
 * Handles the back-continue command by resetting the shared handler listener, if one is set.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

/**
 * 返回时，继续
 */
public class AccountSdkJsBackContinue extends JsProtocolHandler {

	@Override
	public void onPrepare(Uri originUri) {
	}

	@Override
	public boolean handle(final Uri originUri, final Activity activity, final CommonWebView commonWebView) {
		// Without an activity the command is reported as unhandled and the listener is left alone.
		if (activity == null) {
			return false;
		}
		final JsProtocolListener listener = getListener();
		if (listener != null) {
			listener.reset();
		}
		return true;
	}

	@Override
	public void onRelease(Uri originUri) {
	}

	public static class Model implements UnProguard {

	}

}
