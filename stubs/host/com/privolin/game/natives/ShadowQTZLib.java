// Stand-in for the game's native library (test scope): a Robolectric shadow of QTZLib's native
// methods that keeps what the game was told, one line a call, for tests and the start example.
package com.privolin.game.natives;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.privolin.game.lib.QTZLib.class)
public class ShadowQTZLib {
    public static final List<String> told = new CopyOnWriteArrayList<String>();

    @Implementation
    public static void setObbResourceFile(String path) {
        told.add("setObbResourceFile " + path);
    }
}
