/*
 * Shows a login sheet pinned to the bottom of the screen. It works in one of two modes, chosen by
 * the serialized AccountSdkLoginDataBean extra: phone number plus SMS code by default, or email
 * plus password when the bean's type is 1. onCreate reads the extra before initViews, because
 * initViews, isPhoneMode and the color getters all read loginData. Text watchers on the three
 * fields switch the visible row and drive the flow: a valid number enables the code button, which
 * sends the SMS request and starts a countdown, and a complete 6-character code sends the phone
 * login at once. The timer, the login callbacks and the back handling share the countdown state
 * (countDownTimer, counting, countdownSeconds), and successful logins go through onLoginSuccess.
 */
package com.renvozo.library.account.login.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.library.account.util.TextHttpCallback;
import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.bean.AccountSdkLoginDataBean;
import com.renvozo.library.account.bean.AccountSdkLoginResponseBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.bean.AccountSdkSmsVerifyBean;
import com.renvozo.library.account.event.LoginSuccessEvent;
import com.renvozo.library.account.login.util.LoginSuccessUtil;
import com.renvozo.library.account.login.widget.LoginDialog;
import com.renvozo.library.account.login.widget.PasswordLengthFilter;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountRequestUtils;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AppInstallUtils;
import com.renvozo.library.account.util.JsonUtils;
import com.renvozo.library.account.util.NetworkUtils;
import com.renvozo.library.account.util.UserHistoryStore;
import com.renvozo.library.account.widget.AccountSdkLoginBackEditText;
import com.renvozo.library.account.widget.AccountSdkTickView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录页
 */
public class AccountSdkLoginActivity extends BaseAccountSdkActivity {
    //    顶部
    public LinearLayout layoutTop;
    public TextView tvTitle;
    public ImageView ivClose;
    /**
     * Hidden in email mode; phone mode leaves it as laid out.
     */
    public TextView tvAreaCode;
    //    手机号、邮箱、验证码、密码
    private RelativeLayout rlOther;
    /**
     * Code row. It is visible only in phone mode while the phone field has text. rlOther shows
     * while the field is empty, and rlPwd takes this row's place in email mode.
     */
    private RelativeLayout rlVerify;
    private RelativeLayout rlPwd;
    public ImageView ivPhone;
    /**
     * Tick button that submits the email login; refreshTickColor sets its tint.
     */
    private AccountSdkTickView ivEmail;
    /**
     * Holds the phone number in phone mode and the email address in email mode, so every check on
     * it branches on isPhoneMode.
     */
    private AccountSdkLoginBackEditText etPhone;
    private AccountSdkLoginBackEditText etVerify;
    private AccountSdkLoginBackEditText etPwd;
    public View viewLine;
    //    验证码
    public TextView tvVerify;
    /**
     * Replaces tvVerify while a phone login request is in flight. The code watcher hides it again
     * once the code is no longer 6 characters.
     */
    private ProgressBar pbLoading;
    /**
     * Set true on each countdown tick and false on finish or cancel. handleBack reads it to decide
     * whether leaving needs confirmation.
     */
    private boolean counting = false;
    //    底部
    public LinearLayout layoutMore;
    public ImageView ivQq;
    public ImageView ivWechat;
    public TextView tvMore;
    //    倒计时
    private CountDownTimer countDownTimer;
    /**
     * Whole seconds left on the running countdown, stored on every tick. resumeCountDown restarts
     * from it, and one login failure code resets it to 60.
     */
    public long countdownSeconds = 60L;
    //    dialog 我的手机号/退出登录
    private LoginDialog verifyDialog;
    /**
     * Built on the first invalid-number tap and reused afterwards.
     */
    private LoginDialog phoneDialog;
    //    外部传参
    private AccountSdkLoginDataBean loginData;

    /**
     * Binds the views, sets the starting row visibility and the mode-specific input setup, then
     * attaches every listener. It must run after readIntentData, since the mode, title and colors
     * all come from loginData.
     */
    public void initViews() {
        this.layoutTop = this.findViewById(R.id.ll_top);
        this.tvTitle = this.findViewById(R.id.tv_login_title);
        this.tvAreaCode = this.findViewById(R.id.tv_login_areacode);
        this.rlOther = this.findViewById(R.id.rl_login_other);
        this.rlVerify = this.findViewById(R.id.rl_login_verify);
        this.rlPwd = this.findViewById(R.id.rl_login_pwd);
        this.layoutMore = this.findViewById(R.id.ll_login_more);
        this.ivQq = this.findViewById(R.id.iv_login_qq);
        this.ivWechat = this.findViewById(R.id.iv_login_wechat);
        this.tvMore = this.findViewById(R.id.tv_login_more);
        this.ivClose = this.findViewById(R.id.iv_login_close);
        this.ivPhone = this.findViewById(R.id.iv_login_phone);
        this.ivEmail = this.findViewById(R.id.iv_login_email);
        this.tvVerify = this.findViewById(R.id.tv_login_verify);
        this.etPhone = this.findViewById(R.id.et_login_phone);
        this.etVerify = this.findViewById(R.id.et_login_verify);
        this.etPwd = this.findViewById(R.id.et_login_pwd);
        this.pbLoading = this.findViewById(R.id.pb_login_loading);
        this.viewLine = this.findViewById(R.id.view_login_line);

        // Only the empty-field row shows at first; the etPhone watcher swaps rows once text
        // appears.
        this.rlOther.setVisibility(View.VISIBLE);
        this.rlVerify.setVisibility(View.GONE);
        this.rlPwd.setVisibility(View.GONE);
        this.pbLoading.setVisibility(View.GONE);

//        设置光标颜色
        if (this.getCursorColor() != 0) {
            // A zero from getCursorColor means no color was passed in, so the default cursor is
            // kept.
            this.setCursorColor(this.etPhone, this.getCursorColor());
            this.setCursorColor(this.etVerify, this.getCursorColor());
            this.setCursorColor(this.etPwd, this.getCursorColor());
        }
        // getTitleText is non-empty only when loginData has a title, so a passed-in title replaces
        // the default string.
        if (!TextUtils.isEmpty(getTitleText())) {
            this.tvTitle.setText(this.loginData.getTitle());
        } else {
            this.tvTitle.setText(this.getText(R.string.accountsdk_login));
        }
        if (this.isPhoneMode()) {
            // Phone mode allows digits only, 11 characters for the number and 6 for the code,
            // which match the length checks in the watchers below.
            this.etPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
            this.etPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            this.etVerify.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            // The watchers are attached further down, so setText here fires none of them. That is
            // why the code row, icon and enabled button are set by hand to the state a valid
            // number would produce.
            if (!TextUtils.isEmpty(UserHistoryStore.getChinaPhone())) {
                this.etPhone.setText(UserHistoryStore.getChinaPhone());
                this.etPhone.setSelection(UserHistoryStore.getChinaPhone().length());
                this.etPhone.setTextColor(this.getResources().getColor(R.color.account_color_2C2E30));
                this.rlOther.setVisibility(View.GONE);
                this.rlVerify.setVisibility(View.VISIBLE);
                this.ivPhone.setVisibility(View.VISIBLE);
                this.viewLine.setVisibility(View.VISIBLE);
                this.ivPhone.setImageResource(R.drawable.accountsdk_login_phone_true);
                this.tvVerify.setEnabled(true);
                this.tvVerify.setText(this.getText(R.string.accountsdk_login_get_verify));
                this.tvVerify.setTextColor(this.getResources().getColor(R.color.account_color_FD4965));
            }
            this.ivEmail.setVisibility(View.GONE);
        } else {
            // Email mode reuses etPhone for the address, hides the area code and caps the password
            // at 16 characters. It also restyles the two social buttons as Google and Facebook;
            // their click handlers branch on the same mode.
            this.viewLine.setVisibility(View.GONE);
            this.etPhone.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            this.ivEmail.setVisibility(View.VISIBLE);
            this.tvAreaCode.setVisibility(View.GONE);
            this.etPhone.setHint(this.getText(R.string.accountsdk_login_email));
            this.etPwd.setFilters(new InputFilter[]{new PasswordLengthFilter(this, 16)});
            this.ivQq.setImageResource(R.drawable.accountsdk_login_google_ic);
            this.ivQq.setBackgroundResource(R.drawable.accountsdk_login_google_shape);
            this.ivQq.setPadding(1, 1, 1, 1);
            this.ivWechat.setImageResource(R.drawable.accountsdk_login_facebook_ic);
            this.ivWechat.setBackgroundResource(R.drawable.accountsdk_login_facebook_shape);
            this.ivWechat.setPadding(1, 1, 1, 1);
        }

        // The close icon, the top area and the keyboard back key all go through handleBack.
        this.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

//        邮箱登录
        this.ivEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    showShortToastMessage(getString(R.string.accountsdk_login_email));
                } else if (TextUtils.isEmpty(etPwd.getText().toString())) {
                    showShortToastMessage(getString(R.string.accountsdk_login_password));
                } else if (!(TextUtils.isEmpty(etPhone.getText().toString()) || isValidEmail(etPhone.getText().toString()))) {
                    showShortToastMessage(getString(R.string.accountsdk_login_email_prompt));
                } else if (etPwd.getText().toString().length() < 6 || etPwd.getText().toString().length() > 16) {
                    showShortToastMessage(getString(R.string.accountsdk_login_password_prompt));
                } else {
                    // The network is checked before sending, and the keyboard is hidden only when
                    // the request actually goes out.
                    if (NetworkUtils.isNetworkAvailable(AccountSdkLoginActivity.this)) {
                        hideKeyboard();
                        requestEmailLogin(etPhone.getText().toString(), etPwd.getText().toString());
                    } else {
                        showShortToastResource(R.string.accountsdk_error_network);
                    }
                }
            }
        });
        // Password edits can complete a valid address-plus-password pair, so the tick tint is
        // recomputed on each change.
        this.etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            //        切换到邮箱`密码格式正确时  登录按钮颜色切换
            @Override
            public void afterTextChanged(Editable s) {
                refreshTickColor();
            }
        });
        // Opens the invalid-number dialog only when the field is not an 11-digit number starting
        // with "1"; on a valid number the tap does nothing.
        this.ivPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString();
                if (!(!TextUtils.isEmpty(phone) && phone.startsWith("1") && phone.length() == 11)) {
                    showPhoneDialog();
                }
            }
        });
        this.etPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the caret again whenever the field is tapped.
                etPhone.setCursorVisible(true);
            }
        });
        this.etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s is the text before the edit, so this runs when typing starts in an empty
                // field. It clears any password or code left over from an earlier entry.
                if (TextUtils.isEmpty(s)) {
                    etPwd.setText("");
                    etVerify.setText("");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Phone mode shows the code row whenever the field has text and the empty-field
                // row otherwise. Email mode does the same with the password row. Emptying the
                // field also clears the now-hidden field's text.
                if (isPhoneMode()) {
                    rlPwd.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(s)) {
                        rlOther.setVisibility(View.GONE);
                        rlVerify.setVisibility(View.VISIBLE);
                        ivPhone.setVisibility(View.VISIBLE);
                    } else {
                        ivPhone.setVisibility(View.GONE);
                        rlOther.setVisibility(View.VISIBLE);
                        rlVerify.setVisibility(View.GONE);
                        etVerify.setText("");
                    }
                } else {
                    rlVerify.setVisibility(View.GONE);
                    ivPhone.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(s)) {
                        rlOther.setVisibility(View.GONE);
                        rlPwd.setVisibility(View.VISIBLE);
                    } else {
                        rlOther.setVisibility(View.VISIBLE);
                        rlPwd.setVisibility(View.GONE);
                        etPwd.setText("");
                    }
                }
                // Every edit restores the normal dark text color.
                etPhone.setTextColor(getResources().getColor(R.color.account_color_2C2E30));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an 11-digit number starting with "1" enables the code button. Anything else
                // cancels a running countdown and greys the button. Example: "1234567890" has 10
                // digits and disables it; typing one more digit enables it.
                if (isPhoneMode()) {
                    String phone = etPhone.getText().toString();
                    if (!TextUtils.isEmpty(phone) && phone.startsWith("1") && phone.length() == 11) {
                        ivPhone.setImageResource(R.drawable.accountsdk_login_phone_true);
                        tvVerify.setEnabled(true);
                        tvVerify.setText(getText(R.string.accountsdk_login_get_verify));
                        tvVerify.setTextColor(getResources().getColor(R.color.account_color_FD4965));
                    } else {
                        ivPhone.setImageResource(R.drawable.accountsdk_login_phone_error);
                        cancelCountDown();
                        tvVerify.setEnabled(false);
                        tvVerify.setText(getText(R.string.accountsdk_login_get_verify));
                        tvVerify.setTextColor(getResources().getColor(R.color.colorbbbbbb));
                    }
                } else {
                    // Email mode: the address changed, so the tick tint is recomputed.
                    refreshTickColor();
                }
            }
        });

//        验证码变化 当输入验证码正确时进行登录
        this.etVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any code that is not exactly 6 characters brings the button back and hides the
                // spinner, undoing what a submitted full code set.
                if (TextUtils.isEmpty(s.toString()) || !(s.toString().length() == 6)) {
                    tvVerify.setVisibility(View.VISIBLE);
                    pbLoading.setVisibility(View.GONE);
                }
                // Every edit restores the normal dark text color.
                etVerify.setTextColor(getResources().getColor(R.color.account_color_2C2E30));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // In phone mode, reaching 6 characters submits at once. The spinner replaces the
                // button and the timer is cancelled, while countdownSeconds keeps the time left
                // for resumeCountDown if the login fails. Each time the text becomes 6 characters
                // with the network up, a new request is sent.
                if (isPhoneMode()) {
                    String verify = etVerify.getText().toString();
                    if (!TextUtils.isEmpty(verify) && verify.length() == 6) {
                        if (NetworkUtils.isNetworkAvailable(AccountSdkLoginActivity.this)) {
                            tvVerify.setVisibility(View.GONE);
                            pbLoading.setVisibility(View.VISIBLE);
                            cancelCountDown();
                            requestPhoneLogin(etPhone.getText().toString(), etVerify.getText().toString());
                        } else {
                            showShortToastResource(R.string.accountsdk_error_network);
                        }
                    }
                }
            }
        });

        // The SMS request is asynchronous, so the countdown starts without waiting for its result.
        // A failure callback rolls it back through resetVerifyState.
        this.tvVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(AccountSdkLoginActivity.this)) {
                    requestSmsVerify(etPhone.getText().toString());
                    // Locks the phone field while a code is pending, so the number that was sent
                    // cannot be edited. onFinish of the countdown or resetVerifyState unlocks it.
                    etPhone.setFocusable(false);
                    etPhone.setFocusableInTouchMode(false);
                    // A fresh send always counts from 60, whatever countdownSeconds holds.
                    startCountDown(60);
                } else {
                    showShortToastResource(R.string.accountsdk_error_network);
                }
            }
        });

//        qq登录
        this.ivQq.setOnClickListener(new View.OnClickListener() {
            // This same button logs in with QQ in phone mode and with Google in email mode.
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (isPhoneMode()) {
                    loginByQq();
                } else {
//                    google
                    loginByGoogle();
                }
            }
        });

//      wechat登录
        this.ivWechat.setOnClickListener(new View.OnClickListener() {
            // This same button logs in with WeChat in phone mode and with Facebook in email mode.
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (isPhoneMode()) {
                    loginByWechat();
                } else {
                    //fb
                    loginByFacebook();
                }
            }
        });

//        更多登录方式
        this.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this sheet and opens the general login entry with an empty argument; the
                // layoutMore container below does the same.
                finish();
                MTAccount.startLogin(AccountSdkLoginActivity.this, "");
            }
        });
        this.layoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                MTAccount.startLogin(AccountSdkLoginActivity.this, "");
            }
        });

//        布局顶部区域点击事件
        this.layoutTop.setOnClickListener(new View.OnClickListener() {
            // Tapping the top area behaves like the close icon, including the confirmation while a
            // countdown runs.
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

//        点击键盘返回键
        this.etPhone.setBackListener(new AccountSdkLoginBackEditText.OnBackListener() {
            // The keyboard back key from any of the three fields goes through handleBack, so a
            // running countdown asks for confirmation here too.
            @Override
            public void onBack() {
                handleBack();
            }
        });
        this.etVerify.setBackListener(new AccountSdkLoginBackEditText.OnBackListener() {
            @Override
            public void onBack() {
                handleBack();
            }
        });
        this.etPwd.setBackListener(new AccountSdkLoginBackEditText.OnBackListener() {
            @Override
            public void onBack() {
                handleBack();
            }
        });
    }

    //修改光标颜色
    public void setCursorColor(EditText editText, int color) {
        // Tints the cursor through reflection on private TextView fields. It reads the cursor
        // drawable resource id, loads two copies of it tinted with SRC_IN, and writes them into
        // the editor's cursor drawable array. Any failure, such as a missing field, a null editor
        // or an unreadable resource, is swallowed and leaves the default cursor.
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);

            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);

            Class<?> clazz = editor.getClass();
            Field fCursorDrawable = clazz.getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);

            // Each of the two slots gets its own drawable instance, so each copy carries its own
            // color filter.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 登录成功
     * type     登录方式项
     * response 返回数据集合
     */
    public void onLoginSuccess(String type, String response) {
        // An empty or null response is ignored. Otherwise LoginSuccessUtil handles it first, then
        // a LoginSuccessEvent carrying this activity, the type and the response is posted on the
        // default EventBus. A JsonSyntaxException from either step is only logged, so if the first
        // step throws, no event is posted. The sheet is not closed here.
        AccountSdkLog.debug("AccountSdkLoginActivity loginSuccess");
        try {
            if (!TextUtils.isEmpty(response)) {
                LoginSuccessUtil.handleLoginSuccess(type, response);
                EventBus.getDefault().post(new LoginSuccessEvent(AccountSdkLoginActivity.this, type, response));
            }
        } catch (com.google.gson.JsonSyntaxException e) {
            AccountSdkLog.debug("AccountSdkLoginActivity successLoginAction: error");
            e.printStackTrace();
        }
    }

    //  手机号+验证码 发送App 发送短信验证码
    private void requestSmsVerify(String phone) {
        // Asks the server to send a login code. The form holds the default params, a fixed country
        // code, the number and the "pop_ups" scene, and the Access-Token header is empty. Only
        // HTTP 200 is handled: meta code 0 is just logged, and a failure with a message is
        // toasted. Other statuses, unparseable bodies and failures without a message change
        // nothing, so the countdown keeps running.
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl(AccountSdk.getWebBaseUrl() + AccountRequestUtils.loginVerifyCodePath);
        HashMap<String, String> param = AccountRequestUtils.getDefaultParams();
        param.put("phone_cc", "86");
        param.put("phone", phone);
        param.put("login_scene_type", "pop_ups");
        AccountRequestUtils.applyParams(httpRequest, false, "", param);
        httpRequest.addHeader("Access-Token", "");
        HttpManager.getInstance().executeAsyncDefault(httpRequest, new TextHttpCallback() {
            @Override
            public void onResponse(int i, Map<String, List<String>> map, String response) {
                if (i == 200) {
                    AccountSdkLog.debug("AccountSdkLoginActivity requestSmsVerify:" + response);
                    AccountSdkSmsVerifyBean bean = null;
                    try {
                        bean = JsonUtils.fromJson(response, AccountSdkSmsVerifyBean.class);
                    } catch (com.google.gson.JsonSyntaxException e) {
                        AccountSdkLog.debug("AccountSdkLoginActivity requestSmsVerify: json error");
                        e.printStackTrace();
                    }
                    // A null bean, from a parse error or an empty body, is dropped silently.
                    if (bean != null) {
//                        验证码接口成功
                        AccountSdkSmsVerifyBean.MetaBean meta = bean.getMeta();
                        if (meta != null && meta.getCode() == 0) {
                            AccountSdkLog.debug("AccountSdkLoginActivity requestSmsVerify::success");
                        } else if (meta != null && !TextUtils.isEmpty(meta.getMsg())) {
//                            验证码接口失败  meta: code;msg
                            AccountSdkLog.debug("AccountSdkLoginActivity requestSmsVerify:fail");
                            showShortToastMessage(meta.getMsg());
                            // The code is compared as a string. Only 20171 ends the countdown and
                            // re-enables the button; other failure codes leave the countdown
                            // running.
                            if (String.valueOf(meta.getCode()).equals("20171")) {
                                resetVerifyState();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, final Exception ex) {
                AccountSdkLog.debug("AccountSdkLoginActivity requestSmsVerify:onException " + ex.toString());
                // A transport failure resets the button and unlocks the phone field so the user
                // can ask for a new code.
                resetVerifyState();
            }
        });
    }

    //  手机号+验证码 登陆
    private void requestPhoneLogin(String phone, String code) {
        // Exchanges the number and code for a token on the access-token path. The form carries the
        // client secret and the verify-code grant type. On meta code 0, the response object is
        // serialized back to JSON and passed to onLoginSuccess with an empty type.
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl(AccountSdk.getWebBaseUrl() + AccountRequestUtils.oauthAccessTokenPath);
        HashMap<String, String> param = AccountRequestUtils.getDefaultParams();
        param.put("client_secret", AccountSdk.loadClientSecret());
        param.put("grant_type", "phone_login_by_login_verify_code");
        param.put("phone_cc", "86");
        param.put("phone", phone);
        param.put("verify_code", code);
        param.put("login_scene_type", "pop_ups");
        AccountRequestUtils.applyParams(httpRequest, false, "", param);
        httpRequest.addHeader("Access-Token", "");
        HttpManager.getInstance().executeAsyncDefault(httpRequest, new TextHttpCallback() {
            @Override
            public void onResponse(int i, Map<String, List<String>> map, String response) {
                if (i == 200) {
                    AccountSdkLog.debug("AccountSdkLoginActivity requestLoginBySmsVerify: :");
                    AccountSdkLoginResponseBean bean = null;
                    try {
                        bean = JsonUtils.fromJson(response, AccountSdkLoginResponseBean.class);
                    } catch (JsonSyntaxException e) {
                        AccountSdkLog.debug("AccountSdkLoginActivity requestLoginBySmsVerify:: json error");
                        e.printStackTrace();
                    }
                    if (bean != null) {
                        AccountSdkLoginResponseBean.MetaBean meta = bean.getMeta();
                        if (meta != null && meta.getCode() == 0) {
                            AccountSdkLog.debug("AccountSdkLoginActivity requestLoginBySmsVerify::success");
//                            type 固定String、Gson返回是对像
                            onLoginSuccess("", JsonUtils.toJson(bean.getResponse()));
                        } else if (meta != null && !TextUtils.isEmpty(meta.getMsg())) {
//                            登录失败  meta: code;msg
                            AccountSdkLog.debug("AccountSdkLoginActivity requestLoginBySmsVerify:fail " + meta.getMsg());
                            showShortToastMessage(meta.getMsg());
                            // Every failure with a message first hides the spinner, cancels the
                            // timer and re-enables the button; the branches below then adjust that
                            // state. All of these steps are posted through runOnUiThread, so they
                            // run in the order they are called here.
                            resetVerifyState();
                            // 20162 sets countdownSeconds back to 60 but starts no timer. 40101
                            // also switches to the invalid-number state, which greys the button
                            // again.
                            if (String.valueOf(meta.getCode()).equals("20162") || String.valueOf(meta.getCode()).equals("40101")) {
                                if (String.valueOf(meta.getCode()).equals("20162")) {
                                    countdownSeconds = 60;
                                }
                                if (String.valueOf(meta.getCode()).equals("40101")) {
                                    showPhoneInvalidState();
                                }
                            } else if (String.valueOf(meta.getCode()).equals("20161")) {
                                resetVerifyState();
                            } else {
                                // Any other code restarts the countdown from the saved seconds.
                                // Example: with 42 seconds left when the code was submitted, the
                                // button shows the countdown again from 42.
                                resumeCountDown();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, final Exception ex) {
                AccountSdkLog.debug("AccountSdkLoginActivity requestLoginBySmsVerify:onException " + ex.toString());
                // A transport failure restarts the countdown from the seconds saved when the code
                // was submitted.
                resumeCountDown();
            }
        });
    }

    //  邮箱+密码 登陆
    private void requestEmailLogin(String email, String pwd) {
        // Uses the same token path with grant type "email", "is_register" set to "0" and the
        // password in the form. Success reports the type "email" to onLoginSuccess. A failure with
        // a message is only toasted, and transport errors are only logged.
        AccountSdkLog.debug("AccountSdkLoginActivity requestLoginByEmail:" + email);
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl(AccountSdk.getWebBaseUrl() + AccountRequestUtils.oauthAccessTokenPath);
        AccountSdkLog.debug("url :" + AccountSdk.getWebBaseUrl() + AccountRequestUtils.oauthAccessTokenPath);
        HashMap<String, String> param = AccountRequestUtils.getDefaultParams();
        param.put("client_secret", AccountSdk.loadClientSecret());
        param.put("grant_type", "email");
        param.put("email", email);
        param.put("password", pwd);
        param.put("is_register", "0");
        param.put("login_scene_type", "pop_ups");
        AccountRequestUtils.applyParams(httpRequest, false, "", param);
        httpRequest.addHeader("Access-Token", "");

        HttpManager.getInstance().executeAsyncDefault(httpRequest, new TextHttpCallback() {
            @Override
            public void onResponse(int i, Map<String, List<String>> map, String response) {
                if (i == 200) {
                    AccountSdkLog.debug("AccountSdkLoginActivity requestLoginByEmail :");
                    AccountSdkLoginResponseBean bean = null;
                    try {
                        bean = JsonUtils.fromJson(response, AccountSdkLoginResponseBean.class);
                    } catch (com.google.gson.JsonSyntaxException e) {
                        AccountSdkLog.debug("AccountSdkLoginActivity requestLoginByEmail: json error");
                        e.printStackTrace();
                    }
                    if (bean != null) {
                        AccountSdkLoginResponseBean.MetaBean meta = bean.getMeta();
                        if (meta != null && meta.getCode() == 0) {
                            AccountSdkLog.debug("AccountSdkLoginActivity requestLoginByEmail:success");
//                            type 固定String、Gson返回是对像
                            onLoginSuccess("email", JsonUtils.toJson(bean.getResponse()));
                        } else if (meta != null && !TextUtils.isEmpty(meta.getMsg()))
                        {
//                            登录失败  meta: code;msg
                            AccountSdkLog.debug("AccountSdkLoginActivity requestLoginByEmail:fail");
                            showShortToastMessage(meta.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, final Exception ex) {
                AccountSdkLog.debug("AccountSdkLoginActivity requestLoginByEmail:onException " + ex.toString());
            }
        });
    }

    //  邮箱格式验证
    public boolean isValidEmail(String email) {
        String pattern = "^[0-9a-z][_.0-9a-z-]{0,31}@([0-9a-z][0-9a-z-]{0,30}[0-9a-z]\\.){1,3}[a-z]{2,4}$";
        return Pattern.matches(pattern, email);
    }

    //  倒计时
    public void startCountDown(long seconds) {
        // Counts down seconds times 1000 ms in 1 s steps. Each tick stores the whole seconds left
        // in countdownSeconds and shows them as, for example, "45s", so counting turns true at the
        // first tick. onFinish re-enables the button and makes the phone field focusable and
        // focused again.
        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownSeconds = millisUntilFinished / 1000;
                tvVerify.setText(millisUntilFinished / 1000 + "s");
                tvVerify.setEnabled(false);
                counting = true;
            }

            @Override
            public void onFinish() {
                counting = false;
                tvVerify.setEnabled(true);
                tvVerify.setText(getText(R.string.accountsdk_login_get_verify));
                tvVerify.setTextColor(getResources().getColor(R.color.account_color_FD4965));
                etPhone.setFocusable(true);
                etPhone.setFocusableInTouchMode(true);
                etPhone.requestFocus();
            }
        }.start();
    }

    //  跳转打开QQ
    private void loginByQq() {
        // Needs a network and the QQ app installed. It then hands control to the registered
        // ActivityCallback through onWebLoaded with the QQ platform, and does nothing when no
        // listener is registered.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (AppInstallUtils.isPackageInstalled("com.tencent.mobileqq")) {
                MTAccount.ActivityCallback listener = AccountSdk.getAccountListener();
                if (listener != null) {
                    listener.onWebLoaded(this, null, AccountSdkPlatform.QQ, 0);
                }
            } else {
                showShortToastResource(R.string.accountsdk_login_qq_uninstalled);
            }
        } else {
            showShortToastResource(R.string.accountsdk_error_network);
        }
    }

    /**
     * Same flow as loginByQq for WeChat, checking its own package, hiding the keyboard again and
     * using the WECHAT platform.
     */
    private void loginByWechat() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (AppInstallUtils.isPackageInstalled("com.tencent.mm")) {
                hideKeyboard();
                MTAccount.ActivityCallback listener = AccountSdk.getAccountListener();
                if (listener != null) {
                    listener.onWebLoaded(this, null, AccountSdkPlatform.WECHAT, 0);
                }
            } else {
                showShortToastResource(R.string.accountsdk_login_wechat_uninstalled);
            }
        } else {
            showShortToastResource(R.string.accountsdk_error_network);
        }
    }

    /**
     * Unlike QQ and WeChat, no installed-app check is done; only the network is required before
     * handing off to the listener.
     */
    private void loginByFacebook() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MTAccount.ActivityCallback listener = AccountSdk.getAccountListener();
            if (listener != null) {
                listener.onWebLoaded(this, null, AccountSdkPlatform.FACEBOOK, 0);
            }
        } else {
            showShortToastResource(R.string.accountsdk_error_network);
        }
    }

    /**
     * Same as loginByFacebook, with the GOOGLE platform.
     */
    private void loginByGoogle() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MTAccount.ActivityCallback listener = AccountSdk.getAccountListener();
            if (listener != null) {
                listener.onWebLoaded(this, null, AccountSdkPlatform.GOOGLE, 0);
            }
        } else {
            showShortToastResource(R.string.accountsdk_error_network);
        }
    }

    /**
     * Hides the soft keyboard only when some view has focus and a window token; otherwise there is
     * nothing to hide from.
     */
    private void hideKeyboard() {
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    //登录按钮颜色切换
    public void refreshTickColor() {
        // Starts grey and switches to the accent color only when the address passes isValidEmail
        // and the password is 6 to 16 characters. A non-zero tick color from loginData replaces
        // the default accent.
        ivEmail.setTickColor(getResources().getColor(R.color.account_color_bbbbbb));
        if (!TextUtils.isEmpty(etPhone.getText().toString()) && isValidEmail(etPhone.getText().toString()) && (etPwd.getText().toString().length() >= 6 && etPwd.getText().toString().length() <= 16)) {
            if (getTickColor() == 0) {
                ivEmail.setTickColor(getResources().getColor(R.color.account_color_FD4965));
            } else {
                ivEmail.setTickColor(getTickColor());
            }
        }
    }

    //手机号无效
    public void showPhoneInvalidState() {
        // Posted to the UI thread because login callbacks call it. It shows the error icon, keeps
        // the icon clickable so a tap opens the invalid-number dialog, stops the countdown and
        // greys the button.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivPhone.setImageResource(R.drawable.accountsdk_login_phone_error);
                ivPhone.setClickable(true);
                cancelCountDown();
                tvVerify.setEnabled(false);
                tvVerify.setText(getText(R.string.accountsdk_login_get_verify));
                tvVerify.setTextColor(getResources().getColor(R.color.colorbbbbbb));
            }
        });
    }

    //    验证码失效-》可重发
    public void resetVerifyState() {
        // Posted to the UI thread for the network callbacks. It hides the spinner, stops the
        // timer, unlocks the phone field and brings back an enabled send button, so a new code can
        // be requested.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbLoading.setVisibility(View.GONE);
                cancelCountDown();
                etPhone.setFocusable(true);
                etPhone.setFocusableInTouchMode(true);
                tvVerify.setVisibility(View.VISIBLE);
                tvVerify.setEnabled(true);
                tvVerify.setText(getText(R.string.accountsdk_login_get_verify));
                tvVerify.setTextColor(getResources().getColor(R.color.account_color_FD4965));
            }
        });
    }

    //    继续倒计时
    public void resumeCountDown() {
        // Restarts the timer from countdownSeconds. The button is disabled right away instead of
        // waiting for the first tick.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startCountDown(countdownSeconds);
                tvVerify.setEnabled(false);
            }
        });
    }

    //    手机号无效dialog
    public void showPhoneDialog() {
        // Built once and reused. Confirm opens the SMS login screen and then closes this sheet;
        // cancel only dismisses.
        if (phoneDialog == null) {
            phoneDialog = new LoginDialog.Builder(AccountSdkLoginActivity.this)
                    .setContent(getString(R.string.accountsdk_login_phone_dialog_content))
                    .setCancelText(getString(R.string.accountsdk_cancel))
                    .setConfirmText(getString(R.string.accountsdk_login_phone_dialog_confirm))
                    .setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            phoneDialog.dismiss();
                        }
                    }).setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            phoneDialog.dismiss();
                            MTAccount.startSmsLogin(AccountSdkLoginActivity.this);
                            finish();
                        }
                    }).create();
        }
        phoneDialog.show();
    }

    //  计时--》开始计时时,点返回弹窗
    public void showBackDialog() {
        // Built once and reused. Confirm closes the sheet despite the running countdown; the
        // cancel button only dismisses.
        if (verifyDialog == null) {
            verifyDialog = new LoginDialog.Builder(AccountSdkLoginActivity.this)
                    .setContent(getString(R.string.accountsdk_login_verify_dialog_content))
                    .setCancelText(getString(R.string.accountsdk_login_verify_dialog_cancel))
                    .setConfirmText(getString(R.string.accountsdk_back))
                    .setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            verifyDialog.dismiss();
                        }
                    }).setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            verifyDialog.dismiss();
                            finish();
                        }
                    }).create();
        }
        verifyDialog.show();
    }

    //  关闭登录页
    public void handleBack() {
        // While a countdown runs, leaving needs confirmation through the dialog; otherwise the
        // keyboard is hidden and the sheet closes.
        if (counting) {
            showBackDialog();
        } else {
            hideKeyboard();
            finish();
        }
    }

    public void cancelCountDown() {
        // The timer reference is kept after cancel. counting is cleared only when a timer was ever
        // created.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            counting = false;
        }
    }

    public void readIntentData() {
        // A missing intent or extra leaves loginData null, which means phone mode, the default
        // title and default colors.
        Intent intent = getIntent();
        if (intent != null) {
            loginData = (AccountSdkLoginDataBean) intent.getSerializableExtra("accountSdkLoginDataBean");
            if (loginData != null) {
                AccountSdkLog.debug("AccountSdkLoginActivity getIntent: " + loginData.getType() + loginData.getTitle() + loginData.getTickColor() + loginData.getCursorColor());
            }
        }
    }

    public String getTitleText() {
        // Returns "" rather than null when no title was passed.
        if (this.loginData != null && !TextUtils.isEmpty(this.loginData.getTitle())) {
            return this.loginData.getTitle();
        }
        return "";
    }

    //   根据外部传参决策打开邮箱/手机号登陆界面
    public boolean isPhoneMode() {
        // Only type 1 selects email mode; a null bean or any other type gives phone mode.
        if (this.loginData != null && this.loginData.getType() == 1) {
            return false;
        }
        return true;
    }

    public int getTickColor() {
        // Returns 0 when nothing was passed; refreshTickColor then uses the default accent color.
        if (this.loginData != null && this.loginData.getTickColor() != 0) {
            return this.loginData.getTickColor();
        }

        return 0;
    }

    public int getCursorColor() {
        // Returns 0 when nothing was passed; initViews then skips cursor tinting.
        if (this.loginData != null && this.loginData.getCursorColor() != 0) {
            return this.loginData.getCursorColor();
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the host listener when one is registered; nothing is handled
        // here.
        MTAccount.ActivityCallback listener = AccountSdk.getAccountListener();
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.accountsdk_login_activity);
        // Full width, height wrapped to the content, pinned to the bottom, so the login shows as a
        // bottom sheet.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().setGravity(Gravity.BOTTOM);

        // loginData must be read before initViews, which reads the mode, title and colors from it.
        readIntentData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so its ticks no longer update views after the activity is
        // gone.
        this.cancelCountDown();
        super.onDestroy();
    }
}
