/*
 * Static front for the platform SDK. The first call to login or binduser picks an implementation
 * by platform number and keeps it in pJavaSDKInterface, and the other static methods forward to
 * it. Most forwarding methods check for a null implementation and then return "" or 0 or do
 * nothing, so they can be called before login. CallShop instead reads NGamesSDK.userInfo and
 * pContext directly, so it needs a finished NGames login and an Activity passed to initialized().
 */
package com.privolin.game.utils.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weldavel.game321sdk.util.NGamesAgent;

import org.weldavel.dynastywarus.Q2;

public class QJavaSDK {
	public static final String TAG = "QJAVASDK";
	public static final String CNY = "CNY";
	/**
	 * Only init sets this, to true, and nothing here resets it.
	 */
	private static boolean hasInit = false;
	private static QJavaSDK sharedQJavaSDK = null;
	public static JavaSDKInterface pJavaSDKInterface = null;
	/**
	 * Platform number fixed by the first init; 18 selects NGamesSDK.
	 */
	public static int pPlatform = 0;
	public static Context pContext = null;

	public static boolean getHasInit() {
		return hasInit;
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static QJavaSDK defaultQJavaSDK() {
		if (null == sharedQJavaSDK) {
			sharedQJavaSDK = new QJavaSDK();
		}
		return sharedQJavaSDK;
	}
	
	public void initialized(Context context){
		pContext = context;
	}
	
	public static Context getContext() {
		return pContext;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (pPlatform) {
			
		}
	}

	// Creates the SDK implementation for the given platform once
	private static void init(int platform) {
		// hasInit is set even when the platform is unsupported, so whichever platform reaches init
		// first stays fixed for the process and later values are ignored.
		if (!hasInit) {
			pPlatform = platform;

			switch (platform) {
				case 18:
				{
					pJavaSDKInterface = new NGamesSDK();
					break;
				} 					
				default: {
					Log.e(TAG, platform + "platform was not supported");
					break;
				}
			}
			hasInit = true;
		}
	}

	public static void login(int platform) {
		init(platform);
		pJavaSDKInterface.login();
	}

	public static void logout() {
		if (pJavaSDKInterface != null) {
			pJavaSDKInterface.logout();
		}
	}

	public static String getOpenId() {
		if (pJavaSDKInterface == null) {
			return "";
		} else {
			return pJavaSDKInterface.getOpenId();
		}
	}

	public static String getAccessToken() {
		if (pJavaSDKInterface == null) {
			return "";
		} else {
			return pJavaSDKInterface.getAccessToken();
		}
	}

	public static long getUid() {
		if (pJavaSDKInterface == null) {
			return 0;
		} else {
			return pJavaSDKInterface.getUid();
		}
	}

	public static long getTime() {
		if (pJavaSDKInterface == null) {
			return 0;
		} else {
			return pJavaSDKInterface.getTime();
		}
	}

	public static String getUdid() {
		if (pJavaSDKInterface == null) {
			return "";
		} else {
			return pJavaSDKInterface.getUdid();
		}
	}

	public static void pay(int pLevel, String pOut_trade_no, String pProductId, String pProductName, float pAmount,
			String pExt) {
		if (pJavaSDKInterface != null) {
			pJavaSDKInterface.pay(pLevel, pOut_trade_no, pProductId, pProductName, pAmount, pExt);
		}
	}

	/**
	 * Maps onto the interface's three strings, so createRole(7, "Hero") sends ("0", "7", "Hero").
	 */
	public static void createRole(int pServer, String pRoleName) {
		if (pJavaSDKInterface != null)
			pJavaSDKInterface.createRole("0", Integer.toString(pServer), pRoleName);
	}

	public static void binduser(int platform) {
		init(platform);
		pJavaSDKInterface.binduser();
	}

	public static void usercenter() {
		if (pJavaSDKInterface != null) {
			pJavaSDKInterface.usercenter();
		}
	}

	/**
	 * Contract each platform implementation provides; the static wrappers in this class forward to
	 * it.
	 */
	public interface JavaSDKInterface {
		void login();

		void logout();

		String getOpenId();

		String getAccessToken();

		long getUid();

		long getTime();

		String getUdid();

		void pay(int pLevel, String pOut_trade_no, String pProductId, String pProductName, float pAmount,
				String pExt);

		void createRole(String pServer, String pServerName, String pRoleName);

		void binduser();

		void usercenter();

		String getCurrency();
		
		String getTimeStamp();
	}

	public static String getCurrency() {
		if (pJavaSDKInterface == null){
			return "";
		}else{
			return pJavaSDKInterface.getCurrency();
		}
	}
	
	public static String getTimeStamp(){
        if (pJavaSDKInterface == null){
            return "";
        }else{
            return pJavaSDKInterface.getTimeStamp();
        }
	}

	/**
	 * Reports exit with code 0 straight to QSDKObserver, without going through the platform
	 * implementation.
	 */
	public static void exitGame() {
		QSDKObserver.sharedQSDKObserver().onExitGame(0);
	}
	
	/**
	 * The login user type is converted with getRechargeUserType before it is registered, and the
	 * third argument is empty here while naiveLogin passes "1". The recharge screen then opens on
	 * the UI thread with pContext cast to Activity.
	 */
	public static void CallShop(int userLevel, String userRoleName, String userVip) {
		String pGameUserId = NGamesSDK.userInfo.getId();
    	String pGameUserType = NGamesSDK.userInfo.getUserType();
    	String rechargeUserType = NGamesAgent.getRechargeUserType(pGameUserType);
		
		NGamesAgent.setRechargeUserInfo(pGameUserId, rechargeUserType, "" , userRoleName);
		Q2.instance.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    		NGamesAgent.toRecharge((Activity)pContext);
		    }
		});
	}
}
