/*
 * Base for the activity that the Weixin SDK launches to deliver results. It builds an IWXAPI from
 * the Weixin config's app key and hands the launching intent to it, and the SDK then calls back
 * onReq or onResp. A response goes first to the subclass hook and then out as a local broadcast.
 * The activity finishes after either callback.
 */
package com.renvozo.libmtsns.Weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RelativeLayout;

import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.renvozo.libmtsns.framwork.util.SnsUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class WXBaseEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle bundle) {
		SNSLog.info("WXBaseEntryActivity onCreate");		
		super.onCreate(bundle);
		
		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout);
		
		// findConfig throws if no config matches PlatformWeixin. The cast also needs the matching
		// config to be a PlatformWeixinConfig.
		PlatformWeixinConfig config = (PlatformWeixinConfig) PlatformManager.findConfig(this, PlatformWeixin.class);
        api = WXAPIFactory.createWXAPI(this, config.getAppKey(), false);
        try {
	        api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SNSLog.info("WXBaseEntryActivity onNewIntent");
        // Replacing the stored intent keeps getIntent in step with the intent now being handled.
        setIntent(intent);
        try {
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
	}

	@Override
	public void onReq(BaseReq req) {
		SNSLog.info("WXBaseEntryActivity onReq");
		handleReq(req);
		
		finish();
		
	}

	@Override
	public void onResp(BaseResp resp) {
		SNSLog.info("WXBaseEntryActivity onResp");
		handleResp(resp);
		
		// Receivers must register with LocalBroadcastManager for this action. The extras are
		// errCode, the transaction under the key spelled transation, and the package name, plus
		// authCode for login responses only.
		Intent intent = new Intent("com.renvozo.libmtsns.Weixin.MessageFilter");
		intent.setPackage(getPackageName());
		intent.putExtra("errCode", resp.errCode);
		intent.putExtra("transation", resp.transaction);
		intent.putExtra("package", SnsUtils.getPackageName(this));
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			// The cast holds because COMMAND_SENDAUTH responses are SendAuth.Resp objects.
			intent.putExtra("authCode", ((SendAuth.Resp) resp).code);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}

	protected abstract void handleReq(BaseReq req);
	
	protected abstract void handleResp(BaseResp resp);
	
}
