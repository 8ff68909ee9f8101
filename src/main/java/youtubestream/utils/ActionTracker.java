/*
 * Holds two action ids, a version-name lookup through MainActivity.mainActivity, and a helper that
 * writes an action id and its value to the debug log.
 */
package youtubestream.utils;

import android.util.Log;

import youtubestream.main.MainActivity;

public class ActionTracker {

	public static final int ACTION_TRACK_ID_LYRICS_SHOW = 1;
	public static final int ACTION_TRACK_ID_ADDED_FROM_RAKING = 2;

	// versionName of the manifest
	public static String getVersion(){
		try{
			return MainActivity.mainActivity.getPackageManager().getPackageInfo(MainActivity.mainActivity.getPackageName(), 0).versionName;
		}catch(Exception e){
			// Any failure, a null MainActivity.mainActivity included, gives the empty string.
			return "";
		}
	}

	public static void log(int actionId, String value){
		Log.d("ActionTracker", actionId + ":" + value);
	}
}
