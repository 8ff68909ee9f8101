/*
 * Controls the play controller panel's share and close buttons for the current single playlist.
 * Tapping share toggles the playlist's public flag, sends it to the server, saves locally, redraws
 * and reports the new state. updateInterface hides the share button when there is no single
 * playlist, and otherwise dims its icon unless the playlist is shared.
 */
package youtubestream.main;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.facebook.android.R;

import youtubestream.data.MyDataStore;
import youtubestream.data.PlayList;

public class PlayControllerViewController 
{
	private ImageButton publishPlaylistButton;
	private Drawable publishPlaylistImage;
	
	public PlayControllerViewController()
	{
		publishPlaylistButton = (ImageButton)MainActivity.mainActivity.findViewById(R.id.PublishPlaylistButton);
		publishPlaylistButton.setImageResource(R.drawable.users);
		// The drawable is kept in a field so updateInterface can change its alpha later.
		publishPlaylistImage = MainActivity.mainActivity.getResources().getDrawable(R.drawable.users);
		publishPlaylistButton.setImageDrawable(publishPlaylistImage);
		
		publishPlaylistButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				if(!MainActivity.mainActivity.isSocialSettingConfigured())
					return;
				
				PlayList currentPlayList = MainActivity.mainActivity.getSinglePlayList();
				
				if(currentPlayList == null)
					return;

				// Flips 0 to 1 and 1 to 0.
				currentPlayList.public_flg = 1 - currentPlayList.public_flg;
				currentPlayList.sendToServer();
				MyDataStore.saveData();
				updateInterface();
				
				String message;
				if(currentPlayList.public_flg == 1)
				{
					message = "The playlist is now shared! Your friends can access the playlist from YoutubeStream for " +
							"iPhone/Android via 'Search>Show Friends stream'. ";
				}
				else
					message = "The playlist has been unshared.";
				// The message follows the flag after toggling, so a value of 1 means the playlist
				// was just shared.
				new AlertDialog.Builder(MainActivity.mainActivity).setMessage(message).setPositiveButton("OK", null).show();
			}
		});
		
		Button closePlayControlViewButton = (Button)MainActivity.mainActivity.findViewById(R.id.ClosePlayControlButton);
		closePlayControlViewButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				MainActivity.mainActivity.findViewById(R.id.PlayControllerView).setVisibility(View.GONE);
				MainActivity.searchResultView.setVisibility(View.VISIBLE);
			}	
		});
		
		updateInterface();
	}
	
	public void updateInterface()
	{
		PlayList currentPlayList = MainActivity.mainActivity.getSinglePlayList();
		// Hidden first, so a null playlist leaves the button hidden.
		publishPlaylistButton.setVisibility(View.INVISIBLE);
		
		if(currentPlayList != null)
		{
			publishPlaylistButton.setVisibility(View.VISIBLE);
			if(currentPlayList.public_flg == 1)
				publishPlaylistImage.setAlpha(255);
			else
				publishPlaylistImage.setAlpha(40);
		}
	}
}
