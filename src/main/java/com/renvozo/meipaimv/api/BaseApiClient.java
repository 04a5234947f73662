/*
 * Base for the endpoint clients: it keeps the caller's OAuth token and routes every request
 * through a private dispatcher. send and sendMultipart pass the URL, parameters, files and headers
 * to RequestDispatcher.dispatch, which either queues doRequest on the ApiNetClient thread pool or
 * runs it on the calling thread. doRequest fills in missing headers and parameters, adds the
 * access-token header for API URLs and appends signed common parameters. It then builds either a
 * GET URL or a POST form map and calls ApiNetClient.request with a response callback that matches
 * the mode.
 */
package com.renvozo.meipaimv.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.http.HttpConfig;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.net.ApiNetClient;
import com.renvozo.meipaimv.api.net.ResponseCallback;
import com.renvozo.meipaimv.api.params.CommonParamsManager;
import com.renvozo.meipaimv.api.params.SystemInfo;
import com.renvozo.meipaimv.config.ApplicationConfigure;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApiClient
{
  /**
   * The host comes from ApplicationConfigure when the class loads; subclasses prefix it to every
   * endpoint path.
   */
  public static final String baseUrl;
  protected String accessToken;
  protected OauthBean oauthBean;
  
  static
  {
    // getInstance is called before the host is read, and its return value is discarded.
    ApplicationConfigure.getInstance();
    baseUrl = ApplicationConfigure.getHost();
  }
  
  public BaseApiClient(OauthBean oauthBean)
  {
    this.oauthBean = oauthBean;
    // With a null bean, accessToken stays null and doRequest sends no access-token header.
    if (this.oauthBean != null) {
      this.accessToken = this.oauthBean.getAccess_token();
    }
  }
  
  protected String send(String url, RequestParams params, String method, ApiRequest callback)
  {
    // Always sends asynchronously with no HttpConfig. A null params object yields null files and
    // headers instead of throwing. Because the call is asynchronous, the returned string is just
    // the URL that was passed in.
    return sendMultipart(url, params, method, params == null ? null : params.getFiles(), params == null ? null : params.getHeaders(), callback, true, null);
  }
  
  public String sendMultipart(String url, RequestParams params, String method, HashMap<String, File> files, HashMap<String, String> headers, ApiRequest callback, boolean async, HttpConfig config)
  {
    // Always passes mode 0, so responses go to the callback. Every call uses the token captured at
    // construction.
    return RequestDispatcher.dispatch(url, params, this.accessToken, method, files, headers, callback, async, config, 0);
  }
  
  private static class RequestDispatcher
  {
    public static String dispatch(final String url, final RequestParams params, final String accessToken, final String method, final HashMap<String, File> files, final HashMap<String, String> headers, final ApiRequest callback, boolean async, final HttpConfig config, int mode)
    {
      // Asynchronous calls return the URL unchanged; only the synchronous path returns what
      // doRequest produced.
      String result = url;
      if (async) {
        ApiNetClient.getInstance().getThreadPool().execute(new Runnable()
        {
          @Override
          public void run()
          {
            // Runs on a pool thread with mode 0, so the callback receives the response and
            // doRequest's return value is dropped.
            BaseApiClient.RequestDispatcher.doRequest(url, params, accessToken, method, files, headers, callback, config, 0);
          }
        });
      } else {
        result = doRequest(url, params, accessToken, method, files, headers, callback, config, mode);
      }
      return result;
    }
    
    // With mode 0 the response goes to the callback; otherwise the body is collected and returned.
    private static String doRequest(String url, RequestParams params, String accessToken, String method, HashMap<String, File> files, HashMap<String, String> headers, final ApiRequest callback, HttpConfig config, int mode)
    {
      // Empty maps replace nulls so that the header insert and the signing step below have
      // something to write into.
      if (headers == null) {
        headers = new HashMap();
      }
      if (params == null) {
        params = new RequestParams();
      }
      // The token header is added only for URLs that SystemInfo recognizes as API URLs, and only
      // when a token is present.
      if ((SystemInfo.isApiUrl(url)) && (!TextUtils.isEmpty(accessToken))) {
        headers.put("access-token", accessToken);
      }
      // Signing runs after every endpoint parameter is set and before the GET URL or POST map is
      // built, so the signed values are part of what gets sent.
      CommonParamsManager.getInstance().appendSignedParams(BaseApplication.getApplication(), url, params, accessToken);
      HashMap<String, String> postParams = null;
      String newUrl;
      // Any method string other than exactly "GET" is sent with a form map, and that includes
      // "get" in lower case.
      if ("GET".equals(method)) {
        newUrl = SystemInfo.appendParams(url, params);
      } else {
        postParams = params.toMap();
        newUrl = url;
      }
      // A StringBuffer is used because the anonymous callbacks below append to it.
      final StringBuffer result = new StringBuffer();
      ResponseCallback responseCallback = null;
      if (mode == 0)
      {
        // In mode 0 with a null callback, responseCallback stays null, but the request is still
        // sent.
        if (callback != null) {
          responseCallback = new ResponseCallback()
          {
            @Override
            public void onFailure(int code, @Nullable String first, @Nullable String second)
            {
              callback.onFailure(code, second, first);
            }
            
            @Override
            public void onStreamSuccess(int code, @NonNull InputStream stream, Map<String, List<String>> responseHeaders)
            {
              callback.handleResponse(code, stream);
              BaseApiClient.RequestDispatcher.handleHeaders(responseHeaders);
            }
          };
        }
        // In mode 0 the returned text is the final URL, with any GET parameters included, not the
        // response body.
        result.append(newUrl);
      }
      else
      {
        // A final copy lets the callbacks append the URL; after a failure or a read error, the
        // returned text is the request URL instead of a body.
        final String failureUrl = newUrl;
        responseCallback = new ResponseCallback()
        {
          @Override
          public void onFailure(int code, @Nullable String first, @Nullable String second)
          {
            result.append(failureUrl);
          }
          
          @Override
          public void onStreamSuccess(int code, @NonNull InputStream stream, Map<String, List<String>> responseHeaders)
          {
            try
            {
              // The whole body is read into a string before headers are handled; if readStream
              // throws, the header step is skipped.
              result.append(ApiNetClient.readStream(stream));
              BaseApiClient.RequestDispatcher.handleHeaders(responseHeaders);
            }
            catch (IOException e)
            {
              result.append(failureUrl);
              e.printStackTrace();
            }
          }
        };
      }
      ApiNetClient.getInstance().request(newUrl, postParams, files, headers, responseCallback, null, config);
      // Returns whatever the callbacks have appended by the time request returns.
      return result.toString();
    }
    
    public static void handleHeaders(Map<String, List<String>> headers) {}
  }
}
