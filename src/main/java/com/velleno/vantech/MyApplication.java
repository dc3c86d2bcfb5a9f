/*
 * Sets up the process once at startup. It stores itself in a static field, applies the saved
 * language, and points both SDK listener interfaces at one SettingBroadcaster before starting the
 * SDK. It then gives the image loader its default configuration. A static helper switches the
 * window's full-screen flag on or off.
 */
package com.velleno.vantech;

import android.app.Activity;
import android.app.Application;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velleno.vantech.util.LanguageTypeUtils;
import com.welteren.gcd10000.core.global.DevicesManage;

/**
 * 应用: 启动 SDK (回调转成广播), 设置图片加载器
 */
public class MyApplication extends Application {

    public static MyApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        LanguageTypeUtils.applyLanguage(this);
        SettingBroadcaster broadcaster = new SettingBroadcaster(this);
        // Both listeners are registered before initAll, so any callback the SDK raises after that
        // is already turned into a broadcast.
        DevicesManage.getInstance().setCallBack(broadcaster);
        DevicesManage.getInstance().setCallBackByProtocol(broadcaster);
        DevicesManage.getInstance().initAll();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** 横屏播放时隐藏状态栏, 竖屏时恢复 */
    public static void showOrHideFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
