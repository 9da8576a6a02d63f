package com.tapjoy.tapout;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
