/*
 * Calls the shared AbolaVideosHttpAdapter directly against FakeSite, without any activity. Listing
 * pages are parsed into Headlines, and each parse leaves its paging flags and form fields in the
 * NavigationCache singleton. The next call reads those fields to post the paging form. Because
 * adapter and cache are singletons, the calls within a test depend on their order. Before each
 * test, the Robolectric application is handed to ApplicationContext.
 */
package pt.tellania.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.gan.bean.Headlines;
import pt.gan.http.HttpClientException;
import pt.gan.navigation.NavigationCache;
import pt.gan.utils.ApplicationContext;
import pt.tellania.FakeSite;

@RunWith(RobolectricTestRunner.class)
public class AbolaVideosHttpAdapterTest {
	private FakeSite site;
	private final AbolaVideosHttpAdapter adapter = AbolaVideosHttpAdapter.getInstance();

	@Before
	public void startSite() throws Exception {
		ApplicationContext.getInstance().initializeContext(RuntimeEnvironment.getApplication());
		site = new FakeSite();
	}

	@After
	public void stopSite() {
		site.stop();
	}

	@Test
	public void firstPageGivesEachVideoWithItsLinksAndAnAdAtIndexFive() throws Exception {
		site.page("GET", FakeSite.VIDEOS, FakeSite.listing(1, 6, true, false, "vs1"));

		List<?> list = adapter.getHeadlines(FakeSite.VIDEOS, 2);

		// Seven entries: six videos plus an ad at index 5, which pushes video 6 to index 6.
		assertEquals(7, list.size());
		Headlines first = (Headlines) list.get(0);
		assertEquals("V\u00eddeo 1", first.getHeader());
		assertEquals("http://www.miragens.abola.pt/ver_video.aspx?id=a1b2c3d1&tipo=video", first.getDetailUrl());
		// The video path splits the id a1b2c3d1 into the folders a1, b2 and c3d1 before the file
		// name.
		assertEquals("http://www.miragens.abola.pt/MiragensBO/uploads/a1/b2/c3d1/a1b2c3d1.mp4", first.getVideoUrl());
		assertEquals("http://www.miragens.abola.pt/thumb.aspx?id=a1b2c3d1", first.getImageUrl());
		assertFalse(first.isPub());
		assertTrue(((Headlines) list.get(5)).isPub());
		assertEquals("V\u00eddeo 6", ((Headlines) list.get(6)).getHeader());

		NavigationCache cache = NavigationCache.getInstance();
		assertTrue(cache.showButtonNext());
		assertFalse(cache.showButtonPrevious());
		// The expected event validation is the view state with ev- in front, so both values show
		// which page was parsed last.
		assertEquals("vs1", cache.getNavigationValues().getViewState());
		assertEquals("ev-vs1", cache.getNavigationValues().getEventValidation());
	}

	@Test
	public void nextPostsThePagingFormWithTheCachedFields() throws Exception {
		site.page("GET", FakeSite.VIDEOS, FakeSite.listing(1, 6, true, false, "vs1"))
				.page("POST", FakeSite.VIDEOS, FakeSite.listing(7, 2, false, true, "vs2"));
		// The first GET fills the cache that the next call posts back.
		adapter.getHeadlines(FakeSite.VIDEOS, 2);

		List<?> list = adapter.getHeadlines(FakeSite.VIDEOS, 1);

		Map<String, String> form = new HashMap<String, String>();
		// Splits the posted body into fields, only at the first equals sign, and URL-decodes each
		// value so that Page$Next compares as written.
		for (String field : site.posts().get(0).body.split("&")) {
			String[] pair = field.split("=", 2);
			form.put(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
		}
		assertEquals("Page$Next", form.get("__EVENTARGUMENT"));
		assertEquals("ctl00$ContentPlaceHolder1$lista_todas1$gvTodas", form.get("__EVENTTARGET"));
		assertEquals("vs1", form.get("__VIEWSTATE"));
		assertEquals("ev-vs1", form.get("__EVENTVALIDATION"));
		assertEquals(2, list.size());
		assertEquals("V\u00eddeo 7", ((Headlines) list.get(0)).getHeader());
		assertTrue(NavigationCache.getInstance().showButtonPrevious());
		assertFalse(NavigationCache.getInstance().showButtonNext());
	}

	@Test
	public void httpHelpersRejectANullUrlAndSendTheUserAgent() throws Exception {
		try {
			// A null url must end in HttpClientException.
			adapter.httpGet(null, "UTF-8");
			fail("a null url is refused");
		} catch (HttpClientException expected) {
		}
		site.page("GET", FakeSite.VIDEOS, "ok");

		// The three-argument httpGet sends its third argument as the User-Agent header, which
		// FakeSite records.
		assertEquals("ok", adapter.httpGet(FakeSite.VIDEOS, "UTF-8", "Agente/1.0"));
		assertEquals("Agente/1.0", site.received.get(0).headers.getFirst("User-Agent"));
	}

	@Test
	public void bitmapIsScaledToTheAskedSizeAndNullForANullUrl() throws Exception {
		// The bitmap comes back at exactly the asked 40 by 30, and a null url gives null rather
		// than an exception.
		Bitmap bitmap = adapter.getBitmapFromURL(FakeSite.SITE + "thumb.aspx?id=a1b2c3d1", 40, 30);

		assertEquals(40, bitmap.getWidth());
		assertEquals(30, bitmap.getHeight());
		assertNull(adapter.getBitmapFromURL(null, 40, 30));
	}
}
