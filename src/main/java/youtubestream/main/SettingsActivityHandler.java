/*
 * Controls the settings panel: a storage-limit bar, an auto-fullscreen delay bar, a
 * cache-directory picker, OK and Cancel, and Facebook and Twitter login buttons. updateInterface
 * redraws the controls from stored values, MyDataStore for the storage limit and cache path and
 * the pref SharedPreferences for the delay. The storage limit reaches MyDataStore only on OK, and
 * Cancel redraws from the store to drop a drag, while the delay is written on each user move. A
 * chosen directory arrives in onClickFileList, which adds a youtubestream subfolder when needed
 * and keeps the path only if a test file can be created there.
 */
package youtubestream.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.R;

import java.io.File;
import java.io.IOException;

import youtubestream.common.FileListDialog;
import youtubestream.data.MyDataStore;
import youtubestream.social.FacebookUtil;
import youtubestream.utils.MyCacheManager;
import youtubestream.utils.MyFileManager;

public class SettingsActivityHandler implements FileListDialog.onFileListDialogListener{

	private TextView storageLimitTextView;
	private SeekBar storgeLimitSeekBar;
	
	public Button okButton;
	public Button cancelButton;
	private Button logoutFacebookButton;
	private Button logoutTwitterButton;
	
	private Button cacheDirectorySelectButton;

	private TextView autoFullscreenTextView;
	private SeekBar autoFullscreenSeekBar;
	/**
	 * Key in the pref preferences; getAutoFullscreenSeconds falls back to 5 when it was never
	 * saved.
	 */
	private static final String AUTO_FULLSCREEN_SECONDS = "AUTO_FULLSCREEN_SECONDS";
	
	private void saveAutoFullscreenSeconds(int seconds){
		SharedPreferences pref = MainActivity.mainActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putInt(AUTO_FULLSCREEN_SECONDS, seconds);
		// commit writes synchronously, so the value is stored before updateInterface reads it
		// back.
		e.commit();
	}
	
	public int getAutoFullscreenSeconds(){
		SharedPreferences pref = MainActivity.mainActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
		int seconds = pref.getInt(AUTO_FULLSCREEN_SECONDS, 5);
		return seconds;
	}
	
	public void updateInterface(){
		
		// Label and bar show the stored limit, not an uncommitted drag.
		this.storageLimitTextView.setText(MyDataStore.getInstance().storageLimitMegaByte+" MB");
		// Maximum in decimal megabytes: 8,000,000,000 bytes of media gives 8000.
		this.storgeLimitSeekBar.setMax((int) (MyFileManager.getMediaSize()/1000000));
		this.storgeLimitSeekBar.setProgress(MyDataStore.getInstance().storageLimitMegaByte);
		
        TextView cacheDirectoryTextView = (TextView) MainActivity.mainActivity.findViewById(R.id.CacheDirPathTextView);
        cacheDirectoryTextView.setText(MyDataStore.getInstance().cacheDirectoryPath);
        
        TextView currentCacheUsageTextView = (TextView) MainActivity.mainActivity.findViewById(R.id.CurrentCacheUsageTextView);
        currentCacheUsageTextView.setText( MyCacheManager.totalUsage/1000000 + "MB");

		this.autoFullscreenTextView.setText(this.getAutoFullscreenSeconds()+" seconds");
		// Zero seconds is shown as Disabled instead of 0 seconds.
		if (this.getAutoFullscreenSeconds() == 0){
			this.autoFullscreenTextView.setText("Disabled");
		}
		// The delay ranges from 0 to 10 seconds.
		this.autoFullscreenSeekBar.setMax(10);
		this.autoFullscreenSeekBar.setProgress(this.getAutoFullscreenSeconds());
		
		// Logout buttons show only while logged in; INVISIBLE keeps their layout space.
		logoutTwitterButton.setVisibility( TwitterUtil.isLoggedIn() ? Button.VISIBLE : Button.INVISIBLE );
	    TextView twitterDisplayName = (TextView) MainActivity.mainActivity.findViewById(R.id.TwitterDisplayNameTextView);
	    twitterDisplayName.setText(TwitterUtil.getDisplayName());
		
		logoutFacebookButton.setVisibility( FacebookUtil.isLoggedIn() ? Button.VISIBLE : Button.INVISIBLE );
	    TextView facebookDisplayName = (TextView) MainActivity.mainActivity.findViewById(R.id.FacebookDisplayNameTextView);
	    facebookDisplayName.setText(FacebookUtil.getDisplayName());
	}
	
	public SettingsActivityHandler(){
		// Inside the anonymous listener below, this would be the listener, so the instance is
		// captured here.
		final SettingsActivityHandler handler = this;
        storageLimitTextView = (TextView) MainActivity.mainActivity.findViewById(R.id.StorageLimitTextView);
        storgeLimitSeekBar = (SeekBar) MainActivity.mainActivity.findViewById(R.id.StorageLimitSeekBar);
        
        storgeLimitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
    	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
    	    	// Only user drags are handled, so setProgress from updateInterface or from the
    	    	// clamp below does not re-enter this logic.
    	    	if (fromUser){
    	    		// Floor of 100 MB: a drag to 40 snaps the bar and label to 100.
    	    		if (progress < 100){
    	    			progress = 100;
    	    			storgeLimitSeekBar.setProgress(100);
    	    		}
    	    		// Only the label changes here; OK copies the bar's value to MyDataStore.
    	    		storageLimitTextView.setText(progress + " MB");
    	    	}
    	    }
    	    public void onStartTrackingTouch(SeekBar seekBar) {}
    	    public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        
        
        cacheDirectorySelectButton = (Button) MainActivity.mainActivity.findViewById(R.id.CacheDirectorySelectButton);
        cacheDirectorySelectButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FileListDialog dlg = new FileListDialog(MainActivity.mainActivity);
			    // The chosen file is delivered to onClickFileList below.
			    dlg.setOnFileListDialogListener(handler);
			    dlg.setDirectorySelect(false);
			    dlg.show("/", "/");
			}});
    
        

        autoFullscreenTextView = (TextView) MainActivity.mainActivity.findViewById(R.id.AutoFullscreenSecondsTextView);
        autoFullscreenSeekBar = (SeekBar) MainActivity.mainActivity.findViewById(R.id.AutoFullscreenSecondsSeekBar);
        autoFullscreenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
    	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
    	    	if (fromUser){
    	    		// Saved at once, so Cancel does not undo it; updateInterface also resets the
    	    		// storage bar to the stored limit.
    	    		saveAutoFullscreenSeconds(progress);
    	    		updateInterface();
    	    	}
    	    }
    	    public void onStartTrackingTouch(SeekBar seekBar) {}
    	    public void onStopTrackingTouch(SeekBar seekBar) {}
        });
 
        
        
        okButton = (Button) MainActivity.mainActivity.findViewById(R.id.SettingsOKButton);
        okButton.setOnClickListener(new View.OnClickListener() {

    	    @Override
    	    public void onClick(View v) {
    	    	MyDataStore.getInstance().storageLimitMegaByte = storgeLimitSeekBar.getProgress(); 
    	    	MyDataStore.saveData();
    	    	MainActivity.settingsView.setVisibility(View.GONE);
    	    }
    	});
        cancelButton = (Button) MainActivity.mainActivity.findViewById(R.id.SettingsCancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
    	
    	    @Override
    	    public void onClick(View v) {
    	    	// Redrawing from stored values discards a storage drag before the panel hides.
    	    	updateInterface();
    	    	MainActivity.settingsView.setVisibility(View.GONE);
    	    }
    	});        
          
        
        final Button showFacebookConfigurationButton = (Button) MainActivity.mainActivity.findViewById(R.id.ShowFacebookConfigurationView);        
        showFacebookConfigurationButton.setOnClickListener(new View.OnClickListener() {
    	
    	    @Override
    	    public void onClick(View v) {
    	    	FacebookUtil.showAuthorizationDialog();
    	    }
    	});        
        
        logoutFacebookButton = (Button) MainActivity.mainActivity.findViewById(R.id.LogoutFacebookButton);        
        logoutFacebookButton.setOnClickListener(new View.OnClickListener() {
    	
    	    @Override
    	    public void onClick(View v) {
    	    	FacebookUtil.logout();
    	    	// Redraw so the logout button hides and the display name updates.
    	    	updateInterface();
    	    }
    	});        
                
        final Button showTwitterConfigurationButton = (Button) MainActivity.mainActivity.findViewById(R.id.ShowTwitterConfigurationButton);        
        showTwitterConfigurationButton.setOnClickListener(new View.OnClickListener() {
    	
    	    @Override
    	    public void onClick(View v) {
    	    	MainActivity.tweetActivity.showConfiguration();
    	    }
    	});        
        
        logoutTwitterButton = (Button) MainActivity.mainActivity.findViewById(R.id.LogoutTwitterButton);        
        logoutTwitterButton.setOnClickListener(new View.OnClickListener() {
    	
    	    @Override
    	    public void onClick(View v) {
    	    	TwitterUtil.logout();
    	    	updateInterface();
    	    }
    	});
          
        // Called last, once every field it touches has been assigned.
        updateInterface();
	}

	@Override
	public void onClickFileList(File file) {
	    // A null selection does nothing.
	    if (file != null){
	    	Toast.makeText(MainActivity.mainActivity, file.getName(), Toast.LENGTH_SHORT).show();
	    	// Picking /sdcard yields /sdcard/youtubestream, created if absent, while a folder
	    	// already named youtubestream is used as is; if mkdir fails, the write test below
	    	// rejects the folder.
	    	if (!file.getName().equals("youtubestream")){
		    	String newpath = file.getAbsolutePath() + "/"+"youtubestream";
				File newfile = new File(newpath);
				newfile.mkdir();
				file = newfile;
	    	}
	    	
	    	// check that the chosen directory is writable
	    	File temp = null;
			try {
				// createTempFile throws IOException when the folder is missing or unwritable,
				// leaving temp null; a created file is only scheduled for deletion at VM exit.
				temp = File.createTempFile("yotubestreamwritetest", ".dat", file);
				temp.deleteOnExit();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			
			// Only a created test file commits the path and redraws; otherwise an alert with a
			// plain OK appears.
			if (temp != null && temp.exists()){
				MyDataStore.getInstance().cacheDirectoryPath = file.getAbsolutePath();
				MyDataStore.saveData();
				this.updateInterface();
			}
			else{
				AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.mainActivity);

				alert.setTitle("The directory you selected is not accessible.");

				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				  }
				});

				alert.show();				
				
			}
	    }
	}
}
