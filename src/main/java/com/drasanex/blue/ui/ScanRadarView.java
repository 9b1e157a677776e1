/*
 * Draws a radar bitmap that spins while scanning and places up to 18 device labels at fixed slots
 * on three rings. Both constructors call initView, which loads the bitmap, scales sizes from a
 * 720-pixel reference width and fills paramArray with the margins for each slot. startScanning
 * clears labels and used slots and starts the spin; onDraw then turns the bitmap one degree per
 * frame and invalidates itself until stopScanning clears the flag. addScannedView styles a
 * TextView, takes a free random slot from getParamIndex and adds it with that slot's margins.
 */
package com.drasanex.blue.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasanex.blue.au.R;
import com.drasanex.common.CommonLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class ScanRadarView extends RelativeLayout {

	private static final String TAG = ScanRadarView.class.getSimpleName();
	/**
	 * The 4 + 10 + 4 ring counts add up to VIEW_COUNT: slots 0-3 are inner, 4-13 middle and 14-17
	 * outer.
	 */
	private static final int VIEW_COUNT = 18;
	private static final int INNER_COUNT = 4;
	private static final int MIDDLE_COUNT = 10;
	private static final int OUTER_COUNT = 4;
	private int paramIndex = 0;

	private float rotateDegree = 0f;
	private double innerAngle;
	private double middleAngle;
	private double outerAngle;
	private double innerRadius;
	private double middleRadius;
	private double outerRadius;
	/**
	 * One row per slot holding left, top, right and bottom margins; right and bottom are always 0.
	 */
	private int[][] paramArray;
	private int screenWidth;
	private float widthRadio;
	private int viewWidth;

	private boolean isScanning = false;
	private Bitmap scanCircleBitmap;
	private Context mContext;
	/**
	 * Slot indices handed out since the last startScanning; entries are cleared only there, not
	 * when a label is removed.
	 */
	private List<Integer> addedIndexList;

	public ScanRadarView(Context context) {
		super(context);
		paramArray = new int[VIEW_COUNT][4];
		addedIndexList = new ArrayList<Integer>();
		mContext = context;
		initView();
	}

	public ScanRadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paramArray = new int[VIEW_COUNT][4];
		addedIndexList = new ArrayList<Integer>();
		mContext = context;
		initView();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();

		// Fixed 125-pixel offset at a 720 width, scaled to the screen: 1080 pixels gives 187.5.
		float transVal = 125f * screenWidth / 720;
		matrix.preScale(widthRadio, widthRadio);
		matrix.postTranslate(transVal, transVal);
		if (isScanning) {
			// Post-increment draws at the current angle, then advances it by one degree; rotation
			// is about the point half the screen width in from the top left.
			matrix.postRotate(rotateDegree++, screenWidth / 2, screenWidth / 2);
			canvas.drawBitmap(scanCircleBitmap, matrix, null);
			// Wraps at 360, so drawn angles stay within 0-359.
			if (rotateDegree == 360f) {
				rotateDegree = 0f;
			}
			// Requests another frame, which keeps the animation running for as long as isScanning
			// is true.
			invalidate();
		} else {
			matrix.postRotate(0f, screenWidth / 2, screenWidth / 2);
			canvas.drawBitmap(scanCircleBitmap, matrix, null);
		}
	}

	private void initView() {
		if (scanCircleBitmap == null) {
			scanCircleBitmap = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.scan_radar_plain)).getBitmap();
		}
		screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		widthRadio = screenWidth / (float) 720;
		CommonLogger.d(TAG, "screenWidth is "+screenWidth+", Radio is "+widthRadio);
		
		viewWidth = screenWidth / 10;
		// Integer arithmetic truncates: width 720 gives 95, width 1080 gives 540 * 95 / 360 = 142.
		innerRadius = screenWidth / 2 * 95 / 360;
		middleRadius = screenWidth / 2 * 235 / 360;
		outerRadius = screenWidth / 2 * 310 / 360;
		for (int i = 0; i < VIEW_COUNT; i++) {
			if (i < INNER_COUNT) {
				// Inner slots are spaced a quarter turn apart, starting 3π/40 past the top; x uses
				// sin and y subtracts cos, so angles run clockwise from the top.
				innerAngle = (i + 0) * 2 * Math.PI / INNER_COUNT
						+ Math.PI * 3 / 40;
				// The left margin moves a full viewWidth back from the ring point and the top
				// margin moves half a viewWidth up.
				paramArray[i][0] = screenWidth / 2
						+ (int) (innerRadius * Math.sin(innerAngle)) - viewWidth;
				paramArray[i][1] = screenWidth / 2
						- (int) (innerRadius * Math.cos(innerAngle))
						- viewWidth / 2;
				paramArray[i][2] = 0;
				paramArray[i][3] = 0;
			} else if (i > (INNER_COUNT - 1)
					&& i < (MIDDLE_COUNT + INNER_COUNT)) {
				middleAngle = (i - INNER_COUNT) * 2 * Math.PI / MIDDLE_COUNT
						+ Math.PI * 17 / 100;
				paramArray[i][0] = screenWidth / 2
						+ (int) (middleRadius * Math.sin(middleAngle))
						- viewWidth;
				paramArray[i][1] = screenWidth / 2
						- (int) (middleRadius * Math.cos(middleAngle)) - viewWidth/2;
				paramArray[i][2] = 0;
				paramArray[i][3] = 0;
			} else if (i > (MIDDLE_COUNT + INNER_COUNT - 1)
					&& i < (MIDDLE_COUNT + INNER_COUNT + OUTER_COUNT)) {
				// The outer slots sit at four fixed angles instead of even spacing.
				switch (i) {
				case 14:
					outerAngle = 9 * Math.PI / 100;
					break;
				case 15:
					outerAngle = 17 * Math.PI / 20;
					break;
				case 16:
					outerAngle = Math.PI * 5 / 4;
					break;
				case 17:
					outerAngle = 37 * Math.PI / 20;
					break;
				}
				paramArray[i][0] = screenWidth / 2
						+ (int) (outerRadius * Math.sin(outerAngle))
						- viewWidth;
				paramArray[i][1] = screenWidth / 2
						- (int) (outerRadius * Math.cos(outerAngle))
						- viewWidth / 2;
				paramArray[i][2] = 0;
				paramArray[i][3] = 0;
			}
		}
	}

	public void stopScanning() {
		if (isScanning) {
			isScanning = false;
		}
	}

	public void startScanning() {
		if (!isScanning) {
			isScanning = true;
			// Labels and slots are reset only when scanning starts from a stopped state; calls
			// made while already scanning just redraw.
			addedIndexList.clear();
			removeAllViews();
			rotateDegree = 0f;
		}
		this.invalidate();
	}

	public void addScannedView(TextView tv) {
		// Once all 18 slots are taken, further labels are logged and dropped.
		if (addedIndexList.size() != VIEW_COUNT) {
			CommonLogger.d(TAG, "Add New View Success, addIndexList size is "
					+ addedIndexList.size());
			tv.setTextSize(12f);
			tv.setTextColor(getResources().getColor(android.R.color.white));
			Drawable drawableLeft = getResources().getDrawable(
					R.drawable.circle_blueii);
			if (tv.getText().toString().equalsIgnoreCase("Drasanex Blue II")) {
				drawableLeft = getResources().getDrawable(
						R.drawable.circle_blueii);
			} else if (tv.getText().toString()
					.equalsIgnoreCase("Drasanex Blue")) {
				drawableLeft = getResources()
						.getDrawable(R.drawable.circle_blue);
			} else if (tv.getText().toString().equalsIgnoreCase("LightStrips")) {
				tv.setText(" LightStrips ");
				drawableLeft = getResources().getDrawable(
						R.drawable.circle_strips);
			}
			// The icon is a viewWidth square drawn above the text; names matching none of the
			// branches keep the circle_blueii icon.
			drawableLeft.setBounds(0, 0, viewWidth, viewWidth);
			tv.setCompoundDrawables(null, drawableLeft, null, null);
			paramIndex = getParamIndex();
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(paramArray[paramIndex][0],
					paramArray[paramIndex][1], paramArray[paramIndex][2],
					paramArray[paramIndex][3]);
			tv.setLayoutParams(params);
			addView(tv);
		}else{
			CommonLogger.d(TAG, "Add New View Failed, addedIndexList is Full");
		}
	}

	public void removeScannedView(TextView tv) {
		removeView(tv);
	}

	private int getParamIndex() {
		while (true) {
			// A fresh Random is seeded with the current millisecond on each pass, so retries
			// within the same millisecond repeat the same value until the clock moves on.
			Random random = new Random();
			random.setSeed(Calendar.getInstance().getTimeInMillis());
			int paramTemp = random.nextInt(VIEW_COUNT);
			if (addedIndexList.contains(paramTemp)) {
				continue;
			} else if (paramTemp == 0 || paramTemp == MIDDLE_COUNT + INNER_COUNT - 1
					|| paramTemp ==VIEW_COUNT - 1) {
				// these positions are only used once most of the others are taken
				if (addedIndexList.size() < 15) {
					continue;
				}			
			}
			// Reserving the slot here is what stops later calls from picking it again.
			addedIndexList.add(paramTemp);
			return paramTemp;
		}
	}
}
