/*
 * Animation that, over a fixed 300 ms, rewrites the view's layout-params width and height by
 * linear interpolation between the given sizes and requests a layout at each frame;
 * willChangeBounds tells the framework the view's bounds change.
 */
package com.tf1.conso.global;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout size from one width and height to another.
 */
public class TCResizeAnimation extends Animation {

    private static final long DURATION = 300;

    private final View mView;
    private final float mFromWidth;
    private final float mFromHeight;
    private final float mToWidth;
    private final float mToHeight;

    public TCResizeAnimation(View view, float fromWidth, float fromHeight, float toWidth, float toHeight) {
        mView = view;
        mFromWidth = fromWidth;
        mFromHeight = fromHeight;
        mToWidth = toWidth;
        mToHeight = toHeight;
        setDuration(DURATION);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // getLayoutParams() must not be null, so the view needs layout params before the animation
        // starts. The cast truncates, e.g. from 100 to 300 at time 0.333 gives 166.
        mView.getLayoutParams().width = (int) (mFromWidth + (mToWidth - mFromWidth) * interpolatedTime);
        mView.getLayoutParams().height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
