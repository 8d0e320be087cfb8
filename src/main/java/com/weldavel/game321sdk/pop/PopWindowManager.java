/*
 * Keeps at most one floating menu. Each create first removes the previous menu, then adds a new
 * left-mode PopMenuView to the activity's window manager as a wrap-content, non-focusable,
 * translucent window anchored at the top left.
 */
package com.weldavel.game321sdk.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Shows the floating menu over an activity, one at a time.
 */
public class PopWindowManager {
	static PopMenuView popView = null;
	private static WindowManager mWindowManager = null;

	public static void createPopView(Activity activity) {
		// The removal goes through the window manager saved when the old view was added, which may
		// belong to an earlier activity.
		removePopView(activity);
		popView = new PopMenuView(activity);
		popView.setConfig(PopMenuView.MODE_MENU_LEFT);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		mWindowManager = activity.getWindowManager();
		mWindowManager.addView(popView, params);
	}

	public static void removePopView(Context context) {
		if (popView != null) {
			mWindowManager.removeView(popView);
			popView = null;
		}
	}
}
