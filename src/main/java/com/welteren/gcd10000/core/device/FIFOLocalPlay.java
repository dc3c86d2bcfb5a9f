/*
 * A queue of LocalAudioNode objects in which every method synchronizes on the instance, so
 * producer and consumer threads can share it. Unlike FIFO, it has no size limit and stores the
 * given nodes without copying them. removeHead returns null when the queue is empty.
 */
package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.entity.LocalAudioNode;

import java.util.LinkedList;

/**
 * 本地回放音频队列
 */
public class FIFOLocalPlay {

    private LinkedList<LocalAudioNode> nodes = new LinkedList<LocalAudioNode>();

    public synchronized boolean isEmpty() {
        return nodes.isEmpty();
    }

    public synchronized void addLast(LocalAudioNode node) {
        nodes.addLast(node);
    }

    public synchronized LocalAudioNode removeHead() {
        return nodes.isEmpty() ? null : nodes.removeFirst();
    }

    public synchronized void removeAll() {
        nodes.clear();
    }
}
