/*
 * Shows and edits the user's privacy settings: a switch that blocks stranger comments and a
 * two-way choice of who may send direct messages. onCreate first shows the values cached in
 * SettingConfig; then loadPrivacy fetches the server's values and applyPrivacy writes them to
 * SettingConfig and the views. Each user change goes through savePrivacy, which sends only the
 * changed field, with the others as null or -1; on success that value is applied, and on failure
 * the cached value is restored. requestDone is false while a request is pending, so setChecked
 * calls made during loading or restoring are not sent back as new saves even if the switch
 * notifies its listener.
 */
package com.renvozo.meipaimv.community.settings.privacy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.UserRequest;
import com.renvozo.meipaimv.bean.CommonBean;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.PrivacyBean;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.util.NetworkUtils;
import com.renvozo.meipaimv.widget.SwitchButton;
import com.renvozo.meipaimv.widget.TopActionBar;

// 隐私设置
public final class PrivacySettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Checked means strangers may not comment, matching forbid_stranger_comment.
     */
    private SwitchButton strangerCommentSwitch;//观看者评论开关
    /**
     * Only one of this icon and followPeopleChecked is visible at a time.
     */
    private ImageView allPeopleChecked;        //还有所有人的私信
    private ImageView followPeopleChecked;     //以及哪些人能给我发私信

    // 请求结束，用于开关点击快速反复点击时的判断
    private boolean requestDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_privacy_activity);

        TopActionBar topActionBar = (TopActionBar) findViewById(R.id.topBar);
        topActionBar.setMenuListeners(new TopActionBar.LeftMenuClickListener() {
                                          @Override
                                          public void onLeftMenuClick() {
                                              finish();
                                          }
                                      },
                null);

        strangerCommentSwitch = (SwitchButton) findViewById(R.id.switch_button_stranger_commont);
        // The cached value is shown until the server responds.
        if (SettingConfig.isDisallowStrangerComment(this)) {
            strangerCommentSwitch.setChecked(true);
        } else {
            strangerCommentSwitch.setChecked(false);
        }
        // Attached after the first setChecked, so the initial state is not treated as a user
        // change.
        strangerCommentSwitch.setOnCheckedChangeListener(strangerCommentListener);

        findViewById(R.id.tv_all_people).setOnClickListener(this);
        findViewById(R.id.tv_my_follow_people).setOnClickListener(this);
        // 所有人的选中图标
        allPeopleChecked = (ImageView) findViewById(R.id.iv_all_people_checked);
        // 私信权限只有已关注的用户时的选中图标
        followPeopleChecked = (ImageView) findViewById(R.id.iv_my_follow_people_checked);

        // 获取私信设置
        String limit = SettingConfig.getDirectMessagesLimit(this);
        // Any value other than FOLLOW, including null or empty, shows "all people" as selected.
        if (DirectMessagesLimit.FOLLOW.getValue().equals(limit)) {
            allPeopleChecked.setVisibility(View.GONE);
            followPeopleChecked.setVisibility(View.VISIBLE);
        } else {
            allPeopleChecked.setVisibility(View.VISIBLE);
            followPeopleChecked.setVisibility(View.GONE);
        }

        // 加载隐私设置
        loadPrivacy();
    }

    @Override
    public void onClick(View v) {
        if (isProcessing()) {
            return;
        }

        int id = v.getId();
        switch (id) {
            case R.id.tv_all_people:
                // -1 in an int field means "leave unchanged": applyPrivacy and restoreSettings
                // skip negative values.
                savePrivacy(DirectMessagesLimit.ALL.getValue(), -1, -1);
                break;

            case R.id.tv_my_follow_people:
                savePrivacy(DirectMessagesLimit.FOLLOW.getValue(), -1, -1);
                break;

            default:
                break;

        }
    }

    // 观看者评论开关状态监听
    private final SwitchButton.CheckedChangeListener strangerCommentListener = new SwitchButton.CheckedChangeListener() {

        @Override
        public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            switch (id) {
                case R.id.switch_button_stranger_commont:
                    // While a load or save is pending, requestDone is false and the toggle is not
                    // sent.
                    if (requestDone) {
                        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                            showNoNetwork();
                            // requestDone is cleared around the reverting setChecked so that
                            // reverse change is not handled as a user toggle.
                            requestDone = false;
                            strangerCommentSwitch.setChecked(!isChecked);
                            requestDone = true;
                        } else {
                            // limit is null and allowSaveMedias is -1, so only the comment field
                            // is sent; checked becomes 1.
                            savePrivacy(null, -1, isChecked ? 1 : 0);
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    };

    // 加载隐私设置
    public void loadPrivacy() {
        // When offline, requestDone is still set so the switch responds, and the cached values
        // stay on screen.
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            showNoNetwork();
            requestDone = true;
            return;
        }

        UserRequest userRequest = new UserRequest(AccessTokenKeeper.getOauthBean());
        userRequest.getPrivacy(new ApiRequest<PrivacyBean>(getSupportFragmentManager()) {

            @Override
            public void onSuccess(int statusCode, PrivacyBean response) {
                super.onSuccess(statusCode, response);
                if (null != response) {
                    String directMessagesLimit = response.getDirect_messages_limit();
                    // A missing Integer counts as 0, meaning not allowed.
                    int allowSaveMedias = response.getAllow_save_medias() == null ? 0 : response.getAllow_save_medias().intValue();
                    int disallowStrangerComment = response.getForbid_stranger_comment() == null ? 0 : response.getForbid_stranger_comment().intValue();
                    // Applied while requestDone is still false, so any switch callback from
                    // setChecked is ignored.
                    applyPrivacy(directMessagesLimit, allowSaveMedias, disallowStrangerComment);
                }

                requestDone = true;
            }

            @Override
            public void onError(APIException e) {
                super.onError(e);
                if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    PrivacySettingsActivity.this.showNoNetwork();
                } else if (null != e && !TextUtils.isEmpty(e.getErrorType())) {
                    PrivacySettingsActivity.this.showToast(e.getErrorType());
                }
                // requestDone is set on failure too, so the switch does not stay locked.
                requestDone = true;
            }

            @Override
            public void onServerError(ErrorBean error) {
                super.onServerError(error);
                if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    PrivacySettingsActivity.this.showNoNetwork();
                } else if (null != error && !TextUtils.isEmpty(error.getError())) {
                    PrivacySettingsActivity.this.showToast(error.getError());
                }
                requestDone = true;
            }

        });
    }

    // 保存隐私设置
    public void savePrivacy(final String limit, final int allowSaveMedias, final int forbidStrangerComment) {
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            showNoNetwork();
            return;
        }

        // Cleared before sending; every callback path below sets it back to true.
        requestDone = false;
        UserRequest userRequest = new UserRequest(AccessTokenKeeper.getOauthBean());
        userRequest.updatePrivacy(limit, allowSaveMedias, forbidStrangerComment, new ApiRequest<CommonBean>(getSupportFragmentManager()) {

            @Override
            public void onSuccess(int statusCode, CommonBean response) {
                super.onSuccess(statusCode, response);
                if (null != response && response.isResult()) {
                    // Applies the submitted values, not values read from the response.
                    applyPrivacy(limit, allowSaveMedias, forbidStrangerComment);
                } else {
                    restoreSettings();
                }
                requestDone = true;
            }

            @Override
            public void onError(APIException e) {
                super.onError(e);
                if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    PrivacySettingsActivity.this.showNoNetwork();
                } else if (null != e && !TextUtils.isEmpty(e.getErrorType())) {
                    PrivacySettingsActivity.this.showToast(e.getErrorType());
                }
                restoreSettings();
                requestDone = true;
            }

            @Override
            public void onServerError(ErrorBean error) {
                super.onServerError(error);
                if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    PrivacySettingsActivity.this.showNoNetwork();
                } else if (null != error && !TextUtils.isEmpty(error.getError())) {
                    PrivacySettingsActivity.this.showToast(error.getError());
                }
                restoreSettings();
                requestDone = true;
            }

            // Finds the field that was sent with the same precedence as the arguments: a non-empty
            // limit first, then allowSaveMedias >= 0, then the comment flag. It then re-applies
            // the cached SettingConfig value. Example: the switch is turned on, the save fails,
            // isDisallowStrangerComment is still false, so applyPrivacy(null, -1, 0) turns the
            // switch off.
            public void restoreSettings() {
                if (!TextUtils.isEmpty(limit)) {
                    applyPrivacy(SettingConfig.getDirectMessagesLimit(PrivacySettingsActivity.this), -1, -1);
                } else if (allowSaveMedias >= 0) {
                    applyPrivacy(null, SettingConfig.isAllowSaveMedias(PrivacySettingsActivity.this) ? 1 : 0, -1);
                } else {
                    applyPrivacy(null, -1, SettingConfig.isDisallowStrangerComment(PrivacySettingsActivity.this) ? 1 : 0);
                }
            }

        });
    }

    // 应用隐私设置
    private void applyPrivacy(String limit, int allowSaveMedias, int disallowStrangerComment) {
        // A non-empty limit that is neither ALL nor FOLLOW is neither stored nor shown.
        if (!TextUtils.isEmpty(limit)) {
            if (DirectMessagesLimit.ALL.getValue().equals(limit)) {
                SettingConfig.setDirectMessagesLimit(this, limit);
                allPeopleChecked.setVisibility(View.VISIBLE);
                followPeopleChecked.setVisibility(View.GONE);
            } else if (DirectMessagesLimit.FOLLOW.getValue().equals(limit)) {
                SettingConfig.setDirectMessagesLimit(this, limit);
                allPeopleChecked.setVisibility(View.GONE);
                followPeopleChecked.setVisibility(View.VISIBLE);
            }
        }

        // This value is only stored; no view on this screen shows it.
        if (allowSaveMedias >= 0) {
            SettingConfig.setAllowSaveMedias(this, allowSaveMedias == 1);
        }

        // Saved to SettingConfig before the switch is updated, so restoreSettings later reads this
        // value.
        if (disallowStrangerComment >= 0) {
            boolean isChecked = disallowStrangerComment == 1;
            SettingConfig.setDisallowStrangerComment(this, isChecked);
            strangerCommentSwitch.setChecked(isChecked);
        }

    }

}
