/*
 * Scroll view that, once a drag moves sideways, asks its ancestors to stop intercepting touch
 * events so they do not take over the gesture. onTouchEvent keeps the last x position between
 * ACTION_DOWN and ACTION_UP and then passes every event on to the normal scrolling.
 */
package com.dorvivo.ride.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The <code>UninterceptableHorizontalScrollView</code> component
 *
 */
public class UninterceptableHorizontalScrollView extends HorizontalScrollView {

    private float lastPosX = -1;

    private boolean dragging = false;

    /**
     * Public constructor.
     *
     * @param context
     */
    public UninterceptableHorizontalScrollView(Context context) {
        super(context);
    }

    /**
     * Public constructor.
     *
     * @param context
     * @param attrs
     */
    public UninterceptableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Public constructor.
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public UninterceptableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastPosX = ev.getX();
            dragging = true;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            dragging = false;
        }
        if (dragging && ev.getAction() == MotionEvent.ACTION_MOVE) {
            // The 5px threshold is checked against the previous move event, not the down point, so
            // a slow drag of 5px or less per event never triggers it.
            if (Math.abs(lastPosX - ev.getX()) > 5) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            lastPosX = ev.getX();
        }
        return super.onTouchEvent(ev);
    }
}
