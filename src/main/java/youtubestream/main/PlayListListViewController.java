/*
 * Owns the playlist ListView and rebuilds its adapter from a copy of MyDataStore's playLists
 * values whenever updatePlayListListView is called, doing the work on the UI thread so it can be
 * invoked from any thread.
 */
package youtubestream.main;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.android.R;

import java.util.ArrayList;

import youtubestream.data.MyDataStore;

public class PlayListListViewController{

	/**
	 * Static and replaced on each update, so it points at the adapter currently set on the list.
	 */
	public static PlayListDataAdapter2 playListDataAdapter;
    public ListView view;
    public PlayListListViewController(){
    	view = (ListView)MainActivity.mainActivity.findViewById(R.id.PlayListListView);
    	view.setScrollingCacheEnabled(false);
    }
    
    AdapterView.OnItemClickListener searchResultItemClickedListener = new AdapterView.OnItemClickListener() {
    	
    	@Override
    	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
    	}
    };
    
    public void updatePlayListListView(){
    	
    	class UpdatePlayListListViewThread implements Runnable {
    	    public void run() {
		    	try{
		
		   	        playListDataAdapter = new PlayListDataAdapter2(
		   	        		MainActivity.mainActivity,
		   	        		R.layout.playlist_row,
		   	        		new ArrayList(MyDataStore.getInstance().playLists.values()) );
		   			view.setAdapter(playListDataAdapter);
		   			
		 	        playListDataAdapter.notifyDataSetChanged();
		    	}
		    	catch(Exception e){
		    		e.printStackTrace();
		    	}    		 
    	    }
    	}
    	MainActivity.mainActivity.runOnUiThread(new UpdatePlayListListViewThread());
    }

}
