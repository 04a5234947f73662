/*
 * Holds a copy of an upload bean's upload key, file type and suffix.
 */
package com.renvozo.mtuploader.bean;

public class MtBusinessBean {

    private String mUploadKey;
    private String mFileType;
    private String mSuffix;

    /**
     * Overwrites all three fields of this instance, turning each null source value into an empty
     * string, and returns this for chaining; a source with only a suffix yields upload key "" and
     * file type "".
     */
    public MtBusinessBean getBusinessBeanFromUploadBean(MtUploadBean mtUploadBean) {
        String uploadKey = "";
        String fileType = "";
        String suffix = "";
        if (mtUploadBean.getUploadKey() != null) {
            uploadKey = mtUploadBean.getUploadKey();
        }
        if (mtUploadBean.getFileType() != null) {
            fileType = mtUploadBean.getFileType();
        }
        if (mtUploadBean.getSuffix() != null) {
            suffix = mtUploadBean.getSuffix();
        }
        setUploadKey(uploadKey);
        setFileType(fileType);
        setSuffix(suffix);

        return this;
    }

    public String getFileType() {
        return mFileType;
    }

    public String getSuffix() {
        return mSuffix;
    }

    public String getUploadKey() {
        return mUploadKey;
    }

    public void setFileType(String fileType) {
        mFileType = fileType;
    }

    public void setSuffix(String suffix) {
        mSuffix = suffix;
    }

    public void setUploadKey(String uploadKey) {
        mUploadKey = uploadKey;
    }
}
