package com.tapjoy.tapout.common.utility;

import android.util.Log;

/**
 * Writes to android.util.Log only while logging is switched on.
 */
public class TapOutLog {

	/**
	 * Static and off by default, so nothing is logged anywhere in the process until
	 * setShowLog(true).
	 */
	private static boolean showLog = false;

	public static void setShowLog(boolean show) {
		showLog = show;
	}

	public static void i(String tag, String message) {
		if (showLog) {
			Log.i(tag, message);
		}
	}

	public static void e(String tag, String message) {
		if (showLog) {
			Log.e(tag, message);
		}
	}
}
