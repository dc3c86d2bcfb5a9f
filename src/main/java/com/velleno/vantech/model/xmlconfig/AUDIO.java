package com.velleno.vantech.model.xmlconfig;

/**
 * Fields map one-to-one, in order, onto the AudioStream elements written by PutXMLString.getAudio.
 */
public class AUDIO {
    public String AudioInMethod="";// 音频输入类型1:line in,2:MIC
    public String AudioInCodec="";// 音频输入编码
    public String AudioInVolume="";// 音频输入音量大小 0~9
    public String AudioOutVolume="";// 音频输出音量大小 0~9
}
