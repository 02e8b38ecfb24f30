/*
 * Builds its look in code on top of what TCButton sets: a GradientDrawable filled with the primary
 * color, corners rounded by a constant radius in dp, and white text.
 */
package com.tf1.conso.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.tf1.conso.R;
import com.tf1.conso.global.TCUtils;

/**
 * Button drawn as a filled rounded rectangle with white text.
 */
public class TCCornerButton extends TCButton {

    private static final float CORNER_RADIUS_DP = 16;

    public TCCornerButton(Context context) {
        this(context, null);
    }

    public TCCornerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, R.color.primary));
        // setCornerRadius takes pixels, so the dp constant is converted for the device's screen
        // first.
        background.setCornerRadius(TCUtils.convertDpToPixel(CORNER_RADIUS_DP, context));
        setBackground(background);
        setTextColor(Color.WHITE);
    }
}
