package com.welteren.gcd10000.core.P2PInterface;

import android.graphics.Bitmap;

/**
 * 音视频相关回调
 */
public interface IAVListener {
    /**
     * Interface fields are implicitly public static final, so these values are shared constants
     * for every implementer.
     */
    int DEFAULT_CHANNEL_ONE = 10000;
    int DEFAULT_CHANNEL_TWO = 10001;
    String DEFAULT_CHANNEL_LINK="_";
    /**
     * mobile 端 音视频头信息回调
     *
     * @param did         AVAPIs设备号
     * @param channel     通道
     * @param resolution  分辨率
     * @param frameRate   帧率
     * @param onLineNm    在线人数
     */
    void updateAVInfo(String did, int channel, int resolution, int frameRate, String onLineNm);

    /**
     * @param did         AVAPIs设备号
     * @param channel     通道
     * @param pcm         音频
     * @param size        音频长度
     * @param channels
     * @param samples
     * @param width
     * @param height
     * @param timestamp
     */
    void updateMoreDataAVInfo(String did, int channel, byte[] pcm, int size, int channels, int samples, int width, int height, int timestamp);

    /**
     * Here dateTimeStr is a single byte, not the String of the same name that updateMoreYUVFrame
     * takes.
     */
    void updateMoreDataAVInfoDate(String did, int channel, int width, byte dateTimeStr);

    /**
     * 视频
     *
     * @param did     did号
     * @param channel 通道号
     * @param bitmap  图片
     */
    void updateMoreVFrame(String did, int channel, Bitmap bitmap);

    /**
     * @param did    设备名称
     * @param camIdx
     * @param yuv    图片yuv
     * @param width  宽度
     * @param height 高度
     */
    void updateMoreYUVFrame(String did, int camIdx, byte[] yuv, int width, int height, int frameCount, String dateTimeStr);


}
