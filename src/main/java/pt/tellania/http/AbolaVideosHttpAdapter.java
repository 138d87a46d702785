/*
 * Loads a page of the video gallery, scrapes each gallery block into a Headlines entry, and
 * returns all entries in one shared list. Each entry gets a detail link, a video file URL, an
 * image and a title. A refresh does a plain GET. Paging posts hidden form fields back, so the
 * event-validation and view-state values that addHeadlinesFromVideos stores in NavigationCache
 * must come from an earlier load. Each parse also tells NavigationCache which paging arrows the
 * page shows, and advert placeholder entries are spliced into the list afterwards.
 */
package pt.tellania.http;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

import pt.gan.GANConstants;
import pt.gan.bean.Headlines;
import pt.gan.bean.NavigationValues;
import pt.gan.http.HttpAdapter;
import pt.gan.http.HttpClientException;
import pt.gan.navigation.NavigationCache;
import pt.gan.utils.BitmapCache;

public class AbolaVideosHttpAdapter extends HttpAdapter {
	/**
	 * Created lazily by getInstance. The one instance holds headLinesCache for every caller.
	 */
	private static AbolaVideosHttpAdapter singletonObject = null;
	/**
	 * MessageFormat pattern filled with the first two characters of the video id, the next two,
	 * the rest, and then the whole id.
	 */
	private static final String URL_VIDEOS = "http://www.miragens.abola.pt/MiragensBO/uploads/{0}/{1}/{2}/{3}.mp4";
	/**
	 * Reused on every call. getHeadlines clears, refills and returns this same list, so a list a
	 * caller got earlier changes on the next call or on reset.
	 */
	private ArrayList<Headlines> headLinesCache = new ArrayList<Headlines>();

	private AbolaVideosHttpAdapter() {
	}

	/**
	 * Synchronized so two threads cannot both see null and each create an instance.
	 */
	public synchronized static AbolaVideosHttpAdapter getInstance() {
		if (singletonObject == null) {
			singletonObject = new AbolaVideosHttpAdapter();
		}
		return singletonObject;
	}

	/**
	 * Use for Videos - there is no news
	 */
	@Override
	public void populateNewsDetail(Headlines headlines) throws ClientProtocolException,
			IOException, HttpClientException {
	}

	/**
	 * Use for Videos - there is no thumbnails
	 */
	@Override
	public void populateThumbnail(Headlines headlines) throws ClientProtocolException, IOException,
			HttpClientException {
	}

	@Override
	public ArrayList<?> getHeadlines(String url, int buttonPressed) throws ClientProtocolException,
			IOException, HttpClientException {
		headLinesCache.clear();

		// PAGE_REFRESH loads the first page with a plain GET. Any other value posts the paging
		// form: PAGE_UP moves to the next page, anything else to the previous one.
		if (buttonPressed == NavigationCache.PAGE_REFRESH) {
			addHeadlinesFromVideos(httpGet(url, "UTF-8",
					"Mozilla/5.0 (X11; Linux x86_64; rv:24.0) Gecko/20100101 Firefox/24.0"));
		} else {
			pagination(url, buttonPressed);
		}

		return headLinesCache;
	}

	/**
	 * Posts the ASP.NET paging form to move to the next or previous page of videos.
	 * 
	 * @param url
	 * @param buttonPressed
	 * 
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpClientException
	 */
	private void pagination(String url, int buttonPressed) throws ClientProtocolException,
			IOException, HttpClientException {
		// Holds the values saved by the last addHeadlinesFromVideos call. A value is null if that
		// page lacked the field.
		NavigationValues navigationValues = NavigationCache.getInstance().getNavigationValues();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair(
				"__EVENTTARGET",
				"ctl00$ContentPlaceHolder1$lista_todas1$gvTodas"));
		nameValuePairs.add(new BasicNameValuePair("__LASTFOCUS", GANConstants.EMPTY));
		nameValuePairs.add(new BasicNameValuePair(
				"__EVENTARGUMENT",
				(buttonPressed == NavigationCache.PAGE_UP)
						? "Page$Next"
						: "Page$Prev"));
		nameValuePairs.add(new BasicNameValuePair(
				"__EVENTVALIDATION", navigationValues.getEventValidation()));
		nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", navigationValues
				.getViewState()));

		addHeadlinesFromVideos(httpPost(url, nameValuePairs, "UTF-8",
				"Mozilla/5.0 (X11; Linux x86_64; rv:24.0) Gecko/20100101 Firefox/24.0"));
	}

	private ArrayList<Headlines> addHeadlinesFromVideos(String html) {
		// Records for NavigationCache whether each of the two paging arrow images appears in the
		// page.
		NavigationCache.getInstance().setButtons(
				html.contains("imgs/setinha4mais.gif"),
				html.contains("imgs/setinha4menos.gif"));

		// The non-greedy group stops at the first quote followed by the closing markup. A missing
		// field leaves the value null, and that null is stored as it is.
		Pattern extraPattern = Pattern.compile(
				"<input type=\"hidden\" name=\"__EVENTVALIDATION\" id=\"__EVENTVALIDATION\" value=\"(.+?)\" />",
				Pattern.MULTILINE);
		Matcher extraMatcher = extraPattern.matcher(html);
		String eventValidation = null;
		if (extraMatcher.find()) {
			eventValidation = extraMatcher.group(1);
		}

		extraPattern = Pattern.compile(
				"<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"(.+?)\" />",
				Pattern.MULTILINE);
		extraMatcher = extraPattern.matcher(html);
		String viewState = null;
		if (extraMatcher.find()) {
			viewState = extraMatcher.group(1);
		}

		NavigationCache.getInstance().setNavigationValues(eventValidation, viewState);

		// Java's '.' does not match line terminators without DOTALL. Removing tabs and CRLF pairs
		// lets the .+? patterns below span what were separate lines, but lone LF characters stay.
		html = html.replace(GANConstants.TAB, GANConstants.EMPTY);
		html = html.replace(GANConstants.CARRAGE_RETURN_LINE_FEED, GANConstants.EMPTY);

		// If the recent-videos panel is present, parsing is narrowed to the text from that div up
		// to the first script tag after it. Otherwise the whole page is searched.
		if (html.contains("<div id=\"ctl00_cnt_center_mediatabs1_pnl_recentes\">")) {
			html = html.substring(html.indexOf("<div id=\"ctl00_cnt_center_mediatabs1_pnl_recentes\">"));

			if (html.contains("<script type=\"text/javascript\">")) {
				html = html.substring(0, html.indexOf("<script type=\"text/javascript\">"));
			}

			// Pairs of spaces are removed left to right, so four spaces vanish but three leave
			// one.
			html = html.replace(GANConstants.SPACE + GANConstants.SPACE,
					GANConstants.EMPTY);
		}

		// Each gallery block becomes one entry. Inside a block, only the first link, image and
		// name paragraph are used.
		Pattern divPattern = Pattern.compile(
				"<div id=\"gallery\"><ul id=\"galleryItems\">(.+?)</ul></div>", Pattern.MULTILINE);
		Pattern linkPattern = Pattern.compile(
				"<a id=\"(.+?)\" class=\"(.+?)\" href=\"(.+?)\">", Pattern.MULTILINE);
		Pattern imagePattern = Pattern.compile(
				"<img id=\"(.+?)\" src=\"(.+?)\" width=\"(.+?)\" height=\"(.+?)\" id=\"(.+?)\" alt=\"(.+?)\" />",
				Pattern.MULTILINE);
		Pattern headerPattern = Pattern.compile(
				"p class=\"name\">(.+?)</p>", Pattern.MULTILINE);

		Matcher divMatcher = divPattern.matcher(html);
		Matcher linkMatcher;
		Matcher imageMatcher;
		Matcher headerMatcher;
		Headlines listLine;
		while (divMatcher.find()) {
			String divString = divMatcher.group(1);
			linkMatcher = linkPattern.matcher(divString);
			imageMatcher = imagePattern.matcher(divString);
			headerMatcher = headerPattern.matcher(divString);

			// Placeholder title, kept when no name paragraph is found.
			listLine = new Headlines("Sem t\u00edtulo.");

			if (linkMatcher.find()) {
				String url = linkMatcher.group(3);
				listLine.setDetailUrl(MessageFormat.format(
						GANConstants.ADD_2_STRINGS, "http://www.miragens.abola.pt/", url));

				// the video id sits between the first '=' and the first '&' of the link
				String videoUrl = url.substring(url.indexOf(GANConstants.EQUAL) + 1,
						url.indexOf("&"));
				// Example: a link "v.aspx?id=1234567&x=1" gives the id 1234567 and the file path
				// uploads/12/34/567/1234567.mp4. The link needs an '&' after its first '=', and
				// the id must be at least four characters long.
				listLine.setVideoUrl(MessageFormat.format(URL_VIDEOS, videoUrl.substring(0, 2),
						videoUrl.substring(2, 4), videoUrl.substring(4), videoUrl));
			}

			if (imageMatcher.find()) {
				String imageUrl = imageMatcher.group(2);

				// Relative paths get the site root prefixed. The captured value is then cut at its
				// first quote and then at its first '&'.
				if (!imageUrl.contains("http://www.miragens.abola.pt/")) {
					imageUrl = MessageFormat.format(GANConstants.ADD_2_STRINGS,
							"http://www.miragens.abola.pt/", imageUrl);
				}

				if (imageUrl.contains("\"")) {
					imageUrl = imageUrl.substring(0, imageUrl.indexOf("\""));
				}

				if (imageUrl.contains("&")) {
					imageUrl = imageUrl.substring(0, imageUrl.indexOf("&"));
				}

				listLine.setImageUrl(imageUrl);
			}

			// Every entry starts with the shared loading thumbnail and an empty summary.
			// populateThumbnail does nothing in this class.
			listLine.setThumbnail(BitmapCache.getInstance().getLoadingThumbnail());
			listLine.setSummary(GANConstants.EMPTY);

			if (headerMatcher.find()) {
				listLine.setHeader(headerMatcher.group(1));
			}

			headLinesCache.add(listLine);
		}

		// One advert object is inserted at each qualifying slot, so the list can hold the same
		// instance up to three times.
		listLine = new Headlines("Sem t\u00edtulo.");
		listLine.setPub(true);

		for (int i = 0; i < GANConstants.NUMBER_MAX_PUB; i++) {
			int pubPosition = GANConstants.PUB_LIST_POSITION + (i * GANConstants.PUB_INTERVAL);
			// Slots 5, 15 and 25 are checked against a size that already counts earlier inserts.
			// With 20 videos, slot 5 goes in (21 items), slot 15 goes in (22), and slot 25 is
			// skipped.
			if (pubPosition < headLinesCache.size()) {
				headLinesCache.add(pubPosition, listLine);
			}
		}

		return headLinesCache;
	}

	@Override
	public void reset() {
		// Empties the shared list that getHeadlines last returned.
		if (headLinesCache != null) {
			headLinesCache.clear();
		}
	}
}
