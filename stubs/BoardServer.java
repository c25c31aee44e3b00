/*
 * Stand-in for the message board site that YahooBBS3 reads, which is gone. It is not the site:
 * it renders, EUC-JP encoded, only the pages that YahooBBS3 asks for, in the markup that its
 * parsers read, from a plain data file (a message a line: board sid, thread tid, title, body,
 * separated by tabs; a thread's messages are numbered 1, 2, ... in file order).
 *
 * Start:  java stubs/BoardServer.java PORT stubs/boards.txt
 * Then point the program at it with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BoardServer {

	private static final String REJECTED = "<html><body>リクエストは受け付けられませんでした。</body></html>\n";

	// "sid/tid" -> messages of that thread, each {title, body}
	private final Map<String, List<String[]>> threads = new LinkedHashMap<String, List<String[]>>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("BoardServer on port " + server.getAddress().getPort());
	}

	/** Starts the stand-in on the port (0 for any free one) with the data file's messages. */
	public static HttpServer start(int port, String dataFile) throws IOException {
		BoardServer board = new BoardServer();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t", 4);
			if (f.length == 4) {
				board.threads.computeIfAbsent(f[0] + "/" + f[1], k -> new ArrayList<String[]>())
						.add(new String[] { f[2], f[3] });
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", board::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) throws IOException {
		// Through a proxy the request line holds the whole URL; only its path and query count.
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String page = REJECTED;
		if (ex.getRequestURI().getPath().equals("/bbs")) {
			page = message(q.get("sid"), q.get("tid"), q.get("mid"), "movies".equals(q.get(".mm")));
		} else if ("q".equals(q.get("action"))) {
			page = financeTop("100" + q.get("board"));
		}
		byte[] body = page.getBytes("EUC-JP");
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=EUC-JP");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private String message(String sid, String tid, String mid, boolean movies) {
		List<String[]> msgs = threads.get(sid + "/" + tid);
		int n;
		try {
			n = Integer.parseInt(mid);
		} catch (NumberFormatException e) {
			return REJECTED;
		}
		if (msgs == null || n < 1 || n > msgs.size()) {
			return REJECTED;
		}
		String title = msgs.get(n - 1)[0];
		String body = msgs.get(n - 1)[1];
		String count = n + "/" + msgs.size();
		if (movies) {
			return "<html><body>\n<table cellpadding=0 cellspacing=0 border=0 width=100%><tr><td>" + title
					+ "</td></tr></table>\n<table width=100%>\n"
					+ "<tr bgcolor=\"#eeeeee\"><td valign=bottom><font size=-1><b>" + title
					+ "</b> <b>メッセージ:</b>&nbsp;" + count + "</font></td></tr>\n"
					+ "<tr><td>" + body + "</td></tr>\n"
					+ "<hr size=1 width=98%>\n"
					+ "<table cellpadding=0 cellspacing=0 border=0 width=100%><tr><td></td></tr></table>\n"
					+ "</table></body></html>\n";
		}
		return "<html><body>\n<font size=-1>\n"
				+ "<table cellpadding=4 cellspacing=0 border=0 bgcolor=eeeeee width=100%>\n"
				+ "<tr><td><small><b>" + title + "</b><br> メッセージ: " + count + "</small></td></tr>\n"
				+ "<tr><td>" + body + "</td></tr>\n"
				+ "</table></font>\n</body></html>\n";
	}

	private String financeTop(String sid) {
		for (String key : threads.keySet()) {
			if (key.startsWith(sid + "/")) {
				String link = "<a href=\"/bbs?.mm=FN&action=m&board=" + sid + "&tid="
						+ key.substring(sid.length() + 1) + "&sid=" + sid + "&mid=";
				return "<html><body>\n" + link + "1\">最初</a>\n"
						+ link + threads.get(key).size() + "\">最新</a>\n</body></html>\n";
			}
		}
		return REJECTED;
	}
}
