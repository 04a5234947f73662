/*
 * Holds the result of a version check: a version string, a download url, a description, an alert
 * flag, a caption and a raw JSON object. Every field is a plain nullable field with a getter and
 * setter.
 */
package com.renvozo.meipaimv.bean;

import org.json.JSONObject;

public class VersionBean extends BaseBean {
	private String version;
	private String url;
	private String description;
	/**
	 * Declared as Integer rather than int, so an absent value stays null instead of becoming 0.
	 */
	private Integer open_alert;

	private String caption;

	private JSONObject check_auth;

	public String getCaption() {
		return caption;
	}

	public JSONObject getCheck_auth() {
		return check_auth;
	}

	public String getDescription() {
		return description;
	}

	public Integer getOpen_alert() {
		return open_alert;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setCheck_auth(JSONObject check_auth) {
		this.check_auth = check_auth;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setOpen_alert(Integer open_alert) {
		this.open_alert = open_alert;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
