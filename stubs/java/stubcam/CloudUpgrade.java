// Part of the in-process camera stand-in: its firmware cloud upgrade (the /System/CloudUpgrade… config paths), standing
// in for the camera and the firmware cloud behind it. The cloud holds the model's firmware (FIRMWARE: version, size);
// "GET …FirmwareList?VersionType=all" lists it all, any other type only the versions newer than the camera's own.
// "PUT …DownloadStart" (FirmwareName, Passport) starts a download (18013 while another passport's download runs); each
// "GET …DownloadStatus?Passport=" of it moves the download on by half the firmware's size (Status 1, then 2 = done;
// 0 for a passport with no download); "PUT …DownloadTerminate" drops it. "PUT …StartUpgrade" (Passport) installs the
// downloaded firmware and reboots the camera (18034 when it is not newer than the camera's version); the install takes
// INSTALL_MS, and "GET …Result" answers Status 1 while it runs (and for another passport), then Status 0 and the
// firmware's name; the camera reports the new version.
package stubcam;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudUpgrade {
	private static final String[][] FIRMWARE = { { "1.0.0", "8388608" }, { "1.1.0", "9437184" } };
	private static final long INSTALL_MS = 32000;
	/** The camera's firmware version (cmd 200 "firmware"). */
	public volatile String version = "1.0.0";
	private final Camera cam;
	private String passport = "", name = "", installed = "";
	private long total, sent, installStart;
	private int status;

	CloudUpgrade(Camera cam) {
		this.cam = cam;
	}

	private static String name(String version) {
		return "STUBCAM_V" + version + ".bin";
	}

	private static String value(String text, String key) {
		Matcher m = Pattern.compile(key + "(?:=|>)([^&<\\s]*)").matcher(text);
		return m.find() ? m.group(1) : "";
	}

	/** a newer than b, both dotted numbers */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) return d > 0;
		}
		return false;
	}

	/** The document a GET of the path (with its query) answers, null for a path that is not one of these. */
	synchronized String get(String key, String path) {
		String p = value(path, "Passport");
		if (key.endsWith("FirmwareList")) {
			StringBuilder sb = new StringBuilder("<FirmwareList>");
			for (String[] f : FIRMWARE)
				if (value(path, "VersionType").equals("all") || newer(f[0], version))
					sb.append("<Firmware><Name>").append(name(f[0])).append("</Name><Version>").append(f[0]).append("</Version><TotalSize>")
							.append(f[1]).append("</TotalSize><Desc>&lt;langEn&gt;Firmware ").append(f[0]).append("&lt;/langEn&gt;&lt;langCn&gt;Firmware ")
							.append(f[0]).append("&lt;/langCn&gt;</Desc></Firmware>");
			return sb.append("</FirmwareList>").toString();
		}
		if (key.endsWith("DownloadStatus")) {
			boolean mine = p.equals(passport) && status > 0;
			if (mine && status == 1 && (sent = Math.min(total, sent + total / 2)) == total) status = 2;
			return "<Status><Status>" + (mine ? status : 0) + "</Status><TotalSize>" + total + "</TotalSize><SentSize>" + sent
					+ "</SentSize><Passport>" + p + "</Passport></Status>";
		}
		if (key.endsWith("Result")) {
			boolean done = p.equals(installed) && System.currentTimeMillis() - installStart >= INSTALL_MS;
			return "<UpgradeStatus><Status>" + (done ? 0 : 1) + "</Status><Passport>" + p + "</Passport><FirmwareName>"
					+ (done ? name(version) : "") + "</FirmwareName></UpgradeStatus>";
		}
		return null;
	}

	/** The statusCode a PUT of …/last with the body answers. */
	int put(String last, String body) {
		String p = value(body, "<Passport"), n = value(body, "<FirmwareName");
		synchronized (this) {
			if (last.endsWith("DownloadStart")) {
				if (status == 1 && !p.equals(passport)) return 18013;
				for (String[] f : FIRMWARE)
					if (name(f[0]).equals(n)) {
						passport = p;
						name = f[0];
						total = Long.parseLong(f[1]);
						sent = 0;
						status = 1;
						return 0;
					}
				return -1;
			}
			if (!p.equals(passport) || status == 0) return -1;
			if (last.endsWith("DownloadTerminate")) {
				status = 0;
				return 0;
			}
			if (!last.endsWith("StartUpgrade") || status != 2) return -1;
			if (!newer(name, version)) return 18034;
			version = name;
			installed = p;
			installStart = System.currentTimeMillis();
			status = 0;
		}
		cam.reboot();
		return 0;
	}
}
