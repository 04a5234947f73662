/*
 * Carries a server error's message and numeric code together with the raw body and HTTP status, as
 * plain fields with getters and setters.
 */
package com.renvozo.meipaimv.bean;

/**
 * A server error: the body {"error": ..., "error_code": N}, with the raw body and the HTTP status.
 */
public class ErrorBean extends BaseBean {

    private String error;
    /**
     * A primitive, so it reads 0 when never set, as when no code came with the body.
     */
    private int error_code;
    private String response;
    private int statusCode;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
