/*
 * Ordered request parameters kept in two parallel lists, where index i of keys matches index i of
 * values, plus file and header maps that callers fill through the getters. Each put keeps the
 * first value for a key, and remove drops both entries at one index so the lists stay aligned. The
 * pairs can be read back as a map, a URL-encoded query string or a JSON object.
 */
package com.renvozo.meipaimv.api;

import android.text.TextUtils;
import android.util.Log;

import com.renvozo.library.util.Debug.Debug;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {
	private ArrayList<String> keys = new ArrayList<String>();
	private ArrayList<String> values = new ArrayList<String>();
	private HashMap<String, File> files = new HashMap<String, File>();
	private HashMap<String, String> headers = new HashMap<String, String>();

	private boolean containsKey(String key) {
		return keys.contains(key);
	}

	private int indexOfKey(String key) {
		if (keys.contains(key))
			return keys.indexOf(key);
		return -1;
	}

	public String getKey(int index) {
		if (index >= 0 && index < keys.size())
			return keys.get(index);
		return "";
	}

	public HashMap<String, String> toMap() {
		HashMap<String, String> ret = new HashMap<String, String>(keys.size());
		for (int i = 0; i < keys.size() && i < values.size(); i++) {
			ret.put(keys.get(i), values.get(i));
		}
		return ret;
	}

	public void remove(String key) {
		int index = keys.indexOf(key);
		if (index >= 0) {
			keys.remove(index);
			values.remove(index);
		}
	}

	/**
	 * Numeric puts store the value's decimal text and, unlike put(String, String), do not reject
	 * an empty or null key.
	 */
	public void put(String key, double value) {
		if (!containsKey(key)) {
			keys.add(key);
			values.add(String.valueOf(value));
		}
	}

	public void put(String key, float value) {
		if (!containsKey(key)) {
			keys.add(key);
			values.add(String.valueOf(value));
		}
	}

	public void put(String key, int value) {
		if (!containsKey(key)) {
			keys.add(key);
			values.add(String.valueOf(value));
		}
	}

	public void put(String key, long value) {
		if (!containsKey(key)) {
			keys.add(key);
			values.add(String.valueOf(value));
		}
	}

	public void put(String key, String value) {
		// Skips an empty key, a null value or a key already present, so put("a","1") then
		// put("a","2") keeps "1"; an empty string value is accepted.
		if (!TextUtils.isEmpty(key) && (value != null) && !containsKey(key)) {
			keys.add(key);
			values.add(value);
		}
	}

	/**
	 * Joins pairs in insertion order with '&' through URLEncoder, so keys a and b with values "1"
	 * and "x y" give "a=1&b=x+y".
	 */
	public String toEncodedString() {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (int i = 0; i < size(); i++) {
			if (first) {
				first = false;
			} else {
				result.append("&");
			}
			String key = getKey(i);
			if (getValue(key) != null) {
				result.append(URLEncoder.encode(getKey(i)) + "=" + URLEncoder.encode(getValue(i)));
			} else {
				Log.e("encodeUrl", "key:" + key + " 's value is null");
			}
		}
		return result.toString();
	}

	public String getValue(int index) {
		if (index >= 0 && index < keys.size())
			return values.get(index);
		return null;
	}

	public String getValue(String key) {
		int index = indexOfKey(key);
		if (index >= 0 && index < keys.size())
			return values.get(index);
		return null;
	}

	public ArrayList<String> getValues() {
		return values;
	}

	public int size() {
		return keys.size();
	}

	public String toJson() {
		// Every value is written as a JSON string, so put("id", 5) yields {"id":"5"}.
		JSONObject json = new JSONObject();
		int keyCount = keys.size();
		int valueCount = values.size();
		for (int i = 0; i < keyCount && i < valueCount; i++) {
			try {
				json.put(keys.get(i), values.get(i));
			} catch (JSONException e) {
				Debug.error(e);
			}
		}
		return json.toString();
	}

	public HashMap<String, File> getFiles() {
		return files;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

}
