package com.example.showcar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
