/*
 * Same bounded, synchronized queue as the playback queue, holding protocol video nodes. When full,
 * it drops from the head up to the first node with frametype 1 before appending.
 */
package com.welteren.gcd10000.core.device;

import android.util.Log;

import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频数据缓存池
 */
public class FIFOVideoByProtocol {

	public int MAXSIZE_COUNT = 60;//最大缓存的视频节点数，可以根据需求自定义
	
	private List<VideoNodeByProtocol> nodes = new ArrayList<>();
	
	private List<VideoNodeByProtocol> deleteNodes = new ArrayList<>();
	
	public FIFOVideoByProtocol(int maxSize)
	{
		this.MAXSIZE_COUNT  = maxSize;
	}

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
	public synchronized void addLast(VideoNodeByProtocol node)
	{

		// Example: with a limit of 3 holding [1,0,0] and one more node added, the head goes, both
		// 0-type nodes go, and only the new node remains.
		if(this.nodes.size()>= MAXSIZE_COUNT)
		{
		 	Log.e("test_node" ,"buffer is over " + this.nodes.size());
			this.nodes.remove(0);

			// 丢弃直到下一个I帧之前的所有帧
			for(VideoNodeByProtocol deleteNode:this.nodes)
			{
				if(deleteNode.m_header.frametype ==1)
				{
					break;
				}
				this.deleteNodes.add(deleteNode);
			}

			// removeAll matches by equals, so a later node equal to a discarded one is removed as
			// well.
			this.nodes.removeAll(deleteNodes);

			this.deleteNodes.clear();

			this.nodes.add(node);

			return;
		}


		this.nodes.add(node);
	}

	/**
	 * 移除缓冲池的头视频节点，如果缓冲池为空,则返回null.
	 * @return 返回第一个元素
	 */
	public synchronized VideoNodeByProtocol removeHead()
	{
		VideoNodeByProtocol head;
		if(this.nodes.isEmpty())
		{
			return null;
		}
		head =nodes.get(0);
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
