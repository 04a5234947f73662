/*
 * Carries an ErrorBean and an APIException together as one Serializable value; both are fixed at
 * construction, neither is checked for null, and there are no setters.
 */
package com.renvozo.meipaimv.community.mediadetail.bean;

import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.bean.ErrorBean;

import java.io.Serializable;

/**
 * 封装错误信息
 */
public class ErrorData implements Serializable {
    private ErrorBean errorBean;
    private APIException exception;

    public ErrorData(ErrorBean errorBean, APIException exception) {
        this.errorBean = errorBean;
        this.exception = exception;
    }

    public ErrorBean getErrorBean() {
        return errorBean;
    }

    public APIException getException() {
        return exception;
    }

}
