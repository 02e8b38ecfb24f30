package com.dorbevex.android.internal.utils;

import android.os.Build;

public final class ApiVersionChecker {

    private ApiVersionChecker() {
    }

    /**
     * Google Play services' cloud messaging needs Android 4.0 or later.
     */
    public static boolean supportGooglePlayService() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
