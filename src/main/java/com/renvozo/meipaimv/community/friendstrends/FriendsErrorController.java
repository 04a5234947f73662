package com.renvozo.meipaimv.community.friendstrends;

import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;

/**
 * The error view is inflated on first use and kept afterwards; hide takes it out of the parent and
 * show sets it visible.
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

        public ErrorView(ViewGroup parent) {
            // Passing parent attaches the inflated layout to it straight away.
            view = View.inflate(MeiPaiApplication.getInstance(), R.layout.error_network_view, parent);
        }

        public void show() {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }

        public void hide() {
            if (view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
            // It is detached after hiding, so a later showError keeps the same view but does not
            // add it back to a parent.
            if(view.getParent()!=null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
        }
    }
}
