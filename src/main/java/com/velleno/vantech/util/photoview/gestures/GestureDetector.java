/*
 * Touch handler contract: takes motion events, reports whether a scale is under way, and forwards
 * gestures to a listener.
 */
package com.velleno.vantech.util.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
