/*
 * Describes one upload request: the file, access token, the ids that form its identity, retry
 * counts, token data, callback and statistics. Beans serve as HashMap keys elsewhere, so equals
 * and hashCode combine the client id, upload key and id. Only part of the state survives
 * parceling: the callback, uploader, token bean, token fail count and statistics bean are not
 * written and come back null or zero.
 */
package com.renvozo.mtuploader.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.renvozo.mtuploader.statistic.StatisticUploadBean;
import com.renvozo.mtuploader.UploadCallback;
import com.renvozo.mtuploader.MtUploader;

public class MtUploadBean implements Parcelable {
    /**
     * Rebuilds beans through the Parcel constructor, which reads fields in the order writeToParcel
     * wrote them.
     */
    public static final Parcelable.Creator<MtUploadBean> CREATOR = new Parcelable.Creator<MtUploadBean>() {
        @Override
        public MtUploadBean createFromParcel(Parcel source) {
            return new MtUploadBean(source);
        }

        @Override
        public MtUploadBean[] newArray(int size) {
            return new MtUploadBean[size];
        }
    };
    private String mId;
    private String mUploadKey;
    private String mFile;
    private String mAccessToken;
    private String mClientId;
    private int mFailCount;
    private volatile UploadCallback mCallback;
    private MtUploader mMtUploader;
    private String mFileType;

    private volatile MtTokenBean mTokenBean;
    /**
     * Volatile, like the callback and token bean, so a write from one thread is seen by readers on
     * another without locking.
     */
    private volatile int mGetTokenFailCount;

    private String mSuffix;

    private MtUploadRequestTokenBean mUploadRequestTokenBean;

    private StatisticUploadBean mMtStatisticUploadBean = null;

    public MtUploadBean() {
    }

    /**
     * Uses the file path as the id, so two beans for the same path with the same client id and
     * upload key are equal.
     */
    public MtUploadBean(String accessToken, String file, int failCount) {
        mAccessToken = accessToken;
        mFile = file;
        mFailCount = failCount;
        setId(mFile);
    }

    /**
     * Same as the three-argument form, also recording a file type.
     */
    public MtUploadBean(String accessToken, String file, String fileType, int failCount) {
        mAccessToken = accessToken;
        mFile = file;
        mFileType = fileType;
        mFailCount = failCount;
        setId(mFile);
    }

    /**
     * Leaves the id null; equals then matches such a bean only with itself until setId is called.
     */
    public MtUploadBean(String accessToken, String file, UploadCallback callback) {
        mFile = file;
        mAccessToken = accessToken;
        mFailCount = 0;
        mCallback = callback;
    }

    /**
     * Reads in exactly the order writeToParcel writes; moving a field in one method without the
     * other shifts every later value.
     */
    protected MtUploadBean(Parcel in) {
        this.mId = in.readString();
        this.mClientId = in.readString();
        this.mUploadKey = in.readString();
        this.mFile = in.readString();

        this.mFileType = in.readString();
        this.mFailCount = in.readInt();
        this.mAccessToken = in.readString();
        this.mSuffix = in.readString();
        // The class loader lets the nested Parcelable's class be resolved when it is read back.
        this.mUploadRequestTokenBean = in.readParcelable(MtUploadRequestTokenBean.class.getClassLoader());
    }

    @Override
    @Deprecated
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // Equality holds only when the client ids are both null or equal, the other bean's upload
        // key is non-null and equal to this one's, and its id is non-null and equal. A bean whose
        // upload key or id is null on either side is therefore equal only to itself.
        if (obj instanceof MtUploadBean) {
            MtUploadBean bean = (MtUploadBean) obj;
            if (bean.getClientId() == null || bean.getClientId().equals(this.getClientId())) {
                if (bean.getClientId() == null && getClientId() != null) {
                    return false;
                }

                if (bean.getUploadKey() != null) {
                    if (bean.getUploadKey().equals(this.mUploadKey)) {
                        if (bean.getId() != null) {
                            return bean.getId().equals(this.mId);
                        }
                    }
                    return false;
                }
            }

            return false;
        }
        return false;

    }

    public String getAccessToken() {
        return this.mAccessToken;
    }

    public UploadCallback getCallback() {
        return this.mCallback;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public String getClientId() {
        return this.mClientId;
    }

    public int getFailCount() {
        return this.mFailCount;
    }

    public String getFile() {
        return this.mFile;
    }

    /**
     * 可为空
     */
    @Nullable
    public String getFileType() {
        return mFileType;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public int getGetTokenFailCount() {
        return mGetTokenFailCount;
    }

    public String getId() {
        return this.mId;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public MtUploader getMtUploader() {
        return mMtUploader;
    }

    public MtUploadRequestTokenBean getRequestTokenBean() {
        return mUploadRequestTokenBean;
    }

    public StatisticUploadBean getStatisticUploadBean() {
        return mMtStatisticUploadBean;
    }

    public String getSuffix() {
        return mSuffix;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public MtTokenBean getTokenBean() {
        return mTokenBean;
    }

    public String getUploadKey() {
        return this.mUploadKey;
    }

    @Override
    @Deprecated
    public int hashCode() {
        // Concatenation turns null fields into the text "null"; client id "c", upload key "k", id
        // "f" hash as the string "ckf". These three fields must stay unchanged while the bean is a
        // map key, or the entry can no longer be found.
        String key = this.mClientId + this.mUploadKey + this.mId;
        return key.hashCode();
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public void setCallback(UploadCallback callback) {
        this.mCallback = callback;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setClientId(String clientId) {
        this.mClientId = clientId;
    }

    public void setFailCount(int failCount) {
        this.mFailCount = failCount;
    }

    public void setFile(String file) {
        this.mFile = file;
    }

    public void setFileType(@Nullable String fileType) {
        this.mFileType = fileType;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setGetTokenFailCount(int getTokenFailCount) {
        this.mGetTokenFailCount = getTokenFailCount;
    }

    public void setId(String id) {
        this.mId = id;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setMtUploader(MtUploader uploader) {
        mMtUploader = uploader;
    }

    public void setRequestTokenBean(MtUploadRequestTokenBean requestTokenBean) {
        mUploadRequestTokenBean = requestTokenBean;
    }

    public void setStatisticUploadBean(StatisticUploadBean bean) {
        this.mMtStatisticUploadBean = bean;
    }

    public void setSuffix(@Nullable String suffix) {
        this.mSuffix = suffix;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setTokenBean(MtTokenBean tokenBean) {
        mTokenBean = tokenBean;
    }

    public void setUploadKey(String uploadKey) {
        this.mUploadKey = uploadKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine values in this order; the request token bean travels as a nested Parcelable written
        // with the same flags.
        dest.writeString(this.mId);
        dest.writeString(this.mClientId);
        dest.writeString(this.mUploadKey);
        dest.writeString(this.mFile);
        dest.writeString(this.mFileType);
        dest.writeInt(this.mFailCount);
        dest.writeString(this.mAccessToken);
        dest.writeString(this.mSuffix);
        dest.writeParcelable(this.mUploadRequestTokenBean, flags);
    }
}
