/*
 * Every bean class here extends this one, either directly or through BaseCommentBean, so each is
 * Serializable and Cloneable and can carry an optional TriggerRedirectBean.
 */
package com.renvozo.meipaimv.bean;

import java.io.Serializable;

public class BaseBean implements Serializable, Cloneable{

	private TriggerRedirectBean trigger_redirect;
	
	/**
	 * Object.clone copies fields by reference, so a clone shares the same TriggerRedirectBean.
	 * Because the class implements Cloneable, the exception is not thrown here.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public TriggerRedirectBean getTrigger_redirect() {
		return trigger_redirect;
	}

	public void setTrigger_redirect(TriggerRedirectBean trigger_redirect) {
		this.trigger_redirect = trigger_redirect;
	}
}
