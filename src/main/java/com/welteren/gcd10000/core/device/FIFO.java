package com.welteren.gcd10000.core.device;

import java.util.LinkedList;

/**
 * 音频数据队列. addLast, removeHead, isEmpty and removeAll hold the object lock.
 */
public class FIFO {

    public int MAXSIZE_COUNT = 100;//最大缓存的音频包数

    private LinkedList<byte[]> nodes = new LinkedList<byte[]>();

    public synchronized boolean isEmpty() {
        return nodes.isEmpty();
    }

    /**
     * 复制 data 的前 size 字节加入队尾, 超过上限时丢弃最旧的一包
     */
    public synchronized void addLast(byte[] data, int size) {
        if (nodes.size() >= MAXSIZE_COUNT) {
            nodes.removeFirst();
        }
        byte[] node = new byte[size];
        System.arraycopy(data, 0, node, 0, size);
        nodes.addLast(node);
    }

    /**
     * 移除并返回队头, 队列为空时返回null.
     */
    public synchronized byte[] removeHead() {
        return nodes.isEmpty() ? null : nodes.removeFirst();
    }

    public synchronized void removeAll() {
        nodes.clear();
    }
}
