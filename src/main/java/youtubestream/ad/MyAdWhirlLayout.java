/*
 * Extends the ad layout so that touches on a shown ad are logged. pushSubView sets the adShown
 * flag and attaches a logging touch listener to every view in the pushed ad's tree.
 * onInterceptTouchEvent logs only once that flag is set.
 */
package youtubestream.ad;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.adwhirl.AdWhirlLayout;

public class MyAdWhirlLayout extends AdWhirlLayout {

	public MyAdWhirlLayout(Activity activity, String keyAdWhirl) {
		super(activity, keyAdWhirl);
	}

	private boolean adShown = false; 

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(adShown){
			System.out.println("DETECT CLICK");
		}
	    return super.onInterceptTouchEvent(ev);
	}

	private void setOnTouchListenerRecursive(View v){
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("TOUCHED");
				// Returning false leaves the touch unconsumed, so the ad's own views still handle
				// it.
				return false;
			}
		});

		if(v instanceof ViewGroup){
			for(int i=0;i<((ViewGroup) v).getChildCount();i++){
				setOnTouchListenerRecursive(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	@Override
	public void pushSubView(ViewGroup subView) {
		adShown = true;
		try {
			super.pushSubView(subView);
			setOnTouchListenerRecursive(subView);
		} catch (Exception e) {}
	}
}
