/*
 * Describes one video, either from YouTube or from a local file, as chosen by fileType. From the
 * fileId it derives where the video's thumbnail, cached media and lyrics candidate files live.
 * Thumbnails go to app-private internal storage as fileId.jpg when external memory is unusable,
 * and to the cache directory as fileId.jpgx otherwise. The custom serialization writes a fixed set
 * of fields, and lastPlayedTime is not among them.
 */
package youtubestream.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import android.content.Context;

import youtubestream.main.MainActivity;
import youtubestream.platform.AbstractVideoPlatform;
import youtubestream.platform.LocalVideoPlatform;
import youtubestream.platform.YoutubeVideoPlatform;
import youtubestream.utils.DeviceMemoryInfo;
import youtubestream.utils.MyFileManager;

public class VideoData implements Serializable {

	static final long serialVersionUID = 7850733481577400858L;

	public static final int VIDEO_TYPE_YOUTUBE=0;
	public static final int VIDEO_TYPE_LOCALFILE=1;

	public String guid;
	public String fileId;
	public int fileType;
	public String title;
	public String description;
	public boolean cached;
	public Date lastCacheTryTime;
	public Date lastPlayedTime;

	public AbstractVideoPlatform getResponsibleVideoPlatform(){
		if(fileType==VIDEO_TYPE_YOUTUBE){
			// Each call returns a new platform object; an unknown type gives null.
			return new YoutubeVideoPlatform();
		}else if(fileType==VIDEO_TYPE_LOCALFILE){
			return new LocalVideoPlatform();
		}else{
			return null;
		}
	}
	
	public String getThumbnailPath(){
		return MyFileManager.getCacheDir()+"/"+fileId+".jpgx";
	}
	
	public FileInputStream getThumbnailInputStream(){
		FileInputStream fis=null;
		try{
			// The two modes use different file names, so a thumbnail written in one mode is not
			// found in the other.
			if(!DeviceMemoryInfo.canUseExternalMemory()){
				fis = MainActivity.mainActivity.openFileInput(fileId+".jpg");
			}else{
				fis=new FileInputStream(getThumbnailPath());
			}
		}catch(Exception e){e.printStackTrace();}
		return fis;
	}

	public FileOutputStream getThumbnailOutputStream(){
		FileOutputStream fos=null;
		try{
			if(!DeviceMemoryInfo.canUseExternalMemory()){
				fos = MainActivity.mainActivity.openFileOutput(
						fileId+".jpg",Context.MODE_PRIVATE);
			}else{
				fos=new FileOutputStream(getThumbnailPath());
			}
		}catch(Exception e){e.printStackTrace();}
		return fos;
	}

	public FileInputStream getLyricsCandidateStream() throws Exception{
		try {
			switch(fileType){
			case VIDEO_TYPE_YOUTUBE:
				return MainActivity.mainActivity.openFileInput(fileId+".png");
			case VIDEO_TYPE_LOCALFILE:
				// For local files the fileId is a path, so this opens that path with .png
				// appended.
				return new FileInputStream(fileId+".png");
			}
		}catch(FileNotFoundException e) {return null;}
		return null;
	}

	public String getVideoFilePath(){
		switch(fileType){
		case VIDEO_TYPE_YOUTUBE:
			// YouTube media is cached as fileId.mgx in the cache directory, while a local file's
			// id is its own path.
			return MyFileManager.getCacheDir()+"/"+fileId+".mgx";
		case VIDEO_TYPE_LOCALFILE:
			return fileId;
		}
		return null;
	}

	public long getDiskUsage() {
		File f=new File(getVideoFilePath());
		// A missing file counts as 0 bytes, so an uncached video adds nothing to
		// PlayList.getDiskUsage.
		return f.exists()?f.length():0;
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		ObjectOutputStream.PutField fields = stream.putFields();
		fields.put("guid", guid);
		fields.put("fileId", fileId);
		fields.put("fileType", fileType);
		fields.put("title", title);
		fields.put("description", description);
		fields.put("cached", cached);
		fields.put("lastCacheTryTime", lastCacheTryTime);
		stream.writeFields();
	}

	private void readObject(ObjectInputStream stream) throws IOException,
	ClassNotFoundException {
		ObjectInputStream.GetField fields = stream.readFields();
		this.guid = (String) fields.get("guid", null);
		this.fileId=(String) fields.get("fileId", null);
		this.fileType= fields.get("fileType", 0);
		this.title = (String) fields.get("title", null);
		// Unlike the other fields, description falls back to its current value, which is null on a
		// freshly deserialized object.
		this.description = (String) fields.get("description", this.description);
		this.cached= fields.get("cached", false);
		this.lastCacheTryTime= (Date) fields.get("lastCacheTryTime", null);
	}

}
