package com.welviro.WelviRoRE;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
