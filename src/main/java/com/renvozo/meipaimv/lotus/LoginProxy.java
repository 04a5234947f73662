/*
 * Opens the login flow for the "LoginImpl" key. Every method first posts a LoginStartEvent on the
 * default EventBus. It then either starts LoginActivity, with any params copied into the intent
 * extras, or shows a LoginDialogFragment in the given fragment manager. The activity and fragment
 * methods that take params use the request code to choose between a launch that returns a result
 * and a plain launch.
 */
package com.renvozo.meipaimv.lotus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.lotus.base.LotusProxy;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.account.utils.LoginParamsExtras;
import com.renvozo.meipaimv.account.view.LoginActivity;
import com.renvozo.meipaimv.account.view.LoginDialogFragment;
import com.renvozo.meipaimv.event.LoginStartEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录页面的具体实现类
 */
@Keep
@LotusProxy("LoginImpl")
public class LoginProxy {

    public void login(Activity activity, @NonNull final LoginParams loginDefaultParams) {
        // The event is posted before the intent is built, so subscribers see it ahead of
        // LoginActivity starting.
        EventBus.getDefault().post(new LoginStartEvent());
        final Intent intent = new Intent(activity, LoginActivity.class);
        LoginParamsExtras.putIntoIntent(intent, loginDefaultParams);
        // A non-null request code such as 5 launches with startActivityForResult(intent, 5) so the
        // caller gets the result; null means no result is expected.
        if (loginDefaultParams.getRequestCode() != null) {
            activity.startActivityForResult(intent, loginDefaultParams.getRequestCode().intValue());
        } else {
            activity.startActivity(intent);
        }
    }

    public void login(Context context) {
        EventBus.getDefault().post(new LoginStartEvent());
        final Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity context gets no flag.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // No params are given here, so LoginActivity is started without extras.
        context.startActivity(intent);
    }

    public void login(Context context, @NonNull final LoginParams loginDefaultParams) {
        EventBus.getDefault().post(new LoginStartEvent());
        final Intent intent = new Intent(context, LoginActivity.class);
        LoginParamsExtras.putIntoIntent(intent, loginDefaultParams);
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void login(final Fragment fragment) {
        EventBus.getDefault().post(new LoginStartEvent());
        // The intent is built with BaseApplication.getApplication(), but the launch goes through the fragment.
        final Intent intent = new Intent(BaseApplication.getApplication(), LoginActivity.class);
        fragment.startActivity(intent);
    }

    public void login(final Fragment fragment, @NonNull final LoginParams loginDefaultParams) {
        EventBus.getDefault().post(new LoginStartEvent());
        final Intent intent = new Intent(BaseApplication.getApplication(), LoginActivity.class);
        LoginParamsExtras.putIntoIntent(intent, loginDefaultParams);
        if (loginDefaultParams.getRequestCode() != null) {
            fragment.startActivityForResult(intent, loginDefaultParams.getRequestCode().intValue());
        } else {
            fragment.startActivity(intent);
        }
    }

    public void loginOnCurrentWindow(final FragmentManager fragmentManager) {
        // Builds default params with window mode on and delegates to the two-argument form.
        loginOnCurrentWindow(fragmentManager,
                new LoginParams.Builder().windowMode().build());
    }


    public void loginOnCurrentWindow(FragmentManager fragmentManager,
                                     @NonNull final LoginParams loginDefaultParams) {
        EventBus.getDefault().post(new LoginStartEvent());
        // Window mode is set to true on the passed params even if the caller built them otherwise,
        // before the dialog is created from them.
        loginDefaultParams.setWindowMode(true);
        final LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance(loginDefaultParams);
        // "LoginDialog" is the fragment tag the dialog is added under.
        loginDialogFragment.show(
                fragmentManager, "LoginDialog");
    }
}
