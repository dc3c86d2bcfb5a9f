/*
 * Holds one video frame from a protocol packet: its header and a private copy of nAVDataSize
 * payload bytes starting after the 28-byte LENGTH_HEAD header, four bytes earlier than in
 * VideoNode.
 */
package com.welteren.gcd10000.core.entity;

/**
 * protocol 协议包
 */
public class VideoNodeByProtocol{
	public int nAVDataSize; //帧数据长度
	public byte[] pAVData;   //帧数据
	
	public RealMediaHeader m_header;
	public VideoNodeByProtocol(RealMediaHeader header,byte[] pAVData,int nAVDataSize) {
		m_header =header;
		this.pAVData =new byte[nAVDataSize];
		// The packet must be at least 28 + nAVDataSize bytes long, or arraycopy throws.
		System.arraycopy(pAVData,RealMediaHeader.LENGTH_HEAD, this.pAVData, 0, nAVDataSize);  //复制数据到新的字节数组
		this.nAVDataSize = nAVDataSize;
	    
	}

	/**
	 * 输出基本信息
	 */
	@Override
	public String toString() {
		return "VideoNodeByProtocol [, frametype=" + m_header.frametype + ", tv_sec=" + m_header.getTv_sec() + ", tv_msec=" + m_header.getTv_msec()
		        + ", nAVDataSize=" + nAVDataSize + "]";
	}
	
}
