package com.renvozo.library.analytics.upload;

import android.support.annotation.NonNull;

import com.renvozo.library.analytics.sdk.http.HttpClient;

/**
 * Upload callback.
 */
public interface UploadCallback {

	/**
	 * @param spendTime Upload spend-time, Millisecond.
	 * @param resultData Return data of Upload request.
	 */
	void onUploadResult(long spendTime, @NonNull HttpClient.HttpResponse resultData);
}
