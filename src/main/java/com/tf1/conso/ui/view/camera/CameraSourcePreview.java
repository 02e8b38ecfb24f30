/*
 * Two flags meet in startIfReady. start records the source and the request, surfaceCreated marks
 * the surface as available, and whichever comes second starts the camera. The request is then
 * cleared, so a recreated surface does not restart the camera by itself. stop clears the request
 * and closes the camera but keeps the source for a later start; release also forgets the source.
 */
package com.tf1.conso.ui.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.tf1.conso.global.TCDebugLog;

import java.io.IOException;

/**
 * Shows a CameraSource's preview on a surface filling this view. The camera starts once both the
 * start has been asked for and the surface exists.
 */
public class CameraSourcePreview extends FrameLayout {

    private static final String TAG = CameraSourcePreview.class.getSimpleName();

    /**
     * Receives processed camera frames.
     */
    public interface ProcessedListener {
        void onProcess(Bitmap bitmap);
    }

    private final SurfaceView mSurfaceView;
    private CameraSource mCameraSource;
    private boolean mStartRequested;
    private boolean mSurfaceAvailable;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    // surfaceCreated can't throw a checked exception, so the failure is only
                    // logged; the request stays set, so the next surfaceCreated tries again.
                    TCDebugLog.e(TAG, "Could not start camera source: " + e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // A start asked for from now on waits for the next surfaceCreated.
                mSurfaceAvailable = false;
            }
        });
        addView(mSurfaceView);
    }

    public void start(CameraSource cameraSource) throws IOException {
        mCameraSource = cameraSource;
        mStartRequested = true;
        // Starts at once if the surface already exists; otherwise surfaceCreated starts the
        // camera.
        startIfReady();
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable && mCameraSource != null) {
            mCameraSource.start(mSurfaceView.getHolder());
            // Cleared only after a start that succeeded, because an exception skips this line.
            mStartRequested = false;
        }
    }

    public void stop() {
        mStartRequested = false;
        // Null before the first start and after release, and then there is nothing to stop.
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        stop();
        mCameraSource = null;
    }
}
