package pt.gan.navigation;

import pt.gan.bean.NavigationValues;

/**
 * 
 * How to use the cache
 * 
 * Allocate a new cache of the type you want to save:
 * 
 * pt.gan.navigation.NavigationCache.getInstance().set*****(variable);
 * 
 * In that same class you obtain it "back":
 * 
 * pt.gan.navigation.NavigationCache.getInstance().get*****();
 * 
 */


public class NavigationCache {
	
	/**
	 * Not read by NavigationCache itself.
	 */
	public final static int PAGE_DOWN = 0;
	public final static int PAGE_UP = 1;	
	public final static int PAGE_REFRESH = 2;
	
	private static NavigationCache singletonObject = new NavigationCache();

	private int pageNumber = 0;
	private NavigationValues navigationValues  = null;
	
	
	/**
	 * Constructor made Private to have it as SingleTon
	 * 
	 */
	private NavigationCache(){		
	}
	
	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public static NavigationCache getInstance(){
		return singletonObject;
	}	

	/**
	 * Requires setButtons to have run first, since only setButtons creates the object written
	 * here.
	 */
	public void setNavigationValues(String eventValidation, String viewState) {
		navigationValues.setEventValidation(eventValidation);
		navigationValues.setViewState(viewState);		
	}
	
	public NavigationValues getNavigationValues() {
		return navigationValues;
	}
	
	/**
	 * Replaces the whole NavigationValues, so eventValidation and viewState stored earlier are
	 * dropped; call setNavigationValues again after this.
	 */
	public void setButtons(boolean buttonNext, boolean buttonPrevious) {		
		navigationValues = new NavigationValues();
		navigationValues.setButtonNext(buttonNext);
		navigationValues.setButtonPrevious(buttonPrevious);
	}
	
	/**
	 * False until setButtons has been called at least once.
	 */
	public boolean showButtonPrevious() {
		return (navigationValues != null?navigationValues.isButtonPrevious():false);
	}
	
	public boolean showButtonNext() {
		return (navigationValues != null?navigationValues.isButtonNext():false);
	}	
}
