/*
 * Runs the share panel, which posts the message text to Twitter or Facebook depending on mode. The
 * constructor binds the panel's widgets into static fields, so updateInterface and close act on
 * the buttons found by the last constructed instance. A Twitter post reads the OAuth token pair
 * from the private "pref" preferences, sends it on a background thread and hands the result to the
 * main thread through a Handler. showConfiguration signs in with an ID and password and stores the
 * four account values under TwitterUtil's keys, where TwitterUtil's getters and isLoggedIn read
 * them back. The video field must be set before a Facebook post.
 */
package youtubestream.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.R;

import twitter4j.Twitter;
import twitter4j.http.AccessToken;

import youtubestream.data.VideoData;
import youtubestream.social.FacebookUtil;

public class TweetActivity {

/**
 * The two modes are plain static ints compared against mode; they are not final, so reassigning
 * them would change what each mode means.
 */
public static int MODE_TWITTER = 0;
public static int MODE_FACEBOOK =1;
public int mode;

private EditText twitterIDEditText;
private	EditText twitterPasswordEditText;
static public TextView tweetMessageText;
public static Button tweetButton;
static public Button facebookPostButton;
public Button cancelTweetButton;

public VideoData video;
	/**
	 * Call this after setting mode and after the constructor has bound the static buttons. A mode
	 * other than 0 or 1 leaves both buttons as they are, while the title still reads "Facebook".
	 */
	public void updateInterface(){
		TextView tv = (TextView)MainActivity.mainActivity.findViewById(R.id.TweetViewTitleTextView);
		tv.setText(mode == MODE_TWITTER ? "Twitter" : "Facebook");
		if(mode == MODE_TWITTER){
			tweetButton.setVisibility(View.VISIBLE);
			facebookPostButton.setVisibility(View.GONE);
		}
		
		if(mode == MODE_FACEBOOK){
			tweetButton.setVisibility(View.GONE);
			facebookPostButton.setVisibility(View.VISIBLE);
		}
		
	}

/**
 * The two fields live only inside this dialog and are read when OK is pressed.
 */
public void showConfiguration(){

	twitterIDEditText = new EditText(MainActivity.mainActivity);
	twitterIDEditText.setHint("Twitter ID");
	twitterPasswordEditText = new EditText(MainActivity.mainActivity);
	twitterPasswordEditText.setHint("Password");
	LinearLayout layout = new LinearLayout(MainActivity.mainActivity);
	layout.setOrientation(LinearLayout.VERTICAL);
	layout.addView(twitterIDEditText);
	layout.addView(twitterPasswordEditText);
	
	new AlertDialog.Builder(MainActivity.mainActivity)
	.setTitle("Twitter account setting")
	.setView(layout)
	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			
			
			try{
				// getInstance returns null when its token request throws TwitterException. The
				// following verifyCredentials then throws, and the catch below shows the failure
				// dialog instead.
				Twitter twitter = TwitterUtil.getInstance(twitterIDEditText.getText().toString(),twitterPasswordEditText.getText().toString());
				twitter.verifyCredentials();
				AccessToken accessToken = twitter.getOAuthAccessToken();
			      //initializing shared persistence
			      SharedPreferences pref = MainActivity.mainActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
			      // All four values are written through one editor and committed together, which
			      // keeps TwitterUtil.isLoggedIn, which needs all four to be non-null, consistent.
			      SharedPreferences.Editor e = pref.edit();
			      //storing session
			      e.putString(TwitterUtil.TWITTER_TOKEN, accessToken.getToken());
			      e.putString(TwitterUtil.TWITTER_TOKENSECRET, accessToken.getTokenSecret());
			      e.putString(TwitterUtil.TWITTER_SCREENNAME, accessToken.getScreenName());
			      // The user ID is turned into a string because TwitterUtil.getUserId reads it
			      // back with getString.
			      e.putString(TwitterUtil.TWITTER_USERID, accessToken.getUserId()+"");
			      e.commit();

				  new AlertDialog.Builder(MainActivity.mainActivity)
			      .setTitle("Your twitter account has been verified.")
			      .setPositiveButton("OK", null)
			      .show();	

				  // Reached only after the commit, so the settings handler runs once the new
				  // account values are stored.
				  MainActivity.settingsActivityHandler.updateInterface();
				
			}catch(Exception e){
				new AlertDialog.Builder(MainActivity.mainActivity)
				.setTitle("Your twitter account verification failed.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
			  .show();	

			}
			
		}
	})
	.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			
		}
	}).show();	
}


/**
 * INVISIBLE hides the panel but keeps its layout space. tweetButton is passed on to the activity's
 * hideKeyword.
 */
private void close(){
	MainActivity.tweetView.setVisibility(View.INVISIBLE);
	MainActivity.mainActivity.hideKeyword(tweetButton);
}

public TweetActivity(){
	
	// The same view is later cast to EditText to read the message, so the layout must declare it
	// as an EditText.
	tweetMessageText = (TextView)MainActivity.mainActivity.findViewById(R.id.TweetMessageText);
	

	tweetButton = (Button)MainActivity.mainActivity.findViewById(R.id.TweetButton);
	tweetButton.setOnClickListener(new View.OnClickListener() {	
		
		@Override
		public void onClick(View v) {
			// Twitter is asked off the main thread; its answer comes back to it.
			final String message = ((EditText)MainActivity.mainActivity.findViewById(R.id.TweetMessageText)).getText().toString();
			// The Handler is created on the click thread, the main thread, so the Runnables posted
			// from the worker thread run there. The message is read before the thread starts for
			// the same reason.
			final Handler handler = new Handler();
			new Thread(){ public void run(){
			try{
				SharedPreferences pref = MainActivity.mainActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
				// With no stored account these are null. The resulting failure ends in the catch,
				// which offers Config.
				String token = pref.getString(TwitterUtil.TWITTER_TOKEN, null);
				String tokensecret = pref.getString(TwitterUtil.TWITTER_TOKENSECRET, null);
				
				// This can return null, and the next call then throws, which also ends in the
				// catch.
				Twitter twitter = TwitterUtil.getOAuthAuthorizedInstance(token, tokensecret);
				twitter.verifyCredentials();
				
				//now it's ready to send the tweet.
				System.out.println(message);
				twitter.updateStatus(message);
				// close and the dialog touch views, so they are posted back to the main thread
				// instead of running on the worker thread.
				handler.post(new Runnable(){ public void run(){
				close();
				new AlertDialog.Builder(MainActivity.mainActivity)
				.setTitle("Your tweet has been successfully posted.")
				.setPositiveButton("OK", null)
				.show();
				}});
			}catch(Exception e){
				e.printStackTrace();
				handler.post(new Runnable(){ public void run(){
				new AlertDialog.Builder(MainActivity.mainActivity)
				.setTitle("Could not tweet. Please verify the twitter account.")
				.setPositiveButton("Config",new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// Config sends the user to the settings view to set up the account again.
						MainActivity.mainActivity.showSettingsView();
					}})
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				}).show();
				}});
			}
			}}.start();
		}
	});

	facebookPostButton = (Button)MainActivity.mainActivity.findViewById(R.id.FacebookPostButton);
	facebookPostButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// This runs on the click thread, and close is called as soon as FacebookUtil.post
			// returns, whatever the post's outcome.
			FacebookUtil.post(video, ((EditText)MainActivity.mainActivity.findViewById(R.id.TweetMessageText)).getText().toString());
			close();	
		}
	});

	cancelTweetButton = (Button)MainActivity.mainActivity.findViewById(R.id.TweetCancelButton);
	cancelTweetButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			close();
		}
	});
}



}
