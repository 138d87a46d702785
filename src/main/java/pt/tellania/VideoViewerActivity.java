/*
 * Shows one video entry: a header, a resized preview image loaded by Picasso, and a button that
 * opens the video URL. The three strings come from the intent extras on first creation and from
 * the saved state after recreation, under the same keys. A missing, blank or invalid URL hides the
 * button and leaves the unavailable message shown.
 */
package pt.tellania;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.MessageFormat;

public class VideoViewerActivity extends Activity {
	Button button;
	String videoUrl;
	String imageUrl;
	String header;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		// A non-null bundle means recreation, so saved values take precedence over the intent.
		if (savedInstanceState != null) {
			videoUrl = savedInstanceState.getString("videoUrl");
			imageUrl = savedInstanceState.getString("imageUrl");
			header = savedInstanceState.getString("header");
		} else {
			Bundle extras = getIntent().getExtras();
			videoUrl = extras.getString("videoUrl");
			imageUrl = extras.getString("imageUrl");
			header = extras.getString("header");			
		}

		TextView headerVideo = (TextView) findViewById(R.id.headerVideo);
		headerVideo.setText(header);
		
		// Request a resized preview image
		ImageView image = (ImageView) findViewById(R.id.icon);
		// The size is appended with '&', so imageUrl should already carry a query string, e.g.
		// "...?id=7" becomes "...?id=7&width=460&height=372".
		Picasso.with(this)
				.load(MessageFormat.format("{0}&width=460&height=372", imageUrl))
				.into(image);

		TextView videoUnavailable = (TextView) findViewById(R.id.videoUnavailable);
		button = (Button) findViewById(R.id.videoOpen);

		// Trimming rejects whitespace-only URLs before URLUtil.isValidUrl runs, and only a passing
		// URL gets a listener.
		if(videoUrl != null && videoUrl.trim().length() > 0 && URLUtil.isValidUrl(videoUrl)) {
			addListenerOnButton(videoUrl);
			videoUnavailable.setVisibility(View.GONE);
		} else {
			// Hidden and unclickable, the button leaves videoUnavailable as the visible message.
			button.setVisibility(View.GONE);
			button.setClickable(false);
		}
	}
	
	/**
	 * ACTION_VIEW lets the system choose an app to open the parsed URI.
	 */
	public void addListenerOnButton(final String videoUrl) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
				startActivity(browserIntent);
			}
		});
	}
	
	/**
	 * Keeps the video's values under the keys that onCreate restores them from.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("videoUrl", videoUrl);
		outState.putString("imageUrl", imageUrl);
		outState.putString("header", header);
	}

	/**
	 * Only delegates to the base implementation.
	 */
	@Override
	public void finish() {
		super.finish();
	}

}
