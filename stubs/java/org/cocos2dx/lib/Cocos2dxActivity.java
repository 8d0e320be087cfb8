// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: a plain Activity whose
// "GL thread" is the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable r) {
        runOnUiThread(r);
    }
}
