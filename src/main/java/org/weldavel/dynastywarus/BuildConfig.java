package org.weldavel.dynastywarus;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
