package com.dorvivo.ride.android.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The <code>TextViewNumeric</code> component
 *
 */
public class TextViewNumeric extends TextView {

    /**
     * Public constructor
     *
     * @param context
     */
    public TextViewNumeric(Context context) {
        super(context);
        loadFont();
    }

    /**
     * Public constructor
     *
     * @param context
     * @param attrs
     */
    public TextViewNumeric(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFont();
    }

    /**
     * Public constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public TextViewNumeric(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFont();
    }

    /**
     * Load expecial font for numeric
     */
    private void loadFont() {
        // The font is loaded from assets each time a view is built; the file must exist or
        // creation fails.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/league_gothic-webfont.ttf");
        setTypeface(tf);
    }
}
