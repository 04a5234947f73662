package com.renvozo.meipaimv.bean;

/**
 * Bundles the display text and beans for one item. The holder object is fixed at construction;
 * every other field starts null. It is the feed cell the view models read as a FeedItemBean:
 * subtitle is its type, title its caption, cover its preview.
 */
public class ItemHolder<BaseBean> extends FeedItemBean {
	private final Object holder;
	private Float score;
	private String title;
	private String subtitle;
	private String content;
	private String hint;
	private String iconUrl;
	private MediaBean mediaBean;
	private UserBean userBean;
	private String cover;
	private String size;

	/**
	 * holder is stored as given and never replaced.
	 */
	public ItemHolder(Object holder) {
		this.holder = holder;
	}

	public Object getHolder() {
		return holder;
	}

	public void setMediaBean(MediaBean bean) {
		this.mediaBean = bean;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getHint() {
		return hint;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public Float getScore() {
		return score;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public MediaBean getMediaBean() {
		return mediaBean;
	}

	public UserBean getUserBean() {
		return userBean;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setSize(String size) {
		this.size = size;
	}

	@Override
	public String getType() {
		return subtitle;
	}

	@Override
	public MediaBean getMedia() {
		return mediaBean;
	}

	@Override
	public UserBean getUser() {
		return userBean;
	}

	@Override
	public String getCaption() {
		return title;
	}

	@Override
	public String getPreviewUrl() {
		return cover;
	}

}
