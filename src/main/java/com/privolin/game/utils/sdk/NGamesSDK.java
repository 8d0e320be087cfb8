/*
 * Adapts the NGamesAgent SDK to the JavaSDKInterface that QJavaSDK forwards to. The constructor
 * registers a login callback with the agent, and login() asks the agent to show its login. The
 * agent later calls onLogin, which stores the user in the static userInfo and notifies
 * QSDKObserver on the GL thread. getOpenId, getAccessToken, getTimeStamp and QJavaSDK.CallShop all
 * read userInfo, so they depend on a finished login.
 */
package com.privolin.game.utils.sdk;

import android.util.Log;

import com.weldavel.game321sdk.pop.PopWindowManager;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.weldavel.game321sdk.util.UserInfo;

import org.weldavel.dynastywarus.Q2;

public class NGamesSDK implements QJavaSDK.JavaSDKInterface
{
    private final String TAG = "cocos2d";
    private NGamesAgent.NGamesAgentCallBack userCallback;
    public static UserInfo userInfo=null;
    @Override
    public String getCurrency()
    {
        return "CNY";
    }
    @Override
    public String getTimeStamp()
    {
        // Returns the stored user's type string, not a time value.
        return userInfo.getUserType();
    }
	public NGamesSDK()
	{
		// The callback is kept in a field and handed to NGamesAgent.create below, which is how
		// login results reach onLogin.
		userCallback = new NGamesAgent.NGamesAgentCallBack(){
			@Override
			public void onLogin(UserInfo user){
				Log.i(TAG, "login callback");
				int msgType = user.getMessageType();
				// message types 1 and 3 both complete the login
				switch (msgType) {
					case 1:{
						naiveLogin(user);
						break;
					}
					case 3:{
						naiveLogin(user);
						break;
					}
					// Any other message type is ignored, so the game gets no login notification
					// for it.
					default: {
					}
				}
			}
		};
		Log.i(TAG, "init ngames");
        NGamesAgent.setConfigLang(Q2.instance, "en");
		NGamesAgent.create(Q2.instance, userCallback);
		Log.i(TAG, "init ngames ok");
	}
	
	/**
	 * Saves the user for the later getters and registers it with the agent as the recharge user,
	 * with a fixed "1" as third argument. It then creates the popup view and reports success code
	 * 1 with an empty message to QSDKObserver through runOnGLThread.
	 */
	private void naiveLogin(UserInfo user){
		userInfo = user;
		NGamesAgent.setRechargeUserInfo(user.getId(), user.getUserType(), "1" , user.getUserName());
		PopWindowManager.createPopView(Q2.instance);
		Q2.instance.runOnGLThread(new Runnable() {
		    @Override
		    public void run() {
				Log.i(TAG, "login ok call lua");
		        QSDKObserver.sharedQSDKObserver().onLoginNotify(1, "");
		    }
		});
	}
	
	@Override
	public void login()
	{
		// The agent's login is started through runOnUiThread; the result comes back asynchronously
		// through onLogin, not from this method.
		Q2.instance.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    		Log.i(TAG, "start login");
		    		NGamesAgent.toLogin(Q2.instance);
		    }
		});
	}
	
	@Override
	public void logout()
	{
		Q2.instance.runOnGLThread(new Runnable() {
		    @Override
		    public void run() {
		        QSDKObserver.sharedQSDKObserver().onLogoutNotify(1);
		    }
		});		
	}
	
	@Override
	public void usercenter()
	{
		
	}

	@Override
	public String getOpenId() {
		return userInfo.getId();
	}

	@Override
	public String getAccessToken() {
		return userInfo.getServiceToken();
	}

	@Override
	public long getUid() {
		return 0;
	}

	@Override
	public long getTime() {
		return 0;
	}

	@Override
	public String getUdid() {
		return "";
	}

	@Override
	public void pay(int pLevel, String pOut_trade_no, String pProductId, String pProductName, float pAmount, String pExt) {
		
	}

	@Override
	public void createRole(String pServer, String pRoleId, String pRoleName) {
		
	}

	@Override
	public void binduser() {
		
	}
}
