/*
 * Runs a repeating server poll. start or startPolling cancels any pending tick, clears the stopped
 * flag and sends one request with status 2 or 3. Each response, error or failed network check ends
 * in resumeLoop, which, unless stop has been called, posts a delayed main-looper message that
 * sends the next request with status 3. A successful response sets the next delay and may publish
 * an upgrade through setVersion and an EventBus event.
 */
package com.renvozo.meipaimv.polling;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.CommonApi;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.VersionBean;
import com.renvozo.meipaimv.event.CheckVersionEvent;

import org.greenrobot.eventbus.EventBus;

public class PollingManager {
    private static final String TAG = "APIPollingManager";
    /**
     * The message what code for a poll tick; stop removes messages with this code.
     */
    private static final int DEFAULT_HANDLER = 1;


    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object.
     */
    private static volatile PollingManager instance = null;

    /**
     * Seconds until the next poll; every successful response replaces it.
     */
    private int interval = PollingBean.DEFAULT_CYCLE;
    /**
     * Starts true so no tick is scheduled before start or startPolling; resumeLoop checks it as
     * each cycle ends.
     */
    private boolean stopped = true;

    private VersionBean version;

    /**
     * Each thread that calls get receives its own Handler, but all of them deliver on the main
     * looper, so handleMessage always runs on the main thread.
     */
    private static final ThreadLocal<Handler> handlerHolder = new ThreadLocal<Handler>() {
        @Override
        protected Handler initialValue() {
            return createHandler();
        }

        private Handler createHandler() {
            return new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case DEFAULT_HANDLER:
                            // The manager travels in msg.obj, as set by scheduleLoop.
                            PollingManager interactManager = (PollingManager) msg.obj;
                            if (interactManager != null) {
                                interactManager.requestInteract(3);
                            }
                            break;
                    }
                }
            };
        }
    };

    public static PollingManager getInstance() {
        if (instance == null) {
            synchronized (PollingManager.class) {
                if (instance == null) {
                    instance = new PollingManager();
                }
            }
        }
        return instance;
    }

    private PollingManager() {
    }

    private void scheduleLoop(int cardiacCycle) {
        // cardiacCycle is given in seconds
        Debug.debug(TAG, "loop cardiacCycle=" + cardiacCycle);
        // The message carries this manager so the static handler knows which instance to poll.
        Message msg = handlerHolder.get().obtainMessage(DEFAULT_HANDLER, this);
        // Seconds become milliseconds here: the default 180 gives a 180000 ms delay, and 0 posts
        // the tick at once.
        handlerHolder.get().sendMessageDelayed(msg, cardiacCycle * 1000);
    }

    private void requestInteract(int status) {
        Debug.debug(TAG, "onTimeOut request interact status=" + status);
        // Without a network no request is made; the loop is just rescheduled, so polling resumes
        // on a later tick.
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            CommonApi.InteractParams params = new CommonApi.InteractParams();
            params.status = status;
            // A new CommonApi is built for each request with the current OAuth bean, so token
            // changes take effect on the next poll.
            CommonApi api = new CommonApi(AccessTokenKeeper.getOauthBean());
            api.pollInteract(params, callback);
        } else {
            Debug.warn(TAG, "onTimeOut can not network ");
            resumeLoop();
        }
    }

    private void resumeLoop() {
        Debug.debug(TAG, "loop() stopped = " + stopped);
        // Guards every reschedule, so a response arriving after stop does not restart the loop.
        if (!stopped) {
            scheduleLoop(interval);
        }
    }

    /**
     * Posts `CheckVersionEvent` on every call, including when the value is null.
     */
    public void setVersion(@Nullable VersionBean version) {
        this.version = version;
        EventBus.getDefault().post(new CheckVersionEvent());
    }

    /**
     * Shared by every request. All three outcomes end in resumeLoop, so an error never ends the
     * loop, and only success changes the interval.
     */
    private ApiRequest<PollingBean> callback = new ApiRequest<PollingBean>() {
        @Override
        public void onSuccess(int statusCode, PollingBean bean) {
            super.onSuccess(statusCode, bean);
            Debug.debug(TAG, "postComplete bean=" + bean.interval);
            // The server value is used as it is for the next delay.
            interval = bean.interval;

            // Only a non-null upgrade triggers setVersion and its event; an absent one leaves the
            // stored version unchanged.
            if (bean.upgrade != null) {
                setVersion(bean.upgrade);
            }
            resumeLoop();
        }

        @Override
        public void onError(APIException e) {
            super.onError(e);
            Debug.error(TAG, "postException " + e.errorType);
            resumeLoop();
        }

        @Override
        public void onServerError(ErrorBean error) {
            super.onServerError(error);
            Debug.error(TAG, "postAPIError " + error.getError());
            resumeLoop();
        }
    };

    public void start() {
        Debug.debug(TAG, "start");
        // Clears any pending tick first so a second call does not run two timed loops.
        stop();
        stopped = false;
        // Status 2 is sent only from here; startPolling and the timed ticks send 3.
        requestInteract(2);
    }

    public void startPolling() {
        Debug.debug(TAG, "startPolling");
        stop();
        stopped = false;
        requestInteract(3);
    }

    public void stop() {
        Debug.debug(TAG, "stopPolling");
        // Set before removing messages. A request already in flight still ends in resumeLoop,
        // which then sees stopped and schedules nothing.
        stopped = true;
        handlerHolder.get().removeMessages(DEFAULT_HANDLER);
    }

    @Nullable
    public VersionBean getVersion() {
        return version;
    }
}
