/*
 * Base class for an API call's callbacks. A subclass names its result type as the generic
 * argument. handleResponse peeks at the first bytes of the response stream and parses the body as
 * a list, an object, a server error bean or raw text. Each outcome is reported twice: once
 * directly on the thread that calls handleResponse (onListSuccess, onDataParsed,
 * onServerErrorReceived, onErrorReceived), and once as a message to the shared ApiResultHandler,
 * whose thread later calls dispatchResult. A progress dialog is shown at construction when a
 * FragmentManager is given and is hidden on the main thread once handling ends.
 */
package com.renvozo.meipaimv.api;

import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.dispatch.ApiMessage;
import com.renvozo.meipaimv.api.dispatch.ApiResultHandler;
import com.renvozo.meipaimv.api.dispatch.GsonFactory;
import com.renvozo.meipaimv.api.error.ErrorHandlerManager;
import com.renvozo.meipaimv.api.net.ApiNetClient;
import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.TriggerRedirectBean;
import com.renvozo.meipaimv.dialog.ProgressDialogFragment;
import com.renvozo.meipaimv.util.CacheCleaner;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 接口请求的抽象类。如需使用，需添加继承关系，并实现onSuccess方法，否则无法判断接口是否调用成功。
 */
public abstract class ApiRequest<T> {
    /**
     * One handler shared by every request; postMessage and postResult send to it, and
     * dispatchResult only acts when it runs on this handler's looper thread.
     */
    public static final ApiResultHandler handler = new ApiResultHandler();
    private String progressMessage = "";
    private boolean progressCancelable = true;
    private ProgressDialogFragment progressDialog;
    /**
     * Set once the dialog has been dismissed; after that ShowProgressTask does nothing, so a show
     * that reaches the main thread after the response was handled cannot bring the dialog back.
     */
    private boolean dismissed;
    private GsonBuilder gsonBuilder = new GsonBuilder();
    /**
     * Type Gson parses each object or list element into; String means the body is handed on as
     * text without JSON parsing, see handleResponse.
     */
    private Class dataClass;
    private FragmentManager fragmentManager;

    /**
     * Reads the type argument from the direct superclass, so it works for subclasses written as
     * ApiRequest<UserBean>, including anonymous ones. The argument must be a plain class because
     * it is cast to Class. A raw subclass gets String and receives the body as text. Example: new
     * ApiRequest<UserBean>(){} sets dataClass to UserBean and registers its deserializer on
     * gsonBuilder.
     */
    public ApiRequest() {
        Type superClassType = getClass().getGenericSuperclass();
        if (superClassType instanceof ParameterizedType) {
            dataClass = (Class) ((ParameterizedType) superClassType).getActualTypeArguments()[0];
            GsonFactory.registerDeserializer(gsonBuilder, dataClass);
        } else {
            dataClass = String.class;
        }
    }

    /**
     * Only this constructor calls init, so only it shows a progress dialog; onStart therefore runs
     * inside the constructor, before a subclass's own field initialisers and constructor body have
     * run.
     */
    public ApiRequest(FragmentManager fragmentManager) {
        this();
        this.fragmentManager = fragmentManager;
        init();
    }

    /**
     * 在回调Handler的线程中分发解析结果
     *
     * @param what     网络请求HttpStatusCode
     * @param response 解析后的数据或数据列表
     */
    public final void dispatchResult(int what, Object response) {
        // Calls from any other thread are ignored. An ArrayList payload, posted by the list
        // branches of handleResponse, goes to onListParsed; anything else goes to onSuccess, with
        // unchecked casts to T.
        if (Thread.currentThread() == handler.getLooper().getThread()) {
            if (response instanceof ArrayList) {
                onListParsed(what, (ArrayList<T>) response);
            } else {
                onSuccess(what, (T) response);
            }
        }
    }

    /**
     * 开始网络请求的时候被调用，可选择是否覆盖，为了更方便的为用户提供进度条，故将进度条的初始化隐藏在父类实现中。
     */
    public void onStart() {
    }

    /**
     * 当网络请求成功并且数据已经被解析过的时候被调用
     *
     * @param statusCode 网络请求HttpStatusCode，只是用于错误诊断
     * @param response   service端请求成功并且正常解析后的数据
     */
    public void onSuccess(int statusCode, T response) {
    }

    /**
     * 数据解析完成后在请求线程中被调用
     *
     * @param statusCode 网络请求HttpStatusCode，只是用于错误诊断
     * @param response   正常解析后的数据
     */
    public void onDataParsed(int statusCode, T response) {
    }

    public void onListParsed(int statusCode, ArrayList<T> response) {
    }

    /**
     * 列表数据解析完成后在请求线程中被调用<br/>
     *
     * @param statusCode 网络请求HttpStatusCode，只是用于错误诊断
     * @param response   请求成功并且正常解析后的列表
     */
    public void onListSuccess(int statusCode, ArrayList<T> response) {
    }

    /**
     * 如果以失败返回的话被调用<br />
     *
     * @param statusCode   http的statuscode，只用作诊断
     * @param response     service端的原始string
     * @param errorMessage 用于帮助被调用者定义特定的错误类型
     */
    public void onFailure(int statusCode, String response, String errorMessage) {
        // onErrorReceived runs on the calling thread, then message 3 carries the same exception to
        // the shared handler; hiding the progress again in handleResponse's finally is tolerated,
        // since DismissProgressTask only dismisses a dialog that exists.
        APIException e = new APIException(statusCode, response, errorMessage);
        onErrorReceived(e);
        postMessage(3, e);
        hideProgress();
    }

    public void onError(APIException e) {
    }

    public void onServerError(ErrorBean bean) {
    }

    /**
     * 请求失败时被调用
     *
     * @param e 包含错误信息的异常
     */
    public void onErrorReceived(APIException e) {
    }

    /**
     * 服务端返回错误数据时被调用
     *
     * @param bean 包含错误信息的数据
     */
    public void onServerErrorReceived(ErrorBean bean) {
    }

    protected void showProgress() {
        ShowProgressTask showProgressTask = new ShowProgressTask();
        // Dialog work must happen on the main thread: run now if already there, otherwise post to
        // a Handler on the main looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showProgressTask.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(showProgressTask);
        }
    }

    private void init() {
        onStart();
        showProgress();
    }

    private class ShowProgressTask implements Runnable {

        @Override
        public void run() {
            // Does nothing without a FragmentManager. An existing dialog is dismissed before being
            // shown again; otherwise a new one is built, empty when progressMessage is empty, and
            // given progressCancelable.
            if (!dismissed) {
                if (progressDialog != null && fragmentManager != null) {
                    progressDialog.dismiss();
                    progressDialog.show(fragmentManager,
                            "CommonProgressDialogFragment");
                } else if (fragmentManager != null) {
                    if (TextUtils.isEmpty(progressMessage)) {
                        progressDialog = ProgressDialogFragment
                                .newEmptyInstance();
                    } else {
                        progressDialog = ProgressDialogFragment
                                .newInstance(progressMessage);
                    }
                    progressDialog.setCancelable(progressCancelable);
                    progressDialog.show(fragmentManager,
                            "CommonProgressDialogFragment");
                }

            }
        }

    }

    protected void hideProgress() {
        DismissProgressTask dismissProgressTask = new DismissProgressTask();
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            dismissProgressTask.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(dismissProgressTask);
        }
    }

    private class DismissProgressTask implements Runnable {

        @Override
        public void run() {
            // Sets dismissed even when no dialog exists yet, so a ShowProgressTask still queued
            // behind it on the main thread will skip showing.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            dismissed = true;
        }
    }

    /**
     * Reads array elements one at a time into dataClass instances, skips elements Gson returns as
     * null, such as a JSON null, and closes the reader together with the stream it wraps.
     */
    private ArrayList<T> parseArray(Gson gson, @NonNull JsonReader jsonReader) throws IOException {
        jsonReader.beginArray();
        ArrayList<T> ts = new ArrayList<T>();
        while (jsonReader.hasNext()) {
            Object bean = gson.fromJson(jsonReader, dataClass);
            if (bean != null && bean.getClass() != null)
                ts.add((T) bean);
        }
        jsonReader.endArray();
        jsonReader.close();
        return ts;
    }

    final void handleResponse(int statusCode, @NonNull InputStream responseStream) {
        String response = null;
        try {
            // A fresh Gson on each call picks up the deserializer registered in the constructor.
            Gson gson = gsonBuilder.create();
            // Text mode for String requests. A header starting with '[' and containing no '{' is
            // parsed as a list of values. Anything else, including an array of objects, is read
            // whole and passed on as one string. Example: header "[1" gives a list, while "[{" or
            // "{\"" gives the text.
            if (dataClass.getName().equals(String.class.getName())) {
                String header = readHeader(responseStream);
                if (isArrayJson(header) && !header.contains("{")) {
                    ArrayList<T> datas = parseArray(gson, new JsonReader(new InputStreamReader(responseStream, "UTF-8")));
                    onListSuccess(statusCode, datas);
                    postResult(2, statusCode, datas);
                } else {
                    response = readBody(responseStream);
                    onDataParsed(statusCode, (T) response);
                    postResult(1, statusCode, response);
                }
                // Returning inside try still runs finally, which closes the stream and hides the
                // progress dialog.
                return;
            }
            String header = readHeader(responseStream);
            // Typed mode picks the path from the trimmed first bytes: '[' means a list of
            // dataClass, '{' an object, and anything else, such as an empty body or an ended
            // stream, is reported as a request error.
            if (isArrayJson(header)) {
                ArrayList<T> datas = parseArray(gson, new JsonReader(new InputStreamReader(responseStream, "UTF-8")));
                onListSuccess(statusCode, datas);
                postResult(2, statusCode, datas);
            } else if (header != null && isObjectJson(header)) {
                response = readBody(responseStream);
                // A body containing both "error" and "error_code" is taken as an error response
                // rather than a dataClass object.
                if (response.contains("\"error\"") && response.contains("\"error_code\"")) {
                    ErrorBean bean = gson.fromJson(response, ErrorBean.class);
                    if (bean != null) {
                        bean.setResponse(response);
                        bean.setStatusCode(statusCode);
                        // Only one branch is taken: codes 10109, 10111 and 10108 post message 4,
                        // code 10110 calls AccessTokenKeeper.refreshToken, and other codes go to
                        // ErrorHandlerManager only if it reports them as handled. Every case then
                        // gets onServerErrorReceived and message 0.
                        if (isSessionExpired(bean)) {
                            postMessage(4, bean);
                        } else if (isAccountLocked(bean)) {
                            AccessTokenKeeper.refreshToken();
                        } else if (isAccountForbidden(bean)) {
                            postMessage(4, bean);
                        } else if (ErrorHandlerManager.getInstance().isHandledError(bean)) {
                            notifyErrorListeners(bean);
                        }
                        onServerErrorReceived(bean);
                        postMessage(0,
                                bean);
                    } else {
                        onFailure(statusCode, response,
                                APIException.ERROR_DATA_ANALYSIS);
                    }
                } else {
                    parseResponse(statusCode, gson, response);
                }
            } else {
                closeQuietly(responseStream);
                onFailure(statusCode, null,
                        APIException.ERROR_REQUEST_ERROR);
            }
        } catch (JsonParseException ex) {
            // response holds the body if readBody had finished, otherwise null.
            Debug.b("meipaiAPI", ex);
            onFailure(statusCode, response,
            		APIException.ERROR_SERVER_EXCEPTION);
        } catch (SQLiteFullException e) {
            // A full SQLite database triggers a cache clear before a storage failure is reported.
            CacheCleaner.getInstance(BaseApplication.getApplication()).clearCache();
            onFailure(statusCode, null, APIException.ERROR_STORAGE);
        } catch (Exception ex) {
            Debug.b("meipaiAPI", ex);
            onFailure(statusCode, response,
            		APIException.ERROR_REQUEST_ERROR);
        } finally {
            // Runs on every exit, including the early return of text mode, and closes the stream
            // even where readBody or parseArray already closed it.
            closeQuietly(responseStream);
            hideProgress();
        }
    }


    /**
     * 处理接口返回的正常Json数据
     *
     * @param statusCode 服务器返回HTTP CODE
     * @param gson       通用的Gson，将用于json数据转化
     * @param response   json字符串
     */
    private void parseResponse(int statusCode, Gson gson, String response) {
        Object bean = gson.fromJson(response, dataClass);
        // A null result from Gson is reported as a data-analysis failure instead of as data.
        if (bean != null && bean.getClass() != null) {
            if (bean instanceof BaseBean) {
                BaseBean baseBean = (BaseBean) bean;
                // A BaseBean carrying trigger_redirect is still delivered as data, but first a
                // synthetic ErrorBean with code 99999 and the same redirect is sent to
                // ErrorHandlerManager.
                TriggerRedirectBean triggetRedirectStr = baseBean.getTrigger_redirect();
                if (triggetRedirectStr != null) {
                    ErrorBean errorBean = new ErrorBean();
                    errorBean.setError_code(99999);
                    errorBean.setTrigger_redirect(baseBean.getTrigger_redirect());
                    notifyErrorListeners(errorBean);
                }
            }
            onDataParsed(statusCode, (T) bean);
            postResult(1, statusCode, bean);
        } else {
            onFailure(statusCode, response, APIException.ERROR_DATA_ANALYSIS);
        }
    }

    /**
     * 计算返回结果是否应该是为一个列表类型的json。
     *
     * @param json json字符串，内容一般从头部Bytes的字符串，用于对字符串头的判断。
     * @return if json以"["开头，返回true；  else: 返回false。
     */
    private boolean isArrayJson(String json) {
        return (!TextUtils.isEmpty(json) && json.startsWith("["));
    }

    /**
     * 计算返回结果是否应该是为一个对象类型的json。
     *
     * @param bodyString json字符串
     * @return if json以"{"开头，返回true；  else: 返回false。
     */
    private boolean isObjectJson(String bodyString) {
        return (!TextUtils.isEmpty(bodyString) && bodyString.startsWith("{"));
    }

    private boolean isSessionExpired(ErrorBean errorBean) {
        // Returns false for a null bean; isAccountLocked and isAccountForbidden get the same
        // result by comparing against the default of -1.
        if (errorBean != null) {
            int error_code = errorBean.getError_code();
            return (error_code == 10109 || error_code == 10111);
        }
        return false;
    }

    private boolean isAccountLocked(ErrorBean errorBean) {
        int error_code = -1;
        if (errorBean != null) {
            error_code = errorBean.getError_code();
        }
        return error_code == 10110;
    }

    private boolean isAccountForbidden(ErrorBean errorBean) {
        int error_code = -1;
        if (errorBean != null) {
            error_code = errorBean.getError_code();
        }
        return error_code == 10108;
    }

    /**
     * 读取输入流的第一个和第二个字符
     *
     * @return 如果输入流已结束，或者IOException则返回{@code null}
     */
    private String readHeader(@NonNull InputStream is) {
        // When the stream supports mark, it is marked before two bytes are read and reset
        // afterwards, so the parsers later see the whole body. The bytes are decoded with the
        // platform charset and trimmed: " {" becomes "{" and still counts as an object, while
        // "\n\n" becomes empty and counts as neither. A stream already at its end gives null.
        String header = null;
        try {
            byte[] c = new byte[2];
            if (is.markSupported()) is.mark(2);
            int length = is.read(c, 0, 2);
            if (length > -1)
                header = new String(c);
            if (is.markSupported()) is.reset();
        } catch (IOException e) {
            Debug.d("meipaiAPI", "readStreamHeader", e);
        }

        return header != null ? header.trim() : null;
    }

    private String readBody(@NonNull final InputStream responseStream) throws IOException {
        // Reads everything that remains through ApiNetClient, then closes the stream straight
        // away.
        String body = ApiNetClient.readStream(responseStream);
        closeQuietly(responseStream);
        return body;
    }

    private void closeQuietly(@NonNull final InputStream responseStream) {
        try {
            responseStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void notifyErrorListeners(ErrorBean ErrorBean) {
        ErrorHandlerManager.getInstance().handleError(ErrorBean);
    }


    /**
     * 发送消息的统一函数。
     *
     * @param what 消息类型
     * @param obj  与消息相关的Data对象，与所在的队列有关系，队列有各自特定的意义
     */
    private void postMessage(int what, Object obj) {
        // Wraps this request together with the payload in an ApiMessage, so the receiving handler
        // gets both.
        Message msg = handler.obtainMessage(what);
        msg.obj = new ApiMessage(this, obj);
        msg.sendToTarget();
    }

    /**
     * 发送请求成功后的消息处理。
     *
     * @param what       消息类型
     * @param statusCode =statusCode
     * @param obj        与消息相关的Data对象，与所在的队列有关系，队列有各自特定的意义
     */
    private void postResult(int what, int statusCode, Object obj) {
        // Same as postMessage, but also carries the HTTP status in arg1; handleResponse uses what
        // 1 for a single result and 2 for a list.
        Message msg = handler.obtainMessage(what);
        msg.obj = new ApiMessage(this, obj);
        msg.arg1 = statusCode;
        msg.sendToTarget();
    }

}
