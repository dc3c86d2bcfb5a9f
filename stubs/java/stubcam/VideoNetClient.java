package stubcam;

import com.p2p.protocol.Protocol_APIs;
import com.welteren.gcd10000.core.entity.DeviceInfoVO;
import com.welteren.gcd10000.core.entity.NetcfcVO;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.RecordListVO;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the vendor videonetclient library, reached from stubs/native/protocol_apis.c:
 * each native of com.p2p.protocol.Protocol_APIs forwards to the static method of the same name here.
 * Only the natives P2PNewDevProtocol and P2PNewDev call are here, their arguments read in the order those
 * callers pass them (several declarations name them otherwise). A device "p6s---host:port" is the in-process
 * camera Cameras.get("host:port"); reaching it also serves its config documents over HTTP (HttpFace).
 * Handles (user, stream, query) are positive ints; calls answer 0 on success, -1 otherwise.
 * A stream handle pumps the camera's frames (Camera.Frames, 10 video frames/s + G.711 audio) to
 * decodeData (live), historyDecodeData (playback) or talkDecodeData (talk, audio only) once its callback is
 * set (*CB) and control 1 starts it; control 2 stops it. Each frame is the 28-byte header of P2PtoP6SHead +
 * payload, with time in microseconds and code id 0 (H.264) / 4 (H.265) / 2 (audio).
 */
public class VideoNetClient {
	static final int LIVE = 0, HISTORY = 1, TALK = 2, SYNC = 0xFF0001A5;
	private static final String TIME = "yyyyMMdd HH:mm:ss";
	private static final AtomicInteger NEXT = new AtomicInteger();
	private static final Map<Integer, Camera> USERS = new ConcurrentHashMap<Integer, Camera>();
	private static final Map<Integer, Pump> STREAMS = new ConcurrentHashMap<Integer, Pump>();
	private static final Map<Integer, ArrayList<RecordListVO>> QUERIES = new ConcurrentHashMap<Integer, ArrayList<RecordListVO>>();

	/** the Protocol_APIs instance whose decodeData / historyDecodeData / talkDecodeData get the streams */
	static volatile Protocol_APIs callback;

	public static int initCallBack(Protocol_APIs protocolApis) {
		callback = protocolApis;
		return 0;
	}

	private static Camera camera(String host, int port) {
		Camera c = Cameras.get(host + ":" + port);
		HttpFace.serve(host, c);
		return c;
	}

	/** 0 online, -1 offline. */
	public static int videoNetClientDeviceIsOnline(byte[] host, int port, int timeoutMs) {
		return camera(new String(host, Camera.UTF8), port).isOnline() ? 0 : -1;
	}

	/** -1 wrong user or password, -2 offline. */
	public static int transmitUserLoginInfo(String host, int port, String user, String password, int[] hUser) {
		Camera c = camera(host, port);
		if (!c.isOnline()) return -2;
		if (!c.user.equals(user) || !c.password.equals(password)) return -1;
		USERS.put(hUser[0] = NEXT.incrementAndGet(), c);
		return 0;
	}

	public static int videoNetClientUserLogout(int hUser) {
		for (Pump p : STREAMS.values()) if (p.user == hUser) close(p.handle);
		return USERS.remove(hUser) == null ? -1 : 0;
	}

	public static DeviceInfoVO videoNetClientGetDeviceInfo(int hUser) {
		Camera c = USERS.get(hUser);
		try {
			JSONObject a = c.answer(200, new JSONObject());
			DeviceInfoVO v = new DeviceInfoVO();
			v.model = a.getString("model");
			v.firmware = a.getString("firmware");
			v.channelNum = a.getInt("channel_num");
			return v;
		} catch (Exception e) { // not logged in
			return null;
		}
	}

	public static NetcfcVO videoNetClientGetNetcfg(int hUser) {
		Camera c = USERS.get(hUser);
		try {
			JSONObject a = c.get(502);
			NetcfcVO v = new NetcfcVO();
			v.ip = a.getString("ip");
			v.mask = a.getString("mask");
			v.gateway = a.getString("gateway");
			v.mac = a.getString("mac");
			v.dhcp = "1".equals(a.getString("dhcp"));
			return v;
		} catch (Exception e) {
			return null;
		}
	}

	/** netcard[0]: 1 when the camera is on its Wi-Fi card (cmd 703 netcard "wifi"), else 0 (wired). */
	public static int videoNetClientGetNetcardInfo(int hUser, int[] netcard) {
		Camera c = USERS.get(hUser);
		try {
			netcard[0] = "wifi".equals(c.get(703).optString("netcard")) ? 1 : 0;
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public static int videoNetClientForceIFrame(int hUser, int channel) {
		Camera c = USERS.get(hUser);
		if (c == null) return -1;
		c.forceI = true;
		return 0;
	}

	/** cmd: 21 up, 22 down, 23 left, 24 right, 11 zoom in, 12 zoom out (13 / 14 focus: nothing moves); action 1 start, 0 stop. */
	public static int videoNetClientPTZControl(int hUser, int channel, int cmd, int action, int speed) {
		Camera c = USERS.get(hUser);
		int i = Arrays.asList(21, 22, 23, 24, 11, 12).indexOf(cmd);
		if (c == null) return -1;
		try {
			if (i >= 0) c.ptz(new JSONObject().put("cmd", new String[] { "up", "down", "left", "right", "zoomin", "zoomout" }[i])
					.put("action", action == 1 ? "start" : "stop").put("speed", speed));
			return 0;
		} catch (JSONException e) {
			return -1;
		}
	}

	// ---- streams ----------------------------------------------------------------------------------------------

	/** mediaType 1: main stream (quality 6, 1280x720); else the camera's set quality (default 5, 640x360). */
	public static int videoNetClientRealStreamConnect(int hUser, int channel, int dataType, int mediaType, int[] hStream) {
		Camera c = USERS.get(hUser);
		return c == null || !c.isOnline() ? -1 : open(new Pump(LIVE, hUser, c, channel, c.quality(channel, mediaType == 1 ? "6" : ""), 0, 0), hStream);
	}

	public static int videoNetClientHistoryStreamMultiTypeCreate(int[] hStream, int hUser, int channel, int y, int mo, int d, int h,
			int mi, int s, int toY, int toMo, int toD, int toH, int toMi, int toS) {
		Camera c = USERS.get(hUser);
		long from = c == null ? -1 : at(c, y, mo, d, h, mi, s), to = c == null ? -1 : at(c, toY, toMo, toD, toH, toMi, toS);
		Pump p = from < 0 ? null : new Pump(HISTORY, hUser, c, channel, c.quality(channel, ""), from, to <= 0 ? Long.MAX_VALUE : to);
		return p == null || !p.frames.seek(from) ? -1 : open(p, hStream);
	}

	public static int videoNetClientVoiceStreamConnect(int[] hStream, int hUser) {
		Camera c = USERS.get(hUser);
		return c == null || !c.isOnline() ? -1 : open(new Pump(TALK, hUser, c, 0, 5, 0, 0), hStream);
	}

	public static int videoNetClientStreamMediaCB(int hStream) { return setCallback(hStream); }
	public static int videoNetClientHistoryStreamCB(int hStream) { return setCallback(hStream); }
	public static int videoNetClientVoiceStreamCB(int hStream) { return setCallback(hStream); }

	/** 1 starts (resumes), 2 stops (pauses) a live, history or talk stream. */
	public static int videoNetClientStreamMediaControl(int hStream, int code) {
		Pump p = STREAMS.get(hStream);
		if (p == null || code < 1 || code > 2) return -1;
		p.started = code == 1;
		return 0;
	}

	/** mode (2: absolute time) is not looked at; -1 when no recording is left from that time. */
	public static int videoNetClientHistoryStreamPosition(int hStream, int mode, int y, int mo, int d, int h, int mi, int s) {
		Pump p = STREAMS.get(hStream);
		if (p == null) return -1;
		synchronized (p) {
			return p.frames.seek(at(p.cam, y, mo, d, h, mi, s)) ? 0 : -1;
		}
	}

	public static int videoNetClientRealStreamDisconnect(int hStream) { return close(hStream); }
	public static int videoNetClientHistoryStreamDestroy(int hStream) { return close(hStream); }
	public static int videoNetClientVoiceStreamDisconnect(int hStream) { return close(hStream); }

	public static int videoNetClientVoiceStreamSend(int hStream, byte[] data, int size) {
		Pump p = STREAMS.get(hStream);
		if (p == null || p.kind != TALK) return -1;
		p.cam.talkBytes.addAndGet(Math.max(0, Math.min(size, data.length)));
		return 0;
	}

	// ---- record search ----------------------------------------------------------------------------------------

	/** month "yyyyMM"; days[0]: bit n set when day n + 1 has a recording. */
	public static int videoNetClientDataExistCheck(int hUser, byte[] month, int[] days) {
		Camera c = USERS.get(hUser);
		String m = new String(month, Camera.UTF8).trim();
		if (c == null || !m.matches("\\d{6}")) return -1;
		String d = c.days(Integer.parseInt(m.substring(0, 4)), Integer.parseInt(m.substring(4)));
		days[0] = 0;
		for (int i = 0; i < d.length(); i++) if (d.charAt(i) == '1') days[0] |= 1 << i;
		return 0;
	}

	/** The recordings overlapping start..stop ("yyyyMMddHHmmss"), handed out by MultiTypeQueryNext. */
	public static int videoNetClientHistoryStreamQueryConnect(int hUser, int channel, int streamType, int recordType, byte[] start,
			byte[] stop, int[] hQuery) {
		Camera c = USERS.get(hUser);
		String re = "^(\\d{8})(\\d\\d)(\\d\\d)(\\d\\d)$", to = "$1 $2:$3:$4";
		long from = c == null ? -1 : c.parse(new String(start, Camera.UTF8).trim().replaceFirst(re, to));
		long end = c == null ? -1 : c.parse(new String(stop, Camera.UTF8).trim().replaceFirst(re, to));
		if (from < 0 || end < 0) return -1;
		ArrayList<RecordListVO> l = new ArrayList<RecordListVO>();
		for (long[] r : c.recordings()) if (r[1] > from && r[0] <= end) {
			RecordListVO v = new RecordListVO();
			v.start_time = c.format(r[0], TIME);
			v.end_time = c.format(r[1], TIME);
			l.add(v);
		}
		QUERIES.put(hQuery[0] = NEXT.incrementAndGet(), l);
		return 0;
	}

	public static ArrayList<RecordListVO> videoNetClientHistoryStreamMultiTypeQueryNext(int hQuery) {
		return QUERIES.get(hQuery);
	}

	public static int videoNetClientHistoryStreamQueryDisconnect(int hQuery) {
		return QUERIES.remove(hQuery) == null ? -1 : 0;
	}

	// ---- the 28-byte frame header -------------------------------------------------------------------------------

	/**
	 * The frame header of this path and of local recordings (P2PNewDev writes it before each frame it records),
	 * little-endian: 0 sync 0xFF0001A5, 4 frame type (u8), 5 code id (u8: 0 H.264, 4 H.265, 2 audio), 6 position
	 * byte, 7 unused, 8 frame number, 12 90 kHz time stamp, 16 seconds, 20 microseconds, 24 payload length.
	 * Arguments in the order P2PNewDev passes them.
	 */
	public static byte[] P2PtoP6SHead(int frameNo, int frameType, int codeId, int pts90k, int sec, int usec, int position, int length) {
		byte[] h = new byte[28];
		int[] v = { SYNC, frameType & 255 | (codeId & 255) << 8 | (position & 255) << 16, frameNo, pts90k, sec, usec, length };
		for (int i = 0; i < v.length; i++) Marker.le(h, 4 * i, v[i]);
		return h;
	}

	/** Reads P2PtoP6SHead's layout; codec_id 78 (H.264), 80 (H.265) or 137 (G.711 u-law), tv_msec in microseconds. */
	public static RealMediaHeader getLocalPlayHead(byte[] h) {
		if (h == null || h.length < 28) return null;
		RealMediaHeader r = new RealMediaHeader(h[4] & 255, Marker.le(h, 8), 0, h[5] == 4 ? 80 : h[5] == 2 ? 137 : 78,
				Marker.le(h, 16), Marker.le(h, 20), Marker.le(h, 24));
		r.sync_code = Marker.le(h, 0);
		r.resevered[0] = h[6];
		return r;
	}

	// ---- helpers ----------------------------------------------------------------------------------------------

	private static long at(Camera c, int y, int mo, int d, int h, int mi, int s) {
		return c.parse(String.format(Locale.US, "%04d%02d%02d %02d:%02d:%02d", y, mo, d, h, mi, s));
	}

	private static int open(Pump p, int[] hStream) {
		STREAMS.put(hStream[0] = p.handle, p);
		p.start();
		return 0;
	}

	private static int setCallback(int hStream) {
		Pump p = STREAMS.get(hStream);
		if (p == null) return -1;
		p.callback = true;
		return 0;
	}

	private static int close(int hStream) {
		Pump p = STREAMS.remove(hStream);
		if (p == null) return -1;
		p.closed = true;
		return 0;
	}

	/** One stream handle: its frames, sent from its own thread every Camera.FRAME_MS while started. */
	private static final class Pump extends Thread {
		final int kind, user, handle = NEXT.incrementAndGet();
		final Camera cam;
		final Camera.Frames frames;
		volatile boolean callback, started, closed;

		Pump(final int kind, int user, Camera cam, int channel, int quality, long from, long to) {
			setName("videonetclient-" + handle);
			setDaemon(true);
			this.kind = kind;
			this.user = user;
			this.cam = cam;
			frames = cam.new Frames(channel, quality, kind == HISTORY, true, from, to) {
				void write(int type, int no, long t, byte[] payload) {
					int code = type == 8 ? 2 : codec == 80 ? 4 : 0, sec = (int) (t / 1000), usec = (int) (t % 1000) * 1000;
					byte[] f = Arrays.copyOf(P2PtoP6SHead(no, type, code, (int) (t * 90), sec, usec, 0, payload.length), 28 + payload.length);
					System.arraycopy(payload, 0, f, 28, payload.length);
					Protocol_APIs cb = VideoNetClient.callback;
					if (kind == TALK) {
						if (type == 8) cb.talkDecodeData(f, f.length, handle);
					} else if (kind == LIVE) cb.decodeData(f, f.length, SYNC, type, no, channel, sec, usec, handle, code);
					else cb.historyDecodeData(f, f.length, SYNC, type, no, channel, sec, usec, handle, code);
				}
			};
		}

		public void run() {
			for (long next = System.currentTimeMillis(); !closed && cam.isOnline(); next += Camera.FRAME_MS) {
				try {
					synchronized (this) {
						if (callback && started && VideoNetClient.callback != null) frames.step(); // false: a recording is over
					}
					Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					return;
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
