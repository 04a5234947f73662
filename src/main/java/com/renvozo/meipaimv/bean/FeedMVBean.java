/*
 * Pairs a media id with an insertion time for storage through FeedMVBeanDao. It also carries a
 * MediaBean that exists in memory only.
 */
package com.renvozo.meipaimv.bean;

public class FeedMVBean extends BaseBean{

	private Long mid;
	
	private Long insertDBTime;
	
	/**
	 * This field is not among the DAO's columns, so it is never stored, and a bean loaded from the
	 * database has it null until set.
	 */
	private MediaBean mediaBean;//非数据库
	
	public FeedMVBean (){}
	
	public FeedMVBean(Long mid ,Long insertDBTime){
		this.mid = mid;
		this.insertDBTime = insertDBTime;
	}

	public Long getInsertDBTime() {
		return insertDBTime;
	}

	public MediaBean getMediaBean() {
		return mediaBean;
	}

	public Long getMid() {
		return mid;
	}

	public void setInsertDBTime(Long insertDBTime) {
		this.insertDBTime = insertDBTime;
	}

	public void setMediaBean(MediaBean mediaBean) {
		this.mediaBean = mediaBean;
	}

	public void setMid(Long mid) {
		this.mid = mid;
	}
	
	
}
