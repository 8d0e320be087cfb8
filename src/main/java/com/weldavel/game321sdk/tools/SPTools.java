/*
 * Reads four menu flags from the private com_weldavel_sdk preferences, each defaulting to true
 * when it has never been written.
 */
package com.weldavel.game321sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

/** Menu visibility flags kept in the SDK's SharedPreferences. */
public class SPTools {

	private final SharedPreferences mPreferences;

	private SPTools(Context context) {
		mPreferences = context.getSharedPreferences("com_weldavel_sdk", Context.MODE_PRIVATE);
	}

	/**
	 * Creates a new wrapper on each call, but getSharedPreferences returns the same file by name,
	 * so every instance sees the same flags.
	 */
	public static SPTools getInstance(Context context) {
		return new SPTools(context);
	}

	public boolean isShowRecharge() {
		return mPreferences.getBoolean("show_recharge", true);
	}

	public boolean isShowFacebook() {
		return mPreferences.getBoolean("show_facebook", true);
	}

	public boolean isShowBahamut() {
		return mPreferences.getBoolean("show_bahamut", true);
	}

	public boolean isShowForum() {
		return mPreferences.getBoolean("show_forum", true);
	}
}
