// Part of the in-process camera stand-in: the HTTP face of p6s--- cameras (what DevicesManage.cmd902 reaches on port 80).
// GET / PUT of the camera's ConfigDocs (the same documents as its P2P 902 face), Basic auth against the camera's user
// and password (401 otherwise), the camera picked by the request's Host name (404 for a host no videonetclient call has
// reached). One JDK HttpServer per address, on port 80 of the address the host name resolves to (tests and runs point
// placeholder names at this machine with -Djdk.net.hosts.file), started when VideoNetClient first reaches a host there.
package stubcam;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

final class HttpFace implements HttpHandler {
	private static final Map<String, Camera> HOSTS = new HashMap<String, Camera>();
	private static final Map<InetAddress, HttpServer> SERVERS = new HashMap<InetAddress, HttpServer>();

	static synchronized void serve(String host, Camera cam) {
		HOSTS.put(host.toLowerCase(Locale.US), cam);
		try {
			InetAddress a = InetAddress.getByName(host);
			if (SERVERS.containsKey(a)) return;
			HttpServer s = HttpServer.create(new InetSocketAddress(a, 80), 0);
			s.createContext("/", new HttpFace());
			s.start();
			SERVERS.put(a, s);
		} catch (IOException e) { // unknown host or port 80 taken: cmd902 gets no answer
			System.err.println("stubcam HttpFace " + host + ": " + e);
		}
	}

	private static synchronized Camera camera(String host) {
		return host == null ? null : HOSTS.get(host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US));
	}

	public void handle(HttpExchange x) throws IOException {
		Camera cam = camera(x.getRequestHeaders().getFirst("Host"));
		String auth = x.getRequestHeaders().getFirst("Authorization"), userPass = null, body = "";
		try {
			userPass = new String(Base64.getDecoder().decode(auth.replaceFirst("^Basic\\s+", "").trim()), Camera.UTF8);
		} catch (RuntimeException e) { // none or not Base64
		}
		int code = cam == null ? 404 : !(cam.user + ":" + cam.password).equals(userPass) ? 401 : 200;
		if (code == 401) x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"camera\"");
		if (code == 200) {
			Scanner in = new Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A");
			body = cam.docs.handle(x.getRequestMethod(), x.getRequestURI().toString(), in.hasNext() ? in.next() : "");
		}
		byte[] b = body.getBytes(Camera.UTF8);
		x.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}
}
