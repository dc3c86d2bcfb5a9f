// Part of the in-process camera stand-in: the XML config documents reached by cmd 902 ("GET /path",
// "PUT /path\r\n\r\n<xml>") and, later, by an HTTP face (handle(method, path, body)). One document per path
// (query and trailing "/" dropped), starting from DEFAULTS.get(path), the file stubs/resources/stubcam/defaults/<path>.xml
// (a number segment may stand as "n"), or an empty root named after the last
// path segment that is a name. PUT merges the sent elements (leaf text replaced by element path, new elements
// added; a different root element replaces the document) and answers ResponseStatus; action paths
// (Reboot, FactoryDefault[V2], PUT /Disk or .../Format = format, SendTestEmail/FTP, RemoteForceIFrame,
// RemoteAlarmOutClear, CloudUpgrade*, PTZ Presets Set/Goto with body "Param1=N") act on the camera instead.
package stubcam;

import org.w3c.dom.*;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public final class ConfigDocs {
	/** Default document per path (e.g. "/Network/FTP" -> "<FTP>...</FTP>"); add richer ones here. */
	public static final Map<String, String> DEFAULTS = new HashMap<String, String>();
	/** Test hook: a PUT to one of these paths is refused (statusCode -1) and changes nothing. */
	public static final java.util.Set<String> REFUSED = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
	private static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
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
		if ("GET".equalsIgnoreCase(method)) return DECL + doc(key);
		String last = key.substring(key.lastIndexOf('/') + 1);
		int status = 0;
		if (key.contains("/Presets/")) {
			Matcher m = Pattern.compile("Param1=(-?\\d+)").matcher(body);
			status = m.find() && cam.preset(last.equals("Set"), Integer.parseInt(m.group(1))) ? 0 : -1;
		} else if (last.equals("Reboot")) cam.reboot();
		else if (last.equals("FactoryDefaultV2")) cam.factoryReset(true);
		else if (last.equals("FactoryDefault")) cam.factoryReset(false);
		else if (key.equals("/Disk") || last.equals("Format")) cam.formatSd();
		else if (last.startsWith("SendTest") || last.startsWith("CloudUpgrade") || key.contains("RemoteAlarmOutClear")
				|| last.equals("RemoteForceIFrame")) {
			cam.forceI |= last.equals("RemoteForceIFrame");
			cam.actions.add(key);
		} else status = REFUSED.contains(key) ? -1 : put(key, body);
		return DECL + "<ResponseStatus><requestURL>" + esc(path) + "</requestURL><statusCode>" + status
				+ "</statusCode><statusString>" + (status == 0 ? "OK" : "Failed") + "</statusString></ResponseStatus>";
	}

	private synchronized String doc(String key) {
		String d = docs.get(key);
		if (d == null) d = DEFAULTS.get(key);
		if (d == null) d = resource(key);
		if (d == null) d = resource(key.replaceAll("/\\d+(?=/|$)", "/n"));
		if (d != null) return d;
		String name = "Config";
		for (String s : key.split("/")) if (s.matches("[A-Za-z_][\\w.-]*")) name = s;
		return "<" + name + "/>";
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
