/*
 * Robolectric tests of the video cache. A played video is saved whole to the cache directory and
 * replayed from that file, and a broken cache file loses its cached mark and is fetched again.
 * Purging trims files against the storage limit, and the settings view sets that limit and the
 * cache directory. A second AppHost.start inside one test acts as a restart that reloads the saved
 * store.
 */
package youtubestream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.android.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import youtubestream.data.MyDataStore;
import youtubestream.data.PlayList;
import youtubestream.data.VideoData;
import youtubestream.main.MainActivity;
import youtubestream.main.SearchActivity;
import youtubestream.stubs.StandInServer;
import youtubestream.utils.MyCacheManager;
import youtubestream.utils.MyFileManager;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	// in a FileListDialog: taps NAME/, or Select (null) or Cancel ("")
	static AlertDialog pick(String name) {
		// Acts on whichever AlertDialog was shown last, so calls must follow the order in which
		// the dialogs open.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (name == null || name.isEmpty())
			dialog.getButton(name == null ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		else
			shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(name + "/"));
		// Idling runs what the click posted, so the dialog a folder click opens is the one
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aPlayedVideoIsCachedAndPlaysFromItsFileNextTime() throws Exception {
		File folder = Files.createTempDirectory("videos").toFile();
		Files.write(new File(folder, "clip.mp4").toPath(), new byte[20000000]);
		StandInServer server = new StandInServer(folder);
		server.useAsProxy();
		try {
			MainActivity activity = AppHost.start().get();
			SearchActivity.searchVideos("clip");
			// Search results arrive from background work, so the test polls for them.
			AppHost.waitFor(() -> activity.videoDataAdapter.getCount() == 1);
			activity.findViewById(R.id.NavToPlayingViewButton).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Taken before playing, so the later check sees this same on-screen row updated in
			// place.
			View row = MainActivity.searchResultView.getChildAt(0);
			activity.findViewById(R.id.PlayPauseButton).performClick();
			VideoData video = activity.videoDataAdapter.getItem(0);
			AppHost.waitFor(() -> video.cached && MainActivity.cachingVideo == null);
			assertEquals(20000000, new File(MyFileManager.getCacheDir(), "clip.mgx").length());
			// the row on screen shows the progress
			assertEquals("100%", ((TextView) row.findViewById(R.id.DownloadProgressTextView)).getText().toString());

			// next time: the usage shows and the video plays from its file
			MainActivity next = AppHost.start().get();
			next.showSettingsView();
			assertEquals("20MB", text(next, R.id.CurrentCacheUsageTextView));
			VideoData stored = next.videoDataAdapter.getItem(0);
			next.findViewById(R.id.PlayPauseButton).performClick();
			assertEquals(DataSource.toDataSource(stored.getVideoFilePath()), shadowOf(next.videoPlayService.mMediaPlayer).getDataSource());

			// a broken cache file is unmarked, and its black row with it, then cached again
			View black = next.videoDataAdapter.getView(0, null, MainActivity.searchResultView);
			assertNotNull(black.getBackground());
			Files.write(new File(stored.getVideoFilePath()).toPath(), new byte[10]);
			// Moving on is enough for the app to find the ten-byte file and clear the flag, with
			// no looper idle in between.
			next.findViewById(R.id.PlayNextButton).performClick();
			assertFalse(stored.cached);
			// Passing the black row back as convertView checks that a recycled row drops its
			// background.
			assertNull(next.videoDataAdapter.getView(0, black, MainActivity.searchResultView).getBackground());
			AppHost.waitFor(() -> stored.cached);
		} finally {
			// In finally, so a failed assertion doesn't leave the server running.
			server.stop();
		}
	}

	/**
	 * Registers an already cached video with the given id and last-played time in the given list,
	 * and sizes a file at its video path to the given byte count.
	 */
	static File cached(PlayList list, String id, long bytes, long playedAt) throws Exception {
		VideoData video = new VideoData();
		video.fileId = id;
		video.cached = true;
		video.lastPlayedTime = new Date(playedAt);
		list.addVideo(video);
		new RandomAccessFile(video.getVideoFilePath(), "rw").setLength(bytes);
		return new File(video.getVideoFilePath());
	}

	/**
	 * About 122 MB (31 + 31 + 60 MB and two 10-byte files) against a 100 MB limit. Each call is
	 * expected to drop one least-recently-played video. Old (played at 1000) goes first and leaves
	 * 91 MB, still over 90 MB, ninety percent of the limit. So the next call returns true and
	 * drops mid (2000), leaving 60 MB, and the third returns false.
	 */
	@Test
	public void purgingDeletesUnusedFilesAndUncachesPastNinetyPercent() throws Exception {
		MainActivity activity = AppHost.start().get();
		MyDataStore store = MyDataStore.getInstance();
		PlayList list = new PlayList();
		store.playLists.put(list.guid, list);
		File old = cached(list, "old", 31000000, 1000);
		File mid = cached(list, "mid", 31000000, 2000);
		File recent = cached(list, "recent", 60000000, 3000);
		// Its played time, 0, is the oldest, yet as a search result it must survive the first
		// purge.
		File found = cached(store.searchResultPlayList, "found", 10, 0);
		// This playlist never enters the store, so nothing refers to the video and its file,
		// thumbnail and entry must all go.
		File unused = cached(new PlayList(), "unused", 10, 0);
		File unusedThumbnail = new File(store.allVideos.get("unused").getThumbnailPath());
		unusedThumbnail.createNewFile();
		store.storageLimitMegaByte = 100;

		// 122 MB of 100: the least recently played goes, a warning shows
		assertTrue(MyCacheManager.purgeFiles());
		assertFalse(unused.exists() || unusedThumbnail.exists() || store.allVideos.containsKey("unused"));
		assertFalse(old.exists() || store.allVideos.get("old").cached);
		assertTrue(found.exists() && mid.exists() && recent.exists());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.CacheFullImageView).getVisibility());
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		// still past it: one more goes, no second warning
		assertTrue(MyCacheManager.purgeFiles());
		assertFalse(mid.exists());
		// The same dialog object still being the latest means no new warning opened.
		assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
		// below it
		assertFalse(MyCacheManager.purgeFiles());
		assertEquals(View.GONE, activity.findViewById(R.id.CacheFullImageView).getVisibility());
		// crossing again warns again
		cached(list, "again", 40000000, 4000);
		MyCacheManager.purgeFiles();
		assertNotSame(warning, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Follows the settings page's links by calling its WebView client directly, as a tap on the
	 * page would.
	 */
	@Test
	public void settingsSetTheLimitTheDirectoryAndTheSeconds() throws Exception {
		MainActivity activity = AppHost.start().get();
		activity.findViewById(R.id.SettingsButton).performClick();
		WebView web = (WebView) activity.findViewById(R.id.SettingsWebViewSetView).findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cachepower://");
		assertEquals(View.VISIBLE, MainActivity.settingsView.getVisibility());
		SeekBar limit = (SeekBar) activity.findViewById(R.id.StorageLimitSeekBar);
		// 32000 MB is the default limit.
		assertEquals(32000, limit.getProgress());
		// never under 100 MB; OK keeps it, Cancel doesn't
		shadowOf(limit).getOnSeekBarChangeListener().onProgressChanged(limit, 50, true);
		assertEquals("100 MB", text(activity, R.id.StorageLimitTextView));
		activity.findViewById(R.id.SettingsOKButton).performClick();
		assertEquals(100, MyDataStore.getInstance().storageLimitMegaByte);
		activity.showSettingsView();
		limit.setProgress(500);
		activity.findViewById(R.id.SettingsCancelButton).performClick();
		assertEquals(100, limit.getProgress());

		SeekBar seconds = (SeekBar) activity.findViewById(R.id.AutoFullscreenSecondsSeekBar);
		shadowOf(seconds).getOnSeekBarChangeListener().onProgressChanged(seconds, 0, true);
		assertEquals("Disabled", text(activity, R.id.AutoFullscreenSecondsTextView));

		// a chosen folder becomes the cache directory, one that can't be written is refused
		File folder = Files.createTempDirectory("cache").toFile();
		activity.findViewById(R.id.CacheDirectorySelectButton).performClick();
		// The dialog starts at the filesystem root, so each path component is opened in turn.
		for (String name : folder.getPath().substring(1).split("/"))
			pick(name);
		pick(null);
		assertEquals(new File(folder, "youtubestream"), MyFileManager.getCacheDir());
		activity.findViewById(R.id.CacheDirectorySelectButton).performClick();
		// /proc is listed but can't be written, so Select must be refused.
		pick("proc");
		assertEquals("The directory you selected is not accessible.", shadowOf(pick(null)).getTitle());
		assertEquals(new File(folder, "youtubestream"), MyFileManager.getCacheDir());
	}
}
