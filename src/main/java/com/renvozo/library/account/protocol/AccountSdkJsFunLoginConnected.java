/*
 * Handles the login-finished command. It takes the account JSON from the page, stores the user in
 * login history and the tokens in the token store, then posts a login or register success event.
 * handle reads data and type from the bridge JSON or the URI query and passes them to
 * handleLoginConnected. parseModuleClients is also used by the token refresh handler to read
 * per-client tokens from the same JSON shape.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.account.event.LoginSuccessEvent;
import com.renvozo.library.account.event.RegisterSuccessEvent;
import com.renvozo.library.account.bean.AccountModuleClientBean;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AccountTokenStore;
import com.renvozo.library.account.util.JsonUtils;
import com.renvozo.library.account.util.UserHistoryStore;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.ScriptHandler;
import com.renvozo.webview.utils.UnProguard;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录完成时的回调，type 区分登录(1)与注册(2)
 */
public class AccountSdkJsFunLoginConnected extends JsProtocolHandler {

	/**
	 * Each key under module_client_token is a client id whose object gives that client's tokens.
	 * Absent tokens become null and absent times become 0. Empty keys are skipped, and a missing
	 * module_client_token gives an empty list.
	 */
	public static ArrayList<AccountModuleClientBean> parseModuleClients(JSONObject jsonObject) {
		JSONObject model = jsonObject.optJSONObject("module_client_token");
		ArrayList<AccountModuleClientBean> listModelToken = new ArrayList<>();
		if (model != null) {
			Iterator<String> tokens = model.keys();
			while (tokens.hasNext()) {
				String clientId = tokens.next();
				if (!TextUtils.isEmpty(clientId)) {
					AccountModuleClientBean tokenBean = new AccountModuleClientBean();
					JSONObject object = model.optJSONObject(clientId);
					tokenBean.setClient_id(clientId);
					tokenBean.setAccess_token(object.optString("access_token", null));
					tokenBean.setRefresh_token(object.optString("refresh_token", null));
					tokenBean.setExpires_at(object.optLong("expires_at", 0));
					tokenBean.setRefresh_expires_at(object.optLong("refresh_expires_at", 0));
					listModelToken.add(tokenBean);
				}
			}
		}
		return listModelToken;
	}

	private void handleLoginConnected(Activity activity, String data, int type) {
		AccountSdkLog.debug("loginConnected");
		if (!TextUtils.isEmpty(data)) {
			// If data does not map to a bean, nothing is stored and no event is posted.
			AccountSdkLoginConnectBean bean = JsonUtils.fromJson(data, AccountSdkLoginConnectBean.class);
			if (bean != null && !TextUtils.isEmpty(data)) {
				JSONObject jsonObject = null;
				try {
					// A JSON parse failure here still leads to the success event, but nothing goes
					// into history or the token store.
					jsonObject = new JSONObject(data);
				} catch (JSONException ignore) {
				}
				if (jsonObject != null) {
					JSONObject suggested = jsonObject.optJSONObject("suggested_info");
					if (suggested != null) {
						AccountSdkLog.debug("suggestedInfo：" + suggested.toString());
						bean.setSuggested_info_ex(suggested.toString());
					}
					JSONObject user = jsonObject.optJSONObject("user");
					if (user != null) {
						AccountSdkLog.debug("user：" + user.toString());

						final String id = user.optString("id");
						bean.setUser_ex(user.toString());
						bean.setId_ex(id);

						AccountSdkUserHistoryBean accountSdkUserHistoryBean = new AccountSdkUserHistoryBean();
						accountSdkUserHistoryBean.setUid(id);
						accountSdkUserHistoryBean.setAvatar(user.optString("avatar"));
						accountSdkUserHistoryBean.setScreen_name(user.optString("screen_name"));
						accountSdkUserHistoryBean.setPhone_cc(user.optString("phone_cc"));
						accountSdkUserHistoryBean.setPlatform(bean.getPlatform());
						accountSdkUserHistoryBean.setEmail(user.optString("email"));
						accountSdkUserHistoryBean.setPhone(user.optString("phone"));

						// History is added only when the data carries a user object; the platform
						// comes from the bean, not from the user JSON.
						UserHistoryStore.addUserHistory(accountSdkUserHistoryBean);
					}
					bean.setModuleClients(parseModuleClients(jsonObject));
					// Module clients are attached first, so the bean handed to the store already
					// carries the per-client tokens.
					AccountTokenStore.keepAccessToken(bean, AccountSdk.getClientId());
				}

				// 1 means login and 2 means register; any other type is treated as a login.
				if (type == 1) {
					EventBus.getDefault().post(new LoginSuccessEvent(activity, bean.getPlatform(), data));
				} else if (type == 2) {
					EventBus.getDefault().post(new RegisterSuccessEvent(activity, bean.getPlatform(), data));
				} else {
					EventBus.getDefault().post(new LoginSuccessEvent(activity, bean.getPlatform(), data));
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
					// type stays 1 when it is missing or not a number, because parseInt of the
					// empty string from optString throws and the exception is caught. By then data
					// may already have been read.
					int type = 1;
					try {
						final JSONObject jsonObject = new JSONObject(json);
						data = jsonObject.optString("data");
						type = Integer.parseInt(jsonObject.optString("type"));
					} catch (Exception e) {
						AccountSdkLog.warn(e.getMessage());
					}
					handleLoginConnected(activity, data, type);
				}

				@Override
				public void onModelParsed(Model model) {

				}
			});
		} else {
			// Query path: a missing or bad type falls back to 1 after the trace is printed.
			String data = getQueryParam(originUri, "data");
			String paramType = getQueryParam(originUri, "type");
			int type;
			try {
				type = Integer.parseInt(paramType);
			} catch (Exception e) {
				e.printStackTrace();
				type = 1;
			}
			handleLoginConnected(activity, data, type);
		}

		return true;
	}

	@Override
	public void onRelease(Uri originUri) {
	}

	public static class Model implements UnProguard {

	}
}
