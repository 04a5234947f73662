/*
 * Push SDK receiver that converts each arrived or tapped push into a PayloadBean and hands it to
 * PushNotifier.notifyPayload. A tap is first reported back through MeituPush.requestMsgClick, a
 * step arrived pushes skip. toPayload copies the URL, title and description. It then reads the
 * optional JSON extra for a uid, a RemindBean message and, when package_name is present, an
 * MTSchemeBean.
 */
package com.renvozo.meipaimv.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.bean.PayloadBean;
import com.renvozo.meipaimv.bean.RemindBean;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.scheme.MTSchemeBean;
import com.renvozo.meipaimv.util.GsonUtil;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.MeituPushReceiver;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

import org.json.JSONObject;

public class YouYanPushReceiver extends MeituPushReceiver {
	/**
	 * Token updates are ignored here.
	 */
	@Override
	protected void onReceiveToken(Context context, String token,
			PushChannel pushChannel) {
	}

	@Override
	protected void onPush(Context context, PushInfo pushInfo,
			PushChannel pushChannel) {
		if (ApplicationConfigure.isInternalBuild()) {
			Debug.info("MTPushReceiver",
					"onPush payload=" + pushInfo.payload + ", extra" + pushInfo.extra);
		}
		dispatchPush(context, pushInfo, pushChannel, false);
	}

	@Override
	protected void onClickedPush(Context context, PushInfo pushInfo,
			PushChannel pushChannel) {
		if (ApplicationConfigure.isInternalBuild()) {
			Debug.info("MTPushReceiver",
					"onClickedPush payload=" + pushInfo.payload + ", extra=" + pushInfo.extra);
		}
		MeituPush.requestMsgClick(pushInfo, pushChannel);
		dispatchPush(context, pushInfo, pushChannel, true);
	}

	private void dispatchPush(Context context, PushInfo pushInfo, PushChannel pushChannel, boolean clicked){
		PayloadBean payloadBean = toPayload(pushInfo, clicked);
		PushNotifier.getInstance().notifyPayload(payloadBean);
		// On devices whose Build.MANUFACTURER equals that exact string, the SDK's own
		// notifications are also cleared after dispatch; the comparison is case-sensitive.
		if (Build.MANUFACTURER.equals("Xiaomi")) MeituPush.clearNotification();
	}

	public static PayloadBean toPayload(PushInfo pushInfo, boolean isClicked) {
		// A null PushInfo yields null, which notifyPayload logs and ignores.
		if (pushInfo == null) return null;
		PayloadBean payloadBean = new PayloadBean();
		payloadBean.setFromClickedPush(isClicked);
		payloadBean.setUrl(pushInfo.url);
		payloadBean.setCaption(pushInfo.title);
		payloadBean.setDesc(pushInfo.desc);

		if (!TextUtils.isEmpty(pushInfo.extra)) {
			try {
				JSONObject extra = new JSONObject(pushInfo.extra);
				// optLong gives 0 when uid is missing.
				payloadBean.setUid(extra.optLong("uid"));

				// isNull is true for a missing key or a JSON null, so either case skips the
				// message. getJSONObject still throws if the value is not an object, and the catch
				// below absorbs that.
				if (!extra.isNull("message")) {
					JSONObject jsonObject = extra.getJSONObject("message");
					if (jsonObject != null) {
						payloadBean.setMessage(
								GsonUtil.fromJson(jsonObject.toString(), RemindBean.class));
					}
				}

				String packageName = extra.optString("package_name");
				// Only a non-empty package_name makes a scheme payload. Its other fields take opt
				// defaults when absent, and such a payload later bypasses the reminder path in
				// PushNotifier.
				if (!TextUtils.isEmpty(packageName)) {
					MTSchemeBean schemeBean = new MTSchemeBean();
					schemeBean.setPackage_name(packageName);
					schemeBean.setUrl(extra.optString("url"));
					schemeBean.setVersion(extra.optInt("version"));
					schemeBean.setScheme(extra.optString("scheme"));
					schemeBean.setPush_title(extra.optString("push_title"));
					schemeBean.setPush_installed(extra.optString("push_installed"));
					schemeBean.setPush_not_installed(extra.optString("push_not_installed"));
					payloadBean.setMtSchemeBean(schemeBean);
				}

			} catch (Exception e) {
				// A parse failure is printed, and the payload is still returned with the fields
				// set before it, such as url, caption, desc and possibly uid.
				e.printStackTrace();
			}
		}

		return payloadBean;
	}
}
