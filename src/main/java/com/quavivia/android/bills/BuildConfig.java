package com.quavivia.android.bills;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
