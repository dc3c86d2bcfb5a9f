/*
 * Two overloads of a short Android toast, one for literal text and one for a string resource id.
 * Unlike ToastUtil, neither one switches threads.
 */
package com.welteren.core.utils;

import android.content.Context;

/**
 * 短提示, 文字或字符串资源
 */
public class Toast {

	public static void makeShort(Context context, CharSequence text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}

	public static void makeShort(Context context, int resId) {
		android.widget.Toast.makeText(context, resId, android.widget.Toast.LENGTH_SHORT).show();
	}
}
