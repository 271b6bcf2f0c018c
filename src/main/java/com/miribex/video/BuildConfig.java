package com.miribex.video;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.miribex.video";
}
