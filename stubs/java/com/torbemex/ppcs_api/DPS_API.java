// Stand-in for the vendor DPS push client library (native DPS_API): one connection to the push server
// (stubpush.PushServer), one line per message. The server's address is the setting "dps.server" (host:port, default
// 127.0.0.1 and the port the caller gives): the address the caller passes is never called. Codes: 0 success,
// -1 not initialised (or closed by DPS_DeInitialize), -3 time-out, -7 server not reached or connection lost.
package com.torbemex.ppcs_api;

import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class DPS_API {
	private static volatile Socket socket;
	private static BufferedReader in;
	private static String receiving;
	private static volatile long aliveAt;
	private static int port = 32750;

	private static Socket connect() throws java.io.IOException {
		String[] a = System.getProperty("dps.server", "127.0.0.1:" + port).split(":");
		return new Socket(a[0], Integer.parseInt(a[1]));
	}

	public static synchronized int DPS_Initialize(String server, int serverPort, String key, int flag) {
		DPS_DeInitialize();
		port = serverPort;
		try {
			socket = connect();
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			receiving = null;
			aliveAt = SystemClock.elapsedRealtime();
			return 0;
		} catch (Exception e) {
			return -7;
		}
	}

	public static int DPS_DeInitialize() {
		Socket s = socket;
		socket = null;
		try {
			if (s != null) s.close();
		} catch (Exception e) {
		}
		return 0;
	}

	/** Seconds since the server was last heard (it sends a blank line every few seconds). */
	public static int DPS_GetLastAliveTime(int[] sec) {
		if (socket == null) return -1;
		sec[0] = (int) ((SystemClock.elapsedRealtime() - aliveAt) / 1000);
		return 0;
	}

	/** Waits up to timeoutMs for the next notification sent to token; size[0]: capacity in, length out. */
	public static int DPS_RecvNotify(String token, byte[] buf, int[] size, int timeoutMs) {
		Socket s = socket;
		if (s == null) return -1;
		try {
			if (!token.equals(receiving)) {
				new PrintWriter(s.getOutputStream(), true).println("RECV " + token);
				receiving = token;
			}
			for (long end = System.currentTimeMillis() + timeoutMs; ; ) {
				s.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
				String line = in.readLine();
				if (line == null) throw new java.io.IOException("closed");
				aliveAt = SystemClock.elapsedRealtime();
				if (line.length() > 0) {
					byte[] b = line.getBytes("UTF-8");
					size[0] = Math.min(size[0], b.length);
					System.arraycopy(b, 0, buf, 0, size[0]);
					return 0;
				}
			}
		} catch (SocketTimeoutException e) {
			return -3;
		} catch (Exception e) {
			return socket == null ? -1 : -7;
		}
	}

	/** Subscribes this phone to the alarms of did; token[0]: the phone's token, "" for none yet (the server gives one). */
	public static int DPS_Subscribe(String did, String[] token) {
		try (Socket s = connect()) {
			new PrintWriter(s.getOutputStream(), true).println("SUB " + token[0] + " " + did);
			String t = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
			if (t == null || t.isEmpty()) return -7;
			token[0] = t;
			return 0;
		} catch (Exception e) {
			return -7;
		}
	}
}
