/*
 * Launch screen that decides where a start request goes and sets up app-wide state on the way.
 * onCreate first lets a push intent, a duplicate launcher start or an already running MainActivity
 * end it early. Otherwise it runs one-time setup and, when the network is up, starts a
 * worker-thread check that reports the install state once the app signature can be read.
 * prepareStartup then leads, through an optional beta dialog, to the permission request, and every
 * permission outcome ends by posting launchTask. launchTask opens the screen named in the "class"
 * extra or the main screen. installState is static and is also saved in the instance state bundle.
 */
package com.renvozo.meipaimv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.renvozo.chaos.ChaosManager;
import com.renvozo.chaos.b.OkHttpConnectionFactory;
import com.renvozo.library.optimus.log.LogManager;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.account.login2.MTAccountWorker;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.CommonApi;
import com.renvozo.meipaimv.api.error.ErrorDialogIgnorablePage;
import com.renvozo.meipaimv.api.params.CommonParamsManager;
import com.renvozo.meipaimv.bean.VersionBean;
import com.renvozo.meipaimv.community.feedline.tag.ActivityStackManager;
import com.renvozo.meipaimv.community.friends.UserFollowOrFanActivity;
import com.renvozo.meipaimv.community.homepage.HomepageActivity;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.mediadetail.MediaDetailActivity;
import com.renvozo.meipaimv.community.mediadetail.playback.AutoPlayGuard;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.config.MessageConfig;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.polling.PollingBean;
import com.renvozo.meipaimv.polling.PollingManager;
import com.renvozo.meipaimv.push.BadgeManager;
import com.renvozo.meipaimv.push.PushHelper;
import com.renvozo.meipaimv.push.PushInfoStore;
import com.renvozo.meipaimv.statistics.AnalyticsManager;
import com.renvozo.meipaimv.statistics.CrashReporter;
import com.renvozo.meipaimv.util.AppSignatureUtils;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.ActivityTracker;
import com.renvozo.meipaimv.util.InstallStateHelper;
import com.renvozo.meipaimv.util.MobileNetUtils;
import com.renvozo.meipaimv.util.NetworkUtils;
import com.renvozo.meipaimv.util.NotchScreenUtil;
import com.renvozo.meipaimv.util.PermissionLostDialogs;
import com.renvozo.meipaimv.util.WorkThreadManager;
import com.renvozo.meipaimv.util.location.LocationHelper;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;
import com.renvozo.meipaimv.web.WebOnlineActivity;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.mtpermission.listener.PermissionDined;
import com.renvozo.mtpermission.listener.PermissionGranded;
import com.renvozo.mtpermission.listener.PermissionNoShowRationable;

import java.util.Arrays;
import java.util.List;

public class StartupActivity extends BaseActivity implements ErrorDialogIgnorablePage {

    /**
     * Stays -1 until computed; prepareStartup computes it only while it is negative, and onCreate
     * restores it from a saved bundle, so a recreated activity keeps the earlier value.
     */
    public static int installState = -1;

    /**
     * Built on the main thread with the activity, so every posted task runs there; onDestroy
     * clears all of its callbacks.
     */
    private final Handler handler = new Handler();

    private boolean betaDialogNeeded = false;

    /**
     * Limits retries of checkOnlineDataReady: the post-decrement allows 10 retries, 200 ms apart,
     * about 2 s in all.
     */
    private int retryCount = 10;

    /**
     * The screens the app's own links hand on to by the "class" extra; another name opens the main screen.
     */
    private static final List<String> HAND_ON_SCREENS = Arrays.asList(MainActivity.class.getName(),
            HomepageActivity.class.getName(), UserFollowOrFanActivity.class.getName(),
            MediaDetailActivity.class.getName(), WebOnlineActivity.class.getName());

    /**
     * Runs on the main handler. A null, empty or unlisted name opens MainActivity; a listed name
     * is loaded by reflection and started, and any failure falls back to MainActivity.
     */
    private Runnable launchTask = new Runnable() {
        @Override
        public void run() {
            String clazzName = getIntent().getStringExtra("class");
            if (TextUtils.isEmpty(clazzName) || !HAND_ON_SCREENS.contains(clazzName)) {
                goToMainActivity();
            } else {
                try {
                    Class<?> targetClass = Class.forName(clazzName);
                    startTargetActivity(targetClass);
                } catch (Exception e) {
                    Debug.b(tag, e);
                    goToMainActivity();
                }
            }
        }
    };

    /**
     * A null class just closes this screen; otherwise every extra of the incoming intent, "class"
     * included, is copied to the target.
     */
    private void startTargetActivity(@Nullable Class<?> targetClass) {
        if (targetClass == null) {
            exitWithoutAnimation();
        } else {
            Intent i = new Intent(this, targetClass);
            i.putExtras(getIntent());
            startActivity(i);
            exitWithoutAnimation();
        }
    }

    @WorkerThread
    private void checkOnlineDataReady() {
        // An empty signature hash makes initialisation wait; e.g. empty on the first and second
        // calls and non-empty on the third gives two retries and then initOnlineData.
        String sign = AppSignatureUtils.getSignatureHash(MeiPaiApplication.getInstance());
        boolean canInitOnlineData = !TextUtils.isEmpty(sign);

        if (canInitOnlineData) {
            initOnlineData();
        } else if (retryCount-- > 0) {
            // Reposts itself on the work thread after 200 ms; once retryCount reaches 0 the check
            // stops, and initOnlineData is not run in this launch.
            WorkThreadManager.getInstance().postDelayed(new NamedTask("checkCanInitialOnlineData retry") {
                @Override
                public void execute() {
                    checkOnlineDataReady();
                }
            }, 200L);
        }
    }

    @WorkerThread
    private void initOnlineData() {
        // Runs on a worker thread and relies on installState, which prepareStartup sets in
        // onCreate before this check is posted.
        InstallStateHelper.setInstallState(installState);
        ChaosManager.initialize(MeiPaiApplication.getInstance(), new OkHttpConnectionFactory(MeiPaiApplication.getInstance()));

        // 状态上报
        CommonApi.InteractParams interactParams = new CommonApi.InteractParams();
        // Reports status 1 with the launch state as the open type.
        interactParams.status = 1;
        interactParams.openType = installState;

        OauthBean oauthBean = AccessTokenKeeper.getOauthBean();
        CommonApi commonApi = new CommonApi(oauthBean);

        // Only onSuccess is overridden in this callback.
        commonApi.pollInteract(interactParams, new ApiRequest<PollingBean>() {
            @Override
            public void onSuccess(int statusCode, PollingBean bean) {
                // An is_liuhai of 1 stores the online notch flag, and the change is posted only
                // when hasNotchByOnline then returns false.
                if (bean.is_liuhai == 1) {
                    NotchScreenUtil.setNotchScreenByOnline(true);
                    // 原本是没有刘海,修改为有刘海的情况
                    boolean notchMode = NotchScreenUtil.hasNotchByOnline();

                    if (!notchMode) {
                        NotchScreenUtil.postNotchModeChanged(true);
                    }
                }

                // The upgrade info goes to PollingManager on every successful response, whatever
                // is_liuhai is.
                VersionBean bessageBean = bean.upgrade;
                PollingManager.getInstance().setVersion(bessageBean);
            }
        });

    }

    private void prepareStartup() {
        // A state of 1 from getLaunchState also creates the launcher shortcut.
        if (installState < 0) {
            installState = AppUtils.getLaunchState(getApplicationContext());
            if (installState == 1) {
                createLauncherShortcut();
            }
        }

        // The beta dialog needs debug mode and a beta build, and is skipped when the tips were
        // already shown unless installState is 2; e.g. tips already shown with state 2 still shows
        // it.
        betaDialogNeeded = DebugFlags.debugEnabled
                && ApplicationConfigure.isBeta()
                && !(SettingConfig.hasBetaTips() && installState != 2);

        // Posted rather than run at once, so the dialog or the permission request starts after
        // onCreate returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (betaDialogNeeded) {
                    showBetaDialog();
                } else {
                    requestStartupPermissions();
                }
            }
        });
    }

    private void showBetaDialog() {
        // The dialog can't be cancelled, so its button is the only way from it to the permission
        // request.
        AlertDialogFragment dialogFragment = new AlertDialogFragment.Builder(this)
                .setTitle(R.string.beta_title)
                .setMessage(getString(R.string.beta_tips), 3)
                .setPositiveButton(R.string.i_know, new AlertDialogFragment.ItemClickListener() {
                    @Override
                    public void onItemSelected(int which) {
                        requestStartupPermissions();
                    }
                })
                .setCancelable(false)
                .setCancelableOnTouchOutside(false)
                .create();

        try {
            dialogFragment.show(getSupportFragmentManager(), AlertDialogFragment.TAG);
        } catch (Exception e) {
            Debug.b(e);
        } finally {
            // Recorded in finally, so the tips count is set even when show throws.
            SettingConfig.setBetaTipsCountNew(1);
        }
    }

    private void requestStartupPermissions() {
        // Both permissions must already be held to skip the request; missing either one requests
        // both with code 0, whose results go to the handlers annotated with 0.
        boolean hasAge = MTPermission.hasPermission(MeiPaiApplication.getInstance(),
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION});

        if (!hasAge) {
            MTPermission.bind(StartupActivity.this).requestCode(0).permissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE).request(MeiPaiApplication.getInstance());
        } else {
            // With both already held, only the launch is posted; the setup done in
            // phoneStateAndLocationGranted does not run on this path.
            handler.post(launchTask);
        }
    }

    /**
     * Uses this activity as the shortcut's target, with the app name and launcher icon.
     */
    private void createLauncherShortcut() {
        /* 创建启动快捷方式 */
        AppUtils.createDesktopShortcut(StartupActivity.class, getString(R.string.meipai_app_name),
                R.drawable.ic_launcher);
    }

    /**
     * Posting defers the launch until the current callback, such as a permission result or dialog
     * dismissal, has finished.
     */
    private void postLaunchTask() {
        handler.post(launchTask);
    }

    /**
     * Starts MainActivity with no extras from the incoming intent.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        exitWithoutAnimation();
    }

    /**
     * Zero for both animations removes the transition, so the screen closes without one.
     */
    private void exitWithoutAnimation() {
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected boolean isNotchSupportEnabled() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 1024 repeats the permission request under code 0, so the usual
        // result handlers run.
        if (requestCode == 1024) {
            MTPermission.bind(StartupActivity.this).requestCode(0).permissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION).request(MeiPaiApplication.getInstance());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 推送设置了 inteng action 的特殊处理
        if (PushHelper.handleIntent(getIntent())) {
            // A push intent that PushHelper handles ends startup here, before any layout or setup.
            Debug.error("MeituPush", "handle intent, finish startup activity");
            exitWithoutAnimation();
            return;
        }

        // When this is not the task root and the intent is a plain launcher start, finishing
        // returns the user to the task that is already running.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // If a MainActivity is tracked, startup is skipped: an unlisted "class" extra is removed
        // and the intent goes to PushHelper's notification handling before finishing.
        List<Activity> activities = ActivityTracker.getInstance().getActivities();
        for (Activity activity : activities) {
            if (activity instanceof MainActivity) {
                Debug.e(tag, "MainActivity is running, needn't to run StartupActivity. call MeipaiSchemeActivity");
                if (!HAND_ON_SCREENS.contains(getIntent().getStringExtra("class"))) {
                    getIntent().removeExtra("class");
                }
                PushHelper.handleNotificationIntent(getIntent());
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_startup);
        LogManager.setLevel(6);

        // Restored before prepareStartup so the saved value is not computed again.
        if (savedInstanceState != null) {
            installState = savedInstanceState.getInt("installState", -1);
        }

        prepareStartup();

        /*
         * 在第一次使用时保存渠道号
		 */
        int oldVersion = AppUtils
                .getOldVersionCode(MeiPaiApplication.getInstance().getApplicationContext());

        if (oldVersion == 0) {
            AppUtils.saveOriginChannel();
        }

        // With installState 2, ConfigResetTask runs on TaskExecutor to clear old messages if
        // MessageConfig asks for it.
        if (installState == 2) {
            TaskExecutor.execute(new ConfigResetTask(tag));
        }

        MobileNetUtils.resetMobileNetTip();

        AutoPlayGuard.reset();

        ActivityStackManager.init(getApplication(), MediaDetailActivity.class, HomepageActivity.class, UserFollowOrFanActivity.class);

        // Badges are enabled only when the stored timeline badge count is positive; they are reset
        // either way.
        BadgeManager.setEnabled(PushInfoStore.getTimelineAddBadgeCount(this) > 0);
        BadgeManager.resetBadges(this);

        CrashReporter.setUserIdentifier();

        MTAccountWorker.initAccountSdk(getApplicationContext());

        // 在有网的情况下,等待后台上报一些数据,并且等待回调
        boolean available = NetworkUtils.isNetworkConnected(MeiPaiApplication.getInstance());
        // Without a network at launch, the online check is neither started nor retried by this
        // activity.
        if (available) {
            WorkThreadManager.getInstance().post(new NamedTask("checkCanInitialOnlineData") {
                @Override
                public void execute() {
                    checkOnlineDataReady();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Removes every pending callback, launchTask included, so no screen is started after this
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns false without reaching super.onKeyDown, so the default back
        // handling is not started from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes this activity as the target object for MTPermission, alongside the handlers
        // annotated below.
        MTPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null, new Object[]{this});
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("installState", installState);
    }

    @PermissionNoShowRationable(0)
    public void phoneStateAndLoacationNoshow(String[] permission) {
        phoneStateAndLocationDined(permission);
    }

    @PermissionDined(0)
    public void phoneStateAndLocationDined(String[] permission) {
        // A denied phone state permission shows a dialog whose dismissal posts launchTask; a
        // denied location only turns location analytics off. launchTask is posted directly when
        // phone state is not among them, so it is posted once either way; e.g. denying only
        // location posts it at once, and an empty array posts it too.
        if (permission != null && permission.length > 0) {
            boolean phoneState = false;
            for (String p : permission) {
                if (Manifest.permission.READ_PHONE_STATE.equals(p)) {
                    phoneState = true;

                    PermissionLostDialogs.showReadPhoneStateLostDialog(handler, this, getSupportFragmentManager(),
                            new PermissionLostDialogs.PermissionCallback() {
                                @Override
                                public void onDismissed() {
                                    postLaunchTask();
                                }
                            });
                } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(p)) {
                    AnalyticsManager.setLocationEnabled(false);
                }
            }

            if (!phoneState) {
                postLaunchTask();
            }

        } else {
            postLaunchTask();
        }
    }

    @PermissionGranded(0)
    public void phoneStateAndLocationGranted() {
        // The launch is only posted, so the steps after it run first on the main thread, before
        // launchTask.
        postLaunchTask();
        CommonParamsManager.getInstance().initCommonParams(this);
        AnalyticsManager.setLocationEnabled(true);
        LocationHelper.startLocating();
        GeoLocationService.start(this);
    }

    /**
     * Static nested class, so it holds no reference to the activity; it clears messages once and
     * resets the flag so later starts skip the clearing.
     */
    private static final class ConfigResetTask extends NamedTask {

        public ConfigResetTask(String name) {
            super(name);
        }

        @Override
        public void execute() {
            if (MessageConfig.isClearOldDatas()) {
                LocalDataManager.getInstance().clearMessages();

                MessageConfig.setClearOldDatas(false);
            }
        }
    }

}
