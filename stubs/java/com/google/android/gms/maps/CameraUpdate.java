/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), which Maven Central
 * serves only built on AndroidX and which needs Google Play services on a device. A camera update
 * that fits bounds into a size, less a padding on each side.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLngBounds mBounds;
    final int mWidth;
    final int mHeight;
    final int mPadding;

    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        mBounds = bounds;
        mWidth = width;
        mHeight = height;
        mPadding = padding;
    }
}
