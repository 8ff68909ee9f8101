package youtubestream.platform;

import java.util.List;

import youtubestream.data.VideoData;

public abstract class AbstractVideoPlatform {

	public abstract List<VideoData> searchVideos(String keyword);

	// the URL (or path) that MediaPlayer plays
	public abstract String getUrlForVideo(VideoData video);
}
