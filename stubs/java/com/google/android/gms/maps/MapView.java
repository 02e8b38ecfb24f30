/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), which Maven Central
 * serves only built on AndroidX and which needs Google Play services on a device. The map view
 * draws a plain background with one dot per marker at its place on a Web Mercator map, and a
 * finger dragged across it moves the camera, which then tells the camera-idle listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private static final int BACKGROUND = 0xFFE5E3DF;

    private final GoogleMap mMap = new GoogleMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastX;
    private float mLastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    /** The map is ready at once: the callback runs before this returns. */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(mMap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (Marker marker : mMap.mMarkers) {
            LatLng position = marker.getPosition();
            mPaint.setColor(Color.HSVToColor(new float[]{marker.getHue(), 1f, 0.9f}));
            canvas.drawCircle(mMap.toScreenX(position.longitude), mMap.toScreenY(position.latitude), radius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mMap.panBy(event.getX() - mLastX, event.getY() - mLastY);
                break;
            case MotionEvent.ACTION_UP:
                mMap.cameraIdle();
                break;
            default:
                break;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }
}
