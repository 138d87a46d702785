/*
 * Supplies ImagesActivity with the layout and the ids of its flow and indicator, and builds the
 * entries itself: three Headlines, each holding a one-pixel bitmap of its own colour.
 */
package pt.tellania;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import pt.gan.ImagesActivity;
import pt.gan.bean.Headlines;

/**
 * An example of the framework's image carousel: a subclass names its layout, with a ViewFlow and a
 * CircleFlowIndicator, and gives the adapter of the entries; this one shows three thumbnails.
 */
public class ImagesExampleActivity extends ImagesActivity {

	public int getMainViewId() {
		return R.layout.images_layout;
	}

	public int getFlowViewId() {
		return R.id.viewflowImages;
	}

	public int getFlowIndicatorViewId() {
		return R.id.viewflowindic;
	}

	public ArrayAdapter<Headlines> getAdapter() {
		// Resource 0 is never inflated, because getView is overridden to wrap each entry's
		// thumbnail in a new ImageView.
		ArrayAdapter<Headlines> adapter = new ArrayAdapter<Headlines>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = new ImageView(getContext());
				image.setImageBitmap(getItem(position).getThumbnail());
				return image;
			}
		};
		// These three colours give the three items that the carousel tests count.
		for (int color : new int[] { 0xFFC62828, 0xFF2E7D32, 0xFF1565C0 }) {
			Headlines headline = new Headlines("Imagem");
			headline.setThumbnail(Bitmap.createBitmap(new int[] { color }, 1, 1, Bitmap.Config.ARGB_8888));
			adapter.add(headline);
		}
		return adapter;
	}
}
