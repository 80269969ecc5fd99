/*
 * Rounds chosen corners of a list view, its rows included, because draw is overridden. A
 * transparent colour clips the canvas to a rounded rectangle before the list draws. Any other
 * colour lets the list draw first, then paints over it a cached mask of that colour with a rounded
 * hole. getRectF decides which corners are rounded, and the cached mask is dropped on changes of
 * size, type or radius so the next draw rebuilds it.
 */
package com.dorvivo.ride.android.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ListView;

import com.dorvivo.ride.android.R;

public class ListViewRoundedCorner extends ListView {
    public static final int TYPE_CORNER_ROUNDED_ALL = 0;
    public static final int TYPE_CORNER_ROUNDED_TOP = 1;
    public static final int TYPE_CORNER_ROUNDED_BOTTOM = 2;
    public static final int TYPE_CORNER_ROUNDED_LEFT = 3;
    public static final int TYPE_CORNER_ROUNDED_RIGHT = 4;
    public static final int TYPE_CORNER_ROUNDED_NONE = 5;
    public static final float DEFAULT_RADIUS = 10f;

    private Context context;

    /**
     * Holds one of the TYPE_CORNER_ROUNDED_ constants; the default rounds no corner.
     */
    private int typeRoundedSelected = TYPE_CORNER_ROUNDED_NONE;

    /**
     * In pixels; the default of 10 has no density scaling.
     */
    private float radius = DEFAULT_RADIUS;

    /**
     * Transparent picks the clipping path in draw; any other value picks the mask.
     */
    private int backgroundColor = Color.TRANSPARENT;

    private Bitmap transparentFrame;

    public ListViewRoundedCorner(Context context) {
        super(context);
        init(context);
    }

    public ListViewRoundedCorner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setAttributes(attrs);
    }

    public ListViewRoundedCorner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        setAttributes(attrs);
    }

    /**
     * Neither this setter nor setRadius invalidates the view; both drop a cached frame so the next
     * draw rebuilds it.
     */
    public void setTypeRoundedSelected(int typeRoundedSelected) {
        this.typeRoundedSelected = typeRoundedSelected;
        transparentFrame = null;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        transparentFrame = null;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    private void init(Context context) {
        this.context = context;
    }

    private void setAttributes(AttributeSet attrs) {
        // Indexes 0, 1 and 2 read the colour, the corner type and the radius, in the order of the
        // ListViewRoundedCorner styleable's attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListViewRoundedCorner);

        typeRoundedSelected = a.getInt(1, TYPE_CORNER_ROUNDED_NONE);
        radius = a.getDimension(2, DEFAULT_RADIUS);
        backgroundColor = a.getInt(0, Color.TRANSPARENT);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached frame has the old size, so the next draw builds it again.
        transparentFrame = null;
    }

    @Override
    public void draw(Canvas canvas) {
        // The clip comes first so the rows draw inside it; the mask comes last so it covers them.
        if (backgroundColor == Color.TRANSPARENT) {
            onDrawTransparent(canvas);
            super.draw(canvas);
        } else {
            super.draw(canvas);
            onDrawColor(canvas);
        }
    }

    private void onDrawTransparent(Canvas canvas) {
        Path path = new Path();
        path.addRoundRect(getRectF(), radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
    }

    protected void createTransparentFrame() {
        try {
            // If this throws OutOfMemoryError the field stays null, and the next draw tries again.
            transparentFrame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas osCanvas = new Canvas(transparentFrame);
            RectF outerRectangle = new RectF(0, 0, getWidth(), getHeight());
            RectF innerRectangle = getRectF();

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(backgroundColor);
            osCanvas.drawRect(outerRectangle, paint);

            paint.setColor(0xFFFF0000);
            // With SRC_OUT the source shows only where the destination is empty, so drawing over
            // an opaque fill erases it inside the rounded rectangle; the red never appears.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            osCanvas.drawRoundRect(innerRectangle, radius, radius, paint);
        } catch (OutOfMemoryError e) {
        }
    }

    private RectF getRectF() {
        RectF rectF = null;
        int w = getWidth();
        int h = getHeight();
        // Sides that should stay square are moved 10000 pixels outside the view, which hides their
        // corners. Example: RIGHT gives (-10000, 0, w, h), so only the two right corners fall
        // inside; NONE pushes all four corners out and leaves every edge square.
        switch (typeRoundedSelected) {
            case TYPE_CORNER_ROUNDED_ALL:
                rectF = new RectF(0, 0, w, h);
                break;
            case TYPE_CORNER_ROUNDED_TOP:
                rectF = new RectF(0, 0, w, h + 10000);
                break;
            case TYPE_CORNER_ROUNDED_BOTTOM:
                rectF = new RectF(0, -10000, w, h);
                break;
            case TYPE_CORNER_ROUNDED_LEFT:
                rectF = new RectF(0, 0, w + 10000, h);
                break;
            case TYPE_CORNER_ROUNDED_RIGHT:
                rectF = new RectF(-10000, 0, w, h);
                break;
            case TYPE_CORNER_ROUNDED_NONE:
                rectF = new RectF(-10000, -10000, w + 10000, h + 10000);
                break;
        }

        return rectF;
    }

    /**
     * Built at the first draw and reused until the size, type or radius changes.
     */
    private void onDrawColor(Canvas canvas) {
        if (transparentFrame == null)
            createTransparentFrame();
        if (transparentFrame != null)
            canvas.drawBitmap(transparentFrame, 0, 0, null);
    }

}
