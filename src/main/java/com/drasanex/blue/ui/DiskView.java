/*
 * A circular light-control dial: a stack of square image layers, each as wide as the screen, forms
 * a rotatable colour or colour-temperature panel, a centre on/off switch and a brightness wheel
 * running from 1 to 100. User input on these layers becomes calls on an onValueChangedListener.
 * onInterceptTouchEvent hit-tests the first touch against bitmap pixels to decide whether the dial
 * itself or the switch child owns the gesture. onTouchEvent then turns the finger's angle around
 * the centre into a rotation, and the rotation into a hue or a kelvin value. setMode swaps the
 * panel bitmap and posts to mHandler, which sets the rotation from the stored value or starts the
 * colour-flow spin.
 */
package com.drasanex.blue.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.drasanex.blue.BlueLogger;
import com.drasanex.blue.au.R;
import com.drasanex.common.CommonLogger;
import com.drasanex.common.models.ColorFlowPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DiskView extends RelativeLayout {
	private static final String TAG = DiskView.class.getSimpleName();
	
	/**
	 * Modes passed to setMode. SUNSHINE_OLD_MODE is only an input: setMode stores it as
	 * SUNSHINE_MODE, so getMode returns 0, 1 or 2.
	 */
	public static final int COLOR_MODE = 0;
	public static final int SUNSHINE_MODE = 1;
	public static final int COLORFLOW_MODE = 2;
	public static final int SUNSHINE_OLD_MODE = 3;
	/**
	 * touchMode records which part of the dial owns the current gesture. onInterceptTouchEvent
	 * sets it on the first event and ACTION_UP resets it to TOUCH_NONE. TOUCH_COLOR covers drags
	 * in both colour and sunshine mode.
	 */
	public final static int TOUCH_NONE	 	= 5;
	public final static int TOUCH_COLOR 	= 0;
	public final static int TOUCH_SUNSHINE	= 1;
	public final static int TOUCH_COLORFLOW	= 2;
	public final static int TOUCH_SWITCH	= 3;
	private static final boolean TO_CHILD = false;
	private static final boolean TO_TOUCHEVENT = true;
	
	/**
	 * Message codes for mHandler, which applies rotation and bitmap changes to pan_control on the
	 * thread that built the view.
	 */
	private static final int UPDATE_COLOR 	= 0;
	private static final int UPDATE_SUNSHINE = 2;
	private static final int UPDATE_COLORFLOW = 3;
	private static final int UPDATE_COLORFLOW_ROTATION = 4;
	private static final int UPDATE_BITMAP_CREATED = 5;
	
	/**
	 * Static, so every DiskView shares one on/off state. isOn reads it, a tap on the switch flips
	 * it and setSwitchState overwrites it.
	 */
	public static boolean switchFlag = true;
	
	private int touchMode = TOUCH_NONE;
	private int currentMode = SUNSHINE_MODE;
	

	private int currentColor = 0;
	/**
	 * These defaults put the dial at rotation 122 for 4700 K and the wheel at index 49 for
	 * brightness 50.
	 */
	private int currentColorTemperature = 4700;
	private int currentBrightness = 50;
	private List<ColorFlowPoint> currentColors = new ArrayList<ColorFlowPoint>();
	Timer timer;
	Timer longPress = null;
	boolean isPressed = false;
	/**
	 * Current rotation of pan_control in degrees. The handler's update messages, the colour-flow
	 * spin and drags in onTouchEvent all share it, and a drag starts relative to it.
	 */
	float degree= 0;
	float[] hsv = new float[]{71,1,1};
	boolean touchable = true;
	boolean switchMode = false;
	long pressedTime = 0L;
	float adX, adY;
	Context mContext;
	private int screen_width, screen_height;
	float widthRatio, hightRatio;
	private boolean isBrightShow = true;
	private Timer mBrightnessTimer = null;
	private int speed = 1;
	/**
	 * Colour-flow spin: every 40 ms while rotation is true, it advances degree by speed, wraps it
	 * at 360 and posts the whole-degree value to mHandler. Clearing rotation ends the chain at the
	 * next run.
	 */
	private Runnable rationRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (rotation) {
				degree+=speed;
				degree = degree % 360;
				Message msg = mHandler.obtainMessage();
				msg.what = UPDATE_COLORFLOW_ROTATION;
				msg.arg1 = (int) degree;
				msg.sendToTarget();
				mHandler.postDelayed(rationRunnable, 40);
			}
		}
	};
	private boolean rotation;
	/**
	 * Integer division steps the speed by one degree per 20 of s: s = 0 spins 1 degree per tick, s
	 * = 45 gives 3 and s = 100 gives 6.
	 */
	public void setSpeed(int s) {
		speed = s/20 + 1;
	}
	/**
	 * 开启旋转
	 */
	public void startRotation() {
		// The flag keeps repeated calls from posting a second runnable, which would double the
		// spin rate.
		if (!rotation) {
			rotation = true;
			mHandler.postDelayed(rationRunnable, 20);
		}
		
	}
	/**
	 * 停止旋转
	 */
	public void stopRotation() {
		rotation = false;
		// Removing a pending UPDATE_COLORFLOW stops a colour-flow start that is still waiting out
		// setMode's 200 ms delay from restarting the spin after a switch to another mode.
		mHandler.removeCallbacks(rationRunnable);
		mHandler.removeMessages(UPDATE_COLORFLOW);
		
	}
	ImageView pan_color_bg, pan_control, pan_pointer, pan_switch_bg, panel_switch, noBrightness; 
	private WheelVerticalView bright;
	private Bitmap bColor,bSunshine,bColorFlow,bOldSunshine, bPanelCur, bPanelNoCur;
	private Bitmap mColorFlowBitmap;
	private Bitmap switch_on_bp;
	private Paint mPaint;
	/**
	 * Builds the layer stack from the background up: each image view is a screen_width square, and
	 * the brightness wheel sits between the switch and the mask. cretaeWhiteColorPanel reads
	 * bColor, so bColor has to be loaded before that call.
	 */
	private void initView() {
		pan_color_bg = new ImageView(mContext);
		pan_control = new ImageView(mContext);
		pan_pointer = new ImageView(mContext);
		pan_switch_bg = new ImageView(mContext);
		panel_switch = new ImageView(mContext);
		noBrightness = new ImageView(mContext);
		ImageView mask = new ImageView(mContext);
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.number_picker, null);
		bright = (WheelVerticalView)v.findViewById(R.id.numberpicker);
		bright.setVisibleItems(5);
		// The wheel's item index is brightness minus one, so index 0 shows 1 and index 99 shows
		// 100.
		bright.setViewAdapter(new NumericWheelAdapter(mContext, 1, 100));
		
		bright.setCyclic(false);
		
		switch_on_bp = ((BitmapDrawable) (getResources().getDrawable(R.drawable.switch_on))).getBitmap();
		bColor = ((BitmapDrawable) (getResources().getDrawable(R.drawable.panel_color))).getBitmap();
		bSunshine = ((BitmapDrawable) (getResources().getDrawable(R.drawable.panel_sunshine_color))).getBitmap();
		bColorFlow = ((BitmapDrawable) (getResources().getDrawable(R.drawable.panel_flowing_color))).getBitmap();
		bPanelCur = ((BitmapDrawable) (getResources().getDrawable(R.drawable.panel_cur))).getBitmap();
		bPanelNoCur = ((BitmapDrawable) (getResources().getDrawable(R.drawable.panel_nocur))).getBitmap();
		
		bOldSunshine = cretaeWhiteColorPanel();
		mColorFlowBitmap = bColorFlow;
		
		pan_color_bg.setImageResource(R.drawable.panel_bg);
		pan_control.setImageBitmap(bSunshine);
		pan_pointer.setImageBitmap(bPanelCur);
		pan_switch_bg.setImageResource(R.drawable.panel_switch_bg);
		panel_switch.setImageBitmap(switch_on_bp);
		noBrightness.setImageResource(R.drawable.nobrightness);
		mask.setImageResource(R.drawable.mask_brightness);
		
		noBrightness.setVisibility(View.GONE);
		
		pan_color_bg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		pan_control.setScaleType(ImageView.ScaleType.FIT_CENTER);
		pan_pointer.setScaleType(ImageView.ScaleType.FIT_CENTER);
		panel_switch.setScaleType(ImageView.ScaleType.FIT_CENTER);
		pan_switch_bg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		noBrightness.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mask.setScaleType(ImageView.ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams layoutParams = null;
		if (screen_width <= 720) {
			// The wheel's height and top margin scale with widthRatio from a 720-pixel-wide
			// reference: 275 and 230 pixels at 720, about 412 and 345 at 1080.
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(275 * widthRatio));
			layoutParams.addRule(CENTER_HORIZONTAL);
			layoutParams.setMargins(0, (int)(230 * widthRatio), 0, 0);
		}else {
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(275 * widthRatio));
			layoutParams.addRule(CENTER_HORIZONTAL);
			layoutParams.setMargins(0, (int)(230 * widthRatio), 0, 0);
		}
		addView(pan_color_bg,new LayoutParams(screen_width, screen_width));
		addView(pan_control,new LayoutParams(screen_width, screen_width));
		addView(pan_pointer,new LayoutParams(screen_width, screen_width));
		addView(pan_switch_bg,new LayoutParams(screen_width, screen_width));
		addView(panel_switch,new LayoutParams(screen_width, screen_width));
		
		
		addView(v,layoutParams);
		addView(mask,new LayoutParams(screen_width, screen_width));
		addView(noBrightness, new LayoutParams(screen_width, screen_width));
		
		
		RelativeLayout.LayoutParams timeTextLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		timeTextLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				bright.setCurrentItem(currentBrightness - 1);
				
			}
		}, 200);
		// In UPDATE_COLOR, hue 70 maps to rotation 430 - 70 = 360, the same as 0, so the default
		// colour leaves the dial unrotated.
		currentColor = Color.HSVToColor(new float[]{70, 1, 1});
	}
	private void initListener() {
		bright.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				CommonLogger.d(TAG, "brightness value is " + newValue);
				// newValue is the wheel index, so index 49 stores brightness 50.
				currentBrightness = newValue + 1;
				
			}
		});

		bright.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
				// While the wheel scrolls, a Timer re-sends the current brightness every 200 ms
				// from its own background thread. Any earlier timer is cancelled first, so only
				// one runs at a time.
				if (null != mBrightnessTimer) {
					mBrightnessTimer.cancel();
				}
				mBrightnessTimer = new Timer();
				mBrightnessTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						if (null != changedListener && isOn()) {
							CommonLogger.d(TAG, "onScrollingStarted ....");
							changedListener.onBrightnessChanged(currentBrightness);
						}
					}
				}, 0, 200);
			}
			
			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				// The closing report is sent only when a scroll timer exists, that is, after
				// onScrollingStarted.
				if (null != mBrightnessTimer) {
					mBrightnessTimer.cancel();
					mBrightnessTimer = null;
					if (null != changedListener && isOn()) {
						CommonLogger.d(TAG, "onScrollingFinished ....");
						changedListener.onBrightnessChanged(currentBrightness);
					}
				}
			}
		});
		
		pan_control.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent ev) {
				CommonLogger.d(TAG, "pan control");
				return false;
			}
		});
		
		// Touches reach switchGestureDetector only where switch_on_bp has a non-transparent pixel.
		// Elsewhere touchMode is cleared and the event is still reported as consumed.
		panel_switch.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				boolean b = true;
				if (ev.getAction() == MotionEvent.ACTION_UP ) {
					
					CommonLogger.d(TAG, " switch UP ");
					
					touchMode = TOUCH_NONE;
				}
			
				try {
					// Touch coordinates are scaled to the bitmap's 720-pixel grid: x by the screen
					// width, y by the background view's height, then 30 is taken off y. On a
					// 1080-wide screen a tap at x 540 reads column 360. A coordinate outside the
					// bitmap makes getPixel throw, and the empty catch turns that into a consumed
					// touch.
					if(switch_on_bp.getPixel((int)(ev.getX() / screen_width * 720), (int)(ev.getY() / pan_color_bg.getHeight() * 720)-30) == 0) {
						touchMode = TOUCH_NONE;
					}else {
						b = switchGestureDetector.onTouchEvent(ev);
					}
						
					
				} catch (Exception e) {
				}
				
				

				return b;
			}
		});
	}
	/**
	 * onDown returns true so that the detector keeps receiving the gesture and can report a tap or
	 * a long press.
	 */
	private GestureDetector switchGestureDetector = new GestureDetector(mContext,new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			CommonLogger.d(TAG, "onsingleTapUp");
			touchMode = TOUCH_NONE;
			// A tap flips the shared switchFlag and reports the new state with the current mode,
			// whether the light was on or off.
			switchFlag = !switchFlag;
			if (null != changedListener) {
				changedListener.onSwitchStatusChanged(switchFlag,currentMode);
			}
			return true;
		}
		
		@Override
		public void onShowPress(MotionEvent arg0) {
			CommonLogger.d(TAG, "onshowPress");
			
		}
		
		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return true;
		}
		
		@Override
		public void onLongPress(MotionEvent arg0) {
			CommonLogger.d(TAG, "onLongpress");
			if (null != changedListener) {
				changedListener.onLongClick();
			}
		
		}
		
		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			CommonLogger.d(TAG, "onfling");
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent arg0) {
			CommonLogger.d(TAG, "ondown");
			return true;
		}
	});

	public DiskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		screen_width = context.getResources().getDisplayMetrics().widthPixels;
		screen_height = context.getResources().getDisplayMetrics().heightPixels;
		// The ratios compare the display with a 720 x 1280 reference. The top padding of 35 scaled
		// by hightRatio is the same offset onTouchEvent adds to centerY.
		hightRatio = screen_height/1280.0f;
		widthRatio = screen_width/720.0f;
		mContext = context;
		setPadding(0, (int)(35 * hightRatio), 0, 0);
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2 * widthRatio);
		mPaint.setAlpha(200);
		setClickable(true);
		// initView must run before initListener, because the listeners attach to the views it
		// creates.
		initView();
		initListener();
		
	}
		
	/**
	 * Swaps the panel bitmap and controls for a mode and, if the light is on, sends the stored
	 * value to the listener. It then posts the matching update so the rotation catches up with
	 * currentColor or currentColorTemperature. An unknown mode changes nothing.
	 */
	public void setMode(int mode) {
		switch (mode) {
		case COLOR_MODE:
			currentMode = mode;
			pan_pointer.setImageBitmap(bPanelCur);
			pan_control.setImageBitmap(bColor);
			bright.setVisibility(View.VISIBLE);
			noBrightness.setVisibility(View.GONE);
			if (changedListener != null && isOn()) {
				changedListener.onColorChanged(currentColor);
			}
			mHandler.sendEmptyMessage(UPDATE_COLOR);
			break;
		case SUNSHINE_MODE:
			currentMode = mode;
			pan_pointer.setImageBitmap(bPanelCur);
			pan_control.setImageBitmap(bSunshine);
			bright.setVisibility(View.VISIBLE);
			noBrightness.setVisibility(View.GONE);
			if (changedListener != null && isOn()) {
				changedListener.onColorTemperatureChanged(currentColorTemperature);
			}
			mHandler.sendEmptyMessage(UPDATE_SUNSHINE);
			
			break;
		case COLORFLOW_MODE:
			currentMode = mode;
			// Colour flow shows the noBrightness layer in place of the wheel and uses the pointer
			// without a cursor. The spin begins 200 ms later through UPDATE_COLORFLOW.
			pan_pointer.setImageBitmap(bPanelNoCur);
			pan_control.setImageBitmap(mColorFlowBitmap);
			bright.setVisibility(View.GONE);
			noBrightness.setVisibility(View.VISIBLE);
			if (changedListener != null && isOn()) {
				changedListener.onColorFlowShow();
			}
			mHandler.sendEmptyMessageDelayed(UPDATE_COLORFLOW, 200);
			break;
		case SUNSHINE_OLD_MODE:
			// Stored as SUNSHINE_MODE, so drags convert to kelvin as usual; only the white panel
			// bitmap differs.
			currentMode = SUNSHINE_MODE;
			pan_control.setImageBitmap(bOldSunshine);
			pan_pointer.setImageBitmap(bPanelCur);
			bright.setVisibility(View.VISIBLE);
			noBrightness.setVisibility(View.GONE);
			if (changedListener != null && isOn()) {
				changedListener.onColorTemperatureChanged(currentColorTemperature);
			}
			mHandler.sendEmptyMessage(UPDATE_SUNSHINE);
			break;

		default:
			break;
		}
	}
	
	/**
	 *  设置为全白色盘
	 */
	private Bitmap cretaeWhiteColorPanel() {
		 BitmapFactory.Options opts = new BitmapFactory.Options();
		 opts.outWidth = bColor.getWidth();
		 opts.outHeight = bColor.getHeight();
		    Bitmap src = Bitmap.createBitmap(opts.outWidth, opts.outHeight,
		            Bitmap.Config.ARGB_8888);
		    Canvas c = new Canvas(src);
		    Paint p = new Paint();
		    p.setColor(Color.WHITE);
		    Rect rect=new Rect(0, 0, bColor.getWidth(), bColor.getHeight());
				c.drawRect(rect, p);
		    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		    c.drawBitmap(bColor, 0, 0, p);
		    return src;
		
	}
	
	/**
	 * 创建节奏彩色盘
	 */
	public void createColorFlowBitmap(int[] colors) {
		Bitmap bTemp = mColorFlowBitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap b = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.panel_flowing_color, options);
		int width = b.getWidth();
		int height = b.getHeight();
		options.outHeight = height;
		options.outWidth = width;
		Bitmap src = Bitmap.createBitmap(b.getWidth(), b.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(src);
		Paint p = new Paint();
		Shader mShader = new SweepGradient(width / 2, height / 2, colors, null);
		p.setShader(mShader);
		RectF rectF = new RectF(0, 0, width, height);
		c.drawRect(rectF, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		p.setShader(null);
		c.drawBitmap(b, 0, 0, p);
		// b serves only as the mask and is recycled once drawn; mColorFlowBitmap keeps src.
		b.recycle();
		mColorFlowBitmap = src;
		// The first bitmap is the resource's cached one and stays; a later one is swapped off the
		// dial before it is recycled.
		if (bTemp != null && bTemp != bColorFlow && !bTemp.isRecycled()) {
			pan_control.setImageBitmap(mColorFlowBitmap);
			bTemp.recycle();
		}
		BlueLogger.d(TAG,
				mColorFlowBitmap.getWidth() + "," + mColorFlowBitmap.getHeight());
		mHandler.sendEmptyMessage(UPDATE_BITMAP_CREATED);
	}
	/**
	 * A Handler built without a Looper binds to the constructing thread, normally the UI thread,
	 * so every view change made through these messages happens there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
		switch (msg.what) {
		case UPDATE_COLOR:
			CommonLogger.d(TAG, "update color is triggered .....");
			stopRotation();
			// Maps hue to rotation, the inverse of onTouchEvent: hue 30 gives 70 - 30 = 40, and
			// hue 200 gives 430 - 200 = 230, which a drag converts back to 200.
			Color.colorToHSV(currentColor, hsv);
			float h = hsv[0];
			if (h > 0 && h < 69) {
				degree = 70 - h;
			}else {
				degree = 430 - h;
			}
			pan_control.setRotation(degree);
			// Animates the wheel to the stored brightness, at index brightness - 1.
			bright.setCurrentItem(currentBrightness - 1, true);
			break;
		case UPDATE_SUNSHINE:
			CommonLogger.d(TAG, "update sunshine is triggered .....");
			stopRotation();
			// Temperature maps to rotation at about -0.0373 degrees per kelvin: 6500 K gives 55,
			// 4700 K gives 122 and 1700 K gives 234, matching the inverse in onTouchEvent. The
			// degree field keeps it, so a drag starts from this rotation.
			degree = (int)(-0.0373f * currentColorTemperature + 298);
			pan_control.setRotation(degree);
			bright.setCurrentItem(currentBrightness - 1, true);
			break;
		case UPDATE_COLORFLOW:
			startRotation();
			break;
		case UPDATE_COLORFLOW_ROTATION:
			pan_control.setRotation(msg.arg1);
			break;
		case UPDATE_BITMAP_CREATED:
			pan_control.setImageBitmap(mColorFlowBitmap);
			break;
		default:
			break;
		}
		}
	};
	private float points[] = new float[8];
	
	int globalX = screen_width / 2, y1 = 0, y2 = 0, y3 = 0;
	private Thread mDelayUpdateThread = null;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean b;
		CommonLogger.d(TAG, "oninterceptTouchEvent mode=" + touchMode);
		adX = ev.getX();
		adY = ev.getY();
		
		invalidate();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			touchMode = TOUCH_NONE;
			CommonLogger.d(TAG, " intercept UP ");
			break;
		}
		switch (touchMode) {
		case TOUCH_COLOR:
		case TOUCH_SUNSHINE:
			b = true;
			break;
		case TOUCH_COLORFLOW:
			b = false;
			break;
		case TOUCH_SWITCH:
			b = false;
			break;
		default:
			CommonLogger.d(TAG, "getX = " + ev.getX() + " , getY = " + ev.getY() + "  getBitmapX = " +(int)(ev.getX() / screen_width * 720) + " , getBitmapY = " + (int)(ev.getY() / pan_color_bg.getHeight() * 720));
			try {
				// A transparent bColor pixel means the touch is off the dial. Otherwise an opaque
				// switch_on_bp pixel marks the switch, and a bPanelCur pixel equal to that
				// bitmap's centre pixel at (360, 360) marks the centre, which is left alone. Any
				// other point on the dial starts a drag. A lookup outside a bitmap throws and ends
				// as TOUCH_NONE.
				if (bColor.getPixel((int)(ev.getX() / screen_width * 720), (int)(ev.getY() / pan_color_bg.getHeight() * 720) -30) == 0) {
					CommonLogger.d(TAG, "不是pan");
					CommonLogger.d(TAG, "不是pan1");
					touchMode = TOUCH_NONE;
					b = false;
				}
				else {
					CommonLogger.d(TAG, "是pan");
					 if (switch_on_bp.getPixel((int)(ev.getX() / screen_width * 720), (int)(ev.getY() / pan_color_bg.getHeight() * 720) -30) != 0) {
						touchMode = TOUCH_SWITCH;
						b = false;
					}else {
						int x = (int)(ev.getX() / screen_width * 720);
						int y = (int)(ev.getY() / screen_width * 720);
						
						if (bPanelCur.getPixel(x, y) == bPanelCur.getPixel(360, 360)) {
							CommonLogger.d(TAG, "touch center");
							b = false;
							touchMode = TOUCH_NONE;
							CommonLogger.d(TAG, "不是pan2");
						}else {
							CommonLogger.d(TAG, "touch color");
							touchMode = TOUCH_COLOR;
							b = true;

						}
						
					} 
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				touchMode = TOUCH_NONE;
				b = false;
			}
			break;

		}
		
		return b;
	}

	private MotionEvent last = null;
	double startdegree = 0;
	boolean colorenable = false;
	float centerX, centerY;
	private float touchX, touchY;
	float downY;
	boolean touched = false;
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		CommonLogger.d(TAG, "ontouchenvent mode = " + touchMode);
		if (touchMode == TOUCH_NONE) {
			return true;
		}
		float x1 = ev.getX();
		float y1 = ev.getY();
	  	
		double Jd;

		int[] location = new int[2];
		pan_color_bg.getLocationInWindow(location);  //获取在当前窗口内的绝对坐标
		
		// The centre's x comes from the background view's window position, and its y from the top
		// padding plus half its height. The touch uses raw coordinates, with the view's window top
		// taken off y.
		centerX = location[0] + pan_color_bg.getWidth() / (float)2;
		centerY = 35 * hightRatio + pan_color_bg.getHeight() / (float)2;
		centerX /= 1;
		centerY /= 1;
		touchX = ev.getRawX();
		touchY = ev.getRawY() - location[1];
		if (currentMode == COLOR_MODE || currentMode == SUNSHINE_MODE) {
			
		}else {
			touchMode = TOUCH_NONE;
			return true;
		}
		
		switch (ev.getAction() ) {
		case MotionEvent.ACTION_DOWN: {
			// While a drag lasts, this Timer sends the current colour or temperature every 200 ms
			// from its own thread, once a move has set touched. UP or CANCEL cancels it.
			timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if (touched && null != changedListener && isOn()) {
						switch (currentMode) {
						case COLOR_MODE:
							changedListener.onColorChanged(currentColor);
							break;
						case SUNSHINE_MODE:
							changedListener.onColorTemperatureChanged(currentColorTemperature);
						default:
							break;
						}
					}
					
					
					
				}
			},0, 200);
			if (!switchMode ) {
				colorenable = true;
				
				// Angles are in degrees, running clockwise in screen coordinates from the left of
				// the centre: left 0, up 90, right 180, down 270. A finger directly right of the
				// centre gives 180.
				if (touchY >= centerY && touchX >= centerX) {
					startdegree = 180 + Math.atan((touchY - centerY) / (touchX - centerX)) * 180 / Math.PI;
				}else if (touchY > centerY && touchX < centerX) {
					startdegree = 360 - Math.atan((touchY - centerY) / (centerX - touchX)) * 180 / Math.PI;
				}else if (touchX < centerX && touchY < centerY) {
					startdegree = Math.atan((centerY - touchY) / (centerX - touchX)) * 180 / Math.PI;
				}else if (touchX > centerX && touchY < centerY) {
					startdegree = 180 - Math.atan((centerY - touchY) / (touchX - centerX)) * 180 / Math.PI;
				}
				if (startdegree < 0) {
					startdegree += 360;
				}
				// Keeping the offset between finger angle and rotation lets the dial follow the
				// finger from wherever it is. With degree 122 and a touch at 180, startdegree is
				// 60, so moving the finger to 200 sets degree 140, which is 2 below the plain
				// offset.
				startdegree = startdegree - degree + 2;
			}else {
				colorenable = false;
			}
			
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			touched = true;
			if (colorenable) {
				// The first move only stores the event; rotation starts with the second move.
				if (last == null) {
					last = ev;
					break;
				}
				
				if (touchY >= centerY && touchX >= centerX) {
					Jd = 180 + Math.atan((touchY - centerY) / (touchX - centerX)) * 180 / Math.PI;
					CommonLogger.d(TAG, "at 4");
				}else if (touchY > centerY && touchX < centerX) {
					Jd = 360 - Math.atan((touchY - centerY) / (centerX - touchX)) * 180 / Math.PI;
					CommonLogger.d(TAG, "at 3");
				}else if (touchX < centerX && touchY < centerY) {
					Jd = Math.atan((centerY - touchY) / (centerX - touchX)) * 180 / Math.PI;
					CommonLogger.d(TAG, "at 2");
				}else if (touchX > centerX && touchY < centerY) {
					Jd = 180 - Math.atan((centerY - touchY) / (touchX - centerX)) * 180 / Math.PI;
					CommonLogger.d(TAG, "at 1");
				}else {
					Jd = 0;
				}
				
				
				degree = (float)(Jd - startdegree);
				
				// Wraps the rotation into the range 0 to 360, so -30 becomes 330.
				if (degree < 0) {
					degree += 360;
				}
				degree %= 360;
				pan_control.setRotation(degree);
				if (currentMode == COLOR_MODE) {
					// Maps rotation to hue: below 70 the hue is 70 minus the rotation, otherwise
					// 430 minus it. So 40 gives hue 30 and 230 gives hue 200, with saturation and
					// value kept full.
					float cd = pan_control.getRotation();
					if (cd < 70) {
						hsv[0] = 70 - cd;
					}else {
						hsv[0] = 430 - cd;
					}
					
					hsv[1] = 1;
					hsv[2] = 1;
					currentColor = Color.HSVToColor(hsv);
				} else if (currentMode == SUNSHINE_MODE){
					// Kelvin runs around the dial: 6500 K at 55, falling linearly to 1700 K at
					// 235, then rising back to 6500 K at 415, which is 55 again. For example 122
					// gives 4713 K, 300 gives 3433 K, and 10, taken as 370, gives 5300 K.
					if (degree > 55 && degree <235) {
						currentColorTemperature = (int) (6500 - 4800 * (degree - 55) / 180);
					}else {
						float dd = degree;
						if (dd <= 55) {
							dd += 360;
						}
						currentColorTemperature = (int) (1700 + 4800 * (dd -235) / 180);
					}
				}
				
				
			}
		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			
			// Clearing touchMode as well as the drag state makes the next ACTION_DOWN start a
			// fresh hit test. The report then sends the last value the drag computed.
			touchMode = TOUCH_NONE;
			touched = false;
			if (timer != null) {
				timer.cancel();
			}
			colorenable = false;
			last = null;

			if (null != changedListener && isOn()) {
				
				if (currentMode == COLOR_MODE) {
					changedListener.onColorChanged(currentColor);
				}else if (currentMode == SUNSHINE_MODE) {
					changedListener.onColorTemperatureChanged(currentColorTemperature);
				}
			}
			invalidate();
			
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * setColor and setBrightness only store the value; the dial and wheel follow when setMode
	 * posts UPDATE_COLOR or UPDATE_SUNSHINE.
	 */
	public void setColor(int color) {
		currentColor = color;
	}
	public void setBrightness(int brightness) {
		currentBrightness = brightness;
	}
	
	public void setColortemperature(int colortempeature) {
		// Clamped to 1700 to 6500 K, the range the sunshine dial covers, so 8000 is stored as
		// 6500.
		if (colortempeature > 6500) {
			colortempeature = 6500;
		}else if (colortempeature < 1700) {
			colortempeature = 1700;
		}
		currentColorTemperature = colortempeature;
	}
	public void setColorFlow() {
		
	}
	public boolean isOn() {
		return switchFlag;
	}
	
	private onValueChangedListener changedListener;
	/**
	 * Several of these callbacks run on Timer threads rather than the UI thread, so an
	 * implementation that touches views has to switch threads itself.
	 */
	public interface onValueChangedListener {

		/**
		 * 当颜色 改变时调用
		 * 
		 * @param color
		 */
		public void onColorChanged(int color);

		/**
		 * 当亮度改变时调用
		 * 
		 * @param brightness
		 */
		public void onBrightnessChanged(int brightness);

		/**
		 * 当颜色盘旋转到 color temperature 时调用
		 * 
		 * @param colortemperature
		 */
		public void onColorTemperatureChanged(int colortemperature);

		/**
		 * 进入节奏模式
		 */
		public void onColorFlowShow();

		/**
		 * 节奏改变
		 */
		public void onDelayChanged(int delay,long timer);

		/**
		 * 开/关切换
		 * param switchOn 开/关
		 * param mode 当前模式
		 */
		public void onSwitchStatusChanged(boolean switchOn, int mode);
		
		public void onLongClick();

	}

	public void setOnValueChangedListener(onValueChangedListener changedListener) {
		this.changedListener = changedListener;
	}

	public int getMode() {
		return currentMode;
	}

	public int getColor() {
		return currentColor;
	}

	public int getColorTemperature() {
		return currentColorTemperature;
	}

	public int getBrightness() {
		return currentBrightness;
	}
	/**
	 * Sets the shared static state for every DiskView and does not notify the listener.
	 */
	public void setSwitchState(boolean b) {
		switchFlag = b;
	}
}
