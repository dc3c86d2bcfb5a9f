/*
 * Drives the DevicesManage singleton for a host:port device id: one invocation handler backs both
 * setting listeners and queues each callback's name with its raw arguments, and reply() waits for
 * the named one. Most tests log in first; loginAndListen() also adds an AV listener that keeps
 * each decoded picture's width and height. The tests cover login answers, live frames across a
 * quality change, recording to a file, record lists by month and day with playback, and HTTP-style
 * config requests.
 */
package com.welteren.gcd10000.core.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.ISettingListener;
import com.welteren.gcd10000.core.P2PInterface.ISettingListenerByProtocol;
import com.welteren.gcd10000.core.entity.RecordListVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The SDK core as a caller uses it, against the camera stand-in (a p6s---host:port device: the videonetclient path). */
@RunWith(RobolectricTestRunner.class)
public class P6sDevicesManageTest {
	static final String DID = "p6s---cam1.example:8000";
	final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<Object[]>();
	/**
	 * Each entry is {width, height} of one decoded picture of channel 0.
	 */
	final BlockingQueue<int[]> frames = new LinkedBlockingQueue<int[]>();
	DevicesManage dm;

	@SuppressWarnings("unchecked")
	<T> T proxy(Class<T> type, InvocationHandler h) {
		// The cast holds because the proxy implements exactly the one given interface.
		return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, h);
	}

	@Before
	public void setUp() {
		dm = DevicesManage.getInstance();
		// Shared by both listener types, so reply() can wait on callbacks of either; args is null
		// for calls without arguments.
		InvocationHandler h = (proxy, method, args) -> {
			replies.add(new Object[] { method.getName(), args });
			return null;
		};
		dm.setCallBackByProtocol(proxy(ISettingListenerByProtocol.class, h));
		dm.setCallBack(proxy(ISettingListener.class, h));
	}

	/** The arguments of the next call of the named callback. */
	Object[] reply(String callback) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		for (Object[] r; (r = replies.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			if (callback.equals(r[0])) {
				return (Object[]) r[1];
			}
		}
		throw new AssertionError("no " + callback);
	}

	void login() throws Exception {
		dm.verification(DID, "admin", "admin");
		// The second argument of retAuth is the result, 0 on success.
		assertEquals(0, reply("retAuth")[1]);
	}

	/** Logs in and puts the size of each decoded picture of channel 0 in frames. */
	void loginAndListen() throws Exception {
		login();
		dm.regAVListener(DID, 0, proxy(IAVListener.class, (proxy, method, args) -> {
			if (method.getName().equals("updateMoreYUVFrame")) {
				frames.add(new int[] { (Integer) args[3], (Integer) args[4] });
			}
			// equals is answered by identity; every other method returns null.
			return method.getName().equals("equals") ? proxy == args[0] : null;
		}));
	}

	@Test
	public void loginChecksUserAndPassword() throws Exception {
		String did = "p6s---cam2.example:8000";
		dm.verification(did, "admin", "wrong");
		Object[] r = reply("retAuth");
		assertEquals(did, r[0]);
		assertNotEquals(0, r[1]);
		Thread.sleep(300); // the login in progress is forgotten just after its reply
		dm.verification(did, "admin", "admin");
		r = reply("retAuth");
		assertEquals(0, r[1]);
		// A successful login also carries "ok" as its third argument.
		assertEquals("ok", r[2]);
	}

	@Test
	public void liveFramesReachListenerAlsoAfterQualityChange() throws Exception {
		loginAndListen();
		dm.openVideoStream(DID, "0", "5", null);
		int[] frame = frames.poll(10, TimeUnit.SECONDS);
		assertNotNull(frame);
		assertEquals(640, frame[0]);
		assertEquals(360, frame[1]);
		// Quality "6" is expected to give 1280 x 720 pictures, checked below.
		dm.setDeviceImageQuality(DID, 0, "6");
		assertEquals("ok", reply("retSetDeviceQuality")[2]);
		long end = System.currentTimeMillis() + 10000;
		// Pictures still at the old size are skipped until a 1280-wide one comes or the 10 s run
		// out, which leaves frame null.
		while ((frame = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null && frame[0] != 1280) {
		}
		assertNotNull(frame);
		assertEquals(720, frame[1]);
		dm.closeVideoStream(DID, "0");
		Thread.sleep(500);
		frames.clear();
		assertNull(frames.poll(1500, TimeUnit.MILLISECONDS));
	}

	/** A recording whose file can't be made ends; the user's stop of it leaves the next recording whole. */
	@Test
	public void aRecordingAfterOneThatCouldNotStartIsWhole() throws Exception {
		loginAndListen();
		dm.openVideoStream(DID, "0", "5", null);
		assertNotNull(frames.poll(10, TimeUnit.SECONDS));
		// The start fails because the directory does not exist; the stop below is still sent for
		// it.
		dm.startRecord(DID, 0, "/no/such/dir/x.prv");
		Thread.sleep(1000);
		dm.stopRecord(DID);
		// The pauses let each start and stop take effect before the next call.
		Thread.sleep(800);
		File good = File.createTempFile("rec", ".prv");
		dm.startRecord(DID, 0, good.getPath());
		Thread.sleep(3000);
		dm.stopRecord(DID);
		Thread.sleep(800);
		// Three seconds of stream must have put more than 10000 bytes into the file, showing the
		// second recording was written.
		assertTrue(good.length() + " bytes", good.length() > 10000);
	}

	@Test
	public void dayRecordListComesBackAndPlays() throws Exception {
		loginAndListen();
		Calendar now = Calendar.getInstance();
		// Four-digit year and 1-based two-digit month, e.g. March gives "03".
		String year = String.format("%04d", now.get(Calendar.YEAR)), month = String.format("%02d", now.get(Calendar.MONTH) + 1);
		dm.getRecordinfoByMonth(DID, "1", "all", year, month);
		// Bit n - 1 is set when day n has recordings.
		int days = (Integer) reply("retGetRecordInfoByMonth")[1];
		assertNotEquals(0, days);
		// The highest set bit gives the day, e.g. days = 0b10100 (days 3 and 5): 32 - 27 = 5.
		String day = "" + (32 - Integer.numberOfLeadingZeros(days)); // the last day with recordings
		dm.getRecordInfoByDay(DID, "1", "all", year, month, day);
		@SuppressWarnings("unchecked")
		List<RecordListVO> list = (List<RecordListVO>) reply("retGetRecordinfoByDay")[1];
		assertFalse(list.isEmpty());
		RecordListVO record = list.get(list.size() - 1);
		// Start times read yyyyMMdd HH:mm:ss, and must fall on the day asked for.
		assertTrue(record.start_time.matches(year + month + String.format("%02d", Integer.parseInt(day)) + " \\d\\d:\\d\\d:\\d\\d"));
		// The last recording of that day is played from its own start to its end time.
		dm.playbackStart(DID, "1", "all", record.start_time, record.end_time, 0);
		assertEquals("ok", reply("retPlaybackStart")[1]);
		int[] frame = frames.poll(10, TimeUnit.SECONDS);
		assertNotNull(frame);
		assertEquals(640, frame[0]);
		dm.playbackClose(DID, 0);
		assertEquals("ok", reply("retPlaybackClose")[1]);
	}

	@Test
	public void configGetAfterPutReturnsWhatWasPut() throws Exception {
		login();
		// Request line, a blank line, then the XML body; the reply is the raw HTTP response.
		dm.cmd902(DID, "PUT /Network/FTP\r\n\r\n<FTP><Port>2121</Port></FTP>", "put");
		assertTrue(((String) reply("getSetConfigByHttp")[1]).startsWith("HTTP/1.0 200"));
		dm.cmd902(DID, "GET /Network/FTP", "get");
		// The GET must return the port just put.
		assertTrue(((String) reply("getSetConfigByHttp")[1]).contains("<Port>2121</Port>"));
		dm.cmd902(DID, "PUT /System/Reboot", "reboot"); // no body
		assertTrue(((String) reply("getSetConfigByHttp")[1]).contains("<statusCode>0</statusCode>"));
	}
}
