package com.velleno.vantech.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velleno.vantech.model.DeviceInfo;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubcam.Camera;
import stubcam.Cameras;

/** Starts a settings page as the app does: DeviceConfigActivity with "tag" and "position" of a device in FList. */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceConfigPageTest {
    protected static final String DID = "TESTS-000001-ABCDE";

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceConfigActivity.class)
                .putExtra("tag", tag).putExtra("position", 0).putExtra("did", DID);
        return Robolectric.buildActivity(DeviceConfigActivity.class, intent).setup().get();
    }

    /** Runs the main looper (broadcasts, handlers) until the condition holds, at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }
}
