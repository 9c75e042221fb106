/*
 * Passes each call to the android.util.Log method of the same level, but only while
 * ConstApplication.IS_DEBUG_LOG is true; callers still build the arguments either way.
 */
package id.co.quasalix.so.util;

import android.util.Log;

import id.co.quasalix.so.ConstApplication;

/**
 * android.util.Log 래퍼: ConstApplication.IS_DEBUG_LOG 가 켜져 있을 때만 기록한다.
 */
public class LogHelper {

	public static void d(String tag, String msg) {
		if (ConstApplication.IS_DEBUG_LOG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (ConstApplication.IS_DEBUG_LOG) {
			Log.e(tag, msg);
		}
	}

	/**
	 * The throwable is passed on, so its stack trace is logged as well.
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if (ConstApplication.IS_DEBUG_LOG) {
			Log.e(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg) {
		if (ConstApplication.IS_DEBUG_LOG) {
			Log.i(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (ConstApplication.IS_DEBUG_LOG) {
			Log.v(tag, msg);
		}
	}
}
