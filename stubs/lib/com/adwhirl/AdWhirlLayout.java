/*
 * Stand-in for the AdWhirl ad-service library (not served here): a plain layout that no ad arrives
 * in by itself. pushSubView shows the ad view it is handed in place of the one before.
 */
package com.adwhirl;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {

	public AdWhirlLayout(Activity activity, String keyAdWhirl){
		super(activity);
	}

	public void pushSubView(ViewGroup subView){
		removeAllViews();
		addView(subView);
	}
}
