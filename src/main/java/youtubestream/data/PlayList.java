/*
 * Represents a titled playlist as an ordered list of video ids. The ids point into the shared
 * store's video map, so the VideoData objects live in the store and the list holds only keys.
 * Adding a video registers it in the store and appends its id, and reading resolves each id back
 * through the store. Each list gets a random base-36 guid. sendToServer publishes the list's
 * title, typed ids and video titles with the user's social account ids, but only when Facebook or
 * Twitter login is present.
 */
package youtubestream.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import youtubestream.main.MainActivity;
import youtubestream.main.TwitterUtil;
import youtubestream.social.FacebookUtil;
import youtubestream.utils.HttpUtil;

public class PlayList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String tag;
	public List<String> videoIds;
	public String guid;
	public int public_flg;

	// コンストラクタ
	public PlayList() {
		videoIds = new ArrayList<String>();
		Random r=new Random();
		guid=Long.toString(Math.abs(r.nextLong()),36);
	}

	public List<VideoData> getVideos() {
		List<VideoData> result = new ArrayList<VideoData>();
		for (String fileId : videoIds) {
			// An id missing from the store yields a null entry, which keeps the result aligned
			// with videoIds.
			result.add(MyDataStore.getVideoFromId(fileId));
		}
		return result;
	}

	public void addVideo(VideoData video) {
		MyDataStore.getInstance().allVideos.put(video.fileId, video);
		// Duplicates are not checked: an id added twice appears twice in this list, while the
		// store keeps one entry for it.
		videoIds.add(video.fileId);
	}

	public void setVideos(List<VideoData> videos) {
		// Only this list's ids are cleared; the videos it held stay in the shared map.
		videoIds.clear();
		for (VideoData video : videos) {
			addVideo(video);
		}
	}

	public String getThumbnailPath() {
		return getVideos().size() == 0 ? null : getVideos().get(0)
				.getThumbnailPath();
	}
	
	public static String join(List<String> s, String delimiter) {
	    // For example, [a, b, c] with "," gives a,b,c. A null or empty list gives an empty string.
	    if (s == null || s.isEmpty()) return "";
	    Iterator<String> iter = s.iterator();
	    StringBuilder builder = new StringBuilder(iter.next());
	    while( iter.hasNext() )
	    {
	        builder.append(delimiter).append(iter.next());
	    }
	    return builder.toString();
	}
	
	public void sendToServer() {
		try {
			if((!FacebookUtil.isLoggedIn())&&(!TwitterUtil.isLoggedIn())){
				return;
			}
			
			MainActivity.mainActivity.sendSocialAccountInfo();
			ArrayList<String> tmpTitles=new ArrayList<String>();
			ArrayList<String> tmpVideoIds=new ArrayList<String>();
			for (VideoData video:this.getVideos()) {
				tmpTitles.add(video.title);
				// Each id is prefixed with its numeric type; for example, type 0 and id abc become
				// 0_abc.
				tmpVideoIds.add(video.fileType+"_"+video.fileId);
			}
			// The whole comma-joined string is encoded once, so its commas are sent as %2C.
			String titlesStr=URLEncoder.encode(join(tmpTitles, ","), "UTF-8");
			String videoIdsStr=URLEncoder.encode(join(tmpVideoIds, ","), "UTF-8");

			String url="http://playlist-server.example/youtubestream/social/publish_playlist.php?playlist_guid="+guid+
					"&playlist_title="+URLEncoder.encode(this.tag, "UTF-8")+"&public_flg="+public_flg+
					"&videoids="+videoIdsStr+"&titles="+titlesStr+
					"&f_account_id="+FacebookUtil.getUserId()+
					"&t_account_id="+TwitterUtil.getUserId();
			System.out.println(url);
			String result=HttpUtil.doGetRequest(url);
			System.out.println(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		ObjectOutputStream.PutField fields = stream.putFields();
		fields.put("tag", tag);
		fields.put("videoIds", videoIds);
		fields.put("guid", guid);
	    fields.put("public_flg", public_flg);
		stream.writeFields();
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		ObjectInputStream.GetField fields = stream.readFields();
		this.tag = (String) fields.get("tag", null);
		this.guid = (String) fields.get("guid", null);
		this.videoIds = (ArrayList<String>) fields.get("videoIds",
				new ArrayList<String>());
		// A list saved without a guid gets a new random one when it is loaded.
		if(this.guid==null){
			Random r=new Random();
			this.guid=Long.toString(Math.abs(r.nextLong()),36);
		}
		this.public_flg= fields.get("public_flg", 0);
	}

	// プレイリストの総ディスク容量（キャッシュサイズ）
	public long getDiskUsage() {
		long size = 0;
		for (String videoId : videoIds) {
			VideoData video = MyDataStore.getVideoFromId(videoId);
			size = size + video.getDiskUsage();
		}
		return size;
	}
}
