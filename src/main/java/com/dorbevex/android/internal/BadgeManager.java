/*
 * Keeps the badge count in private SharedPreferences so it survives restarts; each update reads
 * the stored value, adds a delta and writes the result back.
 */
package com.dorbevex.android.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbevex.android.internal.utils.PrefsUtils;

/**
 * The count shown on the app's badge, kept across runs.
 */
public class BadgeManager {

    private static final String PREFS_NAME = "dorbevex_badge";
    private static final String KEY_COUNT = "count";

    public synchronized BadgeManager updateBy(int delta) {
        // Clamped at zero: a count of 2 updated by -5 is stored as 0. Synchronized so two updates
        // cannot both read the same old value.
        PrefsUtils.commitOrApply(prefs().edit().putInt(KEY_COUNT, Math.max(0, get() + delta)));
        return this;
    }

    public int get() {
        return prefs().getInt(KEY_COUNT, 0);
    }

    private static SharedPreferences prefs() {
        return Hub.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
