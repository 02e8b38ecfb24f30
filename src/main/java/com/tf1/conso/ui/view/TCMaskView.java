/*
 * Draws a blurred, tinted copy of the latest camera frame over the whole view and erases a rounded
 * rectangle inset by fixed margins, so whatever lies beneath shows through the window. onProcess
 * only stores incoming frames. The work runs in a pre-draw listener on the activity's decor view
 * while this view is attached: prepare lazily builds the RenderScript blur and the downscaled
 * bitmaps, the frame is scaled onto mBitmapToBlur and blurred into mBlurredBitmap, and invalidate
 * then lets onDraw paint the result. Detaching removes the listener and frees the RenderScript and
 * bitmap resources, and stopBlurring and resumeBlurring switch the per-frame work off and on.
 */
package com.tf1.conso.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tf1.conso.R;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.ui.view.camera.CameraSourcePreview;

public class TCMaskView extends View implements CameraSourcePreview.ProcessedListener {

    private final static String TAG = TCMaskView.class.getSimpleName();

    /**
     * Left and top stay 0; drawBlurredBitmap sets only right and bottom, so the whole small bitmap
     * is stretched over the whole view.
     */
    private final Rect mRectSrc = new Rect();
    private final Rect mRectDst = new Rect();
    private Bitmap mCameraOutput;
    private boolean mDirty;
    private float mRadius;
    /**
     * The view size is divided by this to give the blur bitmap size; prepare may raise it.
     */
    private float mDownSampleFactor;
    private int mOverlayColor;
    private View mDecorView;

    private Allocation mBlurInput;
    private Allocation mBlurOutput;
    private Paint mShapePaint;
    private Bitmap mBitmapToBlur;
    private Bitmap mBlurredBitmap;
    private RenderScript mRenderScript;
    private ScriptIntrinsicBlur mBlurScript;
    private float mBlurRadius;
    private Canvas mBlurringCanvas;
    private boolean mStopBlurring;
    private int mMarginTop;
    private int mMarginBottom;
    private int mMarginSide;
    private final RectF mShapeRect = new RectF();

    public TCMaskView(Context context) {
        super(context);

        // Default values used when the view is built in code; the XML constructor reads the same
        // three from attributes and falls back to these.
        mBlurRadius =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());

        mDownSampleFactor = 25;
        mOverlayColor = 0x80000518;

        initialize();
    }

    public TCMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RealTimeBlurView);

        mBlurRadius = a.getDimension(R.styleable.RealTimeBlurView_blurRadius,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics()));

        mDownSampleFactor = a.getFloat(R.styleable.RealTimeBlurView_downsampleFactor, 25);
        mOverlayColor = a.getColor(R.styleable.RealTimeBlurView_overlayColor, 0x80000518);

        a.recycle();

        initialize();
    }

    private void initialize() {

        mShapePaint = new Paint();
        // With CLEAR, drawRoundRect erases the pixels under the shape rather than painting them,
        // whatever the paint colour.
        mShapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mShapePaint.setColor(Color.TRANSPARENT);
        mShapePaint.setStyle(Paint.Style.FILL);
        mShapePaint.setColor(Color.BLACK);
        // Margins of 200dp, 170dp and 70dp and a 10dp corner radius set the cleared window
        // relative to the view edges.
        mMarginTop = (int) TCUtils.convertDpToPixel(200, getContext());
        mMarginBottom = (int) TCUtils.convertDpToPixel(170, getContext());
        mMarginSide = (int) TCUtils.convertDpToPixel(70, getContext());
        mRadius = TCUtils.convertDpToPixel(10, getContext());
    }

    protected boolean prepare() {
        // A zero blur radius frees everything and reports failure, so no frame is blurred and
        // onDraw fills black.
        if (mBlurRadius == 0) {
            release();
            return false;
        }

        float downSampleFactor = mDownSampleFactor;

        // The script is built once. If RenderScript fails, the partial script is freed and
        // mRenderScript is null again, so the next frame retries.
        if (mDirty || mRenderScript == null) {
            if (mRenderScript == null) {
                try {
                    mRenderScript = RenderScript.create(getContext());

                    mBlurScript = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
                } catch (RSRuntimeException e) {

                    releaseScript();
                    return false;
                }
            }
            mDirty = false;

            // ScriptIntrinsicBlur accepts radii up to 25, so a larger scale is moved into the
            // downsample instead, kept for the later frames. A 1000px blur with factor 25 gives
            // scale 40, so the downsample becomes 40 and the radius 25.
            float scale = mBlurRadius / downSampleFactor;

            if (scale > 25) {
                downSampleFactor = downSampleFactor * scale / 25;
                mDownSampleFactor = downSampleFactor;

                scale = 25;
            }

            mBlurScript.setRadius(scale);
        }

        int w = getWidth();
        int h = getHeight();
        // Math.max keeps the bitmap at least 1x1, even before layout when the size is 0. A
        // 1080x1920 view with factor 25 gives 43x76.
        int scaledWidth = Math.max(1, (int) (w / downSampleFactor));
        int scaledHeight = Math.max(1, (int) (h / downSampleFactor));

        // The bitmaps and allocations are rebuilt only when missing or when the scaled size
        // changes, and the old set is freed first.
        if (mBlurringCanvas == null || mBlurredBitmap == null || mBlurredBitmap.getWidth() != scaledWidth ||
                mBlurredBitmap.getHeight() != scaledHeight) {

            boolean created = false;

            releaseBitmap();

            try {
                mBitmapToBlur = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                if (mBitmapToBlur == null) {
                    return false;
                }

                mBlurringCanvas = new Canvas(mBitmapToBlur);
                mBlurInput = Allocation.createFromBitmap(mRenderScript,
                        mBitmapToBlur,
                        Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

                mBlurOutput = Allocation.createTyped(mRenderScript, mBlurInput.getType());

                mBlurredBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                if (mBlurredBitmap == null) {
                    return false;
                }

                created = true;
            } catch (OutOfMemoryError e) {
                TCDebugLog.e(TAG, e.toString());
            } finally {
                // Any path that did not reach created = true, whether a null bitmap or an
                // OutOfMemoryError, frees the partial set, and the return here replaces any
                // earlier return; the null checks above then force a rebuild on the next frame.
                if (!created) {
                    releaseBitmap();

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Both allocations were sized from mBitmapToBlur by prepare, so this must only run after
     * prepare returned true.
     */
    private void blur(Bitmap bitmapToBlur, Bitmap blurredBitmap) {
        mBlurInput.copyFrom(bitmapToBlur);
        mBlurScript.setInput(mBlurInput);
        mBlurScript.forEach(mBlurOutput);

        mBlurOutput.copyTo(blurredBitmap);
    }

    private View getActivityDecorView() {
        Context ctx = getContext();
        // Unwraps at most four ContextWrapper layers to find the Activity. Without one there is no
        // decor view, no listener is registered, and the view stays black.
        for (int i = 0; i < 4 && ctx != null && !(ctx instanceof Activity) && ctx instanceof ContextWrapper; i++) {
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }

        if (ctx instanceof Activity) {
            return ((Activity) ctx).getWindow().getDecorView();
        } else {
            return null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mDecorView = getActivityDecorView();
        if (mDecorView != null) {
            // Listening on the decor view runs the blur before every frame the window draws, not
            // only when this view is invalidated.
            mDecorView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mDecorView != null) {
            // The listener is removed before release so no later pre-draw reaches freed
            // allocations.
            mDecorView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }

        release();

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBlurredBitmap(canvas, mBlurredBitmap, mOverlayColor);

    }

    private void drawBlurredBitmap(Canvas canvas, Bitmap blurredBitmap, int overlayColor) {
        // Recomputed on each draw so the window follows the current view size.
        mShapeRect.set(mMarginSide, mMarginTop, getWidth() - mMarginSide, getHeight() - mMarginBottom);
        if (blurredBitmap != null) {
            mRectSrc.right = blurredBitmap.getWidth();
            mRectSrc.bottom = blurredBitmap.getHeight();
            mRectDst.right = getWidth();
            mRectDst.bottom = getHeight();

            canvas.drawBitmap(blurredBitmap, mRectSrc, mRectDst, null);
            canvas.drawColor(overlayColor);
        } else {
            canvas.drawColor(Color.BLACK);
        }

        // Drawing into its own hardware layer makes the CLEAR paint erase only this view's pixels,
        // so the window turns transparent over the views beneath.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        canvas.drawRoundRect(mShapeRect, mRadius, mRadius, mShapePaint);


    }

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // The field is read once so one bitmap is used for this whole pass even if onProcess
            // replaces it meanwhile.
            final Bitmap frame = mCameraOutput;

            if (frame != null && !mStopBlurring && isShown()) {

                if (prepare()) {


                    final int saveCount = mBlurringCanvas.save();

                    try {
                        // The full frame is scaled down into the small bitmap; blurring at reduced
                        // size is what the downsample factor buys.
                        Rect src = new Rect(0, 0, frame.getWidth(), frame.getHeight());
                        Rect des = new Rect(0, 0, mBitmapToBlur.getWidth(), mBitmapToBlur.getHeight());
                        mBlurringCanvas.drawBitmap(frame, src, des, null);
                    } catch (OutOfMemoryError e) {
                        TCDebugLog.e(TAG, e.toString());
                    } finally {
                        mBlurringCanvas.restoreToCount(saveCount);
                    }

                    blur(mBitmapToBlur, mBlurredBitmap);


                    invalidate();
                }
            }

            // Always true, so the pending draw goes ahead whether or not a frame was blurred.
            return true;
        }
    };

    @Override
    public void onProcess(Bitmap bitmap) {
        // Only the reference is kept, and each frame replaces the last; it is used at the next
        // pre-draw.
        mCameraOutput = bitmap;
    }

    /**
     * Each reference is nulled after freeing so prepare sees the set as missing and rebuilds it.
     */
    private void releaseBitmap() {
        if (mBlurInput != null) {
            mBlurInput.destroy();
            mBlurInput = null;
        }

        if (mBlurOutput != null) {
            mBlurOutput.destroy();
            mBlurOutput = null;
        }

        if (mBitmapToBlur != null) {
            mBitmapToBlur.recycle();
            mBitmapToBlur = null;
        }

        if (mBlurredBitmap != null) {
            mBlurredBitmap.recycle();
            mBlurredBitmap = null;
        }
    }

    private void releaseScript() {
        if (mRenderScript != null) {
            mRenderScript.destroy();
            mRenderScript = null;
        }

        if (mBlurScript != null) {
            mBlurScript.destroy();
            mBlurScript = null;
        }
    }

    private void release() {
        releaseBitmap();
        releaseScript();
    }

    public void stopBlurring() {
        // mBlurredBitmap is kept, so onDraw keeps showing the last blurred image while stopped.
        mStopBlurring = true;
    }

    public void resumeBlurring() {
        mStopBlurring = false;
    }
}
