package com.renvozo.meipaimv.community.friendstrends;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;

/**
 * The error view is inflated on first use and kept afterwards; hide takes it out of the parent and
 * show adds it back if needed and sets it visible.
 */
class FriendsErrorController {
    private ErrorView errorView;

    public void hideError() {
        if (errorView != null) {
            errorView.hide();
        }
    }

    public void showError(ViewGroup parent) {
        if (errorView == null) {
            errorView = new ErrorView(parent);
        }
        errorView.show();
    }

    private class ErrorView {
        private final View view;
        private final ViewGroup parent;

        public ErrorView(ViewGroup parent) {
            this.parent = parent;
            // Inflated with the parent's layout params, then added to it straight away.
            view = LayoutInflater.from(MeiPaiApplication.getInstance()).inflate(R.layout.error_network_view, parent, false);
            if (parent != null) {
                parent.addView(view);
            }
        }

        public void show() {
            if (view.getParent() == null && parent != null) {
                parent.addView(view);
            }
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }

        public void hide() {
            if (view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
            // It is detached after hiding, so a later showError keeps the same view and adds it
            // back to its parent.
            if(view.getParent()!=null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
        }
    }
}
