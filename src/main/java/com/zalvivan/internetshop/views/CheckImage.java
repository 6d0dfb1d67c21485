/*
 * An ImageView that flips between a checked and an unchecked drawable on every click, each with
 * its own SRC_ATOP color tint. init reads the two drawables from the imageOn and imageOff
 * attributes and shows the unchecked one without a tint. The click handler toggles first and then
 * calls the listener given to setOnClickListener, so that listener already sees the new state. The
 * drawable and color setters take effect at the next setChecked.
 */
package com.zalvivan.internetshop.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.utils.L;

public class CheckImage extends ImageView {

	public CheckImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CheckImage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CheckImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private View.OnClickListener clickListener;
	/**
	 * Red and green by default. SRC_ATOP paints the color over the drawable's opaque pixels.
	 */
	private int uncheckedColor = Color.RED;
	private int checkedColor = Color.GREEN;

    private void init(Context context, AttributeSet attrs) {
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CheckImage, 0, 0);
		try {
			checkedDrawable = a.getDrawable(R.styleable.CheckImage_imageOn);
			uncheckedDrawable = a.getDrawable(R.styleable.CheckImage_imageOff);
			setImageDrawable(uncheckedDrawable);
		} catch (Exception e) {
			e.printStackTrace();
			L.e(e.getMessage());
		} finally {
			a.recycle();
		}
		// Calls the superclass because the override below only stores the listener.
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(!isChecked);
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
	}

	private Drawable checkedDrawable;
	private Drawable uncheckedDrawable;

	public void setCheckedRes(Drawable drawable) {
		checkedDrawable = drawable;
	}

	public void setUncheckedRes(Drawable drawable) {
		uncheckedDrawable = drawable;
	}

	public void setCheckedColor(@ColorInt int color) {
		checkedColor = color;
	}

	public void setUncheckedColor(@ColorInt int color) {
		uncheckedColor = color;
	}

	private boolean isChecked;

	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * Does not call the click listener; only taps do.
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		if (isChecked) {
			setImageDrawable(checkedDrawable);
			setColorFilter(checkedColor, PorterDuff.Mode.SRC_ATOP);
		} else {
			setImageDrawable(uncheckedDrawable);
			setColorFilter(uncheckedColor, PorterDuff.Mode.SRC_ATOP);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}
}
