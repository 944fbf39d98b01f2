package org.obvebex.android.cookingvideos;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
