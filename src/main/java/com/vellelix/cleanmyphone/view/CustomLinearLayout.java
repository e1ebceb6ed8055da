/*
 * Routes back-key presses to a listener of its own. While a listener is set, each back key-down is
 * handed to it and reported as consumed, and every other key event goes through normal
 * LinearLayout dispatch.
 */
package com.vellelix.cleanmyphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Key listener wrapper
 */
public class CustomLinearLayout extends LinearLayout {

    /**
     * When null, back keys follow the default dispatch path.
     */
    private View.OnKeyListener keyListener = null;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && keyListener != null) {
            // The listener's return value is ignored, so the key-down is always consumed here. The
            // matching key-up still reaches super.
            keyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener keyListener) {
        // Only stores the listener. super.setOnKeyListener is never called, so the listener runs
        // solely through dispatchKeyEvent above.
        this.keyListener = keyListener;
    }
}
