// Stand-in for an IP camera reached over P2P (the device side of com.p2p.pppp_api.PPCS_APIs sessions).
// It holds: a DID, user "admin" and password "admin" (DEFAULT_USER / DEFAULT_PASSWORD; factory reset restores
// them), a clock (host time + offset, in its own time zone), a JSON settings store, recordings generated from
// the DID for days of the current month up to today (the last still running), a PTZ position, the XML config
// documents of cmd 902, its firmware version and cloud upgrade (CloudUpgrade).
// Channels: 0 = commands (16-byte header: sync 0xFF0001A3, code u16 LE at 4, body length LE at 12, JSON body),
// answered on 0 with the same header form; 1 = live/playback frames (32-byte media header, sync 0xFF0001A5);
// 3 = talk audio (counted in talkBytes); 4 = file download (107); 2 = IO control (ignored).
// Video: 10 frames/s, I-frame every 10, payload = Marker + filler. Size by quality: 6 -> 1280x720,
// 1/2/3 -> 960x540, others (5 = low, default) -> 640x360. Codec 78 (H.264), or 80 when cmd 219 stored a codec
// containing "265". Audio: 320-byte G.711 u-law frames (frametype 8, codec 137) of a tone, 25/s; on a live channel
// only between 102 (audio start) and 103 (stop). 205 (quality) reopens an open live channel at the new size.
// Live frames carry tv_msec in microseconds, playback and download frames in milliseconds (as P2PNewDev reads);
// recorded frames carry the camera's wall clock (its time zone's offset added), as PlayBackFragment reads it.
// The frame generator (Frames) also feeds the videonetclient face (VideoNetClient: p6s--- cameras, keyed host:port).
package stubcam;

import com.welteren.core.AdpcmCodec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class Camera {
	public static final String DEFAULT_USER = "admin", DEFAULT_PASSWORD = "admin";
	static final Charset UTF8 = Charset.forName("UTF-8");
	static final int FRAME_MS = 100, GOP = 10;
	private static final long MIN = 60000L;
	private static final String TIME = "yyyyMMdd HH:mm:ss";
	private static final Map<Integer, String> DEFAULTS = new HashMap<Integer, String>();
	private static final Set<Integer> PAIRS = new HashSet<Integer>(), ACK = new HashSet<Integer>();
	static {
		String[] d = { // plain defaults of the "get" commands; a "set" (get code + 1) merges into the same store
				"204", "{'channel':'0','video':{'codec':'h264','quality':'5'},'audio':{'codec':'g711u','freq':'8000','sample':'16'}}",
				"206", "{'channel':'0','streamtype':'0','switch':'1','streamformat':'0','schedule':[]}",
				"208", "{'channel':'0','mode':'auto','start_hour':'18','start_min':'0','start_sec':'0','stop_hour':'6','stop_min':'0','stop_sec':'0'}",
				"210", "{'channel':'0','mode':'0'}", "212", "{'email':{},'action':{}}", "214", "{'channel':'0','sensitivity':'0'}",
				"216", "{'adjust_minutes':'0'}",
				"218", "{'channel':'0','which_stream':'0','video':{'codec':'h264','only_video':'0','resolution':'1280x720','fps':'10',"
						+ "'bitrate_type':'vbr','picture_quality_when_vbr':'3','bitrate_when_cbr':'1024'}}",
				"220", "{'channel':'0','osd_name_show':'1','osd_name_text':'CAM','osd_name_x':'10','osd_name_y':'10','osd_time_show':'1',"
						+ "'osd_time_x':'400','osd_time_y':'10'}",
				"700", "{'mac':'00:16:00:00:00:01','ssid':'Home','password':'home1234'}",
				"703", "{'netcard':[{'id':'1','type':'wire'},{'id':'2','type':'wireless'}]}", "900", "{'switch':'1'}", "905", "{'switch':'0'}",
				"1100", "{'channel':'0','list':[]}",
				// get-only
				"13", "{'list':[]}", "16", "{'status':'idle','progress':'0'}", "300", "{'pan':'1','tilt':'1','zoom':'1','preset':'1'}",
				"1102", "{'list':[]}", "1104", "{'list':[]}",
				"705", "{'list':[{'ssid':'Home','signal':'92'},{'ssid':'Office','signal':'74'},{'ssid':'Guest','signal':'51'}]}",
				"201", "{'channel_num':'1','ptz':'1','talk':'1','audio':'1','sdcard':'1','h265':'1'}",
				"502", "{'mac':'00:16:00:00:00:01','ip':'192.168.1.10','mask':'255.255.255.0','gateway':'192.168.1.1','dhcp':'1',"
						+ "'netcard_type':'wifi','ap_mode':'STA'}" }; // 702 sets ap_mode AP
		for (int i = 0; i < d.length; i += 2) DEFAULTS.put(Integer.valueOf(d[i]), d[i + 1]);
		for (int c : new int[] { 204, 206, 208, 210, 212, 214, 216, 218, 220, 700, 703, 900, 905, 1100 }) PAIRS.add(c);
		for (int c : new int[] { 14, 15, 102, 103, 104, 105, 106, 108, 302, 303, 304, 404, 702, 800, 903 }) ACK.add(c);
	}

	public final String did;
	public volatile String user = DEFAULT_USER, password = DEFAULT_PASSWORD;
	/** Bytes received on channel 3 (talk), all sessions together. */
	public final AtomicLong talkBytes = new AtomicLong();
	/** What the camera did on request: "reboot", "factory-reset", "default-settings", "format", or a 902 action path. */
	public final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
	public final ConfigDocs docs = new ConfigDocs(this);
	public final CloudUpgrade upgrade = new CloudUpgrade(this);
	public volatile int pan, tilt, zoom;
	/** Video channels: 1 for a camera, more for a recorder (channel_num of cmd 200). */
	public volatile int channels = 1;
	volatile boolean forceI;
	private volatile boolean online = true;
	private final Map<Integer, int[]> presets = new HashMap<Integer, int[]>();
	private final List<long[]> recordings = new ArrayList<long[]>(); // {start ms, end ms}, sorted, not overlapping
	private long[] running; // the last recording, still being made: its end follows the clock (none after a format)
	private final Map<String, JSONObject> store = new HashMap<String, JSONObject>();
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private long clockOffset, bootTime = System.currentTimeMillis(), formatStart = -1;
	private TimeZone tz = TimeZone.getDefault();

	Camera(String did) { // recordings: today up to 3 before now and one still running, earlier days 0..2, all from the DID
		this.did = did;
		Random r = new Random(did.toUpperCase().hashCode());
		long now = now() / 1000 * 1000; // whole seconds, so the last frame of a recording falls on its end
		Calendar c = Calendar.getInstance(tz);
		c.setTimeInMillis(now);
		for (int d = 1, today = c.get(Calendar.DAY_OF_MONTH); d <= today; d++) {
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), d, 0, 0, 0);
			long day = c.getTimeInMillis() / 1000 * 1000;
			for (int i = 0, n = d == today ? 3 : r.nextInt(3); i < n; i++) {
				long start = d == today ? now - (i + 1) * 40 * MIN - r.nextInt(20) * MIN : day + (i * 480 + r.nextInt(420)) * MIN;
				long end = start + (2 + r.nextInt(8)) * MIN;
				if (start >= day && end <= now) recordings.add(new long[] { start, end });
			}
		}
		long midnight = c.getTimeInMillis() / 1000 * 1000; // today's, set last in the loop
		recordings.add(running = new long[] { Math.max(midnight, now - 15 * MIN), now });
		Collections.sort(recordings, new Comparator<long[]>() {
			public int compare(long[] a, long[] b) { return Long.compare(a[0], b[0]); }
		});
	}

	public boolean isOnline() { return online; }
	void setOnline(boolean on) {
		online = on;
		if (!on) for (Session s : sessions) s.close();
	}
	public Session open(int handle) {
		Session s = new Session(handle);
		sessions.add(s);
		s.worker.start();
		return s;
	}
	/** The camera's clock (ms since the epoch). */
	public synchronized long now() { return System.currentTimeMillis() + clockOffset; }
	public synchronized List<long[]> recordings() {
		if (running != null) running[1] = Math.max(running[1], now() / 1000 * 1000);
		return new ArrayList<long[]>(recordings);
	}
	/** The first recording that has not ended before t (its last frame is at its end), or null. */
	synchronized long[] recordingFrom(long t) {
		for (long[] r : recordings()) if (r[1] >= t) return r;
		return null;
	}
	synchronized String path(long[] r) { return "/mnt/sd/record/" + format(r[0], "yyyyMMdd/HHmmss") + ".h264"; }
	synchronized String format(long t, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(tz);
		return f.format(new Date(t));
	}
	synchronized long parse(String s) {
		SimpleDateFormat f = new SimpleDateFormat(TIME, Locale.US);
		f.setTimeZone(tz);
		try { return f.parse(s.trim()).getTime(); } catch (Exception e) { return -1; }
	}

	// ---- settings -------------------------------------------------------------------------------------------

	private static void merge(JSONObject dst, JSONObject src) throws JSONException {
		for (Iterator<String> it = src == null ? Collections.<String>emptyIterator() : src.keys(); it.hasNext();) {
			String k = it.next();
			Object v = src.get(k);
			if (v instanceof JSONObject && dst.opt(k) instanceof JSONObject) merge(dst.getJSONObject(k), (JSONObject) v);
			else dst.put(k, v);
		}
	}
	/** Stores are per command and "channel" field. */
	synchronized JSONObject get(int code, JSONObject q, String def) throws JSONException {
		JSONObject a = new JSONObject(def);
		merge(a, store.get(code + "/" + q.optString("channel")));
		return a.put("result", 0);
	}
	/** What the "get" command code answers for channel 0 (its default merged with what was set). */
	JSONObject get(int code) throws JSONException { return get(code, new JSONObject(), DEFAULTS.get(code)); }
	synchronized void set(int getCode, JSONObject q) throws JSONException {
		String key = getCode + "/" + q.optString("channel");
		if (!store.containsKey(key)) store.put(key, new JSONObject());
		merge(store.get(key), q);
	}
	synchronized JSONObject time(JSONObject q) throws JSONException {
		Calendar c = Calendar.getInstance(tz);
		c.setTimeInMillis(now());
		JSONObject a = get(202, q, "{}").put("tz_offset", "" + tz.getRawOffset() / 1000);
		String[] k = { "year", "month", "day", "hour", "minute", "second" };
		int[] f = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };
		for (int i = 0; i < k.length; i++) a.put(k[i], "" + (c.get(f[i]) + (i == 1 ? 1 : 0)));
		return a;
	}
	synchronized void setTime(JSONObject q) throws JSONException {
		if (q.has("tz_offset")) tz = new SimpleTimeZone(q.optInt("tz_offset") * 1000, "CAM");
		if (q.has("year")) {
			Calendar c = Calendar.getInstance(tz);
			c.clear();
			c.set(q.optInt("year"), q.optInt("month", 1) - 1, q.optInt("day", 1), q.optInt("hour"), q.optInt("minute"), q.optInt("second"));
			clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
		}
		set(202, q);
	}
	/** Sets the clock to s, local time in the pattern; an empty s keeps it; false when s doesn't parse. */
	synchronized boolean setClock(String s, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(tz);
		f.setLenient(false);
		try {
			if (!s.trim().isEmpty()) clockOffset = f.parse(s.trim()).getTime() - System.currentTimeMillis();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/** The asked quality, else the one cmd 205 stored for the channel, else 5. */
	synchronized int quality(int channel, String asked) {
		if (asked.trim().matches("\\d{1,3}")) return Integer.parseInt(asked.trim());
		JSONObject v = store.containsKey("204/" + channel) ? store.get("204/" + channel).optJSONObject("video") : null;
		return v == null ? 5 : v.optInt("quality", 5);
	}
	synchronized int codec(int channel) {
		JSONObject s = store.get("218/" + channel), v = s == null ? null : s.optJSONObject("video");
		return v != null && v.optString("codec").contains("265") ? 80 : 78;
	}

	// ---- user, system, PTZ, storage -------------------------------------------------------------------------

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) sb.append(String.format("%02x", b & 255));
		return sb.toString();
	}
	/** cmd 11: auth = md5 hex of DID.toUpperCase():user:password (hex case ignored). */
	synchronized boolean authOk(JSONObject q) throws Exception {
		return user.equals(q.optString("username")) && md5(did.toUpperCase() + ":" + user + ":" + password).equalsIgnoreCase(q.optString("auth").trim());
	}
	/** cmd 12: auth = Base64 of did:user:oldpassword; new_password (= confirm_password) Base64. */
	synchronized boolean modifyPwd(JSONObject q) {
		try {
			String[] old = new String(Base64.getMimeDecoder().decode(q.optString("auth")), UTF8).split(":", 3);
			String np = q.optString("new_password");
			if (old.length < 3 || !old[0].equalsIgnoreCase(did) || !old[1].equals(user) || !old[2].equals(password)
					|| !np.equals(q.optString("confirm_password", np))) return false;
			password = new String(Base64.getMimeDecoder().decode(np), UTF8);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
	/** all: factory reset (settings, documents, PTZ, clock, user and password); else the settings only. */
	synchronized void factoryReset(boolean all) {
		store.clear();
		docs.reset();
		presets.clear();
		pan = tilt = zoom = 0;
		if (all) {
			user = DEFAULT_USER;
			password = DEFAULT_PASSWORD;
			clockOffset = 0;
			tz = TimeZone.getDefault();
		}
		actions.add(all ? "factory-reset" : "default-settings");
	}
	synchronized void reboot() {
		bootTime = System.currentTimeMillis();
		actions.add("reboot");
	}
	/** Formatting empties the recordings and takes 3 s (progress of cmd 602). */
	synchronized void formatSd() {
		recordings.clear();
		running = null;
		formatStart = System.currentTimeMillis();
		actions.add("format");
	}
	synchronized int progress() { return formatStart < 0 ? 100 : (int) Math.min(100, (System.currentTimeMillis() - formatStart) / 30); }
	synchronized void ptz(JSONObject q) {
		int sp = Math.max(1, q.optInt("speed", 1));
		String c = "stop".equals(q.optString("action")) ? "" : q.optString("cmd");
		if (c.equals("left")) pan -= sp; else if (c.equals("right")) pan += sp;
		else if (c.equals("up")) tilt += sp; else if (c.equals("down")) tilt -= sp;
		else if (c.equals("zoomin")) zoom++; else if (c.equals("zoomout")) zoom--;
	}
	/** set: store the position as preset id; else go there (false when there is no such preset). */
	synchronized boolean preset(boolean set, int id) {
		if (set) presets.put(id, new int[] { pan, tilt, zoom });
		int[] p = presets.get(id);
		if (p != null) { pan = p[0]; tilt = p[1]; zoom = p[2]; }
		return p != null;
	}
	/** An 80x48 grey JPEG whose blocks follow the camera's clock and pan position. */
	synchronized byte[] snapshot() {
		int[] level = new int[60];
		for (int i = 0; i < level.length; i++) level[i] = 40 + ((i % 10) * 20 + (i / 10) * 12 + (int) (now() / 1000 % 60) * 3 + pan * 2 & 127);
		return Jpeg.grey(10, 6, level);
	}
	/** One character per day of the month, '1' where a recording starts that day. */
	synchronized String days(int year, int month) {
		Calendar c = Calendar.getInstance(tz);
		c.clear();
		c.set(year, month - 1, 1);
		char[] d = new char[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
		Arrays.fill(d, '0');
		for (long[] r : recordings)
			if (format(r[0], "yyyyM").equals(year + "" + month)) d[Integer.parseInt(format(r[0], "d")) - 1] = '1';
		return new String(d);
	}
	synchronized JSONArray list(JSONObject q) throws JSONException {
		JSONArray l = new JSONArray();
		String day = String.format(Locale.US, "%04d%02d%02d", q.optInt("year"), q.optInt("month"), q.optInt("day"));
		String type = q.optString("record_type", "all");
		for (long[] r : recordings())
			if (format(r[0], "yyyyMMdd").equals(day) && (type.isEmpty() || type.equals("all") || type.equals("timer")))
				l.put(new JSONObject().put("start_time", format(r[0], TIME)).put("end_time", format(r[1], TIME))
						.put("record_type", "timer").put("file_path", path(r)).put("file_index", "" + l.length()));
		return l;
	}
	/** 200 device information, 600 SD card, 602 format progress. */
	synchronized JSONObject answer(int code, JSONObject a) throws JSONException {
		long used = 0, total = 30436;
		for (long[] r : recordings) used += (r[1] - r[0]) / 10000; // ~0.1 MB a second
		if (code == 600) return a.put("status", progress() < 100 ? "formatting" : "normal").put("total_size", total).put("free_size", total - used);
		if (code == 602) return a.put("progress", progress());
		return a.put("did", did).put("model", "STUBCAM").put("firmware", upgrade.version).put("channel_num", "" + channels)
				.put("uptime", "" + (System.currentTimeMillis() - bootTime) / 1000).put("time", format(now(), TIME));
	}

	// ---- a P2P session --------------------------------------------------------------------------------------

	public final class Session implements Runnable {
		/** in: written by the app, read by the camera; out: the other way. */
		public final Pipe[] in = new Pipe[5], out = new Pipe[5];
		final Thread worker;
		private final long opened = System.currentTimeMillis();
		private volatile boolean closed;
		private final Map<Integer, Stream> live = new TreeMap<Integer, Stream>();
		/** Channels whose live audio the app started (102) and has not stopped (103). */
		private final Set<Integer> listening = new HashSet<Integer>();
		private Stream playback, download;
		private byte[] head, junk = new byte[8192];
		private long liveNext;

		Session(int handle) {
			for (int i = 0; i < 5; i++) { in[i] = new Pipe(); out[i] = new Pipe(); }
			worker = new Thread(this, "stubcam-" + did + "-" + handle);
			worker.setDaemon(true);
		}
		public String did() { return did; }
		public int seconds() { return (int) ((System.currentTimeMillis() - opened) / 1000); }
		public boolean isClosed() { return closed; }
		/** Stops the worker; what the app has not read yet stays readable. */
		public void close() {
			closed = true;
			sessions.remove(this);
			for (int i = 0; i < 5; i++) { in[i].close(); out[i].close(); }
			worker.interrupt();
		}
		public void run() {
			while (!closed) try {
				step();
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void step() throws Exception {
			if (head == null) head = in[0].take(16);
			int len = head == null ? 0 : Marker.le(head, 12);
			if (head != null && (Marker.le(head, 0) != 0xFF0001A3 || len < 0 || len > (1 << 20))) head = null; // out of step: drop
			byte[] body = head == null ? null : in[0].take(len);
			if (body != null) {
				int code = (head[4] & 255) | (head[5] & 255) << 8;
				head = null;
				command(code, body);
			}
			talkBytes.addAndGet(in[3].read(junk, Math.min(in[3].available(), junk.length), 0));
			for (int c = 1; c < 5; c++) in[c].read(junk, Math.min(in[c].available(), junk.length), 0);
			long t = System.currentTimeMillis();
			if (!live.isEmpty() && t >= liveNext) {
				liveNext = t - liveNext > 1000 ? t + FRAME_MS : liveNext + FRAME_MS;
				for (Stream s : live.values()) s.step();
			}
			if (playback != null && !playback.paused && t >= playback.next) {
				playback.next = t + (long) (FRAME_MS / playback.speed);
				if (!playback.step()) playback = null;
			}
			while (download != null && out[4].available() < (256 << 10))
				if (!download.step()) {
					download.write(129, download.frameNo, download.pos, new byte[0]);
					download = null;
				}
		}

		private void reply(int code, byte[] body) {
			byte[] f = Arrays.copyOf(new byte[] { (byte) 0xA3, 1, 0, (byte) 0xFF, (byte) code, (byte) (code >> 8) }, 16 + body.length);
			Marker.le(f, 12, body.length);
			System.arraycopy(body, 0, f, 16, body.length);
			out[0].write(f, 0, f.length);
		}

		/** "maskXYZ.." gives every index whose digit is 1; otherwise the number itself. */
		private List<Integer> channels(String spec) {
			List<Integer> l = new ArrayList<Integer>();
			for (int i = 4; spec.startsWith("mask") && i < spec.length(); i++) if (spec.charAt(i) == '1') l.add(i - 4);
			if (!spec.startsWith("mask")) l.add(spec.matches("\\d{1,4}") ? Integer.parseInt(spec) : 0);
			return l;
		}

		private void command(int code, byte[] raw) throws Exception {
			String text = new String(raw, UTF8), ch;
			if (code == 902 || code == 500) { // 902: HTTP-like text in, "HTTP/1.0 200" + XML out (as DevicesManage builds it for p6s)
				reply(code, code == 500 ? snapshot() : ("HTTP/1.0 200\n\r\n\r\n" + docs.http(text)).getBytes(UTF8));
				return;
			}
			JSONObject q, a = new JSONObject().put("result", 0);
			try {
				q = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
				ch = q.optString("channel");
			} catch (JSONException e) {
				reply(code, "{\"result\":-1,\"error\":\"bad json\"}".getBytes(UTF8));
				return;
			}
			switch (code) {
			case 11: if (!authOk(q)) a.put("result", -1).put("error", "auth failed"); break;
			case 12: if (!modifyPwd(q)) a.put("result", -1).put("error", "auth failed"); break;
			case 17: factoryReset(true); break;
			case 100:
				for (int c : channels(ch)) live.put(c, new Stream(1, c, quality(c, q.optString("quality")), false, 0, 0));
				a.put("channel", ch);
				break;
			case 101: for (int c : channels(ch)) live.remove(c); break;
			case 102: case 103: // live audio on / off
				for (int c : channels(ch)) {
					if (code == 102) listening.add(c); else listening.remove(c);
					if (live.containsKey(c)) live.get(c).audio = code == 102;
				}
				break;
			case 205: // the quality is stored; an open live stream goes on at the new size
				set(204, q);
				for (int c : channels(ch)) if (live.containsKey(c)) live.put(c, new Stream(1, c, quality(c, ""), false, 0, 0));
				break;
			case 107:
				download = null;
				for (long[] r : recordings())
					if (path(r).equals(q.optString("file_path"))) download = new Stream(4, 0, quality(0, ""), true, r[0], r[1]);
				if (download == null) a.put("result", -1).put("error", "no such file");
				else a.put("task_id", "1").put("file_path", q.optString("file_path"));
				break;
			case 109: download = null; break;
			case 202: a = time(q); break;
			case 203: setTime(q); break;
			case 301: ptz(q); a.put("pan", pan).put("tilt", tilt).put("zoom", zoom); break;
			case 400: a.put("year", q.optString("year")).put("month", q.optString("month")).put("days", days(q.optInt("year"), q.optInt("month"))); break;
			case 401: a.put("record_list", list(q)); break;
			case 402: // channel: a 0/1 digit per channel index (PlayBackFragment.makeNeedQueryChannel)
				int c = Math.max(0, ch.indexOf('1'));
				long from = parse(q.optString("start_time")), to = parse(q.optString("end_time"));
				playback = new Stream(1, c, quality(c, ""), true, from, to <= 0 ? Long.MAX_VALUE : to);
				if (!playback.seek(from)) {
					playback = null;
					a.put("result", -1).put("error", "no record");
				}
				break;
			case 403: if (playback != null) playback.speed = Math.max(1 / 16.0, Math.min(16, q.optDouble("speed", 1))); break;
			case 405: if (playback == null || !playback.seek(parse(q.optString("time")))) a.put("result", -1); break;
			case 406: playback = null; break;
			case 407: if (playback != null) playback.paused = q.optBoolean("pause"); break;
			case 501: reboot(); break;
			case 702: set(502, new JSONObject().put("ap_mode", "AP")); break;
			case 601: formatSd(); break;
			case 200: case 600: case 602: answer(code, a); break;
			default:
				String def = DEFAULTS.get(code);
				if (def != null) a = get(code, q, def);
				else if (PAIRS.contains(code - 1)) set(code - 1, q);
				else if (!ACK.contains(code)) return; // unknown: no answer
			}
			reply(code, a.toString().getBytes(UTF8));
		}

		/** The P2P face of Frames: 32-byte media header + payload on pipe 1 (live / playback) or 4 (download). */
		private final class Stream extends Frames {
			final int pipe;

			Stream(int pipe, int channel, int quality, boolean recorded, long pos, long end) {
				super(channel, quality, recorded, pipe == 1 && (recorded || listening.contains(channel)), pos, end);
				this.pipe = pipe;
			}
			boolean full() { return pipe == 1 && out[1].available() > (4 << 20); } // the app is not reading: drop
			void write(int type, int no, long t, byte[] payload) {
				byte[] f = new byte[32 + payload.length];
				int[] v = { 0xFF0001A5, type, no, channel & 0xFFFF | (width >= 1280 ? 0 : 1) << 16 | (type == 8 ? 137 : codec) << 24,
						(int) (t / 1000), (int) (t % 1000) * (recorded ? 1 : 1000), 0, payload.length };
				for (int i = 0; i < v.length; i++) Marker.le(f, 4 * i, v[i]); // channel u16, stream id, codec id at 12..15
				System.arraycopy(payload, 0, f, 32, payload.length);
				out[pipe].write(f, 0, f.length);
			}
		}
	}

	// ---- frame generation, shared by the P2P session and the videonetclient face (VideoNetClient) --------------

	/** Frames of one channel: live (time = camera clock) or recorded (playback / download, time = pos); write sends them. */
	abstract class Frames {
		final int channel, width, height, codec;
		final boolean recorded;
		boolean audio;
		final long end;
		long pos, next, sample;
		int frameNo, audioNo, sinceKey = GOP, audioMs;
		boolean paused;
		double speed = 1;

		Frames(int channel, int quality, boolean recorded, boolean audio, long pos, long end) {
			this.channel = channel; this.recorded = recorded; this.audio = audio; this.pos = pos; this.end = end;
			width = quality == 6 ? 1280 : quality >= 1 && quality <= 3 ? 960 : 640;
			height = width * 9 / 16;
			codec = codec(channel);
		}
		abstract void write(int type, int no, long t, byte[] payload);
		/** true: the receiver is behind, the frame is dropped. */
		boolean full() { return false; }
		boolean seek(long t) {
			long[] r = recordingFrom(t);
			if (t < 0 || r == null || r[0] >= end) return false;
			pos = Math.max(t, r[0]);
			sinceKey = GOP;
			return true;
		}
		/** Writes the next video frame (and its share of audio); false when a recorded stream is over. */
		boolean step() {
			long t = now();
			if (recorded) {
				long[] r = recordingFrom(pos);
				if (r == null || r[0] >= end || pos > end) return false;
				if (pos < r[0]) { pos = r[0]; sinceKey = GOP; }
				t = pos + tz.getOffset(pos); // recorded time goes out as the camera's wall clock
				pos += FRAME_MS;
			}
			if (full()) return true;
			boolean key = sinceKey >= GOP || forceI;
			forceI = false;
			sinceKey = key ? 1 : sinceKey + 1;
			write(key ? 1 : 2, frameNo, t, Marker.payload(width, height, frameNo++, key ? 2000 : 400));
			for (audioMs += audio ? FRAME_MS : 0; audioMs >= 40; audioMs -= 40) write(8, audioNo++, t, tone());
			return true;
		}
		byte[] tone() {
			byte[] pcm = new byte[640], u = new byte[320];
			for (int i = 0; i < 320; i++, sample++) {
				int v = (int) (6000 * Math.sin(2 * Math.PI * (recorded ? 660 : 440) * sample / 8000.0));
				pcm[2 * i] = (byte) v;
				pcm[2 * i + 1] = (byte) (v >> 8);
			}
			AdpcmCodec.G711U_AudioEncode(u, new int[1], pcm, pcm.length);
			return u;
		}
	}
}
