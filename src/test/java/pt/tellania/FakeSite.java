/*
 * Serves the test site from a JDK HttpServer on a free local port and makes the server the JVM's
 * HTTP proxy, so requests for the site's absolute URLs arrive here. page queues answers per method
 * and URL. answer records each request and serves the next queued page, a generated PNG or a 404.
 * listing and videoId build the pages. The server thread writes received and reads pages while the
 * test thread uses them, hence the concurrent collections.
 */
package pt.tellania;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * The video site for tests: a JDK HttpServer on this machine that the app reaches as its HTTP
 * proxy. It answers each request with the page that the test gave for its method and URL, answers
 * image URLs with a PNG, and keeps every request that it received.
 */
public class FakeSite {
	public static final String SITE = "http://www.miragens.abola.pt/";
	public static final String VIDEOS = SITE + "videos.aspx";

	private final HttpServer server;
	private final Map<String, List<String>> pages = new ConcurrentHashMap<String, List<String>>();
	/**
	 * Requests are kept in arrival order, including those that got a 404.
	 */
	public final List<Request> received = new CopyOnWriteArrayList<Request>();

	public static class Request {
		public final String method, uri, body;
		public final Headers headers;

		Request(String method, String uri, String body, Headers headers) {
			this.method = method;
			this.uri = uri;
			this.body = body;
			this.headers = headers;
		}
	}

	public FakeSite() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Serves page for requests of this method ("GET" or "POST") and URL. Pages given for the same
	 * method and URL answer in turn, the last one from then on.
	 */
	public FakeSite page(String method, String url, String page) {
		// The key joins method and URL with a space, the same form that answer looks up.
		pages.computeIfAbsent(method + " " + url, key -> new CopyOnWriteArrayList<String>()).add(page);
		return this;
	}

	/**
	 * The POSTs received, oldest first.
	 */
	public List<Request> posts() {
		// Returns a new list on each call, holding the POSTs received up to then.
		List<Request> posts = new CopyOnWriteArrayList<Request>();
		for (Request request : received) {
			if (request.method.equals("POST")) posts.add(request);
		}
		return posts;
	}

	private void answer(HttpExchange exchange) throws IOException {
		// Because the request line sent to a proxy holds the full URL, this URI begins with the
		// scheme and host and matches the URLs given to page.
		String uri = exchange.getRequestURI().toString();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		received.add(new Request(exchange.getRequestMethod(), uri, body, exchange.getRequestHeaders()));
		List<String> turns = pages.get(exchange.getRequestMethod() + " " + uri);
		byte[] answer;
		if (turns != null) {
			// With two pages queued, the first request removes and gets the first one, and every
			// later request gets the second.
			answer = (turns.size() > 1 ? turns.remove(0) : turns.get(0)).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		} else if (uri.startsWith(SITE + "thumb.aspx")) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// An all-black 120 by 90 image, the size that the listing's img tags give.
			ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", png);
			answer = png.toByteArray();
			exchange.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		// The length is declared up front, so the body must be exactly these bytes.
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/**
	 * The id of video number n, eight hex digits: 1 gives "a1b2c3d1".
	 */
	public static String videoId(int n) {
		return String.format("%08x", 0xa1b2c3d0L + n);
	}

	/**
	 * A listing page in the site's markup, CRLF line ends: videos first to first + count - 1, the
	 * arrows for a next and a previous page when asked, and viewState in the hidden field.
	 */
	public static String listing(int first, int count, boolean next, boolean previous, String viewState) {
		// listing(3, 2, true, false, "vs2") holds videos 3 and 4, only the next arrow, and the
		// values vs2 and ev-vs2. A count of 0 gives no videos.
		StringBuilder html = new StringBuilder("<html>\r\n<body>\r\n<form method=\"post\" id=\"aspnetForm\">\r\n")
				.append("<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"")
				.append(viewState).append("\" />\r\n")
				.append("<input type=\"hidden\" name=\"__EVENTVALIDATION\" id=\"__EVENTVALIDATION\" value=\"ev-")
				.append(viewState).append("\" />\r\n")
				.append("<div id=\"ctl00_cnt_center_mediatabs1_pnl_recentes\">\r\n");
		for (int n = first; n < first + count; n++) {
			// The relative thumb.aspx link resolves against the site, which answer serves with the
			// PNG.
			html.append("\t<div id=\"gallery\">\r\n\t\t<ul id=\"galleryItems\">\r\n\t\t\t<li>\r\n")
					.append("\t\t\t\t<a id=\"lnk").append(n).append("\" class=\"video\" href=\"ver_video.aspx?id=")
					.append(videoId(n)).append("&tipo=video\">\r\n")
					.append("\t\t\t\t<img id=\"img").append(n).append("\" src=\"thumb.aspx?id=").append(videoId(n))
					.append("&w=120&h=90\" width=\"120\" height=\"90\" id=\"thumb").append(n)
					.append("\" alt=\"V\u00eddeo ").append(n).append("\" /></a>\r\n")
					.append("\t\t\t\t<p class=\"name\">V\u00eddeo ").append(n).append("</p>\r\n")
					.append("\t\t\t</li>\r\n\t\t</ul>\r\n\t</div>\r\n");
		}
		if (previous) html.append("<a href=\"#\"><img src=\"imgs/setinha4menos.gif\" /></a>\r\n");
		if (next) html.append("<a href=\"#\"><img src=\"imgs/setinha4mais.gif\" /></a>\r\n");
		return html.append("</div>\r\n<script type=\"text/javascript\">\r\n</script>\r\n</form>\r\n</body>\r\n</html>\r\n")
				.toString();
	}
}
