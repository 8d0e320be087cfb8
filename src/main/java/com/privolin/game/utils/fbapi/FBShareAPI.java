package com.privolin.game.utils.fbapi;

import com.privolin.game.utils.shareSDK.QShareSDK;
import com.weldavel.game321sdk.facebook.FBShareHelper;

import org.weldavel.dynastywarus.Q2;

/**
 * Shares through the FBShareHelper that Q2 set up and reports the result to the game.
 */
public class FBShareAPI {
	public static final FBShareHelper.ShareCallBack shareCallBack = new FBShareHelper.ShareCallBack() {
		@Override
		public void onSuccess() {
			QShareSDK.callback(0, "share success");
		}

		@Override
		public void onFailure() {
			QShareSDK.callback(1, "share failure");
		}
	};

	public static void sendStory(String name, String caption, String description, String link, String picture)
	{
		Q2.instance.fbShareHelper.shareFacebook(Q2.instance, name, description, link, picture);
	}
}
