/*
 * Mutable result of one dispatch: the URL and host to load, the timeouts, the chosen source index
 * and the bitrate. UrlDispatcher creates it with the source URL, hands it to
 * SourceSelector.applyBestSource, and later passes its index back through selectIndex and
 * reportStats.
 */
package com.renvozo.chaos.dispatch;

import com.renvozo.chaos.dispatch.model.Bitrate;

public class DispatchResult {
    private String url;
    private int connectTimeout;
    private int readTimeout;
    private int index;
    private String host;
    private Bitrate bitrateInfo;
    
    public DispatchResult(String url, String host){
        this.url = url;
        this.host = host;
        // Stays -1 until a source index is set. Timeouts start at 0 until a selector sets them.
        index = -1;
        readTimeout = 0;
        connectTimeout = 0;
    }

    public int getIndex(){
        return index;
    }
    
    public void setIndex(int index){
        this.index = index;
    }

    public void setBitrateInfo(Bitrate info){
        this.bitrateInfo = info;
    }
    
    public void setHost(String host){
        this.host = host;
    }
    
    public String getHost(){
        return this.host;
    }

    public void setReadTimeout(int timeout){
        this.readTimeout = timeout;
    }

    public void setUrl(String url){
        this.url = url;
    }
    
    public String getUrl(){
        return this.url;
    }
    
    public void setConnectTimeout(int timeout){
        this.connectTimeout = timeout;
    }

    public int getReadTimeout(){
        return this.readTimeout;
    }

    public int getConnectTimeout(){
        return this.connectTimeout;
    }

    public Bitrate getBitrateInfo(){
        return this.bitrateInfo;
    }

    @Override
    public String toString(){
        // Bitrate info is not part of this text.
        return "index = " + index + " , url = " + url  + ", host = " + host + " , readTimeOut = " + readTimeout + " , connectTimeOut = " + connectTimeout; 
    }
}
