/*
 * Shows the app's version label and lets the user check for an update or open the service and law
 * agreement pages. The check polls the server for an upgrade entry; its callback compares the
 * server's version number with the installed versionCode and posts message 1, carrying the
 * version, or message 2 to the fragment's handler. handleMessage turns 1 into the update dialog
 * and 2 into the already-latest dialog. Unless updates are closed by configuration, the check also
 * runs once as soon as the view is created.
 */
package com.renvozo.meipaimv.community.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.CommonApi;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.VersionBean;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.polling.PollingBean;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ApkDownloader;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.NetworkUtils;
import com.renvozo.meipaimv.util.ToastUtils;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;

/**
 * 关于 Fragment
 */
public class CheckUpdateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Dialogs are opened from this handler, not from the network callback: what 1 carries the
     * VersionBean for the update dialog, what 2 means no update is available.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    VersionBean version = (VersionBean) msg.obj;
                    showUpdateDialog(version);
                    break;
                case 2:
                    showLatestVersionDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns early when the activity is not valid; without a connection it only shows the
     * network-error toast.
     */
    private void checkUpdate() {
        FragmentActivity activity = getActivity();
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }

        if (NetworkUtils.isNetworkConnected(activity.getApplicationContext())) {
            CommonApi.InteractParams interactParams = new CommonApi.InteractParams();
            interactParams.status = 0;
            interactParams.fields = "upgrade";
            CommonApi commonApi = new CommonApi(AccessTokenKeeper.getOauthBean());
            ApiRequest<PollingBean> request = new ApiRequest<PollingBean>() {

                @Override
                public void onSuccess(int statuesCode, PollingBean data) {
                    //检查Version
                    if (data != null && data.upgrade != null) {
                        // The activity is checked again because the response can arrive after it
                        // has closed.
                        FragmentActivity curr_act = getActivity();
                        if (!ActivityUtils.isActivityValid(curr_act)) {
                            return;
                        }
                        VersionBean version = data.upgrade;
                        String serverVersionString = version.getVersion();
                        // 服务器端返回的版本号
                        int serverVersion = 0;

                        // An unparsable version string is logged and leaves serverVersion at 0,
                        // which is then compared like a real value.
                        if (!TextUtils.isEmpty(serverVersionString)) {
                            try {
                                serverVersion = Integer.parseInt(serverVersionString);
                            } catch (NumberFormatException e) {
                                Debug.b(e);
                            }

                            // Example: server "120" against installed versionCode 119 posts
                            // message 1; server "119" against 119 stores 119, resets the show
                            // count to 0 and posts 2.
                            int currVersion = -1;
                            PackageManager manager = curr_act.getPackageManager();
                            try {
                                PackageInfo info = manager.getPackageInfo(curr_act.getPackageName(), 0);
                                currVersion = info.versionCode;
                                if (serverVersion > currVersion) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = version;
                                    CheckUpdateFragment.this.handler.sendMessage(msg);
                                } else {
                                    SettingConfig.setAppVersion(serverVersion);
                                    SettingConfig.setAppVersionShowCount(0);
                                    CheckUpdateFragment.this.handler.sendEmptyMessage(2);
                                }
                            } catch (NameNotFoundException e) {
                                // If the package lookup fails nothing is posted, so no dialog
                                // appears.
                                e.printStackTrace();
                            }
                        } else {
                            // An empty version string stores 0 as the app version and is still
                            // reported as no update.
                            SettingConfig.setAppVersion(0);
                            CheckUpdateFragment.this.handler.sendEmptyMessage(2);
                        }
                    } else {
                        // A null response, or one without an upgrade entry, counts as no update.
                        CheckUpdateFragment.this.handler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onError(APIException e) {
                    FragmentActivity curr_act = getActivity();
                    if (!ActivityUtils.isActivityValid(curr_act)) {
                        return;
                    }
                    com.renvozo.meipaimv.base.ToastUtils.showToastOnUi(curr_act, e.getErrorType(), Toast.LENGTH_SHORT);
                    Debug.b(e.getErrorType());
                }

                @Override
                public void onServerError(ErrorBean error) {
                    Debug.b(error.getError());
                }
            };
            commonApi.pollInteract(interactParams, request);
        } else {
            ToastUtils.showNetworkErrorToast(activity.getApplicationContext());
        }
    }

    /**
     * The positive button downloads from the version's URL, or shows a toast when the URL is
     * empty; the negative button only closes the dialog.
     */
    private void showUpdateDialog(final VersionBean version) {
        if (version == null) {
            return;
        }
        AlertDialogFragment.ItemClickListener clickListener = new AlertDialogFragment.ItemClickListener() {

            @Override
            public void onItemSelected(int which) {
                if (!TextUtils.isEmpty(version.getUrl())) {
                    ApkDownloader.getInstance().updateApk(version.getUrl());
                } else {
                    com.renvozo.library.util.ui.toast.ToastUtils.showTextRes(R.string.download_url_illegal);
                }
            }
        };
        AlertDialogFragment dialog = new AlertDialogFragment.Builder(MeiPaiApplication.getInstance())
                .setTitle(version.getCaption())
                .setMessage(version.getDescription(), 3)
                .setPositiveButton(R.string.update_now, clickListener)
                .setNegativeButton(R.string.update_later, null)
                .setCancelableOnTouchOutside(false)
                .create();
        // A failure to show, such as after the fragment's state is saved, is logged and the dialog
        // skipped.
        try {
            dialog.show(getChildFragmentManager(), AlertDialogFragment.TAG);
        } catch (Exception e) {
            Debug.b(e);
        }
    }

    /**
     * Can be closed by touching outside; no buttons are set on it here.
     */
    private void showLatestVersionDialog() {
        AlertDialogFragment dialog = new AlertDialogFragment.Builder(MeiPaiApplication.getInstance())
                .setTitle(R.string.meipai_no_update)
                .setCancelableOnTouchOutside(true)
                .setMessage(R.string.meipai_newst_version)
                .create();
        dialog.show(getChildFragmentManager(), AlertDialogFragment.TAG);
    }

    /**
     * The two agreement buttons open their fixed pages through WebLauncher; the check-update
     * button reaches here only if onViewCreated gave it this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check_update:
                checkUpdate();
                break;
            case R.id.btn_agreement_service: {
                LaunchWebParams startWebParams = new LaunchWebParams.Builder("https://www.app.example/service", "").build();
                WebLauncher.launch(getActivity(), startWebParams);
                break;
            }
            case R.id.btn_agreement_law: {
                LaunchWebParams startWebParams = new LaunchWebParams.Builder("https://www.app.example/agreement/law", "").build();
                WebLauncher.launch(getActivity(), startWebParams);
                break;
            }
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_check_update_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView labelVersionView = view.findViewById(R.id.label_app_verion_name);
        // The label joins versionName, the launch state on the alpha channel (appended with no
        // separator), and a beta or release suffix, then formats them into
        // check_update_version_name.
        PackageManager manager = getActivity().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String version = info.versionName;
            if (ApplicationConfigure.isAlphaChannel()) {
                int launchState = AppUtils.getLaunchState(MeiPaiApplication.getInstance());
                version += launchState;
            }
            if (ApplicationConfigure.isBeta()) {
                version += "  " + getString(R.string.gongce);
            } else {
                version += "  " + getString(R.string.zhengshi);
            }
            final String versionLabel = String.format(getString(R.string.check_update_version_name), version);
            labelVersionView.setText(versionLabel);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }


        View buttonCheckUpdate = view.findViewById(R.id.btn_check_update);
        // When updates are closed the button is made visible but gets no click listener and no
        // automatic check runs; otherwise it is wired up and a check starts at once.
        if (ApplicationConfigure.isUpdateClose()) {
            buttonCheckUpdate.setVisibility(View.VISIBLE);
        } else {
            buttonCheckUpdate.setOnClickListener(this);
        }
        view.findViewById(R.id.btn_agreement_service).setOnClickListener(this);
        view.findViewById(R.id.btn_agreement_law).setOnClickListener(this);
        if (!ApplicationConfigure.isUpdateClose()) {
            checkUpdate();
        }
    }
}
