package com.talvivo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
