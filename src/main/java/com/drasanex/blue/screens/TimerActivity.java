/*
 * Lets the user pick a clock time on hour and minute wheels and turns it into a delay in minutes
 * from now, with an on or off status, for a delay timer. The caller passes the current delay and
 * status as intent extras. onCreate turns the delay into a target hour and minute, and the wheel
 * and radio listeners turn edits back into delayTime and delayStatus. While resumed, a
 * java.util.Timer asks the main-thread handler every 6 seconds to redraw the countdown text, and
 * delay notifications from the network service overwrite the values. Back, save and delete write
 * the values and an action code into the launching intent and finish.
 */
package com.drasanex.blue.screens;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.drasanex.blue.au.R;
import com.drasanex.common.CommonLogger;
import com.drasanex.common.events.INotificationEventHandler;
import com.drasanex.common.models.BLEResponse;
import com.drasanex.common.models.enums.BLEServiceType;
import com.drasanex.common.services.impl.ServiceManager;
import com.drasanex.common.utils.BLECMDParser;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TimerActivity extends Activity implements INotificationEventHandler {
	public static final String TAG = TimerActivity.class.getSimpleName();
	
	// Timer return code
	public static final int TIMER_SAVE_CODE = 100;
	public static final int TIMER_BACK_CODE = 101;
	/**
	 * These values travel in the delay_return_type extra, because setIntentExtraReturnCode passes
	 * TIMER_DELETE_CODE to setResult for every action.
	 */
	public static final int TIMER_DELETE_CODE = 102;
	
	// Timer Type
	public static final int TURN_OFF = 0;
	/**
	 * TURN_OFF matches a delayStatus of 0; any other status selects TURN_ON.
	 */
	public static final int TURN_ON = 1;
	
	
	// Timer wheel view
	private  WheelVerticalView mHourView;
	private  WheelVerticalView mMinuteView;
	private NumericWheelAdapter mHourAdapter;
	private NumericWheelAdapter mMinuteAdapter;

	// Param
	private int mHour;
	/**
	 * mHour and mMinute hold the target clock time shown on the wheels, not the delay;
	 * getDeltaHourMinute turns them back into a delay from now.
	 */
	private int mMinute;
	/**
	 * False only while the delay is zero; any wheel or radio change sets it true.
	 */
	private boolean isDelayOn;

	// Radio Groups
	private RadioGroup mRadioGroup;
	private RadioButton mTurnOffRadioButton;
	private RadioButton mTurnOnRadioButton;
	private int mTimerType = TURN_OFF;
	
	private TextView mTimerTips;
	
	/**
	 * A cancelled Timer or TimerTask cannot be scheduled again, so onPause drops both and onResume
	 * builds new ones.
	 */
	private Timer mTimer;
	private RefreshTimerTask mRefreshTimerTask;
	
	private enum DeltaFlag {
		FLAG_DELTA_HOUR, FLAG_DELTA_MINUTE
	}
	// Handler Message Code
	private static final int REFRESH_TIMER_TIPS = 201;
	
	/**
	 * delayTime counts minutes from now until the target time.
	 */
	private int delayTime = 0;
	private int delayStatus = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_timer);

		// Get Timer Param from Intent
		delayStatus = getIntent().getIntExtra("delay_status", -100);
		// The -100 default applies when an extra is missing; being non-zero, it counts as an
		// active delay and a TURN_ON status.
		delayTime = getIntent().getIntExtra("delay_time", -100);
		CommonLogger.d(TAG, "delayStatus - " + delayStatus + " delayTime - " + delayTime);
		
		// Set hour and minute for WheelView
		setHourMinute(delayTime);
		// A zero delay means no timer is set, so the tip shows the no-setting text and onResume
		// leaves the wheels where they are.
		if(delayTime == 0) {
			isDelayOn = false;
		} else {
			isDelayOn = true;
		}
		// Init Timer Type
		if(delayStatus == 0) {
			mTimerType = TURN_OFF;
		} else {
			mTimerType = TURN_ON;
		}
		
		// Find View
		mHourView = (WheelVerticalView) findViewById(R.id.timer_hour);
		mMinuteView = (WheelVerticalView)findViewById(R.id.timer_minute);
				
		// Set Adapter for wheel view
		mHourAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
		// Ranges 0 to 23 and 0 to 59, so an item index equals its value, which lets mHour and
		// mMinute go straight into setCurrentItem.
		mMinuteAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
		mHourAdapter.setTimer(true);
		mMinuteAdapter.setTimer(true);
		mHourView.setViewAdapter(mHourAdapter);
		mHourView.setVerticalFadingEdgeEnabled(false);
		mHourView.setCyclic(false);
		mMinuteView.setViewAdapter(mMinuteAdapter);
		mMinuteView.setVerticalFadingEdgeEnabled(false);
		mMinuteView.setCyclic(false);

		// Add listener to Wheel View
		mHourView.addChangingListener(new OnWheelChangedListener(){
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				// An hour edit keeps the current mMinute, and the delay is recomputed from both
				// against the clock at this moment.
				mHour = newValue;
				setDelayTime();
				isDelayOn = true;
				setTimerTipsTextView();
			}	
		});
		
		mMinuteView.addChangingListener(new OnWheelChangedListener(){
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				mMinute = newValue;
				setDelayTime();
				isDelayOn = true;
				setTimerTipsTextView();
			}
			
		});
		
		// Set Text for Timer Tips
		mTimerTips = (TextView) findViewById(R.id.timer_tips);
		setTimerTipsTextView();
		
		// Get RadioGroup
		mRadioGroup = (RadioGroup) findViewById(R.id.timer_type_select);
		// Get RadioButtons
		mTurnOnRadioButton = (RadioButton) findViewById(R.id.timer_on);
		mTurnOffRadioButton = (RadioButton) findViewById(R.id.timer_off);
		
		switch(mTimerType) {
		case TURN_OFF:
			mTurnOffRadioButton.setChecked(true);
			mTurnOffRadioButton.setSelected(true);
			break;
		case TURN_ON:
			mTurnOnRadioButton.setChecked(true);
			mTurnOnRadioButton.setSelected(true);
			break;
		}
		
		// Setup RadioGroup
		mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching type also recomputes delayTime from the wheels against the current
				// clock; the tip text is left until the next periodic refresh.
				switch (checkedId) {
					case R.id.timer_on:
						mTimerType = TURN_ON;
						delayStatus = 1;
						setDelayTime();
						isDelayOn = true;
						break;
					case R.id.timer_off:
						mTimerType = TURN_OFF;
						delayStatus = 0;
						setDelayTime();
						isDelayOn = true;
						break;
				}
			}
		});
		
		// Registered here and removed in onDestroy, so notifications keep arriving while the
		// activity is paused.
		ServiceManager.getNetworkService().addNotificationEventHandler(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		/*
		 * Note: Looper.getMainLooper : returns the looper of the main thread
		 */
		Handler wheelHandler = new Handler(Looper.getMainLooper());
        // After 288 ms the wheels animate to the target, but only when a delay is active.
        wheelHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if (isDelayOn) {
            		mHourView.setCurrentItem(mHour, true);
					mMinuteView.setCurrentItem(mMinute, true);
            	}	
            }
        }, 288);
        
        if(mTimer == null) {
        	mTimer = new Timer();
        }
        if(mRefreshTimerTask == null) {
        	mRefreshTimerTask = new RefreshTimerTask();
        }
        // First refresh after 288 ms, then every 6000 ms, so the countdown text follows the clock
        // while the wheels stay still.
        mTimer.schedule(mRefreshTimerTask, 288, 6000);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if(mTimer != null) {
			mTimer.cancel();
			if(mRefreshTimerTask != null) {
				mRefreshTimerTask.cancel();
			}
			
		}
		// Nulled so the next onResume creates a fresh Timer and task instead of rescheduling
		// cancelled ones.
		mTimer = null;
		mRefreshTimerTask = null;
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ServiceManager.getNetworkService().removeNotificationEventHandler(this);
	}
	
	public void onBack(final View v) {
		setIntentExtraReturnCode(TIMER_BACK_CODE);
		finish();
	}
	
	public void onSave(final View v) {
		setIntentExtraReturnCode(TIMER_SAVE_CODE);
		finish();
	}
	
	public void onDelete(final View v) {
		setIntentExtraReturnCode(TIMER_DELETE_CODE);
		finish();
	}
	
	@Override  
    public void onBackPressed() {  
		setIntentExtraReturnCode(TIMER_BACK_CODE);
        super.onBackPressed();     
    }   
	
	private void setIntentExtraReturnCode(int resultCode) {
		// Extras are written into the intent that started this activity, which is then handed back
		// as the result data.
		getIntent().putExtra("delay_return_type", resultCode);
		// A zero delta is reported as one minute more
		if(getDeltaHourMinute(DeltaFlag.FLAG_DELTA_HOUR) == 0 && getDeltaHourMinute(DeltaFlag.FLAG_DELTA_MINUTE) == 0) {
			getIntent().putExtra("delay_time", delayTime + 1);
		} else {
			getIntent().putExtra("delay_time", delayTime);
		}
		getIntent().putExtra("delay_status", delayStatus);
		// The caller tells the actions apart by delay_return_type, since this result code is the
		// same for all of them.
		setResult(TIMER_DELETE_CODE, getIntent());
		
	}
	
	/**
	 * Adds the delay to the current time, carrying minutes into hours and wrapping hours past 23;
	 * for example 22:50 with a delay of 95 gives hour 23, minute 85, then 24:25, then 00:25.
	 */
	private void setHourMinute(int delayTime) {
		Calendar c = Calendar.getInstance();
		if (delayTime == 0) {
			mHour = 0;
			mMinute = 0;
		} else {
			mHour = c.get(Calendar.HOUR_OF_DAY) + delayTime / 60; //hour + Minute取整
			mMinute = c.get(Calendar.MINUTE) + delayTime % 60; //Minute + Minute 取余
			if(mMinute > 59) {
				mMinute = mMinute - 60;
				mHour = mHour + 1;
			}
				
			if (mHour > 23) {
				mHour = mHour - 24;
			}
		}
	}
	
	private void setDelayTime() {
		// For example, at 10:40 with the wheels on 09:15 the delta is 22 hours 35 minutes, so
		// delayTime becomes 22*60+35 = 1355.
		delayTime = getDeltaHourMinute(DeltaFlag.FLAG_DELTA_HOUR) * 60 + getDeltaHourMinute(DeltaFlag.FLAG_DELTA_MINUTE);
	}
	
	private String getHourMinuteText() {
		int hour = getDeltaHourMinute(DeltaFlag.FLAG_DELTA_HOUR);
		int minute = getDeltaHourMinute(DeltaFlag.FLAG_DELTA_MINUTE);
		StringBuffer sb = new StringBuffer();
		sb.append(hour);
		sb.append(getResources().getString(R.string.timer_hours_text));
		
		// A zero delta is shown as one minute, matching the extra minute reported in
		// setIntentExtraReturnCode.
		if(hour == 0 && minute == 0) {
			sb.append(minute + 1);
		} else {
			sb.append(minute);
		} 
		sb.append(getResources().getString(R.string.timer_minutes_text));
		sb.append(getResources().getString(R.string.timer_tips));
		return sb.toString();
	}
	
	private void setTimerTipsTextView() {
		if(!isDelayOn) {
			mTimerTips.setText(getResources().getString(R.string.timer_no_setting));
		} else {
			mTimerTips.setText(getHourMinuteText());
	}
	}
	
	/**
	 * Works out hours and minutes from now until mHour:mMinute, moving to the next day when the
	 * target is not later today; at 10:40 a target of 09:15 gives minutes 15+60-40 = 35 and hours
	 * 9-10-1+24 = 22, and 10:15 gives 35 minutes and 23 hours.
	 */
	public int getDeltaHourMinute(DeltaFlag flag) {
		int cur_hour = 0;
		int cur_minute = 0;
		int deltaHour = 0;
		int deltaMinute = 0;
		Calendar c = Calendar.getInstance();
		cur_hour = c.get(Calendar.HOUR_OF_DAY);
		cur_minute = c.get(Calendar.MINUTE);
		if(mHour > cur_hour) {
			if(mMinute < cur_minute) {
				deltaMinute = mMinute + 60 - cur_minute;
				deltaHour = mHour - cur_hour - 1;
			} else {
				deltaMinute = mMinute - cur_minute;
				deltaHour = mHour - cur_hour;
			}
		} else if (mHour == cur_hour) {
			if(mMinute < cur_minute) {
				deltaMinute = mMinute + 60 - cur_minute;
				deltaHour = mHour - cur_hour - 1 + 24;
			} else {
				deltaMinute = mMinute - cur_minute;
				deltaHour = mHour - cur_hour;
			}
		} else if (mHour < cur_hour){
			if(mMinute < cur_minute) {
				deltaMinute = mMinute + 60 - cur_minute;
				deltaHour = mHour - cur_hour - 1 + 24;
			} else {
				deltaMinute = mMinute - cur_minute;
				deltaHour = mHour - cur_hour + 24;
			}
		}
		
		switch(flag) {
			case FLAG_DELTA_MINUTE:
				// deltaHour doubles as the return slot, so the minute case copies deltaMinute into
				// it.
				deltaHour = deltaMinute;
				break;
			default:
				break;
		}
		return deltaHour;
		
	}
	
	private class RefreshTimerTask extends TimerTask {
		@Override
		public void run() {
			CommonLogger.d(TAG, "RefreshTimerTask is triggered ...");
			// run executes on the Timer's own thread, so it only sends a message and the
			// main-looper handler updates the TextView.
			mHandler.sendEmptyMessage(REFRESH_TIMER_TIPS);
		}
	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {


		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case REFRESH_TIMER_TIPS:
				setTimerTipsTextView();
				break;
			default:
				break;
			
			}
		}

	};

	// Delay Notification
	@Override
	public void onNotify(BLEResponse response) {
		switch(response.getType()) {
		case DELAY_NOTIFICATION:
			// Logs the previous values, before they are replaced below.
			CommonLogger.d(TAG, "Receive Delay Notification, delayTime-" + delayTime + " delayStatus-" + delayStatus);
			delayTime = BLECMDParser.getDelayAttrs(response).getTime();
			delayStatus = BLECMDParser.getDelayAttrs(response).getStatus();
			// Only the target fields change here; the wheels scroll to them on the next onResume,
			// and the radio buttons keep their current state.
			setHourMinute(delayTime);
			if(delayTime == 0) {
				isDelayOn = false;
			} else {
				isDelayOn = true;
			}
			// The text update goes through mHandler so it runs on the main looper, whichever
			// thread calls onNotify.
			mHandler.sendEmptyMessage(REFRESH_TIMER_TIPS);
			break;
		default:
			break;
		}
		
	}
}
