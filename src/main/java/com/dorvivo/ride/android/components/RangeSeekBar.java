/*
 * Draws a horizontal track with two round thumbs and turns touches into a selected range. Values
 * are kept as doubles: the constructor reads the bounds through doubleValue, and the getters and
 * listener calls wrap values back through toValue. valueToScreen and screenToValue convert between
 * values and x pixels; onDraw uses the first to place the thumbs, and onTouchEvent and trackTouch
 * use both to move them. pressedThumb links the events of one gesture, choosing which value moves
 * and which thumb is drawn pressed.
 */
package com.dorvivo.ride.android.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. A touch takes
 * the nearer thumb and drags it, never past the other one; the listener gets both selected values
 * when the thumb is released (and on every step with setNotifyWhileDragging(true)), and when a
 * value is set in code. The values come back as Doubles, the type ConfigureTPMSActivity uses.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Which thumb the current gesture drags; THUMB_NONE between gestures, so MOVE and UP events
     * without a preceding DOWN change nothing.
     */
    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private static final int COLOR_LINE = Color.GRAY;
    private static final int COLOR_RANGE = Color.rgb(0x33, 0x99, 0xCC);
    private static final int COLOR_THUMB = Color.WHITE;
    private static final int COLOR_THUMB_PRESSED = Color.rgb(0xFF, 0xCC, 0x33);

    /**
     * Bounds of the scale; selected values stay inside them through the setters' clamps and the
     * clamp in screenToValue.
     */
    private final double absoluteMin;
    private final double absoluteMax;

    // Selected values are kept as given, so a value set in code comes back unchanged.
    private double selectedMin;
    private double selectedMax;

    private int pressedThumb = THUMB_NONE;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel sizes from display density: 12 dp and 4 dp, so 24 px and 8 px at density 2.
     */
    private final float thumbRadius;
    private final float lineHeight;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        absoluteMin = absoluteMinValue.doubleValue();
        absoluteMax = absoluteMaxValue.doubleValue();
        // The selection starts as the whole range.
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return toValue(selectedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(selectedMax);
    }

    /**
     * Kept between the absolute minimum and the selected maximum.
     */
    public void setSelectedMinValue(T value) {
        // Clamps to the selected maximum first, then to the absolute minimum: with bounds 0..100
        // and selected max 60, a value of 80 becomes 60 and -5 becomes 0. To move a range upward,
        // set the maximum before the minimum, or the minimum is capped at the old maximum.
        selectedMin = Math.max(absoluteMin, Math.min(value.doubleValue(), selectedMax));
        invalidate();
        notifyListener();
    }

    /**
     * Kept between the selected minimum and the absolute maximum.
     */
    public void setSelectedMaxValue(T value) {
        // Mirror of the minimum setter: with bounds 0..100 and selected min 30, a value of 10
        // becomes 30 and 150 becomes 100.
        selectedMax = Math.min(absoluteMax, Math.max(value.doubleValue(), selectedMin));
        invalidate();
        notifyListener();
    }

    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        // Boxes the double as a Double and casts it to T without a check, whatever T is.
        return (T) Double.valueOf(value);
    }

    /**
     * Sends both current values together, even when only one changed.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    /**
     * Maps absoluteMin to x = thumbRadius and absoluteMax to width - thumbRadius, so whole thumbs
     * fit at both ends. Example: width 300, radius 24, range 0..100, value 25 gives 24 + 0.25 *
     * 252 = 87.
     */
    private float valueToScreen(double value) {
        double normalized = (value - absoluteMin) / (absoluteMax - absoluteMin);
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double screenToValue(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // Clamps to [0, 1], so touches past either end give the nearest bound. Before layout, when
        // the width is 0, every x maps to absoluteMin. Example: x = 87 with the numbers above
        // gives (87 - 24) / 252 = 0.25, so 25.
        double normalized = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - thumbRadius) / width));
        return absoluteMin + normalized * (absoluteMax - absoluteMin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint the bar asks for 16 thumb radii; otherwise it takes the offered
        // width.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (thumbRadius * 16) : MeasureSpec.getSize(widthMeasureSpec);
        // Three thumb radii tall, unless the parent sets an exact height.
        int height = (int) (thumbRadius * 3);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float minX = valueToScreen(selectedMin);
        float maxX = valueToScreen(selectedMax);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_LINE);
        // Grey track between the two end thumb centres, then the selected stretch drawn over it
        // between the two thumbs.
        canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);
        paint.setColor(COLOR_RANGE);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        // Thumbs are drawn last so they cover the ends of the track.
        drawThumb(canvas, minX, centerY, pressedThumb == THUMB_MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == THUMB_MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? COLOR_THUMB_PRESSED : COLOR_THUMB);
        // Radius thumbRadius - lineHeight / 2 with a stroke lineHeight / 2 wide, so the ring
        // reaches thumbRadius - lineHeight / 4 and stays inside the space valueToScreen leaves at
        // the edges.
        canvas.drawCircle(x, y, thumbRadius - lineHeight / 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineHeight / 2);
        paint.setColor(COLOR_RANGE);
        canvas.drawCircle(x, y, thumbRadius - lineHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float minDistance = Math.abs(event.getX() - valueToScreen(selectedMin));
                float maxDistance = Math.abs(event.getX() - valueToScreen(selectedMax));
                // When both thumbs sit together the side of the touch decides which one moves.
                if (minDistance < maxDistance || (minDistance == maxDistance && event.getX() < valueToScreen(selectedMin))) {
                    pressedThumb = THUMB_MIN;
                } else {
                    // Reached when the max thumb is nearer, or on a tie with the touch at or right
                    // of the min thumb.
                    pressedThumb = THUMB_MAX;
                }
                setPressed(true);
                if (getParent() != null) {
                    // Stops parents such as a scrolling view or pager from taking over the drag
                    // once it starts.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Moves the chosen thumb to the touch right away, so a tap alone also changes the
                // value.
                trackTouch(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != THUMB_NONE) {
                    trackTouch(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != THUMB_NONE) {
                    // On a cancel the thumb stays where the last move left it.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        trackTouch(event.getX());
                    }
                    pressedThumb = THUMB_NONE;
                    setPressed(false);
                    invalidate();
                    // Notifies once on release, even when notifyWhileDragging already sent the
                    // same values during the drag.
                    notifyListener();
                }
                break;
        }
        // Claims every event, so the MOVE and UP events of the gesture keep arriving here.
        return true;
    }

    private void trackTouch(float x) {
        double value = screenToValue(x);
        if (pressedThumb == THUMB_MIN) {
            // Clamps only against the other thumb; screenToValue already keeps the value within
            // the absolute bounds, so a min thumb dragged past the max stops on it.
            selectedMin = Math.min(value, selectedMax);
        } else {
            selectedMax = Math.max(value, selectedMin);
        }
        invalidate();
        if (notifyWhileDragging) {
            notifyListener();
        }
    }
}
