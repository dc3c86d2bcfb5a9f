// Stand-in for the DPS push server: gives a phone its token, keeps which device IDs each token subscribed to, and sends
// each alarm (one JSON line, the form DPS_Service parses) to every token subscribed to its device; a blank line every
// 5 s says it is alive. start() points the setting "dps.server" at it.
package stubpush;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PushServer {
	private final Map<String, Set<String>> subscribed = new ConcurrentHashMap<String, Set<String>>();
	private final Map<String, BlockingQueue<String>> queues = new ConcurrentHashMap<String, BlockingQueue<String>>();

	public static PushServer start() throws Exception {
		final PushServer push = new PushServer();
		final ServerSocket server = new ServerSocket(0);
		System.setProperty("dps.server", "127.0.0.1:" + server.getLocalPort());
		daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						daemon(new Runnable() { public void run() { push.serve(s); } });
					}
				} catch (Exception e) {
				}
			}
		});
		return push;
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/** Sends the notification json to every token subscribed to did; returns how many. */
	public int alarm(String did, String json) {
		int n = 0;
		for (Map.Entry<String, Set<String>> e : subscribed.entrySet()) {
			if (e.getValue().contains(did)) {
				queue(e.getKey()).add(json);
				n++;
			}
		}
		return n;
	}

	private BlockingQueue<String> queue(String token) {
		queues.putIfAbsent(token, new LinkedBlockingQueue<String>());
		return queues.get(token);
	}

	private void serve(Socket s) {
		try {
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			String[] req = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine().split(" ", -1);
			if ("SUB".equals(req[0])) {
				String token = req[1].isEmpty() ? UUID.randomUUID().toString() : req[1];
				subscribed.putIfAbsent(token, ConcurrentHashMap.<String>newKeySet());
				subscribed.get(token).add(req[2]);
				out.println(token);
			} else if ("RECV".equals(req[0])) {
				BlockingQueue<String> q = queue(req[1]);
				while (true) {
					String m = q.poll(5, TimeUnit.SECONDS);
					out.println(m == null ? "" : m);
					if (out.checkError()) {
						if (m != null) q.add(m);
						break;
					}
				}
			}
			s.close();
		} catch (Exception e) {
		}
	}
}
