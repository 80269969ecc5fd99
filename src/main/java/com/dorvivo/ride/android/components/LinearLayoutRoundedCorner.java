/*
 * Rounds chosen corners of a linear layout, its children included, because it overrides draw
 * rather than onDraw. A transparent colour clips the whole canvas to a rounded rectangle before
 * the layout and its children draw. Any other colour lets everything draw first, then paints over
 * it a cached mask of that colour with a rounded hole. The corner type, radius and colour can be
 * set at runtime, but the cached mask is dropped only by resetFrame and by size changes.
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
import android.widget.LinearLayout;

import com.dorvivo.ride.android.R;

public class LinearLayoutRoundedCorner extends LinearLayout {
	public static final int TYPE_CORNER_ROUNDED_ALL = 0;
	public static final int TYPE_CORNER_ROUNDED_TOP = 1;
	public static final int TYPE_CORNER_ROUNDED_BOTTOM = 2;
	public static final int TYPE_CORNER_ROUNDED_LEFT = 3;
	public static final int TYPE_CORNER_ROUNDED_RIGHT = 4;
	public static final int TYPE_CORNER_ROUNDED_NONE = 5;
	public static final float DEFAULT_RADIUS = 10f;

	private Context context;

	private int typeRoundedSelected = TYPE_CORNER_ROUNDED_NONE;

	private float radius = DEFAULT_RADIUS;

	private int backgroundColor = Color.TRANSPARENT;

	private Bitmap transparentFrame;

	public LinearLayoutRoundedCorner(Context context) {
		super(context);
		init(context);
	}

	public LinearLayoutRoundedCorner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		setAttributes(attrs);
	}

	/**
	 * The setters below leave an existing mask in place, so in the masked mode a change of type,
	 * radius or colour shows only after this call or a size change; neither one asks for a redraw.
	 */
	public void resetFrame() {
		transparentFrame = null;
	}

	public int getTypeRoundedSelected() {
		return typeRoundedSelected;
	}

	public void setTypeRoundedSelected(int typeRoundedSelected) {
		this.typeRoundedSelected = typeRoundedSelected;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		// Only stores the colour used for the mask and the choice of drawing path; super is not
		// called, so the view's own background is not set.
		this.backgroundColor = backgroundColor;
	}

	private void init(Context context) {
		this.context = context;
	}

	private void setAttributes(AttributeSet attrs) {
		// Indexes 0, 1 and 2 read the colour, the corner type and the radius, in the order of the
		// styleable's attributes.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearLayoutRoundedCorner);

		this.typeRoundedSelected = a.getInt(1, TYPE_CORNER_ROUNDED_NONE);
		this.radius = a.getDimension(2, DEFAULT_RADIUS);
		this.backgroundColor = a.getInt(0, Color.TRANSPARENT);
		a.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The cached frame has the old size, so the next draw builds it again.
		resetFrame();
	}

	@Override
	public void draw(Canvas canvas) {
		// Clipping before super.draw trims the children as well, and the mask drawn after
		// super.draw covers them.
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
			// On OutOfMemoryError the field stays null, and the next draw tries again.
			transparentFrame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas osCanvas = new Canvas(transparentFrame);
			RectF outerRectangle = new RectF(0, 0, getWidth(), getHeight());
			RectF innerRectangle = getRectF();

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(backgroundColor);
			osCanvas.drawRect(outerRectangle, paint);

			paint.setColor(0xFFFF0000);
			// SRC_OUT erases the fill inside the rounded rectangle wherever the fill is opaque,
			// which cuts the hole; the red is never seen.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
			osCanvas.drawRoundRect(innerRectangle, radius, radius, paint);
		} catch (OutOfMemoryError e) {
		}
	}

	private RectF getRectF() {
		RectF rectF = null;
		int w = getWidth();
		int h = getHeight();
		// Square sides reach 10000 pixels beyond the view, so their corners are off screen.
		// Example: LEFT gives (0, 0, w + 10000, h), so only the left corners are rounded.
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
	 * Built once and cached until resetFrame or a size change.
	 */
	private void onDrawColor(Canvas canvas) {
		if (transparentFrame == null)
			createTransparentFrame();
		if (transparentFrame != null)
			canvas.drawBitmap(transparentFrame, 0, 0, null);
	}

}
