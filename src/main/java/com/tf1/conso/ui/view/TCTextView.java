/*
 * Text view that applies a named typeface from the application's font store when the textFont
 * attribute is set, and can render HTML strings.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tf1.conso.R;
import com.tf1.conso.TCApplication;
import com.tf1.conso.global.TCDebugLog;

public class TCTextView extends AppCompatTextView {
    private static final String TAG = TCTextView.class.getSimpleName();

    public TCTextView(Context context) {
        this(context, null);
    }

    public TCTextView(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor with the platform textViewStyle default so
        // theme text styling still applies.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TCTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int maxLines = TextViewCompat.getMaxLines(this);
        // A view limited to one line through maxLines is also put into single-line mode.
        if (maxLines == 1) {
            setSingleLine(true);
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FontTextStyle);
        // The font lookup goes through the application instance, so it is skipped when
        // isInEditMode reports the view is drawn by a design tool.
        if (null != ta && !isInEditMode()) {
            String font = ta.getString(R.styleable.FontTextStyle_textFont);
            if (!TextUtils.isEmpty(font)) {
                Typeface tf = TCApplication.getInstance().getFont().getByName(font);
                if (null != tf) {
                    this.setTypeface(tf);
                } else {
                    TCDebugLog.d(TAG, String.format("Could not find font from asset %s", font));
                }
            }
            ta.recycle();
        }
    }

    public void setTextFromHtml(String html) {
        // API 24 and above use the two-argument form in legacy mode; older releases only offer the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            setText(Html.fromHtml(html));
        }
    }
}
