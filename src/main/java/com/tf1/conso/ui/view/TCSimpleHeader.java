/*
 * Header bar with a title, a left button showing a back or close icon by mode, and two buttons
 * hidden by default: a right close button and a tutorial button. Construction inflates the layout
 * first and only then reads the headerMode (default MODE_BACK) and headerTitle attributes, because
 * setMode and setTitle write to the views found during inflation. The left and right buttons both
 * report through onHeaderBackPressed, while the tutorial button has its own listener.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.global.TCDebugLog;

public class TCSimpleHeader extends FrameLayout implements View.OnClickListener {

    /**
     * Receives taps on either the left or the right button.
     */
    public interface SimpleHeaderListener {

        void onHeaderBackPressed();

    }

    public interface SimpleHeaderTutoListener {
        void onTutoPressed();
    }

    private SimpleHeaderListener mListener;
    private SimpleHeaderTutoListener mTutoListener;

    private ImageView mBackButton;
    private ImageView mRightButton;

    private TextView mTitle;

    private View mTutoButton;

    /**
     * Values of the headerMode attribute; MODE_NONE, like any unrecognised value, clears the left
     * icon.
     */
    public static final int MODE_NONE = -1;
    public static final int MODE_BACK = 1;
    public static final int MODE_CLOSE = 2;

    public TCSimpleHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSimpleHeader(context, attrs);
    }

    public TCSimpleHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupSimpleHeader(context, attrs);

    }

    private void setupSimpleHeader(Context context, AttributeSet attrs) {

        setupView(context);

        inputData(context, attrs);
    }

    private void inputData(Context context, AttributeSet attrs) {

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SimpleHeaderStyle);

        setMode(ta.getInt(R.styleable.SimpleHeaderStyle_headerMode, MODE_BACK));
        setTitle(ta.getString(R.styleable.SimpleHeaderStyle_headerTitle));

        ta.recycle();

    }

    private void setupView(Context context) {

        inflate(context, R.layout.header_simple_layout, this);

        mBackButton = (ImageView) findViewById(R.id.simple_header_password_back_button);
        mRightButton = (ImageView) findViewById(R.id.simple_header_right_back_button);
        // The right and tutorial buttons start hidden until setRightClose or
        // setRightTutorialVisible reveals them.
        mRightButton.setVisibility(GONE);
        mTutoButton = findViewById(R.id.simple_header_tuto_button);
        mTutoButton.setVisibility(GONE);
        mTitle = (TextView) findViewById(R.id.simple_header_title);

        mBackButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);
        mTutoButton.setOnClickListener(this);

    }

    /**
     * A null or empty title is ignored, keeping whatever text the layout already shows.
     */
    public void setTitle(String title) {

        if (!TextUtils.isEmpty(title)) {

            mTitle.setText(title);

        }
    }

    /**
     * Only the left button's icon changes, not its visibility, so MODE_NONE leaves an empty but
     * still clickable button.
     */
    public void setMode(int mode) {

        switch (mode) {

            case MODE_BACK:
                mBackButton.setImageResource(R.drawable.style_simple_header_back);
                break;

            case MODE_CLOSE:
                mBackButton.setImageResource(R.drawable.style_simple_header_close);
                break;

            default:
                mBackButton.setImageDrawable(null);
                break;

        }

    }

    public void setSimpleHeaderListener(SimpleHeaderListener listener) {

        mListener = listener;

    }


    /**
     * Each branch checks its own listener for null, so taps with no listener set do nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.simple_header_password_back_button:
                if (mListener != null) {

                    mListener.onHeaderBackPressed();

                }
                break;
            case R.id.simple_header_right_back_button:
                if (mListener != null) {

                    mListener.onHeaderBackPressed();

                }
                break;
            case R.id.simple_header_tuto_button:
                TCDebugLog.d("TAG", "simple_header_tuto_button Pressed");
                if (mTutoListener != null){
                    mTutoListener.onTutoPressed();
                }
                break;

            default:
                break;

        }

    }

    /**
     * One-way switch: true replaces the left button with the right close button, while false
     * leaves the current state unchanged rather than restoring the left button.
     */
    public void setRightClose(boolean enable) {

        if (enable) {

            mRightButton.setVisibility(VISIBLE);
            mBackButton.setVisibility(GONE);

            mRightButton.setImageResource(R.drawable.style_simple_header_close);

        }

    }

    public void setRightTutorialVisible(boolean enable) {
        mTutoButton.setVisibility(enable ? VISIBLE : GONE);
    }


    public void setTutoListener(SimpleHeaderTutoListener tutoListener) {
        this.mTutoListener = tutoListener;
    }
}
