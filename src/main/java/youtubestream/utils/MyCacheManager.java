package youtubestream.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import youtubestream.data.MyDataStore;
import youtubestream.data.PlayList;
import youtubestream.data.VideoData;
import youtubestream.main.MainActivity;
import youtubestream.main.SearchActivity;

public class MyCacheManager {

	
	// total size of the cached files, in bytes
	public static long totalUsage=0;
	public static boolean isBeyondStorageLimit;
	
	public static boolean isWarned=false;	

	/**
	 * Matches by case-sensitive suffix, so ".MP4" is not accepted.
	 */
	public static FilenameFilter getFileExtensionFilter(final String [] _extensions){
	    return new FilenameFilter() {
	        public boolean accept(File file, String name) {
	        	boolean matched=false;

				for (String ext:_extensions){
					if (name.endsWith(ext)){
						matched=true;
						break;
					}
				}
				return matched;
	        }
	    };
	}
	
	/**
	 * Cuts at the last dot only, e.g. "a.b.mp4" gives "a.b"; a name with no dot is returned
	 * unchanged.
	 */
	public static String getPrefix(String fileName){
		// return the prefix of a file name, i.e. abc.jpg -> abc
		if (fileName==null){
			return null;
		}else{
			int point=fileName.lastIndexOf(".");
			if ( point!= -1){
				return fileName.substring( 0, point );
			}else{
				return fileName;
			}
		}
	}
	
	
		
	
	/**
	 * Returns true only when one cached video file was removed to free space.
	 */
	public static boolean purgeFiles(){		

		boolean purged=false;

		System.out.println("purgeFiles called");



		/*
		 * Delete all files not used by the app.
		 * Uncache the least recently played video if storage is nearly full.
		 * */
		
		try{

			// Leaves files untouched while a search is running.
			if(SearchActivity.searching){
				return purged;
			}


			ArrayList <String> videoIdsToDelete=new ArrayList<String>();




			// collect videos that are neither in the search results nor in any play list
			for (String fileId:MyDataStore.getInstance().allVideos.keySet()){
				boolean found=false;
				if (MyDataStore.getInstance().searchResultPlayList.videoIds.contains(fileId)){
					found=true;
				}
				for (PlayList playList:MyDataStore. getInstance().playLists.values()){
					if (playList.videoIds.contains(fileId)){
						found=true;
						break;
					}
				}
				if (!found){
					videoIdsToDelete.add(fileId);
				}
			}

			// Removal happens in a second loop because removing from the key set while iterating
			// it would throw ConcurrentModificationException.
			for (String fileId:videoIdsToDelete){
				MyDataStore.getInstance().allVideos.remove(fileId);
			}


			
			
			// look for files that need to be deleted or cached

			
			String [] extensions={".mp4",".jpg",".jpgx",".mgx"};
			
			
			File[] cachedFiles=MyFileManager.getCacheDir().listFiles(getFileExtensionFilter(extensions));
			
			long tmpTotalUsage=0;
			
			
			
			for(File f:cachedFiles){

				// The video, thumbnail and ".mgx" files of one id share the prefix, so all of them
				// stay while that id is in the store.
				if(MyDataStore.getInstance().allVideos.containsKey(getPrefix(f.getName()))) {

					tmpTotalUsage+=f.length();

				}else{
					
					System.out.println("deleted"+f.getName());
					// not in the store, delete it
					f.delete();


				}
				
			}
			
			totalUsage=tmpTotalUsage;

			// Integer division in decimal megabytes, e.g. 950,000,000 bytes gives 950 > 1000 * 0.9
			// = 900; 900,999,999 gives 900, which does not exceed it.
			if (totalUsage/1000000 > MyDataStore.getInstance().storageLimitMegaByte*0.9){
				
				// sort all videos, find the oldest last played cached video and get rid of it.
				
				TreeMap <Long, VideoData> tmpSortedVideos=new TreeMap <Long, VideoData>();
				
				for (VideoData video:MyDataStore.getInstance().allVideos.values()){
					if (video.cached){
						
						
						// only consider cached videos that are not in the search results.
						if (!MyDataStore.getInstance().searchResultPlayList.videoIds.contains(video.fileId)){
							
							


						long tmpDateLong=0;
						
						if(video.lastPlayedTime!=null){
							tmpDateLong=video.lastPlayedTime.getTime();
						}
						// Videos never played get key 0 and sort first; videos with equal keys
						// overwrite each other, so only the last one seen is kept.
						tmpSortedVideos.put(tmpDateLong, video);


						}
						
					}

				}
				
				// The smallest key, i.e. the least recently played video, is taken first.
				for (VideoData video:tmpSortedVideos.values()){
					System.out.println("purging "+video.fileId);
					uncacheVideo(video);
					purged=true;
					
					// delete only one video for each function call
					break;
				}
				
				
				
				
			}

			// Uses the size measured before any uncaching, so it still counts the file just
			// removed.
			isBeyondStorageLimit=totalUsage/1000000 > MyDataStore.getInstance().storageLimitMegaByte*0.9;
		    MainActivity.mainActivity.updateInterface();
		    
		    if (!isBeyondStorageLimit){
		    	// Cleared so the warning can be shown again the next time the limit is crossed.
		    	isWarned=false;
		    }
			
		    
		    
			

		}catch(Exception ex){
			// Any failure ends the pass and returns the current value of purged.
			ex.printStackTrace();
		}
		
		System.out.println("purgeFiles called and returning "+ purged);
		


		

		
		
		
		return purged;
		
	}
	
	public static void uncacheVideo(VideoData video){
		
		File vFile=new File(video.getVideoFilePath());
		vFile.delete();
		
		video.cached=false;
		
		MyDataStore.saveData();
		
		
	}
	
}
