/*
 * Stand-in for com.szagurskii's PatternedTextWatcher, which no registry serves: keeps the text of
 * the field it watches in the form of its pattern, where each '#' takes one typed character and
 * every other character of the pattern is put in by the watcher ("#### ####" turns "12345" into
 * "1234 5"). Typed characters that are the pattern's own characters are dropped, and characters
 * past the pattern's length are cut.
 */
package com.szagurskii.patternedtextwatcher;

import android.text.Editable;
import android.text.TextWatcher;

public class PatternedTextWatcher implements TextWatcher {

    private static final char SLOT = '#';

    private final String mPattern;
    private boolean mFormatting;

    public PatternedTextWatcher(String pattern) {
        mPattern = pattern;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFormatting) {
            return;
        }
        StringBuilder typed = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == SLOT || mPattern.indexOf(c) < 0) {
                typed.append(c);
            }
        }
        StringBuilder formatted = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mPattern.length() && next < typed.length(); i++) {
            char p = mPattern.charAt(i);
            formatted.append(p == SLOT ? typed.charAt(next++) : p);
        }
        if (!formatted.toString().equals(s.toString())) {
            mFormatting = true;
            s.replace(0, s.length(), formatted);
            mFormatting = false;
        }
    }
}
