package com.welteren.gcd10000.core.device;

/**
 * videonetclient 音频队列, 与 FIFO 相同
 */
public class FIFOByProtocol extends FIFO {
}
