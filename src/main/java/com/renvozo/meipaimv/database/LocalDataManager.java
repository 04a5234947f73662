/*
 * A process-wide store that keeps users, media, feeds, messages, caption URL spans, privacy
 * configs and third-party platform records in one local SQLite database through a single greenDAO
 * session. Most writes take one shared lock object. Several writes are queued on a one-thread
 * executor when called from the main thread and run inline otherwise. Saving a media spreads it
 * across the user, platform, URL span, privacy and media tables, and getMediaById joins those rows
 * back onto the loaded bean. The inner helper migrates the schema on upgrade and wipes and
 * recreates it on downgrade.
 */
package com.renvozo.meipaimv.database;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.chaos.ChaosManager;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.bean.DaoMaster;
import com.renvozo.meipaimv.bean.DaoSession;
import com.renvozo.meipaimv.bean.ExternalPlatformBean;
import com.renvozo.meipaimv.bean.ExternalPlatformBeanDao;
import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.bean.FeedMVBeanDao;
import com.renvozo.meipaimv.bean.HotBannerBeanDao;
import com.renvozo.meipaimv.bean.KEY_VALUEDao;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.MediaBeanDao;
import com.renvozo.meipaimv.bean.MediaPrivacyConfigBean;
import com.renvozo.meipaimv.bean.MediaPrivacyConfigBeanDao;
import com.renvozo.meipaimv.bean.MediaRecommendBeanDao;
import com.renvozo.meipaimv.bean.MessageBean;
import com.renvozo.meipaimv.bean.MessageBeanDao;
import com.renvozo.meipaimv.bean.URLSpanBean;
import com.renvozo.meipaimv.bean.URLSpanBeanDao;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserBeanDao;
import com.renvozo.meipaimv.community.messages.MessageCategory;
import com.renvozo.meipaimv.util.VideoCacheUtil;
import com.renvozo.meipaimv.util.thread.NamedTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 管理本地数据库的读写
 */
public class LocalDataManager {


	private static String TAG = LocalDataManager.class.getName();
	/**
	 * Volatile so that the double-checked locking in getInstance never publishes a partly built
	 * manager to another thread.
	 */
	private static volatile LocalDataManager instance;
	private final DaoSession daoSession;
	/**
	 * Monitor for DAO writes; reads mostly run without it. Java monitors are reentrant, so the
	 * nested paths (saveMessages calling saveUserIfAbsent calling saveUser) do not deadlock.
	 */
	private final Object lock = new Object();
	/**
	 * One worker thread, so queued tasks run in submission order; saveFeeds relies on this to have
	 * its queued clear run before the queued inserts.
	 */
	private final ExecutorService executor;
	private final DaoMaster daoMaster;
	private final SQLiteDatabase database;

	private LocalDataManager(Context context) {

		// Opening the writable database here runs the helper's create, upgrade or downgrade
		// callbacks before the DAO master and session exist.
		DatabaseHelper databaseHelper = new DatabaseHelper(context, "YouyanVideo", null);
		database = databaseHelper.getWritableDatabase();
		daoMaster = new DaoMaster(database);
		daoSession = daoMaster.newSession();
		executor = getExecutor();
	}

	/**
	 * 在应用程序生命周期中, 应用该方法时获得实例
	 * 
	 * @return 返回LocalDataManager实例
	 */
	public static LocalDataManager getInstance() {
		// The first check avoids locking once the instance is set; the second stops two threads
		// that both saw null from each building a manager.
		if (instance == null) {
			synchronized (LocalDataManager.class) {
				if (instance == null) {
					instance = new LocalDataManager(BaseApplication.getApplication());
				}
			}
		}
		return instance;
	}

	/**
	 * The media is saved before the feed row is inserted or replaced, and both run under the lock
	 * so another locked writer cannot interleave. A null feed does nothing.
	 */
	private void insertFeedBean(FeedMVBean feedbean) {
		if (feedbean == null) {
			return;
		}
		final NamedTask task = new NamedTask("addFeedBean") {
			@Override
			public void execute() {
				synchronized (lock) {
					saveMedia(feedbean.getMediaBean());
					getFeedMVDao().insertOrReplace(feedbean);
				}
			}
		};

		// Database work is moved off the main thread. On any other thread it runs inline, so the
		// caller sees the result on return.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			submitTask(task);
		} else {
			task.execute();
		}
	}

	/**
	 * Adjusts follow counts in memory for one follow or unfollow, then stores only the current
	 * user. For example, following with a friend count of 5 and no explicit count gives 6, and a
	 * null follower count on the other bean becomes 1. Unfollowing clamps both counts at zero. An
	 * explicit count replaces the arithmetic for the current user only. The current user comes
	 * from AccessTokenKeeper, and its row is updated by key.
	 */
	private void updateFollowCounts(UserBean myself, Integer myselfFoucusCount, Boolean updateFocusType) {
		UserBean currentUser = getCurrentUser();
		if (currentUser == null || updateFocusType == null) {
			return;
		}

		int myFollowCount = currentUser.getFriend_count() == null ? 0 : currentUser.getFriend_count();
		int otherFollowCount = myself.getFollower_count() == null ? 0 : myself.getFollower_count();
		if (updateFocusType) {
			// 关注
			if (myselfFoucusCount != null) {
				myFollowCount = myselfFoucusCount;
			} else {
				myFollowCount = myFollowCount + 1;
			}
			currentUser.setFriend_count(myFollowCount);
			myself.setFollower_count(otherFollowCount + 1);
		} else {
			// 取消关注
			if (myselfFoucusCount != null) {
				myFollowCount = myselfFoucusCount;
			} else {
				myFollowCount = myFollowCount - 1;
				myFollowCount = myFollowCount > 0 ? myFollowCount : 0;
			}
			currentUser.setFriend_count(myFollowCount);
			myself.setFollower_count(otherFollowCount - 1 > 0 ? otherFollowCount - 1 : 0);
		}

		synchronized (lock) {
			UserBeanDao uDao = getUserDao();
			uDao.update(currentUser);
		}
	}

	/**
	 * Copies the non-null follow fields of user onto the stored row. Caption and followed_by_at
	 * are copied but do not by themselves cause a write, so a change that touches only them is not
	 * persisted. Following, followed_by and following_at do trigger one.
	 */
	private void updateUserFollowState(UserBean user, boolean needCast) {
		if (user == null || null == user.getId()) {
			return;
		}

		UserBean localUser = getUserById(user.getId());
		boolean needUpdate = false;
		if (localUser != null) {
			if (user.getCaption() != null) {
				// 仅当 需要更新 自我描述内容时 更新
				localUser.setCaption(user.getCaption());
			}
			if (user.getFollowed_by_at() != null) {
				localUser.setFollowed_by_at(user.getFollowed_by_at());
			}
			// 判断是否需要更新关注状态
			if (user.getFollowing() != null) {
				localUser.setFollowing(user.getFollowing());
				needUpdate = true;
			}
			if (user.getFollowed_by() != null) {
				localUser.setFollowed_by(user.getFollowed_by());
				needUpdate = true;
			}

			if (user.getFollowing_at() != null) {
				localUser.setFollowing_at(user.getFollowing_at());
				needUpdate = true;
			}

			// 更新UserBean
			if (needUpdate) {
				// When needCast is set, the recomputed counts are also written back into the
				// caller's bean. If following is null while followed_by changed,
				// updateFollowCounts returns early and the counts stay as they were.
				if (needCast) {
					// 依据关注状态在本地累计粉丝数与关注数
					updateFollowCounts(localUser, null, user.getFollowing());
					user.setFriend_count(localUser.getFriend_count());
					user.setFollower_count(localUser.getFollower_count());
				}
				synchronized (lock) {
					getUserDao().update(localUser);
				}
			}
		} else {
			// 本地不存在时, 有昵称才保存
			if (user.getScreen_name() != null) {
				// Users with no local row are stored only when they carry a screen name, so
				// partial beans do not create rows.
				saveUser(user);
			}
		}
	}

	/**
	 * 仅当用户不存在于数据库时保存
	 */
	private void saveUserIfAbsent(UserBeanDao userBeanDao, UserBean user) {
		if (user == null || userBeanDao == null)
			return;

		// An existing row is left untouched, so the fresher fields of user are dropped when the
		// row already exists.
		UserBean u = userBeanDao.load(user.getId());
		if (u == null) {
			synchronized (lock) {
				saveUser(user);
			}
		}
	}

	private void submitTask(NamedTask task) {
		executor.execute(task);
	}

	/**
	 * Ids of zero or below are ignored. The matching feeds are queried outside the lock and
	 * deleted inside it in one transaction.
	 */
	private void deleteFeedsByMid(long mediaId) {
		if (mediaId > 0) {
			ArrayList<FeedMVBean> feeds = (ArrayList<FeedMVBean>) getFeedMVDao().queryBuilder()
					.where(FeedMVBeanDao.Properties.mid.eq(mediaId)).build().list();
			synchronized (lock) {
				getFeedMVDao().deleteInTx(feeds);
			}
		}
	}

	/**
	 * Reattaches what saveMedia split out: the user found by the stored user id, the URL spans
	 * whose MediaId matches, and the privacy config whose key is the media id itself. Each is set
	 * only when found, and an empty span list leaves the field as it was. A null bean or a bean
	 * with a null id is returned unchanged.
	 */
	private void fillMediaRelations(MediaBean mediaBean) {

		if (mediaBean != null) {
			Long mediaId = mediaBean.getId();

			if (mediaId != null) {

				// media与user联表查询
				long mediaUserId = mediaBean.getUserId();
				UserBeanDao userDao = getUserDao();
				UserBean userBean = userDao.load(mediaUserId);
				if (userBean != null) {
					mediaBean.setUser(userBean);
				}

				// media 与 url 联表查询
				URLSpanBeanDao urlDao = getURLSpanDao();

				List<URLSpanBean> urlList = urlDao.queryBuilder()
						.where(URLSpanBeanDao.Properties.MediaId.eq(mediaId)).list();
				if (urlList != null && !urlList.isEmpty()) {
					mediaBean.setCaption_url_params(urlList);
				}

				// media 与 privacy 联表查询
				MediaPrivacyConfigBeanDao mediaPrivacyConfigBeanDao = daoSession.getMediaPrivacyConfigBeanDao();
				MediaPrivacyConfigBean configBean = mediaPrivacyConfigBeanDao.load(mediaId);

				if (configBean != null) {
					mediaBean.setPrivacy_config(configBean);
				}
			}
		}
	}

	/**
	 * When the user already has a row, only its weibo field is replaced, and the platform record
	 * is written if present. Without a row the whole bean goes through saveUser. A user with no
	 * weibo id is rejected and logged.
	 */
	private void syncWeiboAccount(UserBean newData) {

		if (newData == null) {
			return;
		}

		if (TextUtils.isEmpty(newData.getWeiboNewId())) {
			Debug.e(TAG, "weibo id is null");
			return;
		}

		// 尝试从数据库中读取用户信息
		UserBean olduser = getUserById(newData.getId());
		if (olduser != null) {

			// 绑定 - 更新用户信息
			ExternalPlatformBean bean = newData.getWeibo();
			olduser.setWeibo(bean);

			synchronized (lock) {
				getUserDao().update(olduser);
				// 对于微博平台信息 仅当 newID 不为空时, 进行保存.
				if (bean != null) {
					getExternalPlatformDao().insertOrReplace(bean);
				}
			}

		} else {
			synchronized (lock) {
				saveUser(newData);
			}
		}
	}

	/**
	 * Same flow as the weibo sync but for the facebook field. Here saveUser takes the lock itself.
	 */
	private void syncFacebookAccount(UserBean newData) {

		if (newData == null || TextUtils.isEmpty(newData.getFacebookNewId())) {
			return;
		}

		// 尝试从数据库中读取用户信息
		UserBean olduser = getUserById(newData.getId());
		if (olduser != null) {

			// 绑定 - 更新用户信息
			ExternalPlatformBean bean = newData.getFacebook();
			olduser.setFacebook(bean);
			synchronized (lock) {
				getUserDao().update(olduser);
				// 对于Facebook平台信息 仅当 newID 不为空时, 进行保存.
				if (bean != null) {
					getExternalPlatformDao().insertOrReplace(bean);
				}
			}
		} else {
			saveUser(newData);
		}
	}

	private ExternalPlatformBeanDao getExternalPlatformDao() {
		ExternalPlatformBeanDao mDao = daoSession.getExternalPlatformBeanDao();
		return mDao;
	}

	private MediaRecommendBeanDao getMediaRecommendDao() {
		MediaRecommendBeanDao mediaRecommendDao = daoSession.getMediaRecommendBeanDao();
		return mediaRecommendDao;
	}

	private MediaBeanDao getMediaDao() {
		MediaBeanDao mDao = daoSession.getMediaBeanDao();
		return mDao;
	}

	private FeedMVBeanDao getFeedMVDao() {
		FeedMVBeanDao feedDao = daoSession.getFeedMVBeanDao();
		return feedDao;
	}

	private UserBeanDao getUserDao() {
		UserBeanDao mDao = daoSession.getUserBeanDao();
		return mDao;
	}

	private URLSpanBeanDao getURLSpanDao() {
		URLSpanBeanDao mDao = daoSession.getURLSpanBeanDao();
		return mDao;
	}

	/**
	 * Deletes every feed row. The delete is queued when called from the main thread and runs
	 * inline otherwise.
	 */
	private void clearFeeds() {

		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			submitTask(new NamedTask("clearFriendsTrends") {
				@Override
				public void execute() {
					clearFeedsInternal();
				}
			});
		} else {
			clearFeedsInternal();
		}
	}

	private void clearFeedsInternal() {
		synchronized (lock) {
			FeedMVBeanDao feedMVBeanDao = getFeedMVDao();
			feedMVBeanDao.deleteAll();
		}
	}

	/**
	 * Names the executor's worker thread "DBHelper".
	 */
	private static class DbThreadFactory implements ThreadFactory {

		@Override
		public Thread newThread(@NonNull Runnable runnable) {
			return new Thread(runnable, "DBHelper");
		}
	}

	private ExecutorService getExecutor() {
		return Executors.newSingleThreadExecutor(new DbThreadFactory());
	}

	// ---------------------query---------------------------

	/**
	 * 通过id获取用户
	 * 
	 * @return 用户
	 */
	public UserBean getUserById(long userid) {
		UserBeanDao uDao = getUserDao();
		UserBean userBean = uDao.findByKey(userid);
		return userBean;
	}

	/**
	 * 根据screename获取user.
	 */
	public UserBean getUserByName(String userName) {
		UserBean user = null;
		if (TextUtils.isEmpty(userName)) {
			Debug.e(TAG, "getUser username is empty");
		} else {
			ArrayList<UserBean> list = (ArrayList<UserBean>) getUserDao().queryBuilder()
					.where(UserBeanDao.Properties.screenName.eq(userName)).build().list();
			if (list != null && list.size() > 0) {
				user = list.get(0);
			}
		}
		return user;
	}

	/**
	 * 根据种类获取消息列表
	 * 
	 * @param category
	 *            消息类型
	 */
	public ArrayList<MessageBean> getMessages(MessageCategory category) {

		if (category == null)
			return null;

		ArrayList<MessageBean> msgList = (ArrayList<MessageBean>) getMessageDao().queryBuilder()
				.where(MessageBeanDao.Properties.Category.eq(category.getValue()))
				.orderDesc(MessageBeanDao.Properties.SortKey).build().list();
		return msgList;
	}

	/**
	 * 更新用户手机号
	 */
	public void updateUserPhone(long userID, String phone, String phoneFlag) {
		if (phone == null)
			return;

		synchronized (lock) {
			UserBean userBean = getUserById(userID);
			if (userBean != null) {
				userBean.setPhone(phone);
				userBean.setPhone_flag(phoneFlag);
				getUserDao().update(userBean);
			}
		}
	}

	/**
	 * 添加或者更新第三方平台信息
	 */
	public void saveExternalPlatform(ExternalPlatformBean newData) {
		// Insert-or-replace keyed by the bean's id. Any failure is printed and swallowed, so
		// callers cannot tell whether the write happened.
		if (newData != null) {
			try {
				synchronized (lock) {
					getExternalPlatformDao().insertOrReplace(newData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * save specific media info into database
	 */
	public void updateMedia(final MediaBean media) {
		// Issues an update only, never an insert.
		NamedTask task = new NamedTask("updateMedia") {
			@Override
			public void execute() {
				if (media != null) {
					synchronized (lock) {
						getMediaDao().update(media);
					}
				}
			}
		};

		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			submitTask(task);
		} else {
			task.execute();
		}
	}

	/**
	 * 更新用户关注信息
	 */
	public void updateUserFollowInfo(final UserBean user) {
		// Runs the follow merge with count adjustment. When called from the main thread, the
		// counts are copied into user later on the executor, so they are not ready when this
		// method returns.
		NamedTask task = new NamedTask("updateUsersFollowInfo") {
			@Override
			public void execute() {
				updateUserFollowState(user, true);
			}
		};

		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			submitTask(task);
		} else {
			task.execute();
		}
	}

	/**
	 * 解绑第三方平台账号
	 */
	public void unbindPlatformAccount(final UserBean user, final AccountSdkPlatform platform) {
		// Always queued, even off the main thread. The platform id is read before the field is
		// cleared, because clearing first would lose the key needed to delete the platform row. A
		// platform outside the four handled ones only rewrites the user.
		submitTask(new NamedTask("unbindUserPlatformAccount") {
			@Override
			public void execute() {

				if (user != null && platform != null) {
					synchronized (lock) {
						try {
							String id = null;

							if (AccountSdkPlatform.SINA.equals(platform)) {
								id = user.getWeiboNewId();
								user.setWeibo(null);
							} else if (AccountSdkPlatform.FACEBOOK.equals(platform)) {
								id = user.getFacebookNewId();
								user.setFacebook(null);
							} else if (AccountSdkPlatform.WECHAT.equals(platform)) {
								id = user.getWeixinNewId();
								user.setWeixin(null);
							} else if (AccountSdkPlatform.QQ.equals(platform)) {
								id = user.getQqNewId();
								user.setQq(null);
							}

							getUserDao().update(user);

							if (!TextUtils.isEmpty(id)) {
								getExternalPlatformDao().deleteByKey(id);
							}
						} catch (Exception e) {
							Debug.error(e);
						}
					}
				}

			}
		});
	}

	/**
	 * 保存消息列表
	 */
	public void saveMessages(MessageCategory category, ArrayList<MessageBean> messageList) {

		if (messageList != null) {
			for (MessageBean bean : messageList) {
				// A non-empty list needs a non-null category, since its value is stamped on every
				// message before storing.
				bean.setCategory(category.getValue());
			}

			// Replaces the whole category: stored messages of that category are deleted, then the
			// new list is inserted, so an empty list just clears it. Message authors are added
			// only when not already stored.
			synchronized (lock) {
				MessageBeanDao mDao = getMessageDao();
				ArrayList<MessageBean> localMsgs = getMessages(category);
				if (localMsgs != null && !localMsgs.isEmpty()) {
					mDao.deleteInTx(localMsgs);
				}
				mDao.insertOrReplaceInTx(messageList);

				UserBeanDao userDao = getUserDao();
				for (MessageBean message : messageList) {
					if (message != null) {
						saveUserIfAbsent(userDao, message.getUser());
					}
				}
			}

		}
	}

	/**
	 * 保存体验feeds信息
	 */
	public void saveFeeds(ArrayList<FeedMVBean> feeds) {
		// On the main thread the clear and each insert are queued in order on the one worker, so
		// the clear always runs first. A null or empty list still clears all feeds.
		clearFeeds();
		if (feeds != null && !feeds.isEmpty()) {
			for (FeedMVBean feed : feeds) {
				if (feed != null) {
					insertFeedBean(feed);
				}
			}
		}
	}

	/**
	 * 批量插入视频 耗时操作
	 */
	public void saveMediaList(List<MediaBean> mediaList, boolean isAsync) {
		if (mediaList != null && !mediaList.isEmpty()) {

			// The async path copies the list so later changes by the caller do not reach the
			// queued task. It queues even when already off the main thread. Entries that are null
			// or have no id are skipped.
			if (isAsync) {
				final List<MediaBean> medias = new ArrayList<MediaBean>();
				medias.addAll(mediaList);

				submitTask(new NamedTask("addMediaList") {
					@Override
					public void execute() {
						for (MediaBean m : medias) {
							if (m != null) {
								if (m.getId() != null) {
									saveMedia(m);
								}
							}
						}
					}
				});
			} else {
				for (MediaBean m : mediaList) {
					if (m != null) {
						if (m.getId() != null) {
							saveMedia(m);
						}
					}
				}
			}
		}
	}

	/**
	 * 保存user信息
	 */
	public long saveUser(UserBean userBean) {

		if (userBean == null) {
			return 0;
		}

		synchronized (lock) {

			// Returns the row id from insert-or-replace, or 0 for a null bean. Each non-null
			// platform bean is written alongside, so a user and its bindings are stored in one
			// locked section.
			long userID = getUserDao().insertOrReplace(userBean);

			// facebook
			ExternalPlatformBean facebookBean = userBean.getFacebook();
			if (facebookBean != null) {
				getExternalPlatformDao().insertOrReplace(facebookBean);
			}

			// qq
			ExternalPlatformBean qqBean = userBean.getQq();
			if (qqBean != null) {
				getExternalPlatformDao().insertOrReplace(qqBean);
			}

			// weibo
			ExternalPlatformBean weiboBean = userBean.getWeibo();
			if (weiboBean != null) {
				getExternalPlatformDao().insertOrReplace(weiboBean);
			}

			// weixin
			ExternalPlatformBean weixinBean = userBean.getWeixin();
			if (weixinBean != null) {
				getExternalPlatformDao().insertOrReplace(weixinBean);
			}
			return userID;
		}
	}

	/**
	 * 通过ID 获取MediaBean ，并联表查询出与bean相关的 userbean
	 */
	public MediaBean getMediaById(long mediaID) {
		// Returns null when no row exists; fillMediaRelations accepts null.
		MediaBeanDao mDao = getMediaDao();
		MediaBean mediaBean = mDao.load(mediaID);
		fillMediaRelations(mediaBean);
		return mediaBean;
	}

	protected MessageBeanDao getMessageDao() {
		MessageBeanDao mDao = daoSession.getMessageBeanDao();
		return mDao;
	}

	/**
	 * 保存media视频信息
	 */
	public void saveMedia(MediaBean media) {
		// Splits a media into its tables. The user is linked by id and inserted only if absent,
		// and weibo and facebook bindings are then merged. The spans for this media id are deleted
		// and re-inserted with the id set. The privacy config is keyed by the media id, and the
		// media row is written last. This method takes no lock of its own around the span, privacy
		// and media writes.
		if (media != null) {
			Long mid = media.getId();

			if (mid != null) {

				// media 与 user tables
				UserBean user = media.getUser();
				if (user != null) {
					Long userId = user.getId();

					if (userId != null) {

						media.setUserId(userId);

						saveUserIfAbsent(getUserDao(), user);//处理user（不能存在，存在则跳过）
						if (!TextUtils.isEmpty(user.getWeiboNewId())) {

							syncWeiboAccount(user);//处理追加的微播平台用户
						}
						if (!TextUtils.isEmpty(user.getFacebookNewId())) {
							syncFacebookAccount(user);//处理追加的Facebook用户
						}
					}

				}

				// url_spans tables
				List<URLSpanBean> urlList = media.getCaption_url_params();

				// The old spans are removed even when the new list is null. For example, media 42
				// with two spans drops every stored span with MediaId 42 and then inserts those
				// two, each stamped with 42.
				getURLSpanDao().queryBuilder()
						.where(URLSpanBeanDao.Properties.MediaId.eq(media.getId())).buildDelete()
						.executeDeleteWithoutDetachingEntities();
				if (urlList != null) {
					for (URLSpanBean url : urlList) {
						url.setMediaId(mid);
					}
					getURLSpanDao().insertOrReplaceInTx(urlList);
				}

				// privacy table
				MediaPrivacyConfigBean configBean = media.getPrivacy_config();

				if (configBean != null) {
					configBean.setId(mid);
					daoSession.getMediaPrivacyConfigBeanDao().insertOrReplaceInTx(new MediaPrivacyConfigBean[] { configBean });
				}

				getMediaDao().insertOrReplace(media);
			}
		}
	}

	/**
	 * 删除用户Bean
	 */
	public void deleteUserByName(String screenName) {
		// An empty name is not rejected here; getUserByName then returns null and the miss is
		// logged.
		if (screenName == null) {
			Debug.e(TAG, "deleteUser username is null");
		} else {
			synchronized (lock) {
				UserBean bean = getUserByName(screenName);
				if (bean == null) {
					Debug.e(TAG, "deleteUser can't find UserBean : " + screenName);
				} else {
					getUserDao().delete(bean);
				}
			}
		}
	}

	/**
	 * 单纯保存消息列表中的用户
	 */
	public void saveUsersOfMessages(ArrayList<MessageBean> messages) {

		// Stores only authors that have no row yet. The messages themselves are not written.
		if (messages != null) {

			UserBeanDao userDao = getUserDao();

			for (MessageBean message : messages) {
				if (message != null) {
					saveUserIfAbsent(userDao, message.getUser());
				}
			}
		}

	}

	/**
	 * 返回当前用户bean
	 */
	public UserBean getCurrentUser() {

		// Comes from the token keeper, not from this database, so it can differ from the stored
		// row.
		return AccessTokenKeeper.getCurrentUser();
	}

	/**
	 * 清空体验数据
	 */
	public void clearTransientData() {
		// On the main thread both clears are queued on the worker in this order.
		clearFeeds();
		clearMessages();
	}

	/**
	 * 删除媒体信息
	 */
	public void deleteMediaById(final long mediaId) {

		// Accepts zero, but deleteFeedsByMid ignores ids of zero or below, so feeds referencing
		// media 0 survive. Always queued.
		if (mediaId >= 0) {

			submitTask(new NamedTask("deleteMediaById") {
				@Override
				public void execute() {
					synchronized (lock) {
						//直接删除
						String sql = MediaBeanDao.Properties.Id.columnName + " = " + mediaId; // 直接拼接SQL语句
						getMediaDao().queryBuilder().where(new WhereCondition.StringCondition(sql)).buildDelete()
								.executeDeleteWithoutDetachingEntities();
						// The delete query leaves the session's cached media in place, so they
						// are dropped here; otherwise getMediaById would still return this one.
						getMediaDao().detachAll();
					}

					// Called after the media lock is released; deleteFeedsByMid takes the lock
					// again for its own delete.
					deleteFeedsByMid(mediaId);
				}
			});

		}

	}

	/**
	 * 删除媒体信息
	 */
	public void deleteMedia(final MediaBean media) {

		// Needs a non-null id, which is unboxed after the delete to find the feeds that reference
		// this media.
		if (media == null || media.getId() == null)
			return;

		submitTask(new NamedTask("deleteMedia") {
			@Override
			public void execute() {
				synchronized (lock) {
					getMediaDao().deleteInTx(new MediaBean[] { media });//在数据库中删除
				}

				long mediaId = media.getId();

				deleteFeedsByMid(mediaId);
			}
		});
	}

	/**
	 * 更新用户信息
	 */
	public void updateUser(UserBean userBean) {
		// Plain update by key under the lock; null is ignored.
		if (userBean != null) {

			synchronized (lock) {
				getUserDao().update(userBean);
			}
		}
	}

	/**
	 * 获取体验页面的trend数据
	 */
	@Nullable
	public ArrayList<FeedMVBean> getFeeds() {

		// Oldest insert time first. Each feed gets its media reloaded with relations, which is
		// null if that media has since been deleted.
		ArrayList<FeedMVBean> list = (ArrayList<FeedMVBean>) getFeedMVDao().queryBuilder()
				.orderAsc(FeedMVBeanDao.Properties.insertDBTime).build().list();
		if (list != null && !list.isEmpty()) {
			for (FeedMVBean feed : list) {
				feed.setMediaBean(getMediaById(feed.getMid()));
			}
		}

		return list;
	}

	/**
	 * 合并newData中的平台字段
	 */
	public void mergeUserPlatforms(UserBean newData) {

		// Preserves stored bindings that the new data lacks. A new bean with no weibo id keeps the
		// stored weibo object, and likewise for facebook. QQ and weixin fields are not preserved
		// this way. The update is issued whether or not a stored row was found.
		if (newData != null) {

			long id = newData.getId();
			UserBean olduser = getUserById(id);

			if (olduser != null) { // 用户数据已存在数据库中

				// 平台账号防覆盖, 即 账号不存在的平台信息 仍取使用已存在的
				if (TextUtils.isEmpty(newData.getWeiboNewId())) {
					newData.setWeibo(olduser.getWeibo());
				}
				if (TextUtils.isEmpty(newData.getFacebookNewId())) {
					newData.setFacebook(olduser.getFacebook());
				}
			}

			synchronized (lock) {
				getUserDao().update(newData);
			}
		}
	}

	/**
	 * 清空消息
	 */
	public void clearMessages() {
		// 通知主线程执行耗时操作提到线程池执行
		NamedTask task = new NamedTask("clearMessage") {
			@Override
			public void execute() {
				synchronized (lock) {
					getMessageDao().deleteAll();
				}
			}
		};

		// Same thread split as the other clears: queued on the main thread, inline elsewhere.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			executor.execute(task);
		} else {
			task.execute();
		}
	}

	/**
	 * Copies the four counts, nulls included, onto the stored row. With no stored row the whole
	 * bean is saved through saveUser.
	 */
	public void updateUserCounts(UserBean newData) {
		if (newData == null) {
			return;
		}

		UserBean local = getUserById(newData.getId());
		if (local != null) {
			local.setVideo_count(newData.getVideo_count());
			local.setRepost_count(newData.getRepost_count());
			local.setFollower_count(newData.getFollower_count());
			local.setFriend_count(newData.getFriend_count());
			synchronized (lock) {
				getUserDao().update(local);
			}
		} else {
			saveUser(newData);
		}
	}

	/**
	 * Empties the platform, media, feed, media recommend and URL span tables and clears the video
	 * cache. Users, messages, privacy configs and the remaining tables are kept.
	 */
	public void clearAllTables() {
		synchronized (lock) {
			getExternalPlatformDao().deleteAll();
			getMediaDao().deleteAll();
			getFeedMVDao().deleteAll();
			getMediaRecommendDao().deleteAll();
			getURLSpanDao().deleteAll();
			Application application = BaseApplication.getApplication();
			if (null != application) {
				ChaosManager.getInstance().clearCache(application, VideoCacheUtil.getProxy());
			}
		}
	}

	/**
	 * 数据库升级与降级处理
	 */
	class DatabaseHelper extends DaoMaster.DevOpenHelper {

		DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		/**
		 * Hands every DAO class of the schema to DbSchemaHelper so that all tables are migrated
		 * together from the old version.
		 */
		@Override
		public void onUpgrade(Database db, int oldVersion, int newVersion) {
			DbSchemaHelper.migrate((StandardDatabase) db, ExternalPlatformBeanDao.class,
					FeedMVBeanDao.class, HotBannerBeanDao.class, KEY_VALUEDao.class,
					MediaBeanDao.class, MediaPrivacyConfigBeanDao.class, MediaRecommendBeanDao.class,
					MessageBeanDao.class, URLSpanBeanDao.class, UserBeanDao.class);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			//兼容处理，例如：数据库版本降级导致应用无法启动
			// Runs inside the LocalDataManager constructor, before the instance exists, so the
			// tables are dropped on the database handed in.
			DaoMaster.dropAllTables(new StandardDatabase(db), true);
			// Recreates the schema; without this the database would be left with no tables after
			// the drop. All stored data is lost on a downgrade.
			onCreate(db);
		}
	}

}
