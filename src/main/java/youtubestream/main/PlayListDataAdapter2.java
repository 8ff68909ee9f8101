/*
 * Renders each PlayList as a list row showing its tag, a toggle button, a highlight, a thumbnail
 * and an edit-selection overlay. The toggle adds or removes the playlist's guid in MyDataStore's
 * currentPlayListMixIds and then asks MainActivity to refresh, so the next getView redraws the
 * highlight and button background from that shared set. Rows are recycled through convertView, so
 * each visual state is set in both of its branches rather than left to the inflated defaults.
 */
package youtubestream.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.R;

import java.io.File;
import java.util.List;

import youtubestream.data.MyDataStore;
import youtubestream.data.PlayList;

/**
 * The same list is given to super and kept in items, so getView and ArrayAdapter's own count read
 * identical entries.
 */
public class PlayListDataAdapter2 extends ArrayAdapter<PlayList> {

	public List<PlayList> items;
    private LayoutInflater inflater;
	
    public ImageLoader imageLoader;

    public PlayListDataAdapter2(Context context, int textViewResourceId, List<PlayList> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        inflater = (LayoutInflater)context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE
        );
        Context ctx = context.getApplicationContext();
	    // The loader gets the application context, which does not refer back to the calling
	    // activity.
	    imageLoader=new ImageLoader(ctx);
    }
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows the previous item's state until the steps below overwrite it.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.playlist_row, null);
        }
        final PlayList playList = items.get(position);
        if (playList != null) {
        	if (playList != null) {	
                TextView screenName = (TextView) view.findViewById(R.id.toptext);
                screenName.setTypeface(Typeface.DEFAULT_BOLD);
                if (screenName != null) {
                	screenName.setText(playList.tag);
                }
                
                Button selectedImageButton = (Button) view.findViewById(R.id.SelectedImageButton);
                // A new listener replaces the recycled row's old one, so a click always acts on
                // the playList captured for this position.
                selectedImageButton.setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View v) {
	            		// Toggle: a guid already in the mix set is removed, otherwise it is added.
	            		if (MyDataStore.getInstance().currentPlayListMixIds.contains(playList.guid)){
	            			MyDataStore.getInstance().currentPlayListMixIds.remove(playList.guid);
	            		}
	            		else{
	            			MyDataStore.getInstance().currentPlayListMixIds.add(playList.guid);
	            		}
	            		MainActivity.mainActivity.updateSearchResultView();
					}
                });
                ImageView playingHighlightImageView = (ImageView) view.findViewById(R.id.PlayingHighlightImageView);
                if (MyDataStore.getInstance().currentPlayListMixIds.contains(playList.guid)){
                	// Alpha 100 of 255 draws the highlight partly transparent over the row.
                	playingHighlightImageView.setAlpha(100);
                	playingHighlightImageView.setVisibility(ImageView.VISIBLE);
                	selectedImageButton.setBackgroundResource(R.drawable.playlist_selected_on);
                	
                }
                else{
                	playingHighlightImageView.setVisibility(ImageView.INVISIBLE);
                	selectedImageButton.setBackgroundResource(R.drawable.playlist_selected_off);
                }
                playingHighlightImageView.setAlpha(100);

                LinearLayout cachingView = (LinearLayout) view.findViewById(R.id.CachingView);
                ImageView videoThumbnailView = (ImageView) view.findViewById(R.id.VideoThumbnailView);
                try{
                	File f = new File(playList.getThumbnailPath());
                    
                    if (f.exists()){
                    	BitmapFactory.Options bmOp = new BitmapFactory.Options();
                    	// Decodes at a quarter of each side: a 480x360 image becomes a 120x90
                    	// bitmap, one sixteenth of the pixels.
                    	bmOp.inSampleSize = 4;
                    	Bitmap	bm = BitmapFactory.decodeFile(f.getPath(), bmOp);
                    	videoThumbnailView.setImageBitmap( bm );
                    }
                    else{
                    	// Without a thumbnail file on disk the stub drawable is shown instead.
                    	videoThumbnailView.setImageResource(R.drawable.stub);
                    }
                }
                catch(Exception e){
                	e.printStackTrace();
                }
            }
            
            ImageView videoThumbnailSelectedView = (ImageView) view.findViewById(R.id.VideoThumbnailSelectedView);
        	// Hidden first so a recycled row loses its overlay; it shows only in edit mode for
        	// items in selectedVideosForEdit.
        	videoThumbnailSelectedView.setVisibility(ImageView.INVISIBLE);
            if (MainActivity.editing){
            	if (MainActivity.selectedVideosForEdit.contains(playList)){
            		videoThumbnailSelectedView.setVisibility(ImageView.VISIBLE);
            	}
            }            
        }  
        return view;
    }
}
