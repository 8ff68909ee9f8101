/*
 * Holds the app's shared state in one process-wide instance: every known video keyed by fileId,
 * keyed playlists, the search result list, the mix order, the storage limit and the cache
 * settings. saveData serializes the current instance to one file in the app files directory.
 * loadData replaces the instance with that file's contents unless dataLoaded is already true. The
 * custom writeObject and readObject use named fields, so any field missing from an older file
 * falls back to a default.
 */
package youtubestream.data;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import youtubestream.main.MainActivity;
import youtubestream.utils.MyFileManager;

public class MyDataStore implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The instance is created eagerly, so getInstance returns a usable store before loadData runs.
	 * loadData swaps this reference, so a reference taken earlier keeps pointing at the old
	 * object.
	 */
	private static MyDataStore instance = new MyDataStore();
	public static boolean dataLoaded=false;

	// シングルトンインスタンスを取得する関数
	public static MyDataStore getInstance() {
		return instance;
	}

	// コンストラクタ
	public MyDataStore() {

		// 変数の初期化
		allVideos = new Hashtable<String, VideoData>();
		currentPlayListMixIds = new ArrayList<String>();
		playLists = new Hashtable<String, PlayList>();
		searchResultPlayList=new PlayList();
		// The limit is in megabytes: 32 * 1000 gives 32000.
		storageLimitMegaByte = 32 * 1000;
		cacheDirectoryPath=MyFileManager.getMediaDir().getAbsolutePath();

	}

	public Map<String, VideoData> allVideos;
	public ArrayList<String> currentPlayListMixIds;
	public Map<String, PlayList> playLists;
	public PlayList searchResultPlayList;
	public int storageLimitMegaByte;
	public String cacheDirectoryPath;
	public boolean shuffled;
	public boolean cacheEnabled = true;

	public static VideoData getVideoFromId(String fileId) {
		return instance.allVideos.get(fileId);
	}

	public static void saveData(){
		// オブジェクトをファイルに出力
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(MainActivity.mainActivity.getFilesDir()
					+ "/searchResult.obj"));
			oos.writeObject(MyDataStore.getInstance());
			System.out.println("saving to file");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null)
					oos.close();
			} catch (IOException e) {}
		}
	}
	
	public static void loadData(){
		if(dataLoaded){
			System.out.println("skiping loading from file");
			return;
		}
		FileInputStream fis = null;
		try {
			// The reference is cleared first, so when reading fails the catch installs a fresh
			// store rather than keeping the previous one.
			MyDataStore.instance = null;
			fis = new FileInputStream(MainActivity.mainActivity.getFilesDir() + "/searchResult.obj");
			ObjectInputStream ois = new ObjectInputStream(fis);
			MyDataStore.instance = (MyDataStore) ois.readObject();
			// Search results are not carried across runs: the loaded list keeps its guid, but its
			// ids are emptied.
			MyDataStore.instance.searchResultPlayList.videoIds.clear();
			System.out.println("loaded from file");
		} catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing file on first launch, leaves a new store holding
            // the default settings.
            MyDataStore.instance=new MyDataStore();
        } finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {}
		}
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		// An unset cache path is filled in before writing, so the saved stream always carries a
		// path.
		if(cacheDirectoryPath==null){
			cacheDirectoryPath=MyFileManager.getMediaDir().getAbsolutePath();
		}
		System.out.println("writeObject: "+this);
		ObjectOutputStream.PutField fields = stream.putFields();
		fields.put("cacheDirectoryPath", cacheDirectoryPath);
		fields.put("allVideos", allVideos);
		fields.put("currentPlayListMixIds", currentPlayListMixIds);
		fields.put("playLists", playLists);
		fields.put("searchResultPlayList", searchResultPlayList);
		fields.put("storageLimitMegaByte", storageLimitMegaByte);
		fields.put("shuffled", shuffled);
		fields.put("cacheEnabled", cacheEnabled);
		stream.writeFields();
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		// These assignments are replaced by the values read below. For each field, the second
		// argument of fields.get is the value used when the stream lacks that field.
		allVideos = new Hashtable<String, VideoData>();
		currentPlayListMixIds = new ArrayList<String>();
		playLists = new Hashtable<String, PlayList>();
		searchResultPlayList = new PlayList();
		storageLimitMegaByte = 32 * 1000;
		cacheDirectoryPath = MyFileManager.getMediaDir().getAbsolutePath();

		System.out.println("readObject: "+this);
		ObjectInputStream.GetField fields = stream.readFields();
		this.allVideos = (Hashtable<String, VideoData>)fields.get("allVideos", new Hashtable<String, VideoData>());
		this.currentPlayListMixIds=(ArrayList<String>)fields.get("currentPlayListMixIds", new ArrayList<String>());
		this.playLists=(Map<String, PlayList>)fields.get("playLists", new Hashtable<String, PlayList>());
		this.searchResultPlayList=(PlayList)fields.get("searchResultPlayList", new PlayList());
		this.storageLimitMegaByte=fields.get("storageLimitMegaByte", 32*1000);
		this.cacheDirectoryPath=(String)fields.get("cacheDirectoryPath", 
				MyFileManager.getMediaDir().getAbsolutePath());
		this.shuffled=fields.get("shuffled",false);
		this.cacheEnabled=fields.get("cacheEnabled",true);
	}

}
