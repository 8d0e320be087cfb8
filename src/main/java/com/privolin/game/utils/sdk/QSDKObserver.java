/*
 * A lazily created single instance whose three native methods carry login, logout and exit codes
 * into the game's native code.
 */
package com.privolin.game.utils.sdk;

/**
 * Tells the game's native side about account events.
 */
public class QSDKObserver {
	private static QSDKObserver _instance = null;

	public static QSDKObserver sharedQSDKObserver()
	{
		if (null == _instance)
		{
			_instance = new QSDKObserver();
		}
		return _instance;
	}

	public native void onLoginNotify(int code, String message);

	public native void onLogoutNotify(int code);

	public native void onExitGame(int code);
}
