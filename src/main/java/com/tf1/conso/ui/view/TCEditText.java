package com.tf1.conso.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCDebugLog;

/**
 * Edit text with a font taken from the layout, optional interception of the back key, and a way to
 * restore its first background and padding.
 */
public class TCEditText extends AppCompatEditText {

    // ======================================================================
    // Constants
    // ======================================================================

    private static final String TAG = TCEditText.class.getSimpleName();

    // ======================================================================
    // Field Member
    // ======================================================================

    private boolean mIsKeyboardAlwaysOn;

    private onKeyboardBackPressedListener mListener;

    private Drawable mBackground;

    private int mPaddingLeft;

    private int mPaddingRight;

    private int mPaddingTop;

    private int mPaddingBottom;

    // ======================================================================
    // Constructor
    // ======================================================================


    public TCEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeFont(context, attrs);
        initializeKeyboardState(context, attrs);
    }

    public TCEditText(Context context) {
        this(context, null);
    }

    public TCEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    /**
     * Initialize keyboard state.
     */
    private void initializeKeyboardState(final Context context, final AttributeSet attrs) {

        // Defaults to off even when there are no attributes or in the layout preview.
        mIsKeyboardAlwaysOn = false;
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextKeyboardStyle);
        if (ta == null || isInEditMode()) {
            return;
        }
        // keyboardAlwaysOn enables back-key interception.
        setKeyboardAlwaysOn(ta.getBoolean(R.styleable.TextKeyboardStyle_keyboardAlwaysOn, false));
        ta.recycle();
    }

    /**
     * Initialize the font given in the layout attributes.
     */
    private void initializeFont(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FontTextStyle);
        if (ta == null || isInEditMode()) {
            return;
        }
        String fontAsset = ta.getString(R.styleable.FontTextStyle_textFont);
        if (!TextUtils.isEmpty(fontAsset)) {
            Typeface tf = TCApplication.getInstance().getFont().getByName(fontAsset);
            if (tf != null) {
                setTypeface(tf);
            } else {
                TCDebugLog.d(TAG, String.format("Could not find font from asset %s", fontAsset));
            }
        }
        ta.recycle();
    }

    /**
     * Keeps the first background and padding so they can be restored later.
     */
    @Override
    public void setBackgroundResource(@DrawableRes int resId) {
        // Only the first call takes a snapshot, so later changes cannot overwrite the original.
        // Padding is saved too because a new background drawable can replace the view's padding.
        if (mBackground == null) {
            mBackground = getBackground();
            mPaddingLeft = getPaddingLeft();
            mPaddingTop = getPaddingTop();
            mPaddingRight = getPaddingRight();
            mPaddingBottom = getPaddingBottom();
        }
        super.setBackgroundResource(resId);
    }

    /**
     * Does nothing unless setBackgroundResource has been called at least once.
     */
    public void setDefaultBackground() {
        if (mBackground != null) {
            setBackground(mBackground);
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }
    }

    /**
     * Sets whether the back key is intercepted while the keyboard is shown.
     *
     * @param isKeyboardAlwaysOn
     */
    public void setKeyboardAlwaysOn(final boolean isKeyboardAlwaysOn) {

        mIsKeyboardAlwaysOn = isKeyboardAlwaysOn;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean state = true;

        // When enabled, the back key's up event is consumed even with no listener. Its down event
        // and all other keys get the default pre-keyboard handling.
        if (mIsKeyboardAlwaysOn && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

            if (mListener != null) {
                mListener.onKeyboardBackPressed(this);
            }
        } else {
            state = super.onKeyPreIme(keyCode, event);
        }
        return state;
    }

    /**
     * Sets the listener invoked when the back key is intercepted.
     *
     * @param listener
     */
    public void setOnKeyboardBackPressedListener(final onKeyboardBackPressedListener listener) {

        mListener = listener;
    }

    /**
     * onKeyboardBackPressedListener interface definition for a callback to be invoked when user tapped
     * back button in virtual keyboard.
     */
    public interface onKeyboardBackPressedListener {

        public void onKeyboardBackPressed(final TCEditText editText);
    }
}
