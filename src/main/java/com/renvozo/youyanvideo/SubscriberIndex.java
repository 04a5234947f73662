/*
 * Maps each listed subscriber class to the handler methods EventBus should call on it, so EventBus
 * can read handlers from this table instead of scanning the class by reflection. The static block
 * builds one SimpleSubscriberInfo per class and hands it to putIndex, which stores it in a shared
 * static map keyed by that class. getSubscriberInfo is the only read path: EventBus calls it with
 * the class of an object being registered and gets that class's entry or null. The map is written
 * only during class initialization and only read afterwards, so every lookup sees the complete
 * table.
 */
package com.renvozo.youyanvideo;

import com.renvozo.library.account.event.RefreshTokenSuccessEvent;
import com.renvozo.library.account.event.RegisterSuccessEvent;
import com.renvozo.library.account.event.ThirdPlatformUnbindEvent;
import com.renvozo.meipaimv.account.view.LoginActivity;
import com.renvozo.meipaimv.event.PayloadHolder;
import com.renvozo.meipaimv.event.StatusHolder;
import com.renvozo.meipaimv.event.TextHolder;
import com.renvozo.meipaimv.event.ShareWebViewResultEvent;
import com.renvozo.meipaimv.event.MediaHolder;
import com.renvozo.meipaimv.event.UserHolder;
import com.renvozo.meipaimv.event.UserCache;
import com.renvozo.meipaimv.event.IndexedText;
import com.renvozo.meipaimv.event.NameHolder;
import com.renvozo.meipaimv.event.CheckVersionEvent;
import com.renvozo.meipaimv.event.MediaState;
import com.renvozo.meipaimv.event.IdHolder;
import com.renvozo.meipaimv.event.UserFlags;
import com.renvozo.meipaimv.event.LikeChangeEvent;
import com.renvozo.meipaimv.event.MediaDeleteEvent;
import com.renvozo.meipaimv.event.PairHolder;
import com.renvozo.meipaimv.event.LongHolder;
import com.renvozo.meipaimv.event.MediaPlayStateEvent;
import com.renvozo.meipaimv.event.MessageUpdateEvent;
import com.renvozo.meipaimv.event.UnloginFollowSuccessEvent;
import com.renvozo.meipaimv.event.FlagCount;
import com.renvozo.meipaimv.event.PlayEvent;
import com.renvozo.meipaimv.community.editor.InputEditTextActivity;
import com.renvozo.meipaimv.community.homepage.HomepageHeadFragment;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.mediadetail.event.MediaListResponseEvent;
import com.renvozo.meipaimv.community.mediadetail.section.comment.CommentInputDialog;
import com.renvozo.meipaimv.community.mediadetail.section.comment.CommentEntryView;
import com.renvozo.meipaimv.community.search.SearchUnifyFragment;
import com.renvozo.meipaimv.community.usercenter.UserCenterActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;

/**
 * The table is consulted only after an instance is added to an EventBus builder's list of indexes;
 * otherwise EventBus never calls getSubscriberInfo on it.
 */
public class SubscriberIndex implements SubscriberInfoIndex {
    /**
     * Lookups match the exact Class object, so a subclass, an enclosing class or a nested class
     * does not share another class's entry. The map is a plain HashMap; writes happen only in the
     * static initializer, and JVM class initialization makes them visible to any thread that later
     * calls getSubscriberInfo.
     */
    private static final Map<Class<?>, SubscriberInfo> subscriberInfoByClass = new HashMap<Class<?>, SubscriberInfo>();

    static {
        // Each SubscriberMethodInfo gives a method name and its single parameter type. When the
        // entry is first read, EventBus looks that method up as declared in this exact class, not
        // inherited, and throws if it is missing. Renaming a handler or changing its parameter
        // type in one place but not the other therefore breaks registration. The true flag lets
        // EventBus also look at superclasses. All six handlers here use MAIN, so a post from a
        // worker thread is queued to the main thread before the call.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.web.jsbridge.JsBridgeManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventAccountLogin", com.renvozo.meipaimv.event.UserState.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventAccountLogout", com.renvozo.meipaimv.event.LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventShareWebViewResult", ShareWebViewResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventAccountBindPhone", com.renvozo.meipaimv.event.Marker.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventAccountWebLogin", NameHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventAccountJsCallback", IndexedText.class, ThreadMode.MAIN),
        }));

        // on3EventSearchWord here takes SearchKeyword, while SearchHistoryFragment's method of the
        // same name takes SearchHistoryClearEvent. Names are resolved per class, so each fragment
        // receives only its own event type.
        putIndex(new SimpleSubscriberInfo(SearchUnifyFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("on3EventSearchWord", com.renvozo.meipaimv.community.search.history.SearchKeyword.class, ThreadMode.MAIN),
        }));

        // A PairHolder post reaches each registered instance of this activity, CommentInputDialog,
        // MediaEventSubscriber, EventSubscriber and HomepageEventSubscriber. That is five classes
        // listing that type.
        putIndex(new SimpleSubscriberInfo(InputEditTextActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("on3EventMVHasDeleted", PairHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventCommentClose", com.renvozo.meipaimv.community.mediadetail.event.BaseEvent.class, ThreadMode.MAIN),
        }));

        // on3EventMsgFolATComLikeUpdate gives no thread mode, so EventBus's default POSTING mode
        // applies. It is called on whatever thread posted the MessageUpdateEvent, with no switch
        // to the main thread. The other four handlers here are MAIN.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.community.usercenter.UserCenterFragment2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("on3EventFollowChange", UserFlags.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventMVDelete", MediaDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventMsgFolATComLikeUpdate", MessageUpdateEvent.class),
            new SubscriberMethodInfo("onEventPushInfo", PayloadHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventUpdateMyInfo", UserHolder.class, ThreadMode.MAIN),
        }));

        // The MediaCommentUpdateEvent handler is named onEventEventCommentLike here but
        // onEventCommentLike in CommentListPresenter2. Each string must match the method declared
        // in its own class, so these names must not be aligned in one place only.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.community.mediadetail.section.comment.presenter.CommentListPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventCommentAdd", com.renvozo.meipaimv.community.mediadetail.event.MediaResult.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventEventCommentLike", com.renvozo.meipaimv.community.mediadetail.event.MediaCommentUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventCommentDelete", com.renvozo.meipaimv.community.mediadetail.event.MediaCommentEvent.class, ThreadMode.MAIN),
        }));

        // No other entry in this table lists StateEvent or MediaTextEvent, so this controller is
        // the only indexed receiver of either type.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.community.mediadetail.section.media.medialist.MediaListController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMediaListRequest", com.renvozo.meipaimv.community.mediadetail.event.StateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMediaDetailState", com.renvozo.meipaimv.community.mediadetail.event.MediaTextEvent.class, ThreadMode.MAIN),
        }));

        // FlagCount is listed here and by MediaEventSubscriber, EventSubscriber, CommentFragment,
        // HomepageEventSubscriber and ShareDialog. One FlagCount post therefore fans out on the
        // main thread to each registered instance of those six classes. LoginActivity shares
        // CloseLoginActivityEvent with this fragment.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.account.view.LoginDialogFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventNotchScreenConfigChanged", FlagCount.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventCloseLoginActivity", com.renvozo.meipaimv.event.CloseLoginActivityEvent.class, ThreadMode.MAIN),
        }));

        // Has a single main-thread handler; CheckVersionEvent appears in no other entry.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.community.main.section.update.UpdateChecker.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventCheckVersion", CheckVersionEvent.class, ThreadMode.MAIN),
        }));

        // The key is the nested class MediaPresenter.MediaEventSubscriber. EventBus uses this
        // entry only when an instance of that nested class is registered, not the enclosing
        // MediaPresenter. It has fifteen handlers, all MAIN. Names such as onEventCommentAdd also
        // occur in other entries, but each is resolved against this class alone.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.community.mediadetail.section.media.action.MediaPresenter.MediaEventSubscriber.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMediaListResponse", MediaListResponseEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventDestoryLikeState", IdHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventLikeChange", LikeChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventShamCommentClear", com.renvozo.meipaimv.community.mediadetail.event.MediaDataEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventCommentAdd", com.renvozo.meipaimv.community.mediadetail.event.MediaResult.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventNotchScreenConfigChanged", FlagCount.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventCommentDelete", com.renvozo.meipaimv.community.mediadetail.event.MediaCommentEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventFollowChange", UserFlags.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventNewUserUnLoginFollowSuccess", UnloginFollowSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventLogin", com.renvozo.meipaimv.event.UserState.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventLogout", com.renvozo.meipaimv.event.LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMVDelete", MediaDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMVHasDeleted", PairHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventUnLockMedia", MediaHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMediaDislike", LongHolder.class, ThreadMode.MAIN),
        }));

        // EventBus ignores the on3 and onEvent prefixes and goes only by the string and the
        // parameter type. Worked example: a posted LikeChangeEvent reaches on3EventLikeChange
        // here, onEventLikeChange in MediaEventSubscriber and on3EventLikeChange in
        // HomepageFragment2. That is one main-thread call per registered instance of each.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.community.event.EventSubscriber.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("on3EventLogin", com.renvozo.meipaimv.event.UserState.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventLikeChange", LikeChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventCommentChange", MediaState.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventFollowChange", UserFlags.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventPlay", PlayEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventMVDelete", MediaDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventMVHasDeleted", PairHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventScrollToTop", TextHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventRequestNewData", StatusHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventLogout", com.renvozo.meipaimv.event.LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventMediaPlayState", MediaPlayStateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventUnLockMedia", MediaHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventUpdateMyInfo", UserHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventNotchScreenConfigChanged", FlagCount.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventPushInfo", PayloadHolder.class, ThreadMode.MAIN),
        }));

        // Three delivery modes are mixed here. Six handlers are MAIN: login success, SDK logout,
        // third auth failed, SDK activity finish, web open login and notice.
        // ThirdPlatformUnbindEvent is BACKGROUND; EventBus runs it directly when posted off the
        // main thread and otherwise on its background executor. The other eight give no mode and
        // run on the posting thread. Editing a mode here moves a handler to another thread without
        // touching the handler's code.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.account.login2.MTAccountWorker.MTAccountEventListener.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventLoginSuccess", com.renvozo.library.account.event.LoginSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventLogout", com.renvozo.library.account.event.SdkLogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventReLogin", com.renvozo.library.account.event.ReLoginEvent.class),
            new SubscriberMethodInfo("onEventRegisterSuccess", RegisterSuccessEvent.class),
            new SubscriberMethodInfo("onEventRefreshTokenSuccess", RefreshTokenSuccessEvent.class),
            new SubscriberMethodInfo("onEventWebViewStart", com.renvozo.library.account.event.WebViewStartEvent.class),
            new SubscriberMethodInfo("onEventShowWebView", com.renvozo.library.account.event.ShowWebViewEvent.class),
            new SubscriberMethodInfo("onEventAccountSdkThirdPlatformUnbind", ThirdPlatformUnbindEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEventThirdAuthFailed", com.renvozo.library.account.event.ThirdAuthFailedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventAccountSdkActivityFinish", com.renvozo.library.account.event.SdkActivityFinishEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSafetyVerifyIgnored", com.renvozo.library.account.event.SafetyVerifyIgnoredEvent.class),
            new SubscriberMethodInfo("onEventSafetyVerified", com.renvozo.library.account.event.SafetyVerifiedEvent.class),
            new SubscriberMethodInfo("onEventSafetyVerifySubmit", com.renvozo.library.account.event.SafetyVerifySubmitEvent.class),
            new SubscriberMethodInfo("onEventAccountSdkWebOpenLoginEvent", com.renvozo.library.account.event.CallbackEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventNotice", com.renvozo.library.account.event.NoticeEvent.class, ThreadMode.MAIN),
        }));

        // UserFlags is listed by six classes: UserCenterFragment2, MediaEventSubscriber,
        // EventSubscriber, this fragment, SearchResultFragment and FriendsPresenter.
        putIndex(new SimpleSubscriberInfo(HomepageHeadFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("on3EventFollowChange", UserFlags.class, ThreadMode.MAIN),
        }));

        // Its three on3 handlers give no thread mode, so they run on the posting thread. This
        // differs from the MAIN handlers most other classes register for UserState and
        // LogoutEvent. A UserState posted from a worker thread reaches MainActivity on that worker
        // thread. onEventPushInfo is MAIN.
        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("on3EventLogin", com.renvozo.meipaimv.event.UserState.class),
            new SubscriberMethodInfo("on3EventLogout", com.renvozo.meipaimv.event.LogoutEvent.class),
            new SubscriberMethodInfo("on3EventCloseActivity", com.renvozo.meipaimv.event.KeyHolder.class),
            new SubscriberMethodInfo("onEventPushInfo", PayloadHolder.class, ThreadMode.MAIN),
        }));

        // UserCenterTipEvent appears only in this entry. The other three types are also handled by
        // many other classes, and each registered instance gets its own call.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.community.main.section.topbar.TopBarPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventUserCenterTip", com.renvozo.meipaimv.community.main.event.UserCenterTipEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventLogin", com.renvozo.meipaimv.event.UserState.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventLogout", com.renvozo.meipaimv.event.LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventUpdateMyInfo", UserHolder.class, ThreadMode.MAIN),
        }));

        // Has a single main-thread handler for UserFlags, matching HomepageHeadFragment's method
        // name and type.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.community.search.follow.SearchResultFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("on3EventFollowChange", UserFlags.class, ThreadMode.MAIN),
        }));

        // Its only handler is the shared FlagCount one described at LoginDialogFragment.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.community.mediadetail.section.comment.CommentFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventNotchScreenConfigChanged", FlagCount.class, ThreadMode.MAIN),
        }));

        // Uses the same method names and types as JsBridgeManager, FriendsTrendsFragment,
        // SettingsFragment and HomepageEventSubscriber. EventBus still keeps a separate
        // subscription for each registered instance of each class.
        putIndex(new SimpleSubscriberInfo(UserCenterActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventAccountLogin", com.renvozo.meipaimv.event.UserState.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventAccountLogout", com.renvozo.meipaimv.event.LogoutEvent.class, ThreadMode.MAIN),
        }));

        // MediaSelectEvent is listed here and by CommentListPresenter2. MediaResult is listed
        // here, by both comment list presenters and by MediaEventSubscriber.
        putIndex(new SimpleSubscriberInfo(CommentEntryView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventCommentAdd", com.renvozo.meipaimv.community.mediadetail.event.MediaResult.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSectionMediaDataUpdate", com.renvozo.meipaimv.community.mediadetail.event.MediaSelectEvent.class, ThreadMode.MAIN),
        }));

        // The parameter type is SearchHistoryClearEvent, not SearchKeyword, despite the shared
        // method name with SearchUnifyFragment.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.community.search.history.SearchHistoryFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("on3EventSearchWord", com.renvozo.meipaimv.community.search.history.SearchHistoryClearEvent.class, ThreadMode.MAIN),
        }));

        // Same two event types as InputEditTextActivity, but without the on3 prefix; each class's
        // strings must follow its own method names.
        putIndex(new SimpleSubscriberInfo(CommentInputDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMVHasDeleted", PairHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventCommentClose", com.renvozo.meipaimv.community.mediadetail.event.BaseEvent.class, ThreadMode.MAIN),
        }));

        // Registers the login and logout pair on the main thread, like UserCenterActivity.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.community.friendstrends.FriendsTrendsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventAccountLogin", com.renvozo.meipaimv.event.UserState.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventAccountLogout", com.renvozo.meipaimv.event.LogoutEvent.class, ThreadMode.MAIN),
        }));

        // ResetPasswordEvent appears only in this entry. The login and logout handlers match the
        // names used by UserCenterActivity.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.community.settings.SettingsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("on3EventResetPassword", com.renvozo.meipaimv.event.ResetPasswordEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventAccountLogout", com.renvozo.meipaimv.event.LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventAccountLogin", com.renvozo.meipaimv.event.UserState.class, ThreadMode.MAIN),
        }));

        // Listens only for CloseLoginActivityEvent on the main thread, as LoginDialogFragment also
        // does.
        putIndex(new SimpleSubscriberInfo(LoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventCloseLoginActivity", com.renvozo.meipaimv.event.CloseLoginActivityEvent.class, ThreadMode.MAIN),
        }));

        // MediaState is listed only here and by EventSubscriber; both use the method name
        // on3EventCommentChange.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.community.homepage.HomepageFragment2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("on3EventLogin", com.renvozo.meipaimv.event.UserState.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventUpdateMyInfo", UserHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventUnLockMedia", MediaHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventLikeChange", LikeChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventCommentChange", MediaState.class, ThreadMode.MAIN),
        }));

        // Mixes one onEvent handler with two on3 handlers; all three are MAIN.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.community.friends.section.list.FriendsPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventFollowChange", UserFlags.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventUpdateMyInfo", UserHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventLogin", com.renvozo.meipaimv.event.UserState.class, ThreadMode.MAIN),
        }));

        // UserCache appears only in this entry. The remaining types overlap with EventSubscriber
        // and UserCenterActivity.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.community.homepage.HomepageEventSubscriber.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("on3EventUpdateMyInfo", UserHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventUpdateUserBaseInfo", UserCache.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventMVDelete", MediaDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("on3EventMVHasDeleted", PairHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventAccountLogin", com.renvozo.meipaimv.event.UserState.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventAccountLogout", com.renvozo.meipaimv.event.LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventNotchScreenConfigChanged", FlagCount.class, ThreadMode.MAIN),
        }));

        // Its only handler is the shared FlagCount one.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.community.share.ShareDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventNotchScreenConfigChanged", FlagCount.class, ThreadMode.MAIN),
        }));

        // Unlike CommentListPresenter, this class also takes MediaSelectEvent and names its
        // MediaCommentUpdateEvent handler onEventCommentLike.
        putIndex(new SimpleSubscriberInfo(com.renvozo.meipaimv.community.mediadetail.section.comment.presenter.CommentListPresenter2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventCommentAdd", com.renvozo.meipaimv.community.mediadetail.event.MediaResult.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventCommentLike", com.renvozo.meipaimv.community.mediadetail.event.MediaCommentUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventCommentDelete", com.renvozo.meipaimv.community.mediadetail.event.MediaCommentEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventSectionMediaDataUpdate", com.renvozo.meipaimv.community.mediadetail.event.MediaSelectEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Reads the key from the info itself, so the class passed to SimpleSubscriberInfo is the
     * lookup key. A second call for the same class would replace the earlier entry through
     * HashMap.put. Every class in the static block appears exactly once, so nothing is replaced
     * now.
     */
    private static void putIndex(SubscriberInfo info) {
        subscriberInfoByClass.put(info.getSubscriberClass(), info);
    }

    /**
     * Implements the one lookup method SubscriberInfoIndex requires. EventBus calls it during
     * registration, once for the registered class and again in separate calls for superclasses it
     * walks up to.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Exact-class lookup with no superclass fallback here; hierarchy walking is left to
        // EventBus's own repeated calls.
        SubscriberInfo info = subscriberInfoByClass.get(subscriberClass);
        // Both branches return the map's value, so the result is the stored entry or null when the
        // class is absent.
        if (info != null) {
            return info;
        } else {
            // Null tells EventBus this index has no entry for the class. EventBus then tries any
            // other indexes it holds and otherwise finds @Subscribe methods by reflection.
            return null;
        }
    }
}
