/*
 * Reads SDK settings as strings from the application's manifest meta-data, returning an empty
 * string when the bundle, the key or the package is missing, and builds form bodies for the
 * server. The language can be overridden in memory; otherwise it too comes from the manifest.
 */
package com.weldavel.game321sdk.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.weldavel.game321sdk.util.Util;

import java.util.HashMap;
import java.util.Map;

/** SDK settings read from the application's manifest meta-data, and request building. */
public class NGameDefinition {

	/**
	 * Language set at run time; while it is null, getNGameLang falls back to NGAME_LANG.
	 */
	private static String sLang = null;

	public static String getNGameAppID(Context context) {
		return getMetaData(context, "NGAME_APP_ID");
	}

	public static String getNGameFacebookFans(Context context) {
		return getMetaData(context, "NGAME_FACEBOOK_FANS");
	}

	public static String getNGameBahamut(Context context) {
		return getMetaData(context, "NGAME_BAHAMUT");
	}

	public static String getPayTitleBar(Context context) {
		return getMetaData(context, "NGAME_PAY_TITLE_BAR");
	}

	public static String getNGameMyCard(Context context) {
		return getMetaData(context, "NGAME_MYCARD");
	}

	public static String getFansNumbering(Context context) {
		return getMetaData(context, "NGAME_FANS_NUMBERING");
	}

	public static String getNGameLang(Context context) {
		if (sLang != null) {
			return sLang;
		}
		return getMetaData(context, "NGAME_LANG");
	}

	public static void setNGameLang(String lang) {
		sLang = lang;
	}

	/**
	 * The method name is appended with no separator, so any separator must already be part of
	 * NGAME_SERVER_URL.
	 */
	public static String getMethodUrl(Context context, String method) {
		return getMetaData(context, "NGAME_SERVER_URL") + method;
	}

	/**
	 * Each pair is encoded as key=value& in HashMap order, with app_id always last; for example,
	 * {token=t, type=2} gives token=t&type=2&app_id= followed by the encoded ID, in either order
	 * of the first two. Null or empty values encode to nothing.
	 */
	public static String getRequestParams(Context context, HashMap<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			sb.append(Util.toURLEncoded(entry.getKey())).append('=')
					.append(Util.toURLEncoded(entry.getValue())).append('&');
		}
		sb.append("app_id=").append(Util.toURLEncoded(getNGameAppID(context)));
		return sb.toString();
	}

	private static String getMetaData(Context context, String key) {
		try {
			Bundle bundle = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (bundle == null || bundle.get(key) == null) {
				return "";
			}
			// String.valueOf lets numeric or boolean meta-data values come back as text as well.
			return String.valueOf(bundle.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
