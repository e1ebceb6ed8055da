/*
 * A TextView that sets its typeface to Roboto Light from the app's fonts/ assets in every
 * constructor. The Typeface is first looked up in the application-wide typefaceCache, so the asset
 * is read only when that cache has no entry for the name.
 */
package com.vellelix.cleanmyphone.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vellelix.cleanmyphone.application.MyApplication;

public class FontTextView extends TextView {

    private String fontName = "Roboto-Light.ttf";

    public FontTextView(Context context) {
        super(context);
        setTypeFace(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeFace(context);
    }

    public void setTypeFace(Context context) {
        Typeface tf = MyApplication.typefaceCache.get(fontName);
        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            MyApplication.typefaceCache.put(fontName, tf);
        }

        setTypeface(tf);
    }

}
