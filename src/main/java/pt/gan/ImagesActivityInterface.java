/*
 * Supplies the layout, view ids and headline adapter that an image carousel activity builds its
 * screen from.
 */
package pt.gan;

import android.widget.ArrayAdapter;

import pt.gan.bean.Headlines;

public interface ImagesActivityInterface {
	public int getMainViewId();

	public int getFlowViewId();

	public int getFlowIndicatorViewId();

	public ArrayAdapter<Headlines> getAdapter();
}
