/*
 * Covers MainActivity's web tabs: tab switching and reloading, the playlist and settings pages
 * written as local HTML, and the custom URL schemes their links use. It also covers adding ranking
 * selections through the JavaScript bridge, the opening page's route into the ranking view, and
 * the options menu. Every test starts its own activity after @Before has put a StandInServer in
 * place as proxy. Short helpers read visibility, the last loaded URL and the latest dialog, and
 * hand a URL to a web view's client as a tapped link would. menu builds the activity's options
 * menu into a RoboMenu and walks it by title.
 */
package youtubestream;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.android.R;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import youtubestream.data.MyDataStore;
import youtubestream.data.PlayList;
import youtubestream.data.VideoData;
import youtubestream.drumview.DrumViewRenderer;
import youtubestream.main.MainActivity;
import youtubestream.social.FacebookUtil;
import youtubestream.stubs.StandInServer;
import youtubestream.utils.MyFileManager;

@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {

	/**
	 * Prefix of the backend pages that the tabs are expected to load.
	 */
	static final String BASE = "http://app-backend.example/youtubestream/";
	/**
	 * The exact javascript: URL expected to be loaded when selected videos are added, passing the
	 * page title and the selection to the bridge.
	 */
	static final String JS_ADD = "javascript:android.addSelected(document.title, getSelectedVideoIdsAndTitles())";
	MainActivity a;
	StandInServer server;

	@Before
	public void standIn() throws Exception {
		server = new StandInServer(Files.createTempDirectory("videos").toFile());
		server.useAsProxy(); // thumbnails go to the stand-in
	}

	@After
	public void stop() { server.stop(); }

	WebView web(int id) { return (WebView) a.findViewById(id).findViewById(R.id.webview); }
	/**
	 * Returns shouldOverrideUrlLoading's answer: true means the client handled the link itself and
	 * the web view does not load it.
	 */
	boolean go(WebView v, String url) { return shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, url); }
	String url(WebView v) { return shadowOf(v).getLastLoadedUrl(); }
	int vis(int id) { return a.findViewById(id).getVisibility(); }
	void click(int id) { a.findViewById(id).performClick(); }
	void idle(int ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
	AlertDialog dialog() { return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog(); }
	/**
	 * idle(0) runs the tasks already due without moving the clock.
	 */
	void ok() { dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle(0); }
	String read(String path) throws Exception { return Files.readString(new File(path).toPath()); }
	/**
	 * getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the next
	 * started activity.
	 */
	String started() { return shadowOf(a).getNextStartedActivity().getData().toString(); }

	// chooses an entry of the options menu that the activity makes, through its submenus
	void menu(String... titles) {
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		MenuItem item = null;
		for (String title : titles) {
			// Each title is found in the current menu before moving into its submenu; for
			// menu("Search", "Ranking") "Search" is found, its submenu searched for "Ranking", and
			// that last item selected.
			item = ((RoboMenu) menu).findMenuItem(title);
			menu = item.getSubMenu();
		}
		a.onOptionsItemSelected(item);
	}

	/**
	 * The playlist is stored in MyDataStore but not added to the current mix.
	 */
	PlayList playList(String tag, int type, String fileId) {
		VideoData v = new VideoData();
		v.fileType = type;
		v.fileId = fileId;
		PlayList p = new PlayList();
		p.tag = tag;
		p.addVideo(v);
		MyDataStore.getInstance().playLists.put(p.guid, p);
		return p;
	}

	@Test
	public void tabsSwitchLoadOnceReloadWhenTappedAgainAndHandOnLinks() {
		a = AppHost.start().get();
		click(R.id.CloseOpeningViewButton);
		assertEquals(INVISIBLE, MainActivity.openingLayout.getVisibility());
		click(R.id.ContactButton);
		// The contact page is expected to carry ver, ov, lng, rg and dev in its query, and the
		// contact button switches to its "on" drawable.
		assertTrue(url(web(R.id.ContactWebViewSetView)).contains("/contact2.php?ver=1.0&ov=35&lng=en&rg=US&dev="));
		assertEquals(R.drawable.contact_on, shadowOf(a.findViewById(R.id.ContactButton).getBackground()).getCreatedFromResId());

		WebView search = web(R.id.SearchWebViewSetView);
		click(R.id.SearchButton);
		assertEquals(BASE + "menu/search.php", url(search));
		// A page opened inside the search tab survives a switch to Home and back, but tapping
		// Search again while it is active reloads the base search page.
		search.loadUrl(BASE + "menu/search.php?p=2");
		click(R.id.HomeButton);
		click(R.id.SearchButton);
		assertEquals(BASE + "menu/search.php?p=2", url(search));
		click(R.id.SearchButton);
		assertEquals(BASE + "menu/search.php", url(search));

		click(R.id.HomeButton);
		// True means the home tab's client took the link itself; 20 ms later the search tab is
		// expected to show and hold that ranking URL.
		assertTrue(go(web(R.id.HomeWebViewSetView), BASE + "ranking/ranking4.php?type=new"));
		idle(20);
		assertEquals(VISIBLE, vis(R.id.SearchWebViewSetView));
		assertEquals(BASE + "ranking/ranking4.php?type=new", url(search));
	}

	@Test
	public void playlistsPageListsTheStoreAndItsLinksChangeIt() throws Exception {
		a = AppHost.start().get();
		// The tag holds characters that HTML must escape next to $ and a backslash, which are
		// expected to come through unchanged.
		PlayList local = playList("<Rock> & $1 \\ roll", VideoData.VIDEO_TYPE_LOCALFILE, "/sdcard/a.mp4");
		PlayList old = playList("Old", VideoData.VIDEO_TYPE_YOUTUBE, "yt1");
		// A cache file named after the video id; deleting the playlist is expected to remove it.
		File cached = new File(MyFileManager.getCacheDir(), "yt1.mgx");
		cached.createNewFile();
		click(R.id.PlaylistsButton);
		WebView page = web(R.id.PlaylistsWebViewSetView);
		String path = a.rankingViewController.getPlayListsHtmlPath();
		assertEquals("file://" + path, url(page));
		String html = read(path);
		assertTrue(html.contains(">&lt;Rock&gt; &amp; $1 \\ roll</span>") && html.contains("dw(\"No playlists yet"));
		// A YouTube video's thumbnail is referenced by its local file path.
		assertTrue(html.contains("src='file://" + MyDataStore.getVideoFromId("yt1").getThumbnailPath() + "'"));
		assertTrue(new File(MyFileManager.getCacheDir(), "mini_ajax.js").exists());

		// Turning both lists on gives a mix of 2 videos; turning the local one off leaves only the
		// old list's id in the mix.
		go(page, "playliston://" + local.guid);
		go(page, "playliston://" + old.guid);
		assertEquals(2, a.videoDataAdapter.getCount());
		go(page, "playlistoff://" + local.guid);
		assertEquals(Arrays.asList(old.guid), MyDataStore.getInstance().currentPlayListMixIds);

		// Opening one list makes it the single playlist, starts its first video and shows the
		// playing view after a second.
		go(page, "playlist://" + local.guid);
		assertEquals(local, a.getSinglePlayList());
		assertEquals("/sdcard/a.mp4", a.currentVideo.fileId);
		idle(1000);
		assertEquals(VISIBLE, vis(R.id.PlayingView));

		// The host holds the guid, a comma and the URL-encoded name: "Rock%20%26%20roll" becomes
		// "Rock & roll", and the page is rewritten with the ampersand escaped.
		go(page, "renameplaylist://" + local.guid + ",Rock%20%26%20roll");
		assertEquals("Rock & roll", local.tag);
		assertTrue(read(path).contains(">Rock &amp; roll</span>"));
		go(page, "deleteplaylist://" + old.guid);
		assertNull(MyDataStore.getInstance().playLists.get(old.guid));
		assertFalse(cached.exists());
		// A fresh start loads the store again, so the renamed tag must have been saved.
		a = AppHost.start().get(); // saved, and loaded at the start
		assertEquals("Rock & roll", MyDataStore.getInstance().playLists.get(local.guid).tag);
	}

	@Test
	public void settingsPageOpensCacheSettingsAndAirstream() throws Exception {
		a = AppHost.start().get();
		click(R.id.SettingsButton);
		WebView page = web(R.id.SettingsWebViewSetView);
		String path = a.rankingViewController.getSettingsHtmlPath();
		assertEquals("file://" + path, url(page));
		assertTrue(read(path).contains("dw(\"Cache"));
		// Both schemes are handled by the client: cachepower opens the settings view and airstream
		// is expected to raise the Wi-Fi alert.
		assertTrue(go(page, "cachepower://"));
		assertEquals(VISIBLE, MainActivity.settingsView.getVisibility());
		assertTrue(go(page, "airstream://"));
		assertEquals("Airstreaming requires a Wifi connection.", shadowOf(dialog()).getTitle());
	}

	@Test
	public void addFromTheRankingMakesOrExtendsAPlaylistThatPlays() throws Exception {
		a = AppHost.start().get();
		MyDataStore.getInstance().cacheEnabled = false; // no download
		WebView ranking = (WebView) a.findViewById(R.id.RankingWebView);
		// select: and noselect: show and hide the add button; pressing it loads JS_ADD into the
		// ranking page.
		go(ranking, "select:");
		assertEquals(VISIBLE, vis(R.id.AddFromRankingButton));
		click(R.id.AddFromRankingButton);
		assertEquals(JS_ADD, url(ranking));
		go(ranking, "noselect:");
		assertEquals(INVISIBLE, vis(R.id.AddFromRankingButton));
		WebView search = web(R.id.SearchWebViewSetView);
		go(search, "addselectedvideos:");
		assertEquals(JS_ADD, url(search));
		go(search, "openclassic:");
		assertEquals(VISIBLE, vis(R.id.SearchView));
		go(search, "ext://example.org/x");
		assertEquals("http://example.org/x", started());
		go(search, "market://details?id=x");
		assertEquals("market://details?id=x", started());

		// The bridge is reached reflectively, and setAccessible lets the call through even if the
		// bridge's class is not public.
		Object android = shadowOf(ranking).getJavascriptInterface("android");
		Method add = android.getClass().getMethod("addSelected", String.class, String.class);
		add.setAccessible(true);
		// The list "id1,id2,One%20%26,Two" is expected to be read as two ids followed by their two
		// URL-encoded titles, so id1 gets the title "One &".
		add.invoke(android, "Top", "id1,id2,One%20%26,Two");
		// Item 0 makes a new playlist whose name field is prefilled with the page title "Top".
		shadowOf(dialog()).clickOnItem(0); // a new playlist
		assertEquals("Top", ((EditText) shadowOf(dialog()).getView()).getText().toString());
		ok();
		PlayList top = a.getSinglePlayList();
		assertEquals(Arrays.asList("id1", "id2"), top.videoIds);
		assertEquals("One &", MyDataStore.getVideoFromId("id1").title);
		assertEquals("id1", a.currentVideo.fileId);
		idle(1000);
		assertEquals(VISIBLE, vis(R.id.PlayingView));

		// With the mix cleared, adding to the existing list (item 1) is expected to append id3 to
		// "Top", make it the single list again with 3 videos and leave id1 playing.
		MyDataStore.getInstance().currentPlayListMixIds.clear();
		add.invoke(android, "More", "id3,Three");
		shadowOf(dialog()).clickOnItem(1); // an existing one
		ok();
		assertEquals(top, a.getSinglePlayList());
		assertEquals(3, a.videoDataAdapter.getCount());
		assertEquals("id1", a.currentVideo.fileId);
	}

	@Test
	public void openingLinkShowsTheLastRankingAndCloseKeepsOnlyARanking() throws Exception {
		// The stored value points at ranking2, yet the opening URL and the ranking view are
		// expected to carry the ranking4 ranking URL.
		RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putString("LAST_RANKING_URL", BASE + "ranking/ranking2.php?type=ranking").commit();
		a = AppHost.start().get();
		String last = BASE + "ranking/ranking4.php?type=ranking";
		WebView opening = (WebView) a.findViewById(R.id.openingWebView);
		assertTrue(url(opening).endsWith("&rankingurl=" + URLEncoder.encode(last, "UTF-8")));
		go(opening, "market://details?id=x");
		assertEquals("market://details?id=x", started());
		// This link closes the opening layout and opens the ranking view on the last ranking.
		go(opening, "http://app-server.example/youtubestream/ranking.php");
		assertEquals(INVISIBLE, MainActivity.openingLayout.getVisibility());
		assertEquals(VISIBLE, vis(R.id.RankingView));
		WebView ranking = (WebView) a.findViewById(R.id.RankingWebView);
		assertEquals(last, url(ranking));

		// Select all and deselect all each run a JavaScript function in the ranking page.
		click(R.id.SelectAllFromRankingButton);
		assertEquals("javascript:selectAll();", url(ranking));
		click(R.id.DeselectAllFromRankingButton);
		assertEquals("javascript:deselectAll();", url(ranking));

		// Closing saves the page then shown, including "&p=2", as the last ranking; after
		// resetForSearch a second close is expected not to overwrite it.
		ranking.loadUrl(last + "&p=2");
		click(R.id.CloseRankingViewButton);
		assertEquals(GONE, vis(R.id.RankingView));
		assertEquals(last + "&p=2", a.rankingViewController.getLastRankingUrl());
		a.rankingViewController.resetForSearch();
		click(R.id.CloseRankingViewButton);
		assertEquals(last + "&p=2", a.rankingViewController.getLastRankingUrl());
		// With the preferences cleared, showing the ranking is expected to load the base ranking4
		// URL, not the paged one the controller reports.
		a.getSharedPreferences("pref", 0).edit().clear().commit();
		a.showRankingViewForRanking();
		assertEquals(last, url(ranking));
	}

	@Test
	public void menuShowsTheRankingViewOnEachPageAndTogglesTheDrumView() throws Exception {
		a = AppHost.start().get();
		a.showSettingsView();
		// A Facebook sign-in supplies the f_token part that the social pages' URLs are expected to
		// carry.
		click(R.id.ShowFacebookConfigurationView);
		((EditText) shadowOf(dialog()).getView()).setText("Bob");
		ok();
		String token = "?f_token=" + URLEncoder.encode(FacebookUtil.getAcessToken(), "UTF-8") + "&t_token=oauth_token";
		WebView ranking = (WebView) a.findViewById(R.id.RankingWebView);
		// The Search submenu items open the ranking view on their own pages and hide the opening
		// layout.
		menu("Search", "Search");
		assertEquals(VISIBLE, vis(R.id.RankingView));
		assertEquals(INVISIBLE, MainActivity.openingLayout.getVisibility());
		assertEquals(BASE + "ranking/ranking4.php?type=search", url(ranking));
		menu("Search", "Search and ranking");
		assertTrue(url(ranking).startsWith(BASE + "ranking/ranking_and_search.php" + token));
		menu("Search", "Show Friends stream");
		assertTrue(url(ranking).startsWith(BASE + "social/friends_list2.php" + token));
		menu("Search", "Ranking");
		// A ranking page open at close time is the one the Ranking item brings back later.
		ranking.loadUrl(BASE + "ranking/ranking4.php?type=new");
		click(R.id.CloseRankingViewButton);
		menu("Search", "Ranking");
		assertEquals(VISIBLE, vis(R.id.RankingView));
		assertEquals(BASE + "ranking/ranking4.php?type=new", url(ranking));

		// The Drum item toggles the drum view, which is expected to hold a DrumViewRenderer in its
		// mRenderer field.
		menu("Drum");
		assertEquals(VISIBLE, vis(R.id.DrumView));
		assertTrue(ReflectionHelpers.getField(a.findViewById(R.id.DrumView), "mRenderer") instanceof DrumViewRenderer);
		menu("Drum");
		assertEquals(GONE, vis(R.id.DrumView));
	}
}
