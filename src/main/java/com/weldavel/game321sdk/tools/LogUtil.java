package com.weldavel.game321sdk.tools;

import android.util.Log;

/** Debug logging for the SDK. */
public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
