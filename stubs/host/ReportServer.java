package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the crash agent's report server: a small HTTP server on this machine's loopback.
 * POST /cpi/crash with a report that parses and has every field of a crash record is kept, printed in
 * one line and answered {"en":0}; any other report gets {"en":1}, any other path 404.
 */
public final class ReportServer {
	private static final String[] FIELDS = {"crashType", "timestamp", "dataVersion", "sdkVersion",
		"deviceInfo", "processInfo", "appList", "networkInfo", "batteryInfo", "exceptionInfo",
		"runtimeEvents", "recentEvents", "scanResult", "retryCount"};

	/** The reports kept so far. */
	public final List<JSONObject> reports = new CopyOnWriteArrayList<JSONObject>();
	private final HttpServer server;

	public ReportServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base URL to give the agent's server_url setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer = null;
		if ("POST".equals(exchange.getRequestMethod()) && "/cpi/crash".equals(exchange.getRequestURI().getPath())) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			answer = "{\"en\":1}";
			try {
				JSONObject report = new JSONObject(body);
				for (String field : FIELDS) {
					report.get(field);
				}
				reports.add(report);
				System.out.println("report server: kept " + body);
				answer = "{\"en\":0}";
			} catch (JSONException e) {
				// Not a report: {"en":1}.
			}
		}
		byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}
}
