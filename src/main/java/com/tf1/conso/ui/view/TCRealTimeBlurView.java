/*
 * Registers a pre-draw listener on its own view tree while attached. Whenever this view is shown
 * and the activity's decor view has a size, it renders that decor view into a bitmap one eighth
 * its size and blurs it with a horizontal then a vertical box pass. onDraw stretches that bitmap
 * over the whole view and paints the tint on top. Detaching removes the listener and drops both
 * the decor view and the bitmap.
 */
package com.tf1.conso.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Backdrop of the app's dialogs: before each frame of its window it draws the activity behind,
 * downscaled, blurs it and shows it stretched back with a light tint over it.
 */
public class TCRealTimeBlurView extends View {

    private static final int DOWNSAMPLE_FACTOR = 8;
    private static final int BLUR_RADIUS = 3;
    private static final int OVERLAY_COLOR = 0xB3F2F4F7;

    /**
     * Bitmap filtering smooths the eightfold upscale in onDraw, which hides the blocky pixels of
     * the small bitmap.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mRectSrc = new Rect();
    private final Rect mRectDst = new Rect();
    private View mDecorView;
    private Bitmap mBlurredBitmap;

    public TCRealTimeBlurView(Context context) {
        super(context);
    }

    private final ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Skips capture before the decor view is laid out and while this view is hidden, so no
            // work is spent on frames that show nothing.
            if (mDecorView != null && isShown() && mDecorView.getWidth() > 0 && mDecorView.getHeight() > 0) {
                captureBehind();
            }
            // Returning true lets the frame draw go ahead; false would cancel it.
            return true;
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        // The view's context may wrap the activity, so wrappers are unwrapped until an Activity
        // appears or the chain ends.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // With no activity found, the decor view stays null and pre-draw never captures, leaving
        // only the tint.
        mDecorView = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : null;
        getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the listener before the view leaves, so a detached view never captures.
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        mDecorView = null;
        mBlurredBitmap = null;
        super.onDetachedFromWindow();
    }

    private void captureBehind() {
        // Integer division: a 1080x1920 decor view gives a 135x240 bitmap, and max(1, …) keeps a
        // side below 8 pixels from becoming zero.
        int width = Math.max(1, mDecorView.getWidth() / DOWNSAMPLE_FACTOR);
        int height = Math.max(1, mDecorView.getHeight() / DOWNSAMPLE_FACTOR);
        // The bitmap is reused across frames and recreated only when the decor view's size
        // changes.
        if (mBlurredBitmap == null || mBlurredBitmap.getWidth() != width || mBlurredBitmap.getHeight() != height) {
            mBlurredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(mBlurredBitmap);
        // The 1/8 scale lets the full-size decor view draw into the small bitmap.
        canvas.scale(1f / DOWNSAMPLE_FACTOR, 1f / DOWNSAMPLE_FACTOR);
        mDecorView.draw(canvas);

        int[] pixels = new int[width * height];
        mBlurredBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Two one-dimensional passes of radius 3 together average a 7x7 box around each pixel.
        pixels = boxBlur(boxBlur(pixels, width, height, true), width, height, false);
        mBlurredBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * One pass of a box blur, along the rows or along the columns; edges average what they have.
     */
    private static int[] boxBlur(int[] source, int width, int height, boolean horizontal) {
        int[] result = new int[source.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = -BLUR_RADIUS; k <= BLUR_RADIUS; k++) {
                    int sx = horizontal ? x + k : x;
                    int sy = horizontal ? y : y + k;
                    // Out-of-range neighbours are skipped, so fewer pixels are averaged at the
                    // edges: at x=0 only 4 of the 7 count. count is never zero, because k=0 is
                    // always in range.
                    if (sx < 0 || sy < 0 || sx >= width || sy >= height) {
                        continue;
                    }
                    int color = source[sy * width + sx];
                    // The unsigned shift keeps alpha in 0..255; the other channels are masked with
                    // 0xFF, which drops any sign bits.
                    a += color >>> 24;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                    count++;
                }
                // Each channel average is truncated by integer division before the channels are
                // packed back.
                result[y * width + x] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBlurredBitmap != null) {
            mRectSrc.set(0, 0, mBlurredBitmap.getWidth(), mBlurredBitmap.getHeight());
            mRectDst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mBlurredBitmap, mRectSrc, mRectDst, mPaint);
        }
        // Drawn even when there is no bitmap, so before the first capture the backdrop is the tint
        // alone.
        canvas.drawColor(OVERLAY_COLOR);
    }
}
