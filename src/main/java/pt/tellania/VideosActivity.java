/*
 * Extends MainActivity with this app's parts: the http adapter to register, a list adapter that
 * renders Headlines, and the layout and view ids of its screen. A click on a video row starts
 * VideoViewerActivity with the entry's video URL, image URL and header as extras. The menu item
 * starts PreferencesActivity.
 */
package pt.tellania;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pt.gan.MainActivity;
import pt.gan.bean.Headlines;
import pt.gan.http.HttpAdapterRegistry;
import pt.tellania.http.AbolaVideosHttpAdapter;

/**
 * The app's start: the list of videos of the selected theme, read from the site by
 * AbolaVideosHttpAdapter.
 */
public class VideosActivity extends MainActivity {

	public void registerHttpAdapters() {
		HttpAdapterRegistry.getInstance().put(getResources().getString(R.string.video_source_type),
				AbolaVideosHttpAdapter.getInstance());
	}

	/**
	 * Rows show the video's header and thumbnail; ad entries show the ad slot.
	 */
	public ArrayAdapter<Headlines> getAdapter() {
		return new ArrayAdapter<Headlines>(this, R.layout.row, new ArrayList<Headlines>()) {
			@Override
			public int getViewTypeCount() {
				// Two view types keep recycling within one kind. Without them, a recycled ad row
				// could be handed to a video entry, which expects the header and icon views of
				// R.layout.row.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				return getItem(position).isPub() ? 1 : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Headlines headline = getItem(position);
				View row = convertView;
				if (row == null) {
					// The layout is chosen only when inflating; because of the view type, a
					// recycled convertView already has the right one.
					row = getLayoutInflater().inflate(headline.isPub() ? R.layout.row_pub : R.layout.row,
							parent, false);
				}
				if (!headline.isPub()) {
					((TextView) row.findViewById(R.id.header)).setText(headline.getHeader());
					((ImageView) row.findViewById(R.id.icon)).setImageBitmap(headline.getThumbnail());
				}
				return row;
			}
		};
	}

	/**
	 * A video row opens the viewer; an ad row and the footer open nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Object item = l.getItemAtPosition(position);
		if (item instanceof Headlines && !((Headlines) item).isPub()) {
			Headlines headline = (Headlines) item;
			startActivity(new Intent(this, VideoViewerActivity.class)
					.putExtra("videoUrl", headline.getVideoUrl())
					.putExtra("imageUrl", headline.getImageUrl())
					.putExtra("header", headline.getHeader()));
		}
	}

	/**
	 * The menu's one item (id 1) opens the theme preferences, which onResume reloads on return.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			// The flag is set before the new activity starts, so it is already true when this
			// activity comes back to the front.
			isConfigMenuActive = true;
			startActivity(new Intent(this, PreferencesActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * This one returns a layout resource; the two below return view ids.
	 */
	public int getMainViewId() {
		return R.layout.main;
	}

	public int getSplashViewId() {
		return R.id.progress;
	}

	public int getTemasViewId() {
		return R.id.bottom_meunun;
	}
}
