/*
 * Base activity that builds an image carousel from a layout, view ids and an adapter that the
 * subclass supplies through ImagesActivityInterface. It links a circle indicator to the flow view
 * so the indicator can follow it.
 */
package pt.gan;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import pt.gan.fling.CircleFlowIndicator;
import pt.gan.fling.ViewFlow;

/**
 * 
 * This is the main class for viewing images in a carrossel
 * 
 * @see ViewFlow
 * 
 */
public abstract class ImagesActivity extends Activity implements ImagesActivityInterface {
	private ViewFlow viewFlow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before findViewById. It must contain both the flow view and the
		// indicator, or the casts and calls below fail.
		setContentView(getMainViewId());

		viewFlow = (ViewFlow) findViewById(getFlowViewId());
		viewFlow.setAdapter(getAdapter(), 0);
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(getFlowIndicatorViewId());
		viewFlow.setFlowIndicator(indic);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// NOOP
	}

	@Override
	public void finish() {
		super.finish();
		// Drops the reference to the flow view once the activity is finishing.
		viewFlow = null;
	}
}
