package com.privolin.game.lib;

/**
 * Entry points into the game's native library.
 */
public class QTZLib {
	public static native void setObbResourceFile(String path);
}
