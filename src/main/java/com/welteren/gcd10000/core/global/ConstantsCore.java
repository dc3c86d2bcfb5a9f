package com.welteren.gcd10000.core.global;

/**
 * SDK 全局常量
 */
public class ConstantsCore {
	/** 单次读取的最大长度 */
	public static final long lMaxMemory = 256000;
	/** 一帧视频的最大缓存长度 */
	public static final long lMaxVideoBuff = 1024000;
	/** 本地录像文件头 (19字节, 由 DevicesManage.initLocalHead 填写) */
	public static final byte[] LOCAL_FILE_HEAD = new byte[19];
	/** 每个解码位置的H264解码器句柄, -1 表示未创建 */
	public static final int[] m_nInitH264DecoderMore = new int[16];
	/** 每个解码位置的H265解码器句柄, -1 表示未创建 */
	public static final int[] m_nInitH265DecoderMore = new int[16];
}
