/*
 * Controls the air-streaming panel. openAirstream requires Wifi, serves the cache directory over
 * HTTP on port 12345 and shows the device address; closeAirstream stops that server and hides the
 * panel. The buttons toggle and advance playback through MainActivity's static state and then
 * refresh the interface, and updateInterface picks the play/pause icon from
 * MainActivity.isPlaying. The constructor looks up views through MainActivity.mainActivity, so the
 * activity's layout must already be set.
 */
package youtubestream.main;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.android.R;

import org.jibble.simplewebserver.SimpleWebServer;

import youtubestream.utils.MyFileManager;
import youtubestream.utils.NetworkUtils;

public class AirstreamViewController 
{
	public View view;
	/**
	 * Assigned only by a successful openAirstream, which closeAirstream needs before it can stop
	 * the server.
	 */
	private SimpleWebServer server;
	private Button playPauseButton;
	private Button playNextButton;	
	
	public AirstreamViewController()
	{
		view = MainActivity.mainActivity.findViewById(R.id.AirstreamView);
		
		Button closeButton = (Button)MainActivity.mainActivity.findViewById(R.id.CloseAirstreamButton);
		closeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				closeAirstream();
			}
		});
		
		playPauseButton = (Button)MainActivity.mainActivity.findViewById(R.id.AirstreamPlayPauseButton);
		playPauseButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				MainActivity.isPlaying = !MainActivity.isPlaying;
				MainActivity.mainActivity.updateInterface();
			}
		});
		
		playNextButton = (Button)MainActivity.mainActivity.findViewById(R.id.AirstreamPlayNextButton);
		playNextButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				MainActivity.mainActivity.playNext();
				MainActivity.mainActivity.updateInterface();
			}
		});
		
	}
	
	public void closeAirstream()
	{
		MainActivity.isAirstreaming = false;
		server.stopServer();
		view.setVisibility(View.GONE);
	}
	
	public void openAirstream()
	{
		if(!NetworkUtils.isOnWifi())
		{
			 new AlertDialog.Builder(MainActivity.mainActivity)
			 	.setTitle("Airstreaming requires a Wifi connection.")
		        .setPositiveButton("OK", null)
		        .show();
			 return;
		}
		
		if(MainActivity.isPlaying)
		{
			MainActivity.mainActivity.pauseVideo();
			// The flag is set back to true after pauseVideo, so isPlaying and the pause icon
			// chosen in updateInterface still read as playing while the video is paused for
			// streaming.
			MainActivity.isPlaying = true;
		}
		MainActivity.isAirstreaming = true;
		
		try {
			server = new SimpleWebServer(MyFileManager.getCacheDir(), 12345);
		} catch (Exception e) {
			e.printStackTrace();
			// If the server cannot start, the flag is rolled back and the panel is never shown.
			MainActivity.isAirstreaming = false;
			return;
		}
		
		try
		{
			WifiManager wim = (WifiManager)MainActivity.mainActivity.getSystemService(Context.WIFI_SERVICE);
			WifiConfiguration configuration = wim.getConfiguredNetworks().get(0);
			
			System.out.println(Formatter.formatIpAddress(wim.getConnectionInfo().getIpAddress()));
			
			TextView airstreamStatusTextView = (TextView)MainActivity.mainActivity.findViewById(R.id.AirstreamStatusTextView);
			// The port in this text must match the one given to SimpleWebServer above.
			airstreamStatusTextView.setText("Air-streaming at \n" + Formatter.formatIpAddress(wim.getConnectionInfo().getIpAddress()) + ":12345");
			
			view.setVisibility(View.VISIBLE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Runs even when the block above failed, so the buttons are refreshed whether or not the
		// panel became visible.
		updateInterface();
	}
	
	public void updateInterface()
	{
		int playPauseButtonImageId;
		if(MainActivity.isPlaying)
			playPauseButtonImageId = R.drawable.control_playback_pause;
		else
			playPauseButtonImageId = R.drawable.control_playback_play;
		
		playPauseButton.setBackgroundDrawable(MainActivity.mainActivity.getResources().getDrawable(playPauseButtonImageId));
		playNextButton.setBackgroundDrawable(MainActivity.mainActivity.getResources().getDrawable(R.drawable.control_playback_ff));
	}
}
