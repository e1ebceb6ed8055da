/*
 * Builds a span string in which each non-empty key gets its own colour span wherever it occurs.
 */
package com.vellelix.cleanmyphone.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours every occurrence of each key in the text.
 */
public class HighlightText {
    public static SpannableString highlight(int color, String text, String... keys) {
        SpannableString span = new SpannableString(text);
        for (String key : keys) {
            if (key == null || key.isEmpty()) {
                continue;
            }
            // The search resumes after the end of each match, so overlapping occurrences are not
            // coloured twice: for text "aaa" and key "aa", only the span from 0 to 2 is set.
            for (int start = text.indexOf(key); start >= 0; start = text.indexOf(key, start + key.length())) {
                span.setSpan(new ForegroundColorSpan(color), start, start + key.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
