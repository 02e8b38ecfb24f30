/*
 * Reads how a template campaign is laid out and animated from one JSON object, falling back to a
 * default for each absent key. Sizes are turned into pixels with the system display density on
 * every call, and the entry and exit effects are new fades each time.
 */
package com.dorbevex.android.internal.object.campaigns.option;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import org.json.JSONObject;

/**
 * How a template campaign shows. Sizes are given in dp, times in milliseconds.
 */
public class DisplayOption {

    public static final String FORMAT_BANNER = "banner";
    public static final String FORMAT_EMBEDDED = "embedded";
    public static final String FORMAT_POPUP = "popup";
    public static final String FORMAT_FULLSCREEN = "fullscreen";
    private static final long EFFECT_DURATION_MS = 300;

    private final JSONObject json;

    private DisplayOption(JSONObject json) {
        // A null object becomes an empty one, so every getter returns its default: popup format,
        // transparent color, zero sizes, centred, no timeout and no close button.
        this.json = json == null ? new JSONObject() : json;
    }

    public static DisplayOption parse(JSONObject json) {
        return new DisplayOption(json);
    }

    public String getFormat() {
        return json.optString("format", FORMAT_POPUP);
    }

    public int getColor() {
        // A missing color is fully transparent; a string that Color.parseColor cannot read throws
        // IllegalArgumentException.
        return Color.parseColor(json.optString("color", "#00000000"));
    }

    public int getWidthInPx() {
        return px("width");
    }

    public int getHeightInPx() {
        return px("height");
    }

    /**
     * A Gravity: "top", "bottom" or else centred.
     */
    public int getPosition() {
        String position = json.optString("position");
        // Matching is case-sensitive, so "Top" falls through to centred.
        if ("top".equals(position)) {
            return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if ("bottom".equals(position)) {
            return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        return Gravity.CENTER;
    }

    /**
     * 0 rounds the corners with the corner radius.
     */
    public int getCornerType() {
        return json.optInt("corner_type");
    }

    public float getCornerRadius() {
        return px("corner_radius");
    }

    public int getPaddingLeftInPx() {
        return px("padding_left");
    }

    public int getPaddingTopInPx() {
        return px("padding_top");
    }

    public int getPaddingRightInPx() {
        return px("padding_right");
    }

    public int getPaddingBottomInPx() {
        return px("padding_bottom");
    }

    public Animation getEntryEffect(Context context) {
        return fade(0f, 1f);
    }

    public Animation getExitEffect(Context context) {
        return fade(1f, 0f);
    }

    /**
     * 0 or less: no automatic close.
     */
    public int getTimeout() {
        return json.optInt("timeout");
    }

    public float getCardElevation() {
        return px("elevation");
    }

    public boolean hasCloseButton() {
        return json.optBoolean("close_button");
    }

    public int getCloseButtonAppearTime() {
        return json.optInt("close_button_delay");
    }

    private int px(String key) {
        // Missing keys give 0 dp. Example: width 320 at density 2.0 gives 640 px, and 3 dp at
        // density 0.75 gives 2.25, which rounds to 2. The density is the system's, from
        // Resources.getSystem().
        return Math.round(json.optInt(key) * Resources.getSystem().getDisplayMetrics().density);
    }

    private static Animation fade(float from, float to) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(EFFECT_DURATION_MS);
        // Keeps the final alpha after the 300 ms run, so an exit fade leaves the view invisible
        // rather than snapping back.
        animation.setFillAfter(true);
        return animation;
    }
}
