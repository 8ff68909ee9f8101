/*
 * Keeps the Facebook session as three preference strings: token, user id and name. isLoggedIn
 * needs all three; showAuthorizationDialog writes them together and logout removes them together.
 * post reloads the stored token into the shared Facebook object before each request, so requests
 * use whatever the preferences hold.
 */
package youtubestream.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.Facebook;

import org.json.JSONObject;

import youtubestream.data.VideoData;
import youtubestream.main.MainActivity;

/**
 * Facebook sign-in and posts; keeps the session in the "pref" shared preferences as TwitterUtil
 * does.
 */
public class FacebookUtil {

	private final static String APP_ID = "YOUR_APP_ID";

	public static final String FACEBOOK_TOKEN = "facebook_token";
	public static final String FACEBOOK_USERID = "facebook_userid";
	public static final String FACEBOOK_NAME = "facebook_name";

	private static Facebook facebook = new Facebook(APP_ID);

	/**
	 * Needs MainActivity.mainActivity to be set, which happens in its onCreate.
	 */
	private static SharedPreferences getPreferences(){
		return MainActivity.mainActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
	}

	public static String getAcessToken(){
		return getPreferences().getString(FACEBOOK_TOKEN, null);
	}

	public static String getUserId(){
		return getPreferences().getString(FACEBOOK_USERID, null);
	}

	public static String getDisplayName(){
		return getPreferences().getString(FACEBOOK_NAME, null);
	}

	public static boolean isLoggedIn(){
		// All three values must be present; a token without a name counts as logged out.
		return getAcessToken() != null && getUserId() != null && getDisplayName() != null;
	}

	public static void showAuthorizationDialog(){
		facebook.authorize(MainActivity.mainActivity, new String[]{ "publish_stream" }, new Facebook.DialogListener(){
			public void onComplete(Bundle values){
				try{
					// Asks for the signed-in user's id and name; if this or either getString
					// fails, commit is never reached and nothing is stored.
					JSONObject me = new JSONObject(facebook.request("me", new Bundle(), "GET"));
					SharedPreferences.Editor e = getPreferences().edit();
					e.putString(FACEBOOK_TOKEN, facebook.getAccessToken());
					e.putString(FACEBOOK_USERID, me.getString("id"));
					e.putString(FACEBOOK_NAME, me.getString("name"));
					// commit writes synchronously, so isLoggedIn sees the new values as soon as
					// this returns.
					e.commit();
				}catch(Exception e){
					e.printStackTrace();
				}
				// Runs even after a failure, so the settings screen always reflects what is
				// stored.
				MainActivity.settingsActivityHandler.updateInterface();
			}

			// Cancelling leaves the stored session unchanged.
			public void onCancel(){
			}
		});
	}

	public static void logout(){
		SharedPreferences.Editor e = getPreferences().edit();
		e.remove(FACEBOOK_TOKEN);
		e.remove(FACEBOOK_USERID);
		e.remove(FACEBOOK_NAME);
		e.commit();
	}

	// posts the message with the video's link on the user's wall
	public static void post(VideoData video, String message){
		try{
			Bundle params = new Bundle();
			params.putString("message", message);
			params.putString("name", video.title);
			// Only YouTube videos get a watch link; other videos are posted with their title and
			// message only.
			if (video.fileType == VideoData.VIDEO_TYPE_YOUTUBE){
				params.putString("link", "http://www.youtube.com/watch?v=" + video.fileId);
			}
			facebook.setAccessToken(getAcessToken());
			facebook.request("me/feed", params, "POST");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
