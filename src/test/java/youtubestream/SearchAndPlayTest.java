/*
 * Drives MainActivity under Robolectric through keyword search, playback, edit mode and
 * auto-fullscreen. It runs against a StandInServer fed from a temporary folder holding three video
 * and thumbnail pairs. setUp writes the files before the server and activity start, and tearDown
 * stops the server. The helpers type a keyword, wait until the adapter holds the expected count
 * with no dialog still showing, and fetch list rows only after the main looper has drained.
 * Several checks read static fields of MainActivity and SearchActivity and the MyDataStore
 * singleton, so state is shared through those classes rather than through the activity instance
 * alone.
 */
package youtubestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.facebook.android.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import youtubestream.data.MyDataStore;
import youtubestream.data.VideoData;
import youtubestream.main.MainActivity;
import youtubestream.main.SearchActivity;
import youtubestream.stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchAndPlayTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards; its root is the
	 * directory the server is built on.
	 */
	@Rule
	public TemporaryFolder videos = new TemporaryFolder();
	private StandInServer server;
	/**
	 * Replaced in every setUp, so each test works on a freshly started activity.
	 */
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Two names begin with "cat" and one with "dog", so "cat" is expected to find 2 videos,
		// "dog" 1 and an empty keyword all 3; the contents are only zero bytes of fixed length.
		for (String name : new String[] { "cat_a", "cat_b", "dog_c" }) {
			Files.write(new File(videos.getRoot(), name + ".mp4").toPath(), new byte[200]);
			Files.write(new File(videos.getRoot(), name + ".jpg").toPath(), new byte[50]);
		}
		// The files exist before the server is built, and useAsProxy runs before AppHost.start, so
		// the activity already starts with the proxy in place.
		server = new StandInServer(videos.getRoot());
		server.useAsProxy();
		activity = AppHost.start().get();
	}

	@After
	public void tearDown() {
		// @After runs whether the test passed or failed, so the server is stopped after every
		// test.
		server.stop();
	}

	/**
	 * Opens the search panel, fills the keyword field and sends Enter; it returns without waiting
	 * for results, so callers that need them use search instead.
	 */
	private void type(String keyword) {
		activity.findViewById(R.id.AASearchButton).performClick();
		EditText keywordEditText = (EditText) activity.findViewById(R.id.KeywordEditText);
		keywordEditText.setText(keyword);
		// A down and an up event together make one full key press, as a keyboard would send.
		keywordEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		keywordEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * The wait ends only when both hold: the adapter has exactly count items and no dialog that
	 * was shown is still showing, so a result arriving while a dialog is open does not end it.
	 */
	private void search(String keyword, int count) throws Exception {
		type(keyword);
		AppHost.waitFor(() -> activity.videoDataAdapter.getCount() == count
				&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	private View row(int position) {
		// Running the queued main-looper work first lets pending list updates reach the view;
		// getChildAt counts visible children, so the position matches the adapter position only
		// while the list is unscrolled.
		shadowOf(Looper.getMainLooper()).idle();
		return MainActivity.searchResultView.getChildAt(position);
	}

	/**
	 * A "cat" search is expected to replace the store's playlists with a single one named after
	 * the keyword, holding cat_a then cat_b, to hide the search panel and to put the activity's
	 * adapter on the result list.
	 */
	@Test
	public void aKeywordListsTheMatchingVideosAsTheCurrentPlaylist() throws Exception {
		search("cat", 2);
		assertEquals(1, MyDataStore.getInstance().playLists.size());
		assertEquals("Search result for cat", activity.getSinglePlayList().tag);
		assertEquals("cat_a", activity.videoDataAdapter.getItem(0).fileId);
		assertEquals("cat_b", activity.videoDataAdapter.getItem(1).title);
		assertEquals(View.GONE, activity.findViewById(R.id.SearchView).getVisibility());
		assertTrue(MainActivity.searchResultView.getAdapter() == activity.videoDataAdapter);
	}

	/**
	 * With Wi-Fi and mobile both marked disconnected, typing a keyword is expected to raise the
	 * connection alert and never set the searching flag; type is used rather than search because
	 * no results would ever arrive to end its wait.
	 */
	@Test
	public void withoutAConnectionTheAlertShowsAndNothingIsSearched() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			shadowOf(cm.getNetworkInfo(type)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		type("cat");
		assertEquals("An internet connection required.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// searching is static on SearchActivity, so it is read from the class and not from an
		// instance.
		assertFalse(SearchActivity.searching);
	}

	@Test
	public void playingWalksTheListWithHighlightAndThumbnails() throws Exception {
		// The playing view is opened and one second of looper time passes before the search, so
		// the search runs with that view already showing.
		activity.findViewById(R.id.NavToPlayingViewButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		search("", 3);
		final ImageView thumbnail = (ImageView) row(0).findViewById(R.id.VideoThumbnailView);
		// The thumbnail counts as loaded once the first row shows a bitmap decoded from a stream.
		AppHost.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
				&& shadowOf(((BitmapDrawable) thumbnail.getDrawable()).getBitmap()).getCreatedFromStream() != null);
		VideoData first = activity.videoDataAdapter.getItem(0);
		// A fresh getView with no view to reuse is expected to decode the bitmap from the video's
		// thumbnail path, so after the first load the image is read from that file.
		ImageView again = (ImageView) activity.videoDataAdapter.getView(0, null, MainActivity.searchResultView)
				.findViewById(R.id.VideoThumbnailView);
		assertEquals(first.getThumbnailPath(),
				shadowOf(((BitmapDrawable) again.getDrawable()).getBitmap()).getCreatedFromPath());

		// Three presses of the same button: the first starts cat_a and highlights row 0, the
		// second pauses and shows the play drawable, the third resumes.
		activity.findViewById(R.id.PlayPauseButton).performClick();
		assertEquals("cat_a", activity.currentVideo.fileId);
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.PlayingHighlightImageView).getVisibility());
		assertTrue(activity.videoPlayService.mMediaPlayer.isPlaying());
		activity.findViewById(R.id.PlayPauseButton).performClick();
		assertFalse(activity.videoPlayService.mMediaPlayer.isPlaying());
		assertEquals(R.drawable.control_playback_play,
				shadowOf(activity.findViewById(R.id.PlayPauseButton).getBackground()).getCreatedFromResId());
		activity.findViewById(R.id.PlayPauseButton).performClick();
		assertTrue(activity.videoPlayService.mMediaPlayer.isPlaying());

		// Next moves to cat_b, and the highlight moves with it from row 0 to row 1.
		activity.findViewById(R.id.PlayNextButton).performClick();
		assertEquals("cat_b", activity.currentVideo.fileId);
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.PlayingHighlightImageView).getVisibility());
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.PlayingHighlightImageView).getVisibility());
		// Advancing the clock 61 seconds without any press is expected to move playback on from
		// cat_b to dog_c.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("dog_c", activity.currentVideo.fileId);
		// a new list: the highlight follows the playing video and Next goes on from it
		search("dog", 1);
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.PlayingHighlightImageView).getVisibility());
		// dog_c, still playing, is not in the "cat" list, so Next is expected to land on cat_a,
		// the first entry.
		search("cat", 2);
		activity.findViewById(R.id.PlayNextButton).performClick();
		assertEquals("cat_a", activity.currentVideo.fileId);

		// Leaving the playing view shows TabView and sets PlayingView to GONE.
		activity.findViewById(R.id.NavToTabViewButton).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.TabView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.PlayingView).getVisibility());
		// the service's end releases its player
		MediaPlayer player = activity.videoPlayService.mMediaPlayer;
		activity.videoPlayService.onDestroy();
		// END is the state ShadowMediaPlayer reports after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	/**
	 * In edit mode a row click selects instead of playing; Delete then removes the selected cat_b
	 * from both the adapter and the playlist, and a second Edit press leaves the mode, after which
	 * a row click plays.
	 */
	@Test
	public void editModeSelectsAndRemovesVideos() throws Exception {
		search("cat", 2);
		activity.findViewById(R.id.EditButton).performClick();
		// Position 1 with id 1 targets cat_b, the second row; no view is passed.
		MainActivity.searchResultView.performItemClick(null, 1, 1);
		// A freshly made row is checked, so the selection mark must come from the adapter's own
		// state.
		View row = activity.videoDataAdapter.getView(1, null, MainActivity.searchResultView);
		assertEquals(View.VISIBLE, row.findViewById(R.id.VideoThumbnailSelectedView).getVisibility());
		assertEquals(null, activity.currentVideo);
		activity.findViewById(R.id.DeleteButton).performClick();
		assertEquals(1, activity.videoDataAdapter.getCount());
		assertEquals("cat_a", activity.getSinglePlayList().getVideos().get(0).fileId);
		activity.findViewById(R.id.EditButton).performClick();
		MainActivity.searchResultView.performItemClick(null, 0, 0);
		assertEquals("cat_a", activity.currentVideo.fileId);
	}

	@Test
	public void fullscreenAfterTheSetSecondsAndNeverForZero() throws Exception {
		search("cat", 2);
		SeekBar seconds = (SeekBar) activity.findViewById(R.id.AutoFullscreenSecondsSeekBar);
		// The listener is called directly with fromUser true, as a drag would call it; the
		// progress value is the number of seconds.
		shadowOf(seconds).getOnSeekBarChangeListener().onProgressChanged(seconds, 3, true);
		activity.findViewById(R.id.PlayPauseButton).performClick();
		View list = activity.findViewById(R.id.ListViewsContainer);
		// The 2 s and 1 s steps bracket the 3 s delay: at 2 s the list still shows, and at 3 s in
		// total it is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, list.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, list.getVisibility());
		// Tapping the video brings the list back, and the toggle button hides and shows it in
		// turn.
		activity.findViewById(R.id.VideoView).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		activity.findViewById(R.id.FullScreenToggleButton).performClick();
		assertEquals(View.GONE, list.getVisibility());
		activity.findViewById(R.id.FullScreenToggleButton).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());

		// Progress 0 is expected to switch auto-fullscreen off, so even 30 s after the next video
		// starts the list stays visible.
		shadowOf(seconds).getOnSeekBarChangeListener().onProgressChanged(seconds, 0, true);
		activity.findViewById(R.id.PlayNextButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
