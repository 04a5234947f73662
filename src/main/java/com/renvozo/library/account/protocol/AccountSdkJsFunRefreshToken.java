/*
 * Handles the token-refresh command. It reads a data JSON string from the bridge payload or the
 * URI query, turns it into a login bean with module client tokens, hands it to the token store and
 * posts a RefreshTokenSuccessEvent.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.account.event.RefreshTokenSuccessEvent;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AccountTokenStore;
import com.renvozo.library.account.util.JsonUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.ScriptHandler;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSdkJsFunRefreshToken extends JsProtocolHandler {


	private void handleRefreshToken(String data) {

		AccountSdkLog.debug("refreshToken");
		if (!TextUtils.isEmpty(data)) {
			if (!TextUtils.isEmpty(data)) {
				AccountSdkLoginConnectBean bean = null;
				JSONObject jsonObject = null;
				// Either parse may fail. A bean without a JSONObject is still stored, but without
				// module client tokens.
				try {
					bean = JsonUtils.fromJson(data, AccountSdkLoginConnectBean.class);
					jsonObject = new JSONObject(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Without a bean there is no store update and no event.
				if (null != bean) {
					if (null != jsonObject) {
						bean.setModuleClients(AccountSdkJsFunLoginConnected.parseModuleClients(jsonObject));
					}
					// The event is posted only after the store call returns.
					AccountTokenStore.refreshAccessToken(bean, AccountSdk.getClientId());
					//通知刷新事件
					EventBus.getDefault().post(new RefreshTokenSuccessEvent(bean));
				}
			}
		}
	}

	@Override
	public void onPrepare(Uri originUri) {
	}

	@Override
	public boolean handle(final Uri originUri, final Activity activity, final CommonWebView commonWebView) {
		if (activity == null) {
			return false;
		}

		AccountJsBridge scriptHandler = new AccountJsBridge(activity, commonWebView, originUri);
		if (scriptHandler.hasHandler()) {
			scriptHandler.invokeScript(scriptHandler.new ModelCallback<Model>(Model.class) {
				@Override
				protected void parseJson(String json) {
					String data = null;
					try {
						final JSONObject jsonObject = new JSONObject(json);
						// A missing data key gives an empty string and a parse error leaves null;
						// handleRefreshToken returns at once in both cases.
						data = jsonObject.optString("data");
					} catch (JSONException e) {
						AccountSdkLog.warn(e.getMessage());
					}
					handleRefreshToken(data);
				}

				@Override
				public void onModelParsed(Model model) {

				}
			});
		} else {
			// Query path: the same handling, with data taken from the URI.
			handleRefreshToken(getQueryParam(originUri, "data"));
		}

		return true;
	}

	@Override
	public void onRelease(Uri originUri) {
	}

	public static class Model implements UnProguard {

	}
}
