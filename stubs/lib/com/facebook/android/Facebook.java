/*
 * Stand-in for the Facebook SDK's sign-in and Graph calls (the SDK of that API is not served
 * here, and the sign-in service can't be reached). A dialog asks for the account name and signs it
 * in with a new token; "me" answers that account, "me/feed" keeps the posts it was sent in
 * Facebook.posts. Only the members that FacebookUtil calls.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Facebook {

	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onCancel();
	}

	// the names signed in, by token, and the posts received
	private static Map<String, String> accounts = new HashMap<String, String>();
	public static List<Bundle> posts = new ArrayList<Bundle>();

	private String accessToken;

	public Facebook(String appId){
	}

	public String getAccessToken(){
		return accessToken;
	}

	public void setAccessToken(String token){
		accessToken = token;
	}

	public void authorize(Activity activity, String[] permissions, final DialogListener listener){
		final EditText name = new EditText(activity);
		name.setHint("Facebook name");
		new AlertDialog.Builder(activity)
			.setTitle("Facebook sign-in")
			.setView(name)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (name.getText().length() == 0){
						listener.onCancel();
						return;
					}
					accessToken = UUID.randomUUID().toString();
					accounts.put(accessToken, name.getText().toString());
					Bundle values = new Bundle();
					values.putString("access_token", accessToken);
					listener.onComplete(values);
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onCancel();
				}
			})
			.show();
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws Exception{
		String name = accounts.get(accessToken);
		if (name == null){
			throw new Exception("invalid access token");
		}
		JSONObject result = new JSONObject();
		if (graphPath.equals("me/feed") && httpMethod.equals("POST")){
			posts.add(parameters);
			result.put("id", posts.size());
		}else{
			result.put("id", Integer.toString(Math.abs(name.hashCode())));
			result.put("name", name);
		}
		return result.toString();
	}
}
