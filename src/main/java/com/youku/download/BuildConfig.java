package com.youku.download;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
