package pt.gan.fling;

/**
 * The interface for a class that can be used as an indicator for
 * a ViewFlow.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Binds the indicator to the ViewFlow it reports on.
	 */
	public void setViewFlow(ViewFlow view);
	
	/**
	 * Receives the new horizontal and vertical scroll positions and the previous ones.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);

}
