/*
 * Holds one video frame from local playback: its header and a private copy of the first
 * nAVDataSize bytes of the given array, which is taken as payload only, with no header to skip.
 */
package com.welteren.gcd10000.core.entity;

public class VideoNodeByLocalPlayBack{
	public int nAVDataSize; //帧数据长度
	public byte[] pAVData;   //帧数据
	
	public RealMediaHeader m_header;
	public VideoNodeByLocalPlayBack(RealMediaHeader header,byte[] pAVData,int nAVDataSize) {
		m_header =header;
		this.pAVData =new byte[nAVDataSize];
		System.arraycopy(pAVData, 0, this.pAVData, 0, nAVDataSize);  //复制数据到新的字节数组
		this.nAVDataSize = nAVDataSize;
	    
	}

	/**
	 * 输出基本信息
	 */
	@Override
	public String toString() {
		// Reports itself under the VideoNode label.
		return "VideoNode [, frametype=" + m_header.frametype + ", tv_sec=" + m_header.getTv_sec() + ", tv_msec=" + m_header.getTv_msec()
		        + ", nAVDataSize=" + nAVDataSize + "]";
	}
	
}
