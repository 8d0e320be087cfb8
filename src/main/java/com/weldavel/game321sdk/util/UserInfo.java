/*
 * Copies five string fields out of the server's JSON with optString, so missing keys become empty
 * strings. It also keeps the message type it was built with: 1 after login, 3 after binding. Only
 * the invite count can change after construction, and it starts at 0.
 */
package com.weldavel.game321sdk.util;

import org.json.JSONObject;

/** An account as returned by the publisher's server, with the message type it arrived with. */
public class UserInfo {

	private final int mMessageType;
	private final String mId;
	private final String mUserType;
	private final String mUserName;
	private final String mServiceToken;
	private final String mUserServer;
	private int mUserInvite;

	public UserInfo(int messageType, JSONObject json) {
		mMessageType = messageType;
		mId = json.optString("id");
		mUserType = json.optString("user_type");
		mUserName = json.optString("user_name");
		// The service token comes from the "token" key.
		mServiceToken = json.optString("token");
		mUserServer = json.optString("server");
	}

	public int getMessageType() {
		return mMessageType;
	}

	public String getId() {
		return mId;
	}

	public String getUserType() {
		return mUserType;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getServiceToken() {
		return mServiceToken;
	}

	public String getUserServer() {
		return mUserServer;
	}

	public int getUserInvite() {
		return mUserInvite;
	}

	public void setUserInvite(int userInvite) {
		mUserInvite = userInvite;
	}
}
