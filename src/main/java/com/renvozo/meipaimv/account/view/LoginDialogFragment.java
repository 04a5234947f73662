/*
 * A dialog that embeds a LoginFragment as a child. It closes on login success, on the close
 * button, or when the user is found logged in on resume. Its size is fixed at 290x300 dp, and its
 * position comes from the LoginParams gravity, reapplied on start and on FlagCount events.
 * Dismissal and CloseLoginActivityEvent are linked both ways. A dismissal posts the event so the
 * host activity closes. Receiving the event clears closeOnDismiss before dismissing, so the event
 * is not posted again.
 */
package com.renvozo.meipaimv.account.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.utils.LoginParamsExtras;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.dialog.BaseDialogFragment;
import com.renvozo.meipaimv.event.CloseLoginActivityEvent;
import com.renvozo.meipaimv.event.FlagCount;
import com.renvozo.meipaimv.util.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginDialogFragment extends BaseDialogFragment implements View.OnClickListener, LoginFragment.LoginCallback {
    /**
     * Holds the LoginParams read from the arguments in onCreate. It drives window gravity and is
     * passed on to the child LoginFragment.
     */
    private LoginParams dismissOnLogin;

    /**
     * True from onCreate on. It becomes false only when the close event is received, so onDismiss
     * does not re-post the event that caused the dismissal.
     */
    private boolean closeOnDismiss;

    public static LoginDialogFragment newInstance(LoginParams loginParams) {
        LoginDialogFragment fragment = new LoginDialogFragment();
        Bundle args = new Bundle();
        LoginParamsExtras.putIntoBundle(args, loginParams);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs only when the dialog and its window exist. It is called from onStart, after the dialog
     * is built, and again on FlagCount events so the notch padding is recomputed.
     */
    private void applyWindowLayout() {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = DensityUtils.dipToPx(290.0F);
                params.height = DensityUtils.dipToPx(300.0F);

                int windowGravity = dismissOnLogin.getWindowGravity();
                // left (1) or right (3) aligned windows are offset from the screen edge
                if (windowGravity == 1 || windowGravity == 3) {
                    params.x = ScreenUtils.getLandscapeNotchPadding() + BaseApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.media_detail_dialog_margin_right);
                }
                params.gravity = dismissOnLogin.getViewGravity();

                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onLoginSuccess() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close_dialog:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created, for the no-frame style
        // to apply.
        setStyle(STYLE_NO_FRAME, R.style.login_dialog_style);
        dismissOnLogin = LoginParamsExtras.fromBundle(getArguments());

        // Registered here and unregistered in onDestroy, so events still arrive while the view is
        // being re-created.
        EventBus.getDefault().register(this);
        closeOnDismiss = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.login_dialog, container, false);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (closeOnDismiss) {
            // The host LoginActivity subscribes to this event and finishes. This dialog is
            // registered too, so its own handler also runs and clears closeOnDismiss.
            EventBus.getDefault().post(new CloseLoginActivityEvent());
        }
        super.onDismiss(dialog);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCloseLoginActivity(CloseLoginActivityEvent event) {
        closeOnDismiss = false;
        dismissAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotchScreenConfigChanged(FlagCount event) {
        applyWindowLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the dialog when it comes back into view with a user already logged in, whichever
        // path completed the login.
        if (AccessTokenKeeper.isLoggedIn()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        applyWindowLayout();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        FragmentManager fragmentManager = getChildFragmentManager();

        // Passes the same LoginParams down and registers this dialog as the callback. replace,
        // rather than add, means a re-created view swaps in a fresh fragment with its callback set
        // instead of stacking a second one.
        LoginFragment fragment = LoginFragment.newInstance(dismissOnLogin);
        fragment.setCallback(this);
        fragmentManager.beginTransaction()
                       .replace(R.id.fl_login_container, fragment, "LoginFragment")
                       .commit();

        View closeBtn = view.findViewById(R.id.btn_close_dialog);
        closeBtn.setOnClickListener(this);
    }
}
