/*
 * Runs a video search off the UI thread and turns the result into a new stored playlist. The
 * worker stores the platform's results in searchResultPlayList and signals a Handler, which on the
 * calling thread copies them into a fresh PlayList, makes it the only mixed playlist, saves and
 * refreshes the view; a failure only dismisses the dialog. searching is true from just before the
 * thread starts until either path clears it.
 */
package youtubestream.main;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import youtubestream.data.MyDataStore;
import youtubestream.data.PlayList;
import youtubestream.platform.AbstractVideoPlatform;
import youtubestream.platform.LocalVideoPlatform;
import youtubestream.platform.YoutubeVideoPlatform;
import youtubestream.utils.NetworkUtils;

public class SearchActivity {

	public static ProgressDialog progressDialog;
	public static boolean searching = false;
	
	public static void searchVideos(String keyword){
		searchVideos(keyword, MainActivity.youtubeVideoPlatform);
	}
	
	public static void searchVideos(String keyword, final AbstractVideoPlatform videoPlatform){
    	// Returns before any dialog or flag change when there is no connection.
    	if (!NetworkUtils.alertIfNotConnected())
    		return;
    	
		progressDialog = new ProgressDialog(MainActivity.mainActivity);
	    progressDialog.setIndeterminate(false);
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setMessage("Loading...(It may take some time.)");
	    progressDialog.setCancelable(false);
	    progressDialog.show();
    	
	    final String _keyword = keyword;
	    // Bound to the calling thread, which must have a Looper, so handleMessage runs there.
	    final Handler handler = new Handler() {
			@Override
	        public void handleMessage(Message msg) {
				// The tag stays at PlayList's default for a local platform with no selected file.
				PlayList playList = new PlayList();


				if ( videoPlatform instanceof YoutubeVideoPlatform ){
			    	playList.tag = "Search result for "+_keyword;
				}
				else if ( videoPlatform instanceof LocalVideoPlatform ){
					LocalVideoPlatform localVideoPlatform = (LocalVideoPlatform)videoPlatform;
					if (localVideoPlatform.selectedFile != null){
						playList.tag = localVideoPlatform.selectedFile.getName();
					}
			    }

				playList.setVideos(MyDataStore.getInstance().searchResultPlayList.getVideos());
				MyDataStore.getInstance().playLists.put(playList.guid, playList);
				// Clearing first makes the new result the only playlist in the mix.
				MyDataStore.getInstance().currentPlayListMixIds.clear();
				MyDataStore.getInstance().currentPlayListMixIds.add(playList.guid);
				MyDataStore.saveData();
				
				progressDialog.dismiss();
				MainActivity.mainActivity.updateSearchResultView();
	
				searching = false;
	        }
	    };
	    
	    
	    Thread t = new Thread(){
	    	public void run(){
            	try{
            		MyDataStore.getInstance().searchResultPlayList.setVideos( videoPlatform.searchVideos(_keyword) );
            		handler.sendEmptyMessage(0);
            	}
            	catch(Exception e){
            		e.printStackTrace();
            		// a failed search: the spinner goes, and a new search may start
            		handler.post(new Runnable(){
            			public void run(){
            				progressDialog.dismiss();
            				searching = false;
            			}
            		});
            	}
	    	}
	    };
	    
	    searching = true;
	    t.start();
	}
}
