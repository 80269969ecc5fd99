/*
 * Adds a clear button to a text field. A text watcher shows the clear icon on the right while the
 * field holds text and removes it when the field is empty. A touch handler empties the field when
 * a finger is released in the icon's strip at the right edge, and it measures that strip with the
 * right drawable kept by setCompoundDrawables.
 */
package com.dorvivo.ride.android.components;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dorvivo.ride.android.R;

public class EditTextPlus extends EditText {
	private Context context;

	private Drawable drawable;

	private Rect drawableBounds;

	public EditTextPlus(Context context) {
		super(context);
		init(context);
	}

	public EditTextPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EditTextPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.addTextChangedListener(onTextChanged);
		// The gap between the text and the icon is 15 pixels, with no density scaling.
		this.setCompoundDrawablePadding(15);

		if (!getText().equals("") && getText().length() > 0)
			setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_textfield_clear, 0);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Keeps the right drawable so onTouchEvent can measure its width; when no right drawable
		// is given, the clear icon resource is kept instead.
		drawable = right;
		if (drawable == null)
			drawable = getResources().getDrawable(R.drawable.common_textfield_clear);
		super.setCompoundDrawables(left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
			drawableBounds = drawable.getBounds();
			// Example: a view 300 wide, an icon whose bounds are 40 wide and a right padding of 10
			// give a hit strip from x = 250 to 300.
			int x = (int) event.getX();
			// A tap on the clear icon at the right edge empties the field
			if (x >= (this.getWidth() - drawableBounds.width() - getPaddingRight())) {
				this.setText("");
				// Turning the release into a cancel before the base class sees it stops the text
				// view from handling it as an ordinary tap at that spot.
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		}

		return super.onTouchEvent(event);
	}

	private TextWatcher onTextChanged = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs on every edit, setText("") included, so clearing through the icon also hides
			// the icon.
			if (s.length() == 0)
				setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			else
				setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_textfield_clear, 0);
			// Asks for a redraw so the icon change shows at once.
			invalidate();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
