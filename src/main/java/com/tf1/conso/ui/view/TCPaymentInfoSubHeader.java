/*
 * Two-choice toggle header where the selected side is the taller button holder, tinted with the
 * active colour and showing its check image. Clicks go from onClick to makeSelection, which
 * compares the holders' current heights. Only when the tapped side is the shorter one does it call
 * selectLeft or selectRight, which notify the listener, swap the colours and check images, and
 * swap the two heights. The heights are swapped either by one ZoomAnimation per holder or by
 * writing layout params directly. No selection field exists: getSelection rereads the choice from
 * measured heights, so the holders must be laid out with differing heights before a tap changes
 * anything.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.tf1.conso.R;

public class TCPaymentInfoSubHeader extends FrameLayout implements View.OnClickListener {

    /**
     * Callback fired before the visual switch, and only when the selection actually changes, since
     * makeSelection ignores a tap on the side that is already taller.
     */
    public interface PaymentInfoSubHeaderListener {

        void onLeftSelected();
        void onRightSelected();


    }

    /**
     * Selection values passed to makeSelection and returned by getSelection.
     */
    public static final int SELECTION_RIGHT = 1;
    public static final int SELECTION_LEFT = 2;

    /**
     * Duration in milliseconds given to every ZoomAnimation.
     */
    public static final int DEFAULT_ANIMATION_DURATION = 50;

    private View mRightButtonHolder;
    private View mLeftButtonHolder;

    private View mRightCheckImage;
    private View mLeftCheckImage;

    private int mEnabledColor;
    private int mDisabledColor;

    /**
     * When false, heights are swapped in one step without animation; the flag is read on each
     * selection.
     */
    private boolean mIsAnimationEnabled = true;

    private PaymentInfoSubHeaderListener mListener;


    public TCPaymentInfoSubHeader(Context context) {
        super(context);
        init(context);
    }

    public TCPaymentInfoSubHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TCPaymentInfoSubHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Inflates the layout into this view and caches the holders and check images; both holders use
     * this view as click listener, which onClick dispatches by id.
     */
    private void init(Context context) {

        inflate(context, R.layout.sub_header_payment_info, this);

        mRightButtonHolder = findViewById(R.id.sub_header_payment_info_right_container);
        mLeftButtonHolder = findViewById(R.id.sub_header_payment_info_left_container);

        mRightCheckImage = findViewById(R.id.sub_header_payment_info_right_check);
        mLeftCheckImage = findViewById(R.id.sub_header_payment_info_left_check);

        mEnabledColor = ContextCompat.getColor(context, R.color.paymentInfoActiveButton);
        mDisabledColor = ContextCompat.getColor(context, R.color.paymentInfoPassiveButton);

        mRightButtonHolder.setOnClickListener(this);
        mLeftButtonHolder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.sub_header_payment_info_left_container:
                makeSelection(SELECTION_LEFT);
                break;

            case R.id.sub_header_payment_info_right_container:
                makeSelection(SELECTION_RIGHT);
                break;

            default:
                break;

        }
    }

    /**
     * Works from the currently rendered heights, not stored state. Example: right 60 and left 40
     * means right is selected, so a left tap swaps them while a right tap does nothing. With equal
     * heights, including 0 and 0 before the first layout, neither branch runs.
     */
    private void makeSelection(int selection) {

        final int rightHeight = mRightButtonHolder.getHeight();
        final int leftHeight = mLeftButtonHolder.getHeight();

        switch (selection) {

            case SELECTION_LEFT:
                if (rightHeight > leftHeight) {

                    selectLeft(rightHeight, leftHeight);

                }
                break;

            case SELECTION_RIGHT:
                if (rightHeight < leftHeight) {

                    selectRight(rightHeight, leftHeight);

                }
                break;

            default:
                break;

        }

        // Called after every tap, whether or not a selection was made, so that layout-param writes
        // from the non-animated branch take effect.
        requestLayout();

    }

    private void selectLeft(int rightHeight, int leftHeight) {

        // The listener is optional; when it is null the view only updates itself.
        if (mListener != null) {

            mListener.onLeftSelected();

        }

        mLeftCheckImage.setVisibility(View.VISIBLE);
        mRightCheckImage.setVisibility(View.GONE);

        mLeftButtonHolder.setBackgroundColor(mEnabledColor);
        mRightButtonHolder.setBackgroundColor(mDisabledColor);

        // Both holders animate at once in opposite directions, so their combined height stays
        // about constant: left grows from leftHeight to rightHeight while right shrinks by the
        // same amount, apart from int truncation.
        if (mIsAnimationEnabled) {

            new ZoomAnimation(mLeftButtonHolder, leftHeight, rightHeight).startAnimation();
            new ZoomAnimation(mRightButtonHolder, rightHeight, leftHeight).startAnimation();

        } else {
            // Direct swap; the new params apply on the requestLayout issued by makeSelection.
            mLeftButtonHolder.getLayoutParams().height = rightHeight;
            mRightButtonHolder.getLayoutParams().height = leftHeight;
        }
    }

    /**
     * Mirror of selectLeft, entered only when the right holder is shorter; the swap gives the
     * right holder leftHeight, the larger value.
     */
    private void selectRight(int rightHeight, int leftHeight) {

        if (mListener != null) {

            mListener.onRightSelected();

        }

        mLeftButtonHolder.setBackgroundColor(mDisabledColor);
        mRightButtonHolder.setBackgroundColor(mEnabledColor);

        mLeftCheckImage.setVisibility(View.GONE);
        mRightCheckImage.setVisibility(View.VISIBLE);

        if (mIsAnimationEnabled) {

            new ZoomAnimation(mRightButtonHolder, rightHeight, leftHeight).startAnimation();
            new ZoomAnimation(mLeftButtonHolder, leftHeight, rightHeight).startAnimation();

        } else {

            mLeftButtonHolder.getLayoutParams().height = rightHeight;
            mRightButtonHolder.getLayoutParams().height = leftHeight;

        }
    }

    //region Helpers

    public void setHeaderListener(PaymentInfoSubHeaderListener listener) {

        mListener = listener;

    }

    public void setAnimationEnabled(boolean enabled) {

        mIsAnimationEnabled = enabled;

    }

    /**
     * The right side is reported only when strictly taller, so equal heights, such as before the
     * first layout, report SELECTION_LEFT.
     */
    public int getSelection() {

        int rightHeight = mRightButtonHolder.getHeight();
        int leftHeight = mLeftButtonHolder.getHeight();

        return (rightHeight > leftHeight) ? SELECTION_RIGHT : SELECTION_LEFT;

    }
    //endregion

    //region Animation
    private class ZoomAnimation extends Animation {


        private View mView;
        private int mFromHeight;
        private int mToHeight;

        /**
         * fromHeight is the start height and toHeight the end height. The start may be the larger
         * one, in which case the view shrinks.
         */
        ZoomAnimation(View view, int fromHeight, int toHeight) {
            mView = view;
            mFromHeight = fromHeight;
            mToHeight = toHeight;

            setDuration(DEFAULT_ANIMATION_DURATION);
        }


        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            // Linear interpolation between the heights: from 40 to 60, interpolatedTime 0.5 gives
            // 20 * 0.5 + 40 = 50, and 1.0 lands exactly on 60; the int cast drops fractions.
            mView.getLayoutParams().height = (int) ((mToHeight - mFromHeight) * interpolatedTime + mFromHeight);
            // A layout param change only shows after a new layout pass, so each frame requests
            // one.
            mView.requestLayout();


        }

        /**
         * Attaches the animation to its own view, which starts it and calls applyTransformation on
         * each frame.
         */
        public void startAnimation() {
            mView.startAnimation(this);
        }
    }
    //endregion
}
