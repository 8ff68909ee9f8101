/*
 * Sets up the opening screen: a close button that hides openingLayout, and a JavaScript-enabled
 * WebView that loads the opening page with the app version as a query parameter. Page confirm
 * dialogs become native dialogs, and load progress drives a progress bar. When the ranking view
 * controller has a last ranking URL, that URL is added to the request. A WebViewClient then takes
 * over every link, opening market links through an intent and sending any other link to the
 * ranking view.
 */
package youtubestream.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.facebook.android.R;

import java.net.URLEncoder;

import youtubestream.utils.ActionTracker;

public class OpeningActivity
{
	private Button closeButton;
	private WebView openingWebView;
	
	public OpeningActivity()
	{
		closeButton = (Button)MainActivity.mainActivity.findViewById(R.id.CloseOpeningViewButton);
		closeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MainActivity.openingLayout.setVisibility(View.INVISIBLE);
				MainActivity.mainActivity.adjustListViews();
			}
		});
		String appver = ActionTracker.getVersion();
		
		openingWebView = (WebView)MainActivity.mainActivity.findViewById(R.id.openingWebView);
		openingWebView.getSettings().setJavaScriptEnabled(true);
		String openingUrl;
		try{
			openingUrl = "http://app-server.example/youtubestream/opening_android.php?appver=" + appver;
			openingWebView.setWebChromeClient(new WebChromeClient()
			{
			     // Returning true tells the WebView that this code handles the dialog; the page's
			     // script gets its answer only when the user taps OK or Cancel.
			     public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			        new AlertDialog.Builder(MainActivity.mainActivity)
			        .setTitle("App Titler")
			        .setMessage(message)
			        .setPositiveButton(android.R.string.ok,
			                new DialogInterface.OnClickListener() 
			        		{
								public void onClick(DialogInterface dialog, int which) 
								{
									result.confirm();
								}
			        		})
			        .setNegativeButton(android.R.string.cancel,
			                new DialogInterface.OnClickListener() 
			        		{
								public void onClick(DialogInterface dialog, int which) 
								{
									result.cancel();
								}
			        		})
			        .create()
			        .show();
			        return true;
			    }
			    
			    // Looked up when the client object is built, so the progress bar view must already
			    // be in the layout.
			    ProgressBar pd = (ProgressBar) MainActivity.mainActivity.findViewById(R.id.opening_web_view_progress_bar);
			    public void onProgressChanged(WebView view, int progress) {
			         // Progress below 100 shows the bar again if it was hidden, and reaching 100
			         // hides it.
			         if (progress < 100 && pd.getVisibility() == ProgressBar.GONE) {
			             pd.setVisibility(ProgressBar.VISIBLE);
			         }
			         pd.setProgress(progress);
			         if (progress == 100) {
			             pd.setVisibility(ProgressBar.GONE);
			         }
			    }
			});
			if(MainActivity.mainActivity.rankingViewController.getLastRankingUrl() != null){	
				// The ranking URL is encoded so its own query characters stay inside the
				// rankingurl parameter.
				openingUrl = "http://app-server.example/youtubestream/opening_android.php?appver=" + appver + "&rankingurl=" + URLEncoder.encode(MainActivity.mainActivity.rankingViewController.getLastRankingUrl(), "UTF-8");
				openingWebView.setWebViewClient(new WebViewClient()
				{
				    public boolean shouldOverrideKeyEvent (WebView view, KeyEvent event){
					   return false;
					  }
				    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				  	   if (url.startsWith("market://")) {
				    	 Intent market_intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
				    	 MainActivity.mainActivity.startActivity(market_intent);
			  	   	   }else{
		  	   			MainActivity.mainActivity.showRankingViewForRanking();
			    	 	MainActivity.openingLayout.setVisibility(View.INVISIBLE);
			    	 	MainActivity.mainActivity.adjustListViews();
		  	   			System.out.println("OPEN");
			    	}
				        // Returning true for every URL means the WebView never follows a link
				        // itself; non-market links only switch to the ranking view and hide this
				        // screen.
				        return true;
				    }
				});
			}
			// Skipped if anything above throws, such as the encoding step, so the page is then not
			// loaded at all.
			openingWebView.loadUrl(openingUrl);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
