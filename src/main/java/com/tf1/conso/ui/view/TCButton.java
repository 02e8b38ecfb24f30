/*
 * A themed button that applies a custom typeface named by the textFont layout attribute. It looks
 * the font up through the application's font cache and also turns on single-line mode when the
 * layout sets maxLines to 1.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCDebugLog;

public class TCButton extends AppCompatButton {

    // ====================================================================
    // Constants
    // ====================================================================
    private static final String TAG = TCButton.class.getSimpleName();

    // ====================================================================
    // Constructor
    // ====================================================================
    public TCButton(final Context context) {
        this(context, null);
    }

    public TCButton(final Context context, final AttributeSet attrs) {
        // Passing the default buttonStyle attribute keeps the normal button look when the view is
        // inflated without an explicit style.
        this(context, attrs, R.attr.buttonStyle);
    }

    public TCButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FontTextStyle);

        // use single line if is set in layout only.
        final int maxLines = TextViewCompat.getMaxLines(this);
        // Single-line mode is enabled only when maxLines is exactly 1, which is read after the
        // superclass has applied the attributes.
        if (maxLines == 1) {
            setSingleLine(true);
        }
        // In the layout editor the font lookup is skipped, because the application instance the
        // lookup relies on is not available there. The array is still recycled before returning.
        if (ta == null || isInEditMode()) {
            if (ta != null) {
                ta.recycle();
            }
            return;
        }

        final String fontAsset = ta.getString(R.styleable.FontTextStyle_textFont);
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
}
