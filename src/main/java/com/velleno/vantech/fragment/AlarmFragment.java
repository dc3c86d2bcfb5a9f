package com.velleno.vantech.fragment;

/**
 * 报警消息跳转回放时交给 PlayBackFragment 的参数: isPush 为 true 时, PlayBackFragment 显示时播放 did 的 channel 在该时刻的录像
 */
public class AlarmFragment {
	public static boolean isPush = false;
	public static String did;
	public static int channel;
	public static int year, month, day, hour, minute, sec;
}
