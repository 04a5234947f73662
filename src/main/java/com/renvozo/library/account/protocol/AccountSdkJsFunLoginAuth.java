/*
 * Handles the third-party login command from the web page and builds the strings that hand a
 * third-party login result back to the page. handle reads type and action from the bridge model or
 * the URI query, and dispatchLoginAction passes the numeric action to a listener setter chosen by
 * platform. The static builders work as a pair: buildParams picks the query-string or JSON-field
 * format by loginAction. buildCallbackUrl applies the same loginAction test and wraps that text as
 * a JavaScript dispatch call or as a login_callback URL fragment.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.ScriptHandler;
import com.renvozo.webview.utils.UnProguard;

public class AccountSdkJsFunLoginAuth extends JsProtocolHandler {

	/**
	 * 构造第三方登录成功回调参数，JS接口
	 *
	 * @param externalToken 三方Token
	 * @param refreshToken  刷新Token
	 * @param expiresIn     Token过期时间
	 *
	 * @return url query部位
	 */
	public static String buildActionParams(int action, String externalToken, String refreshToken, String expiresIn, String platform) {

		// Returns JSON members without the surrounding braces, with values not escaped. For action
		// 2, platform "qq" and null tokens it gives "action":2,"platform":"qq", "external_token":
		// "","expires_in":"","refresh_token":"".
		return "\"action\":" + action +
				",\"platform\":\"" + nullToEmpty(platform) + "\"" +
				", \"external_token\": \"" + nullToEmpty(externalToken)
				+ "\",\"expires_in\":\"" + nullToEmpty(expiresIn)
				+ "\",\"refresh_token\":\"" + nullToEmpty(refreshToken) + "\"";
	}

	private static String buildJsCallback(String content) {
		return "javascript:WebviewJsBridge.dispatchEvent('_account_third_party_callback_dispatch_', {" + content + "});";
	}

	/**
	 * A nonzero loginAction yields a JS dispatch call. Zero yields the base URL, or else
	 * defaultUrl, followed by "#!/login_callback?" and params; for example, defaultUrl "page"
	 * gives "page#!/login_callback?external_token=...". With neither URL set, the result is the
	 * empty string.
	 */
	public static String buildCallbackUrl(String params, int loginAction, String defaultUrl, Context context) {

		if (TextUtils.isEmpty(params)) {
			params = " '' ";
		}
		String url = "";
		if (loginAction != 0) {
			url = buildJsCallback(params);
		} else if (!TextUtils.isEmpty(AccountSdkWebViewActivity.getBaseUrl())) {
			url = AccountSdkWebViewActivity.getBaseUrl() + "#!/login_callback?" + params;
		} else if (!TextUtils.isEmpty(defaultUrl)) {
			url = (defaultUrl + "#!/login_callback?" + params);
		}
		return url;
	}

	public static String buildQueryParams(String externalToken, String refreshToken, String expiresIn, String platform) {
		// Values are joined without URL encoding, and a null argument appears as the text "null".
		return "external_token=" + externalToken
				+ "&refresh_token=" + refreshToken
				+ "&expires_in=" + expiresIn
				+ "&platform=" + platform;
	}

	private void dispatchLoginAction(String type, String action) {
		if (!TextUtils.isEmpty(type)) {
			// A missing or non-numeric action leaves loginAction at 0, and the listener setter is
			// still called with 0.
			int loginAction = 0;
			if (!TextUtils.isEmpty(action)) {
				try {
					loginAction = Integer.valueOf(action);
				} catch (NumberFormatException ignore) {
				}
			}
			AccountSdkLog.debug("loginAction:" + loginAction);
			JsProtocolListener listener = getListener();
			// Types other than these five are ignored, and so is an empty type.
			switch (type) {
				case "wechat": {
					if (listener != null) {
						listener.setSelectedIndex(loginAction);
					}
				}
				break;
				case "weibo": {
					if (listener != null) {
						listener.setTabIndex(loginAction);
					}
				}
				break;
				case "qq": {
					if (listener != null) {
						listener.setRequestCode(loginAction);
					}
				}
				break;
				case "facebook": {
					if (listener != null) {
						listener.setMode(loginAction);
					}
				}
				break;
				case "google": {
					if (listener != null) {
						listener.setSourceType(loginAction);
					}
				}
				break;
			}
		}
	}

	/**
	 * 构造第三方登录成功回调参数
	 *
	 * @param externalToken 三方Token
	 * @param refreshToken  刷新Token
	 * @param expiresIn     Token过期时间
	 * @param platform      平台
	 *
	 * @return url query部位
	 */
	public static String buildParams(int loginAction, String externalToken,
									 String refreshToken, String expiresIn, String platform) {
		String params;
		// Zero selects the query-string format that buildCallbackUrl appends to a URL; any other
		// value selects the JSON fields that it wraps in a JS call.
		if (loginAction == 0) {
			params = buildQueryParams(externalToken, refreshToken, expiresIn, platform);
		} else {
			params = buildActionParams(loginAction, externalToken, refreshToken, expiresIn, platform);
		}
		return params;
	}

	private static String nullToEmpty(@Nullable String str) {
		if (str == null) {
			return "";
		}
		return str;
	}

	@Override
	public void onPrepare(Uri originUri) {
	}

	@Override
	public boolean handle(final Uri originUri, final Activity activity, final CommonWebView commonWebView) {
		AccountJsBridge scriptHandler = new AccountJsBridge(activity, commonWebView, originUri);
		if (scriptHandler.hasHandler()) {
			scriptHandler.invokeScript(scriptHandler.new ModelCallback<Model>(Model.class) {
				@Override
				public void onModelParsed(Model model) {
					if (model != null) {
						dispatchLoginAction(model.type, model.action);
					}
				}
			});
		} else {
			String type = getQueryParam(originUri, "type");
			String action = getQueryParam(originUri, "action");
			dispatchLoginAction(type, action);
		}

		return true;
	}

	@Override
	public void onRelease(Uri originUri) {
	}

	public static class Model implements UnProguard {

		public String type;
		public String action;

	}
}
