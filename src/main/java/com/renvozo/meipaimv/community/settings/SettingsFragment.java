/*
 * Runs the general settings screen: login and logout buttons that follow AccessTokenKeeper, a
 * cache size label, an update badge and a child container whose tabs TabSwitcher swaps. EventBus
 * is registered from onCreate to onDestroy for login, logout and password-reset events. A
 * broadcast receiver is registered from onCreateView to onDestroyView and resets the cache label
 * when clearing finishes. onResume measures the cache and compares the installed version code with
 * the version stored in SettingConfig. Logout is static and ends by posting LogoutEvent, which
 * this fragment's own subscriber answers by finishing its activity.
 */
package com.renvozo.meipaimv.community.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.prefs.SharedPrefsUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.community.settings.privacy.PrivacySettingsActivity;
import com.renvozo.meipaimv.community.settings.tabs.TabSwitcher;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.dialog.ProgressDialogFragment;
import com.renvozo.meipaimv.event.ResetPasswordEvent;
import com.renvozo.meipaimv.event.UserState;
import com.renvozo.meipaimv.event.LogoutEvent;
import com.renvozo.meipaimv.push.PushHelper;
import com.renvozo.meipaimv.push.PushNotifier;
import com.renvozo.meipaimv.util.CacheCleaner;
import com.renvozo.meipaimv.util.TextFormatUtil;
import com.renvozo.meipaimv.util.ToastUtils;
import com.renvozo.meipaimv.widget.TopActionBar;
import com.renvozo.mtpermission.MTPermission;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通用设置
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used as the log tag in the static logout, so it must not depend on an instance.
     */
    public static String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Last size reported by the onResume callback; it stays 0 until that callback arrives, so a
     * clear tap before then skips clearCache.
     */
    private long cacheSize = 0;
    private Handler handler = new Handler();
    private TextView cacheSizeText;
    private ClearCacheReceiver clearCacheReceiver;
    private View loginButton;
    private View logoutButton;
    private View newBadge;
    /**
     * Captured in onViewCreated and used by onResume for CacheCleaner; it is null before the view
     * exists.
     */
    private Context context;
    /**
     * Built in initTabs, which needs commonTab to be assigned first.
     */
    private TabSwitcher tabSwitcher;
    private View commonTab;
    private ProgressDialogFragment dialog = null;

    public static SettingsFragment newInstance() {
        SettingsFragment f = new SettingsFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so subscribers can fire while the view is
        // destroyed; refreshLoginState null-checks its views for that reason.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        clearCacheReceiver = new ClearCacheReceiver();
        // Passing a permission string means only broadcasters holding that permission are
        // delivered to this receiver; it is unregistered in onDestroyView.
        getActivity().registerReceiver(clearCacheReceiver,
                new IntentFilter("com.renvozo.meipaimv.action_finish_clear_cache"),
                "com.renvozo.youyanvideo.receiver.permission", null);
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }

    /**
     * Clears local data in the background
     */
    private static final class LogoutTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(final Void... params) {
            LocalDataManager.getInstance().clearTransientData();
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = view.getContext();
        cacheSizeText = (TextView) view.findViewById(R.id.setting_show_cache_size);

        View btnToUpdate = view.findViewById(R.id.btn_to_update);
        newBadge = view.findViewById(R.id.imgView_new);

        View btnToClearCache = view.findViewById(R.id.btn_to_clear_caches);
        logoutButton = view.findViewById(R.id.btn_log_out);
        loginButton = view.findViewById(R.id.btn_log_in);

        // Kept so initTabs can mark the COMMON tab view as selected.
        commonTab = view.findViewById(R.id.tv_common);
        view.findViewById(R.id.tv_common).setOnClickListener(this);

        // Sets the first visibility at once; refreshLoginState repeats the same check later
        // through a posted runnable.
        if (!AccessTokenKeeper.isLoggedIn()) {
            loginButton.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.GONE);
        } else {
            loginButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
        }

        btnToClearCache.setOnClickListener(this);
        view.findViewById(R.id.btn_to_privacy).setOnClickListener(this);
        btnToUpdate.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        refreshLoginState();
        TopActionBar topActionBar = (TopActionBar) view.findViewById(R.id.topBar);
        topActionBar.setMenuListeners(new TopActionBar.LeftMenuClickListener() {

                                          @Override
                                          public void onLeftMenuClick() {
                                              getActivity().finish();
                                          }
                                      },
                null);
        // Runs after commonTab is assigned; savedInstanceState lets TabSwitcher hide tab fragments
        // that were restored.
        initTabs(savedInstanceState);
    }

    private void initTabs(@Nullable Bundle savedInstanceState) {
        // Uses the child fragment manager so the tab fragments live inside this fragment's
        // fl_container.
        this.tabSwitcher = new TabSwitcher(getChildFragmentManager(), R.id.fl_container, savedInstanceState);
        tabSwitcher.showTab(commonTab, "COMMON");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The null check and the reset keep the receiver from being unregistered twice, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        if (clearCacheReceiver != null) {
            getActivity().unregisterReceiver(clearCacheReceiver);
            clearCacheReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Drops the click whenever isProcessing() returns true.
        if (isProcessing()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_to_clear_caches:
                //清缓存后修改Text
                ToastUtils.showIconToast(getActivity(), getString(R.string.clear_cache_success), R.drawable.icon_success);
                // The label drops to 0.0M at once; the cleaner runs only when the last measured
                // size is positive, so with cacheSize 0 nothing is cleared.
                resetCacheSizeText();
                if (cacheSize > 0) {
                    clearCache();
                }
                break;
            case R.id.btn_to_update:
                // Tags must match TabFactory's strings; an unknown tag yields no fragment and
                // showTab changes nothing.
                tabSwitcher.showTab(v, "CHECKUPDATE");
                break;
            case R.id.btn_to_privacy:
                startActivity(new Intent(getActivity(), PrivacySettingsActivity.class));
                break;
            case R.id.btn_log_in:
                startLogin();
                break;
            case R.id.btn_log_out:
                showLogoutDialog();
                break;
            case R.id.tv_common:
                tabSwitcher.showTab(v, "COMMON");
        }
    }

    private void startLogin() {
        // Launched with the fragment so the result returns to this fragment's onActivityResult.
        LoginLauncher.launch(SettingsFragment.this);
    }

    private void clearCache() {
        // Takes the application-wide instance rather than the fragment's context.
        CacheCleaner cleaner = CacheCleaner.getInstance(MeiPaiApplication.getInstance());
        cleaner.clearAll();
    }

    private void showLogoutDialog() {
        // Only the positive button has a listener; it runs onLogoutComplete.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.alert_msg_logout);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.button_sure, new AlertDialogFragment.ItemClickListener() {
            @Override
            public void onItemSelected(int selectedItemId) {
                onLogoutComplete();
            }
        });
        builder.create().show(getChildFragmentManager(), "showLogoutDirect");
    }

    /**
     * The buttons switch first, then logout runs. Logout posts LogoutEvent, which finishes the
     * hosting activity.
     */
    private void onLogoutComplete() {
        loginButton.setVisibility(View.VISIBLE);
        logoutButton.setVisibility(View.GONE);
        logout();
    }

    /**
     * Static so other screens can log out without this fragment. Push is stopped before the token
     * is dropped, and LogoutEvent is posted last, after all local state has been reset.
     */
    public static void logout() {
        stopPush();
        Debug.log(TAG, "AccessTokenKeeper.logout() on SettingFragment globalLogout");
        AccessTokenKeeper.logout();
        // A new task is created on each call because an AsyncTask instance can execute only once.
        new LogoutTask().execute();

        // Stores -1 under each share-platform key in the "meitu_data" preferences.
        SharedPrefsUtils.putInt("meitu_data", "SP_KEY_WECHAT_CIRCLE", -1);
        SharedPrefsUtils.putInt("meitu_data", "SP_KEY_WECHAT_FRIENDS", -1);
        SharedPrefsUtils.putInt("meitu_data", "SP_KEY_QZONE", -1);
        SharedPrefsUtils.putInt("meitu_data", "SP_KEY_FACEBOOK", -1);
        SharedPrefsUtils.putInt("meitu_data", "SP_KEY_SINA", -1);

        // The roll-friend values are reset as the strings "-1" and "0".
        SettingConfig.setRollFriendHistoryInfo("-1");
        SettingConfig.setRollFriendAddressTimestamp("0");

        EventBus.getDefault().post(new LogoutEvent());
    }

    private static void stopPush() {
        PushHelper.unbindUid();//注销推送帐号后解绑push
        PushNotifier.getInstance().clearAll();
    }

    /**
     * Non-static so it can reach cacheSizeText; it receives the broadcast that marks the end of
     * cache clearing.
     */
    private final class ClearCacheReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Changes only the label; cacheSize keeps its old value until the next onResume.
            resetCacheSizeText();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountLogin(UserState event) {
        refreshLoginState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountLogout(LogoutEvent event) {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so login or share flows started through PlatformManager receive their
        // callbacks.
        PlatformManager.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to MTPermission with this fragment as the object that receives its
        // callbacks.
        MTPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null, new Object[]{this});
    }

    /**
     * The null check covers events that arrive before onViewCreated; post runs the check on the UI
     * thread after any pending layout.
     */
    private void refreshLoginState() {
        if (loginButton != null) {
            loginButton.post(new Runnable() {
                @Override
                public void run() {
                    if (AccessTokenKeeper.isLoggedIn()) {
                        loginButton.setVisibility(View.GONE);
                        logoutButton.setVisibility(View.VISIBLE);
                    } else {
                        loginButton.setVisibility(View.VISIBLE);
                        logoutButton.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: a reported size of 0 shows "0.0M", and a positive size is formatted by
        // TextFormatUtil.formatFileSize.
        CacheCleaner cleaner = CacheCleaner.getInstance(context);
        cleaner.calculateCacheSize(new CacheCleaner.SizeCallback() {
            @Override
            public void onResult(long size) {
                cacheSize = size;
                if (cacheSize > 0) {
                    String formatCount = TextFormatUtil.formatFileSize(cacheSize);
                    cacheSizeText.setText(formatCount);
                } else {
                    resetCacheSizeText();
                }
            }
        });

        // Example: installed version code 120 and stored version 121 show the badge. If the
        // package lookup fails, versioncode stays 0, so the badge shows whenever the stored
        // version is above 0.
        PackageManager pm = getActivity().getPackageManager();
        int versioncode = 0;
        try {
            PackageInfo pk = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versioncode = pk.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versioncode < SettingConfig.getAppVersion()) {
            newBadge.setVisibility(View.VISIBLE);
        } else {
            newBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any progress dialog that is still showing when the screen pauses.
        dismissDialog();
    }

    private boolean isDialogShowing() {
        // All three checks are needed: the field can be null, and a DialogFragment's getDialog()
        // is null before its dialog is created.
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            return true;
        }
        return false;
    }

    private void dismissDialog() {
        if (isDialogShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The same placeholder text is used after clearing, after the broadcast and for a size of 0.
     */
    private void resetCacheSizeText() {
        cacheSizeText.setText("0.0M");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventResetPassword(ResetPasswordEvent event) {
        onLogoutComplete();
    }
}
