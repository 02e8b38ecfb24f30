/*
 * Grows a band from its current height to 50dp to show a string, keeps it for three seconds, then
 * shrinks it to zero height, telling a ChangeStateListener when each resize ends: true after
 * growing, false after shrinking. show sets the text and waits 300ms, using the view's own post
 * queue, before it animates. The auto-hide goes through a separate main-looper Handler so hide can
 * cancel it. Both show overloads replace the listener, and the one-argument form sets it to null.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.global.TCResizeAnimation;
import com.tf1.conso.global.TCUtils;

public class TCMessageBandView extends FrameLayout {

    public interface ChangeStateListener {
        void onChangeState(boolean state);
    }


    private ChangeStateListener mChangeStateListener;
    /**
     * Milliseconds between the start of the grow animation and the automatic hide.
     */
    private static final int DISPLAY_DURATION = 3000;

    private TextView mMessageTextView;
    private int mSize;


    /**
     * Carries only the auto-hide runnables, so clearing it in hide leaves the 300ms show delay
     * posted on the view untouched.
     */
    private Handler mHandler;


    public TCMessageBandView(Context context) {
        super(context);
        initialize(context);
    }

    public TCMessageBandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TCMessageBandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        mSize = (int) TCUtils.convertDpToPixel(50, getContext());
        mHandler = new Handler(Looper.getMainLooper());

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.message_band, this, true);
        mMessageTextView = (TextView) view.findViewById(R.id.message_band_textview);
    }

    public void setChangeStateListener(ChangeStateListener changeStateListener) {
        mChangeStateListener = changeStateListener;
    }

    public void hide() {
        // Cancels any pending auto-hide so a manual hide is not followed by a second one.
        mHandler.removeCallbacksAndMessages(null);

        final float fromWidth = this.getWidth();
        final float fromHeight = this.getHeight();
        final float toWidth = this.getWidth();
        final float toHeight = 0;

        // A band already at zero height is not animated and the listener is not called.
        if (fromHeight != toHeight) {
            TCResizeAnimation resizeAnimation =
                    new TCResizeAnimation(this, fromWidth, fromHeight, toWidth, toHeight);

            // Stops any resize still running so the two animations don't compete.
            this.clearAnimation();
            resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mChangeStateListener != null) {
                        mChangeStateListener.onChangeState(false);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            this.startAnimation(resizeAnimation);
        }
    }

    public void show(@StringRes int textId, final ChangeStateListener changeStateListener) {

        mChangeStateListener = changeStateListener;
        mMessageTextView.setText(textId);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The size is read when the delayed runnable runs, 300ms after show, not when show
                // is called.
                final float fromWidth = TCMessageBandView.this.getWidth();
                final float fromHeight = TCMessageBandView.this.getHeight();
                final float toWidth = TCMessageBandView.this.getWidth();
                final float toHeight = mSize;

                // If the band is already 50dp tall nothing animates, no callback fires and no
                // timer starts, so it stays until hide is called.
                if (fromHeight != toHeight) {
                    TCResizeAnimation resizeAnimation =
                            new TCResizeAnimation(TCMessageBandView.this, fromWidth, fromHeight, toWidth, toHeight);

                    TCMessageBandView.this.clearAnimation();
                    resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (mChangeStateListener != null) {
                                mChangeStateListener.onChangeState(true);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    TCMessageBandView.this.startAnimation(resizeAnimation);

                    // The timer starts with the animation, so the three seconds count from the
                    // start of growing, not from its end.
                    startTimer();
                }
            }
        }, 300);

    }

    public void show(@StringRes int textId) {
        // Passing null clears any listener set earlier through setChangeStateListener.
        show(textId, null);
    }

    private void startTimer() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, DISPLAY_DURATION);
    }


}
