/*
 * Collects measurements for one upload: file size, chunk size, mode, timings, result, domains,
 * token app and token timings, bytes reached and client error codes. Most fields are plain
 * setters; progress is derived from a percentage, and the error codes are joined into one
 * comma-separated string when read.
 */
package com.renvozo.mtuploader.statistic;

import java.util.LinkedList;
import java.util.List;

public class StatisticUploadBean {
    private long fileSize;
    private int chunkSize;
    private int mode;

    private long startTime;
    private long endTime;
    private long uploadTime;
    private int result;
    /**
     * Lists start empty and have no setters, so getDomains and getClientErrorCodes never see null.
     */
    private List<String> domains = new LinkedList<>();

    private String tokenApp;

    private long tokenStartTime;
    private long tokenEndTime;

    private long progress;

    private List<String> clientErrorCodes = new LinkedList<>();

    public StatisticUploadBean() {

    }

    public long getFileSize() {
        return fileSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void addDomain(String domain) {
        this.domains.add(domain);
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setTokenApp(String tokenApp) {
        this.tokenApp = tokenApp;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Each recorded error also stamps the end time with the current clock, so the last error sets
     * endTime.
     */
    public void addClientErrorCode(String clientErrorCode) {
        clientErrorCodes.add(clientErrorCode);
        setEndTime(System.currentTimeMillis());
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setProgress(int i) {
        // Turns a percentage into a byte count: fileSize 2000 with i 50 gives 1000; zero or
        // negative percentages give 0. setFileSize must come first, since a zero size yields 0 for
        // any i.
        this.progress = i <= 0 ? 0 : (long) (fileSize * i / 100.0f);
    }

    public void setTokenStartTime(long tokenStartTime) {
        this.tokenStartTime = tokenStartTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setTokenEndTime(long tokenEndTime) {
        this.tokenEndTime = tokenEndTime;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public int getResult() {
        return result;
    }

    public List<String> getDomains() {
        return domains;
    }

    public String getTokenApp() {
        return tokenApp;
    }

    public long getTokenStartTime() {
        return tokenStartTime;
    }

    public long getTokenEndTime() {
        return tokenEndTime;
    }


    public long getProgress() {
        return progress;
    }

    /**
     * Joins codes with commas and drops the trailing one; "a" and "b" become "a,b", and no codes
     * give "".
     */
    public String getClientErrorCodes() {
        StringBuilder builder = new StringBuilder();
        for (String clientErrorCode : clientErrorCodes) {
            builder.append(clientErrorCode);
            builder.append(',');
        }
        if(builder.length() > 0 ) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }
}
