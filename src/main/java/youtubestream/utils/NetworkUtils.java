/*
 * Reports network state by querying Android's ConnectivityManager through
 * MainActivity.mainActivity, which every method here reads, so it must be set first. The state is
 * either any wifi or mobile connection, or the type of the currently active network.
 * alertIfNotConnected reuses isConnected and, when offline, posts an OK-only dialog to the UI
 * thread, so it may be called from a background thread.
 */
package youtubestream.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import youtubestream.main.MainActivity;

public class NetworkUtils {
	
	public static boolean isConnected(){
		ConnectivityManager connManager = (ConnectivityManager) MainActivity.mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each type is checked on its own rather than through the active network, so the result is
		// true if either wifi or mobile reports a connection.
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// a device may lack one of the network types
		return (mWifi != null && mWifi.isConnected()) || (mMobile != null && mMobile.isConnected());
	}
	
	
	// check if it is on wifi
	public static boolean isOnWifi(){
		ConnectivityManager cm = (ConnectivityManager) MainActivity.mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no network is active, which falls through to false.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
		    return true;
		}
		return false;
	}

	public static boolean isOnCellularNetwork(){

		ConnectivityManager cm = (ConnectivityManager) MainActivity.mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
		    return true;
		}
		return false;
		
	}
	
	
	public static boolean alertIfNotConnected(){
		if (!isConnected()){
			//start a dialog to inform the user
			class ShowAlertThread implements Runnable{
	
				@Override
				public void run() {
					AlertDialog.Builder ad = new AlertDialog.Builder(
							MainActivity.mainActivity);
					ad.setTitle("An internet connection required.");
					ad.setPositiveButton("OK", null);
					ad.show();
		
				}
	
			}
	
			// Dialogs must be built on the UI thread; runOnUiThread runs the task at once if
			// already there, otherwise queues it.
			MainActivity.mainActivity.runOnUiThread(new ShowAlertThread());
			
			// Returns without waiting for the dialog to be shown or dismissed.
			return false;
		}else{
			return true;
		}

	}

}
