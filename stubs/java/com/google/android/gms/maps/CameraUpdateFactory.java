/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), which Maven Central
 * serves only built on AndroidX and which needs Google Play services on a device.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(bounds, width, height, padding);
    }
}
