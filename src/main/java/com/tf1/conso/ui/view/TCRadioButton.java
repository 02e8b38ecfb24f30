/*
 * RadioButton that applies a typeface loaded from the app's assets when the textFont attribute is
 * set in XML.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.tf1.conso.R;
import com.tf1.conso.global.TCDebugLog;

public class TCRadioButton extends RadioButton {

    private static final String TAG = "TCRadioButtonTAG";

    public TCRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRadioButton(context, attrs);
    }

    public TCRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRadioButton(context, attrs);
    }

    private void initRadioButton(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FontTextStyle);
        if (null != ta) {
            String font = ta.getString(R.styleable.FontTextStyle_textFont);
            if (!TextUtils.isEmpty(font)) {
                // The attribute value is a file name relative to the assets fonts folder, so
                // textFont "a.ttf" loads "fonts/a.ttf".
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font);
                if (null != tf) {
                    this.setTypeface(tf);
                } else {
                    TCDebugLog.d(TAG, String.format("Could not find font from asset %s", font));
                }
            }

            // Recycled after reading whether or not a font was set, releasing the styled
            // attributes.
            ta.recycle();
        }
    }
}
