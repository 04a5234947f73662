/*
 * A bottom-sheet fragment that shows the comments of one media item. It holds a top-level list
 * panel, a sub-comment panel and an entry bar, and CommentController switches between the two
 * panels. Row actions from both panels arrive as integer codes in actionListener. These become
 * reply dialogs, homepage launches, menus, or send and delete calls on CommentActionController. A
 * reply runs showCommentInput, then CommentInputDialog, ReplyCallback and replyToComment;
 * ReplyCallback holds the target id, time offset and reply name between opening the dialog and
 * submitting it. The arguments from newInstance are read in onCreate, the panels are built in
 * createContentView, and onDestroyView releases panels, queued messages and dialogs.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.homepage.HomepageLauncher;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.collection.BottomSheetFragment;
import com.renvozo.meipaimv.community.mediadetail.playback.MediaDetailPlaybackController;
import com.renvozo.meipaimv.community.mediadetail.helper.CommentTextHelper;
import com.renvozo.meipaimv.community.mediadetail.helper.MediaPermissionChecks;
import com.renvozo.meipaimv.community.mediadetail.section.comment.menu.CommentMenuHelper;
import com.renvozo.meipaimv.community.mediadetail.section.comment.presenter.CommentActionController;
import com.renvozo.meipaimv.community.mediadetail.section.comment.viewmodel.CommentActionListener;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.event.FlagCount;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ScreenUtils;
import com.renvozo.meipaimv.util.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 评论界面相关的 Fragment
 */
public class CommentFragment extends BottomSheetFragment {
    private View rootView;
    /**
     * Read from the arguments in onCreate and shared with every panel and with the action
     * controller built from it.
     */
    private MediaData mediaData;
    /**
     * The comment to reply to once the view is ready; replyToComment also falls back to it when an
     * id is found in neither panel.
     */
    private CommentData commentData;
    /**
     * When true, top-level comments open the dialog with the timestamp flag and getCommentOffset
     * asks dataCallback for the playback time; when false the offset is -1.
     */
    private boolean sectionMode;
    /**
     * Set in attachInto and cleared by the first onSheetExpanded, so isFragmentAttached is true
     * only between those two calls.
     */
    private boolean attached = false;
    /**
     * Set by setPendingData and consumed once in onContentViewReady to schedule the delayed reply
     * dialog.
     */
    private boolean pendingScroll = false;

    private LaunchParams launchParams;

    private CommentMenuHelper commentListPresenter;
    private CommentActionController commentActionPresenter;
    /**
     * Created on first use and reused for every dialog; each showCommentInput overwrites its
     * target, so only the latest dialog's target is kept.
     */
    private ReplyCallback replyCallback;

    /**
     * Kept only in this field and not in the arguments Bundle, so a recreated fragment needs
     * setDataCallback again; getCommentOffset dereferences it in section mode.
     */
    private MediaDetailPlaybackController dataCallback;
    private CommentInputDialog replyDialog;

    private ScrollListener scrollListener;

    /**
     * Here isOpen() true is treated as the sub-comment panel being active, and several methods use
     * it to choose the reply and back paths.
     */
    private CommentController layoutController;
    private TopCommentSection primaryPanel;
    private SubCommentSection secondaryPanel;
    private CommentEntryView inputPanel;

    /**
     * Runs on the main looper; message 0 is posted from onContentViewReady and purged in
     * onDestroyView.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The activity, the resumed state and the pending comment are checked again
                    // because the message arrives 350 ms after it was scheduled.
                    if (ActivityUtils.isActivityValid(getActivity()) && isResumed() && commentData != null) {
                        CommentBean bean = commentData.getCommentBean();
                        if (bean != null && bean.getId() != null) {
                            // An empty name, unlike null, still yields a prefix from
                            // buildReplyPrefix, so the dialog shows the reply prefix with no name
                            // in it.
                            String replyUser = bean.getUser() != null ? bean.getUser().getScreen_name() : "";
                            showCommentInput(false, bean.getId(), replyUser, "");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Tapping the entry bar replies to the sub panel's root comment when that panel is open, and
     * otherwise starts a new top-level comment; either way the bar's current text becomes the
     * draft.
     */
    private final CommentEntryView.EntryClickListener inputCallback = new CommentEntryView.EntryClickListener() {
        @Override
        public void onEntryClick() {
            if (isReadyForInput()) {
                if (layoutController.isOpen()) {
                    if (secondaryPanel != null) {
                        CommentData commentData = secondaryPanel.getRootComment();
                        CommentBean commentBean = commentData.getCommentBean();
                        if (commentBean != null && commentBean.getUser() != null) {
                            showCommentInput(false, commentData.getDataId(), commentBean.getUser().getScreen_name(), inputPanel.getText());
                        }
                    }
                } else {
                    // The id -1 tells replyToComment to send a new comment with a time offset
                    // instead of a reply.
                    showCommentInput(sectionMode, -1, null, inputPanel.getText());
                }
            }
        }
    };

    /**
     * Handles action codes from both panels; every action is dropped while isReadyForInput() is
     * false or when data is null.
     */
    private final CommentActionListener actionListener = new CommentActionListener() {
        @Override
        public void onCommentAction(int action, final CommentData data) {
            if (isReadyForInput() && data != null) {
                CommentBean commentBean;
                switch (action) {
                    // Reply action: it bails out for a sham comment, a missing bean or id, no
                    // entry view, no MediaBean, or when canComment refuses, e.g.
                    // forbid_stranger_comment is 1 and the author's followed_by is not true.
                    case 16:
                        commentBean = data.getCommentBean();
                        // && binds tighter than ||, so the first test reads as "bean present and
                        // sham".
                        if (commentBean != null && commentBean.isSham() || commentBean == null
                                || commentBean.getId() == null || inputPanel == null
                                || mediaData.getMediaBean() == null || !MediaPermissionChecks.canComment(mediaData.getMediaBean())) {
                            break;
                        }
                        long id = commentBean.getId();
                        String name = commentBean.getUser() != null ? commentBean.getUser().getScreen_name() : null;
                        showCommentInput(false, id, name, inputPanel.getText());
                        break;
                    // Codes 1 and 2 both open the commenter's homepage.
                    case 1:
                    case 2:
                        openUserHomepage(data);
                        break;
                    // Nothing opens while another sheet is shown, and sham comments get no menu
                    // here; code 258 below opens the menu without the sham check.
                    case 17:
                        if (!isSheetShown()) {
                            commentBean = data.getCommentBean();
                            if (commentBean != null && commentBean.isSham()) {
                                return;
                            }
                            showCommentMenu(data);
                        }
                        break;
                    // Opens the sub-comment panel with the same comment as both root and target.
                    case 18:
                        if (layoutController != null) {
                            layoutController.open(data, data);
                        }
                        break;
                    // Roots the sub panel at the tapped comment's top-level parent and passes the
                    // tapped comment second; the action is ignored when no top comment is
                    // attached.
                    case 256:
                        if (layoutController != null && data.getTopCommentData() != null) {
                            layoutController.open(data.getTopCommentData(), data);
                        }
                        break;
                    case 258:
                        if (!isSheetShown()) {
                            showCommentMenu(data);
                        }
                        break;
                    // Codes 4097 and 4098 call sendComment with true and false respectively, and
                    // both ask for login first when the user is logged out.
                    case 4097:
                        if (!AccessTokenKeeper.isLoggedIn()) {
                            requireLogin();
                        } else {
                            commentActionPresenter.sendComment(data, true);
                        }
                        break;
                    case 4098:
                        if (!AccessTokenKeeper.isLoggedIn()) {
                            requireLogin();
                        } else {
                            commentActionPresenter.sendComment(data, false);
                        }
                        break;
                    // Deletion runs only when the confirm button is pressed; the dialog's listener
                    // captures data, which is why the parameter is final.
                    case 4099:
                        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getContext());
                        builder.setMessage(R.string.ensure_delete)
                                .setCancelable(true)
                                .setNegativeButton(R.string.button_cancel, null)
                                .setPositiveButton(R.string.button_sure,
                                        new AlertDialogFragment.ItemClickListener() {
                                            @Override
                                            public void onItemSelected(int which) {
                                                commentActionPresenter.deleteComment(data);
                                            }
                                        }).create().show(getChildFragmentManager(), AlertDialogFragment.TAG);
                        break;
                    // Picks onCommentAdded or onCommentRemoved by whether data is a sub-comment.
                    case 4100:
                        if (!data.isSubComment()) {
                            commentActionPresenter.onCommentAdded(data);
                        } else {
                            commentActionPresenter.onCommentRemoved(data);
                        }
                        break;
                }
            }
        }
    };

    /**
     * 创建 CommentFragment 实例
     *
     * @param mediaData    MediaData
     * @param launchParams LaunchParams
     * @param dataCallback MediaDetailPlaybackController
     * @return 返回 CommentFragment 实例
     */
    public static CommentFragment newInstance(@NonNull MediaData mediaData,
                                              @NonNull LaunchParams launchParams,
                                              @NonNull MediaDetailPlaybackController dataCallback) {
        // The keys param_launch and param_media must match the ones onCreate reads; both values
        // travel as Serializable.
        Bundle args = new Bundle();
        args.putSerializable("param_launch", launchParams);
        args.putSerializable("param_media", mediaData);
        CommentFragment fragment = new CommentFragment();
        fragment.setDataCallback(dataCallback);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 回复(发送)一条评论
     *
     * @param text        评论内容
     * @param dataId      被回复的数据 id
     * @param offset      视频时间偏移量
     * @param replyToUser 如果回复某人，replyToUser为被回复人的screen_name,非回复某人则replyToUser为null
     */
    private void replyToComment(String text, long dataId, int offset, String replyToUser) {
        // The panel state picks the lookup. With the sub panel open, only its comments are
        // searched. Otherwise an id of -1 starts a new comment and any other id is looked up in
        // the top-level panel.
        CommentData data;
        if (layoutController.isOpen()) {
            // An id not found in the open sub panel sends nothing.
            data = secondaryPanel.findCommentById(dataId);
            if (data != null) {
                // The reply name is written into the target's bean before sendReply; a null or
                // empty name leaves the bean's existing value alone.
                if (data.getCommentBean() != null && !TextUtils.isEmpty(replyToUser)) {
                    data.getCommentBean().setReplyUserName(replyToUser);
                }
                commentActionPresenter.sendReply(text, data);
            }
        } else {
            if (dataId == -1) {
                // The offset was captured when the dialog opened; it is -1 outside section mode.
                commentActionPresenter.sendCommentWithDuration(text, offset);
            } else {
                data = primaryPanel.getCommentData(dataId);
                if (data != null) {
                    if (data.getCommentBean() != null && !TextUtils.isEmpty(replyToUser)) {
                        data.getCommentBean().setReplyUserName(replyToUser);
                    }
                    commentActionPresenter.sendReply(text, data);
                } else if (commentData != null && dataId == commentData.getDataId()) {
                    commentActionPresenter.sendReply(text, commentData);
                }
            }
        }
    }

    /**
     * 展现评论框界面
     *
     * @param showTimeStamp 视频时间显示标记
     * @param dataId        被回复的数据 id
     * @param replyToUser   如果回复某人，replyToUser为被回复人的screen_name,非回复某人则replyToUser为null
     * @param draft         (如果有草稿)草稿文本内容
     */
    private void showCommentInput(boolean showTimeStamp, long dataId, @Nullable String replyToUser, @Nullable String draft) {
        // Login is checked before a dialog is built, so a logged-out user goes to login and no
        // reply target is recorded.
        if (!AccessTokenKeeper.isLoggedIn()) {
            requireLogin();
        } else {
            // The offset is taken when the dialog opens, not when the text is sent.
            int offset = getCommentOffset();
            String replyInitText = CommentTextHelper.buildReplyPrefix(getContext(), replyToUser);
            // With the timestamp flag or a reply prefix, the prefix becomes the dialog's second
            // argument, which is null when there is no reply name; otherwise say_something is
            // used, e.g. a null name with the flag false.
            if (showTimeStamp || !TextUtils.isEmpty(replyInitText)) {
                replyDialog = CommentInputDialog.newInstance(draft, replyInitText);
            } else {
                replyDialog = CommentInputDialog.newInstance(draft, getString(R.string.say_something));
            }
            if (replyCallback == null) {
                replyCallback = new ReplyCallback();
            }
            replyCallback.setReplyTarget(dataId, offset, replyToUser);
            replyDialog.setInputCallback(replyCallback);
            replyDialog.showIfActivityAlive(getActivity());
        }
    }

    /**
     * 打开评论用户的个人主页
     *
     * @param data CommentData
     */
    private void openUserHomepage(@NonNull CommentData data) {
        // Nothing happens when the comment or its user is missing; 8 is passed as the statistics
        // source.
        if (data.getCommentBean() != null && data.getCommentBean().getUser() != null) {
            HomepageLauncher.launch(getActivity(), new HomepageLaunchParams
                    .Builder(data.getCommentBean().getUser())
                    .setStatisticsFrom(8)
                    .build()
            );
        }
    }

    /**
     * 显示评论菜单栏
     *
     * @param data CommentData
     */
    private void showCommentMenu(@NonNull CommentData data) {
        // Does nothing when the comment bean, the menu helper or the activity is missing.
        if (data.getCommentBean() != null && commentListPresenter != null
                && getActivity() != null) {
            commentListPresenter.showCommentMenu(getActivity(), data.getCommentBean());
        }
    }

    /**
     * 跳转到登录界面
     */
    private void requireLogin() {
        FragmentActivity activity = getActivity();
        // No login screen is launched when ActivityUtils rejects the activity.
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }

        LoginLauncher.launchOnCurrentWindow(activity,
                new LoginParams.Builder().rightAligned().build());
    }

    private boolean isReadyForInput() {
        // The entry bar and actionListener check this first: input is refused while isProcessing()
        // is true or the context is invalid.
        return !isProcessing() && ActivityUtils.isContextValid(getContext());
    }

    /**
     * @return 获取当前视频时间偏移量, 如果界面不是以section的形式显示，则返回-1
     */
    private int getCommentOffset() {
        return sectionMode ? dataCallback.getCurrentTime() : -1;
    }

    private int getTopInsetMargin() {
        // Right inset is the base dialog margin plus the landscape notch padding, so it is larger
        // on notched screens in landscape.
        int padding = getResources().getDimensionPixelSize(R.dimen.media_detail_dialog_margin_right);
        padding += ScreenUtils.getLandscapeNotchPadding();

        return padding;
    }

    /**
     * 刷新刘海屏留白间距
     */
    private void updateNotchPadding() {
        // Only the right padding is recomputed here; the left padding set in createContentView and
        // the top and bottom paddings are kept, and nothing runs without an attached view.
        if (isAdded() && !isDetached() && rootView != null) {
            int paddingLeft = rootView.getPaddingLeft();
            int paddingTop = rootView.getPaddingTop();
            int paddingRight = getTopInsetMargin();
            int paddingBottom = rootView.getPaddingBottom();
            rootView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    @NonNull
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.media_detail_comment_list_fragment, container, false);
        int dialogWidth = DensityUtils.getDialogWidth(getContext());
        int screenWidth = DensityUtils.getScreenWidth(getContext());
        int paddingRight = getTopInsetMargin();
        // The left padding takes up the rest of the width, so the content is dialogWidth wide
        // against the right inset; e.g. screen 1080, dialog 720, right 48 gives left 312.
        int paddingLeft = screenWidth - paddingRight - dialogWidth;
        // The top padding is the status bar height when StatusBarUtils reports support, else 0;
        // the bottom padding is 0.
        int paddingTop = StatusBarUtils.isStatusBarSupported() ? StatusBarUtils.getStatusBarHeight() : 0;
        rootView.setPadding(paddingLeft, paddingTop, paddingRight, 0);

        // Clicks that no child view consumes, such as on the left padding area, hide the sheet.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSheet();//点击空白处关闭当前fragment
            }
        });

        // Both panels send row actions to the same actionListener; closing the top panel hides the
        // whole sheet, while back in the sub panel returns to the top list.
        primaryPanel = new TopCommentSection(getActivity(), rootView, mediaData, actionListener, new TopCommentSection.OnCloseListener() {
            @Override
            public void onClose() {
                hideSheet();
            }
        });
        secondaryPanel = new SubCommentSection(getActivity(), rootView, mediaData, actionListener, new SubCommentSection.BackListener() {
            @Override
            public void onBack() {
                layoutController.close();
            }
        });
        inputPanel = new CommentEntryView(getContext(), rootView, mediaData, inputCallback);
        // The controller is built last because it needs all three panels.
        layoutController = new CommentController(primaryPanel, secondaryPanel, inputPanel);
        // Starting closed keeps isOpen() false, so replies take the top-level path until a sub
        // panel is opened.
        layoutController.close();

        return rootView;
    }

    @Override
    public void attachInto(@NonNull Fragment parent, int fragmentId) {
        super.attachInto(parent, fragmentId);
        attached = true;
    }

    @Override
    public void onContentViewReady(View contentView, @Nullable Bundle savedInstanceState) {
        // Loading and registration start only once the content view is ready, and onDestroyView
        // undoes them.
        primaryPanel.reload();
        secondaryPanel.register();
        inputPanel.register();

        if (pendingScroll && commentData != null) {
            //延迟弹出对指定评论的回复框
            pendingScroll = false;
            // pendingScroll is cleared before posting, so a later onContentViewReady does not
            // schedule the 350 ms delayed reply again.
            Message msg = handler.obtainMessage(0);
            handler.sendMessageDelayed(msg, 350);
        }

    }

    /**
     * 设置需要回复的评论
     *
     * @param commentData 需要回复的评论
     */
    public void setPendingData(@NonNull CommentData commentData) {
        // Must be called before the content view is ready for the delayed reply to fire; the
        // comment also stays as the fallback target in replyToComment.
        pendingScroll = true;
        this.commentData = commentData;
    }

    /**
     * 设置播放数据回调
     *
     * @param dataCallback 回调接口{@link MediaDetailPlaybackController}
     */
    public void setDataCallback(MediaDetailPlaybackController dataCallback) {
        this.dataCallback = dataCallback;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setSectionMode(boolean sectionMode) {
        this.sectionMode = sectionMode;
    }

    @Override
    public boolean shouldInterceptBack() {
        // With the sub panel open, the answer depends on its scroll position; otherwise it is true
        // when the top panel is missing or has visible comments.
        if (layoutController.isOpen() && secondaryPanel != null) {
            return secondaryPanel.isAtTop();
        } else {
            return primaryPanel == null || primaryPanel.hasVisibleComments();
        }
    }

    @Override
    public boolean shouldInterceptKey(int offset) {
        // True once the sheet offset reaches the top-bar height in pixels; e.g. a 48 px bar gives
        // true for offsets of 48 and above.
        int minOffset = BaseApplication.getApplication().getResources().getDimensionPixelOffset(R.dimen.media_detail_comment_topbar_height);
        return offset >= minOffset;
    }

    @Override
    public void onSheetSlide(int offset) {
        super.onSheetSlide(offset);
        if (scrollListener != null) {
            scrollListener.onPanelScrolled(offset);
        }
    }

    @Override
    public void onSheetDismissed() {
        super.onSheetDismissed();
        if (scrollListener != null) {
            // Sheet states are passed on as codes: dismissed 4, expanded 3, hidden 1, collapsed 2.
            scrollListener.onPanelShown(4);
        }
    }

    @Override
    public void onSheetExpanded() {
        super.onSheetExpanded();
        // From the first expansion on, isFragmentAttached reads false.
        attached = false;
        if (scrollListener != null) {
            scrollListener.onPanelShown(3);
        }
    }

    @Override
    public void onSheetHidden() {
        super.onSheetHidden();
        if (scrollListener != null) {
            scrollListener.onPanelShown(1);
        }
    }

    @Override
    public void onSheetCollapsed() {
        super.onSheetCollapsed();
        if (scrollListener != null) {
            scrollListener.onPanelShown(2);
        }
    }

    public void handleBackPress() {
        // Back first leaves the sub-comment panel, and only a second back hides the sheet.
        if (layoutController != null && layoutController.isOpen()) {
            layoutController.close();
        } else {
            hideSheet();
        }
    }

    /**
     * @return 返回 MediaData 对象
     */
    public MediaData getMediaData() {
        return mediaData;
    }

    /**
     * 评论界面的 Fragment 是否已经 attach 到父 Fragment 中
     *
     * @return true : 已经 attach, false : 未 attach
     */
    public boolean isFragmentAttached() {
        return attached;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be built with newInstance; both
        // controllers depend on the values read here.
        final Bundle bundle = getArguments();
        mediaData = (MediaData) bundle.getSerializable("param_media");
        launchParams = (LaunchParams) bundle.getSerializable("param_launch");
        commentListPresenter = new CommentMenuHelper();
        commentActionPresenter = new CommentActionController(getActivity(), mediaData, launchParams);
        // Registration pairs with the unregister in onDestroy, so notch events can arrive while no
        // view exists; updateNotchPadding checks rootView for that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing every message stops the delayed reply dialog from opening after the view is
        // gone.
        handler.removeCallbacksAndMessages(null);
        if (primaryPanel != null) {
            primaryPanel.cancelLoading();
        }
        if (secondaryPanel != null) {
            secondaryPanel.unregister();
        }
        if (inputPanel != null) {
            inputPanel.unregister();
        }
        if (commentListPresenter != null) {
            commentListPresenter.dismiss();
        }
        if (commentActionPresenter != null) {
            commentActionPresenter.dismissDeleteDialog();
        }
    }

    /**
     * 刘海屏幕改动变化通知事件
     *
     * @param event 刘海屏幕改动变化事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotchScreenConfigChanged(FlagCount event) {
        // Each FlagCount event recomputes the right inset.
        updateNotchPadding();
    }

    /**
     * Holds the target chosen in showCommentInput until the dialog submits; replyPosition carries
     * the time offset, not a list position.
     */
    private class ReplyCallback implements CommentInputDialog.InputCallback {
        private long replyDataId;
        private int replyPosition;
        private String replyUserName;

        public void setReplyTarget(long dataId, int commentPosition, String userName) {
            replyDataId = dataId;
            replyPosition = commentPosition;
            replyUserName = userName;
        }

        @Override
        public void onInputSubmitted(String text, boolean send) {
            if (!send) {
                // A dialog closed without sending puts its text back in the entry bar only for a
                // new comment (id -1); for a positive reply id the bar is cleared.
                inputPanel.setText(replyDataId > 0 ? null : text);
            } else if (!AccessTokenKeeper.isLoggedIn()) {
                // A send while logged out keeps the text in the entry bar before going to login.
                inputPanel.setText(text);
                requireLogin();
            } else {
                replyToComment(text, replyDataId, replyPosition, replyUserName);
            }
        }
    }

    /**
     * onPanelShown receives the sheet state codes set in the sheet callbacks, and onPanelScrolled
     * receives each slide offset.
     */
    public interface ScrollListener {
        void onPanelShown(int state);

        void onPanelScrolled(int offset);

    }
}
