/*
 * A camera for still pictures. The Builder writes its settings straight into one CameraSource and
 * build returns that same instance; the defaults are the back camera, 30 fps and 1024x768. start
 * opens the first camera with the requested facing, picks the supported preview size and fps range
 * nearest the request, sets the focus mode only if the device supports it, and rotates both the
 * pictures and the display for the current screen rotation. Every use of the camera holds
 * mCameraLock, and the camera exists only between start and stop.
 */
package com.tf1.conso.ui.view.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * A camera for taking still pictures: opened with the facing, frame rate, preview size and focus
 * mode asked of its Builder (each as near as the device allows), its preview shown on a surface.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    public interface AutoFocusCallback {
        void onAutoFocus(boolean success);
    }

    /**
     * Guards mCamera, so start, stop, focus and picture calls from different threads can't use a
     * camera that another call has released.
     */
    private final Object mCameraLock = new Object();
    private Context mContext;
    private Camera mCamera;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private float mRequestedFps = 30.0f;
    private int mRequestedPreviewWidth = 1024;
    private int mRequestedPreviewHeight = 768;
    /**
     * Null leaves the camera's own focus mode.
     */
    private String mFocusMode;

    public static class Builder {
        private final CameraSource mCameraSource = new CameraSource();

        public Builder(Context context) {
            mCameraSource.mContext = context;
        }

        public Builder setFacing(int facing) {
            mCameraSource.mFacing = facing;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            mCameraSource.mRequestedFps = fps;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mCameraSource.mRequestedPreviewWidth = width;
            mCameraSource.mRequestedPreviewHeight = height;
            return this;
        }

        public Builder setFocusMode(String focusMode) {
            mCameraSource.mFocusMode = focusMode;
            return this;
        }

        public CameraSource build() {
            return mCameraSource;
        }
    }

    /**
     * Opens the camera if needed and shows its preview on the holder's surface.
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (mCameraLock) {
            // A second start while the camera is open keeps the current camera and preview, and
            // ignores the holder passed in.
            if (mCamera == null) {
                mCamera = createCamera();
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            }
            return this;
        }
    }

    /**
     * Stops the preview and frees the camera; start opens it again.
     */
    public void stop() {
        synchronized (mCameraLock) {
            if (mCamera != null) {
                // The preview is stopped before release, and the field is cleared so a later start
                // builds a new camera with the same settings.
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }
    }

    public void autoFocus(final AutoFocusCallback callback) {
        synchronized (mCameraLock) {
            // While the camera is closed, the callback is never called.
            if (mCamera != null) {
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        callback.onAutoFocus(success);
                    }
                });
            }
        }
    }

    public void takePicture(final ShutterCallback shutter, final PictureCallback jpeg) {
        synchronized (mCameraLock) {
            if (mCamera != null) {
                // A null shutter callback is passed on as null, and the raw-data slot is always
                // null, so only JPEG data arrives; jpeg itself is called without a check, so it
                // must not be null.
                mCamera.takePicture(shutter == null ? null : new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {
                        shutter.onShutter();
                    }
                }, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        jpeg.onPictureTaken(data);
                    }
                });
            }
        }
    }

    private Camera createCamera() throws IOException {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop condition ends the search at the first camera whose facing matches.
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId == -1; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                cameraId = i;
            }
        }
        if (cameraId == -1) {
            // Leaves through start: CameraSourcePreview logs it when the start comes from
            // surfaceCreated, and otherwise throws it to its caller.
            throw new IOException("No camera facing " + mFacing);
        }
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();

        Camera.Size previewSize = closestSize(parameters.getSupportedPreviewSizes());
        // Null when the device lists no sizes, and the camera's current preview size is then kept.
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // A null or unsupported mode leaves the camera's default.
        if (mFocusMode != null && focusModes != null && focusModes.contains(mFocusMode)) {
            parameters.setFocusMode(mFocusMode);
        }

        // getRotation gives 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = 90 * ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Example: a back camera mounted at 90 with the screen at 0 gives (90-0+360)%360=90; a
        // front camera at 270 with the screen at 90 gives (270+90)%360=0.
        int rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + degrees) % 360
                : (info.orientation - degrees + 360) % 360;
        // Sets the rotation applied to pictures taken; the preview is turned separately below.
        parameters.setRotation(rotation);
        camera.setParameters(parameters);
        // For the front camera the display orientation is the inverse: a rotation of 90 gives 270.
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - rotation) % 360 : rotation);
        return camera;
    }

    /**
     * The supported preview size nearest the requested one; sizes are given landscape, so the
     * request is compared with its longer side as width.
     */
    private Camera.Size closestSize(List<Camera.Size> sizes) {
        // Sizes are compared long side first, so a request of 768x1024 is treated as 1024x768.
        int width = Math.max(mRequestedPreviewWidth, mRequestedPreviewHeight);
        int height = Math.min(mRequestedPreviewWidth, mRequestedPreviewHeight);
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes == null ? Collections.<Camera.Size>emptyList() : sizes) {
            // Scores the sum of the side differences: against 1024x768, 1280x720 scores 256+48=304
            // and 800x600 scores 224+168=392, so 1280x720 wins.
            int diff = Math.abs(size.width - width) + Math.abs(size.height - height);
            // The strict comparison keeps the earlier of two equally close sizes.
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private int[] closestFpsRange(List<int[]> ranges) {
        // Camera fps ranges are in thousandths of a frame per second, so 30 fps becomes 30000.
        int fps = (int) (mRequestedFps * 1000);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int[] range : ranges == null ? Collections.<int[]>emptyList() : ranges) {
            // Scores how far both ends lie from the target: for 30000, [30000,30000] scores 0 and
            // [15000,30000] scores 15000.
            int diff = Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        return best;
    }
}
