/*
 * Draws a rounded track with a white knob and keeps one checked flag; a click flips the flag,
 * redraws and reports the new state, and the default size is 50 by 28 dp.
 */
package com.drasanex.blue.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The disco on/off switch: a click toggles it and reports the new state.
 */
public class DiscoSwitchButton extends View {

	public interface OnChangedListener {
		void OnChanged(DiscoSwitchButton wiperSwitch, boolean checkState);
	}

	/**
	 * Full ARGB values, with alpha FF so the track is opaque.
	 */
	private static final int TRACK_ON = 0xFF3FA9F5;
	private static final int TRACK_OFF = 0xFFBBBBBB;

	private boolean mChecked;
	private OnChangedListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public DiscoSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener runs, so the listener gets the new value; super then
		// runs any ordinary OnClickListener.
		mChecked = !mChecked;
		invalidate();
		if (mListener != null) {
			mListener.OnChanged(this, mChecked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// At density 2 it asks for 100 by 56 px, and resolveSize lets an exact or smaller size
		// from the parent win.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float r = h / 2f;
		mRect.set(0, 0, getWidth(), h);
		mPaint.setColor(mChecked ? TRACK_ON : TRACK_OFF);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob's radius is 3 px less than half the height, and its centre sits one radius in
		// from the left end when off and from the right end when on.
		canvas.drawCircle(mChecked ? getWidth() - r : r, r, r - 3, mPaint);
	}
}
