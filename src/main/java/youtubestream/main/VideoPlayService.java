/*
 * A bound service that owns one MediaPlayer and plays a VideoData from a cached or local file
 * path, or from a URL supplied by the video's platform. playVideo checks the cache, picks the
 * source and resets and prepares the player. It prepares synchronously when
 * MainActivity.bBackground is set, and otherwise asynchronously on the UI thread. onPrepared then
 * attaches the activity's listeners, starts playback and sets the static state to PREPARED, and
 * onCompletion asks the activity for the next video. The public activity field must be set before
 * playVideo runs.
 */
package youtubestream.main;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

import youtubestream.data.MyDataStore;
import youtubestream.data.VideoData;
import youtubestream.platform.YoutubeVideoPlatform;
import youtubestream.utils.NetworkUtils;

public class VideoPlayService extends Service implements MediaPlayer.OnCompletionListener,
MediaPlayer.OnPreparedListener,
	MediaPlayer.OnErrorListener
	{



	
	public YoutubeVideoPlatform youtubeVideoPlatform; 
	public MediaPlayer mMediaPlayer;

	//medialplayer state
	public enum State{
		PREPARED, PREPARING, FAILED
	};	
	/**
	 * Static, so it is shared with all readers. It is PREPARING during setup and FAILED when setup
	 * throws or no URL is found.
	 */
	public static State state;
	
	public MainActivity activity;
	
	//media on play
	public void onPrepared(MediaPlayer mp){
		// The completion listener is attached again only here, because playVideo removes it before
		// switching videos. playNext therefore cannot fire until the new video is actually
		// prepared.
		mMediaPlayer.setOnBufferingUpdateListener(activity);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(activity);
		mMediaPlayer.setOnVideoSizeChangedListener(activity);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.start();

		state = State.PREPARED;
		
		//update thumbnail
		activity.videoDataAdapter.notifyDataSetChanged();
	}
	
	public void onCompletion(MediaPlayer mediaPlayer){
		Log.d("F","onCompletion called");
		// An error also reaches here once a completion listener is set, because onError returns
		// false.
		activity.playNext();
	}
	
	public void onCreate() {
		super.onCreate();
		// One player is created per service and reused for every video through reset in playVideo.
		mMediaPlayer = new MediaPlayer();
	}
	
	@Override
	public void onStart(final Intent intent,int no){
		super.onStart(intent,no);
	}

	
	public void onDestroy(){
		super.onDestroy();
		mMediaPlayer.release();
	}
	

	
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new Binder, but getService always returns this same service instance.
		return new VideoPlayServiceBinder();
	}
	
	class VideoPlayServiceBinder extends Binder {
		VideoPlayService getService() {
			return VideoPlayService.this;
		}
	}
	
	@Override
	public void onRebind(Intent intent){
	}
	
	public boolean onUnbind(Intent intent){
		// Returning true makes the system call onRebind, which does nothing, when clients bind
		// again.
		return true;
	}

	public void stopVideo(){
		mMediaPlayer.stop();
	}
	public void setDisplay(){
		//surface must be ready
		if(mMediaPlayer != null){
			// The activity's surface holder must already be ready when this is called.
			mMediaPlayer.setDisplay(activity.holder);
		}
	}
	//plays video media player
	public boolean playVideo(VideoData video){
		// The old completion listener is removed first, so that stopping and resetting the current
		// video cannot trigger playNext.
		mMediaPlayer.setOnCompletionListener(null);
		activity.doCleanUp();
		activity.currentVideo = video;
		
		if(video.cached){
			File f = new File(video.getVideoFilePath());
			// A cached file shorter than 100 bytes, for example 40 bytes, is marked uncached and
			// saved. The video then takes the network path.
			final int MIN_FILE_SIZE = 100;
			//File sized with less than that is not a playable video.			
			if (!f.exists()||f.length()<MIN_FILE_SIZE){//cache is broken.
				video.cached = false;
				MyDataStore.saveData();
				
			}
			System.out.println("filelength:"+f.length());
	
		}
		
		
		// Because of short-circuit evaluation, the network check runs only for uncached, non-local
		// videos, and playback continues only if it returns true.
		if(video.cached || video.fileType == VideoData.VIDEO_TYPE_LOCALFILE || NetworkUtils.alertIfNotConnected()){
			
			String url = null;
			if(video.cached||video.fileType == VideoData.VIDEO_TYPE_LOCALFILE){
				url = video.getVideoFilePath();
			}else{
				// This may be null, which sets FAILED and returns false.
				url = video.getResponsibleVideoPlatform().getUrlForVideo(video);//need to be set by network access
			}
			System.out.println("servie playvideo called!)");
			if(url != null){

				try{
					class MediaPlayerLoadThread implements Runnable{
						private String url;
						public MediaPlayerLoadThread(String _url){
							this.url = _url;
						}


						public void run() {
						try{										
							mMediaPlayer.reset();
							mMediaPlayer.setDataSource(url);
							mMediaPlayer.setScreenOnWhilePlaying(true);
							mMediaPlayer.setDisplay(activity.holder);
							mMediaPlayer.setOnPreparedListener(MainActivity.mainActivity.videoPlayService);
							mMediaPlayer.setOnErrorListener(MainActivity.mainActivity.videoPlayService);
							state = State.PREPARING;
							// In background mode, prepare blocks on the current thread, so
							// onPrepared is called directly once it returns.
							if(MainActivity.bBackground){
								mMediaPlayer.prepare();
								onPrepared(mMediaPlayer);
							}else{
								mMediaPlayer.prepareAsync();
							}
							
						
						}
						catch(Exception e)
						{
							System.out.println("url is "+url);
							e.printStackTrace();
							state = State.FAILED;
						}
						}
					}
					
					MediaPlayerLoadThread mediaPlayerLoadThread = new MediaPlayerLoadThread(url);
					// Otherwise the load is handed to the UI thread. The true returned below
					// therefore means only that setup was started; a later failure shows up only
					// as state FAILED.
					if(MainActivity.bBackground){
						mediaPlayerLoadThread.run();					
					}else{
						activity.runOnUiThread(mediaPlayerLoadThread);
					}
					
					System.out.println("VideoPlayService playVideo called.");
					return true;
				}catch(Exception e){
					
					e.printStackTrace();
				}
				// Reached only if building or dispatching the loader throws; it still returns
				// true.
				return true;
			}
			else
				state = State.FAILED;
			return false;
		}else{
			return false;
		}
		}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false tells MediaPlayer the error was not handled, so it calls the completion
		// listener if one is attached.
		return false;
	}
}
