/*
 * Drives the related-videos panel: the Related button loads suggestions for MainActivity's current
 * video into a WebView, and links tapped in that page add videos to the playlists being mixed. A
 * click for the video already loaded just shows the panel again; otherwise a placeholder appears,
 * a background thread fetches the related-videos HTML and a host page, and a post back on the UI
 * thread hands the HTML to the page's script and loads the page. addVideosToSearchResut resolves
 * ids on a worker thread while posting progress.
 */
package youtubestream.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.facebook.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import youtubestream.data.MyDataStore;
import youtubestream.data.PlayList;
import youtubestream.data.VideoData;
import youtubestream.utils.HttpUtil;

public class RelatedVideosActivity {

	private WebView webView;
	/**
	 * The video whose related list was last loaded; compared by reference to skip a reload.
	 */
	private VideoData video;
	private Button closeButton;
	
	public RelatedVideosActivity(){
		
		closeButton = (Button) MainActivity.mainActivity.findViewById(R.id.CloseRelatedVideosViewButton);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	MainActivity.relatedVideosLayout.setVisibility(WebView.INVISIBLE);
	        }
	    });

		
		webView = (WebView) MainActivity.mainActivity.findViewById(R.id.RelatedVideosWebView);
		webView.getSettings().setJavaScriptEnabled(true);

		
		
		
		webView.setWebChromeClient(new WebChromeClient(){
			// JavaScript alerts become native dialogs; confirming the result on OK lets the page
			// script continue, and returning true marks the alert as handled.
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
			
			new AlertDialog.Builder(MainActivity.mainActivity)
			.setTitle("javaScript dialog")
			.setMessage(message)
			.setPositiveButton(android.R.string.ok,
			new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			result.confirm();
			}
			})
			
			.setCancelable(false)
			.create()
			.show();
			return true;
			};
			//Display console messages in LogCat
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				System.out.println(message);
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Example: ...watch?v=abc12&list=x splits on v= into abc12&list=x, then on & to
				// give abc12.
				if (url.indexOf("v=") != -1){
		        	String[] tmps = url.split("v=");
		        	String id = tmps[1].split("&")[0];
		        	ArrayList<String> idarray = new ArrayList<String>();
		        	idarray.add(id);
		        	addVideosToSearchResut( idarray );
		        	// Returning true keeps the WebView from navigating to the tapped link.
		        	return true;				

				}
				else if (url.startsWith("addtolist:")){
		        	String tmp = url.substring("addtolist:".length());
		        	// addtolist:a,b,c yields the ids a, b and c.
		        	List<String> ids = Arrays.asList(tmp.split(","));
		        	addVideosToSearchResut(ids);
		        	return true;				
				}
				// Any other URL is loaded by the WebView itself.
				return false;
				
			}
			
		});

		
		Button button = (Button)MainActivity.mainActivity.findViewById(R.id.RelatedButton);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (video == MainActivity.mainActivity.currentVideo){
					MainActivity.relatedVideosLayout.setVisibility(WebView.VISIBLE);
				}
				else{
					video = MainActivity.mainActivity.currentVideo;
				
					
					webView.loadDataWithBaseURL("http://videos.example/youtubestream/videorecommendations2.php",  
			        		"Loading... please wait", null, "UTF-8", null);
	
					MainActivity.relatedVideosLayout.setVisibility(WebView.VISIBLE);
					// Created inside the click handler on the UI thread, so its posts run there.
					final Handler mHandler = new Handler();
					Thread t = new Thread(new Runnable() { 
						// Held as a field so JSDataProvider below can return it after this thread
						// assigns it.
						String data1 ="";
						
						public void run() {
							String data = HttpUtil.doGetRequest("http://www.youtube.com/watch_ajax?video_id="+video.fileId+"&action_more_related_videos=1&related_videos_shown=mcY1y0OqCJY");
							// Order matters: every src is first parked as asrc, then data-thumb
							// becomes src, so src="a" data-thumb="b" ends as asrc="a"  src="b";
							// the reverse order would rename the new attributes too.
							data = data.replaceAll("src", "asrc");
							data = data.replaceAll("data-thumb", " src");
							// only the scheme-relative URLs: a "//" after a ':' already has its scheme
							data = data.replaceAll("(?<!:)//", "http://");
							
							String data2 = HttpUtil.doGetRequest("http://videos.example/youtubestream/videorecommendations3.php");
							data1 = data;

							
							mHandler.post(new Runnable() {
						    	
						    	
						    	class JSDataProvider{
							        public String getData(){
							            return data1;
							        }
						    	}
						    	
						    	public void run() {
						        	// Registered before loading the page so the page script can
						        	// call dataProvider.getData() for the rewritten HTML.
						        	webView.addJavascriptInterface(new JSDataProvider(), "dataProvider");
									webView.loadDataWithBaseURL("http://videos.example/youtubestream/videorecommendations2.php",  
										data2, null, "UTF-8", null);
						    		
						    	}

						    });							
							
							
						}
					}); 

					t.start();
					
				}
			}
		});
	}

	
	public void addVideosToSearchResut( List<String> _videoIds ){		
	    if (SearchActivity.progressDialog == null){
	    	SearchActivity.progressDialog = new ProgressDialog(MainActivity.mainActivity);
	    }
	    
	    ProgressDialog progressDialog = new ProgressDialog(MainActivity.mainActivity);
	    progressDialog.setIndeterminate(false);
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    progressDialog.setMessage("Loading...");
	    progressDialog.setCancelable(false);
	    progressDialog.show();
	    
		final ProgressDialog dialog = progressDialog;
		final List<String> videoIds = _videoIds;
		// Bound to the calling thread, the UI thread when called from shouldOverrideUrlLoading, so
		// progress, dismissal and the final alert run there.
		final Handler mHandler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						// The maximum counts every id, including blank or unresolved ones that are
						// skipped, so ids a, blank, b give a maximum of 3 and a final progress of
						// 2.
						dialog.setMax(videoIds.size());
						dialog.setProgress(0);
					}	
				});

				int n=0;
				for (String videoId: videoIds){
					if (!videoId.trim().equals("")){
						// Known videos come from allVideos; others are searched by id and the
						// first hit is taken, and an id with no hit is skipped without being
						// counted.
						VideoData video = MyDataStore.getInstance().allVideos.get(videoId);
						if (video == null){
							List<VideoData> videos = MainActivity.youtubeVideoPlatform.searchVideos("", videoId);
							if (videos.isEmpty())
								continue;
							video = videos.get(0);
						}

						for (String playListId: MyDataStore.getInstance().currentPlayListMixIds)
						{
							PlayList playList = MyDataStore.getInstance().playLists.get(playListId);
							// Compared by fileId, so a video already in a playlist is not added
							// twice.
							if (! playList.videoIds.contains(video.fileId)){
								playList.addVideo(video);
							}
						}
						
						n++;
				    	// A final copy of n for the posted runnable, since n keeps changing.
				    	final int m = n;
						mHandler.post(new Runnable() {
							public void run() {
								dialog.setProgress(m);
							}	
						});
					}
				}
				
				// Posted last on the same queue, so it runs after every progress update.
				mHandler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
						MyDataStore.saveData();
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
						builder.setTitle("Added to the list");
						builder.setPositiveButton("OK", null);
						AlertDialog alert = builder.create();
						alert.show();

						MainActivity.mainActivity.updateSearchResultView();
					}	
				});
				
			}
		}).start();	
	}	
	
	
}
