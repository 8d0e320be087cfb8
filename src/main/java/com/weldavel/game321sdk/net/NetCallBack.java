package com.weldavel.game321sdk.net;

/** Receives a server reply on the main thread. */
public interface NetCallBack {

	void onResult(int resultCode, String msg, String result);
}
