/*
 * Wires the web clip panel in its constructor, so MainActivity.mainActivity and its layout must
 * already exist. setClip renders the WebView into a bitmap, writes it as a PNG named after the
 * video's fileId, then hides the panel and refreshes the lyrics bar. video must be set before Set
 * is tapped.
 */
package youtubestream.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.android.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

import youtubestream.data.VideoData;

/**
 * The web page over the lyrics bar: "Set" keeps what it shows as the video's lyrics image.
 */
public class WebClipView {

	public VideoData video;
	private View view;
	private WebView webView;

	public WebClipView(){
		view = MainActivity.mainActivity.findViewById(R.id.WebClipView);
		webView = (WebView) MainActivity.mainActivity.findViewById(R.id.LyricsWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links loading inside this WebView instead of handing them to
		// a browser.
		webView.setWebViewClient(new WebViewClient());

		MainActivity.mainActivity.findViewById(R.id.LyricsSetButton).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				setClip();
			}
		});
		MainActivity.mainActivity.findViewById(R.id.CloseWebClipViewButton).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				view.setVisibility(View.GONE);
			}
		});
	}

	// saves the page as an image where VideoData.getLyricsCandidateStream reads it
	public void setClip(){
		try{
			// createBitmap rejects a zero width or height, so a view that has not been laid out
			// yet gives a 1x1 bitmap instead.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, webView.getWidth()), Math.max(1, webView.getHeight()), Bitmap.Config.ARGB_8888);
			webView.draw(new Canvas(bitmap));
			OutputStream out;
			if (video.fileType == VideoData.VIDEO_TYPE_YOUTUBE){
				// YouTube clips go to app-private storage under the video id.
				out = MainActivity.mainActivity.openFileOutput(video.fileId + ".png", Context.MODE_PRIVATE);
			}else{
				// A local video's fileId is its absolute path, so the clip lands beside the video:
				// a.mp4 gets a.mp4.png.
				out = new FileOutputStream(video.fileId + ".png");
			}
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		// The panel closes and the lyrics bar refreshes even when saving failed.
		view.setVisibility(View.GONE);
		MainActivity.mainActivity.lyricsViewController.updateInterface();
	}
}
