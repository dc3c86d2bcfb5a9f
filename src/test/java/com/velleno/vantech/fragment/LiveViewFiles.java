package com.velleno.vantech.fragment;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.velleno.vantech.MyApplication;
import com.velleno.vantech.util.DoubleClickAble;
import com.velleno.vantech.util.MediaManager;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;

import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Makes snapshots and recordings as live view does: a frame of the camera's stream through MediaManager, a recording through DevicesManage. */
public class LiveViewFiles {
    /** A mounted storage card; like a phone's, its path holds no "_" (the file names' fields are split at "_"). */
    public static final File SDCARD = new File(System.getProperty("java.io.tmpdir"), "sdcard" + System.nanoTime());

    /** Also starts the double-tap guard afresh: the test's clock starts again, the guard's last tap time does not. */
    public static void mountEmptyCard() {
        DoubleClickAble.isFastDoubleClick();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String dir : new String[] { "p2pviewcam/screenshot", "p2pviewcam/videos", "DCIM/Camera" }) {
            File[] files = new File(SDCARD, dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /** Watches channel 0 of did: a snapshot if asked, then a recording of about the given seconds with its thumbnail; the recording's path. */
    public static String record(String did, boolean snapshot, int seconds) throws Exception {
        DevicesManage dm = DevicesManage.getInstance();
        if (did.startsWith("p6s---")) {
            dm.verification(did, "admin", "admin");
            for (long end = System.currentTimeMillis() + 10000; !loggedIn(did) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            }
        } else {
            dm.connectDevice(did);
        }
        final BlockingQueue<Object[]> frames = new LinkedBlockingQueue<Object[]>();
        IAVListener listener = (IAVListener) Proxy.newProxyInstance(LiveViewFiles.class.getClassLoader(),
                new Class<?>[] { IAVListener.class }, (proxy, method, args) -> {
                    if (method.getName().equals("updateMoreYUVFrame")) {
                        frames.add(new Object[] { ((byte[]) args[2]).clone(), args[3], args[4] });
                    }
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                });
        dm.regAVListener(did, 0, listener);
        dm.openVideoStream(did, "0", "5", null);
        Object[] f = frames.poll(10, TimeUnit.SECONDS);
        Bitmap picture = Monitor.convertBitmap((byte[]) f[0], (Integer) f[1], (Integer) f[2]);
        if (snapshot) {
            MediaManager.saveScreenShot(MyApplication.app, did, 0, picture, "Door");
        }
        String path = MediaManager.recordPrepareProtocol(did, 0, "Door");
        dm.startRecord(did, 0, path);
        MediaManager.saveScreenShotByVideo(MyApplication.app, did, 0, picture, path.substring(path.lastIndexOf("/") + 1));
        Thread.sleep(seconds * 1000L);
        dm.stopRecord(did);
        Thread.sleep(800);
        dm.closeVideoStream(did, "0");
        dm.unregAVListener(did, 0, listener);
        return path;
    }

    private static boolean loggedIn(String did) {
        P2PNewDevProtocol.ProtocolVO vo = P2PNewDevProtocol.getInstance().m_didMap.get(did);
        return vo != null && vo.hUser != -1;
    }

    public static void click(View v) {
        idle(600);
        v.performClick();
        idle(300);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle(20);
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }
}
