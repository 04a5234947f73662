/*
 * Switches a friends list screen between its normal state, a tap-to-retry error state and an
 * empty-list message, using one TextView and an overlay view, both looked up in the given root.
 * showError wires the overlay to the RetryListener, while showEmpty and hideError leave no retry
 * target on the text. The root passed to the constructor must contain both views.
 */
package com.renvozo.meipaimv.community.friends.section.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.TextView;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.community.friends.FriendsLaunchParams;
import com.renvozo.meipaimv.util.ViewUtils;

public class FriendsErrorView {

    private final Context context;
    private final FriendsLaunchParams launchParams;
    private final int type;
    private final RetryListener listener;
    private final TextView errorText;
    private final View interceptView;

    public FriendsErrorView(@NonNull Context context, @NonNull FriendsLaunchParams launchParams, @NonNull View root, int type, @NonNull RetryListener listener) {
        this.context = context;
        this.launchParams = launchParams;
        this.type = type;
        this.listener = listener;
        errorText = (TextView) root.findViewById(R.id.tv_friends_error);
        interceptView = root.findViewById(R.id.friends_intercept_view);
    }

    /**
     * One shared listener instance; each tap on the overlay is forwarded to RetryListener.onRetry.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onRetry();
        }
    };

    public void hideError() {
        ViewUtils.hide(errorText);
        ViewUtils.hide(interceptView);
        errorText.setOnClickListener(null);
    }

    public void showError() {
        ViewUtils.show(errorText);
        ViewUtils.show(interceptView);
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.common_click_refresh_ic, null);
        if (drawable != null) {
            // setCompoundDrawables draws the drawable within its own bounds, so they are set to
            // the intrinsic size here; without them the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            errorText.setCompoundDrawables(null, drawable, null, null);
        }
        errorText.setText(R.string.error_click_reload);
        // The retry tap is taken on the overlay rather than on the text, so tapping the overlay
        // triggers the reload.
        interceptView.setOnClickListener(clickListener);
    }

    public void showEmpty() {
        ViewUtils.show(errorText);
        ViewUtils.hide(interceptView);
        // The wording depends on the list type and on whether the listed user is the logged-in
        // one; for example, type 0 with one's own id picks friends_my_fans_empty, and any type
        // other than 0 picks a follows message.
        boolean myself = launchParams.userId == AccessTokenKeeper.getLoginUserId();
        int textResId;
        if (type == 0) {
            textResId = myself ? R.string.friends_my_fans_empty : R.string.friends_other_fans_empty;
        } else {
            textResId = myself ? R.string.friends_my_follows_empty : R.string.friends_other_follows_empty;
        }
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.friends_list_empty_ic, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            errorText.setCompoundDrawables(null, drawable, null, null);
        }
        errorText.setText(textResId);
        errorText.setOnClickListener(null);
    }

    public interface RetryListener {
        void onRetry();
    }

}
