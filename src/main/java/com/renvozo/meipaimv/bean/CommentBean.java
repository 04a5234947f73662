/*
 * Carries one comment's server fields (id, content, author, counts and like state) on top of the
 * reply and danmu data from BaseCommentBean. Replies nest as a list of this same type in
 * sub_comment, so a thread can be walked recursively through getSub_comment.
 */
package com.renvozo.meipaimv.bean;

import java.util.List;

public class CommentBean extends BaseCommentBean {

	/**
	 * Every field here is boxed, so each reads as null until set. Callers that unbox liked,
	 * like_count, sub_count or the ids must check for null first.
	 */
	private Long created_at;
	private String content;
	private Boolean liked;
	private Boolean disliked;
	private Long like_count;
	private Long sub_count;
	private Long media_id;
	private Long id;
	private UserBean user;
	private List<CommentBean> sub_comment;

	public String getContent() {
		return content;
	}

	public Long getCreated_at() {
		return created_at;
	}

	public Boolean getDisliked() {
		return disliked;
	}

	public Long getId() {
		return id;
	}

	public Long getLike_count() {
		return like_count;
	}

	public Boolean getLiked() {
		return liked;
	}

	public Long getMedia_id() {
		return media_id;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller that changes it also changes this
	 * bean. The result is null when no replies were set.
	 */
	public List<CommentBean> getSub_comment() {
		return sub_comment;
	}

	public Long getSub_count() {
		return sub_count;
	}

	public UserBean getUser() {
		return user;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreated_at(Long created_at) {
		this.created_at = created_at;
	}

	public void setDisliked(Boolean disliked) {
		this.disliked = disliked;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLike_count(Long like_count) {
		this.like_count = like_count;
	}

	public void setLiked(Boolean liked) {
		this.liked = liked;
	}

	public void setMedia_id(Long media_id) {
		this.media_id = media_id;
	}

	public void setSub_comment(List<CommentBean> sub_comment) {
		this.sub_comment = sub_comment;
	}

	public void setSub_count(Long sub_count) {
		this.sub_count = sub_count;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}
}
