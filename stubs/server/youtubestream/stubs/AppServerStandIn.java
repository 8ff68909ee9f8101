/*
 * The app's own servers' part of the stand-in server (see StandInServer): it keeps the playlists
 * that PlayList.sendToServer publishes (by guid) and the accounts that
 * MainActivity.sendSocialAccountInfo sends, and serves the recommendations page that the related
 * videos view fills with YouTube's related list.
 */
package youtubestream.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppServerStandIn implements HttpHandler {

	public final Map<String, Map<String, String>> playlists = new HashMap<String, Map<String, String>>();
	public final List<Map<String, String>> accounts = new ArrayList<Map<String, String>>();

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = StandInServer.query(exchange.getRequestURI().getRawQuery());
		if (path.equals("/youtubestream/social/publish_playlist.php") && params.containsKey("playlist_guid")) {
			playlists.put(params.get("playlist_guid"), params);
			StandInServer.send(exchange, 200, "text/plain", "OK".getBytes("UTF-8"));
		} else if (path.equals("/youtubestream/social/register_account.php")) {
			accounts.add(params);
			StandInServer.send(exchange, 200, "text/plain", "OK".getBytes("UTF-8"));
		} else if (path.equals("/youtubestream/videorecommendations3.php")) {
			String html = "<html><body><div id=\"related\"></div>"
					+ "<script>document.getElementById('related').innerHTML = dataProvider.getData();</script>"
					+ "</body></html>";
			StandInServer.send(exchange, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
		} else {
			StandInServer.send(exchange, 404, "text/plain", new byte[0]);
		}
	}
}
