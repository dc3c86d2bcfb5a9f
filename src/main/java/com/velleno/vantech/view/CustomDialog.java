/*
 * Builds a Dialog with the given theme and sets the given layout resource as its content inside
 * the constructor.
 */
package com.velleno.vantech.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 以给定样式与布局创建的对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme, int layout) {
        super(context, theme);
        setContentView(layout);
    }
}
