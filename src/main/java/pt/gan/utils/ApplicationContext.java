/*
 * Keeps one process-wide Context in a single shared instance; initializeContext must run before
 * any getContext call, which returns null until then.
 */
package pt.gan.utils;

import android.content.Context;

public class ApplicationContext {
	private static ApplicationContext singletonObject = new ApplicationContext();

	private Context ctx = null;
	
	
	/**
	 * Constructor made protected to have it as SingleTon
	 * 
	 */
	protected ApplicationContext(){		
	}

	public static ApplicationContext getInstance(){
		return singletonObject;
	}	
	
	public void initializeContext(Context ctx) {
		this.ctx = ctx;
	}
	
	public Context getContext() {
		return ctx;
	}
}
