/*
 * Stand-in for the video site that AbolaVideosHttpAdapter reads, which can't be reached from here.
 * A one-file program on com.sun.net.httpserver that the app reaches as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT); it answers for any host, building each page
 * from the data file (one video a line: theme, video id, title, tab-separated; an id of "-" is a
 * video not out yet, listed without its link) and the request.
 *
 *   java stubs/VideoSite.java PORT [DATA_FILE, default stubs/videos.txt]
 *
 * GET  videos.aspx[?clube=THEME]  the first page of the theme's videos (of all videos without
 *                                 clube), six a page, in the markup of the site's listing
 * POST videos.aspx[?clube=THEME]  the paging form: Page$Next or Page$Prev of the page that its
 *                                 __VIEWSTATE names
 * GET  thumb.aspx?id=ID[&width=W&height=H]  a PNG of one colour, 120x90 unless asked otherwise
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class VideoSite {
	static final int PAGE_SIZE = 6;
	static final List<String[]> videos = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/videos.txt"))) {
			if (!line.isBlank() && !line.startsWith("#")) videos.add(line.split("\t"));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", VideoSite::answer);
		server.start();
		System.out.println("VideoSite: " + videos.size() + " videos, proxy on 127.0.0.1:" + port);
	}

	static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		try {
			if (path.endsWith("/thumb.aspx")) {
				send(exchange, 200, "image/png", png(query));
			} else if (path.endsWith("/videos.aspx")) {
				String theme = query.get("clube");
				List<String[]> listed = new ArrayList<>();
				for (String[] video : videos) {
					if (theme == null || video[0].equals(theme)) listed.add(video);
				}
				int pages = Math.max(1, (listed.size() + PAGE_SIZE - 1) / PAGE_SIZE);
				int page = 1;
				if (exchange.getRequestMethod().equals("POST")) {
					Map<String, String> form = fields(new String(exchange.getRequestBody().readAllBytes(),
							StandardCharsets.UTF_8));
					page = pageAfter(form, theme);
					if (page < 1 || page > pages) throw new IllegalArgumentException("no page " + page);
				}
				send(exchange, 200, "text/html; charset=utf-8", listing(listed, page, pages, theme)
						.getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IllegalArgumentException e) {
			send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The page that the paging form asks for: one after or before the page in its view state,
	 * whose event validation must be the one that this theme's pages carry.
	 */
	static int pageAfter(Map<String, String> form, String theme) {
		if (!validation(theme).equals(form.get("__EVENTVALIDATION"))) {
			throw new IllegalArgumentException("__EVENTVALIDATION does not match");
		}
		String state = new String(Base64.getDecoder().decode(form.getOrDefault("__VIEWSTATE", "")),
				StandardCharsets.UTF_8);
		if (!state.startsWith("pagina=")) throw new IllegalArgumentException("bad __VIEWSTATE");
		int current = Integer.parseInt(state.substring("pagina=".length()));
		switch (form.getOrDefault("__EVENTARGUMENT", "")) {
		case "Page$Next":
			return current + 1;
		case "Page$Prev":
			return current - 1;
		default:
			throw new IllegalArgumentException("bad __EVENTARGUMENT");
		}
	}

	static String validation(String theme) {
		return Base64.getEncoder().encodeToString(("videos:" + theme).getBytes(StandardCharsets.UTF_8));
	}

	static String listing(List<String[]> listed, int page, int pages, String theme) {
		String state = Base64.getEncoder().encodeToString(("pagina=" + page).getBytes(StandardCharsets.UTF_8));
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html>\n<html>\n<head><title>V\u00eddeos</title></head>\n<body>\n")
				.append("<form name=\"aspnetForm\" method=\"post\" id=\"aspnetForm\">\n")
				.append("<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"")
				.append(state).append("\" />\n")
				.append("<input type=\"hidden\" name=\"__EVENTVALIDATION\" id=\"__EVENTVALIDATION\" value=\"")
				.append(validation(theme)).append("\" />\n")
				.append("<div id=\"ctl00_cnt_center_mediatabs1_pnl_recentes\">\n");
		int first = (page - 1) * PAGE_SIZE;
		for (int i = first; i < Math.min(first + PAGE_SIZE, listed.size()); i++) {
			String id = listed.get(i)[1], title = listed.get(i)[2];
			// A video whose id is "-" is not out yet: its block has no link.
			boolean out = !id.equals("-");
			html.append("\t<div id=\"gallery\">\n\t\t<ul id=\"galleryItems\">\n\t\t\t<li>\n")
					.append(out ? "\t\t\t\t<a id=\"ctl00_cnt_center_lnkVideo" + i
							+ "\" class=\"galleryLink\" href=\"ver_video.aspx?id=" + id + "&tipo=v\">\n" : "")
					.append("\t\t\t\t<img id=\"ctl00_cnt_center_imgVideo").append(i).append("\" src=\"thumb.aspx?id=")
					.append(id).append("&width=120&height=90\" width=\"120\" height=\"90\" id=\"thumb")
					.append(i).append("\" alt=\"").append(title).append(out ? "\" /></a>\n" : "\" />\n")
					.append("\t\t\t\t<p class=\"name\">").append(title).append("</p>\n")
					.append("\t\t\t</li>\n\t\t</ul>\n\t</div>\n");
		}
		String pager = "\t<a href=\"javascript:__doPostBack('ctl00$ContentPlaceHolder1$lista_todas1$gvTodas','Page$%s')\">"
				+ "<img src=\"imgs/setinha4%s.gif\" border=\"0\" /></a>\n";
		if (page > 1) html.append(String.format(pager, "Prev", "menos"));
		if (page < pages) html.append(String.format(pager, "Next", "mais"));
		html.append("</div>\n<script type=\"text/javascript\">\n//<![CDATA[\nvar pagina = ").append(page)
				.append(";\n//]]>\n</script>\n</form>\n</body>\n</html>\n");
		return html.toString().replace("\n", "\r\n");
	}

	/**
	 * A PNG of the asked size, in a colour taken from the video id.
	 */
	static byte[] png(Map<String, String> query) throws IOException {
		int width = Integer.parseInt(query.getOrDefault("width", "120"));
		int height = Integer.parseInt(query.getOrDefault("height", "90"));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(query.getOrDefault("id", "").hashCode() & 0x7f7f7f));
		graphics.fillRect(0, 0, width, height);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static Map<String, String> fields(String encoded) {
		Map<String, String> fields = new HashMap<>();
		if (encoded == null || encoded.isEmpty()) return fields;
		for (String field : encoded.split("&")) {
			String[] pair = field.split("=", 2);
			fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
					pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
		}
		return fields;
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
