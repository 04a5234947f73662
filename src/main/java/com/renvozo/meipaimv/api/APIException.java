/*
 * Checked exception carrying an HTTP status code, the raw response body and an error type for a
 * failed API call. The five ERROR_ strings are read once from the application's string resources
 * when the class is first loaded, so the application object must already exist by then. The
 * three-argument constructor swaps the given error type for the mapped text when mErrorTextMap
 * holds that key, and otherwise keeps the value as given.
 */
package com.renvozo.meipaimv.api;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.core.R;

import java.util.HashMap;

public class APIException
  extends Exception
{
  public static final String ERROR_CLIENT_EXCEPTION;
  public static final String ERROR_DATA_ANALYSIS;
  public static final String ERROR_REQUEST_ERROR;
  public static final String ERROR_SERVER_EXCEPTION;
  public static final String ERROR_STORAGE;
  private static HashMap<String, String> mErrorTextMap = new HashMap();
  public String errorType;
  public String response;
  public int statusCode;
  
  static
  {
    ERROR_CLIENT_EXCEPTION = BaseApplication.getApplication().getString(R.string.error_client_exception);
    ERROR_DATA_ANALYSIS = BaseApplication.getApplication().getString(R.string.error_data_illegal);
    ERROR_SERVER_EXCEPTION = BaseApplication.getApplication().getString(R.string.error_server_exception);
    ERROR_REQUEST_ERROR = BaseApplication.getApplication().getString(R.string.request_error);
    ERROR_STORAGE = BaseApplication.getApplication().getString(R.string.error_no_storage_toast);
  }
  
  public APIException() {}
  
  public APIException(int statusCode, String response, String errorType)
  {
    this.statusCode = statusCode;
    this.response = response;
    // A null errorType is looked up like any other key, because HashMap accepts null keys; with no
    // entry for it, the field stays null.
    this.errorType = mErrorTextMap.containsKey(errorType) ? mErrorTextMap.get(errorType) : errorType;
  }
  
  public String getErrorType()
  {
    return this.errorType;
  }
  
  public String getResponse()
  {
    return this.response;
  }
  
  public int getStatusCode()
  {
    return this.statusCode;
  }
  
  public void setErrorType(String errorType)
  {
    this.errorType = errorType;
  }
  
  public void setResponse(String response)
  {
    this.response = response;
  }
  
  public void setStatusCode(int statusCode)
  {
    this.statusCode = statusCode;
  }
}
