package com.drasanex.blue.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn over a filled circle of its colour (a chosen colour of a colour flow).
 */
public class CircleTextView extends TextView {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the circle's colour: a colour value, not a resource id. */
	public void changeTextBg(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, mPaint);
		super.onDraw(canvas);
	}
}
