/*
 * Manages the lyrics panel. It shows a candidate lyrics image for the current video and toggles a
 * scroll area open and closed. On request it shows the web clip view with a Google search for the
 * video's title plus "lyrics". Callers set the video field, which is read by updateInterface and
 * by the search button, and the search button also hands it to WebClipView.
 */
package youtubestream.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.facebook.android.R;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import youtubestream.data.VideoData;
import youtubestream.utils.ActionTracker;

public class LyricsViewController 
{
	public View view;
	public View scrollView;
	public View closeLyricsViewButton;
	public View spacerView;
	public ImageView imageView;
	public boolean expanded = false;
	public VideoData video;
	private WebClipView webClipView;

	public LyricsViewController()
	{
		webClipView = new WebClipView();
		view = MainActivity.mainActivity.findViewById(R.id.LyricsView);
		scrollView = MainActivity.mainActivity.findViewById(R.id.ScrollView01);
		closeLyricsViewButton = MainActivity.mainActivity.findViewById(R.id.CloseLyricsViewButton);
		spacerView = MainActivity.mainActivity.findViewById(R.id.SpacerView);
		imageView = (ImageView)MainActivity.mainActivity.findViewById(R.id.LyricsImageView);
		
		MainActivity.mainActivity.findViewById(R.id.SearchLyricsButton).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				MainActivity.mainActivity.findViewById(R.id.WebClipView).setVisibility(View.VISIBLE);
					
				try
				{
					if(video != null) 
					{
						WebView webView = (WebView)MainActivity.mainActivity.findViewById(R.id.LyricsWebView);
						
						// URLEncoder turns spaces into plus signs, so a title of "Let It Be"
						// becomes q=Let+It+Be%20lyrics.
						webView.loadUrl("http://www.google.com/search?q=" + URLEncoder.encode(video.title, "UTF-8") + "%20lyrics");
						webClipView.video = video;
					}
				}
				catch(UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		});
		
		scrollView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Returning false leaves the touch unconsumed, so the scroll view still scrolls
				// normally.
				return false;
			}
		});
		
		MainActivity.mainActivity.findViewById(R.id.CloseLyricsViewButton).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				if(expanded)
					shrink();
				else
					expand();
			}
		});	
	}
	
	public void shrink()
	{
		// Clears the flag that the close button reads to choose between shrink and expand.
		expanded = false;
		
		scrollView.setVisibility(View.GONE);
		
		closeLyricsViewButton.setBackgroundResource(R.drawable.videoinfobardown);
	}
	
	public void expand()
	{
		expanded = true;
		
		scrollView.setVisibility(View.VISIBLE);
		
		closeLyricsViewButton.setBackgroundResource(R.drawable.videoinfobarup);
	}
	
	public void updateInterface()
	{
		try
		{			
			FileInputStream fileInputStream = video.getLyricsCandidateStream();
			// decodeStream yields null for a null stream, which clears the image; a null video
			// throws instead, and the catch also clears it.
			Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
			if (fileInputStream != null)
				fileInputStream.close();
			
			imageView.setImageBitmap(bitmap);
			// Logged only when decoding reached this point without an exception.
			ActionTracker.log(ActionTracker.ACTION_TRACK_ID_LYRICS_SHOW, null);
		}
		catch(Exception e)
		{
			imageView.setImageBitmap(null);
			e.printStackTrace();
		}

		// Each refresh returns the lyrics to the top.
		scrollView.scrollTo(0, 0);
	}
}
