/*
 * Receives the wheel plus the previous and new item indices.
 */
package com.velleno.vantech.view.viewinterface;

import com.velleno.vantech.view.WheelView;

/**
 * 滚轮选中项改变的回调
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
