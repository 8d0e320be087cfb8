/*
 * Maps account-type codes to icon drawable ids and gives the current time in milliseconds.
 */
package com.weldavel.game321sdk.tools;

import android.content.Context;

import com.weldavel.game321sdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseTools {

	public static int getAccountIcon(int accountType) {
		// Types outside 0–3 fall through the switch and return 0, which is not a valid resource
		// id.
		int resId = 0;
		switch (accountType) {
		case 0:// 游戏账号。
			resId = R.drawable.com_weldavel_icon_account_user;
			break;
		case 1:// NGames账号
			resId = R.drawable.com_weldavel_icon_account_ngames;
			break;
		case 2:// FB账号。
			resId = R.drawable.com_weldavel_icon_account_facebook;
			break;
		case 3:// GP账号。
			resId = R.drawable.com_weldavel_icon_account_google;
			break;
		}
		return resId;
	}
	
	public static Long getCurrentDateTime(Context context) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		df.format(curDate);
		// Returns milliseconds since the epoch, boxed in a Long.
		return curDate.getTime();
	}
}
