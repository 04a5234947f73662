/*
 * Carries a single public dispatch_video string, read and written directly without accessors.
 */
package com.renvozo.meipaimv.bean;

public class DispatchVideoBean extends BaseBean {
	
	public String dispatch_video;

}
