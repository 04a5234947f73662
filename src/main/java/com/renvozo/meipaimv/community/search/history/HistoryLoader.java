/*
 * Reads the saved search keywords from SettingConfig on a background thread, parses them as a JSON
 * array of strings and hands the list to a callback on the main thread. clearCallback drops the
 * callback, so a load that finishes after its owner is released delivers nothing.
 */
package com.renvozo.meipaimv.community.search.history;

import android.os.AsyncTask;

import com.renvozo.meipaimv.config.SettingConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 历史记录加载器
 */
class HistoryLoader {

	private HistoryLoadCallback callback;

	public void clearCallback() {
		callback = null;
	}

	public void loadHistory(HistoryLoadCallback callback) {
		this.callback = callback;
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				return loadHistoryInBackground(params);
			}

			protected List<String> loadHistoryInBackground(Void... params) {
				final String keywordStr = SettingConfig.getSearchUnityHistoryInfo();
				// A null value or the "-1" marker written when history is cleared yields null, and
				// so does a JSON parse failure.
				if (keywordStr == null || keywordStr.equals("-1")) {
					return null;
				}

				try {
					JSONArray jsonArray = new JSONArray(SettingConfig.getSearchUnityHistoryInfo());
					List<String> historyKeywords = new ArrayList<>();
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							historyKeywords.add(jsonArray.getString(i));
						}
					}
					return historyKeywords;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<String> strings) {
				deliverResult(strings);
			}

			protected void deliverResult(List<String> history) {
				// The callback field is read when the task finishes, so the latest loadHistory or
				// clearCallback call decides who receives this result.
				if (HistoryLoader.this.callback != null) {
					HistoryLoader.this.callback.onHistoryLoaded(history);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	interface HistoryLoadCallback {
		void onHistoryLoaded(List<String> history);
	}
}
