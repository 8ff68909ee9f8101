/*
 * Robolectric tests, each run over a fresh app and a StandInServer holding four 200-byte videos, a
 * to d. A lyrics image stored under a video's id shows while that video plays, and the web clip
 * view saves one only through its set button. Links from the related-videos page add videos to
 * every playlist in the mix. Airstreaming serves the cache directory over HTTP on port 12345, and
 * only while Wi-Fi is up.
 */
package youtubestream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.R;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import youtubestream.data.MyDataStore;
import youtubestream.data.PlayList;
import youtubestream.data.VideoData;
import youtubestream.main.MainActivity;
import youtubestream.stubs.StandInServer;
import youtubestream.utils.MyFileManager;

@RunWith(RobolectricTestRunner.class)
public class LyricsRelatedAirstreamTest {

	private StandInServer server;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		File folder = Files.createTempDirectory("videos").toFile();
		for (String id : new String[] { "a", "b", "c", "d" })
			Files.write(new File(folder, id + ".mp4").toPath(), new byte[200]);
		server = new StandInServer(folder);
		server.useAsProxy();
		activity = AppHost.start().get();
		MyDataStore.getInstance().cacheEnabled = false;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds a playlist whose videos use each id as both file id and title, stores it, appends it
	 * to the current mix, then refreshes the view so the adapter lists them.
	 */
	private PlayList playList(String... ids) {
		PlayList playList = new PlayList();
		for (String id : ids) {
			VideoData video = new VideoData();
			video.fileId = video.title = id;
			playList.addVideo(video);
		}
		MyDataStore.getInstance().playLists.put(playList.guid, playList);
		MyDataStore.getInstance().currentPlayListMixIds.add(playList.guid);
		activity.updateSearchResultView();
		return playList;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the bitmap behind the lyrics ImageView; after moving to a video with no image it is
	 * expected to be null.
	 */
	private Bitmap lyricsImage() {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.LyricsImageView)).getDrawable()).getBitmap();
	}

	@Test
	public void lyricsAreClippedAndShownForThePlayingVideo() throws Exception {
		playList("a", "b");
		// A 2x3 PNG in the app's files directory, named after video a's id, is the lyrics image
		// expected for a.
		OutputStream out = activity.openFileOutput("a.png", Context.MODE_PRIVATE);
		Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		click(R.id.PlayPauseButton);
		click(R.id.LyricsButton);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.LyricsView).getVisibility());
		assertEquals(3, lyricsImage().getHeight());
		// The first close leaves ScrollView01 shown; the test expects a second press before it is
		// hidden.
		click(R.id.CloseLyricsViewButton);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ScrollView01).getVisibility());
		click(R.id.CloseLyricsViewButton);
		assertEquals(View.GONE, activity.findViewById(R.id.ScrollView01).getVisibility());

		// the next video has no clip; closing the web clip view sets none
		click(R.id.PlayNextButton);
		assertNull(lyricsImage());
		click(R.id.SearchLyricsButton);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.WebClipView).getVisibility());
		assertEquals("http://www.google.com/search?q=b%20lyrics",
				shadowOf((WebView) activity.findViewById(R.id.LyricsWebView)).getLastLoadedUrl());
		// Closing without the set button must not save an image for b.
		click(R.id.CloseWebClipViewButton);
		assertEquals(View.GONE, activity.findViewById(R.id.WebClipView).getVisibility());
		assertFalse(new File(activity.getFilesDir(), "b.png").exists());

		click(R.id.SearchLyricsButton);
		click(R.id.LyricsSetButton);
		assertEquals(View.GONE, activity.findViewById(R.id.WebClipView).getVisibility());
		assertTrue(new File(activity.getFilesDir(), "b.png").exists());
		assertNotNull(lyricsImage());
	}

	/**
	 * The client must take the link over and show a progress dialog. Once the background add
	 * finishes, a different alert becomes the latest, the progress dialog is gone, and the new
	 * alert reports the add.
	 */
	private void addByLink(final WebView web, String url) throws Exception {
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
		assertFalse(progress.isShowing());
		assertEquals("Added to the list", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void relatedVideosAreAddedToEachPlaylistOfTheMix() throws Exception {
		PlayList first = playList("a");
		PlayList second = playList("b");
		click(R.id.PlayPauseButton);
		click(R.id.RelatedButton);
		assertEquals(View.VISIBLE, MainActivity.relatedVideosLayout.getVisibility());
		final WebView web = (WebView) activity.findViewById(R.id.RelatedVideosWebView);
		// The data provider is attached by background work, so the test polls before reading the
		// page, whose script calls dataProvider.getData().
		AppHost.waitFor(() -> shadowOf(web).getJavascriptInterface("dataProvider") != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("dataProvider.getData()"));
		Object provider = shadowOf(web).getJavascriptInterface("dataProvider");
		// setAccessible lets the reflective call through even when the provider's class isn't
		// public.
		Method getData = provider.getClass().getMethod("getData");
		getData.setAccessible(true);
		String related = (String) getData.invoke(provider);
		// The related page lists b with its thumbnail but not a, the video playing.
		assertTrue(related.contains("v=b") && related.contains("src=\"http://i.ytimg.com/vi/b/default.jpg\""));
		assertFalse(related.contains("v=a"));

		// A watch link adds its v id to each playlist in the mix; second already holds b, so b is
		// not added twice.
		addByLink(web, "http://videos.example/watch?v=b");
		assertEquals(Arrays.asList("a", "b"), first.videoIds);
		assertEquals(Arrays.asList("b"), second.videoIds);
		// addtolist takes comma-separated ids, trailing comma included, and appends them in order
		// to both playlists.
		addByLink(web, "addtolist:c,d,");
		assertEquals(Arrays.asList("a", "b", "c", "d"), first.videoIds);
		assertEquals(Arrays.asList("b", "c", "d"), second.videoIds);
		// b, c and d appear once per playlist: 4 + 3 = 7 rows.
		assertEquals(7, activity.videoDataAdapter.getCount());
		addByLink(web, "addtolist:zz,"); // YouTube doesn't know it: skipped
		assertEquals(Arrays.asList("b", "c", "d"), second.videoIds);

		click(R.id.CloseRelatedVideosViewButton);
		assertEquals(View.INVISIBLE, MainActivity.relatedVideosLayout.getVisibility());
	}

	/**
	 * Response code for a path on the local airstream port; a refused connection throws
	 * ConnectException.
	 */
	private int status(String path) throws Exception {
		return ((HttpURLConnection) new URL("http://127.0.0.1:12345" + path).openConnection()).getResponseCode();
	}

	@Test
	public void airstreamNeedsWifiThenServesFilesUntilClosed() throws Exception {
		playList("a");
		WebView settings = (WebView) activity.findViewById(R.id.SettingsWebViewSetView).findViewById(R.id.webview);
		// Without an active Wi-Fi network, the airstream link only shows an alert and starts no
		// server.
		assertTrue(shadowOf(settings).getWebViewClient().shouldOverrideUrlLoading(settings, "airstream://"));
		assertEquals("Airstreaming requires a Wifi connection.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(MainActivity.isAirstreaming);
		assertEquals(View.GONE, activity.findViewById(R.id.AirstreamView).getVisibility());
		try {
			status("/pom.xml");
			fail("no server without Wi-Fi");
		} catch (ConnectException e) {
		}

		// Makes Wi-Fi the connected active network and gives the Wi-Fi manager a configured
		// network and a connection address, which the status text then shows with the port.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		wifi.addNetwork(new WifiConfiguration());
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] { (byte) 192, (byte) 168, 1, 5 }));
		shadowOf(wifi).setConnectionInfo(info);
		try {
			shadowOf(settings).getWebViewClient().shouldOverrideUrlLoading(settings, "airstream://");
			assertEquals(View.VISIBLE, activity.findViewById(R.id.AirstreamView).getVisibility());
			assertEquals("Air-streaming at \n192.168.1.5:12345",
					((TextView) activity.findViewById(R.id.AirstreamStatusTextView)).getText().toString());
			// the cache directory's files, nothing else
			File cached = new File(MyFileManager.getCacheDir(), "a.mgx");
			Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
			assertArrayEquals(new byte[] { 1, 2, 3 }, new URL("http://127.0.0.1:12345/a.mgx").openStream().readAllBytes());
			assertEquals(404, status("/pom.xml"));

			click(R.id.AirstreamPlayNextButton);
			assertEquals("a", activity.currentVideo.fileId);
			boolean playing = MainActivity.isPlaying;
			click(R.id.AirstreamPlayPauseButton);
			assertEquals(!playing, MainActivity.isPlaying);
		} finally {
			// In finally, so the server is stopped even if a check fails, as the closing checks
			// expect.
			click(R.id.CloseAirstreamButton);
		}
		assertFalse(MainActivity.isAirstreaming);
		assertEquals(View.GONE, activity.findViewById(R.id.AirstreamView).getVisibility());
		try {
			status("/pom.xml");
			fail("stopped");
		} catch (ConnectException e) {
		}
	}
}
