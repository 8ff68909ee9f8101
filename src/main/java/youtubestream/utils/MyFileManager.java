/*
 * Resolves where the app keeps its files. The media directory sits under external memory when
 * DeviceMemoryInfo allows it, otherwise under the device data directory, and is created on demand.
 * The cache path is read from MyDataStore, and the memory size comes from the same external or
 * internal choice.
 */
package youtubestream.utils;

import android.os.Environment;

import java.io.File;

import youtubestream.data.MyDataStore;

public class MyFileManager {
	
	public static File getMediaDir(){

		File base_dir;

		if (DeviceMemoryInfo.canUseExternalMemory()){

			base_dir=DeviceMemoryInfo.getExternalMemoryMoutedPath();
		}else{

			base_dir=Environment.getDataDirectory();

		}

		File media_dir = new File(base_dir.getAbsolutePath() + "/" + "youtubestream");
		// The mkdir result is not checked, so the File is returned even if the directory could not
		// be created.
		if (!media_dir.exists()) {
			media_dir.mkdir();
		}
		return media_dir;
		
	}
	
	
	public static File getCacheDir(){
		
		File dir=new File(MyDataStore.getInstance().cacheDirectoryPath);
		
		return dir;
	}
	
	
	public static long getMediaSize(){
		
		return DeviceMemoryInfo.canUseExternalMemory()?DeviceMemoryInfo.getExteranlMemorySize():DeviceMemoryInfo.getInternalMemorySize();
		
	}
	
	

}
