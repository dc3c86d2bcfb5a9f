// Part of the in-process camera stand-in: the registry. Any DID gets a camera on first use; the same DID
// (case-insensitive) always gives the same camera object. DIDs listed in the system property
// "stubcam.offline" (comma-separated) start offline. The static methods are the test helpers.
package stubcam;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class Cameras {
	private static final Map<String, Camera> ALL = new HashMap<String, Camera>();

	public static synchronized Camera get(String did) {
		String key = did.trim().toUpperCase();
		Camera c = ALL.get(key);
		if (c == null) {
			ALL.put(key, c = new Camera(did.trim()));
			if (Arrays.asList(System.getProperty("stubcam.offline", "").toUpperCase().split("\\s*,\\s*")).contains(key)) c.setOnline(false);
		}
		return c;
	}

	public static void setPassword(String did, String password) {
		get(did).password = password;
	}

	/** Offline: connects fail with -6 and open sessions are closed from the camera's side (-12). */
	public static void setOnline(String did, boolean online) {
		get(did).setOnline(online);
	}

	/** Forgets every camera (closing their sessions), so the next get starts from defaults. */
	public static synchronized void reset() {
		for (Camera c : ALL.values()) c.setOnline(false);
		ALL.clear();
	}
}
