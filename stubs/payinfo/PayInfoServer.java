// Stand-in for the pay-info server that Payment.getPayInfo() asks (that server can't be had here):
// a loopback HTTP server that answers each app's pay configuration from payinfo.json, keyed by appid,
// with "group" cut to the pay types that the request's "support" lists; an unknown appid gets 404.
package payinfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Splits each query on & and = without URL decoding, so support must list plain names. The app's
 * group is filtered in its stored order, and any failure while building the reply answers 500 with
 * the exception text.
 */
public class PayInfoServer implements HttpHandler {
	private final JSONObject apps;
	private final HttpServer server;

	private PayInfoServer() throws Exception {
		apps = new JSONObject(read(PayInfoServer.class.getResourceAsStream("payinfo.json")));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/payInfo", this);
		server.start();
	}

	/** Starts a server on a free loopback port. */
	public static PayInfoServer start() throws Exception {
		return new PayInfoServer();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/payInfo";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
		}
		int status = 404;
		String body = "unknown appid";
		try {
			JSONObject app = apps.optJSONObject(query.get("appid"));
			if (app != null) {
				String support = "," + query.get("support") + ",";
				JSONArray group = new JSONArray();
				JSONArray all = app.getJSONArray("group");
				for (int i = 0; i < all.length(); i++) {
					if (support.contains("," + all.getString(i) + ",")) {
						group.put(all.getString(i));
					}
				}
				body = new JSONObject(app.toString()).put("group", group).toString();
				status = 200;
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0; ) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}
}
