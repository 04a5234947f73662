/*
 * Shows user search results in a header-aware RecyclerView list and handles follow, unfollow and
 * opening a homepage from each row. Rows are read from the users list, which setUsers replaces or
 * extends under a lock with matching range notifications. A follow click changes the row at once
 * through updateFollowing and then asks FollowController to send the request. The controller calls
 * back into onFollowStateChanged, which reuses updateFollowing to correct the row. Each row's
 * UserBean is tagged onto the follow button and, under the view-id key, onto the item view, so
 * click listeners recover the user from the clicked view.
 */
package com.renvozo.meipaimv.community.search.follow;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.tag.RoundedBitmapCache;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.homepage.HomepageLauncher;
import com.renvozo.meipaimv.community.widget.FollowAnimButton;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.glide.GlideHelper;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NotificationTipsUtil;
import com.renvozo.meipaimv.util.ThumbnailUrlUtils;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户搜索 adapter
 */
public class UserSearchAdapter extends HeaderFooterAdapter implements FollowStateListener {

	//--------------------------------------------------------
	// UI
	//--------------------------------------------------------
	private BaseFragment fragment;

	//--------------------------------------------------------
	// 数据
	//--------------------------------------------------------
	final private Object lock = new Object();
	//用戶数据
	private ArrayList<UserBean> users;
	/**
	 * Built in the constructor with this adapter as its listener, so request results come back
	 * through onFollowStateChanged.
	 */
	private final FollowController followController;

	public UserSearchAdapter(@NonNull BaseFragment fragment, @NonNull RecyclerListView recyclerView) {
		super(recyclerView);
		this.fragment = fragment;
		this.followController = new FollowController(this);
	}

	//关注按钮监听
	private final View.OnClickListener followClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks within 200 ms of the previous one are ignored. After that the checks run in
			// order: live activity, then login (else the login screen opens), then network (else a
			// toast is shown and nothing is sent).
			if (!ToastUtils.isFastClick(200L)) {
				FragmentActivity activity = fragment.getActivity();
				if (ActivityUtils.isAlive(activity)) {
					if (!AccessTokenKeeper.isLoggedIn()) {
						LoginLauncher.launch(activity);
					} else {
						if (!NetworkUtils.isNetworkAvailable(MeiPaiApplication.getApplication())) {
							com.renvozo.meipaimv.util.ToastUtils.showNetworkErrorToast(MeiPaiApplication.getApplication());
						} else {
							if (v.getTag() != null) {
								final UserBean user = (UserBean) v.getTag();
								final long userId = user.getId();
								// A null following flag counts as not followed. Unfollowing asks
								// for confirmation and changes the row only when the positive
								// button is picked; following changes the row immediately and
								// shows the follow tips before sending.
								boolean hasFollowed = user.getFollowing() != null && user.getFollowing();
								if (hasFollowed) {
									AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(MeiPaiApplication.getApplication());
									builder.setMessage(R.string.ensure_cancel_follow);
									builder.setNegativeButton(activity.getString(R.string.cancel), null)
											.setPositiveButton(activity.getString(R.string.button_sure), new AlertDialogFragment.ItemClickListener() {
												@Override
												public void onItemSelected(int item) {
													//取消关注用户
													updateFollowing(user.getId(), false);
													followController.unfollow(userId);
												}
											});
									AlertDialogFragment dialogFragment = builder.create();
									dialogFragment.show(activity.getSupportFragmentManager(), AlertDialogFragment.TAG);
								} else {
									//添加关注用户
									updateFollowing(user.getId(), true);
									NotificationTipsUtil.showFollowTips(fragment.getActivity(), fragment.getChildFragmentManager());
									followController.follow(userId);
								}
							}
						}
					}
				}
			}
		}
	};

	//用户item点击监听
	private View.OnClickListener userClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The user is stored under the item view's own id as tag key because the plain tag of
			// the item view holds the view holder, set in createItemViewHolder2.
			Object tag = v.getTag(v.getId());
			if (tag instanceof UserBean) {
				UserBean user = (UserBean) v.getTag(v.getId());
				openHomepage(user);
			}
		}
	};

	private void openHomepage(UserBean user) {
		// A second open within 500 ms is dropped, so a double tap launches only one homepage.
		if (ToastUtils.isFastClick(500L)) {
			return;
		}

		if (user != null) {
			HomepageLauncher.launch(
					fragment.getActivity(),
					new HomepageLaunchParams.Builder(user).setStatisticsFrom(5).build()
			);
		}
	}


	//构建视频数量
	private String buildVideoCountText(UserBean user) {
		if (user == null) {
			return "";
		}

		final String videoCountText = String.valueOf(user.getVideo_count());
		// The label from resources is joined directly to the number with no separator, e.g. the
		// label followed by 12 for a video_count of 12.
		return MeiPaiApplication.getApplication().getResources().getString(R.string.search_unity_products_count) + videoCountText;
	}

	//构建用户ID文本
	private String buildUserIdText(UserBean user) {
		if (user == null) {
			return "";
		}

		final String idText = String.valueOf(user.getId());
		return MeiPaiApplication.getApplication().getResources().getString(R.string.search_unity_userid) + idText;
	}

	//构建粉丝数文本
	private String buildFansCountText(UserBean user) {
		if (user == null) {
			return "";
		}

		final String countText = String.valueOf(user.getFollower_count());
		if (TextUtils.isEmpty(countText)) {
			return "";
		} else {
			return MeiPaiApplication.getApplication().getResources().getString(R.string.search_unity_fans_count) + countText;
		}
	}


	@Override
	protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder2(parent, viewType);
	}

	public ArrayList<UserBean> getUsers() {
		return users;
	}

	/**
	 * Finds the first user with the given id, sets its following flag and refreshes only that row.
	 * Adapter positions are shifted by the header count: with one header, the user at index 2 is
	 * position 3. Does nothing when the list is null or the id is absent.
	 */
	public void updateFollowing(final long id, boolean isFollowing) {
		if (users == null) {
			return;
		}
		//当前数据源中的位置索引
		int currentPosition = getHeaderCount() + 0;
		for (int i = 0; i < users.size(); i++) {
			final UserBean user = users.get(i);
			if (user != null && user.getId() == id) {
				user.setFollowing(isFollowing);
				notifyItemChanged(currentPosition);
				break;
			}
			currentPosition++;
		}
	}

	@Override
	protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindUserItem((SearchResultViewHolder) holder, position);
	}

	protected void bindUserItem(SearchResultViewHolder holder, int position) {
		UserBean user = this.users.get(position);
		holder.itemView.setTag(holder.itemView.getId(), user);
		//显示用户昵称
		String nickName = user.getScreen_name();
		// A missing name, or the literal text "null" in any case, is shown as empty.
		if (TextUtils.isEmpty(nickName) || "null".equalsIgnoreCase(nickName)) {
			nickName = "";
		}
		holder.nameView.setText(nickName);
		//显示用户头像
		Glide.with(fragment).load(ThumbnailUrlUtils.getThumbUrl90(user.getAvatar()))
				.apply(RequestOptions.circleCropTransform().placeholder(RoundedBitmapCache.loadCircularDrawable(holder.avatarView.getContext(), R.drawable.icon_avatar_middle)))
				.into(holder.avatarView);
		//设置性别
		String gender = user.getGender();
		if (!TextUtils.isEmpty(gender)) {
			// Gender "f" or "m" in any case selects an icon; any other value leaves that image
			// view unchanged.
			if (gender.equalsIgnoreCase("f")) {
				//女
				GlideHelper.setPlaceholderResource(holder.verifiedIconView, R.drawable.ic_sex_female);
			} else if (gender.equalsIgnoreCase("m")) {
				GlideHelper.setPlaceholderResource(holder.verifiedIconView, R.drawable.ic_sex_male);
			}
		}
		//显示描述
		String description = user.getDescription();
		if (TextUtils.isEmpty(description)) {
			holder.levelView.setVisibility(View.GONE);
		} else {
			holder.levelView.setText(description);
			holder.levelView.setVisibility(View.VISIBLE);
		}
		//显示粉丝数量
		holder.worksCountView.setText(buildFansCountText(user));
		//显示userId
		holder.descriptionView.setText(buildUserIdText(user));
		//显示视频数量
		holder.fansCountView.setText(buildVideoCountText(user));
		//设置关注状态
		holder.followButton.setTag(user);
		// Followed users hide the follow button and show the right-arrow view instead; the arrow
		// view is null-checked because it is looked up by id and may be absent.
		if (user.getFollowing() != null && user.getFollowing()) {
			holder.followButton.setVisibility(View.GONE);
			if (holder.genderIconView != null) {
				holder.genderIconView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.followButton.setVisibility(View.VISIBLE);
			if (holder.genderIconView != null) {
				holder.genderIconView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onFollowStateChanged(Long userId, boolean isFollowing) {
		updateFollowing(userId, isFollowing);
	}

	@MainThread
	public void setUsers(List<UserBean> users, boolean append) {
		// Counted before the lock from the incoming list and used as the number of inserted rows.
		int insertOrRemoveCount = users != null ? users.size() : 0;

		synchronized (lock) {
			// Without append, the old rows are cleared and reported removed from just after the
			// headers, before any new rows are inserted.
			if (!append && this.users != null && !this.users.isEmpty()) {
				final int oldUsersSize = this.users.size();
				this.users.clear();
				notifyItemRangeRemoved(getHeaderCount(), oldUsersSize);
			}
			if (users != null && !users.isEmpty()) {
				if (this.users == null) {
					this.users = new ArrayList<>();
				}
				//插入位置为原有数据之后
				final int insertStart = getBasicItemCount() + getHeaderCount();
				this.users.addAll(users);
				notifyItemRangeInserted(insertStart, insertOrRemoveCount);
			}
		}

	}

	/**
	 * Inflates one result row, looks up its views and attaches the shared click listeners, so no
	 * listener is created per bind.
	 */
	protected SearchResultViewHolder createItemViewHolder2(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_search_result, parent, false);
		SearchResultViewHolder holder = new SearchResultViewHolder(itemView);
		holder.avatarView = (ImageView) itemView.findViewById(R.id.item_friend_head_pic);
		holder.verifiedIconView = (ImageView) itemView.findViewById(R.id.item_friend_sex);
		holder.nameView = (TextView) itemView.findViewById(R.id.item_friend_name);
		//显示用户ID
		holder.descriptionView = (TextView) itemView.findViewById(R.id.item_friend_userid);
		//显示作品数量
		holder.fansCountView = (TextView) itemView.findViewById(R.id.item_friend_productions);
		//显示粉丝数量
		holder.worksCountView = (TextView) itemView.findViewById(R.id.item_friend_fans_amount);
		//显示关注按钮
		holder.followButton = (FollowAnimButton) itemView.findViewById(R.id.item_friend_to_follow);
		holder.genderIconView = (ImageView) itemView.findViewById(R.id.right_arrow_view);
		//显示用户简介
		holder.levelView = (TextView) itemView.findViewById(R.id.item_friend_reason);

		holder.followButton.setOnClickListener(followClickListener);
		itemView.setOnClickListener(userClickListener);
		itemView.setTag(holder);
		return holder;
	}

	public void clearUsers() {
		synchronized (lock) {
			if (users != null && !users.isEmpty()) {
				users.clear();
				// Notifies a full refresh rather than a range removal; nothing is notified when
				// the list is already null or empty.
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getBasicItemCount() {
		return users == null ? 0 : users.size();
	}
}
