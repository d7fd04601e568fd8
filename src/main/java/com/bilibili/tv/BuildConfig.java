package com.bilibili.tv;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
