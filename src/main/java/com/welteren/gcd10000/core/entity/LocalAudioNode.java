/*
 * Holds one audio packet: its codec id and a private copy of the first nAudioDataSize bytes of the
 * given array.
 */
package com.welteren.gcd10000.core.entity;

public class LocalAudioNode {
	public int nAudioDataSize; //音频数据长度
	public byte[] audioData;   //音频数据
	public int codeId;      //编码ID
	
	public LocalAudioNode(byte[] audioData,int nAudioDataSize, int codeId) {
		this.codeId=codeId;
		this.nAudioDataSize = nAudioDataSize;
		this.audioData =new byte[nAudioDataSize];
		System.arraycopy(audioData, 0, this.audioData, 0, nAudioDataSize);
	}
}
