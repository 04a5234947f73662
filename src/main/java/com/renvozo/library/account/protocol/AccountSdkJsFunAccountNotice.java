/*
 * Handles account notices sent from the web page. It reads a code and a data string, applies local
 * updates for known codes, then posts a NoticeEvent so other parts of the app see every notice.
 * The values come from the JS bridge payload when the bridge has a handler, and from the URI query
 * otherwise. Known codes update the stored user history and the saved user JSON, refresh the SDK
 * config, or ask the listener to dismiss.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.renvozo.library.account.event.NoticeEvent;
import com.renvozo.library.account.bean.AccountSdkUserExBean;
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.JsonUtils;
import com.renvozo.library.account.util.UserHistoryStore;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.ScriptHandler;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外部回调支持
 */
public class AccountSdkJsFunAccountNotice extends JsProtocolHandler {

	@Override
	public void onPrepare(Uri originUri) {
	}

	@Override
	public boolean handle(final Uri originUri, final Activity activity, final CommonWebView commonWebView) {
		AccountJsBridge scriptHandler = new AccountJsBridge(activity, commonWebView, originUri);
		if (scriptHandler.hasHandler()) {
			// parseJson is overridden to read code and data straight from the raw JSON. The empty
			// Model is never filled, so onModelParsed does nothing.
			scriptHandler.invokeScript(scriptHandler.new ModelCallback<Model>(Model.class) {
				@Override
				protected void parseJson(String json) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						String code = jsonObject.optString("code");
						String data = jsonObject.optString("data");
						handleUserEvent(code, data);
						// Posted only after handleUserEvent has run, so local storage is already
						// updated when subscribers get the event; a JSON parse error skips both
						// steps.
						EventBus.getDefault().post(new NoticeEvent(activity, code, data));
					} catch (Exception e) {

						e.printStackTrace();
					}
				}

				@Override
				protected void onModelParsed(Model model) {

				}
			});
		} else {
			// Query path: the same handling as the bridge path, with the values read from the URI.
			String code = getQueryParam(originUri, "code");
			String data = getQueryParam(originUri, "data");
			handleUserEvent(code, data);
			EventBus.getDefault().post(new NoticeEvent(activity, code, data));
		}
		return true;
	}

	/**
	 * Unknown codes change nothing here, and the caller still posts the event. For codes 5000,
	 * 2000 and 2001, a data string that is not valid JSON is logged and ignored.
	 */
	private void handleUserEvent(String code, String data) {
		if ("5000".equals(code)) {
			AccountSdkLog.debug("update user info:" + data);
			//用户资料更新
			try {
				//更新历史用户记录
				JSONObject jsonObject = new JSONObject(data);
				// Missing fields become empty strings, because optString returns "" for absent
				// keys.
				AccountSdkUserHistoryBean bean = new AccountSdkUserHistoryBean();
				bean.setUid(jsonObject.optString("id"));
				bean.setAvatar(jsonObject.optString("avatar"));
				bean.setScreen_name(jsonObject.optString("screen_name"));
				bean.setPhone_cc(jsonObject.optString("phone_cc"));
				bean.setEmail(jsonObject.optString("email"));
				bean.setPhone(jsonObject.optString("phone"));
				UserHistoryStore.updateUserHistory(bean);

				//更新用户信息
				SharedPreferences sp = BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Code 5000 replaces the whole saved user JSON with the incoming data exactly as
				// received.
				editor.putString("PREFERENCES_KEY_USER", data);
				editor.apply();
				AccountSdkLog.debug("update info finish:" + data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("5001".equals(code)) {
			// 清除历史用户
			AccountSdkLog.debug("clear history user info");
			AccountSdk.refreshConfig();
		} else if ("5003".equals(code)) {
			//关闭登录页
			JsProtocolListener listener = getListener();
			// Code 5003 is silently ignored when no listener is attached.
			if (listener != null) {
				listener.onDismiss();
			}
		} else if ("2001".equals(code) || "2000".equals(code)) {
			//2000,2001表示用户手机发生变化，需要更新保存的用户信息
			AccountSdkLog.debug("user change phone success" + data);
			try {
				JSONObject jsonObject = new JSONObject(data);
				//更新历史用户记录
				AccountSdkUserHistoryBean bean = new AccountSdkUserHistoryBean();
				// A phone change keeps the current user's id and carries only phone_cc and phone
				// into the history record.
				bean.setUid(MTAccount.getUserId());
				bean.setPhone_cc(jsonObject.optString("phone_cc"));
				bean.setPhone(jsonObject.optString("phone"));
				UserHistoryStore.updateUserHistory(bean);

				//更新保存的用户信息
				SharedPreferences sp = BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
				// Reads the saved user, patches just the two phone fields and writes it back, so
				// the other saved fields survive. If the stored JSON does not yield a bean,
				// nothing is written.
				String userJson = sp.getString("PREFERENCES_KEY_USER", "");
				AccountSdkLog.debug("original user data: " + userJson);
				AccountSdkUserExBean userExBean = JsonUtils.fromJson(userJson, AccountSdkUserExBean.class);
				if (null != userExBean && null != bean) {
					userExBean.setPhone_cc(bean.getPhone_cc());
					userExBean.setPhone(bean.getPhone());
					SharedPreferences.Editor editor = sp.edit();
					String objJson = JsonUtils.toJson(userExBean);
					editor.putString("PREFERENCES_KEY_USER", objJson);
					editor.apply();
					AccountSdkLog.debug("update user data: " + objJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRelease(Uri originUri) {
	}

	public static class Model implements UnProguard {

	}
}
