package com.vellelix.cleanmyphone.view;

import android.content.Context;
import android.util.AttributeSet;

import com.vellelix.cleanmyphone.utils.SizeFormatter;

/**
 * Shows a byte count as a short size text, such as "12.5MB".
 */
public class SizeTextView extends FontTextView {

    public SizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMemorySize(long size) {
        setText(SizeFormatter.formatSizeShort(size));
    }
}
