/*
 * Exercises Twitter and Facebook sign-in, posting and logout, and playlist sharing, all through
 * the activity's settings dialogs. The StandInServer keeps twitter statuses and appServer
 * playlists and accounts, which the tests read back after each action. Facebook posts are read
 * from the static Facebook.posts list. Helpers click a view and return the latest alert dialog,
 * press a dialog button and drain the main looper, and build a one-video playlist that becomes the
 * current mix and starts playing. The Twitter sign-in helper relies on the configuration dialog's
 * view holding the login and password fields as its first two children.
 */
package youtubestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.android.R;

import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import youtubestream.data.MyDataStore;
import youtubestream.data.PlayList;
import youtubestream.data.VideoData;
import youtubestream.main.MainActivity;
import youtubestream.main.TwitterUtil;
import youtubestream.social.FacebookUtil;
import youtubestream.stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	private StandInServer server;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// The folder stays empty; these tests need no videos, only the server's twitter and
		// appServer records.
		server = new StandInServer(Files.createTempDirectory("videos").toFile());
		server.useAsProxy();
		activity = AppHost.start().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns the latest alert dialog after the click, which is an older one if the click showed
	 * none; tweet depends on that.
	 */
	private AlertDialog click(int id) {
		activity.findViewById(id).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Draining the looper lets work the button handler posted, such as the next dialog or a
		// view change, run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	// the click returns before Twitter answers; its dialog comes later
	private AlertDialog tweet() throws Exception {
		// The equality assert fails if a dialog appears during the click itself; the wait then
		// ends at the first dialog that differs from the earlier one, and that dialog is returned.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(before, click(R.id.TweetButton));
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void signInToTwitter(String login, String password) {
		// The dialog's view is a ViewGroup whose child 0 takes the login and child 1 the password,
		// so the order of the fields matters here.
		ViewGroup fields = (ViewGroup) shadowOf(click(R.id.ShowTwitterConfigurationButton)).getView();
		((EditText) fields.getChildAt(0)).setText(login);
		((EditText) fields.getChildAt(1)).setText(password);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
	}

	private void signInToFacebook(String name) {
		((EditText) shadowOf(click(R.id.ShowFacebookConfigurationView)).getView()).setText(name);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
	}

	// a saved playlist of one YouTube video, the current mix, playing
	private PlayList playOnePlaylist() {
		VideoData video = new VideoData();
		// "abc123" is the id later expected in the Facebook link and, as "0_abc123", in the shared
		// playlist's videoids.
		video.fileId = "abc123";
		video.title = "Song title";
		PlayList playList = new PlayList();
		playList.tag = "My list";
		playList.addVideo(video);
		// The list goes into the store and the current mix, and the result view is refreshed
		// before Play is pressed, so the press finds the video to play.
		MyDataStore.getInstance().playLists.put(playList.guid, playList);
		MyDataStore.getInstance().currentPlayListMixIds.add(playList.guid);
		activity.updateSearchResultView();
		activity.findViewById(R.id.PlayPauseButton).performClick();
		return playList;
	}

	@Test
	public void twitterAccountIsVerifiedTweetsAndLogsOut() throws Exception {
		// A non-empty login is expected to verify, store the name and a token that begins with the
		// user id and a hyphen, and show the name in settings.
		signInToTwitter("alice", "secret");
		assertEquals("Your twitter account has been verified.", title(ShadowAlertDialog.getLatestAlertDialog()));
		assertTrue(TwitterUtil.isLoggedIn());
		assertEquals("alice", TwitterUtil.getDisplayName());
		assertTrue(TwitterUtil.getToken().startsWith(TwitterUtil.getUserId() + "-"));
		assertEquals("alice", ((TextView) activity.findViewById(R.id.TwitterDisplayNameTextView)).getText().toString());

		// The tweet carries the playing video's title, and after a successful post the tweet view
		// turns INVISIBLE.
		playOnePlaylist();
		activity.findViewById(R.id.ShowTweetViewButton).performClick();
		assertEquals(View.VISIBLE, MainActivity.tweetView.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.FacebookPostButton).getVisibility());
		assertEquals("Your tweet has been successfully posted.", title(tweet()));
		assertEquals("Song title", server.twitter.statuses.get(0));
		assertEquals(View.INVISIBLE, MainActivity.tweetView.getVisibility());

		// Logout hides its own button and clears all four stored Twitter values to null.
		activity.findViewById(R.id.LogoutTwitterButton).performClick();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.LogoutTwitterButton).getVisibility());
		assertNull(TwitterUtil.getToken());
		assertNull(TwitterUtil.getTokenSecret());
		assertNull(TwitterUtil.getUserId());
		assertNull(TwitterUtil.getDisplayName());
	}

	@Test
	public void emptyLoginIsRefusedAndATweetWithoutAccountOffersTheSettings() throws Exception {
		// An empty login and password are refused; a tweet attempt without an account then offers
		// the settings through its positive button, and the server receives no status.
		signInToTwitter("", "");
		assertEquals("Your twitter account verification failed.", title(ShadowAlertDialog.getLatestAlertDialog()));
		assertTrue(!TwitterUtil.isLoggedIn());

		AlertDialog dialog = tweet();
		assertEquals("Could not tweet. Please verify the twitter account.", title(dialog));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, MainActivity.settingsView.getVisibility());
		assertTrue(server.twitter.statuses.isEmpty());
	}

	@Test
	public void facebookSignsInPostsAboutThePlayingVideoAndLogsOut() {
		// Signing in with a name shows it in settings and makes the logout button visible.
		signInToFacebook("Bob");
		assertEquals("Bob", ((TextView) activity.findViewById(R.id.FacebookDisplayNameTextView)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.LogoutFacebookButton).getVisibility());

		playOnePlaylist();
		activity.findViewById(R.id.ShowFacebookViewButton).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.TweetButton).getVisibility());
		// posts is static and may already hold posts from other tests, so its size before posting
		// is the index of the new post.
		int posts = Facebook.posts.size();
		activity.findViewById(R.id.FacebookPostButton).performClick();
		assertEquals(posts + 1, Facebook.posts.size());
		assertEquals("Song title", Facebook.posts.get(posts).getString("message"));
		// The link is the YouTube watch URL built from the video's fileId.
		assertEquals("http://www.youtube.com/watch?v=abc123", Facebook.posts.get(posts).getString("link"));
		assertEquals(View.INVISIBLE, MainActivity.tweetView.getVisibility());

		// Logout is expected to end the session and blank the display name.
		activity.findViewById(R.id.LogoutFacebookButton).performClick();
		assertTrue(!FacebookUtil.isLoggedIn());
		assertEquals("", ((TextView) activity.findViewById(R.id.FacebookDisplayNameTextView)).getText().toString());
	}

	@Test
	public void sharingNeedsAnAccountThenPublishesAndUnshares() {
		// Without any account, publishing only shows the sign-in message: public_flg stays 0 and
		// the server holds no playlist.
		PlayList playList = playOnePlaylist();
		activity.findViewById(R.id.ShowPlayControllerButton).performClick();
		assertEquals("Please sign in to Twitter or Facebook in the settings.", title(click(R.id.PublishPlaylistButton)));
		assertEquals(0, playList.public_flg);
		assertTrue(server.appServer.playlists.isEmpty());

		// After a Facebook sign-in, publishing sends the list's flag, title, videos and the
		// Facebook user id, and registers an account under the signed-in name.
		signInToFacebook("Bob");
		AlertDialog shared = click(R.id.PublishPlaylistButton);
		assertTrue(shadowOf(shared).getMessage().toString().startsWith("The playlist is now shared!"));
		Map<String, String> published = server.appServer.playlists.get(playList.guid);
		assertEquals("1", published.get("public_flg"));
		assertEquals("My list", published.get("playlist_title"));
		assertEquals("0_abc123", published.get("videoids"));
		assertEquals(FacebookUtil.getUserId(), published.get("f_account_id"));
		assertEquals("Bob", server.appServer.accounts.get(0).get("f_name"));
		// dataLoaded is cleared before loadData so the store is read again and public_flg 1 must
		// come from what was saved.
		MyDataStore.dataLoaded = false;
		MyDataStore.loadData();
		assertEquals(1, MyDataStore.getInstance().playLists.get(playList.guid).public_flg);

		// Publishing an already shared list unshares it, and the server's flag returns to "0".
		assertEquals("The playlist has been unshared.", shadowOf(click(R.id.PublishPlaylistButton)).getMessage().toString());
		assertEquals("0", server.appServer.playlists.get(playList.guid).get("public_flg"));
	}
}
