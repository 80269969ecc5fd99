/*
 * Rounds chosen corners of an image in one of two ways, picked by the background colour. With a
 * transparent colour, onDraw clips the canvas to a rounded rectangle before the image draws, so
 * the corners are cut away. With any other colour, the image draws first and a cached mask is
 * painted over it: a bitmap filled with that colour, with a rounded hole. getRectF decides which
 * corners are rounded on both paths, and onSizeChanged drops the mask so the next draw rebuilds it
 * at the new size.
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
import android.widget.ImageView;

import com.dorvivo.ride.android.R;

public class ImageViewRoundedCorner extends ImageView {
	public static final int TYPE_CORNER_ROUNDED_ALL = 0;
	public static final int TYPE_CORNER_ROUNDED_TOP = 1;
	public static final int TYPE_CORNER_ROUNDED_BOTTOM = 2;
	public static final int TYPE_CORNER_ROUNDED_LEFT = 3;
	public static final int TYPE_CORNER_ROUNDED_RIGHT = 4;
	public static final int TYPE_CORNER_ROUNDED_NONE = 5;
	public static final float DEFAULT_RADIUS = 10f;

	private Context context;

	/**
	 * Holds one of the TYPE_CORNER_ROUNDED_ constants; the default leaves every corner square.
	 */
	private int typeRoundedSelected = TYPE_CORNER_ROUNDED_NONE;

	/**
	 * In pixels; a value from XML is read as a dimension, so its units are converted to pixels.
	 */
	private float radius = DEFAULT_RADIUS;

	private int backgroundColor = Color.TRANSPARENT;

	private Bitmap transparentFrame;

	public ImageViewRoundedCorner(Context context) {
		super(context);
		init(context);
	}

	public ImageViewRoundedCorner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		setAttributes(attrs);
	}

	public ImageViewRoundedCorner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		setAttributes(attrs);
	}

	private void setAttributes(AttributeSet attrs) {
		// Indexes 0, 1 and 2 read the colour, the corner type and the radius, in the order of the
		// ImageViewRoundedCorner styleable's attributes.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageViewRoundedCorner);

		this.typeRoundedSelected = a.getInt(1, TYPE_CORNER_ROUNDED_NONE);
		this.radius = a.getDimension(2, DEFAULT_RADIUS);
		this.backgroundColor = a.getInt(0, Color.TRANSPARENT);
		a.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The cached frame has the old size, so the next draw builds it again.
		transparentFrame = null;
	}

	private void init(Context context) {
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The clip has to be set before the base draw, and the mask has to come after it so that
		// it covers what the base drew.
		if (backgroundColor == Color.TRANSPARENT) {
			onDrawTransparent(canvas);
			super.onDraw(canvas);
		} else {
			super.onDraw(canvas);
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
			// If allocation throws OutOfMemoryError the field stays null, so onDrawColor skips the
			// mask and tries again on the next draw.
			transparentFrame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas osCanvas = new Canvas(transparentFrame);
			RectF outerRectangle = new RectF(0, 0, getWidth(), getHeight());
			RectF innerRectangle = getRectF();

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(backgroundColor);
			osCanvas.drawRect(outerRectangle, paint);

			paint.setColor(0xFFFF0000);
			// SRC_OUT keeps the source only where the destination is empty, so where the fill is
			// opaque this erases it inside the rounded rectangle and leaves the hole; the red
			// never shows there.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
			osCanvas.drawRoundRect(innerRectangle, radius, radius, paint);
		} catch (OutOfMemoryError e) {
		}
	}

	private RectF getRectF() {
		RectF rectF = null;
		int w = getWidth();
		int h = getHeight();
		// Sides that should stay square are pushed 10000 pixels past the view, so their corners
		// fall outside it. Example: TOP gives (0, 0, w, h + 10000), so only the two top corners
		// lie inside the view.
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
	 * The frame is built at the current size and reused until the size changes.
	 */
	private void onDrawColor(Canvas canvas) {
		if (transparentFrame == null)
			createTransparentFrame();
		if (transparentFrame != null)
			canvas.drawBitmap(transparentFrame, 0, 0, null);
	}

}
