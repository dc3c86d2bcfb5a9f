/*
 * Drives the DevicesManage singleton for a P2P device id: each setting call is answered later on
 * another thread through an ISettingListener proxy that queues every callback, and reply() waits
 * for the one named. Setup connects the device before each test. The stream test reads each
 * decoded frame through an IAVListener, checks size and order, then checks frames keep coming
 * after a failed record start and stop after the stream is closed.
 */
package com.welteren.gcd10000.core.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.ISettingListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The SDK core as a caller uses it, against the camera stand-in (P2P device IDs). */
@RunWith(RobolectricTestRunner.class)
public class DevicesManageTest {
	static final String DID = "TESTP-000001-ABCDE";
	/**
	 * Filled from the SDK's callback threads while the test thread polls it.
	 */
	final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<Object[]>();
	DevicesManage dm;

	@Before
	public void setUp() {
		dm = DevicesManage.getInstance();
		dm.setCallBack((ISettingListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ISettingListener.class }, (proxy, method, args) -> {
					// Only calls with a did and a second value are kept, as [name, did, value];
					// calls with fewer arguments are dropped.
					if (args != null && args.length > 1) {
						replies.add(new Object[] { method.getName(), args[0], args[1] });
					}
					return null;
				}));
		// A result of 0 means the connect call was accepted.
		assertEquals(0, dm.connectDevice(DID));
	}

	/** The next reply through the named callback, as JSON. */
	JSONObject reply(String callback) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Each poll waits only for what is left of one 10 s deadline, e.g. 6 s after 4 s of other
		// replies; replies for other callbacks are read and dropped.
		for (Object[] r; (r = replies.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			if (callback.equals(r[0])) {
				assertEquals(DID, r[1]);
				return new JSONObject((String) r[2]);
			}
		}
		throw new AssertionError("no " + callback);
	}

	@Test
	public void verificationAnswersRightAndWrongPasswordsDifferently() throws Exception {
		dm.verification(DID, "admin", "admin");
		// result 0 is success; the wrong password below must give any other value.
		assertEquals(0, reply("retAuth").getInt("result"));
		dm.verification(DID, "admin", "wrong");
		assertNotEquals(0, reply("retAuth").getInt("result"));
	}

	@Test
	public void getReturnsWhatSetStored() throws Exception {
		dm.setMirrorMode(DID, "0", "3");
		assertEquals(0, reply("setMirrorMode").getInt("result"));
		dm.getMirrorMode(DID, "0");
		assertEquals("3", reply("getMirrorMode").getString("mode"));
		// The SSID takes more bytes than characters in UTF-8.
		dm.setWifiInfo(DID, "00:16:00:00:00:01", "咖啡店", "", "pw123456"); // longer in bytes than in characters
		assertEquals(0, reply("setWifiInfo").getInt("result"));
		dm.getWifiInfo(DID, "00:16:00:00:00:01");
		assertEquals("咖啡店", reply("getWifiInfo").getString("ssid"));
	}

	@Test
	public void liveStreamReachesListenerInOrderUntilClosed() throws Exception {
		final BlockingQueue<int[]> frames = new LinkedBlockingQueue<int[]>();
		dm.regAVListener(DID, 0, new IAVListener() {
			public void updateAVInfo(String did, int channel, int resolution, int frameRate, String onLineNm) {
			}

			public void updateMoreDataAVInfo(String did, int channel, byte[] pcm, int size, int channels, int samples,
					int width, int height, int timestamp) {
			}

			public void updateMoreDataAVInfoDate(String did, int channel, int width, byte dateTimeStr) {
			}

			public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {
			}

			public void updateMoreYUVFrame(String did, int camIdx, byte[] yuv, int width, int height, int frameCount,
					String dateTimeStr) {
				// The first Y byte is masked to 0..255 so levels compare as numbers, not signed
				// bytes.
				frames.add(new int[] { width, height, yuv[0] & 255 });
			}
		});
		dm.openVideoStream(DID, "0", "5", null);
		// The first frame gets longer, as the stream still has to open.
		int[] previous = frames.poll(10, TimeUnit.SECONDS);
		assertNotNull(previous);
		for (int i = 0; i < 5; i++) {
			int[] frame = frames.poll(5, TimeUnit.SECONDS);
			assertNotNull(frame);
			assertEquals(640, frame[0]);
			assertEquals(360, frame[1]);
			// the picture's level follows the camera's frame number: each frame is the next one
			assertEquals(7, (frame[2] - previous[2] + 220) % 220);
			previous = frame;
		}
		dm.startRecord(DID, 0, "/no/such/dir/x.prv"); // a file that can't be made: the picture goes on
		Thread.sleep(1000);
		// Frames queued before and during the failed start are cleared, so the poll sees only
		// newer ones.
		frames.clear();
		assertNotNull(frames.poll(3, TimeUnit.SECONDS));
		dm.closeVideoStream(DID, "0");
		// Frames already on their way may arrive in this half second; they are cleared before the
		// check that no more come.
		Thread.sleep(500);
		frames.clear();
		assertNull(frames.poll(1500, TimeUnit.MILLISECONDS));
	}
}
