/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), which Maven Central
 * serves only built on AndroidX and which needs Google Play services on a device. Nothing needs
 * setting up here: initialize reports success (0).
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
