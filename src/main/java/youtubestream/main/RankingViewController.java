/*
 * Runs the app's web-based screens: five tab web views (home, search, playlists, contact,
 * settings) and a separate ranking web view, each configured by setupWebView. The constructor
 * builds each tab's start URL, then loads only the home tab and writes the local playlists and
 * settings pages into the cache directory. Remote URLs get device, version and locale parameters;
 * playlists and settings point at those local pages. Pages call back into native code through
 * custom URL schemes caught in shouldOverrideUrlLoading, and through a JavaScript object named
 * android whose addSelected turns selected videos into playlists in MyDataStore. Each web view's
 * tag holds its tab index, which both URL routing and the progress bars read.
 */
package youtubestream.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import youtubestream.data.MyDataStore;
import youtubestream.data.PlayList;
import youtubestream.data.VideoData;
import youtubestream.social.FacebookUtil;
import youtubestream.utils.ActionTracker;
import youtubestream.utils.MyCacheManager;
import youtubestream.utils.MyFileManager;

public class RankingViewController {

	public boolean expanded = false;

	/**
	 * The ranking overlay that holds webView; the close button hides it.
	 */
	public View view;

	/**
	 * Ranking web view; it is tagged with the search tab's index, so ranking URLs stay in it and
	 * it drives the search tab's progress bar.
	 */
	public WebView webView;
	/**
	 * Key under which the last ranking URL is kept in the "pref" shared preferences.
	 */
	public static final String LAST_RANKNG_URL = "LAST_RANKING_URL";

	public Button closeRankingViewButton;

	/**
	 * Buttons are looked up again and get new listeners on every setupWebView call, so their
	 * listeners act on the web view set up last.
	 */
	public Button selectAllButton;
	public Button deselectAllButton;
	/**
	 * Shown or hidden by the select: and noselect: URLs that any tab's page may send.
	 */
	public Button addFromRankingButton;

	
	/**
	 * True only after reset(); the close button saves the current URL only while this is set.
	 */
	private boolean ranking;
	/**
	 * Per-tab containers, indexed by the TAB_INDEX values, each holding a web view and a progress
	 * bar wrapper.
	 */
	public RelativeLayout[] webViewSetViews = new RelativeLayout[5];
	/**
	 * Static so delayed tasks and other tabs can load a URL into any tab's web view by index.
	 */
	public static WebView[] webViews;
	/**
	 * The TAB_INDEX values index webViewSetViews, webViews, progressBarWrappers, defaultUrls and
	 * TabViewController.loaded alike.
	 */
	static int TAB_INDEX_HOME = 0;
	static int TAB_INDEX_SEARCH = 1;
	static int TAB_INDEX_PLAYLISTS = 2;
	static int TAB_INDEX_CONTACT = 3;
	static int TAB_INDEX_SETTINGS = 4;

	
	/**
	 * Start URL per tab. Only the search entry is final here; the constructor replaces the others.
	 */
	private String[] defaultUrls = new String[] { "home",
			"http://app-backend.example/youtubestream/menu/search.php", "playlists", "contact",
			"settings" };
	
	/**
	 * Progress bar container per tab; onProgressChanged picks one by the web view's tag.
	 */
	private FrameLayout[] progressBarWrappers;

	/**
	 * Needs MainActivity.mainActivity set and its layout inflated, since every view is found
	 * through it.
	 */
	public RankingViewController() {

		view = MainActivity.mainActivity.findViewById(R.id.RankingView);

		webViewSetViews[TAB_INDEX_HOME] = (RelativeLayout) MainActivity.mainActivity.findViewById(R.id.HomeWebViewSetView);
		webViewSetViews[TAB_INDEX_SEARCH] = (RelativeLayout) MainActivity.mainActivity.findViewById(R.id.SearchWebViewSetView);
		webViewSetViews[TAB_INDEX_PLAYLISTS] = (RelativeLayout) MainActivity.mainActivity.findViewById(R.id.PlaylistsWebViewSetView);
		webViewSetViews[TAB_INDEX_CONTACT] = (RelativeLayout) MainActivity.mainActivity.findViewById(R.id.ContactWebViewSetView);
		webViewSetViews[TAB_INDEX_SETTINGS] = (RelativeLayout) MainActivity.mainActivity.findViewById(R.id.SettingsWebViewSetView);

		webViews = new WebView[5];
		progressBarWrappers = new FrameLayout[5];
		
		// Every query value is URL-encoded. If any step throws, for example the package lookup,
		// home and contact keep their placeholder entries.
		try {
			PackageManager manager = MainActivity.mainActivity.getPackageManager();
			String uniqueId = URLEncoder.encode(Settings.Secure.getString(MainActivity.mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID), "UTF-8");
			String ver = URLEncoder.encode(manager.getPackageInfo((MainActivity.mainActivity.getApplication().getPackageName()), 0).versionName, "UTF-8");
			String language = URLEncoder.encode(Locale.getDefault().getLanguage(), "UTF-8");
			String region = URLEncoder.encode(Locale.getDefault().getCountry(), "UTF-8");
			String manufacturer = URLEncoder.encode(Build.MANUFACTURER + " " + Build.MODEL, "UTF-8");

			defaultUrls[TAB_INDEX_HOME] = "http://app-backend.example/youtubestream/menu/home.php?udid=" + uniqueId + "&ver=" + ver + "&lng=" + language + "&rg=" + region;
			// The SDK level is an int, so it goes into the URL without encoding.
			defaultUrls[TAB_INDEX_CONTACT] = "http://master.app-backend.example/youtubestream/menu/contact2.php?ver=" + ver + "&ov=" + Build.VERSION.SDK_INT + "&lng=" + language + "&rg=" + region + "&dev=" + manufacturer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both tabs load files from the cache directory; their content is written by
		// preparePlaylistHtml and prepareSettingsHtml below.
		defaultUrls[TAB_INDEX_PLAYLISTS] = "file://" + getPlayListsHtmlPath();
		defaultUrls[TAB_INDEX_SETTINGS] = "file://" + getSettingsHtmlPath();

		// The tag and the progress wrapper are set before setupWebView, because routing and
		// progress callbacks read them.
		for (int i = 0; i < 5; i++) {
			webViewSetViews[i].setBackgroundColor(Color.parseColor("#000000"));
			webViews[i] = (WebView) webViewSetViews[i].findViewById(R.id.webview);
			webViews[i].setTag(i);
			progressBarWrappers[i] = (FrameLayout) webViewSetViews[i].findViewById(R.id.progress_bar_wrapper);
			setupWebView(webViews[i]);
			webViews[i].setTag(new Integer(i));
		}
		// the ranking pages are the search tab's; set up last, so the view's buttons act on it
		webView = (WebView) view.findViewById(R.id.RankingWebView);
		// With tag 1, a ranking link followed here routes to index 1, the same as its own, so it
		// is handled in place, while a home URL would be passed to tab 0.
		webView.setTag(TAB_INDEX_SEARCH);
		setupWebView(webView);
		
		// load only home for a first view. Others are loaded on demand
		load(TAB_INDEX_HOME);
		// The local pages are written after the home load starts; the playlists and settings tabs
		// are loaded only on demand, so the files exist by then.
		copyAssetsToCacheDir();
		preparePlaylistHtml();
		prepareSettingsHtml();
	}

	/**
	 * Shared hook called first by every reset variant; it does nothing at present.
	 */
	private void _reset_common() {
	}

	/**
	 * Restores the last saved ranking page, rewritten by getLastRankingUrl to the current script,
	 * or opens the default ranking page when none was saved.
	 */
	public void reset() {
		_reset_common();
		this.ranking = true;
		if (this.getLastRankingUrl() != null)
			webView.loadUrl(this.getLastRankingUrl());
		else
			webView.loadUrl("http://app-backend.example/youtubestream/ranking/ranking4.php?type=ranking");
	}

	/**
	 * Tokens are encoded as returned, without the empty-string substitution that
	 * resetForSearchAndRanking uses; any exception skips the load and leaves the previous page
	 * shown.
	 */
	public void resetForFriendStream() {
		_reset_common();
		String url = null;
		this.ranking = false;

		try {
			url = "http://app-backend.example/youtubestream/social/friends_list2.php?f_token=" + URLEncoder.encode(FacebookUtil.getAcessToken(), "UTF-8") + "&t_token=" + URLEncoder.encode(TwitterUtil.getTokenInServerFormat(), "UTF-8");
			webView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resetForSearch() {
		_reset_common();
		this.ranking = false;
		String url = null;
		try {
			url = "http://app-backend.example/youtubestream/ranking/ranking4.php?type=search";
			webView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets a missing token become an empty query value instead of stopping URL building.
	 */
	private String emptyStringIfNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Missing tokens become empty parameters, so this page still loads when a token is absent.
	 */
	public void resetForSearchAndRanking() {
		_reset_common();
		this.ranking = false;
		String url = null;
		try {
			String faceBookTokenEncoded = URLEncoder.encode(emptyStringIfNull(FacebookUtil.getAcessToken()), "UTF-8");
			String twitterTokenEncoded = URLEncoder.encode(emptyStringIfNull(TwitterUtil.getTokenInServerFormat()), "UTF-8");

			url = "http://app-backend.example/youtubestream/ranking/ranking_and_search.php?f_token=" + faceBookTokenEncoded + "&t_token=" + twitterTokenEncoded;
			webView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSettingsHtmlPath() {
		return MyFileManager.getCacheDir() + "/settings.html";
	}

	public String getPlayListsHtmlPath() {
		return MyFileManager.getCacheDir() + "/playlists.html" ;
	}

	/**
	 * Copies each listed asset byte for byte into the cache directory, next to the generated
	 * playlists and settings pages. A file that fails to open or write is skipped, and the loop
	 * goes on with the next one.
	 */
	public void copyAssetsToCacheDir() {
		String[] fileNames = { "header_logo.png", "edit.png", "title_bg.gif", "mini_ajax.js", "delete.png", "cancel.png", "br_next.png" };
		for (String fileName : fileNames) {
			AssetManager as = MainActivity.mainActivity.getResources().getAssets();
			BufferedReader br = null;
			try {
				InputStream is = as.open(fileName);
				FileOutputStream out = new FileOutputStream(MyFileManager.getCacheDir() + "/" + fileName);
				int len = 0;
				int MAX_BUFFER_SIZE = 4096;
				byte[] buffer = new byte[MAX_BUFFER_SIZE];
				// read returns the count filled or -1 at the end, and only len bytes are written,
				// so a short last chunk such as 1000 bytes is not padded to 4096.
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}

				out.close();
				is.close();
			} catch (IOException e) {
				// skip files that cannot be copied
				try {
					if (br != null)
						br.close();
				} catch (IOException e1) {}
			}
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {}
		}
	}	

	/**
	 * Reads the playlists template from the assets, builds one table block per playlist from
	 * MyDataStore, substitutes it for the list marker, expands script markers and overwrites the
	 * cache file. If the template cannot be read, the lines read so far, possibly none, are still
	 * processed and written.
	 */
	public void preparePlaylistHtml() {
		AssetManager as = MainActivity.mainActivity.getResources().getAssets();
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		try {
			InputStream is = as.open("playlists.html");
			br = new BufferedReader(new InputStreamReader(is));
			String line = null;

			// readLine drops line terminators, so each line gets one newline back.
			while ((line = br.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			try {
				if (br != null)
					br.close();
			} catch (IOException e1) {}
		}
		try {
			if (br != null)
				br.close();
		} catch (IOException e) {}

		String html = sb.toString();

		StringBuffer recentPlaylistHtmlBuffer = new StringBuffer();

		// Blocks follow the map's iteration order of playLists.
		for (PlayList playlist : MyDataStore.getInstance().playLists.values()) {

			recentPlaylistHtmlBuffer.append("<table id='id" + playlist.guid + "' class='table3'><tr><td><table><tr>");
			String checked = "";
			// The checkbox starts checked when the playlist is part of the current mix; clicks go
			// to the page's playlistCheckBoxClicked.
			if (MyDataStore.getInstance().currentPlayListMixIds.contains(playlist.guid)) {
				checked = "checked=checked";
			}
			recentPlaylistHtmlBuffer.append("<td><input type='checkbox' " + checked + " id='chkSelect_" + playlist.guid + "' name='chkSelect'  onclick='playlistCheckBoxClicked(event.srcElement, \"" + playlist.guid + "\");' />");
			// Hidden delete checkbox whose id is the bare guid, separate from the select checkbox.
			recentPlaylistHtmlBuffer.append("<input type='checkbox' style='display:none;' name='chkDelete' id='" + playlist.guid + "' /></td>");
			Iterator<VideoData> iterator = playlist.getVideos().iterator();
			// Only the first video's thumbnail is shown; a playlist with no videos gets no image
			// cell.
			if (iterator.hasNext()) {
				VideoData video = iterator.next();
				recentPlaylistHtmlBuffer.append("<td width=50 onclick='playlistTapped(\"" + playlist.guid + "\");'><img width='50' height='50' src='file://" + video.getThumbnailPath() + "'></td>");
			}
			recentPlaylistHtmlBuffer.append("<td onclick='playlistTapped(\"" + playlist.guid + "\");'><span id='span_" + playlist.guid + "' >");
			// The user-editable name is escaped before going into the HTML; the guid is inserted
			// as is.
			recentPlaylistHtmlBuffer.append(EscapeHtml.escape(playlist.tag));
			// Disk usage is divided by 1024 twice and shown with an MB suffix.
			recentPlaylistHtmlBuffer.append("</span><br/><span style='font-size:small;color:#aaaaaa;'>" + (playlist.getDiskUsage() / 1024 / 1024) + "MB</span>");
			recentPlaylistHtmlBuffer.append("</td>");
			recentPlaylistHtmlBuffer.append("</tr></table></table><hr class='thin' />");

			// Appended once per playlist, so any playlist hides the "no playlist" element; with an
			// empty map it stays visible.
			recentPlaylistHtmlBuffer.append("<STYLE type='text/css'>#divNoPlayList{display:none;}</STYLE>");
		}

		html = html.replace("##RECENT_PLAYED_LIST##", recentPlaylistHtmlBuffer.toString());
		// expand the template's <# ... #> markers into dw() script calls
		html = html.replaceAll("<#", "<SCRIPT LANGUAGE='JavaScript'>dw(\"");
		// For example, <#Settings#> becomes <SCRIPT
		// LANGUAGE='JavaScript'>dw("Settings");</script>. The markers contain no regex
		// metacharacters, so replaceAll matches them literally.
		html = html.replaceAll("#>", "\");</script>");

		// Written through OutputStreamWriter with the platform default charset, replacing any
		// earlier file.
		try {
			FileOutputStream fout = new FileOutputStream(this.getPlayListsHtmlPath());

			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fout));

			out.write(html);
			out.flush();
			out.close();
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same read, marker expansion and write as preparePlaylistHtml, without per-playlist content,
	 * so the result depends only on the asset.
	 */
	public void prepareSettingsHtml() {
		AssetManager as = MainActivity.mainActivity.getResources().getAssets();
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		try {
			InputStream is = as.open("settings.html");
			br = new BufferedReader(new InputStreamReader(is));
			String line = null;

			while ((line = br.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			try {
				if (br != null)
					br.close();
			} catch (IOException e1) {}
		}
		try {
			if (br != null)
				br.close();
		} catch (IOException e) {}

		String html = sb.toString();
		html = html.replaceAll("<#", "<SCRIPT LANGUAGE='JavaScript'>dw(\"");
		html = html.replaceAll("#>", "\");</script>");

		try {
			FileOutputStream fout = new FileOutputStream(this.getSettingsHtmlPath());

			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fout));

			out.write(html);
			out.flush();
			out.close();
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int getWebViewIndexToHandle(String url, int originalIndex) {
		if (url.contains("/youtubestream/menu/home.php"))
			return TAB_INDEX_HOME;

		if (url.contains("/youtubestream/ranking/") || url.contains("/youtubestream/menu/search.php"))
			return TAB_INDEX_SEARCH;
		
		if (url.startsWith("playlist://"))
			return TAB_INDEX_PLAYLISTS;

		return originalIndex;
	}

	/**
	 * Regenerates the playlists page before loading that tab so it reflects current data, and
	 * records the tab as loaded for TabViewController.
	 */
	public void load(int index) {
		if (index == TAB_INDEX_PLAYLISTS)
			preparePlaylistHtml();
		
		webViews[index].loadUrl(defaultUrls[index]);
		TabViewController.loaded[index] = true;
	}

	/**
	 * Applied to each of the six web views: no page caching, JavaScript on, and the user agent
	 * prefixed with the language, e.g. "en;" followed by the default string. Each call also
	 * rebinds the four shared buttons to the web view passed in.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setupWebView(final WebView webView) {
		webView.setBackgroundColor(Color.parseColor("#000000"));
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		

		webView.getSettings().setJavaScriptEnabled(true);

		String lang = Locale.getDefault().getLanguage();
		webView.getSettings().setUserAgentString(lang + ";" + webView.getSettings().getUserAgentString());

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Gives the web view focus as each page starts.
				webView.requestFocus(View.FOCUS_DOWN);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}


			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				// Returning false leaves every key event to the WebView itself.
				return false;
			}

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            	// Tags are Integers set before setup, so the cast holds for these six web views.
            	int index = (Integer) view.getTag();
            	// For example, a ranking link tapped in the home tab gives index 0 and target 1,
            	// so the branch below takes over.
            	final int indexTohandle = getWebViewIndexToHandle(url, index);
            	System.out.println("shouldOverrideUrlLoading called");
            	if (index != indexTohandle)
                {
                    // the URL belongs to another tab: switch there and load it in that tab's web view
                    TabViewController.loaded[indexTohandle] = true;
                    Handler reloadWebviewHandler = new Handler();

					Runnable reloadWebViewTask = new Runnable() 
					{
						public void run() 
						{
							MainActivity.tabViewController.activateTabViewByIndex(indexTohandle); 
							webViews[indexTohandle].loadUrl(url);
						};
					};
					// The 10 ms post lets this callback return true first, so the current tab
					// keeps its page while the other tab is activated and loads the URL.
					reloadWebviewHandler.postDelayed(reloadWebViewTask, 10);
                    System.out.println("shouldOverrideUrlLoading delegated");
                    return true;
                }

                if (url.startsWith("ext://")) {
					Intent market_intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url.replaceAll("ext://", "http://")));
					MainActivity.mainActivity.startActivity(market_intent);
					return true;
				}

                
				if (url.startsWith("market://")) {

					Intent market_intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					MainActivity.mainActivity.startActivity(market_intent);
					return true;
					
				}

				// The page reports whether any videos are selected; the add button follows that
				// state.
				if (url.startsWith("select:")) {
					addFromRankingButton.setVisibility(View.VISIBLE);
					return true;
				}

				if (url.startsWith("noselect:")) {
					addFromRankingButton.setVisibility(View.INVISIBLE);
					return true;
				}

				if (url.startsWith("openclassic:")) {
					MainActivity.mainActivity.showLocalSearchView();
					return true;
				}

				// Asks this web view's page for its title and selection and passes them to
				// android.addSelected below.
				if (url.startsWith("addselectedvideos:")) {
					webView.loadUrl("javascript:android.addSelected(document.title, getSelectedVideoIdsAndTitles())");
					return true;
				}
				
				// Adds or removes one playlist in the mix and saves; the page is not regenerated,
				// since its checkbox already shows the new state.
				if (url.startsWith("playliston://")) 
				{
					String guid = url.replaceAll("playliston://", "");
					MyDataStore.getInstance().currentPlayListMixIds.add(guid);
					MyDataStore.saveData();
					MainActivity.mainActivity.updateSearchResultView();
					return true;
				}
				if (url.startsWith("playlistoff://")) 
				{
					String guid = url.replaceAll("playlistoff://", "");
					MyDataStore.getInstance().currentPlayListMixIds.remove(guid);
					MyDataStore.saveData();
					MainActivity.mainActivity.updateSearchResultView();
					return true;
				}
				// A tapped playlist becomes the only one in the mix unless it is already part of
				// it, in which case the mix is kept. Playback then restarts: currentIndex is reset
				// to -1 and playNext and the playing view are posted to the UI thread.
				if (url.startsWith("playlist://")) {
					String guid = url.replaceAll("playlist://", "");
					if (MyDataStore.getInstance().currentPlayListMixIds.contains(guid) == false) 
					{
						MyDataStore.getInstance().currentPlayListMixIds.clear();
						MyDataStore.getInstance().currentPlayListMixIds.add(guid);
						MyDataStore.saveData();
						MainActivity.mainActivity.updateSearchResultView();
					}
					reloadPlaylistsView();
					MainActivity.currentIndex = -1;
					playNextInMainThread();
					showPlayingViewInMainThread();
					return true;
				}
				if (url.startsWith("renameplaylist://")) {
					
					String tmp= url.replaceAll("renameplaylist://", "");
					String guid =  tmp.split(",")[0];
					String s=tmp.split(",")[1];
					try {
						String newName = URLDecoder.decode(s, "UTF-8");
						PlayList playList = MyDataStore.getInstance().playLists.get(guid);
						playList.tag = newName;
						MyDataStore.saveData();
						preparePlaylistHtml();
						Handler reloadWebviewHandler = new Handler();

						Runnable reloadWebViewTask = new Runnable() 
						{
							public void run() 
							{
								load(TAB_INDEX_PLAYLISTS);
							};
						};
						// The regenerated page is reloaded after one second.
						reloadWebviewHandler.postDelayed(reloadWebViewTask, 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				// Takes a comma-separated guid list, drops each from both the mix and the
				// playlists, then purges cached files and rebuilds and reloads the page.
				if (url.startsWith("deleteplaylist://")) {
					String str = url.replaceAll("deleteplaylist://", "");
					for (String guid : str.split(","))
					{
						MyDataStore.getInstance().currentPlayListMixIds.remove(guid);
						MyDataStore.getInstance().playLists.remove(guid);
					}
					MyDataStore.saveData();
					MainActivity.mainActivity.updateSearchResultView();
					MyCacheManager.purgeFiles();
					preparePlaylistHtml();
					Handler reloadWebviewHandler = new Handler();

					Runnable reloadWebViewTask = new Runnable() 
					{
						public void run() 
						{
							load(TAB_INDEX_PLAYLISTS);
						};
					};
					reloadWebviewHandler.postDelayed(reloadWebViewTask, 1000);
					return true;
				}
				// Refreshes the native settings view before showing it.
				if (url.startsWith("cachepower://")) {
					MainActivity.settingsActivityHandler.updateInterface();
					MainActivity.settingsView.setVisibility(View.VISIBLE);
					return true;
				}
				if (url.startsWith("airstream://")) {
					MainActivity.airstreamViewController.openAirstream();
					return true;
				}
				// Any other URL is loaded by the WebView in place.
				return false;
			}

		});
		// Exposed to pages as "android"; addSelected receives the page title and the comma-joined
		// selection.
		final class JavascriptInterface {
			public void addSelected(final String title, String strSelectedVideoIdsAndTitles) {
				// first half of the list holds the ids, second half the URL-encoded titles
				String[] tmpIdsAndTitles = strSelectedVideoIdsAndTitles.split(",");

				final ArrayList<VideoData> selectedVideos = new ArrayList<VideoData>();

				// For example, "id1,id2,Title%201,Title%202" has length 4, so id1 gets "Title 1"
				// and id2 gets "Title 2"; with an odd length the last element is not used. A title
				// that fails to decode is left unset, but the video is still added.
				for (int i = 0; i < (tmpIdsAndTitles.length / 2); i++) {
					VideoData video = new VideoData();
					video.fileId = tmpIdsAndTitles[i];
					try {
						video.title = URLDecoder.decode(tmpIdsAndTitles[(tmpIdsAndTitles.length / 2) + i], "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					selectedVideos.add(video);
				}

				CharSequence[] items = { "Add to a new playlist", "Add to an existing playlist" };

				// With no playlists only the first option is offered, so case 1 below can assume
				// at least one playlist.
				if (MyDataStore.getInstance().playLists.isEmpty()) {
					items = new String[] { "Add to a new playlist" };
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
				builder.setTitle("Add");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:// add to a new one
								// Set an EditText view to get user input
							final EditText edtInput = new EditText(MainActivity.mainActivity);
							// The name field starts with the page title.
							edtInput.setText(title, TextView.BufferType.NORMAL);

							new AlertDialog.Builder(MainActivity.mainActivity).setIcon(R.drawable.icon).setTitle("A new playlist name").setView(edtInput)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// The new playlist becomes the only one in the mix, is
											// saved and confirmed, the action is logged, and
											// playback restarts from it.
											PlayList playList = new PlayList();
											playList.tag = edtInput.getText().toString();
											playList.setVideos(selectedVideos);
											MyDataStore.getInstance().playLists.put(playList.guid, playList);
											MyDataStore.getInstance().currentPlayListMixIds.clear();
											MyDataStore.getInstance().currentPlayListMixIds.add(playList.guid);
											MyDataStore.saveData();
											MainActivity.mainActivity.updateSearchResultView();

											AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
											builder.setTitle("Added");
											builder.setPositiveButton("OK", null);
											AlertDialog alert = builder.create();
											alert.show();
											ActionTracker.log(ActionTracker.ACTION_TRACK_ID_ADDED_FROM_RAKING, null);
											MainActivity.mainActivity.adjustListViews();
											reloadPlaylistsView();
											MainActivity.currentIndex = -1;
											playNextInMainThread();
											showPlayingViewInMainThread();
										}
									}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {

										}
									}).show();

							break;
						case 1:
							// Parallel lists in map order, so a dialog index maps to its playlist.
							final ArrayList<String> playListTitles = new ArrayList<String>();
							final ArrayList<PlayList> playLists = new ArrayList<PlayList>();
							// Serves only as a mutable holder for the chosen guid, since the
							// listeners can capture only final locals.
							final PlayList dummyPlayList = new PlayList();

							for (PlayList playList : MyDataStore.getInstance().playLists.values()) {
								playListTitles.add(playList.tag);
								playLists.add(playList);
							}
							
							// Matches the preselected item 0, so OK without a choice adds to the
							// first listed playlist.
							dummyPlayList.guid = playLists.get(0).guid;

							new AlertDialog.Builder(MainActivity.mainActivity).setIcon(R.drawable.icon).setTitle("Select a playlist")
									.setSingleChoiceItems(playListTitles.toArray(new String[] {}), 0, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dummyPlayList.guid = playLists.get(which).guid;
										}
									}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// The chosen playlist gets the videos, becomes the
											// only one in the mix, and playback restarts as in
											// case 0.
											PlayList targetPlayList = MyDataStore.getInstance().playLists.get(dummyPlayList.guid);

											for (VideoData video : selectedVideos) {
												targetPlayList.addVideo(video);
											}
											MyDataStore.getInstance().currentPlayListMixIds.clear();
											MyDataStore.getInstance().currentPlayListMixIds.add(targetPlayList.guid);
											MyDataStore.saveData();
											MainActivity.mainActivity.updateSearchResultView();
											AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
											builder.setTitle("Added");
											builder.setPositiveButton("OK", null);
											AlertDialog alert = builder.create();
											alert.show();
											ActionTracker.log(ActionTracker.ACTION_TRACK_ID_ADDED_FROM_RAKING, null);
											reloadPlaylistsView();
											MainActivity.mainActivity.adjustListViews();
											MainActivity.currentIndex = -1;
											playNextInMainThread();
											showPlayingViewInMainThread();
										}
									}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).show();
							break;
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		// The name must match the android. calls in the injected JavaScript.
		webView.addJavascriptInterface(new JavascriptInterface(), "android");
		
		// Page alerts appear as native dialogs that cannot be cancelled; OK confirms the result so
		// the page's alert() returns, and returning true marks the alert as handled.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(MainActivity.mainActivity).setTitle("javaScript dialog").setMessage(message)
						.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setCancelable(false).create().show();

				return true;
			};
			
			 @Override
			    public void onProgressChanged(WebView view, int progress) {
			        // hide the progress bar once the page has finished loading
			    	
			    	int tag = (Integer)view.getTag();
					// The wrapper is chosen by the web view's tag, so the ranking view, tagged 1,
					// shows or hides the search tab's bar.
					if (progress == 100) {
						progressBarWrappers[tag].setVisibility(View.GONE);
					} else {
						progressBarWrappers[tag].setVisibility(View.VISIBLE);
					}
				}

			 @Override
		            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		                // Page console messages go to standard output.
		                System.out.println(message);
		            }
		});

		selectAllButton = ((Button) MainActivity.mainActivity.findViewById(R.id.SelectAllFromRankingButton));
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Runs the page's selectAll() and swaps the two buttons so only one is visible.
				webView.loadUrl("javascript:selectAll();");
				deselectAllButton.setVisibility(View.VISIBLE);
				selectAllButton.setVisibility(View.GONE);
			}
		});

		deselectAllButton = ((Button) MainActivity.mainActivity.findViewById(R.id.DeselectAllFromRankingButton));
		deselectAllButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.loadUrl("javascript:deselectAll();");
				selectAllButton.setVisibility(View.VISIBLE);
				deselectAllButton.setVisibility(View.GONE);
			}
		});

		addFromRankingButton = ((Button) MainActivity.mainActivity.findViewById(R.id.AddFromRankingButton));
		addFromRankingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same JavaScript call as the addselectedvideos: URL.
				webView.loadUrl("javascript:android.addSelected(document.title, getSelectedVideoIdsAndTitles())");
			}
		});

		closeRankingViewButton = ((Button) MainActivity.mainActivity.findViewById(R.id.CloseRankingViewButton));
		closeRankingViewButton.setOnClickListener(new View.OnClickListener() {
			// Saves the URL only in ranking mode, then hides the overlay and the soft keyboard.
			public void onClick(View v) {
				MainActivity.mainActivity.adjustListViews();
				if (ranking)
					saveLastRankingUrl(webView.getUrl()); // save only in case of ranking
				view.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) MainActivity.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}
	/**
	 * Rebuilds the playlists page and reloads that tab after one second, through a Handler on the
	 * calling thread's looper.
	 */
	private void reloadPlaylistsView() {
		preparePlaylistHtml();
		Handler reloadWebviewHandler = new Handler();

		Runnable reloadWebViewTask = new Runnable() 
		{
			public void run() 
			{
				load(TAB_INDEX_PLAYLISTS);
			};
		};
		reloadWebviewHandler.postDelayed(reloadWebViewTask, 1000);
	}

	/**
	 * Both helpers post to the UI thread in call order, so playNext is posted before the switch to
	 * the playing view; on the UI thread runOnUiThread runs the task at once.
	 */
	private void showPlayingViewInMainThread() {
		MainActivity.mainActivity.runOnUiThread(new ShowPlayingViewRunner());
	}

	private void playNextInMainThread() {
		MainActivity.mainActivity.runOnUiThread(new PlayNextRunner());
	}

	/**
	 * Returns null when nothing was saved. Older script names are rewritten, e.g.
	 * ranking2.php?type=ranking becomes ranking4.php?type=ranking.
	 */
	public String getLastRankingUrl() {
		SharedPreferences pref = MainActivity.mainActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
		String url = pref.getString(this.LAST_RANKNG_URL, null);
		// enforce to use the latest ranking php
		String latestPhp = "ranking4.php";
		if (url != null) {
			url = url.replace("ranking2.php", latestPhp).replace("ranking3.php", latestPhp);
		}
		return url;
	}

	/**
	 * commit writes the preference synchronously before returning.
	 */
	public void saveLastRankingUrl(String url) {
		SharedPreferences pref = MainActivity.mainActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);

		SharedPreferences.Editor e = pref.edit();
		e.putString(this.LAST_RANKNG_URL, url);
		e.commit();
	}

	/**
	 * Runnable so showPlayingViewInMainThread can post it to the UI thread.
	 */
	class ShowPlayingViewRunner implements Runnable {

		public void run() {
			TabViewController.navToPlayingView();
		}
	}

	/**
	 * No-op.
	 */
	public void updateInterface() {
	}

	class PlayNextRunner implements Runnable {

		public void run() {
			MainActivity.mainActivity.playNext();
		}

	}
}
