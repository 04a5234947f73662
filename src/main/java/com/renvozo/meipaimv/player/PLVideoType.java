/*
 * One constant only, so a switch over it has one case.
 */
package com.renvozo.meipaimv.player;

/**
 * 播放的视频类型：PROXY 经缓存代理播放
 */
public enum PLVideoType {
    PROXY
}
