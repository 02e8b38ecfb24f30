/*
 * Saves a preferences edit with apply, which updates the in-memory values at once and writes the
 * file in the background.
 */
package com.dorbevex.android.internal.utils;

import android.content.SharedPreferences;

public final class PrefsUtils {

    private PrefsUtils() {
    }

    public static void commitOrApply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
