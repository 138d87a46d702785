/*
 * Decodes two drawable resources once, when the shared instance is built, and hands the same
 * Bitmap objects to every caller.
 */
package pt.gan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import pt.gan.R;

public class BitmapCache {
	private static BitmapCache singletonObject = new BitmapCache();	
	
	private Bitmap loadingThumbnail = null;
	private Bitmap noThumbnail = null;
	
	/**
	 * Constructor made Private to have it as SingleTon
	 * 
	 */
	private BitmapCache(){
		// Runs during static initialization, so ApplicationContext must already hold a Context
		// when BitmapCache is first used, or getResources is called on null.
		loadBitmaps();
	}

	public static BitmapCache getInstance(){
		return singletonObject;
	}
	
	private void loadBitmaps()  {
		
		loadingThumbnail = BitmapFactory.decodeResource(ApplicationContext.getInstance().getContext().getResources(), R.drawable.loading);
		noThumbnail = BitmapFactory.decodeResource(ApplicationContext.getInstance().getContext().getResources(), R.drawable.icon);
	}
	
	public Bitmap getLoadingThumbnail() {
		return loadingThumbnail;
	}
	
	public Bitmap getNoThumbnail() {
		return noThumbnail;
	} 	
}
