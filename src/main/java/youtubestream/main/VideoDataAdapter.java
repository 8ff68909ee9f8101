/*
 * Fills one list row for each VideoData. A row shows the title, a cached marker and black
 * background, a caching-progress area, a highlight for the playing index, an edit-mode selection
 * mark, and a thumbnail read from disk or requested through ImageLoader. Row state comes from
 * static MainActivity fields: cachingVideo, currentIndex, editing and selectedVideosForEdit. The
 * adapter also points MainActivity.downloadProgressTextView at the visible row of the video being
 * cached. Rows are recycled, so each branch sets both the shown and the hidden state of its views.
 */
package youtubestream.main;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.android.R;

import java.io.File;
import java.util.List;

import youtubestream.data.VideoData;

public class VideoDataAdapter extends ArrayAdapter<VideoData> {

	/**
	 * This is the same list object given to ArrayAdapter, so items.get and the adapter's own count
	 * see the same contents.
	 */
	public List<VideoData> items;
	
	private LayoutInflater inflater;
	public ImageLoader imageLoader;
	
	public VideoDataAdapter(Context context, int textViewResourceId, List<VideoData> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The application context is passed, so the loader does not hold the context this adapter
		// was built with.
		imageLoader = new ImageLoader(context.getApplicationContext());
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View v = convertView;
		// A non-null convertView is a row reused from another position and still carries that
		// position's state.
		if (v == null) {
			v = inflater.inflate(R.layout.searchresult_row, null);
		}

		final VideoData video = items.get(position);
		if (video != null) {
			if(video.cached){
				v.setBackgroundResource(R.color.black);
			}else{
				// A resource ID of 0 clears the background, undoing the black left by a reused
				// cached row.
				v.setBackgroundResource(0);
			}
			if (video != null) {

				TextView screen_name = (TextView) v.findViewById(R.id.toptext);
				screen_name.setTypeface(Typeface.DEFAULT_BOLD);
				if(screen_name!=null){
					screen_name.setText(video.title);
				}
				if(video.cached){
					ImageView cacheDoneImageView = (ImageView)v.findViewById(R.id.CacheDoneImageView);
					cacheDoneImageView.setAlpha(100);
					cacheDoneImageView.setVisibility(View.VISIBLE);
				}else{
					
					ImageView cacheDoneImageView = (ImageView)v.findViewById(R.id.CacheDoneImageView);
					cacheDoneImageView.setVisibility(View.GONE);
				}
				
				ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.cacheLoadingProgressBar);
				LinearLayout cachingView = (LinearLayout)v.findViewById(R.id.CachingView);
				TextView downloadProgressTextView = (TextView)v.findViewById(R.id.DownloadProgressTextView);
				// This is an identity check against the video being cached. When the row no longer
				// shows that video, the static pointer is cleared only if it still points at this
				// row's text view, so another row's pointer is left alone.
				if(video == MainActivity.cachingVideo){
					cachingView.setVisibility(View.VISIBLE);
					MainActivity.downloadProgressTextView = downloadProgressTextView;
				}else{
					cachingView.setVisibility(View.GONE);
					if(MainActivity.downloadProgressTextView == downloadProgressTextView){
						MainActivity.downloadProgressTextView = null;
					}
				}
				//playingHighlightImageView
				ImageView playingHighLighImageView = (ImageView)v.findViewById(R.id.PlayingHighlightImageView);
				// The highlight follows the list position, not the video, so it moves if the list
				// order changes.
				if(position == MainActivity.currentIndex){
					playingHighLighImageView.setAlpha(100);
					playingHighLighImageView.setVisibility(View.VISIBLE);
				}else{
					playingHighLighImageView.setVisibility(View.INVISIBLE);
				}
				
			}					
			//for getting thumbnail
				ImageView videoThumbnailView = (ImageView) v.findViewById(R.id.VideoThumbnailView);
				
				File f = new File(video.getThumbnailPath());
					//cached cases. no matter if it's local or other.
					if(f.exists()){
						BitmapFactory.Options bmOp = new BitmapFactory.Options();
						// A sample size of 4 decodes at a quarter of the width and height. A
						// 480×360 image gives 120×90, one sixteenth of the pixels.
						bmOp.inSampleSize = 4;
						videoThumbnailView.setImageBitmap(BitmapFactory.decodeFile(f.getPath(),bmOp));
					}else{
						// The tag is set to the video's fileId before DisplayImage. The disk
						// branch above leaves any tag from a reused row unchanged.
						videoThumbnailView.setTag(video.fileId); 
						imageLoader.DisplayImage(video,MainActivity.mainActivity, videoThumbnailView);
					}
				
				
			
			//editing handlers
			ImageView videoThumbnailSelectedView = (ImageView) v.findViewById(R.id.VideoThumbnailSelectedView);
			// This is reset first, so the mark shows only when editing is on and the video is
			// among the selected ones.
			videoThumbnailSelectedView.setVisibility(View.INVISIBLE);
			if (MainActivity.editing == true) {
				
				
				if(MainActivity.selectedVideosForEdit.contains(video)){
					videoThumbnailSelectedView.setVisibility(View.VISIBLE);
				}
				
			}
		}
		return v;
	}

}
