/*
 * Handles the server response to deleting one media item and brings local data in line with it. On
 * a positive result, onDataParsed lowers the current user's video count and deletes the media from
 * LocalDataManager, while onSuccess notifies the listener, shows a toast, posts a MediaDeleteEvent
 * and sets the activity's result. Server error 20401 is handled as if the delete had succeeded:
 * the local media is deleted and the success path runs, but the video count is left unchanged.
 * Other errors show a toast. The activity, fragment manager and listener are held through weak
 * references, so a response that arrives after they are gone skips the steps that need them.
 */
package com.renvozo.meipaimv.community.feedline.tag;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.bean.CommonBean;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.event.MediaDeleteEvent;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

@Deprecated
public final class MediaDeleteCallback extends ApiRequest<CommonBean> {
    private final WeakReference<FragmentManager> fragmentManagerRef;
    private final MediaBean media;
    private final WeakReference<Activity> activityRef;
    private final WeakReference<MediaCallbacks.OnMediaClickListener> listenerRef;

    public MediaDeleteCallback(Activity activity, FragmentManager fragmentManager, MediaBean media,
                               MediaCallbacks.OnMediaClickListener listener) {
        super(fragmentManager);
        fragmentManagerRef = new WeakReference<>(fragmentManager);
        this.media = media;
        activityRef = new WeakReference<>(activity);
        listenerRef = new WeakReference<>(listener);
    }

    private void showToast(String error) {
        ToastUtils.showText(error);
    }

    private Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    private MediaCallbacks.OnMediaClickListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    /**
     * Shared by a positive response and by error 20401. The result intent copies the activity's
     * own intent extras, adds DELETE = true and is set as RESULT_OK; a missing or finishing
     * activity skips this step.
     */
    private void handleDeleteSuccess() {
        ToastUtils.showTextRes(R.string.has_deleted);

        if (media != null) {
            EventBus.getDefault().post(new MediaDeleteEvent(media.getId()));
        }

        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            Intent result = new Intent();
            result.putExtras(activity.getIntent());
            result.putExtra("DELETE", true);
            activity.setResult(Activity.RESULT_OK, result);
        }
    }

    /**
     * A missing count is treated as 0, and the stored count never goes below 0: 3 becomes 2, while
     * null becomes -1 and is stored as 0. The local media entry is deleted even when there is no
     * current user.
     */
    public void decreaseVideoCount(int requestId, final CommonBean result) {
        UserBean user = LocalDataManager.getInstance().getCurrentUser();
        if (user != null) {
            Integer videoCount = user.getVideo_count();
            videoCount = videoCount == null ? 0 : videoCount;
            videoCount--;
            user.setVideo_count(Math.max(0, videoCount));
            LocalDataManager.getInstance().updateUserCounts(user);
        }

        LocalDataManager.getInstance().deleteMedia(media);
    }

    @Override
    public void onSuccess(int requestId, CommonBean result) {
        onDeleteResponse(requestId, result);
    }

    @Override
    public void onError(APIException e) {
        showToast(e.getErrorType());
    }

    @Override
    public void onServerError(ErrorBean errorBean) {
        if (errorBean.getError_code() == 20401) {
            // treated as already deleted
            handleDeleteSuccess();
        } else {
            showToast(errorBean.getError());
        }
    }

    public void onDeleteResponse(int responseCode, final CommonBean result) {
        // The listener hears about the media before the success toast and the event are sent.
        if (result != null && result.isResult()) {
            MediaCallbacks.OnMediaClickListener listener = getListener();
            if (listener != null) {
                listener.onMediaClick(media);
            }
            handleDeleteSuccess();
        } else {
            ToastUtils.showTextRes(R.string.delete_video_failed);
        }
    }

    @Override
    public void onDataParsed(int requestId, CommonBean result) {
        if (result != null && result.isResult()) {
            decreaseVideoCount(requestId, result);
        }
    }

    @Override
    public void onServerErrorReceived(ErrorBean errorBean) {
        // Only the local copy is removed here; onServerError runs the visible success path for the
        // same code.
        if (errorBean.getError_code() == 20401) {
            LocalDataManager.getInstance().deleteMedia(media);
        }
    }
}
