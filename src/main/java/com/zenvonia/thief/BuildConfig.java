package com.zenvonia.thief;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
