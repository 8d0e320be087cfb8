// Stand-in for the game's native library (test scope): a Robolectric shadow of QSDKObserver's native
// methods that keeps what the game was told, one line a call, for tests and the start example.
package com.privolin.game.natives;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.privolin.game.utils.sdk.QSDKObserver.class)
public class ShadowQSDKObserver {
    public static final List<String> told = new CopyOnWriteArrayList<String>();

    @Implementation
    public void onLoginNotify(int code, String message) {
        told.add("onLoginNotify " + code + " " + message);
    }

    @Implementation
    public void onLogoutNotify(int code) {
        told.add("onLogoutNotify " + code);
    }

    @Implementation
    public void onExitGame(int code) {
        told.add("onExitGame " + code);
    }
}
