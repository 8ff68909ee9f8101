/*
 * Creates twitter4j clients configured with this app's consumer key and secret. A client is made
 * either from a login and password or from a stored OAuth token pair. It also reads and clears the
 * four account values kept in the private "pref" SharedPreferences, under the same keys
 * TweetActivity writes. Both factory methods probe the new client once and return null if that
 * probe throws TwitterException, so callers must handle null. Each getter reads the preferences
 * again on every call, so values saved elsewhere show up at once.
 */
package youtubestream.main;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;

public class TwitterUtil {

    /**
     * Constructs a Twitter instance and returns it
     * back as needed.
     * @return is an instance of the Twitter interface
     */
    public static Twitter getInstance(String login, String password){
	// The probe asks for an OAuth access token. Only a TwitterException turns the result into
	// null; other exceptions reach the caller.
	Configuration conf = getConfiguration();
		
		TwitterFactory twitterfactory = new TwitterFactory(conf);
		Twitter twitter = twitterfactory.getInstance(login, password);
		try{
			twitter.getOAuthAccessToken();
		}catch(TwitterException e){
			twitter = null;//does not return null on failure.
		}
		return twitter;
    }

    /**
     * Synchronized on the class, so concurrent calls from worker threads build and probe clients
     * one at a time. getId serves as the probe here.
     */
    public synchronized static Twitter getOAuthAuthorizedInstance(String token, String token_secret) {
    	Configuration conf = getConfiguration();

        TwitterFactory twitterfactory = new TwitterFactory(conf);
        Twitter twitter = twitterfactory.getOAuthAuthorizedInstance(new AccessToken(token, token_secret));
        try{
        	//evaluate twitter object
        	twitter.getId();
        }catch(TwitterException e){
        	twitter = null;//does not return null on failure.
        }
        return twitter;
    }
    

    /**
     * A new Configuration is built on each call, and both factory methods share it.
     */
    private static Configuration getConfiguration() {
    	ConfigurationBuilder confbuilder = new ConfigurationBuilder();
	    confbuilder.setOAuthConsumerKey(CONSUMER_KEY);
	    confbuilder.setOAuthConsumerSecret(CONSUMER_SECRET);
        return confbuilder.build();
    }
    
    /**
     * Joins the four stored values into one query string. For example, token "a", secret "b", ID
     * "7" and name "x" give
     * oauth_token=a&oauth_token_secret=b&user_id=7&screen_name=x&x_auth_expires=0. A missing value
     * appears as the text "null".
     */
    public static String getTokenInServerFormat(){
    	return "oauth_token="+getToken()+"&oauth_token_secret="+getTokenSecret()+"&user_id="+getUserId()+"&screen_name="+getDisplayName()+"&x_auth_expires=0";
    }
    
    /**
     * Access token management methods.
     */
    public static final String TWITTER_TOKEN = "twitter_token";
    
    /**
     * These key names are shared with TweetActivity, which writes them, so both classes must use
     * the same strings.
     */
    public static final String TWITTER_TOKENSECRET = "twitter_tokensecret";
    
    public static final String TWITTER_USERID = "twitter_userid";
    
    public static final String TWITTER_SCREENNAME = "twitter_screenname";

    public static String getToken() {
        SharedPreferences pref = MainActivity.mainActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getString(TWITTER_TOKEN, null);
    }

    public static String getTokenSecret() {
        SharedPreferences pref = MainActivity.mainActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getString(TWITTER_TOKENSECRET, null);
    }
    
    public static String getDisplayName() {
    	SharedPreferences pref = MainActivity.mainActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
    	return pref.getString(TWITTER_SCREENNAME, null);
    }
   
    public static String getUserId() {
    	SharedPreferences pref = MainActivity.mainActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getString(TWITTER_USERID, null);
    }

	/**
	 * True only when all four values are present, so a partly written or partly cleared account
	 * counts as logged out.
	 */
	public static boolean isLoggedIn() {
		return (getToken()!=null && getTokenSecret()!=null && getDisplayName()!=null && getUserId()!=null);
	}



	 private final static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	    private final static String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	
	/**
	 * All four keys are removed in one commit, after which isLoggedIn returns false.
	 */
	public static void logout(){
		
		SharedPreferences pref = MainActivity.mainActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.remove(TWITTER_TOKEN);
		e.remove(TWITTER_TOKENSECRET);
		e.remove(TWITTER_SCREENNAME);
		e.remove(TWITTER_USERID);
		e.commit();
	}

}
