/*
 * A check box that loads the typeface named by the textFont layout attribute from the assets
 * "fonts/" folder each time one is constructed.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.tf1.conso.R;
import com.tf1.conso.global.TCDebugLog;

public class TCCheckBox extends CheckBox {

    /**
     * Constants
     */
    private static final String TAG = "TCCheckBoxTAG";

    /**
     * Constructor
     */
    public TCCheckBox(Context context, AttributeSet attrs) {
        // Both constructors need an AttributeSet, so this view is meant to be inflated from XML.
        super(context, attrs);
        initCheckBox(context, attrs);
    }
    
    /**
     * Constructor
     */
    public TCCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCheckBox(context, attrs);
    }
    
    /**
     * Initialize the font given in the layout attributes.
     */
    private void initCheckBox(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FontTextStyle);
        if (ta == null) return;
        String fontAsset = ta.getString(R.styleable.FontTextStyle_textFont);
        if (!TextUtils.isEmpty(fontAsset)) {
            // The asset path is "fonts/" plus the attribute value; for example, "Bold.otf" is read
            // from fonts/Bold.otf. Unlike the other views, it does not use the application's font
            // cache.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontAsset);
            if (tf != null) {
                setTypeface(tf);
            } else {
                TCDebugLog.d(TAG, String.format("Could not find font from asset %s", fontAsset));
            }
        }
        ta.recycle();
    }
}
