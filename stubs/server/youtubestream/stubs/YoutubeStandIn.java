/*
 * YouTube's part of the stand-in server (see StandInServer): it serves a folder of video files.
 * Each NAME.mp4 (or .3gp, .m4v) is a video with the id and title NAME, and NAME.jpg beside it is its
 * thumbnail. Search finds the videos whose titles hold every word of the keyword.
 */
package youtubestream.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers YouTube-style requests by path from the folder, rereading and name-sorting its listing
 * on each call: search and single-video feeds as JSON wrapped in apiVersion and data, video and
 * thumbnail bytes, and an HTML list of the folder's other videos as the related ones; an unknown
 * path or id gets an empty 404.
 */
public class YoutubeStandIn implements HttpHandler {

	private final File folder;

	public YoutubeStandIn(File folder) {
		this.folder = folder;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = StandInServer.query(exchange.getRequestURI().getRawQuery());
		try {
			if (path.equals("/feeds/api/videos")) {
				JSONArray items = new JSONArray();
				for (File video : videos()) {
					if (matches(id(video), params.get("q")))
						items.put(item(video));
				}
				sendJson(exchange, new JSONObject().put("items", items));
			} else if (path.startsWith("/feeds/api/videos/") && video(path.substring(18)) != null) {
				sendJson(exchange, item(video(path.substring(18))));
			} else if (path.equals("/get_video") && video(params.get("video_id")) != null) {
				sendFile(exchange, video(params.get("video_id")), "video/mp4");
			} else if (path.startsWith("/vi/") && path.endsWith("/default.jpg")
					&& new File(folder, path.split("/")[2] + ".jpg").isFile()) {
				sendFile(exchange, new File(folder, path.split("/")[2] + ".jpg"), "image/jpeg");
			} else if (path.equals("/watch_ajax")) {
				// the related videos: the folder's other videos
				StringBuilder html = new StringBuilder();
				for (File video : videos()) {
					if (!id(video).equals(params.get("video_id")))
						html.append("<a href=\"/watch?v=" + id(video) + "\"><img data-thumb=\"//i.ytimg.com/vi/"
								+ id(video) + "/default.jpg\" />" + id(video) + "</a>\n");
				}
				StandInServer.send(exchange, 200, "text/html; charset=UTF-8", html.toString().getBytes("UTF-8"));
			} else {
				StandInServer.send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private List<File> videos() {
		List<File> videos = new ArrayList<File>();
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.getName().matches(".*\\.(mp4|3gp|m4v)"))
					videos.add(file);
			}
		}
		return videos;
	}

	private File video(String id) {
		for (File video : videos()) {
			if (id(video).equals(id))
				return video;
		}
		return null;
	}

	private static String id(File video) {
		return video.getName().substring(0, video.getName().lastIndexOf('.'));
	}

	private static boolean matches(String title, String keyword) {
		for (String word : (keyword == null ? "" : keyword).toLowerCase().split("\\s+")) {
			if (!title.toLowerCase().contains(word))
				return false;
		}
		return true;
	}

	private static JSONObject item(File video) throws org.json.JSONException {
		return new JSONObject().put("id", id(video)).put("title", id(video))
				.put("description", video.getName() + ", " + video.length() + " bytes");
	}

	private static void sendJson(HttpExchange exchange, JSONObject data) throws IOException, org.json.JSONException {
		byte[] body = new JSONObject().put("apiVersion", "2.1").put("data", data).toString().getBytes("UTF-8");
		StandInServer.send(exchange, 200, "application/json; charset=UTF-8", body);
	}

	private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
		StandInServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}
}
