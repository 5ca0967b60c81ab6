package com.selveno.shundao;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
