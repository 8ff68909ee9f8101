/*
 * Searches YouTube's JSON-C video feed and maps each item to a VideoData of YouTube type, keyed by
 * the video id. A non-empty videoId fetches that single video, and otherwise the keyword search
 * returns at most 25 results. Errors are swallowed, so callers always get a list, possibly empty
 * or partial.
 */
package youtubestream.platform;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import youtubestream.data.VideoData;
import youtubestream.utils.HttpUtil;

public class YoutubeVideoPlatform extends AbstractVideoPlatform {

	private static final String FEED_URL = "http://gdata.youtube.com/feeds/api/videos";

	public List<VideoData> searchVideos(String keyword){
		// With no video id the call takes the keyword branch below.
		return searchVideos(keyword, "");
	}

	// with a videoId, the list holds that one video
	public List<VideoData> searchVideos(String keyword, String videoId){
		List<VideoData> videos = new ArrayList<VideoData>();
		try{
			// videoId must not be null, since its length is read inside the try and a null would
			// only end in an empty list.
			if (videoId.length() > 0){
				String json = HttpUtil.doGetRequest(FEED_URL + "/" + URLEncoder.encode(videoId, "UTF-8") + "?v=2&alt=jsonc");
				videos.add(toVideoData(new JSONObject(json).getJSONObject("data")));
			}else{
				String json = HttpUtil.doGetRequest(FEED_URL + "?q=" + URLEncoder.encode(keyword, "UTF-8") + "&v=2&alt=jsonc&max-results=25");
				// optJSONArray gives null when the feed has no items, which the loop treats as
				// zero results.
				JSONArray items = new JSONObject(json).getJSONObject("data").optJSONArray("items");
				for (int i = 0; items != null && i < items.length(); i++){
					videos.add(toVideoData(items.getJSONObject(i)));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return videos;
	}

	private VideoData toVideoData(JSONObject item) throws Exception{
		VideoData video = new VideoData();
		video.fileType = VideoData.VIDEO_TYPE_YOUTUBE;
		// A missing id throws and ends the whole search; a missing title or description becomes an
		// empty string instead.
		video.fileId = item.getString("id");
		video.title = item.optString("title");
		video.description = item.optString("description");
		return video;
	}

	public String getUrlForVideo(VideoData video){
		return "http://www.youtube.com/get_video?video_id=" + video.fileId + "&fmt=18";
	}

	public static String getThumbnailUrl(VideoData video){
		return "http://i.ytimg.com/vi/" + video.fileId + "/default.jpg";
	}
}
