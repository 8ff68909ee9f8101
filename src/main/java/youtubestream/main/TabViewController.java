/*
 * Drives the tab bar at the bottom of the main screen. Tapping a tab shows that tab's web view,
 * hides the rest and switches the tab images between their on and off drawables. The tab's page is
 * reloaded when the tab is tapped again or when its loaded flag is false. A separate button slides
 * the whole root layout left by one screen width and then swaps the tab view out for the playing
 * view. The constructor reads views through MainActivity.mainActivity, so that activity and its
 * layout must exist before it runs.
 */
package youtubestream.main;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.android.R;

public class TabViewController {

	/**
	 * Static, so every instance shares it, and each constructor call resets all five entries to
	 * false.
	 */
	public static boolean loaded[] = new boolean[5]; 
	/**
	 * Minus one matches no tab index, so on the first activation the repeat-tap test is false and
	 * only the loaded flag decides whether to reload.
	 */
	private int currentIndex = -1; //nothing loaded yet;
	// 0 : home 
	// 1 : search
	// 2 : playlists
	// 3 : contact
	// 4 : settings
	int tabImageIds[][] =	new int[][]{
						{R.drawable.home_on,R.drawable.home_off},
						{R.drawable.search_on,R.drawable.search_off},
						{R.drawable.playlists_on,R.drawable.playlists_off},
						{R.drawable.contact_on,R.drawable.contact_off},
						{R.drawable.settings_on,R.drawable.settings_off}};	
	
	/**
	 * Filled by the RankingViewController tab-index constants, which the loop below treats as
	 * covering exactly 0 to 4; a duplicated constant would leave a null slot and fail at setTag.
	 */
	private Button tabButtons[] = new Button[5];
	public TabViewController() {		

		//tab button setup
		tabButtons[RankingViewController.TAB_INDEX_HOME] = (Button)MainActivity.mainActivity.findViewById(R.id.HomeButton);
		tabButtons[RankingViewController.TAB_INDEX_SEARCH] = (Button)MainActivity.mainActivity.findViewById(R.id.SearchButton);
		tabButtons[RankingViewController.TAB_INDEX_PLAYLISTS] = (Button)MainActivity.mainActivity.findViewById(R.id.PlaylistsButton);
		tabButtons[RankingViewController.TAB_INDEX_CONTACT] = (Button)MainActivity.mainActivity.findViewById(R.id.ContactButton);
		tabButtons[RankingViewController.TAB_INDEX_SETTINGS] = (Button)MainActivity.mainActivity.findViewById(R.id.SettingsButton);
		for(int i=0;i<tabButtons.length;i++){	
			loaded[i] = false;
			// The index is stored as the tag so the same kind of listener can recover its tab from
			// the view, which is cast back to Integer in onClick.
			tabButtons[i].setTag(i);
			tabButtons[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activateTabViewByIndex((Integer)v.getTag());
				}
			});
		}
		
		MainActivity.mainActivity.findViewById(R.id.NavToPlayingViewButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navToPlayingView();
			}
		});
		
		
		
	}

	
	/**
	 * The loop runs over RankingViewController.webViews but also indexes tabButtons and
	 * tabImageIds, so that array must hold no more than five views. For example, activateIndex 2
	 * makes view 2 VISIBLE and all others GONE, gives button 2 column 0 (playlists_on), and gives
	 * every other button its column 1 off image.
	 */
	public void activateTabViewByIndex(int activateIndex){
		for(int webViewIndex=0;webViewIndex < RankingViewController.webViews.length;webViewIndex++){
			//toggle visibility
			MainActivity.mainActivity.rankingViewController.webViewSetViews[webViewIndex].setVisibility((activateIndex == webViewIndex ? View.VISIBLE : View.GONE));
			//toggle button
			int buttonStatusIndex = (activateIndex == webViewIndex) ? 0 : 1;//0 for active
			tabButtons[webViewIndex].setBackgroundResource(tabImageIds[webViewIndex][buttonStatusIndex]);
		}
		
		//reload if the current tab is tapped again or the tab is not loaded yet.
		if(this.currentIndex == activateIndex || loaded[activateIndex] == false){
			RankingViewController.webViews[activateIndex].loadUrl("about:blank");
			MainActivity.mainActivity.rankingViewController.load(activateIndex);
		}
		// This is updated only after the reload check, so that check compares against the
		// previously shown tab.
		this.currentIndex = activateIndex;

	}
	

	/**
	 * Both panels are set to the full display width, and the root layout is moved left by that
	 * width over 500 ms. With a width of 480 it ends 480 px to the left. The visibility swap in
	 * onAnimationEnd sets what stays on screen afterwards. The listener is attached after
	 * startAnimation but in the same UI-thread call, so it is in place before any frame of the
	 * animation runs.
	 */
	public static void navToPlayingView(){
		System.out.println(MainActivity.displayWidth);
		MainActivity.mainActivity.findViewById(R.id.PlayingView).setLayoutParams(new LinearLayout.LayoutParams(MainActivity.displayWidth,LinearLayout.LayoutParams.FILL_PARENT));	
		 
		MainActivity.mainActivity.findViewById(R.id.TabView).setLayoutParams(new LinearLayout.LayoutParams(MainActivity.displayWidth,LinearLayout.LayoutParams.FILL_PARENT));	
		TranslateAnimation translate = new TranslateAnimation(0,-MainActivity.displayWidth,0,0);
		translate.setDuration(500);
		translate.setFillEnabled(true);
		MainActivity.mainActivity.findViewById(R.id.MainRootViewLinearLayout).startAnimation(translate);
		translate.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				MainActivity.mainActivity.findViewById(R.id.TabView).setVisibility(View.GONE);
				MainActivity.mainActivity.findViewById(R.id.PlayingView).setVisibility(View.VISIBLE);
			
			
			}
		});
	
	
	}
	
	
	
	
}
