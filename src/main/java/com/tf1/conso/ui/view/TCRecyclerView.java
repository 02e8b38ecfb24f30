/*
 * RecyclerView that lets an outside listener claim touch gestures before the normal interception
 * logic runs.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TCRecyclerView extends RecyclerView {

    public  interface InterceptTouchEventListener {
        public boolean onInterceptTouchEvent(MotionEvent ev);
    }

    private InterceptTouchEventListener mListener;


    public TCRecyclerView(Context context) {
        super(context);
    }

    public TCRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TCRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A listener returning true makes this view intercept the gesture and take it from its child
     * views; with false or no listener, the default RecyclerView decision applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mListener != null && mListener.onInterceptTouchEvent(e)) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    public void setInterceptTouchEventListener(InterceptTouchEventListener listener) {
        mListener = listener;
    }
}
