// Stands in for the cloud account server (the /p6s/api/mgr/terminal/<call>/<appkey> API that the login, register, reset
// and change-password screens reach on placeholder hosts, ports 8080 and 8090; tests and runs point those names at this
// machine with -Djdk.net.hosts.file). One JDK HttpServer per port, one store of accounts in memory behind both.
// Parameters come as a GET query or a JSON POST body; every answer is {"code":0|1,"data":...}. A verification code
// (SMS) or a reset password (e-mail) goes to the outbox: lastMessage(phone or e-mail) reads it.
package stubaccount;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AccountServer implements HttpHandler {
	private static final Map<String, Map<String, String>> ACCOUNTS = new HashMap<String, Map<String, String>>();
	private static final Map<String, String> OUTBOX = new HashMap<String, String>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final List<HttpServer> SERVERS = new ArrayList<HttpServer>();

	/** Serves ports 8080 and 8090 (waits a few seconds for a port another run still holds). */
	public static synchronized void start() throws IOException, InterruptedException {
		if (!SERVERS.isEmpty()) return;
		for (int port : new int[] {8080, 8090}) {
			for (int tries = 0; ; tries++) {
				try {
					HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
					s.createContext("/p6s/api/mgr/terminal/", new AccountServer());
					s.start();
					SERVERS.add(s);
					break;
				} catch (BindException e) {
					if (tries == 100) throw e;
					Thread.sleep(100);
				}
			}
		}
	}

	/** Takes the server off the network (the app's calls then fail); start() brings it back with its accounts. */
	public static synchronized void stop() {
		for (HttpServer s : SERVERS) s.stop(0);
		SERVERS.clear();
	}

	public static synchronized String lastMessage(String to) {
		return OUTBOX.get(to);
	}

	public void handle(HttpExchange x) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String q = x.getRequestURI().getRawQuery(), body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String kv : q == null ? new String[0] : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		String[] path = x.getRequestURI().getPath().substring("/p6s/api/mgr/terminal/".length()).split("/");
		byte[] b;
		try {
			if (body.trim().startsWith("{")) {
				JSONObject json = new JSONObject(body);
				for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
					String k = it.next();
					p.put(k, json.getString(k));
				}
			}
			b = answer(path[0], path.length > 1 ? path[1] : "", p).toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			b = new byte[0];
		}
		x.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		x.sendResponseHeaders(b.length == 0 ? 400 : 200, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	private static JSONObject reply(int code, Object data) throws Exception {
		return new JSONObject().put("code", code).put("data", data);
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	/** a sent code is good once */
	private static boolean codeMatches(String phone, String code) {
		return code != null && code.equals(OUTBOX.get(phone)) && OUTBOX.remove(phone) != null;
	}

	private static synchronized JSONObject answer(String call, String appKey, Map<String, String> p) throws Exception {
		String account = p.get("account"), phone = p.get("phone"), email = p.get("email");
		Map<String, String> a = ACCOUNTS.get(account != null ? account : phone != null ? phone : email);
		if ("loginVerify".equals(call)) {
			if (empty(account) || empty(p.get("password"))) return reply(1, "0");
			if (a == null || !a.get("pwd").equals(p.get("password"))) return reply(1, "2");
			return reply(0, new JSONObject().put("userId", a.get("userId")).put("cid", p.get("mid") + "-" + a.get("userId"))
					.put("country", a.get("country")));
		}
		if ("register".equals(call)) {
			if (empty(account) || empty(p.get("pwd"))) return reply(1, "0");
			if (empty(appKey)) return reply(1, "2");
			if (a != null) return reply(1, "3");
			if (phone != null && !codeMatches(phone, p.get("code"))) return reply(1, "4");
			a = new HashMap<String, String>(p);
			a.put("userId", String.valueOf(10000 + ACCOUNTS.size()));
			a.putIfAbsent("country", "");
			ACCOUNTS.put(account, a);
			return reply(0, "1");
		}
		if ("code".equals(call)) {
			if (phone == null || !phone.matches("\\d{6,15}")) return reply(1, "2");
			if ((a != null) == "1".equals(p.get("type"))) return reply(1, "3");
			OUTBOX.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
			return reply(0, "1");
		}
		if ("sendmsg".equals(call)) {
			if (email == null || !email.contains("@")) return reply(1, "2");
			if (a == null) return reply(1, "3");
			a.put("pwd", Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36).substring(0, 8));
			OUTBOX.put(email, a.get("pwd"));
			return reply(0, "1");
		}
		if ("resetPwd".equals(call)) {
			if (empty(p.get("npwd"))) return reply(1, "0");
			if (a == null) return reply(1, "3");
			if (!codeMatches(phone, p.get("code"))) return reply(1, "4");
			a.put("pwd", p.get("npwd"));
			return reply(0, "1");
		}
		if ("modifyPwd".equals(call)) {
			if (a == null || empty(p.get("pwd")) || empty(p.get("npwd"))) return reply(1, "1");
			if (!a.get("pwd").equals(p.get("pwd"))) return reply(1, "2");
			a.put("pwd", p.get("npwd"));
			return reply(0, "1");
		}
		throw new IllegalArgumentException(call);
	}
}
