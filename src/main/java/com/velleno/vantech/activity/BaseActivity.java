/*
 * Fixes the setup order for screens: the layout is set first, then views are looked up, then
 * listeners are attached, each in a subclass hook. A static helper reads the status bar height
 * from the system dimension resource and gives 0 when that resource is absent.
 */
package com.velleno.vantech.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 页面模板: onCreate 依次调用 setContentView(Bundle), setUpView(), setUpListeners()
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(savedInstanceState);
        setUpView();
        setUpListeners();
    }

    /**
     * This one-argument method shares its name with Activity.setContentView, so subclasses call
     * setContentView with a layout id inside it to reach the platform method.
     */
    public abstract void setContentView(Bundle savedInstanceState);

    public abstract void setUpView();

    public abstract void setUpListeners();

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
