/*
 * Holds the logged-in user and the game's login callback in static fields. toLogin posts the
 * device's ANDROID_ID to the server's login method. A successful reply becomes a UserInfo with
 * message type 1 and goes through onLogin, which the bind screen also calls. onLogin stores the
 * user, passes its type to the floating menu and refreshes it, then notifies the callback
 * registered by create.
 */
package com.weldavel.game321sdk.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.pop.PopMenuView;
import com.weldavel.game321sdk.tools.NGameDefinition;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** Entry point of the SDK for the game: login, recharge and the logged-in user. */
public class NGamesAgent {

	public static UserInfo userInfo = null;

	private static NGamesAgentCallBack sCallBack = null;

	public interface NGamesAgentCallBack {
		void onLogin(UserInfo user);
	}

	public static void setConfigLang(Context context, String lang) {
		NGameDefinition.setNGameLang(lang);
	}

	public static void create(Activity activity, NGamesAgentCallBack callBack) {
		sCallBack = callBack;
	}

	public static void toLogin(final Activity activity) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("device", Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID));
		NetWork netWork = new NetWork();
		netWork.asyncHttp(NGameDefinition.getMethodUrl(activity, "login"),
				NGameDefinition.getRequestParams(activity, map));
		// The callback is attached after the request starts; NetWork reads it only when delivering
		// on the main thread, after this method has returned.
		netWork.setNetCallBack(new NetCallBack() {
			@Override
			public void onResult(int resultCode, String msg, String result) {
				UserInfo user = null;
				// A non-zero code and a result that isn't JSON both end in a toast of msg, which
				// in the second case is the server's own message.
				if (resultCode == 0) {
					try {
						user = new UserInfo(1, new JSONObject(result));
					} catch (JSONException e) {
						user = null;
					}
				}
				if (user != null) {
					onLogin(user);
				} else {
					Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public static void onLogin(UserInfo user) {
		userInfo = user;
		PopMenuView.mAccountType = user.getUserType();
		PopMenuView.updatePopViewUI();
		if (sCallBack != null) {
			sCallBack.onLogin(user);
		}
	}

	public static void setRechargeUserInfo(String userid, String userType, String sid,
			String characterName) {
		PopMenuView.setRechargeUserInfo(userid, userType, sid, characterName);
	}

	/**
	 * Maps account type codes to recharge names; for example, "2" gives "facebook". Unknown codes,
	 * null included, pass through unchanged.
	 */
	public static String getRechargeUserType(String accountType) {
		if ("0".equals(accountType)) {
			return "game";
		} else if ("1".equals(accountType)) {
			return "ngames";
		} else if ("2".equals(accountType)) {
			return "facebook";
		} else if ("3".equals(accountType)) {
			return "google";
		}
		return accountType;
	}

	public static void toRecharge(Activity activity) {
		PopMenuView.showRechargeDialog(activity);
	}

	public static void clearFacebookSession() {
		LoginManager.getInstance().logOut();
	}
}
