package com.lanririo.youtubestream;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
