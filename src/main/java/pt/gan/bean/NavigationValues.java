/*
 * Holds two boolean flags, buttonNext and buttonPrevious, and two strings, eventValidation and
 * viewState, behind plain getters and setters. A new instance starts with both flags false and
 * both strings null.
 */
package pt.gan.bean;

public class NavigationValues {

	private boolean buttonNext=false, buttonPrevious=false;
	/**
	 * Both strings stay null until their setters run, so any reader must handle null.
	 */
	private String eventValidation=null, viewState=null;
	
	
	public boolean isButtonNext() {
		return buttonNext;
	}
	
	public void setButtonNext(boolean buttonNext) {
		this.buttonNext = buttonNext;
	}
	
	public boolean isButtonPrevious() {
		return buttonPrevious;
	}
	
	public void setButtonPrevious(boolean buttonPrevious) {
		this.buttonPrevious = buttonPrevious;
	}
	
	public String getEventValidation() {
		return eventValidation;
	}
	
	public void setEventValidation(String eventValidation) {
		this.eventValidation = eventValidation;
	}
	
	public String getViewState() {
		return viewState;
	}
	
	public void setViewState(String viewState) {
		this.viewState = viewState;
	}
	
}
