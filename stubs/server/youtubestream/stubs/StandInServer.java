/*
 * Stand-in for the outside hosts that the app reaches over plain HTTP, which can't be had here:
 * YouTube (YoutubeStandIn), Twitter's API (TwitterStandIn) and the app's own servers
 * (AppServerStandIn). One HTTP server on this machine; useAsProxy() points the JVM's standard proxy
 * settings at it, so the app's URLs stay as they are and each request is routed by its host.
 */
package youtubestream.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class StandInServer implements HttpHandler {

	public final YoutubeStandIn youtube;
	public final TwitterStandIn twitter = new TwitterStandIn();
	public final AppServerStandIn appServer = new AppServerStandIn();
	private final HttpServer server;

	// videoFolder: the video files that YouTube's part serves
	public StandInServer(File videoFolder) throws IOException {
		youtube = new YoutubeStandIn(videoFolder);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.split(":")[0];
		try {
			if (host.endsWith("youtube.com") || host.equals("i.ytimg.com")) {
				youtube.handle(exchange);
			} else if (host.endsWith("twitter.com")) {
				twitter.handle(exchange);
			} else if (host.endsWith(".example")) {
				appServer.handle(exchange);
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", new byte[0]);
		}
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// the query string's parameters, decoded
	static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return params;
	}
}
