/*
 * Static helpers for URL-encoding form values and for sizing dialogs as a fraction of the screen.
 */
package com.weldavel.game321sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** URL encoding and dialog sizing helpers. */
public class Util {

	/**
	 * Null, empty input and the encoding exception (which UTF-8 never raises) all give an empty
	 * string; spaces encode as "+".
	 */
	public static String toURLEncoded(String s) {
		if (s == null || s.isEmpty()) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static void setDialogWidth(Activity activity, Dialog dialog, double widthRatio,
			double heightRatio) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The ratios scale the display's pixel size and truncate; for example, 0.8 of 1080 gives
		// 864.
		params.width = (int) (metrics.widthPixels * widthRatio);
		params.height = (int) (metrics.heightPixels * heightRatio);
		dialog.getWindow().setAttributes(params);
	}
}
