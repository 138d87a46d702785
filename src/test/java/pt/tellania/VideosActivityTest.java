/*
 * Exercises VideosActivity, the main list, against FakeSite. Each test queues the pages that the
 * site answers, launches the activity through MainScreen and waits for loading. It then checks the
 * rows, footer buttons, theme buttons, toasts and dialogs, and the requests that the site logged.
 * When several answers are queued for one method and URL, the tests expect them to be served in
 * that order. controller stays null when a test fails before start, which stop allows for.
 */
package pt.tellania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pt.gan.MainScreen;
import pt.gan.bean.Headlines;
import pt.gan.http.HttpAdapterInterface;
import pt.gan.http.HttpAdapterRegistry;

@RunWith(RobolectricTestRunner.class)
public class VideosActivityTest {
	/**
	 * A theme's listing is the videos URL with its clube query.
	 */
	private static final String BENFICA = FakeSite.VIDEOS + "?clube=benfica";

	private FakeSite site;
	private ActivityController<? extends Activity> controller;

	@Before
	public void startSite() throws Exception {
		site = new FakeSite();
	}

	@After
	public void stop() {
		if (controller != null) controller.pause().stop().destroy();
		site.stop();
	}

	private MainScreen start() throws Exception {
		controller = MainScreen.launch();
		return new MainScreen((VideosActivity) controller.get());
	}

	private Activity activity() {
		return controller.get();
	}

	@Test
	public void startOnlineListsTheFirstPage() throws Exception {
		site.page("GET", FakeSite.VIDEOS, FakeSite.listing(1, 6, true, false, "vs1"));

		MainScreen screen = start().waitForLoad();

		// Seven rows: six videos and an ad at index 5.
		assertEquals(7, screen.rows().size());
		assertEquals("V\u00eddeo 1", screen.rows().get(0).getHeader());
		assertTrue(screen.rows().get(5).isPub());
		assertEquals(View.GONE, activity().findViewById(R.id.progress).getVisibility());
		assertTrue(screen.footerShows(R.id.footButtonNext));
		assertFalse(screen.footerShows(R.id.footButtonPrevious));
	}

	@Test
	public void startOfflineShowsOnlyTheNotOnlineDialog() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app treats itself as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		start();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity().getString(R.string.msg_not_online), shadowOf(dialog).getTitle());
		// Offline, no adapter is set and the site never sees a request; the dialog's positive
		// button finishes the activity.
		assertNull(((VideosActivity) activity()).getListAdapter());
		MainScreen.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity().isFinishing());
		assertTrue(site.received.isEmpty());
	}

	@Test
	public void nextListsPageTwoAndPreviousGoesBack() throws Exception {
		// The site answers first with page one, then with page two (videos 7 and 8 and only a
		// previous link), then with page one again for the previous tap.
		site.page("GET", FakeSite.VIDEOS, FakeSite.listing(1, 6, true, false, "vs1"))
				.page("POST", FakeSite.VIDEOS, FakeSite.listing(7, 2, false, true, "vs2"))
				.page("POST", FakeSite.VIDEOS, FakeSite.listing(1, 6, true, false, "vs1"));
		MainScreen screen = start().waitForLoad();

		activity().findViewById(R.id.footButtonNext).performClick();
		screen.waitForLoad();

		assertEquals("V\u00eddeo 7", screen.rows().get(0).getHeader());
		assertTrue(screen.footerShows(R.id.footButtonPrevious));
		assertFalse(screen.footerShows(R.id.footButtonNext));

		activity().findViewById(R.id.footButtonPrevious).performClick();
		screen.waitForLoad();

		// The second POST is the previous tap; its form carries Page$Prev URL-encoded, with the
		// dollar sign as %24.
		assertTrue(site.posts().get(1).body.contains("Page%24Prev"));
		assertEquals("V\u00eddeo 1", screen.rows().get(0).getHeader());
		assertFalse(screen.footerShows(R.id.footButtonPrevious));
		assertTrue(screen.footerShows(R.id.footButtonNext));
	}

	@Test
	public void tappingAnotherThemeSelectsItAndListsItsFirstPage() throws Exception {
		site.page("GET", FakeSite.VIDEOS, FakeSite.listing(1, 6, true, false, "vs1"))
				.page("GET", BENFICA, FakeSite.listing(20, 3, false, false, "b1"));
		MainScreen screen = start().waitForLoad();

		// A theme tap fetches that theme's first page by GET; three videos give three rows, with
		// no ad and no next link.
		screen.tema("Benfica").performClick();
		screen.waitForLoad();

		assertTrue(screen.tema("Benfica").isSelected());
		assertFalse(screen.tema("V\u00eddeos").isSelected());
		assertEquals(3, screen.rows().size());
		assertEquals("V\u00eddeo 20", screen.rows().get(0).getHeader());
		assertFalse(screen.footerShows(R.id.footButtonNext));
	}

	@Test
	public void emptyThemeAndLongPressToastTheThemeName() throws Exception {
		site.page("GET", FakeSite.VIDEOS, FakeSite.listing(1, 6, true, false, "vs1"))
				.page("GET", BENFICA, FakeSite.listing(1, 0, false, false, "b1"));
		MainScreen screen = start().waitForLoad();

		screen.tema("Benfica").performClick();
		screen.waitForLoad();

		// An empty theme is announced with a toast naming it, and the list is left empty.
		assertEquals("Benfica sem v\u00eddeos de momento.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.rows().isEmpty());
		assertFalse(screen.footerShows(R.id.footButtonNext));

		// A long press toasts the theme's own name.
		screen.tema("V\u00eddeos").performLongClick();
		assertEquals("V\u00eddeos", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rotationKeepsTheThemeListAndFooterWithoutLoading() throws Exception {
		// Benfica serves two pages of six, so after the next tap the screen is on page two with
		// both links.
		site.page("GET", FakeSite.VIDEOS, FakeSite.listing(1, 6, true, false, "vs1"))
				.page("GET", BENFICA, FakeSite.listing(20, 6, true, false, "b1"))
				.page("POST", BENFICA, FakeSite.listing(26, 6, true, true, "b2"));
		MainScreen screen = start().waitForLoad();
		screen.tema("Benfica").performClick();
		screen.waitForLoad();
		activity().findViewById(R.id.footButtonNext).performClick();
		screen.waitForLoad();
		Activity before = activity();
		int requests = site.received.size();

		// Switches to landscape. assertSame expects the same activity instance, so the activity is
		// not rebuilt, and the unchanged request count shows that nothing was loaded again.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();

		assertSame(before, activity());
		assertEquals(View.GONE, activity().findViewById(R.id.progress).getVisibility());
		// The list still shows the very objects that were loaded before the change.
		assertSame(screen.rows().get(0), ((VideosActivity) activity()).getListView().getItemAtPosition(0));
		assertEquals("V\u00eddeo 26", screen.rows().get(0).getHeader());
		assertTrue(screen.tema("Benfica").isSelected());
		assertTrue(screen.footerShows(R.id.footButtonNext));
		assertTrue(screen.footerShows(R.id.footButtonPrevious));
		assertEquals(requests, site.received.size());
	}

	@Test
	public void nextWhileAThumbnailFailsCrashesNothing() throws Exception {
		site.page("GET", FakeSite.VIDEOS, FakeSite.listing(1, 6, true, false, "vs1"));
		MainScreen screen = start().waitForLoad();
		// cleared lets the list's first clear release the blocked thumbnail task, and thumbnails
		// holds that task's thread so clear can wait for it to fail. crashes collects anything
		// thrown uncaught on any thread.
		CountDownLatch cleared = new CountDownLatch(1);
		Thread[] thumbnails = new Thread[1];
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		// The list that the next tap clears waits for the thumbnail task to fail on it.
		ArrayList<Headlines> page = new ArrayList<Headlines>() {
			@Override
			public void clear() {
				super.clear();
				// Only the first clear waits; once the latch is down, later clears return at once.
				if (cleared.getCount() == 0) return;
				cleared.countDown();
				try {
					// Waiting up to a second lets the thumbnail failure happen while the list is
					// empty.
					thumbnails[0].join(1000);
				} catch (InterruptedException e) {
				}
			}
		};
		page.add(new Headlines("V\u00eddeo 7"));
		page.get(0).setDetailUrl(FakeSite.SITE + "ver_video.aspx?id=" + FakeSite.videoId(7));
		// Registers an adapter under the key that R.string.video_source_type holds; the test
		// relies on the next loads using it instead of the site.
		HttpAdapterRegistry.getInstance().put(activity().getString(R.string.video_source_type),
				new HttpAdapterInterface() {
					public ArrayList<?> getHeadlines(String url, int size) {
						return page;
					}

					public void populateThumbnail(Headlines headline) throws IOException {
						// The thread is recorded before blocking, so clear has something to join.
						thumbnails[0] = Thread.currentThread();
						try {
							cleared.await();
						} catch (InterruptedException e) {
						}
						// The failure comes only after the list has been cleared, which is the
						// case this test is about.
						throw new IOException("no thumbnail");
					}

					public void populateNewsDetail(Headlines headline) {
					}

					public void reset() {
					}
				});
		// The first next tap loads the one-entry list through that adapter; the test expects its
		// thumbnail fetch to start and block on cleared.
		activity().findViewById(R.id.footButtonNext).performClick();
		screen.waitForLoad();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The handler is swapped only around the second tap, whose clear releases the thumbnail
		// failure, and is restored even if that tap throws.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			activity().findViewById(R.id.footButtonNext).performClick();
			screen.waitForLoad();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}

		assertTrue(String.valueOf(crashes), crashes.isEmpty());
	}

	@Test
	public void backAsksToExitOpenTheStoreOrCancel() throws Exception {
		site.page("GET", FakeSite.VIDEOS, FakeSite.listing(1, 6, true, false, "vs1"));
		start().waitForLoad();

		// Back opens the exit dialog three times. Negative dismisses it and keeps the activity,
		// neutral starts a view intent for the publisher's store page, and positive finishes.
		activity().onBackPressed();
		MainScreen.press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(activity().isFinishing());

		activity().onBackPressed();
		MainScreen.press(DialogInterface.BUTTON_NEUTRAL);
		Intent store = shadowOf(activity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://market.android.com/developer?pub=Sample+Publisher", store.getDataString());
		assertFalse(activity().isFinishing());

		activity().onBackPressed();
		MainScreen.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity().isFinishing());
	}
}
