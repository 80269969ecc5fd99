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
import android.widget.RelativeLayout;

import com.dorvivo.ride.android.R;

/**
 * The <code>RelativeLayoutRoundedCorner</code> component RelativeLayout with rounded corners
 *
 */
public class RelativeLayoutRoundedCorner extends RelativeLayout {

    public static final int TYPE_CORNER_ROUNDED_ALL = 0;

    public static final int TYPE_CORNER_ROUNDED_TOP = 1;

    public static final int TYPE_CORNER_ROUNDED_BOTTOM = 2;

    public static final int TYPE_CORNER_ROUNDED_LEFT = 3;

    public static final int TYPE_CORNER_ROUNDED_RIGHT = 4;

    public static final int TYPE_CORNER_ROUNDED_NONE = 5;

    public static final float DEFAULT_RADIUS = 10;

    private Context context;

    private int typeRoundedSelected = TYPE_CORNER_ROUNDED_NONE;

    private float radius = DEFAULT_RADIUS;

    private int backgroundColor = Color.TRANSPARENT;

    private Bitmap transparentFrame;

    /**
     * Public constructor
     *
     * @param context
     */
    public RelativeLayoutRoundedCorner(Context context) {
        super(context);
        init(context);
    }

    /**
     * Public constructor
     *
     * @param context
     * @param attrs
     */
    public RelativeLayoutRoundedCorner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setAttributes(attrs);
    }

    /**
     * Reset transparent frame
     */
    public void resetFrame() {
        transparentFrame = null;
    }

    /**
     * Get method for typeRoundedSelected.
     *
     * @return typeRoundedSelected
     */
    public int getTypeRoundedSelected() {
        return typeRoundedSelected;
    }

    /**
     * Set methohd for typeRoundedSelected.
     *
     * @param typeRoundedSelected
     */
    public void setTypeRoundedSelected(int typeRoundedSelected) {
        this.typeRoundedSelected = typeRoundedSelected;
    }

    /**
     * Set method for radius.
     *
     * @param radius
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    /**
     * Set method for backgroundColor.
     *
     * @param backgroundColor Background color
     */
    public void setBackgroundColor(int backgroundColor) {
        // Only stores the color used for the corners; the view background itself is not set.
        this.backgroundColor = backgroundColor;
    }

    /**
     * Stores the context
     *
     * @param context Context
     */
    private void init(Context context) {
        this.context = context;
    }

    /**
     * Set attributes
     *
     * @param attrs Attributes
     */
    private void setAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RelativeLayoutRoundedCorner);
        // Attributes are read by index, so indexes 0, 1 and 2 must match the order in the
        // RelativeLayoutRoundedCorner styleable.
        typeRoundedSelected = typedArray.getInt(1, TYPE_CORNER_ROUNDED_NONE);
        radius = typedArray.getDimension(2, DEFAULT_RADIUS);
        backgroundColor = typedArray.getInt(0, Color.TRANSPARENT);
        typedArray.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached frame has the old size, so the next draw builds it again.
        resetFrame();
    }

    @Override
    /**
     * Override for draw method.
     *
     * @param canvas Canvas
     */
    public void draw(Canvas canvas) {
        // A transparent background clips the canvas before children draw, so the content itself is
        // cut to the rounded shape; any other color draws children first and then covers the
        // corners with the cached frame.
        if (backgroundColor == Color.TRANSPARENT) {
            onDrawTransparent(canvas);
            super.draw(canvas);
        } else {
            super.draw(canvas);
            onDrawColor(canvas);
        }
    }

    /**
     * Transparence style draw
     *
     * @param canvas Canvas
     */
    private void onDrawTransparent(Canvas canvas) {
        Path clipPath = new Path();
        clipPath.addRoundRect(getRectF(), radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
    }

    /**
     * Create transparent frame
     */
    protected void createTransparentFrame() {
        try {
            // The bitmap takes the current size and is cached; resetFrame must be called after a
            // radius or type change or the old frame stays. A size change resets it itself.
            transparentFrame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas osCanvas = new Canvas(transparentFrame);
            RectF outerRectangle = new RectF(0, 0, getWidth(), getHeight());
            RectF innerRectangle = getRectF();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(backgroundColor);
            osCanvas.drawRect(outerRectangle, paint);
            paint.setColor(Color.RED);
            // SRC_OUT keeps the background only where the rounded shape is not drawn, leaving a
            // colored frame around a transparent hole; the red color never shows.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            osCanvas.drawRoundRect(innerRectangle, radius, radius, paint);
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Get rect of calcuating region
     */
    private RectF getRectF() {
        int w = getWidth();
        int h = getHeight();
        RectF rect = null;
        switch (typeRoundedSelected) {
            case TYPE_CORNER_ROUNDED_ALL:
                rect = new RectF(0, 0, w, h);
                break;
            case TYPE_CORNER_ROUNDED_TOP:
                // Stretching the rectangle 10000 px past the bottom pushes those corners out of
                // view, so only the top two corners appear rounded. The same trick moves the other
                // edges in the cases below.
                rect = new RectF(0, 0, w, h + 10000);
                break;
            case TYPE_CORNER_ROUNDED_BOTTOM:
                rect = new RectF(0, -10000, w, h);
                break;
            case TYPE_CORNER_ROUNDED_LEFT:
                rect = new RectF(0, 0, w + 10000, h);
                break;
            case TYPE_CORNER_ROUNDED_RIGHT:
                rect = new RectF(-10000, 0, w, h);
                break;
            case TYPE_CORNER_ROUNDED_NONE:
                // All four corners lie outside the view, so nothing is rounded; this is the
                // default type.
                rect = new RectF(-10000, -10000, w + 10000, h + 10000);
                break;
        }
        return rect;
    }

    /**
     * Background collor style draw
     *
     * @param canvas Canvas
     */
    private void onDrawColor(Canvas canvas) {
        if (transparentFrame == null) {
            createTransparentFrame();
        }
        if (transparentFrame != null) {
            canvas.drawBitmap(transparentFrame, 0.0f, 0.0f, null);
        }
    }
}
