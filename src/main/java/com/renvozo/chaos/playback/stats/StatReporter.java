package com.renvozo.chaos.playback.stats;

import java.net.InetAddress;
import java.util.List;

/**
 * 统计抽象
 */
public interface StatReporter {

    /**
     * 标记播放停滞
     */
    void onStall();

    /**
     * 设置分辨率
     * @param width width
     * @param height height
     */
    void setResolution(int width, int height);

    /**
     * 数据读取完毕
     * @param readBytes 字节流大小
     * @param spentMilSec 时间
     */
    void onDataReceived(int readBytes, long spentMilSec);

    /**
     * 记录网络状态码
     * @param statusCode 状态码
     * @param urlHost url地址
     */
    void recordStatusCode(int statusCode, String urlHost);

    /**
     * 码率文件解析异常错误
     * @param msg 错误信息
     */
    void onBitrateFileError(String msg);

    /**
     * 获取到第一个网络链接
     *
     * @param uid 视频id
     * @param url 网络链接
     */
    void setUrlInfo(String uid, String url);

    /**
     * 每次请求时调用, 即使请求没成功
     *
     * @param url          url
     * @param allAddresses 所有服务器地址
     * @param index        原地址索引
     * @param downloadIp   下载的ip
     * @param code         返回状态码
     * @param timeSpentMs  连接耗时
     */
    void onRequestComplete(String url, List<InetAddress> allAddresses,
                           int index, String downloadIp, int code, long timeSpentMs);

    /**
     * 被服务器屏蔽的回调
     */
    void onForbidden();

    /**
     * 请求开始回调方法
     *
     * @param code    状态码
     * @param realIdx 源地址索引
     */
    void onRequestStart(int code, int realIdx);
}
