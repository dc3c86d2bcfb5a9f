/*
 * Extends the platform gesture detector so that multi-finger events can be routed elsewhere.
 */
package com.welteren.gcd10000.core.widget.device;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 手势识别: 单指手势交给系统识别, 双指触摸交给缩放监听
 */
public class GestureDetector extends android.view.GestureDetector {

    public interface OnZoomInListener {
        void onZoom(MotionEvent event);
    }

    private OnZoomInListener zoomInListener;

    public GestureDetector(Context context, OnGestureListener listener) {
        super(context, listener);
    }

    public void setOnZoomInListener(OnZoomInListener listener) {
        this.zoomInListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any event with two or more pointers goes to the zoom listener and is consumed, so the
        // base detector never sees it. With no zoom listener set, such events fall through to the
        // base detector.
        if (ev.getPointerCount() >= 2 && zoomInListener != null) {
            zoomInListener.onZoom(ev);
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
