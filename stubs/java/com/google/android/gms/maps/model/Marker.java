/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), which Maven Central
 * serves only built on AndroidX and which needs Google Play services on a device.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng mPosition;
    private final float mHue;

    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mHue = options.mHue;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    /** The hue of the marker's dot, for the map view that draws it. */
    public float getHue() {
        return mHue;
    }
}
