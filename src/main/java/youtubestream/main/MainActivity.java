/*
 * Runs the app's single screen. onCreate loads the stored data, builds every view controller,
 * wires the buttons and binds VideoPlayService, whose instance arrives later through
 * serviceConnection. updateSearchResultView rebuilds the on-screen list from the playlists in the
 * current mix, and playback walks that list through currentIndex. playNext advances the index,
 * starts the service and then caches YouTube videos in a background download. Many fields are
 * static so that other controllers can reach this activity and its views, and the playback calls
 * use videoPlayService, so they rely on the binding having completed.
 */
package youtubestream.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import youtubestream.ad.MyAdWhirlLayout;
import youtubestream.common.FileListDialog;
import youtubestream.data.MyDataStore;
import youtubestream.data.PlayList;
import youtubestream.data.VideoData;
import youtubestream.drumview.DrumViewRenderer;
import youtubestream.platform.LocalVideoPlatform;
import youtubestream.platform.YoutubeVideoPlatform;
import youtubestream.social.FacebookUtil;
import youtubestream.utils.HttpUtil;
import youtubestream.utils.MyCacheManager;

public class MainActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener,
	MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {

	/**
	 * Set in onCreate; FacebookUtil and WebClipView reach the activity and its views through it.
	 */
	public static MainActivity mainActivity;
	/**
	 * Takes the result of videoPlayService.playVideo, is set true by onPrepared and false by
	 * pauseVideo and doCleanUp; updateInterface picks the play or pause icon from it.
	 */
	public static boolean isPlaying = false;
	/**
	 * When true, updateInterface also refreshes the airstream view.
	 */
	public static boolean isAirstreaming = false;
	// the activity is not in front
	public static boolean bBackground = false;
	// row of the playing video in the current list, -1 for none
	public static int currentIndex = -1;
	public static int displayWidth;
	public static boolean editing = false;
	/**
	 * Cleared each time edit mode is toggled and after a delete, so selections never carry over.
	 */
	public static ArrayList<VideoData> selectedVideosForEdit = new ArrayList<VideoData>();
	/**
	 * Non-null while a cache download runs; cacheVideo refuses to start another until the
	 * download's UI-thread callback clears it.
	 */
	public static VideoData cachingVideo;
	/**
	 * May be null; the progress updates check it before writing.
	 */
	public static TextView downloadProgressTextView;
	public static YoutubeVideoPlatform youtubeVideoPlatform = new YoutubeVideoPlatform();

	public static View openingLayout;
	public static View relatedVideosLayout;
	public static ListView searchResultView;
	public static View settingsView;
	public static View tweetView;
	public static TabViewController tabViewController;
	public static SettingsActivityHandler settingsActivityHandler;
	public static AirstreamViewController airstreamViewController;
	public static TweetActivity tweetActivity;

	private final static String KEY_ADWHIRL = "YOUR_ADWHIRL_KEY";

	public RankingViewController rankingViewController;
	public LyricsViewController lyricsViewController;
	public PlayControllerViewController playControllerViewController;
	public PlayListListViewController playListListViewController;
	public OpenByTagsActivity openByTagsActivity;
	public RelatedVideosActivity relatedVideosActivity;
	public OpeningActivity openingActivity;
	public LocalVideoPlatform localVideoPlatform = new LocalVideoPlatform();

	/**
	 * Read to find the playing row in updateSearchResultView and handed to the lyrics and tweet
	 * panels; while it is null the play button starts playNext instead of resuming.
	 */
	public VideoData currentVideo;
	public VideoPlayService videoPlayService;
	public SurfaceHolder holder;
	public VideoDataAdapter videoDataAdapter;

	/**
	 * Created with the activity on the UI thread, so autoFullscreenRunner runs there too.
	 */
	private Handler handler = new Handler();

	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// videoPlayService stays null until this callback runs, which happens some time after
			// bindService returns.
			videoPlayService = ((VideoPlayService.VideoPlayServiceBinder) service).getService();
			videoPlayService.activity = MainActivity.this;
		}

		public void onServiceDisconnected(ComponentName name) {
			videoPlayService = null;
		}
	};

	// fills the screen with the video
	private Runnable autoFullscreenRunner = new Runnable() {
		public void run() {
			setFullscreen(true);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		// Data is loaded before any view is built, because updateSearchResultView further down
		// reads the playlists.
		MyDataStore.loadData();
		MyDataStore.dataLoaded = true;

		setContentView(R.layout.main_activity);
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		openingLayout = findViewById(R.id.OpeningView);
		relatedVideosLayout = findViewById(R.id.RelatedVideosView);
		searchResultView = (ListView) findViewById(R.id.SearchResultView);
		settingsView = findViewById(R.id.SettingsView);
		tweetView = findViewById(R.id.TweetView);

		// the tab view resets the loaded flags that the ranking view's first load sets
		tabViewController = new TabViewController();
		rankingViewController = new RankingViewController();
		tabViewController.activateTabViewByIndex(RankingViewController.TAB_INDEX_HOME);
		settingsActivityHandler = new SettingsActivityHandler();
		tweetActivity = new TweetActivity();
		airstreamViewController = new AirstreamViewController();
		lyricsViewController = new LyricsViewController();
		relatedVideosActivity = new RelatedVideosActivity();
		playListListViewController = new PlayListListViewController();
		playControllerViewController = new PlayControllerViewController();
		openByTagsActivity = new OpenByTagsActivity();
		openingActivity = new OpeningActivity();

		SurfaceView videoView = (SurfaceView) findViewById(R.id.VideoView);
		holder = videoView.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder h) {
				// The surface can be created before the service is bound, hence the null check.
				if (videoPlayService != null)
					videoPlayService.setDisplay();
			}
			public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {}
			public void surfaceDestroyed(SurfaceHolder h) {}
		});
		videoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the video shows the controls and list again.
				setFullscreen(false);
			}
		});

		((ViewGroup) findViewById(R.id.layout_ad)).addView(new MyAdWhirlLayout(this, KEY_ADWHIRL));
		((GLSurfaceView) findViewById(R.id.DrumView)).setRenderer(new DrumViewRenderer());

		// The buttons are wired and the list is built only after every controller above exists,
		// because updateSearchResultView calls the playlist and play-controller views.
		setupButtons();
		updateSearchResultView();
		// measures the cache (usage, limit) and deletes the files no playlist uses
		MyCacheManager.purgeFiles();
		// Runs after purgeFiles so that the cache-full icon and the one-time warning use the fresh
		// measure.
		updateInterface();

		// Bound last; BIND_AUTO_CREATE creates the service if it is not running, and onDestroy
		// unbinds it.
		bindService(new Intent(this, VideoPlayService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void setOnClick(int id, View.OnClickListener listener) {
		findViewById(id).setOnClickListener(listener);
	}

	private void setupButtons() {
		setOnClick(R.id.PlayPauseButton, new View.OnClickListener() {
			public void onClick(View v) {
				// Three cases: playing pauses, nothing chosen yet starts the list from the next
				// row, and a paused video resumes on the same player without going through
				// playNext.
				if (isPlaying) {
					pauseVideo();
				} else if (currentVideo == null) {
					playNext();
				} else {
					videoPlayService.mMediaPlayer.start();
					isPlaying = true;
					updateInterface();
				}
			}
		});
		setOnClick(R.id.PlayNextButton, new View.OnClickListener() {
			public void onClick(View v) {
				playNext();
			}
		});
		setOnClick(R.id.NavToTabViewButton, new View.OnClickListener() {
			public void onClick(View v) {
				findViewById(R.id.PlayingView).setVisibility(View.GONE);
				findViewById(R.id.TabView).setVisibility(View.VISIBLE);
			}
		});
		setOnClick(R.id.FullScreenToggleButton, new View.OnClickListener() {
			public void onClick(View v) {
				// Passes true while the list is visible, so each tap flips between full screen and
				// normal.
				setFullscreen(findViewById(R.id.ListViewsContainer).getVisibility() == View.VISIBLE);
			}
		});

		// keyword search
		setOnClick(R.id.AASearchButton, new View.OnClickListener() {
			public void onClick(View v) {
				showLocalSearchView();
			}
		});
		final EditText keywordEditText = (EditText) findViewById(R.id.KeywordEditText);
		keywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// the Enter key calls this on its down and again on its up: search once
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
					return true;
				hideKeyword(v);
				findViewById(R.id.SearchView).setVisibility(View.GONE);
				SearchActivity.searchVideos(v.getText().toString());
				return true;
			}
		});
		// local videos: the picked file or folder becomes a playlist
		setOnClick(R.id.LocalVideoButton, new View.OnClickListener() {
			public void onClick(View v) {
				FileListDialog dlg = new FileListDialog(MainActivity.this);
				dlg.setOnFileListDialogListener(new FileListDialog.onFileListDialogListener() {
					public void onClickFileList(File file) {
						// Cancel delivers null, which leaves the current list untouched.
						if (file == null)
							return;
						// The platform's searchVideos reads selectedFile, so it must be set before
						// the search runs.
						localVideoPlatform.selectedFile = file;
						findViewById(R.id.SearchView).setVisibility(View.GONE);
						// Whatever is typed in the keyword box narrows the local files by name.
						SearchActivity.searchVideos(keywordEditText.getText().toString(), localVideoPlatform);
					}
				});
				dlg.show(Environment.getExternalStorageDirectory().getPath(), "Local videos");
			}
		});
		setOnClick(R.id.SearchCancelButton, new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyword(v);
				findViewById(R.id.SearchView).setVisibility(View.GONE);
			}
		});

		// edit mode
		setOnClick(R.id.EditButton, new View.OnClickListener() {
			public void onClick(View v) {
				editing = !editing;
				// Clears the selection on both entering and leaving edit mode.
				selectedVideosForEdit.clear();
				findViewById(R.id.EditPanelView).setVisibility(editing ? View.VISIBLE : View.GONE);
				videoDataAdapter.notifyDataSetChanged();
			}
		});
		setOnClick(R.id.DeleteButton, new View.OnClickListener() {
			public void onClick(View v) {
				// Removes every selected video's id from each playlist in the mix, then saves and
				// rebuilds the list so the rows and currentIndex follow.
				for (String guid : MyDataStore.getInstance().currentPlayListMixIds) {
					PlayList playList = MyDataStore.getInstance().playLists.get(guid);
					for (VideoData video : selectedVideosForEdit) {
						playList.videoIds.remove(video.fileId);
					}
				}
				selectedVideosForEdit.clear();
				MyDataStore.saveData();
				updateSearchResultView();
			}
		});
		searchResultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (editing) {
					VideoData video = videoDataAdapter.getItem(position);
					// remove returns false when the video was not selected, so each tap toggles
					// its selection.
					if (!selectedVideosForEdit.remove(video))
						selectedVideosForEdit.add(video);
					videoDataAdapter.notifyDataSetChanged();
				} else {
					// playNext adds one before playing, so tapping row 3 sets 2 and plays row 3.
					currentIndex = position - 1;
					playNext();
				}
			}
		});

		// panels of the playing view
		setOnClick(R.id.LyricsButton, new View.OnClickListener() {
			public void onClick(View v) {
				View lyricsView = findViewById(R.id.LyricsView);
				// Each tap toggles the lyrics bar, and it is always refreshed with the current
				// video.
				lyricsView.setVisibility(lyricsView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				lyricsViewController.video = currentVideo;
				lyricsViewController.updateInterface();
			}
		});
		setOnClick(R.id.ShowTweetViewButton, new View.OnClickListener() {
			public void onClick(View v) {
				showTweetView(TweetActivity.MODE_TWITTER);
			}
		});
		setOnClick(R.id.ShowFacebookViewButton, new View.OnClickListener() {
			public void onClick(View v) {
				showTweetView(TweetActivity.MODE_FACEBOOK);
			}
		});
		setOnClick(R.id.OpenByTagButton, new View.OnClickListener() {
			public void onClick(View v) {
				openByTagsActivity.updateInterface();
				findViewById(R.id.OpenByTagView).setVisibility(View.VISIBLE);
			}
		});
		setOnClick(R.id.ShowPlayControllerButton, new View.OnClickListener() {
			public void onClick(View v) {
				playControllerViewController.updateInterface();
				findViewById(R.id.PlayControllerView).setVisibility(View.VISIBLE);
				searchResultView.setVisibility(View.GONE);
			}
		});
	}

	private void showTweetView(int mode) {
		tweetActivity.mode = mode;
		tweetActivity.video = currentVideo;
		tweetActivity.updateInterface();
		// The message box starts with the video's title, or blank when nothing plays.
		TweetActivity.tweetMessageText.setText(currentVideo == null ? "" : currentVideo.title);
		tweetView.setVisibility(View.VISIBLE);
	}

	// hides the list and the controls so that the video fills the screen, or shows them again
	public void setFullscreen(boolean fullscreen) {
		int visibility = fullscreen ? View.GONE : View.VISIBLE;
		findViewById(R.id.VideoControlView).setVisibility(visibility);
		findViewById(R.id.MenuContainerView).setVisibility(visibility);
		findViewById(R.id.ListViewsContainer).setVisibility(visibility);
		findViewById(R.id.layout_ad).setVisibility(visibility);
	}

	// the Menu key: the ranking view's pages and the drum view
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu search = menu.addSubMenu("Search");
		search.add(0, 1, 0, "Ranking");
		search.add(0, 2, 0, "Search");
		search.add(0, 3, 0, "Search and ranking");
		search.add(0, 4, 0, "Show Friends stream");
		menu.add(0, 5, 0, "Drum");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		View drumView = findViewById(R.id.DrumView);
		// Items 1 to 4 put the ranking view into a mode and drop out of the switch to show it;
		// item 5 toggles the drum view and returns early; any other id goes to the superclass.
		switch (item.getItemId()) {
		case 1:
			rankingViewController.reset();
			break;
		case 2:
			rankingViewController.resetForSearch();
			break;
		case 3:
			rankingViewController.resetForSearchAndRanking();
			break;
		case 4:
			rankingViewController.resetForFriendStream();
			break;
		case 5:
			drumView.setVisibility(drumView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			openingLayout.setVisibility(View.INVISIBLE);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		rankingViewController.view.setVisibility(View.VISIBLE);
		openingLayout.setVisibility(View.INVISIBLE);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// GLSurfaceView needs the activity's pause and resume passed on so that its render thread
		// stops and restarts.
		bBackground = false;
		((GLSurfaceView) findViewById(R.id.DrumView)).onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		bBackground = true;
		((GLSurfaceView) findViewById(R.id.DrumView)).onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs the bindService call in onCreate.
		unbindService(serviceConnection);
	}

	// the current list: the videos of the playlists in the mix, in order
	public void updateSearchResultView() {
		ArrayList<VideoData> videos = new ArrayList<VideoData>();
		for (String guid : MyDataStore.getInstance().currentPlayListMixIds) {
			PlayList playList = MyDataStore.getInstance().playLists.get(guid);
			// Ids in the mix with no stored playlist are skipped.
			if (playList != null)
				videos.addAll(playList.getVideos());
		}
		// the playing video's row in the new list, -1 when the list doesn't hold it
		currentIndex = -1;
		// Walks from the end, so the lowest matching row wins: a video at rows 2 and 5 gives
		// currentIndex 2.
		for (int i = videos.size() - 1; i >= 0 && currentVideo != null; i--)
			if (videos.get(i) != null && currentVideo.fileId.equals(videos.get(i).fileId))
				currentIndex = i;
		// A new adapter each time; playNext and the edit handlers use whichever adapter was set
		// last.
		videoDataAdapter = new VideoDataAdapter(this, R.layout.searchresult_row, videos);
		searchResultView.setAdapter(videoDataAdapter);
		playListListViewController.updatePlayListListView();
		playControllerViewController.updateInterface();
	}

	// the playlist when the mix holds exactly one
	public PlayList getSinglePlayList() {
		ArrayList<String> ids = MyDataStore.getInstance().currentPlayListMixIds;
		// A mix of zero or of two or more playlists gives null.
		if (ids.size() != 1)
			return null;
		return MyDataStore.getInstance().playLists.get(ids.get(0));
	}

	public void playNext() {
		// Guards the modulo below against a zero count.
		if (videoDataAdapter.getCount() == 0)
			return;
		// Wraps past the end: with 5 rows, index 4 goes to 0, and -1 (nothing playing) also goes
		// to 0.
		currentIndex = (currentIndex + 1) % videoDataAdapter.getCount();
		VideoData video = videoDataAdapter.getItem(currentIndex);
		video.lastPlayedTime = new Date();
		isPlaying = videoPlayService.playVideo(video);
		if (isPlaying) {
			int seconds = settingsActivityHandler.getAutoFullscreenSeconds();
			// A setting of zero or less turns automatic full screen off; otherwise it fires after
			// that many seconds, unless doCleanUp removes it first.
			if (seconds > 0)
				handler.postDelayed(autoFullscreenRunner, seconds * 1000);
			// Caching is tried only after the service has started the video.
			cacheVideo(video);
		}
		videoDataAdapter.notifyDataSetChanged();
		updateInterface();
		// the open lyrics bar follows the playing video
		if (findViewById(R.id.LyricsView).getVisibility() == View.VISIBLE) {
			lyricsViewController.video = currentVideo;
			lyricsViewController.updateInterface();
		}
	}

	// downloads a YouTube video that plays uncached into the cache directory
	private void cacheVideo(final VideoData video) {
		// Skips videos already cached, non-YouTube videos, any call while another download runs,
		// and the case where caching is switched off.
		if (video.cached || video.fileType != VideoData.VIDEO_TYPE_YOUTUBE || cachingVideo != null
				|| !MyDataStore.getInstance().cacheEnabled)
			return;
		// The slot is claimed on the UI thread before the thread starts, so a second playNext
		// cannot start a parallel download.
		cachingVideo = video;
		// The try time is recorded even if the download fails.
		video.lastCacheTryTime = new Date();
		new Thread() {
			public void run() {
				boolean cached = false;
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(video.getResponsibleVideoPlatform().getUrlForVideo(video)).openConnection();
					// getContentLength gives -1 when the server sends no length, and the progress
					// then falls back to kilobytes.
					long length = con.getContentLength();
					InputStream in = con.getInputStream();
					File file = new File(video.getVideoFilePath());
					// Creates the cache folder on first use.
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					long total = 0;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						total += len;
						// With a 2,000,000-byte length and 500,000 bytes read this shows 25%; with
						// no length, 1,500 bytes shows 1KB.
						final String progress = length > 0 ? (total * 100 / length) + "%" : (total / 1000) + "KB";
						runOnUiThread(new Runnable() {
							public void run() {
								if (downloadProgressTextView != null)
									downloadProgressTextView.setText(progress);
							}
						});
					}
					out.close();
					in.close();
					cached = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local so the UI-thread runnable can read it.
				final boolean done = cached;
				runOnUiThread(new Runnable() {
					public void run() {
						// On failure the video stays uncached and can be tried again later; either
						// way the slot is freed for the next download.
						video.cached = done;
						cachingVideo = null;
						MyDataStore.saveData();
						// Purges after the save so the new file is counted against the cache
						// limit.
						MyCacheManager.purgeFiles();
						videoDataAdapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	public void pauseVideo() {
		// MediaPlayer.pause is called only while the player is actually playing, so it is never
		// called in a state where it would throw.
		if (videoPlayService.mMediaPlayer.isPlaying())
			videoPlayService.mMediaPlayer.pause();
		isPlaying = false;
		updateInterface();
	}

	public void updateInterface() {
		findViewById(R.id.PlayPauseButton).setBackgroundResource(
				isPlaying ? R.drawable.control_playback_pause : R.drawable.control_playback_play);
		findViewById(R.id.CacheFullImageView).setVisibility(MyCacheManager.isBeyondStorageLimit ? View.VISIBLE : View.GONE);
		// isWarned is set before the dialog shows, so refreshes after that do not show it again
		// while the flag stays set.
		if (MyCacheManager.isBeyondStorageLimit && !MyCacheManager.isWarned) {
			MyCacheManager.isWarned = true;
			new AlertDialog.Builder(this)
				.setTitle("The cache has reached its storage limit. Older videos will be removed from the cache.")
				.setPositiveButton("OK", null)
				.show();
		}
		if (isAirstreaming)
			airstreamViewController.updateInterface();
	}

	// forgets the previous video's state before the next loads
	public void doCleanUp() {
		// Drops a pending auto-full-screen call so it cannot fire during the next video.
		handler.removeCallbacks(autoFullscreenRunner);
		setFullscreen(false);
		isPlaying = false;
	}

	public void adjustListViews() {
		videoDataAdapter.notifyDataSetChanged();
		playListListViewController.updatePlayListListView();
	}

	public void showRankingViewForRanking() {
		rankingViewController.reset();
		rankingViewController.view.setVisibility(View.VISIBLE);
	}

	// signed in to Twitter or Facebook; otherwise the user is told and offered the settings
	public boolean isSocialSettingConfigured() {
		if (TwitterUtil.isLoggedIn() || FacebookUtil.isLoggedIn())
			return true;
		new AlertDialog.Builder(this)
			.setTitle("Please sign in to Twitter or Facebook in the settings.")
			.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showSettingsView();
				}
			})
			.setNegativeButton("Cancel", null)
			.show();
		// Returns false straight away; the dialog does not wait for the user's answer.
		return false;
	}

	public void showLocalSearchView() {
		findViewById(R.id.SearchView).setVisibility(View.VISIBLE);
	}

	public void hideKeyword(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view of the window works here, since only its window token is needed to close the
		// keyboard.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public void showSettingsView() {
		settingsActivityHandler.updateInterface();
		settingsView.setVisibility(View.VISIBLE);
	}

	// tells the app's server the accounts that a published playlist belongs to
	public void sendSocialAccountInfo() {
		try {
			// Each value is URL-encoded, and String.valueOf turns a null reference into the text
			// "null", so an account that is not signed in is sent that way.
			String url = "http://playlist-server.example/youtubestream/social/register_account.php?f_account_id="
					+ URLEncoder.encode(String.valueOf(FacebookUtil.getUserId()), "UTF-8")
					+ "&f_name=" + URLEncoder.encode(String.valueOf(FacebookUtil.getDisplayName()), "UTF-8")
					+ "&t_account_id=" + URLEncoder.encode(String.valueOf(TwitterUtil.getUserId()), "UTF-8")
					+ "&t_name=" + URLEncoder.encode(String.valueOf(TwitterUtil.getDisplayName()), "UTF-8");
			// The request runs on the calling thread, and its response is only printed.
			System.out.println(HttpUtil.doGetRequest(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	public void onPrepared(MediaPlayer mp) {
		// The player reports that it is ready, so the play button switches to pause.
		isPlaying = true;
		updateInterface();
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}
}
