package com.milemex.wallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
