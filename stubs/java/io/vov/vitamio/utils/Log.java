package io.vov.vitamio.utils;

/**
 * Stand-in for the Vitamio player library's logger, which no registry serves: hands the lines to
 * Android's log.
 */
public class Log {

	public static void i(String tag, String message) {
		android.util.Log.i(tag, message);
	}
}
