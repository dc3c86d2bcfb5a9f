// Part of the in-process camera stand-in: the XML config documents reached by cmd 902 ("GET /path",
// "PUT /path\r\n\r\n<xml>") and, later, by an HTTP face (handle(method, path, body)). One document per path
// (query and trailing "/" dropped), starting from DEFAULTS.get(path), the file stubs/resources/stubcam/defaults/<path>.xml
// (a number segment may stand as "n": the first one alone, then all), or an empty root named after the last
// path segment that is a name. PUT merges the sent elements (leaf text replaced by element path, new elements
// added; a different root element replaces the document) and answers ResponseStatus; action paths
// (Reboot, FactoryDefault[V2], PUT /Disk or .../Format = format, SendTestEmail/FTP, RemoteForceIFrame,
// RemoteAlarmOutClear, PTZ Presets Set/Goto with body "Param1=N") act on the camera instead; /System/CloudUpgrade…
// GETs and PUTs are the camera's CloudUpgrade.
// GET /Disk fills the SD card's figures (MB) and format state into the stored document.
// /System/Time is the camera's clock: GET shows it as SystemTime (CLOCK pattern), a PUT with SystemTime sets it
// (statusCode -1 when the text doesn't parse).
package stubcam;

import org.json.JSONObject;
import org.w3c.dom.*;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public final class ConfigDocs {
	/** Default document per path (e.g. "/Network/FTP" -> "<FTP>...</FTP>"); add richer ones here. */
	public static final Map<String, String> DEFAULTS = new HashMap<String, String>();
	/** Test hook: PUTs to these paths (as "/Network/FTP") are refused with statusCode -1. */
	public static final Set<String> REFUSED = Collections.synchronizedSet(new HashSet<String>());
	private static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n", TIME = "/System/Time";
	private static final String CLOCK = "yyyy-MM-dd HH:mm:ss";
	private final Map<String, String> docs = new HashMap<String, String>();
	private final Camera cam;

	ConfigDocs(Camera cam) {
		this.cam = cam;
	}

	synchronized void reset() {
		docs.clear();
	}

	/** cmd 902 text: method, space, path (an optional " HTTP/1.x" ignored), optional "\r\n\r\n" + body. */
	public String http(String text) {
		int sp = text.indexOf(' '), cut = text.indexOf("\r\n\r\n");
		String head = cut < 0 ? text : text.substring(0, cut), body = cut < 0 ? "" : text.substring(cut + 4);
		String path = sp < 0 || sp >= head.length() ? "/" : head.substring(sp + 1).split("[\r\n]")[0].trim().replaceFirst("\\s+HTTP/\\S+$", "");
		return handle(sp < 0 ? head.trim() : text.substring(0, sp), path, body);
	}

	/** Answers the XML text: the document for GET, a ResponseStatus for PUT (and anything else). */
	public String handle(String method, String path, String body) { // camera actions run outside this object's lock
		String key = path.replaceFirst("\\?.*$", "").replaceFirst("/+$", "");
		String upgrade = "GET".equalsIgnoreCase(method) && key.startsWith("/System/CloudUpgrade") ? cam.upgrade.get(key, path) : null;
		if (upgrade != null) return DECL + upgrade;
		if ("GET".equalsIgnoreCase(method))
			return DECL + (key.equals("/Disk") ? disk() : key.equals(TIME) ? doc(key).replaceFirst("<SystemTime>[^<]*</SystemTime>|<SystemTime/>",
					"<SystemTime>" + cam.format(cam.now(), CLOCK) + "</SystemTime>") : doc(key));
		String last = key.substring(key.lastIndexOf('/') + 1);
		int status = 0;
		if (key.contains("/Presets/")) {
			Matcher m = Pattern.compile("Param1=(-?\\d+)").matcher(body);
			status = m.find() && cam.preset(last.equals("Set"), Integer.parseInt(m.group(1))) ? 0 : -1;
		} else if (last.equals("Reboot")) cam.reboot();
		else if (last.equals("FactoryDefaultV2")) cam.factoryReset(true);
		else if (last.equals("FactoryDefault")) cam.factoryReset(false);
		else if (key.equals("/Disk") || last.equals("Format")) cam.formatSd();
		else if (last.startsWith("CloudUpgrade")) status = cam.upgrade.put(last, body);
		else if (last.startsWith("SendTest") || key.contains("RemoteAlarmOutClear")
				|| last.equals("RemoteForceIFrame")) {
			cam.forceI |= last.equals("RemoteForceIFrame");
			if (last.startsWith("SendTest")) status = sendTest(last.endsWith("FTP"));
			if (status == 0) cam.actions.add(key);
		} else if (REFUSED.contains(key)) status = -1;
		else if (key.equals(TIME) && !cam.setClock(body.replaceFirst("(?s).*<SystemTime>([^<]*)</SystemTime>.*|(?s).*", "$1"), CLOCK))
			status = -1;
		else status = put(key, body);
		return DECL + "<ResponseStatus><requestURL>" + esc(path) + "</requestURL><statusCode>" + status
				+ "</statusCode><statusString>" + (status == 0 ? "OK" : "Failed") + "</statusString></ResponseStatus>";
	}

	private synchronized String doc(String key) {
		String d = docs.get(key);
		if (d == null) d = DEFAULTS.get(key);
		if (d == null) d = resource(key);
		if (d == null) d = resource(key.replaceFirst("/\\d+(?=/|$)", "/n"));
		if (d == null) d = resource(key.replaceAll("/\\d+(?=/|$)", "/n"));
		if (d != null) return d;
		String name = "Config";
		for (String s : key.split("/")) if (s.matches("[A-Za-z_][\\w.-]*")) name = s;
		return "<" + name + "/>";
	}

	/** The stored /Disk document with the camera's SD card figures and DiskFormatStatus (1 formatting, 2 done). */
	private String disk() {
		try {
			JSONObject sd = cam.answer(600, new JSONObject());
			Element d = parse(doc("/Disk"));
			String[] v = { "TotalCapacity", sd.optString("total_size"), "AvailableCapacity", sd.optString("free_size"),
					"DiskFormatStatus", "formatting".equals(sd.optString("status")) ? "1" : "2" };
			for (int i = 0; i < v.length; i += 2)
				for (int k = 0; k < d.getElementsByTagName(v[i]).getLength(); k++) d.getElementsByTagName(v[i]).item(k).setTextContent(v[i + 1]);
			StringBuilder sb = new StringBuilder();
			write(d, sb);
			return sb.toString();
		} catch (Exception e) {
			return doc("/Disk");
		}
	}

	/** A test mail needs a stored SMTP server and receiver, a test upload an FTP server (then marked connected). */
	private int sendTest(boolean ftp) {
		String d = doc(ftp ? "/Network/FTP" : "/Network/Email");
		boolean ok = ftp ? d.matches("(?s).*<IPAddress>[^<]+</IPAddress>.*")
				: d.matches("(?s).*<SMTPServer>[^<]+</SMTPServer>.*") && d.matches("(?s).*<EmailAddress>[^<]+</EmailAddress>.*");
		if (ok && ftp) put("/Network/FTP", "<FTP><Status>connected</Status></FTP>");
		return ok ? 0 : -1;
	}

	/** A default document shipped as stubs/resources/stubcam/defaults/<path>.xml (a number segment as "n"). */
	private static String resource(String key) {
		try (java.io.InputStream in = ConfigDocs.class.getResourceAsStream("defaults" + key + ".xml")) {
			return in == null ? null : new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
		} catch (java.io.IOException e) {
			return null;
		}
	}

	private synchronized int put(String key, String body) {
		try {
			Element sent = parse(body), have = parse(doc(key));
			if (sent.getTagName().equals(have.getTagName())) merge(have, sent);
			else have = sent;
			StringBuilder sb = new StringBuilder();
			write(have, sb);
			docs.put(key, sb.toString());
			return 0;
		} catch (Exception e) {
			return -1; // not XML
		}
	}

	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())))
				.getDocumentElement();
	}

	/** Same-named children are matched in order; leaves take the sent text, new elements are added. */
	private static void merge(Element have, Element sent) {
		Map<String, Integer> seen = new HashMap<String, Integer>();
		for (Node n = sent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Element s = (Element) n, d = null;
			Integer k = seen.get(s.getTagName());
			seen.put(s.getTagName(), k = k == null ? 0 : k + 1);
			for (Node c = have.getFirstChild(); c != null && d == null; c = c.getNextSibling())
				if (c instanceof Element && ((Element) c).getTagName().equals(s.getTagName()) && k-- == 0) d = (Element) c;
			boolean leaf = s.getElementsByTagName("*").getLength() == 0;
			if (d == null) have.appendChild(have.getOwnerDocument().importNode(s, true));
			else if (leaf) d.setTextContent(s.getTextContent());
			else merge(d, s);
		}
	}

	private static void write(Node n, StringBuilder sb) {
		if (n instanceof Text) sb.append(esc(n.getNodeValue()));
		if (!(n instanceof Element)) return;
		Element e = (Element) n;
		sb.append('<').append(e.getTagName());
		NamedNodeMap at = e.getAttributes();
		for (int i = 0; i < at.getLength(); i++)
			sb.append(' ').append(at.item(i).getNodeName()).append("=\"").append(esc(at.item(i).getNodeValue())).append('"');
		if (!e.hasChildNodes()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) write(c, sb);
		sb.append("</").append(e.getTagName()).append('>');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
