/*
 * Stand-in for the outside hosts that the app reaches over plain HTTP, which can't be had here:
 * YouTube (YoutubeStandIn), Twitter's API (TwitterStandIn) and the app's own servers
 * (AppServerStandIn). One HTTP server on this machine; useAsProxy() points the JVM's standard proxy
 * settings at it, so the app's URLs stay as they are and each request is routed by its host.
 * twitter4j sends its xAuth sign-in over https (a CONNECT through the proxy): the proxy's port
 * tunnels those to a TLS side of the same server, whose certificate (made by the JDK's keytool for
 * api.twitter.com) the JVM is told to trust while the stand-in is the proxy.
 */
package youtubestream.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer implements HttpHandler {

	public final YoutubeStandIn youtube;
	public final TwitterStandIn twitter = new TwitterStandIn();
	public final AppServerStandIn appServer = new AppServerStandIn();
	private final HttpServer server;
	private final HttpsServer secureServer;
	private final ServerSocket proxy;
	private static SSLContext tls;
	private SSLSocketFactory jvmSocketFactory;

	// videoFolder: the video files that YouTube's part serves
	public StandInServer(File videoFolder) throws IOException {
		youtube = new YoutubeStandIn(videoFolder);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secureServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
		secureServer.createContext("/", this);
		secureServer.start();
		proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try {
					while (true)
						tunnel(proxy.accept());
				} catch (IOException e) {
					// stopped
				}
			}
		}.start();
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(proxy.getLocalPort()));
		jvmSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (jvmSocketFactory != null)
			HttpsURLConnection.setDefaultSSLSocketFactory(jvmSocketFactory);
		try {
			proxy.close();
		} catch (IOException e) {
		}
		server.stop(0);
		secureServer.stop(0);
	}

	// a key and certificate for api.twitter.com, made once per JVM; trusted by the same context
	private static synchronized SSLContext tls() throws IOException {
		if (tls != null)
			return tls;
		try {
			File store = File.createTempFile("standin", ".p12");
			store.delete();
			store.deleteOnExit();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "standin", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=api.twitter.com",
					"-ext", "SAN=dns:api.twitter.com", "-storetype", "PKCS12", "-keystore", store.getPath(),
					"-storepass", "standin", "-keypass", "standin").inheritIO().start();
			if (keytool.waitFor() != 0)
				throw new IOException("keytool failed");
			KeyStore keys = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(store);
			keys.load(in, "standin".toCharArray());
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "standin".toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keys);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			tls = context;
			return tls;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	// the proxy's side: a CONNECT goes on to the TLS server, any other request to the plain one
	private void tunnel(final Socket client) {
		new Thread() {
			public void run() {
				try {
					InputStream in = client.getInputStream();
					ByteArrayOutputStream head = new ByteArrayOutputStream();
					for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
						head.write(c);
					head.write('\n');
					Socket target;
					if (head.toString("ISO-8859-1").startsWith("CONNECT ")) {
						// the request's headers end with an empty line
						for (int n = 1, c = 0; n < 2 && c != -1; ) {
							c = in.read();
							n = c == '\n' ? n + 1 : c == '\r' ? n : 0;
						}
						target = new Socket("127.0.0.1", secureServer.getAddress().getPort());
						client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
					} else {
						target = new Socket("127.0.0.1", server.getAddress().getPort());
						target.getOutputStream().write(head.toByteArray());
					}
					pipe(target.getInputStream(), client.getOutputStream(), target, client);
					pipe(in, target.getOutputStream(), client, target);
				} catch (IOException e) {
					try {
						client.close();
					} catch (IOException e2) {
					}
				}
			}
		}.start();
	}

	// copies from one side to the other until either closes
	private static void pipe(final InputStream in, final OutputStream out, final Socket a, final Socket b) {
		new Thread() {
			public void run() {
				byte[] buffer = new byte[8192];
				try {
					for (int len = in.read(buffer); len != -1; len = in.read(buffer)) {
						out.write(buffer, 0, len);
						out.flush();
					}
				} catch (IOException e) {
				}
				try {
					a.close();
					b.close();
				} catch (IOException e) {
				}
			}
		}.start();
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
