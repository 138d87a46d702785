package pt.gan.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import pt.gan.GANConstants;
import pt.gan.buttons.TemaButton;
import pt.gan.buttons.TemaButtonArray;
import pt.gan.preferences.ListPreferenceMultiSelect;

public class ActivityUtils {
	
	private ActivityUtils(){}
	
	public static ProgressDialog createWaitScreen(Context context, String msg, String title) 
    {
        // Start progress dialog.
        return ProgressDialog.show(context, title, msg, true);
    }	

	/**
	 * False when cm is null or there is no active network; checks availability, not an established
	 * connection.
	 */
	public static boolean isOnline(ConnectivityManager cm) {
	    boolean online = false;
	    if (cm != null) {
		    NetworkInfo ni = cm.getActiveNetworkInfo();
		    if (ni != null) {
		    	online =  ni.isAvailable();
		    }
	    }
		return online;	    
	}	
	
	/**
	 * Timeline: drop from 400 px above while scaling from 0 to full size around the centre,
	 * both over 800 ms, then from 4000 ms slide right by one parent width over 400 ms, ending at
	 * 4400 ms.
	 */
	public static AnimationSet getAnimation() {

		// Each child keeps its own interpolator: a shared one would make the exit slide bounce too.
		AnimationSet rootSet = new AnimationSet(false);

		//Translate down from above to the final position, then bounce
		TranslateAnimation trans1 = new TranslateAnimation(0, 0, -400, 0);
		trans1.setInterpolator(new BounceInterpolator());
		trans1.setStartOffset(0);
		trans1.setDuration(800);
		trans1.setFillAfter(true);
		rootSet.addAnimation(trans1);

		//Scale up to 1x the original size
		ScaleAnimation scale = new ScaleAnimation(
											0.0f, 1.0f, 		//X from 0% of width to 100% of width
											0.0f, 1.0f,			//Y from 0% of height to 100% of height
											Animation.RELATIVE_TO_SELF, 0.5f,	//Scale from the middle in the X axis
											Animation.RELATIVE_TO_SELF, 0.5f);  //Scale from the middle in the Y axis
		scale.setDuration(800);
		scale.setFillAfter(true);
		
		//Create a child animation set for the scaling
		AnimationSet childSet = new AnimationSet(true);
		childSet.addAnimation(scale);
		childSet.setInterpolator(new BounceInterpolator());
		rootSet.addAnimation(childSet);

		Animation outtoRight = new TranslateAnimation(
								  Animation.RELATIVE_TO_PARENT, 0.0f,
								  Animation.RELATIVE_TO_PARENT, +1.0f,
								  Animation.RELATIVE_TO_PARENT, 0.0f,
								  Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setStartOffset(4000);
		outtoRight.setDuration(400);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		rootSet.addAnimation(outtoRight);
		
		return rootSet;
	}	


	public static void setSizeWebView(WebView mWebView, float appWidth)  {
		// 0 is a fully transparent colour, so the views behind show through.
		mWebView.setBackgroundColor(0);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setHorizontalScrollbarOverlay(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setVerticalScrollbarOverlay(false);
		// Example: a 480 px display and appWidth 320 give ceil(1.5 * 100) = 150, so the page opens
		// at 150% and fills the screen width.
		double globalScale = Math.ceil((displayWidth() / appWidth) * 100);
		
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setLightTouchEnabled(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.setInitialScale((int)globalScale);
	}
	
	/**
	 * Width in pixels; needs ApplicationContext initialised first, otherwise getContext() returns
	 * null.
	 */
	public static int displayWidth() {
		WindowManager wm = (WindowManager) ApplicationContext.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
		
		@SuppressWarnings("deprecation")
		int width = wm.getDefaultDisplay().getWidth();
		
		return width;
	}

	public static void loadTemas(LinearLayout linearLayoutArea) {
		int size = linearLayoutArea.getChildCount();
		
		for (int i = 0; i < size; i++) {
			View v = linearLayoutArea.getChildAt(i);
			// Only direct TemaButton children are collected, not ones nested in other layouts.
			if (v instanceof TemaButton) {
				TemaButtonArray.getInstance().add((TemaButton)v);	
			}		
		}
		
		TemaButtonArray.getInstance().setOnLongClick();
		// Starts with the button keyed "0" selected after every load.
		TemaButtonArray.getInstance().setSelected(GANConstants.DEFAULT_BUTTON_SELECTED);
	}

	public static void loadPreferences() {
		
		// The preferences file and the key inside it share the same name.
		SharedPreferences settings = ApplicationContext.getInstance().getContext().getSharedPreferences(GANConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	    if (settings != null) {
	    	String [] tempArr;
	    	
	    	String rawval = settings.getString(GANConstants.SHARED_PREFERENCES_NAME, GANConstants.EMPTY);	    	
	    	// A missing value or one of only whitespace falls back to the default visible set.
	    	if (rawval.trim().length() <= 0) {
	    		TemaButtonArray.getInstance().setPrefDefaultVisible();
	    	} else {
	    		tempArr = ListPreferenceMultiSelect.parseStoredValue(rawval);
	    		TemaButtonArray.getInstance().setVisible(tempArr);
	    	}	    	
    	} 		
	}	
}
