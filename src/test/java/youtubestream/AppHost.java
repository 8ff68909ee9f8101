package youtubestream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import youtubestream.data.MyDataStore;
import youtubestream.main.MainActivity;
import youtubestream.main.OpenByTagsActivity;
import youtubestream.main.SearchActivity;
import youtubestream.main.VideoPlayService;
import youtubestream.utils.MyCacheManager;

/**
 * The host's part, as Android does it: a device id, a mounted SD card with its size, VideoPlayService bound to the activity,
 * media info for every data source; then MainActivity through its lifecycle.
 */
public class AppHost {

	public static final String ANDROID_ID = "0123456789abcdef";

	public static ActivityController<MainActivity> start() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// its size: 64 GB in blocks of 4096 bytes, 48 GB of them free
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16000000, 12000000, 12000000);
		VideoPlayService service = Robolectric.setupService(VideoPlayService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, VideoPlayService.class), service.onBind(null));
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		// a new process: the app's own static state starts over
		MyDataStore.dataLoaded = false;
		MainActivity.currentIndex = -1;
		MainActivity.isPlaying = false;
		MainActivity.isAirstreaming = false;
		MainActivity.editing = false;
		MainActivity.selectedVideosForEdit.clear();
		MainActivity.cachingVideo = null;
		OpenByTagsActivity.tmpSelectedPlayListIds.clear();
		OpenByTagsActivity.editMode = false;
		SearchActivity.searching = false;
		MyCacheManager.totalUsage = 0;
		MyCacheManager.isBeyondStorageLimit = false;
		MyCacheManager.isWarned = false;
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	// runs the main looper until the background work that posts back to it has made the condition hold
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}
}
