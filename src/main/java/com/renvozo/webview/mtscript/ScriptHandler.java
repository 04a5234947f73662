package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.webview.callback.WebViewHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.ResultCallback;
import com.renvozo.webview.utils.GsonUtils;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.WebH5ModuleUtils;
import com.renvozo.webview.utils.WebViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ScriptHandler {
	private final WeakReference<Activity> activityRef;// Reference to the Activity used to run on the UI thread.
	/**
	 * Held weakly so a handler that outlives the page does not keep the WebView alive; every use
	 * must allow for null.
	 */
	private final WeakReference<CommonWebView> webViewRef;
	private final Uri uri;
	protected WebViewHandler jsCallback;// The JS callback.
	
	public ScriptHandler(Activity activity, CommonWebView mtWebView, Uri uri) {
		this.activityRef = new WeakReference<Activity>(activity);
		this.webViewRef = new WeakReference<CommonWebView>(mtWebView);
		this.uri = uri;
	}
	
	/**
	 * Replaces the {@code "#"} character with {@code "@_@"} so that it is not taken
	 * as the start of the URI fragment; decode the string when you need it.
	 * @see #decodeHash(String)
	 */
	private String encodeHash(String str) {
		return str.replaceAll("#", "@_@");
	}
	
	/**
	 * Decode the {@code "#"} hash character, see encodeHash.
	 * @see #encodeHash(String)
	 */
	private String decodeHash(String str) {
		return str.replaceAll("@_@", "#");
	}
	
	/**
	 * The map as JSON with its {@code "#"} characters decoded; null for null.
	 */
	protected String decodeHash(HashMap map) {
		return map == null ? null : decodeHash(toJson(map));
	}
	
	/**
	 * Set the JsCallback object.
	 */
	public void setCallback(WebViewHandler callback) {
		this.jsCallback = callback;
	}
	
	/**
	 * Run a runnable on the UI thread.
	 * Delegates to Activity.runOnUiThread; does nothing if the activity is gone.
	 */
	public void runOnUiThread(Runnable runnable) {
		Activity activity = activityRef.get();
		if (activity != null) {
			activity.runOnUiThread(runnable);
		}
	}
	
	/**
	 * Runs the command; return {@code true} when it was taken.
	 */
	public abstract boolean runCommand();
	
	/**
	 * A null object becomes "{}" rather than the "null" Gson would write, so JavaScript always
	 * receives an object.
	 */
	protected String toJson(Object obj) {
		if (obj == null) {
			return "{}";
		}
		return GsonUtils.getGson().toJson(obj);
	}
	
	public <T extends UnProguard> void sendResult(final ModelCallback<T> callback) {
		if (callback == null) {
			return;
		}
		// With a handler id the parameters are fetched from the page by script and the callback
		// runs later; without one they are read from the URI query and the callback runs at once.
		if (hasHandler()) {
			final CommonWebView webView = getWebView();
			// If the WebView has been collected the callback is never called.
			if (webView != null) {
				webView.executeJavascript(getParamsScript(), new ResultCallback() {
					@Override
					public void onResult(String json) {
						callback.parseJson(json);
					}
				});
			}
		} else {
			HashMap<String, Object> params = getParamMap();
			String json = null;
			// An empty query gives a null map, so parseJson gets null and the model falls back to
			// a default instance.
			if (params != null) {
				json = GsonUtils.getGson().toJson(params);
			}
			callback.parseJson(json);
		}
	}

	/**
	 * Return {@code true} if the {@link ScriptHandler} is async, else return {@code false}.
	 */
	public abstract boolean isAsync();
	
	/**
	 * Load the url.
	 * @param url
	 */
	public synchronized void loadUrl(final String url) {
		if (!TextUtils.isEmpty(url)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CommonWebView wv = webViewRef.get();
					if (wv != null) {
						wv.loadUrl(url);
					}
				}
			});
		}
	}
	
	/**
	 * Get the parameter value with the specified name in the query string.
	 * @param name
	 */
	public String getQueryParam(String name) {
		if (uri != null) {
			// The URI is re-parsed with "#" encoded so that a "#" inside a value is not cut off as
			// a fragment; for example "a=1#2" yields "1#2" and not "1".
			String uriStr = encodeHash(uri.toString());
			Uri uri2 = Uri.parse(uriStr);
			String param = uri2.getQueryParameter(name);
			// An empty value is returned as null, not as "".
			if (!TextUtils.isEmpty(param)) {
				return decodeHash(param);
			}
		}
		return null;
	}
	
	/**
	 * Return the decoded uri for this end-request string.
	 */
	protected String getDecodedUrl() {
		return uri == null ? null : Uri.decode(uri.toString());
	}
	
	public String getPostMessageScript() {
		return "javascript:MTJs.postMessage({"
                +"handler: "+getHandlerScriptValue()+"});";
	}
	
	/**
	 * Returns the handler as a JavaScript literal: numbers are kept as they are,
	 * any other value is written as a quoted string.
	 */
	private String getHandlerScriptValue() {
		String handler = getHandler();
		// Only an optional minus sign and digits count as a number; "12" stays 12, while "12a"
		// becomes "\"12a\"", which also escapes quotes in the value.
		if (handler.matches("-?\\d+")) {
			return handler;
		}
		return JSONObject.quote(handler);
	}
	
	/**
	 * Return {@code true} if the page currently loaded in the WebView is a trusted url, else return {@code false}.
	 */
	public boolean isTrustedUrl() {
		CommonWebView wv = webViewRef.get();
		return (wv != null) && WebH5ModuleUtils.isTrustedUrl(wv.getUrl());
	}
	
	/**
	 * If not available, return <code>null</code>.
	 */
	public HashMap<String, Object> getParamMap() {
		String param = null;
		if (uri != null) {
			//Replace the hash symbol("#") with the "@_@" to maintain the parameters.
			String uriStr = encodeHash(uri.toString());
			Uri uri2 = Uri.parse(uriStr);
			
			Set<String> paramNames = uri2.getQueryParameterNames();
			// No query parameters gives null, not an empty map.
			if (paramNames == null || paramNames.size() <= 0) {
				return null;
			}
			HashMap<String, Object> paramMap = new HashMap<String, Object>(paramNames.size());
			for (String name : paramNames) {
				param = getQueryParam(name);
				// Empty values are stored as null, because getQueryParam turns "" into null.
				if (TextUtils.isEmpty(param)) {
					paramMap.put(name, param);
				} else {
					//To determine whether json, common string.
					try {
						JSONObject jsonObj = new JSONObject(param);
						HashMap<String, Object> jsonMap = new HashMap<String, Object>();
						for (Iterator<String> iterator = jsonObj.keys(); iterator.hasNext();) {
							String key = String.valueOf(iterator.next());
							// Nested values stay as org.json types, not converted maps or lists.
							jsonMap.put(key, jsonObj.get(key));
						}
						paramMap.put(name, jsonMap);
						Debug.i("MTScript", "getParamMap, is jsonObject");
					} catch (Exception e) {
						try {
							JSONArray jsonArray = new JSONArray(param);
							List<String> jsonList = new ArrayList<String>(jsonArray.length());
							for (int i = 0; i < jsonArray.length(); i++) {
								// Array elements are all turned into strings, so nested objects or
								// numbers lose their type.
								jsonList.add(jsonArray.getString(i));
							}
							paramMap.put(name, jsonList);
							Debug.i("MTScript", "getParamMap, is jsonArray");
						} catch (Exception ee) {
							paramMap.put(name, param);
							Debug.i("MTScript", "getParamMap, is normal string");
						}
					}
				}
			}
			return paramMap;
		}
		return null;
	}
	
	public String getHandler() {
		String handler = getQueryParam("handler");
		if (TextUtils.isEmpty(handler)) {
			// A missing handler defaults to "0", so getHandler never returns empty; use hasHandler
			// to tell a real id from the default.
			handler = "0";
		}
		return handler;
	}
	
	/**
	 * Return true if there is a {@code handler} parameter, else return false.
	 */
	public boolean hasHandler() {
		String handler = getQueryParam("handler");
		return !TextUtils.isEmpty(handler);
	}
	
	/**
	 * It is usually the "MTJs.getParams(handlerCode)".
	 */
	public String getParamsScript() {
		return "MTJs.getParams(" + getHandlerScriptValue() + ")";
	}
	
	/**
	 * The activity reference, may be {@code null}.
	 */
	public Activity getActivity() {
		return activityRef.get();
	}
	
	/**
	 * Return the WebView reference, may be {@code null}.
	 */
	public CommonWebView getWebView() {
		return webViewRef.get();
	}
	
	public Uri getUri() {
		return uri;
	}
	
	/**
	 * Parses a JSON result into modelClass and hands it to onModelParsed; being an inner class, it
	 * is bound to its ScriptHandler.
	 */
	public abstract class ModelCallback<T extends UnProguard> {
		private Class<T> modelClass;
		
		public ModelCallback(Class<T> modelClass) {
			this.modelClass = modelClass;
			checkModelClass();
		}
		
		/**
		 * In debug builds only, fails at construction if modelClass cannot be created through a
		 * public no-argument constructor, which parseJson needs for its fallback.
		 */
		protected void checkModelClass() {
			if (WebViewUtils.isDebugBuild()) {
				if (modelClass != null) {
					try {
						modelClass.newInstance();// validation.
					} catch (Exception e) {
						throw new IllegalArgumentException("代码错误:当前的参数模型class, 对外不可见! 请修改class的可见性 eg:[public static class Model implements UnProguard]");
					}
				}
			}
		}
		
		protected abstract void onModelParsed(T model);
		
		protected void parseJson(String json) {
			Debug.i("MTScript", "Auto parse json:" + json);
			UnProguard base = GsonUtils.fromJson(json, modelClass);
			// A null, empty or invalid json makes Gson return null or throw, so a default instance
			// is used instead.
			if (base == null) {
				Debug.w("MTScript", "Auto parse json to model failed, use the default model instance.");
				try {
					base = modelClass.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// onModelParsed is skipped only when neither parsing nor creating an instance worked.
			if (base != null) {
				onModelParsed((T) base);
			}
		}
	}
}
