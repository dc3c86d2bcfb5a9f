package com.velleno.vantech.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velleno.vantech.model.DeviceInfo;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubcam.Camera;
import stubcam.Cameras;

/** Starts a settings page as the app does: DeviceConfigActivity with "tag" and "position" of a device in FList. */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceConfigPageTest {
    protected static final String DID = "TESTS-000001-ABCDE";
    protected static final String P6S = "p6s---cam1.example:8000";

    @Before
    public void addDevice() {
        if (FList.getInstance().isDeviceInfo(DID) == null) {
            DeviceInfo dev = new DeviceInfo();
            dev.setDid(DID);
            dev.setUserName("admin");
            dev.setPassWord("admin");
            FList.getInstance().add(dev);
        }
        DevicesManage.getInstance().connectDevice(DID);
    }

    protected Camera camera() {
        return Cameras.get(DID);
    }

    protected DeviceConfigActivity start(String tag) {
        return start(tag, DID);
    }

    /** did: DID, or P6S after addP6s() */
    protected DeviceConfigActivity start(String tag, String did) {
        return open(tag, did).get();
    }

    /** the page, set up, under its controller */
    protected ActivityController<DeviceConfigActivity> open(String tag, String did) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceConfigActivity.class).putExtra("tag", tag)
                .putExtra("position", FList.getInstance().list().indexOf(FList.getInstance().isDeviceInfo(did))).putExtra("did", did);
        ActivityController<DeviceConfigActivity> page = Robolectric.buildActivity(DeviceConfigActivity.class, intent).setup();
        opened.add(page);
        return page;
    }

    private final List<ActivityController<DeviceConfigActivity>> opened = new ArrayList<>();

    /** A page left open, or an answer still on its way, would reach the next test's page. */
    @After
    public void closePages() throws Exception {
        for (ActivityController<DeviceConfigActivity> page : opened) {
            if (!page.get().isDestroyed()) page.pause().stop().destroy();
        }
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Puts the p6s--- device after the P2P one in FList and logs in to it, as the device list does. */
    protected void addP6s() throws Exception {
        if (FList.getInstance().isDeviceInfo(P6S) == null) {
            DeviceInfo dev = new DeviceInfo();
            dev.setDid(P6S);
            dev.setUserName("admin");
            dev.setPassWord("admin");
            FList.getInstance().put(dev);
        }
        DevicesManage.getInstance().verification(P6S, "admin", "admin");
        waitFor(() -> P2PNewDevProtocol.getInstance().m_didMap.containsKey(P6S));
    }

    /** Runs the main looper (broadcasts, handlers) until the condition holds, at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10000);
    }

    protected static void waitFor(Callable<Boolean> condition, long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }
}
