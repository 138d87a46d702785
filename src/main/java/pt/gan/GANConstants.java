/*
 * Holds shared constant strings, markup fragments and advert placement numbers. The private
 * constructor keeps the class from being instantiated.
 */
package pt.gan;

public final class GANConstants {
	private GANConstants() {
	}

	public static final char EQUAL = '=';
	public static final char MINUS = '-';
	/**
	 * MessageFormat pattern that joins its two arguments, so format(ADD_2_STRINGS, "a", "b") gives
	 * "ab".
	 */
	public static final String ADD_2_STRINGS = "{0}{1}";
	public static final String EMPTY = "";
	public static final String SPACE = " ";
	public static final String GREATER_THEN = ">";
	public static final String LINE_FEED = "\n";
	public static final String TAB = "\t";
	public static final String CARRAGE_RETURN_LINE_FEED = "\r\n";

	public static final String LESS_THEN = "<";
	public static final String HTML_END_TAG_BR = "<br />";
	public static final String HTML_END_TAG_HR = "<hr />";
	public static final String HTML_SPACE = "&nbsp;";
	public static final String HTML_GREATER_THEN = "&gt;";
	/**
	 * Lazy match from a '<' to the nearest '>', so one match covers a single tag.
	 */
	public static final String PATTERN_DELETE_ALL_HTML_TAGS = "\\<.*?>";
	public static final String HTML_TAG_HR = "<hr>";

	public static final String SHARED_PREFERENCES_NAME = "temasPreferences";

	/**
	 * The video adapter uses these advert slots: the first at index 5, then every 10 items, at
	 * most 3 times, which gives 5, 15 and 25.
	 */
	public static final Integer PUB_VIDEO_POSITION = 2;
	public static final Integer PUB_LIST_POSITION = 5;
	public static final Integer PUB_INTERVAL = 10;
	public static final Integer NUMBER_MAX_PUB = 3;

	public static final String DEFAULT_BUTTON_SELECTED = "0";
}
