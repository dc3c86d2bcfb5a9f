/*
 * Checks that SDK callbacks on DevicesManage come out as app broadcasts with the extras the
 * screens read. Every test first connects the device, then uses await: it registers a receiver for
 * one action, runs a command, and pumps the main looper until an intent arrives. The tests cover
 * login replies, the HTTP-style config text, month and day recording queries, and the bit-mask
 * form of the month reply that the protocol listener is fed directly.
 */
package com.velleno.vantech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.velleno.vantech.util.HttpUtils;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * SDK 回调经 SettingBroadcaster 变成界面接收的广播 (相机为 stubcam 替身).
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * Device id that connectDevice must accept with result 0.
     */
    private static final String DID = "TEST-000001-ABCDE";
    /**
     * Shared by all await calls, so each call clears it before running its command.
     */
    private final List<Intent> received = new ArrayList<Intent>();

    /** registers like the screens do, runs the command, waits up to 10 s for the broadcast */
    private Intent await(String action, Runnable command) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        };
        // The action is the suffix after the com.welteren.gcd10000. prefix, for example RET_AUTH.
        context.registerReceiver(receiver, new IntentFilter("com.welteren.gcd10000." + action));
        // Cleared after registering and before the command, so an intent left over from an earlier
        // await cannot satisfy this one.
        received.clear();
        command.run();
        // 200 rounds of 50 ms give the 10 s limit; the loop ends as soon as one intent is
        // received.
        for (int i = 0; i < 200 && received.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Unregistered before the assert, so a timeout does not leave the receiver attached.
        context.unregisterReceiver(receiver);
        assertFalse("no broadcast " + action, received.isEmpty());
        // Only the first intent counts, even if the command produced more than one.
        return received.get(0);
    }

    private static void connect() {
        assertEquals(0, DevicesManage.getInstance().connectDevice(DID));
    }

    @Test
    public void authReplyCarriesResultAndDid() throws Exception {
        connect();
        Intent ok = await("RET_AUTH", () -> DevicesManage.getInstance().verification(DID, "admin", "admin"));
        assertEquals("ok", ok.getStringExtra("result"));
        assertEquals(DID, ok.getStringExtra("DID"));
        // The same action is awaited again; the earlier reply was cleared, so this intent is the
        // reply to the wrong password.
        Intent bad = await("RET_AUTH", () -> DevicesManage.getInstance().verification(DID, "admin", "wrong"));
        assertEquals("failed", bad.getStringExtra("result"));
    }

    @Test
    public void configByHttpCarriesTextDeviceAndTag() throws Exception {
        connect();
        Intent reply = await("GET_SET_CONFIG_BY_HTTP",
                () -> DevicesManage.getInstance().cmd902(DID, "GET /Network/FTP", "ftp-tag"));
        String http = reply.getStringExtra("http");
        assertEquals(DID, reply.getStringExtra("deviceId"));
        assertEquals("ftp-tag", reply.getStringExtra("tag"));
        // The reply text must pass the validity check before the code and XML body are read from
        // it.
        assertTrue(HttpUtils.checkInvalid(http));
        assertEquals(200, HttpUtils.getResponseCode(http));
        // The XML body's info must name FTP, the same part as in the request path.
        assertEquals("FTP", HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http)));
    }

    @Test
    public void monthRecordDaysBecomeZeroOneString() throws Exception {
        connect();
        final Calendar now = Calendar.getInstance();
        final String year = "" + now.get(Calendar.YEAR), month = "" + (now.get(Calendar.MONTH) + 1);
        Intent reply = await("RET_GET_RECORDINFO_BY_MONTH",
                () -> DevicesManage.getInstance().getRecordinfoByMonth(DID, "1", "all", year, month));
        assertEquals("ok", reply.getStringExtra("result"));
        String days = reply.getStringExtra("queryResult");
        // The string holds one 0 or 1 per day of the current month, so its length follows the
        // month, for example 30 characters in a 30-day month.
        assertTrue(days, days.matches("[01]{" + now.getActualMaximum(Calendar.DAY_OF_MONTH) + "}"));

        // a day with recordings: its list reaches the PlayBackFragment receiver as RecordListVO
        final int day = days.indexOf('1') + 1;
        // indexOf gives -1 when no day has recordings, which makes day 0 and skips this part; a
        // string starting 001 gives day 3.
        if (day > 0) {
            Intent list = await("RET_GET_RECORDINFO_BY_DAY",
                    () -> DevicesManage.getInstance().getRecordInfoByDay(DID, "1", "all", year, month, "" + day));
            @SuppressWarnings("unchecked")
            List<RecordListVO> records = (List<RecordListVO>) list.getSerializableExtra("recordList");
            assertFalse(records.isEmpty());
            // Start times must look like eight digits, a space, then hh:mm:ss.
            assertTrue(records.get(0).getStart_time().matches("\\d{8} \\d\\d:\\d\\d:\\d\\d"));
        }

        // videonetclient devices give the days as bits: bit n = day n + 1
        Intent bits = await("RET_GET_RECORDINFO_BY_MONTH",
                () -> DevicesManage.mSettingListenerByProtocol.retGetRecordInfoByMonth("p6s---cam.example:8000", 1 | 1 << 4 | 1 << 30, "ok"));
        // Bits 0, 4 and 30 are set, so days 1, 5 and 31 are 1 in a 31-character string.
        assertEquals("1000100000000000000000000000001", bits.getStringExtra("queryResult"));
        // Only checked for presence: the callback was given a host string, not a device id.
        assertNotNull(bits.getStringExtra("DID"));
    }
}
