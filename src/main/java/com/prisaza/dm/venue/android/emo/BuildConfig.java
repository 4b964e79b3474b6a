package com.prisaza.dm.venue.android.emo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
