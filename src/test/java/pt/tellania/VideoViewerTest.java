/*
 * Checks the video viewer opened from the main list. openRow serves one listing page on FakeSite,
 * launches the main screen, taps a row and builds VideoViewerActivity from the intent that the tap
 * started. Every test must call openRow before the teardown destroys both activities. The tests
 * read the header, the open button, the unavailable notice, and the requests that reached the
 * site.
 */
package pt.tellania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pt.gan.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class VideoViewerTest {
	/**
	 * Six videos with an ad at index 5 and a next link, so rows 0 to 6 are entries and row 7 is
	 * the footer.
	 */
	private static final String PAGE = FakeSite.listing(1, 6, true, false, "vs1");
	private FakeSite site;
	private ActivityController<? extends Activity> main;
	private ActivityController<VideoViewerActivity> viewer;

	@Before
	public void startSite() throws Exception {
		site = new FakeSite();
	}

	@After
	public void stop() {
		viewer.pause().stop().destroy();
		main.pause().stop().destroy();
		site.stop();
	}

	/**
	 * Starts the app on this page, taps the row and opens the viewer with the intent that the tap
	 * started.
	 */
	private VideoViewerActivity openRow(String page, int row) throws Exception {
		site.page("GET", FakeSite.VIDEOS, page);
		main = MainScreen.launch();
		new MainScreen((VideosActivity) main.get()).waitForLoad();
		((ListActivity) main.get()).getListView().performItemClick(null, row, 0);
		viewer = Robolectric.buildActivity(VideoViewerActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		return viewer.get();
	}

	private String header() {
		return ((TextView) viewer.get().findViewById(R.id.headerVideo)).getText().toString();
	}

	@Test
	public void videoRowOpensItsTitleAndPreviewWhileAdAndFooterRowsOpenNothing() throws Exception {
		openRow(PAGE, 0);

		assertEquals("V\u00eddeo 1", header());
		// The viewer is expected to ask for video 1's preview at 460 by 372. The loop idles the
		// main looper and polls the site's log every 10 ms, failing after 10 seconds.
		String preview = FakeSite.SITE + "thumb.aspx?id=a1b2c3d1&width=460&height=372";
		long end = System.currentTimeMillis() + 10000;
		while (site.received.stream().noneMatch(request -> request.uri.equals(preview))) {
			assertTrue("the preview is asked for", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		ListView list = ((ListActivity) main.get()).getListView();
		list.performItemClick(null, 5, 0);
		list.performItemClick(null, 7, 0);
		// Null means that neither the ad row nor the footer row started an activity.
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	@Test
	public void openStartsAViewIntentForTheVideo() throws Exception {
		// Row 1 is video 2, whose id a1b2c3d2 names the expected mp4 path.
		openRow(PAGE, 1).findViewById(R.id.videoOpen).performClick();

		Intent video = shadowOf(viewer.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://www.miragens.abola.pt/MiragensBO/uploads/a1/b2/c3d2/a1b2c3d2.mp4",
				video.getDataString());
	}

	@Test
	public void entryWithoutAVideoHidesTheButtonAndShowsTheNotice() throws Exception {
		// Stripping every anchor opening tag leaves the one video without a link, so the viewer
		// has no video to open.
		VideoViewerActivity shown = openRow(
				FakeSite.listing(1, 1, false, false, "vs1").replaceAll("<a id=[^>]*>", ""), 0);

		assertEquals(View.GONE, shown.findViewById(R.id.videoOpen).getVisibility());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.videoUnavailable).getVisibility());
	}

	@Test
	public void recreatedViewerShowsTheSameVideo() throws Exception {
		openRow(PAGE, 0);

		// recreate destroys and rebuilds the viewer, which must still show the same video.
		viewer.recreate();

		assertEquals("V\u00eddeo 1", header());
		assertEquals(View.VISIBLE, viewer.get().findViewById(R.id.videoOpen).getVisibility());
		assertEquals(View.GONE, viewer.get().findViewById(R.id.videoUnavailable).getVisibility());
	}
}
