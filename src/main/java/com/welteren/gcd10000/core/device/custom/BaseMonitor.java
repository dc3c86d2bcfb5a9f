/*
 * Abstract GLSurfaceView base that keeps its Context, a touch mode starting at NONE, and a device
 * id and channel. No renderer is set in this class.
 */
package com.welteren.gcd10000.core.device.custom;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public abstract class BaseMonitor extends GLSurfaceView {
    public Context mContext;
    // 模式
    public enum MODE {
        NONE, // 初始状态
        DRAG, // 拖动模式、平移
        ZOOM
        // 缩放模式
    }
    public BaseMonitor(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * 模式
     */
    public MODE mode = MODE.NONE;

    public BaseMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * These stay null and 0 until setDID and setMchannel are called.
     */
    public String DID;
    public int mchannel;

    public String getDID() {
        return DID;
    }

    public void setDID(String DID) {
        this.DID = DID;
    }

    public int getMchannel() {
        return mchannel;
    }

    public void setMchannel(int mchannel) {
        this.mchannel = mchannel;
    }

}
