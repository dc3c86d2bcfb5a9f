// Stand-in for the vendor PPCS P2P library (native PPCS_APIs): sessions reach the in-process camera of
// package stubcam (any DID gets a camera, the same DID the same one). The init strings stay opaque (only
// "initialised" is remembered). Codes follow the vendor convention: -1 not initialised, -3 time-out,
// -4 invalid DID, -5 invalid parameter, -6 device not online, -11 invalid session handle, -12 closed by the remote.
package com.p2p.pppp_api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubcam.Camera;
import stubcam.Cameras;

public class PPCS_APIs {
	public static final int ERROR_PPCS_SUCCESSFUL = 0, ERROR_PPCS_NOT_INITIALIZED = -1, ERROR_PPCS_TIME_OUT = -3,
			ERROR_PPCS_INVALID_ID = -4, ERROR_PPCS_INVALID_PARAMETER = -5, ERROR_PPCS_DEVICE_NOT_ONLINE = -6,
			ERROR_PPCS_INVALID_SESSION_HANDLE = -11, ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;
	private static volatile boolean initialised;
	private static final Map<Integer, Camera.Session> SESSIONS = new ConcurrentHashMap<Integer, Camera.Session>();
	private static final AtomicInteger NEXT = new AtomicInteger();

	public static int PPCS_Initialize(byte[] initString) {
		initialised = true;
		return 0;
	}

	public static int PPCS_DeInitialize() {
		for (Integer h : SESSIONS.keySet()) PPCS_Close(h);
		initialised = false;
		return 0;
	}

	public static int PPCS_Connect(String did, byte enableLanSearch, int udpPort) { return connect(did); }
	public static int PPCS_ConnectByServer(String did, byte enableLanSearch, int udpPort, String serverString) { return connect(did); }

	/** Connecting is immediate here, so there is never a connect in progress to break. */
	public static int PPCS_Connect_Break() { return 0; }

	private static int connect(String did) {
		if (!initialised) return ERROR_PPCS_NOT_INITIALIZED;
		if (did == null || did.trim().isEmpty()) return ERROR_PPCS_INVALID_ID;
		Camera cam = Cameras.get(did);
		if (!cam.isOnline()) return ERROR_PPCS_DEVICE_NOT_ONLINE;
		int handle = NEXT.getAndIncrement();
		SESSIONS.put(handle, cam.open(handle));
		return handle;
	}

	private static int state(Camera.Session s) {
		return s == null ? ERROR_PPCS_INVALID_SESSION_HANDLE : s.isClosed() ? ERROR_PPCS_SESSION_CLOSED_REMOTE : 0;
	}

	public static int PPCS_Check(int handle, st_PPCS_Session info) {
		Camera.Session s = SESSIONS.get(handle);
		if (state(s) == 0 && info != null) {
			info.Skt = handle;
			info.DID = s.did();
			info.bMode = 0;
			info.ConnectTime = s.seconds();
		}
		return state(s);
	}

	public static int PPCS_Close(int handle) {
		Camera.Session s = SESSIONS.remove(handle);
		if (s != null) s.close();
		return s == null ? ERROR_PPCS_INVALID_SESSION_HANDLE : 0;
	}

	/** Channels 0..4; returns the bytes written. */
	public static int PPCS_Write(int handle, byte channel, byte[] data, int size) {
		Camera.Session s = SESSIONS.get(handle);
		if (state(s) != 0) return state(s);
		if (channel < 0 || channel > 4 || data == null || size < 0 || size > data.length) return ERROR_PPCS_INVALID_PARAMETER;
		s.in[channel].write(data, 0, size);
		return size;
	}

	/** Waits up to timeoutMs for size[0] bytes; size[0] becomes the count delivered; 0 when complete, else -3 (or -12). */
	public static int PPCS_Read(int handle, byte channel, byte[] buf, int[] size, int timeoutMs) {
		Camera.Session s = SESSIONS.get(handle);
		if (s == null || size == null || buf == null || channel < 0 || channel > 4) {
			if (size != null) size[0] = 0;
			return s == null ? ERROR_PPCS_INVALID_SESSION_HANDLE : ERROR_PPCS_INVALID_PARAMETER;
		}
		int want = Math.max(0, Math.min(size[0], buf.length));
		size[0] = s.out[channel].read(buf, want, timeoutMs);
		return size[0] == want ? 0 : s.isClosed() ? ERROR_PPCS_SESSION_CLOSED_REMOTE : ERROR_PPCS_TIME_OUT;
	}
}
