/*
 * Thin wrapper over android.util.Log whose error, debug and warn calls do nothing while the static
 * enabled flag is false. Debug without a tag logs under "AssistiveTouch".
 */
package com.bravoria.assistive.touch.util;

import android.util.Log;

public class Logger {

	public static boolean enabled = true;

	public static void error(String tag, String message, Throwable e) {
		if (enabled) {
			Log.e(tag, message, e);
		}

	}

	public static void debug(String message) {
		debug("AssistiveTouch", message);
	}

	public static void debug(String tag, String message) {
		debug(tag, message, null);
	}

	public static void debug(String tag, String message, Throwable e) {
		if (enabled) {
			Log.d(tag, message, e);
		}
	}

	public static void warn(String tag, String message, Throwable e) {
		if (enabled) {
			Log.w(tag, message, e);
		}
	}
}
