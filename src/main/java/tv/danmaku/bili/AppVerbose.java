/*
 * Holds one compile-time boolean constant, EasyHttpClient, set to false.
 */
package tv.danmaku.bili;

public class AppVerbose {
	public static final boolean EasyHttpClient			= false;
}
