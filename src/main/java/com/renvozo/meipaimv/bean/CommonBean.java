/*
 * Collects many independent values: ids, media and link strings, a status code, block and ban
 * flags, a price, tips and a few other flags. Nothing in the class ties these together or checks
 * them. Each field has one plain getter and setter, and every boolean getter starts with "is".
 */
package com.renvozo.meipaimv.bean;

public class CommonBean extends BaseBean{

	/**
	 * Every field that is not a String is a primitive. Unset flags therefore read as false and
	 * status and price_ali read as 0, so a missing value cannot be told apart from an explicit
	 * false or 0.
	 */
	private String id;
	private String video;
	private String pic;
	/**
	 * status is a bare int with no constants defined in this class, so its meaning rests entirely
	 * on whoever sets it.
	 */
	private int status;
	private String audio;
	private String url;
	private String tips;
	private String phone;
	private boolean result;
	private boolean blocking;
	private boolean blocked_by;
	private String default_share;
	/**
	 * A double holds amounts in binary floating point, so decimal prices can round. For example,
	 * 0.1 + 0.2 is not exactly 0.3.
	 */
	private double price_ali;
	private String ext;
	private String screen_name;
	private boolean is_allowed;
	private boolean is_available;
	private boolean is_banned;//是否禁言
	private boolean is_can_ban;//是否能禁言
	private boolean m_plan;

	private boolean is_strong;



	public boolean isM_plan() {
		return m_plan;
	}

	public void setM_plan(boolean m_plan) {
		this.m_plan = m_plan;
	}

	/**
	 * This getter is named after the field itself, unlike the isIs_ form used for is_banned,
	 * is_allowed and the other is_ fields. Callers and any tool that looks up accessors by name
	 * must use this exact name.
	 */
	public boolean is_can_ban() {
		return is_can_ban;
	}
	public boolean isIs_strong() {
		return is_strong;
	}

	public void setIs_strong(boolean is_strong) {
		this.is_strong = is_strong;
	}
	public void setIs_can_ban(boolean is_can_ban) {
		this.is_can_ban = is_can_ban;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}


	public boolean isBlocking() {
		return blocking;
	}

	public void setBlocking(boolean blocking) {
		this.blocking = blocking;
	}
	
	public boolean isBlocked_by() {
		return blocked_by;
	}

	public void setBlocked_by(boolean blocked_by) {
		this.blocked_by = blocked_by;
	}

	public String getDefault_share() {
		return default_share;
	}

	public void setDefault_share(String default_share) {
		this.default_share = default_share;
	}
	
	public double getPrice_ali() {
		return price_ali;
	}

	public void setPrice_ali(double price_ali) {
		this.price_ali = price_ali;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public boolean isIs_allowed() {
		return is_allowed;
	}

	public void setIs_allowed(boolean is_allowed) {
		this.is_allowed = is_allowed;
	}

	public boolean isIs_available() {
		return is_available;
	}

	public void setIs_available(boolean is_available) {
		this.is_available = is_available;
	}

	public boolean isIs_banned() {
		return is_banned;
	}

	public void setIs_banned(boolean is_banned) {
		this.is_banned = is_banned;
	}

}
