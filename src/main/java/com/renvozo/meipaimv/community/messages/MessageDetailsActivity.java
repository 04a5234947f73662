/*
 * Shows the message list for one category passed in the intent, finishing at once if the user is
 * not logged in or no category was supplied. It sets the top bar title and shows a notification
 * tip for the at, comment and like categories. Like messages get a MessageListFragment2; every
 * other category falls through to a MessageListFragment, and in both cases a fragment already
 * registered under the tag is reused before its category is set and it is added to the content
 * frame.
 */
package com.renvozo.meipaimv.community.messages;

import android.content.Intent;
import android.os.Bundle;

import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.util.NotificationTipsUtil;
import com.renvozo.meipaimv.widget.TopActionBar;

public class MessageDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AccessTokenKeeper.isLoggedIn()){
            //未登录，不处理
            finish();
            return;
        }

        setContentView(R.layout.message_details_activity);

        TopActionBar topActionBar = (TopActionBar) findViewById(R.id.topbar);

        topActionBar.setMenuListeners(new TopActionBar.LeftMenuClickListener() {
            @Override
            public void onLeftMenuClick() {
                finish();
            }
        }, null);

        final Intent intent = getIntent();
        // The extra must hold a serialized MessageCategory; a value of another type makes this
        // cast throw.
        MessageCategory category = (MessageCategory)intent.getSerializableExtra("EXTRA_MESSAGE_CATEGORY");
        if (category == null) {
            finish();
            return;
        }

        // Stays null here because the fragment is looked up after the chain; categories other than
        // at, comment and like get no title or tip but still reach that lookup.
        MessageListFragment messageListFragment = null;
        if (MessageCategory.AT.equals(category)) {
            topActionBar.setTitle(getString(R.string.at_follow));
            NotificationTipsUtil.showNotificationTips(this, getSupportFragmentManager(), 2);
        } else if (MessageCategory.COMMENT.equals(category)) {
            topActionBar.setTitle(getString(R.string.comment));
            NotificationTipsUtil.showNotificationTips(this, getSupportFragmentManager(), 1);
        } else if (MessageCategory.LIKE.equals(category)) {
            topActionBar.setTitle(getString(R.string.user_center_liked));
            NotificationTipsUtil.showNotificationTips(this, getSupportFragmentManager(), 0);

            //点赞消息页面
            MessageListFragment2 messageListFragment2 = (MessageListFragment2) getSupportFragmentManager().findFragmentByTag(MessageListFragment2.TAG);
            // Looking up by tag first reuses a fragment that the fragment manager has restored,
            // for example after the activity is recreated.
            if (messageListFragment2 == null) {
                messageListFragment2 = MessageListFragment2.newInstance();
            }
            messageListFragment2.setCategory(category);
            addFragment(this, messageListFragment2, MessageListFragment2.TAG, R.id.fl_content);
            // The early return keeps the like category from also getting a MessageListFragment
            // below.
            return;
        }
        messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag(MessageListFragment.TAG);
        if (messageListFragment == null) {
            messageListFragment = MessageListFragment.newInstance();
        }
        // The category is set on reused fragments too, and it has to be set before the fragment's
        // view is created, because onCreateView reads it.
        messageListFragment.setCategory(category);
        addFragment(this, messageListFragment, MessageListFragment.TAG, R.id.fl_content);
    }
}
