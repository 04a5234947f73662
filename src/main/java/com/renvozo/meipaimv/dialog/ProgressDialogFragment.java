/*
 * Shows a modal progress spinner with an optional message, built from fragment arguments that the
 * static factories set. Dim level and touch-outside cancelling are kept in fields and read only
 * when onCreateDialog builds the dialog, so they must be set before showing. Every dismissal goes
 * through the state-loss-tolerant path, clears pending dialog handler work, and notifies an
 * optional listener after the framework's onDismiss. Mode 1 switches to a countdown layout with a
 * visible time-limit label and a half-size spinner.
 */
package com.renvozo.meipaimv.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.common.R;

/**
 * 进度弹出框
 */
public class ProgressDialogFragment extends BaseDialogFragment {
    /**
     * Selects a dim amount of 0.7 when true and 0.1 when false.
     */
    private boolean dimEnabled = true;
    private boolean canceledOnTouchOutside = false;

    /**
     * Drawable resource for the spinner; it is reset to 0 on dismiss and on destroy.
     */
    private int progressRes = 0;
    /**
     * Filled from the "message_text" argument in onCreateDialog, so getMessage returns null until
     * the dialog is built.
     */
    private String message = null;
    TextView messageView;
    private DialogInterface.OnKeyListener dialogKeyListener;
    private DismissListener dismissListener;


    private View progressRoot;
    /**
     * Only the value 1 changes the layout; any other value keeps the plain spinner.
     */
    private int mode;
    private TextView timeLimitView;

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment f = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message_text", message);
        f.setArguments(args);
        return f;
    }

    /**
     * Produces the same arguments as the one-argument factory; the boolean is not stored.
     */
    public static ProgressDialogFragment newInstance(String message, @Deprecated boolean unused) {
        ProgressDialogFragment f = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message_text", message);
        f.setArguments(args);
        return f;
    }

    public static ProgressDialogFragment newProgressInstance(String message, @Deprecated boolean unused, int res) {
        ProgressDialogFragment f = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message_text", message);
        // A resource id of zero or less is not stored, so onCreateDialog keeps the layout's
        // default spinner drawable.
        if (res > 0) {
            args.putInt("dialog_progress_res", res);
        }
        f.setArguments(args);
        return f;
    }

    /**
     * No message key is stored, so the message view ends up hidden.
     */
    public static ProgressDialogFragment newEmptyInstance() {
        ProgressDialogFragment f = new ProgressDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }


    public String getMessage() {
        return message;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDismiss(DialogInterface dialogInterface);
    }


    public void setDimEnabled(boolean flag) {
        dimEnabled = flag;
    }

    public void setTimeLimitText(String text) {
        // Calls made before the dialog view exists, or after the fragment leaves its activity, are
        // dropped rather than queued.
        if (isAdded() && timeLimitView != null) {
            timeLimitView.setText(text);
        }
    }


    public void setCanceledOnTouchOutside(boolean flag) {
        this.canceledOnTouchOutside = flag;
    }

    @Override
    public void dismiss() {
        // Redirected so that a dismiss after state has been saved does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        progressRes = 0;
        // A detached fragment has no dialog to close, so the whole dismissal is skipped.
        if (!isDetached()) {
            DialogHelper.cancelPendingCallbacks(getDialog());
            try {
                super.dismissAllowingStateLoss();
                // Cleared only when the framework call succeeds.
                messageView = null;
            } catch (Exception e) {
                e.printStackTrace();
                Debug.logException(e);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arg = getArguments();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_progress_view, null);
        Dialog dialog = new Dialog(getActivity(), R.style.progress_dialog);
        // Field values are read here, so setters called after the dialog exists do not affect it.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setContentView(view);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        if (dimEnabled) {
            attributes.dimAmount = 0.7f;
        } else {
            attributes.dimAmount = 0.1f;
        }
        dialog.getWindow().setAttributes(attributes);
        // FLAG_DIM_BEHIND is what makes the dimAmount set above take effect.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        messageView = (TextView) view.findViewById(R.id.tv_dialog_content);
        progressRoot = view.findViewById(R.id.ll_common_progress_root);
        if (arg != null) {
            // A missing "cancelable" key yields true. The value is applied to both the fragment
            // and the dialog so the two stay in step.
            boolean cancelable = arg.getBoolean("cancelable", true);
            setCancelable(cancelable);
            dialog.setCancelable(cancelable);
            message = arg.getString("message_text");
            if (arg.containsKey("dialog_progress_res")) {
                int res = arg.getInt("dialog_progress_res");
                if (res > 0) {
                    progressRes = res;
                    ProgressBar pb = (ProgressBar) view.findViewById(R.id.progeress);
                    pb.setIndeterminateDrawable(getActivity().getResources().getDrawable(res));
                }
            }
        }
        // A null message, as produced by newEmptyInstance, hides the text view entirely.
        if (message != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        if (dialogKeyListener != null) {
            dialog.setOnKeyListener(dialogKeyListener);
        }

        timeLimitView = (TextView) view.findViewById(R.id.tv_time_limit);
        if (mode == 1) {
            int disconnectWaitTime = 30;
            // The formatted text overwrites any message from the arguments; with a wait of 30 the
            // label becomes "00:30".
            String text = String.format(getString(R.string.live_anchor_disconnect_toast_tips), disconnectWaitTime);
            messageView.setText(text);
            timeLimitView.setVisibility(View.VISIBLE);
            setTimeLimitText("00:" + disconnectWaitTime);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            progressRoot.setLayoutParams(layoutParams);

            // 进度条缩小为原尺寸的一半
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progeress);
            // Passing 0 for both specs measures the spinner at its natural size with no parent
            // limit.
            progressBar.measure(0, 0);
            int originW = progressBar.getMeasuredWidth();
            int originH = progressBar.getMeasuredHeight();

            ViewGroup.LayoutParams pLayoutParams = progressBar.getLayoutParams();
            // The cast truncates, so a spinner 81 pixels wide becomes 40 pixels.
            pLayoutParams.width = (int) (0.5f * originW);
            pLayoutParams.height = (int) (0.5f * originH);
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Pending handler work is cancelled again here in case the fragment is destroyed without a
        // dismiss call.
        DialogHelper.cancelPendingCallbacks(getDialog());
        messageView = null;
        progressRes = 0;
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs after the framework has handled the dismissal.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
