/*
 * Holds one client's Messenger together with the upload beans queued for it. The messenger can be
 * replaced when the client registers again, while the bean list stays.
 */
package com.renvozo.mtuploader.client;

import android.os.Messenger;
import android.support.annotation.NonNull;

import com.renvozo.mtuploader.bean.MtUploadBean;

import java.util.LinkedList;

public class ClientInfo {
	private final LinkedList<MtUploadBean> uploadBeans = new LinkedList<>();
	private Messenger messenger;

	public ClientInfo(Messenger messenger) {
		this.messenger = messenger;
	}

	public Messenger getMessenger() {
		return messenger;
	}

	void setMessenger(Messenger messenger) {
		this.messenger = messenger;
	}

	/**
	 * Duplicates, judged by MtUploadBean.equals, are ignored, so each bean is listed once.
	 */
	public void addUploadBean(MtUploadBean uploadBean) {
		if (!uploadBeans.contains(uploadBean)) {
			uploadBeans.add(uploadBean);
		}
	}

	@NonNull
	public LinkedList<MtUploadBean> getUploadBeans() {
		return uploadBeans;
	}

	public void removeUploadBean(MtUploadBean uploadBean) {
		uploadBeans.remove(uploadBean);
	}
}
