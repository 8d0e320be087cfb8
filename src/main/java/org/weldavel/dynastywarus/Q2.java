/*
 * Publishes itself in the static instance on creation, starts QJavaSDK with this activity, and
 * sets up a Facebook share helper that reports through FBShareAPI.shareCallBack. Activity results
 * go first to QJavaSDK and then to the share helper, and the helper is torn down before the
 * activity.
 */
package org.weldavel.dynastywarus;

import android.content.Intent;
import android.os.Bundle;

import com.privolin.game.utils.fbapi.FBShareAPI;
import com.privolin.game.utils.sdk.QJavaSDK;
import com.weldavel.game321sdk.facebook.FBShareHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. The scripts reach Java through the static bridges, which use instance.
 */
public class Q2 extends Cocos2dxActivity {
    public static Q2 instance = null;
    public FBShareHelper fbShareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before QJavaSDK and the helper start, so anything they trigger through the static
        // bridges finds this activity.
        instance = this;
        QJavaSDK.defaultQJavaSDK().initialized(this);
        fbShareHelper = new FBShareHelper(this, FBShareAPI.shareCallBack, null);
        fbShareHelper.onCreate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QJavaSDK.defaultQJavaSDK().onActivityResult(requestCode, resultCode, data);
        fbShareHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        fbShareHelper.onDestroy();
        super.onDestroy();
    }
}
