/*
 * Tracks which lifecycle set each upload bean is in: uploading, pending or canceling. Each set is
 * a HashMap mapping a bean to itself, so membership follows MtUploadBean.equals and hashCode
 * rather than object identity. getBeanState reads the sets in a fixed precedence and
 * removeBeanByState clears the sets that a state implies; there is no locking of its own.
 */
package com.renvozo.mtuploader;

import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.log.MtLogger;

import java.util.HashMap;

class UploadBeanStateManager {

    private final HashMap<MtUploadBean, MtUploadBean> mUploading = new HashMap<>(); // 正在上传或者已经在队列中了
    private final HashMap<MtUploadBean, MtUploadBean> mPendingUpload = new HashMap<>();
    private final HashMap<MtUploadBean, MtUploadBean> mUploadCanceling = new HashMap<>();    // 已经取消了

    public static final int STATE_NONE = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_PENDING = 2;
    public static final int STATE_CANCELING = 3;

    public UploadBeanStateManager() {
    }

    /**
     * Pending wins over canceling, which wins over uploading, so a bean in both the canceling and
     * uploading maps reports STATE_CANCELING.
     */
    int getBeanState(MtUploadBean bean) {
        if (mPendingUpload.containsKey(bean)) {
            //如果在准备队列中
            return STATE_PENDING;
        } else if (mUploadCanceling.containsKey(bean)) {
            return STATE_CANCELING;
        } else if (mUploading.containsKey(bean)) {
            return STATE_UPLOADING;
        } else {
            return STATE_NONE;
        }
    }

    /**
     * Returns the entry removed from the map named by oldState, or null if it was absent or the
     * state is NONE or unknown. PENDING clears all three maps, CANCELING clears canceling and
     * uploading, UPLOADING clears only uploading.
     */
    MtUploadBean removeBeanByState(MtUploadBean bean, int oldState) {
        MtLogger.log("UploadBeanStateManager", "removeBeanByState mUploading: " + mUploading.size() +
                " mUploadCanceling: " + mUploadCanceling.size()
                + " mPendingUpload: " + mPendingUpload.size());
        MtUploadBean out = null;
        switch (oldState) {
            case STATE_NONE:
                break;
            case STATE_CANCELING:
                mUploading.remove(bean);
                out = mUploadCanceling.remove(bean);
                break;
            case STATE_UPLOADING:
                out = mUploading.remove(bean);
                break;
            case STATE_PENDING:
                mUploadCanceling.remove(bean);
                mUploading.remove(bean);
                out = mPendingUpload.remove(bean);
                break;
            default:
                break;
        }
        return out;
    }

    /**
     * Returns the live map, so changes made by the caller alter this manager's state.
     */
    HashMap<MtUploadBean, MtUploadBean> getPendingBeans() {
        return mPendingUpload;
    }

    HashMap<MtUploadBean, MtUploadBean> getUploadingBeans() {
        return mUploading;
    }

    /**
     * Leaves any uploading entry in place; getBeanState then reports canceling for the bean.
     */
    void addCancelUploadBean(MtUploadBean bean) {
        MtLogger.log("UploadBeanStateManager", "addCancelUploadBean " + bean.getId());
        mPendingUpload.remove(bean);
        mUploadCanceling.put(bean, bean);
    }

    void clearAll() {
        mUploading.clear();
        mUploadCanceling.clear();
        mPendingUpload.clear();
    }

    boolean isPending(MtUploadBean bean) {
        return mPendingUpload.containsKey(bean);
    }

    void addPendingUpload(MtUploadBean bean) {
        mPendingUpload.put(bean, bean);
    }

    void addUploadingBean(MtUploadBean bean) {
        mUploading.put(bean, bean);
    }

    boolean isCanceling(MtUploadBean bean){
        return mUploadCanceling.containsKey(bean);
    }

    MtUploadBean getUploadingBean(MtUploadBean bean){
        return mUploading.get(bean);
    }

    /**
     * Unlike removeBeanByState with STATE_PENDING, leaves the other two maps untouched.
     */
    MtUploadBean removePendingUploadIgnoreState(MtUploadBean bean) {
        MtLogger.log("UploadBeanStateManager", "removePendingUploadIgnoreState PendingUpload count "
                + mPendingUpload.size());
        return mPendingUpload.remove(bean);
    }

}
