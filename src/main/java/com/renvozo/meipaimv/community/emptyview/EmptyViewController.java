/*
 * Shows and hides an empty-state view that is inflated from a ViewStub on the first show only;
 * bindView must run first, or show does nothing.
 */
package com.renvozo.meipaimv.community.emptyview;

import android.view.View;
import android.view.ViewStub;

import com.renvozo.meipaimv.R;

public class EmptyViewController {
    private View emptyView;
    private ViewStub emptyViewStub;

    public void show() {
        if (this.emptyViewStub != null && this.emptyView == null) {
            this.emptyView = this.emptyViewStub.inflate();
        }
        // 0 is View.VISIBLE; hide uses 8, View.GONE, and does nothing before the first show.
        if (this.emptyView != null && this.emptyView.getVisibility() != 0) {
            this.emptyView.setVisibility(0);
        }
    }

    public void bindView(View container) {
        this.emptyViewStub = (ViewStub) container.findViewById(R.id.empty_viewstub);
    }

    public void hide() {
        if (this.emptyView != null) {
            this.emptyView.setVisibility(8);
        }
    }
}
