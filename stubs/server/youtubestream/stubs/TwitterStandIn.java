/*
 * Twitter's part of the stand-in server (see StandInServer): a plain sign-in stand-in for the calls
 * that twitter4j 2.1.12 makes for TwitterUtil and TweetActivity. xAuth (POST /oauth/access_token,
 * over https) signs in any non-empty login and password with a new token; verify_credentials
 * answers for a token it issued; statuses/update keeps the statuses it was sent.
 */
package youtubestream.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TwitterStandIn implements HttpHandler {

	// the screen names signed in (a user's id is its place + 1), the screen name of each token
	// issued, and the statuses received
	private final List<String> users = new ArrayList<String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	public final List<String> statuses = new ArrayList<String>();

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = StandInServer.query(body(exchange.getRequestBody()));
		try {
			if (path.equals("/oauth/access_token") && !params.getOrDefault("x_auth_username", "").isEmpty()
					&& !params.getOrDefault("x_auth_password", "").isEmpty()) {
				String name = params.get("x_auth_username");
				if (!users.contains(name))
					users.add(name);
				String token = (users.indexOf(name) + 1) + "-" + UUID.randomUUID();
				tokens.put(token, name);
				String answer = "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
						+ "&user_id=" + (users.indexOf(name) + 1) + "&screen_name=" + name + "&x_auth_expires=0";
				StandInServer.send(exchange, 200, "text/plain", answer.getBytes("UTF-8"));
				return;
			}
			// the other calls are signed with a token this stand-in issued
			Matcher m = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
			String name = m.find() ? tokens.get(m.group(1)) : null;
			if (name == null) {
				StandInServer.send(exchange, 401, "text/plain", "Could not authenticate you.".getBytes("UTF-8"));
			} else if (path.equals("/1/account/verify_credentials.json")) {
				sendJson(exchange, user(name));
			} else if (path.equals("/1/statuses/update.json") && params.containsKey("status")) {
				statuses.add(params.get("status"));
				sendJson(exchange, new JSONObject().put("id", statuses.size()).put("text", params.get("status"))
						.put("user", user(name)));
			} else {
				StandInServer.send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private JSONObject user(String name) throws org.json.JSONException {
		return new JSONObject().put("id", users.indexOf(name) + 1).put("screen_name", name).put("name", name);
	}

	private static String body(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1)
			out.write(buffer, 0, len);
		return out.size() == 0 ? null : out.toString("UTF-8");
	}

	private static void sendJson(HttpExchange exchange, JSONObject data) throws IOException {
		StandInServer.send(exchange, 200, "application/json; charset=UTF-8", data.toString().getBytes("UTF-8"));
	}
}
