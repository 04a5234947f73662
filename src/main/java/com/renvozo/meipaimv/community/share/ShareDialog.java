/*
 * Hosts the share sheet as a dialog fragment. The launch params travel through the arguments
 * bundle, and onCreate turns them into a VerticalShareDialog presenter. The presenter builds the
 * content view and supplies the window size. The window is sized in onStart and again whenever a
 * FlagCount event arrives on the EventBus. Presenter dismissals go through dismissWithResult,
 * which closes the fragment and then notifies the external DismissListener. onDestroy releases the
 * presenter and unregisters from the bus.
 */
package com.renvozo.meipaimv.community.share;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.share.bean.ShareLaunchParams;
import com.renvozo.meipaimv.community.share.dialog.ShareDialogView;
import com.renvozo.meipaimv.community.share.dialog.VerticalShareDialog;
import com.renvozo.meipaimv.dialog.BaseDialogFragment;
import com.renvozo.meipaimv.event.FlagCount;
import com.renvozo.meipaimv.util.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareDialog extends BaseDialogFragment {

    /**
     * Set only in onCreate, and only when the arguments hold params; otherwise it stays null.
     */
    private ShareLaunchParams params;
    private DismissListener listener;
    /**
     * Built together with params in onCreate; while null, onCreateView returns no view and
     * updateWindowLayout does nothing.
     */
    private ShareDialogView presenter;

    /**
     * Params go into the fragment arguments under a key that onCreate reads back, so they survive
     * the fragment being recreated by the framework.
     */
    public static ShareDialog newInstance(@NonNull ShareLaunchParams params) {
        ShareDialog dialog = new ShareDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable("PARAM_SHARE_ARGS_BEAN", params);
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Does nothing until the dialog, its window, the presenter and params all exist. Width and
     * height come from the presenter; gravity comes from params. The x offset is the notch padding
     * plus params.window.windowX, so a padding of 80 and a windowX of 20 give lp.x = 100.
     */
    private void updateWindowLayout() {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null && presenter != null && params != null) {
                final int notchOffsetX = ScreenUtils.getLandscapeNotchPadding();

                final WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = presenter.getPreferredWidth();
                lp.height = presenter.getPreferredHeight();
                lp.gravity = params.window.windowGravity;
                lp.x = notchOffsetX + params.window.windowX;

                window.setAttributes(lp);
            }
        }
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * dismissAllowingStateLoss lets this run even after the host has saved its state. The listener
     * is called after the dismiss request and may be null.
     */
    public void dismissWithResult(boolean result) {
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onDismiss(result);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The EventBus registration happens only on the success path. When arguments or params are
        // missing, the dialog dismisses itself with false, and presenter and params stay null.
        Bundle args = getArguments();
        if (args != null) {
            ShareLaunchParams trueParams = (ShareLaunchParams) args.getSerializable("PARAM_SHARE_ARGS_BEAN");
            if (trueParams != null) {
                this.params = trueParams;
                this.presenter = new VerticalShareDialog(getActivity(), trueParams, new VerticalShareDialog.ShareDismissListener() {
                    @Override
                    public void onDismiss(boolean result) {
                        dismissWithResult(result);
                    }
                });
                EventBus.getDefault().register(this);
                return;
            }
        }
        dismissWithResult(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press and touching outside both cancel the dialog.
        Dialog dialog = new Dialog(getActivity(), R.style.simple_full_screen_dialog_style);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = null;
        if (presenter != null) {
            result = presenter.createView(inflater, container);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; the event's content is unused and only triggers a re-layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotchScreenConfigChanged(FlagCount flagCount) {
        updateWindowLayout();
    }

    /**
     * The dialog window exists by onStart, so the layout is applied each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        updateWindowLayout();
    }

    public interface DismissListener {
        void onDismiss(boolean result);
    }
}
