/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), which Maven Central
 * serves only built on AndroidX and which needs Google Play services on a device. The map keeps its
 * markers and its camera; a camera update fits the given bounds into the given size, and the
 * visible region follows from the camera and the map view's size on a Web Mercator map of
 * 256-pixel tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private static final double TILE = 256;
    private static final double MAX_ZOOM = 21;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    final List<Marker> mMarkers = new ArrayList<>();
    private final MapView mView;
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraIdleListener mIdleListener;
    private int mMapType = MAP_TYPE_NORMAL;
    private int mFallbackWidth = (int) TILE;
    private int mFallbackHeight = (int) TILE;

    GoogleMap(MapView view) {
        mView = view;
    }

    /**
     * The type is only stored; nothing here reads it, so the dots look the same whatever type is
     * set, while the real map changes its tiles.
     */
    public void setMapType(int type) {
        mMapType = type;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mView.invalidate();
    }

    /** Moves the camera; the camera-idle listener is told once the move has ended. */
    public void animateCamera(CameraUpdate update) {
        // Unlike the real map, which animates over time, the camera jumps to the fitted place at
        // once, and the idle listener is told on a later pass of the view's message queue.
        mFallbackWidth = update.mWidth;
        mFallbackHeight = update.mHeight;
        LatLngBounds bounds = update.mBounds;
        double west = fractionX(bounds.southwest.longitude);
        double east = fractionX(bounds.northeast.longitude);
        double north = fractionY(bounds.northeast.latitude);
        double south = fractionY(bounds.southwest.latitude);
        double width = Math.max(1, update.mWidth - 2 * update.mPadding);
        double height = Math.max(1, update.mHeight - 2 * update.mPadding);
        double zoom = MAX_ZOOM;
        if (east > west) {
            zoom = Math.min(zoom, log2(width / ((east - west) * TILE)));
        }
        if (south > north) {
            zoom = Math.min(zoom, log2(height / ((south - north) * TILE)));
        }
        moveTo((west + east) / 2, (north + south) / 2, (float) Math.max(0, zoom));
        mView.post(new Runnable() {
            @Override
            public void run() {
                cameraIdle();
            }
        });
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mIdleListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        double world = worldSize();
        double centerX = fractionX(mCamera.target.longitude) * world;
        double centerY = fractionY(mCamera.target.latitude) * world;
        double halfWidth = width() / 2.0;
        double halfHeight = height() / 2.0;
        LatLng southwest = new LatLng(latitude((centerY + halfHeight) / world), longitude((centerX - halfWidth) / world));
        LatLng northeast = new LatLng(latitude((centerY - halfHeight) / world), longitude((centerX + halfWidth) / world));
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    void panBy(float dx, float dy) {
        double world = worldSize();
        moveTo(fractionX(mCamera.target.longitude) - dx / world, fractionY(mCamera.target.latitude) - dy / world, mCamera.zoom);
    }

    void cameraIdle() {
        if (mIdleListener != null) {
            mIdleListener.onCameraIdle();
        }
    }

    float toScreenX(double longitude) {
        return (float) ((fractionX(longitude) - fractionX(mCamera.target.longitude)) * worldSize() + width() / 2.0);
    }

    float toScreenY(double latitude) {
        return (float) ((fractionY(latitude) - fractionY(mCamera.target.latitude)) * worldSize() + height() / 2.0);
    }

    private void moveTo(double x, double y, float zoom) {
        mCamera = new CameraPosition(new LatLng(latitude(y), longitude(x)), zoom);
        mView.invalidate();
    }

    private int width() {
        return mView.getWidth() > 0 ? mView.getWidth() : mFallbackWidth;
    }

    private int height() {
        return mView.getHeight() > 0 ? mView.getHeight() : mFallbackHeight;
    }

    private double worldSize() {
        return TILE * Math.pow(2, mCamera.zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static double fractionX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double fractionY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double longitude(double fractionX) {
        return fractionX * 360 - 180;
    }

    private static double latitude(double fractionY) {
        double y = Math.min(1, Math.max(0, fractionY));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
