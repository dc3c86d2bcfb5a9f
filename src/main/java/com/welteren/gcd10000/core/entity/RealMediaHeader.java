/*
 * Models the fixed header in front of each media frame: sync code, frame type and number, channel,
 * stream and codec ids, timestamp in seconds and milliseconds, four reserved bytes and payload
 * length. It is built from values for sending or filled from raw bytes by setData, and the video
 * node classes keep it beside their copied payload.
 */
package com.welteren.gcd10000.core.entity;

import com.welteren.core.utils.PublicFunction;

public class RealMediaHeader {
	public int sync_code;
	/**
	 * VideoNodeByProtocol skips 28 bytes before the payload, while VideoNode skips LEN_HEAD, 32
	 * bytes, matching setData reading media_length from offset 28.
	 */
	public static final int LENGTH_HEAD = 28;    //首部长度
	public static final int LEN_HEAD = 32;
	public int frametype;           // 媒体数据的类型
	public int frameno;             // 数据帧序号
	public int channel;				// 视频通道号
	public byte stream_id;        // 码流类型
	public int codec_id;			// 编码码
	public int tv_sec;			// 媒体数据的时间戳
	public int tv_msec;           // 毫秒
	public byte[] resevered = new byte[4];      // 保留区域
	public int media_length;                    // 数据长度


	public RealMediaHeader(){

	}

	public RealMediaHeader(int frametype, int frameno, int codec_id, int tv_sec, int tv_msec,
						   int media_length) {
		this.sync_code = 0xff0001a5;
		stream_id=0;
		this.frametype = frametype;
		this.frameno = frameno;
		this.channel = 0;
		// A codec_id of 0 maps to 78, any other value to 80.
		if(codec_id==0){
			this.codec_id =  78;
		}else{
			this.codec_id =  80;
		}
		this.tv_sec = tv_sec;
		this.tv_msec = tv_msec;
		this.media_length = media_length;
	}
	public RealMediaHeader(int frametype, int frameno,int channel, int codec_id, int tv_sec, int tv_msec,
						   int media_length) {
		this.sync_code = 0xff0001a5;
		stream_id=0;
		this.frametype = frametype;
		this.frameno = frameno;
		this.channel = channel;
		this.codec_id =  codec_id;
		this.tv_sec = tv_sec;
		this.tv_msec = tv_msec;
		this.media_length = media_length;
	}

	/**
	 * 设置数据
	 * @param in_pData
	 */
	public void setData(byte[] in_pData){
		// Null leaves every field unchanged; bytes up to index 27 are read directly and
		// media_length from offset 28.
		if(in_pData==null) return;
		this.sync_code      = PublicFunction.byteToInt(in_pData,0);       //同步码
		this.frametype      = PublicFunction.byteToInt(in_pData,4);       //媒体数据的类型
		this.frameno        = PublicFunction.byteToInt(in_pData,8);       //数据帧序号
		this.channel        = PublicFunction.getLong(in_pData, 12,13);   //视频通道号
		this.stream_id      = in_pData[14];          //码流类型
		// Byte 15 is read as unsigned: (byte)0xA0, which is -96, becomes 160.
		if(in_pData[15]<0)
			this.codec_id = (int)in_pData[15] + 256 ;
		else
			this.codec_id = (int)in_pData[15];
		this.tv_sec         = PublicFunction.byteToInt(in_pData, 16);   //媒体数据的时间戳
		this.tv_msec        = PublicFunction.byteToInt(in_pData, 20);   //毫秒

		this.resevered[0] = in_pData[24];      //保留区域
		this.resevered[1] = in_pData[25];
		this.resevered[2] = in_pData[26];
		this.resevered[3] = in_pData[27];
		this.media_length   = PublicFunction.byteToInt(in_pData, 28);   //数据长度
	}

	public int getFrameno() {
		return this.frameno;
	}

	public int getTv_sec() {
		return tv_sec ;
	}

	public int getTv_msec() {
		return tv_msec;
	}

	public byte[] getResevered(){
		return resevered;
	}
	public int getMedia_length() {
		return media_length;
	}


}
