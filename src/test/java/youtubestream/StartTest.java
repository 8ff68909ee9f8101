/*
 * Starts MainActivity and checks its first screen: the tab view with the home page loaded for this
 * device's ANDROID_ID, version 1.0 and language and region en/US, the opening layout over it
 * loading the opening page, and the play service linked back to the activity.
 */
package youtubestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.facebook.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import youtubestream.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsOnTheTabViewWithTheOpeningViewOverIt() {
		MainActivity activity = AppHost.start().get();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.TabView).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.HomeWebViewSetView).getVisibility());
		WebView home = (WebView) activity.findViewById(R.id.HomeWebViewSetView).findViewById(R.id.webview);
		assertEquals("http://app-backend.example/youtubestream/menu/home.php?udid=" + AppHost.ANDROID_ID
				+ "&ver=1.0&lng=en&rg=US", shadowOf(home).getLastLoadedUrl());

		assertEquals(View.VISIBLE, MainActivity.openingLayout.getVisibility());
		WebView opening = (WebView) activity.findViewById(R.id.openingWebView);
		assertTrue(shadowOf(opening).getLastLoadedUrl().startsWith(
				"http://app-server.example/youtubestream/opening_android.php?appver=1.0"));
		// An identity check: the service must hold this very activity instance, not merely an
		// equal one.
		assertTrue(activity.videoPlayService.activity == activity);
	}
}
