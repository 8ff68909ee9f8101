/*
 * Turns a picked file or folder into VideoData rows: a folder gives its video files in path order,
 * and a single file gives itself. A keyword keeps only names that contain it. fileId holds the
 * absolute path, which getUrlForVideo returns unchanged as what the player opens.
 */
package youtubestream.platform;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import youtubestream.data.VideoData;
import youtubestream.utils.MyCacheManager;

public class LocalVideoPlatform extends AbstractVideoPlatform {

	private static final String[] VIDEO_EXTENSIONS = { ".mp4", ".3gp", ".m4v" };

	// the file or folder the user picked
	public File selectedFile;

	// the video files of selectedFile; a keyword narrows them by name
	public List<VideoData> searchVideos(String keyword){
		List<VideoData> videos = new ArrayList<VideoData>();
		File[] files;
		// selectedFile must be set first; MainActivity sets it from the file dialog before
		// searching.
		if (selectedFile.isDirectory()){
			files = selectedFile.listFiles(MyCacheManager.getFileExtensionFilter(VIDEO_EXTENSIONS));
			Arrays.sort(files);
		}else{
			// A single picked file is taken as it is, without the extension check.
			files = new File[]{ selectedFile };
		}
		for (File file : files){
			// Case-insensitive substring match, so "cat" keeps "My_Cat.mp4"; a null keyword keeps
			// every file.
			if (keyword != null && !file.getName().toLowerCase().contains(keyword.toLowerCase())){
				continue;
			}
			VideoData video = new VideoData();
			video.fileType = VideoData.VIDEO_TYPE_LOCALFILE;
			video.fileId = file.getAbsolutePath();
			video.title = file.getName();
			videos.add(video);
		}
		return videos;
	}

	public String getUrlForVideo(VideoData video){
		return video.fileId;
	}
}
