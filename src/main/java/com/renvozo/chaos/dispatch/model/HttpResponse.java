/*
 * Mutable holder with no checks: code and duration stay 0 and the body null until their setters
 * run.
 */
package com.renvozo.chaos.dispatch.model;

/**
 * Status, body and elapsed time of one request made by HttpLoader. The body stays null when the
 * request failed.
 */
public class HttpResponse {
    private int code;
    private String body;
    private int duration;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Writes the field that getDuration reads; the two names differ but share one value.
     */
    public void setElapsedTime(int duration) {
        this.duration = duration;
    }
}
