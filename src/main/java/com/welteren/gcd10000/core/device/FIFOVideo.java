package com.welteren.gcd10000.core.device;

import android.util.Log;

import com.welteren.gcd10000.core.entity.VideoNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Bounded frame queue. addLast, removeHead, isEmpty and removeAll hold the object lock.
 */
public class FIFOVideo {

    public int MAXSIZE_COUNT = 60;//最大缓存的视频节点数，可以根据需求自定义

    private List<VideoNode> nodes = new ArrayList<VideoNode>();

    private List<VideoNode> deleteNodes = new ArrayList<VideoNode>();

    public FIFOVideo(int maxSize)
    {
        // This is the only constructor, so it always replaces the default of 60. maxSize must be
        // at least 1: with 0 or less, the first addLast calls remove(0) on an empty list, which throws.
        this.MAXSIZE_COUNT  = maxSize;
    }

    /**
     * 获取缓存的视频帧数
     * @return
     */
    public int  getSize()
    {
        return this.nodes.size();
    }


    /**
     * 判断当前缓冲池是否为空
     * @return
     */
    public synchronized boolean isEmpty()
    {
        return this.nodes.isEmpty();
    }


    /**
     * 在缓冲池末尾添加视频节点
     * @param node
     */
    public synchronized void addLast(VideoNode node)
    {

        // Trimming starts once size reaches MAXSIZE_COUNT, so the list holds at most
        // MAXSIZE_COUNT nodes. With 60, that is up to 60.
        if(this.nodes.size()>= MAXSIZE_COUNT)
        {
            Log.e("test_node" ,"buffer is over " + this.nodes.size());
            //保持缓冲池处于固定大小,如果超过，丢弃这一次的所有数据，包括I帧。


            //先移除最前面的视频节点;
            this.nodes.remove(0);


            //持续移除P2	P3……Pn帧，直到遇到最前面的I帧。
            //如果找到了,则添加到deleteNodes中准备删除
            for(VideoNode deleteNode:this.nodes)
            {
                if(deleteNode.m_header.frametype ==1)
                {
                    break;
                }
                this.deleteNodes.add(deleteNode);
            }

            //将带删除列表中的成员一次性删除完毕
            this.nodes.removeAll(deleteNodes);

            //清空delete缓冲区
            this.deleteNodes.clear();

            //循环结束后，添加最近的一次视频节点到末尾
            this.nodes.add(node);

            return;
        }


        this.nodes.add(node);
    }

    /**
     * 移除缓冲池的头视频节点，如果缓冲池为空,则返回null.
     * @return
     */
    public synchronized VideoNode removeHead()
    {

        VideoNode head =null;
        if(this.nodes.isEmpty())
        {
            return head;
        }
        head =nodes.get(0);
        // remove(Object) drops the first equal element, which is the head just read.
        this.nodes.remove(head);
        return head;
    }

    /**
     * 清空队列
     */
    public synchronized void removeAll()
    {
        if(!nodes.isEmpty()) this.nodes.clear();
    }

}
