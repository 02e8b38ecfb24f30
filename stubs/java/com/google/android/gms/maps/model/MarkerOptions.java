/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), which Maven Central
 * serves only built on AndroidX and which needs Google Play services on a device.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng mPosition;
    float mHue = BitmapDescriptorFactory.HUE_RED;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    /** A flat marker lies on the map; the dots drawn here look the same either way. */
    public MarkerOptions flat(boolean flat) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mHue = icon.mHue;
        return this;
    }
}
