/*
 * Every call goes through BaseApplication's application object rather than a caller's context.
 * initSmallIcon must run before any push arrives. initialize reads the channel id, language,
 * signed-in user id and build type when it is called, so it binds whichever user is signed in at
 * that moment, and unbindUid detaches that user again. handleIntent and handleNotificationIntent
 * cover two routes: a manufacturer payload, and the app's own class extra or link.
 */
package com.renvozo.meipaimv.push;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.MeipaiSchemeActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.params.CommonParamsManager;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.InitOptions;
import com.renvozo.pushkit.sdk.MeituPush;

/**
 * The app's face of pushkit: starts it with the signed-in user and the channel, and forwards the
 * push switch, logout and the clicked-notification intents to it.
 */
public class PushHelper {

    /**
     * The app's own push channel.
     */
    private static final PushChannel[] CHANNELS = new PushChannel[]{PushChannel.MT_PUSH};

    /**
     * Must run before any push arrives, as the notifications take this icon.
     */
    public static void initSmallIcon() {
        MeituPush.initContextAndSmallIcon(BaseApplication.getApplication(), R.drawable.ic_notification_md);
    }

    public static void initialize() {
        Application application = BaseApplication.getApplication();
        InitOptions options = new InitOptions()
                .setFlavor(ApplicationConfigure.getChannelId())
                .setAppLang(CommonParamsManager.getLanguage())
                .setUid(AccessTokenKeeper.getLoginUserId())
                .setShowLog(ApplicationConfigure.isInternalBuild());
        // The internal-build flag goes both to setShowLog above and to initAsync as its own
        // argument.
        MeituPush.initAsync(application, options, ApplicationConfigure.isInternalBuild(), CHANNELS);
    }

    /**
     * True when the intent carried a manufacturer push payload, which pushkit then dispatched.
     */
    public static boolean handleIntent(Intent intent) {
        // Returns pushkit's answer unchanged.
        return MeituPush.handleIntent(BaseApplication.getApplication(), intent);
    }

    /**
     * The launch screen's hand-over while the main screen runs: a target screen named in the
     * "class" extra opens with the intent's extras, else the intent's link opens in
     * {@link MeipaiSchemeActivity}.
     */
    public static void handleNotificationIntent(Intent intent) {
        Application application = BaseApplication.getApplication();
        String className = intent.getStringExtra("class");
        Intent target;
        // The class extra wins when both it and a data uri are present; isEmpty treats a missing
        // extra and an empty one alike.
        if (!TextUtils.isEmpty(className)) {
            // setClassName takes the name as given; an unknown class fails only at startActivity.
            target = new Intent().setClassName(application, className);
            // putExtras copies all of the incoming extras, including the "class" extra itself.
            target.putExtras(intent);
        } else if (intent.getData() != null) {
            target = new Intent(Intent.ACTION_VIEW, intent.getData());
            // setClass pins the link to MeipaiSchemeActivity, so no other app is offered it.
            target.setClass(application, MeipaiSchemeActivity.class);
        } else {
            // With neither a class nor a link, nothing opens.
            return;
        }
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK; without
        // it Android throws.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(target);
    }

    public static void setNewMessageSwitch(boolean on) {
        // Maps the switch straight onto pushkit's on and off calls; nothing is stored here.
        if (on) {
            MeituPush.turnOnPush(BaseApplication.getApplication());
        } else {
            MeituPush.turnOffPush(BaseApplication.getApplication());
        }
    }

    public static void unbindUid() {
        MeituPush.unbindUid(BaseApplication.getApplication());
    }
}
