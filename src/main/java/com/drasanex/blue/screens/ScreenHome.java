/*
 * Runs the main light-control screen. A DiskView dial, a radio group of modes (color, sunshine,
 * color flow) and an on/off layout are kept in step with the connected DrasanexDevice list. Dial
 * moves, the speed seek bar, picked colors or photos, timer results and notification buttons
 * become BLECommand objects from BLECMDGenerator. These pass through write, which spaces them
 * across devices on the main-looper handler. Device replies reach onNotify, which updates
 * currentMode, the stored color, sunshine and delay attrs and isLightSwitchOn, and the screen is
 * redrawn later through handler messages. Start, offline and disco fragments cover the controls,
 * and an ongoing notification whose buttons broadcast back to this instance is posted in onCreate
 * and cancelled in onDestroy.
 */
package com.drasanex.blue.screens;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.slidingmenu.lib.SlidingMenu;
import com.drasanex.blue.BlueLogger;
import com.drasanex.blue.au.R;
import com.drasanex.blue.ui.CustomDialog;
import com.drasanex.blue.ui.DiskView;
import com.drasanex.blue.utils.GuidePreference;
import com.drasanex.common.CommonApplication;
import com.drasanex.common.CommonLogger;
import com.drasanex.common.events.INotificationEventHandler;
import com.drasanex.common.models.BLECommand;
import com.drasanex.common.models.BLEResponse;
import com.drasanex.common.models.ColorAttrs;
import com.drasanex.common.models.ColorFlowAttrs;
import com.drasanex.common.models.ColorFlowPoint;
import com.drasanex.common.models.DelayAttrs;
import com.drasanex.common.models.SceneModel;
import com.drasanex.common.models.SunshineAttrs;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.models.enums.BLEServiceType;
import com.drasanex.common.models.enums.LightSettingMode;
import com.drasanex.common.models.enums.ProductType;
import com.drasanex.common.services.impl.ServiceManager;
import com.drasanex.common.utils.BLECMDGenerator;
import com.drasanex.common.utils.BLECMDParser;
import com.drasanex.common.utils.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * As an INotificationEventHandler it receives device replies in onNotify. It is added to the
 * network service in every onResume and removed only in onDestroy.
 */
public class ScreenHome  extends BaseActivity implements INotificationEventHandler{

    private static final String TAG = ScreenHome.class.getSimpleName();

    /**
     * These are shared with TimerActivity. The timer screen is opened with the time and status
     * extras and answers with a return type, a time and a status under the same keys.
     */
    public static final int TIMER_DELAY_REQUEST_CODE = 102;
    public static final String DELAY_RETURN_TYPE_INTENT_EXTRA = "delay_return_type";
    public static final String DELAY_STATUS_INTENT_EXTRA = "delay_status";
    public static final String DELAY_TIME_INTENT_EXTRA = "delay_time";

    /**
     * Request codes for the screens opened from here; onActivityResult switches on them.
     */
    private static final int CHOOSE_COLOR_REQUEST_CODE = 100;
    private static final int PHOTO_BACK_REQUEST_CODE = 101;
    /**
     * Message codes for mHandler. REFRESH_TITLE has the same value as TIMER_DELAY_REQUEST_CODE,
     * but one is only used as a message what and the other only as a request code.
     */
    private static final int REFRESH_SCREEN_WHEN_GETNOTIF = 103;
    private static final int NOTIFY_SWITCH_ON = 104;
    private static final int NOTIFY_SWITCH_OFF = 105;

    private static final int REFRESH_TITLE = 102;
    /**
     * Sent once startColorFlow has scheduled every write, so the handler can enable the speed seek
     * bar again.
     */
    private static final int COLORFLOW_SEND_COMPLIE = 4;

    /**
     * Key under which GuidePreference records that the home guide overlay has been shown.
     */
    public static final String GUIDE_CLASS_NAME = "screen_home";

    /**
     * Actions of the notification button broadcasts. The same four are put in the IntentFilter in
     * onCreate.
     */
    private static final String INTENT_HOME_NOTIFICATION_SWITCH = "intent_home_notification_switch";
    private static final String INTENT_HOME_NOTIFICATION_FLOWING= "intent_home_notification_flowing";
    private static final String INTENT_HOME_NOTIFICATION_SUNSHINE= "intent_home_notification_sunshine";
    private static final String INTENT_HOME_NOTIFICATION_MORE= "intent_home_notification_more";
    private static final String NOTIFICATION_TOKEN_EXTRA = "notification_token";

    /**
     * A new random token for each activity instance. It is put into every notification button
     * intent, and the receiver drops any broadcast that does not carry exactly this value.
     */
    private final String notificationToken = UUID.randomUUID().toString();


    private View rootLayout;
    private TextView title;
    private RelativeLayout content_layout;
    private RadioGroup btn_Group;
    private ImageView global_switch_on;
    private ImageView show_list;
    private RelativeLayout switch_layout;
    private DiskView mControlView;

    private View chooseColor;
    private View choosePic;
    private SeekBar colorflowSpeed;


    private RadioButton menuColorBtn;
    private RadioButton menuSunshineBtn;
    private RadioButton menuColorFlowBtn;
    private RadioButton menuGoneBtn;

    private FrameLayout colorflow_top;
    private FrameLayout guide_content;
    private FrameLayout fragment_content;
    private StartFragment startFragment;
    private OffLineFragment offLineFragment;
    private DiscoFragment discoFragment;


    private FragmentTransaction transaction;
    private FragmentManager manager;

    /**
     * The light state last reported by onNotify; refreshScreenWhenGetNotif redraws from these.
     * Until a reply arrives, the defaults are sunshine mode, white (255,255,255) at brightness 50
     * and temperature 5000 at brightness 50.
     */
    private int currentMode = DiskView.SUNSHINE_MODE;
    private ColorAttrs currentColorAttrs= new ColorAttrs(255,255,255,50);
    private SunshineAttrs currentSunshineAttrs= new SunshineAttrs(5000,50);
    /**
     * Delay timer state. It is replaced by every DELAY reply, changed by timer results and passed
     * to TimerActivity on a long click.
     */
    private DelayAttrs currentDelayAttrs = new DelayAttrs(0,1);

    /**
     * Devices chosen through connectToDevice, null before that. write sends to all of them, while
     * product-type checks, notification enabling and queries use only the first entry.
     */
    private List<DrasanexDevice> devices;

    /**
     * Whether the screen treats the light as on. Every dial command is gated on it. It is set by
     * user switch actions and by state replies, where brightness 0 means off.
     */
    private boolean isLightSwitchOn = true;
    private boolean isWaitingForDelay = false;//invalid time is 0

    /**
     * Colors of the current flow, in order. When commands are built only each point's color is
     * read. The list starts with four defaults and is replaced from picked colors, a photo or a
     * scene.
     */
    private List<ColorFlowPoint> colorFlowPoints = new ArrayList<>();
    /**
     * Step time sent in flow commands. The seek bar sets it between 2 and 10, and 2 matches the
     * starting progress of 100.
     */
    private int mColorFlowTime = 2;

    /**
     * Fields for the ongoing notification. Posting and cancelling both use mNotificationId, which
     * is never assigned here, so both calls refer to the same notification.
     */
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private int mNotificationId;
    private RemoteViews mRemoteViews;


    /**
     * Bound to the main looper. Every message and runnable here, including those sent from the
     * flow worker thread and from onNotify, runs on the UI thread. Its delays also space out BLE
     * operations.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_TITLE:
                    refreshTitle();
                    break;
                // Sent 800 ms after a state notification so the view is redrawn from currentMode
                // and the stored attrs. A light that is on goes on to the on layout; one that is off
                // keeps the off layout.
                case REFRESH_SCREEN_WHEN_GETNOTIF:
                    refreshScreenWhenGetNotif();
                    if (!isLightSwitchOn) {
                        break;
                    }
                case NOTIFY_SWITCH_ON:
                    switchOnUI();
                    isLightSwitchOn = true;
                    break;
                case NOTIFY_SWITCH_OFF:
                    switchOffUI();
                    isLightSwitchOn = false;
                    break;
                case COLORFLOW_SEND_COMPLIE:
                    colorflowSpeed.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Handles the notification button broadcasts between registration in onCreate and
     * unregistration in onDestroy. Nothing happens while no device is selected, and the MORE
     * action is only logged.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null
                    || !notificationToken.equals(intent.getStringExtra(NOTIFICATION_TOKEN_EXTRA))) {
                return;
            }
            // The switch button toggles. When on, it shows the off layout, sends the brightness-0
            // command and clears the flag; when off, it shows the controls, sends the on command
            // and sets the flag.
            if(intent.getAction().equals(INTENT_HOME_NOTIFICATION_SWITCH)){
                CommonLogger.d(TAG, "Get Intent Notification SWITCH...");
                /* Current light is switch on */
                if (devices != null && devices.size() != 0 && isLightSwitchOn) {
                    switchOffUI();
                    switchOffCmdSetup();
                    isLightSwitchOn = false;
                }
                /* Current light is switch off */
                else if (devices != null && devices.size() != 0 && !isLightSwitchOn) {
                    switchOnUI();
                    switchOnCmdSetup();
                    isLightSwitchOn = true;
                }
            }else if(intent.getAction().equals(INTENT_HOME_NOTIFICATION_FLOWING)){
                CommonLogger.d(TAG, "Get Intent Notification FLOWING...");
                /* Current light is switch on */
                if (devices != null && devices.size() != 0 && isLightSwitchOn) {
                    // Checking the hidden menuGoneBtn first makes the next check a real change.
                    // The RadioGroup only calls onCheckedChanged when the checked id changes, so
                    // this way the mode is applied again even if that tab was already checked. The
                    // same two-step check is used wherever a tab is chosen from code.
                    menuGoneBtn.setChecked(true);
                    menuColorFlowBtn.setChecked(true);
                }
            }else if(intent.getAction().equals(INTENT_HOME_NOTIFICATION_SUNSHINE)){
                CommonLogger.d(TAG, "Get Intent Notification SUNSHINE...");
                /* Current light is switch on */
                if (devices != null && devices.size() != 0 && isLightSwitchOn) {
                    // Same two-step check, here selecting the sunshine tab.
                    menuGoneBtn.setChecked(true);
                    menuSunshineBtn.setChecked(true);
                }
            }else if(intent.getAction().equals(INTENT_HOME_NOTIFICATION_MORE)){
                CommonLogger.d(TAG, "Get Intent Notification MORE...");
            }
        }
    };

    /**
     * Resends the whole color flow to every selected device. The speed seek bar stays disabled
     * until COLORFLOW_SEND_COMPLIE arrives, so no new speed can be applied while a send is
     * running. Outside flow mode nothing is written and the bar is enabled again at once.
     */
    private void startColorFlow() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted, so the disable runs on the main looper.
                colorflowSpeed.setEnabled(false);
            }
        });

        if (mControlView.getMode() == DiskView.COLORFLOW_MODE) {
            // Built on the calling thread before the worker starts. Each entry takes the point's
            // index and RGB, a fixed brightness of 100 and the current mColorFlowTime; a point's
            // own brightness and time fields are not used.
            final List<ColorFlowAttrs> attrsList = new ArrayList<>();
            for (int i = 0; i < colorFlowPoints.size(); i++) {
                ColorFlowPoint point = colorFlowPoints.get(i);
                attrsList.add(new ColorFlowAttrs(i, Color.red(point.color),
                        Color.green(point.color),
                        Color.blue(point.color),
                        100,
                        mColorFlowTime));
            }
            // The worker sends the stop command first, then the flow commands, sleeping 300 ms
            // before each one; write only schedules the sends on mHandler. With four flow commands
            // there are five writes, so the loop lasts at least 5 × 300 = 1500 ms before
            // completion is signalled.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<BLECommand> cmdList = new ArrayList<BLECommand>();
                    cmdList.add(BLECMDGenerator.getStopColorFlowCommand());
                    cmdList.addAll(BLECMDGenerator.getColorFlowCommand(attrsList));
                    for (BLECommand cmd : cmdList) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        CommonLogger.d(TAG, "Write Color Flow Command - " + cmd.getValue());
                        write(cmd);
                    }
                    // Re-enables the seek bar only after every write has been scheduled.
                    mHandler.sendEmptyMessage(COLORFLOW_SEND_COMPLIE);
                }
            }).start();
        } else {
            // Outside flow mode nothing is sent, so the seek bar is enabled again at once.
            mHandler.sendEmptyMessage(COLORFLOW_SEND_COMPLIE);
        }
    }

    /**
     * Builds the screen once. It wires the views and listeners, drops fragments restored by the
     * framework, chooses the start or offline overlay, loads the default flow colors, registers
     * the broadcast receiver and posts the notification.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_home);

        CommonApplication application = (CommonApplication) getApplication();
        // Registers this activity with the application object through setAtivity.
        application.setAtivity(this);
        mControlView = (DiskView) findViewById(R.id.control_view);
        colorflow_top = (FrameLayout) findViewById(R.id.colorflow_top);
        fragment_content = (FrameLayout) findViewById(R.id.fragment_container);
        // The flow toolbar starts hidden; refreshScreenWhenRadioClick shows it only in flow mode.
        colorflow_top.setVisibility(View.GONE);

        /* Initialize View */
        chooseColor = findViewById(R.id.flowing_btn_selectcolor);
        choosePic = findViewById(R.id.flowing_btn_pic);
        colorflowSpeed = (SeekBar) findViewById(R.id.flowing_speed);
        rootLayout = findViewById(R.id.rootLayout);
        btn_Group = (RadioGroup) findViewById(R.id.btn_group);
        menuColorBtn = (RadioButton)findViewById(R.id.menu_color);
        menuSunshineBtn = (RadioButton)findViewById(R.id.menu_sunshine);
        menuColorFlowBtn = (RadioButton)findViewById(R.id.menu_flow);
        menuGoneBtn = (RadioButton)findViewById(R.id.menu_gone);
        title = (TextView) findViewById(R.id.lamp_name);
        content_layout = (RelativeLayout) findViewById(R.id.content_layout);
        switch_layout = (RelativeLayout) findViewById(R.id.switch_layout);
        global_switch_on = (ImageView) findViewById(R.id.global_switch_on);
        show_list = (ImageView) findViewById(R.id.btn_list);

        // The on button on the off layout. It shows the controls first, then sends the on command
        // for the dial's current mode, then sets the flag.
        global_switch_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 总开关打开操作 */
                switchOnUI();
                switchOnCmdSetup();
                isLightSwitchOn = true;
            }
        });

        // The guide overlay appears only while GuidePreference reports this screen as unguided.
        // The screen is marked guided before the overlay is shown, so it appears once unless that
        // flag is cleared. Locales whose language ends in "zh" get one image and all others the
        // English one; a tap hides it.
        if (!GuidePreference.isScreenGuided(this, GUIDE_CLASS_NAME)) {
            CommonLogger.d(TAG, "ScreenHome is not Guided");
            GuidePreference.setScreenGuided(this, GUIDE_CLASS_NAME);
            guide_content = (FrameLayout) findViewById(R.id.home_guide_container);
            Locale locale = getResources().getConfiguration().locale;
            CommonLogger.d(TAG, "Language Locale is " + locale.getLanguage());
            if (locale.getLanguage().endsWith("zh")) {
                guide_content.setBackgroundResource(R.drawable.home_delay_guide);
            } else {
                guide_content.setBackgroundResource(R.drawable.home_delay_guide_en);
            }
            guide_content.setVisibility(View.VISIBLE);
            guide_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guide_content.setVisibility(View.GONE);
                }
            });
        }


        /**
         *  初始化Fragment
         */
        manager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager brings back fragments from the old
        // instance. They are removed here so only the three new instances created below are ever
        // shown. getFragments can be null when there are none.
        List<Fragment> fragments = manager.getFragments();
        if(fragments != null){
            transaction = manager.beginTransaction();
            for(Fragment fragment:fragments){
                transaction.remove(fragment);
            }
            transaction.commitAllowingStateLoss();
        }
        startFragment = new StartFragment();
        offLineFragment = new OffLineFragment();
        discoFragment = new DiscoFragment();
        // With no saved lights the start overlay is shown. When lights exist but all are offline,
        // the offline overlay is shown. Otherwise the controls stay uncovered.
        if(ServiceManager.getContentService().getLightList().size() == 0){
            showStart();
        }else if(ServiceManager.getContentService().getLightList().size() != 0 && ServiceManager.getContentService().isAllLightsOffline()){
            showOffline();
        }


        /**
         * Set RadioGroup's OnCheckedChangedListener
         */
        btn_Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                CommonLogger.d(TAG, "RadioGroup onCheckedChanged is Trigger, checkedId is" + checkedId);
                switch (checkedId) {
                    case R.id.menu_color:
                        refreshScreenWhenRadioClick(DiskView.COLOR_MODE);
                        break;
                    case R.id.menu_sunshine:
                        refreshScreenWhenRadioClick(DiskView.SUNSHINE_MODE);
                        break;
                    case R.id.menu_flow:
                        refreshScreenWhenRadioClick(DiskView.COLORFLOW_MODE);
                        break;
                }
            }
        });

        chooseColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked colors come back under CHOOSE_COLOR_REQUEST_CODE as an integer list
                // named "select".
                Intent i = new Intent(ScreenHome.this, ColorFlowSelectActivity.class);
                startActivityForResult(i, CHOOSE_COLOR_REQUEST_CODE);
            }
        });

        choosePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks any content picker for a JPEG; the chosen Uri comes back under
                // PHOTO_BACK_REQUEST_CODE.
                Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                getImage.addCategory(Intent.CATEGORY_OPENABLE);
                getImage.setType("image/jpeg");
                startActivityForResult(getImage, PHOTO_BACK_REQUEST_CODE);
            }
        });

        colorflowSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, progress becomes the flow step time and the flow is resent. Progress
                // 100 gives 2 + 8 = 10, then 12 − 10 = 2, the shortest step. Progress 0 gives 2,
                // then 10. Progress 37 gives 2 + 2.96 = 4.96, cast to 4, then 8.
                mColorFlowTime = (int) (2 + seekBar.getProgress() * 0.08f);
                mColorFlowTime = 12 - mColorFlowTime;
                startColorFlow();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // While dragging, only the dial's animation speed changes: 15 + progress × 0.7, so
                // 100 gives 85 and 0 gives 15. Nothing is written until release.
                int speed = (int) (15 + progress * 0.7f);
                mControlView.setSpeed(speed);
            }
        });

        // Starts the bar at 100, matching mColorFlowTime 2. A change made from code reaches
        // onProgressChanged but not onStopTrackingTouch, so no flow is sent here.
        colorflowSpeed.setProgress(100);

        mControlView.setOnValueChangedListener(new DiskView.onValueChangedListener() {
            @Override
            public void onSwitchStatusChanged(boolean on,int mode) {
                CommonLogger.d(TAG, "onSwitchStatusChanged is Triggered ...");
                switchOffUI();
                switchOffCmdSetup();
                isLightSwitchOn = false;
            }

            @Override
            public void onLongClick() {
                // Opens the timer in three timed steps on the main looper: enable DELAY
                // notifications now, query the delay at 288 ms, and open TimerActivity at 588 ms.
                // A DELAY reply in between replaces currentDelayAttrs in onNotify, so the timer
                // screen gets that value; otherwise the last known one is passed.
                if(devices != null && devices.size() != 0){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside each runnable, because devices can change
                            // before it runs.
                            if (devices != null && devices.size() != 0) {
                                devices.get(0).enableNotification(BLEServiceType.DELAY_NOTIFICATION);
                            }
                        }
                    });
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (devices != null && devices.size() != 0) {
                                devices.get(0).write(BLECMDGenerator.getDelayQueryCommand());
                            }
                        }
                    }, 200 + 88);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ScreenHome.this, TimerActivity.class);
                            intent.putExtra(DELAY_TIME_INTENT_EXTRA, currentDelayAttrs.getTime());
                            intent.putExtra(DELAY_STATUS_INTENT_EXTRA, currentDelayAttrs.getStatus());
                            startActivityForResult(intent, TIMER_DELAY_REQUEST_CODE);
                            overridePendingTransition(R.anim.scale_int, R.anim.out_from_top);
                        }
                    }, 200 + 88 + 300);
                }else {
                    CustomDialog dialog = new CustomDialog.Builder(ScreenHome.this)
                            .setTitle(getResources().getString(R.string.dialog_title_tips))
                            .setMessage(getResources().getString(R.string.home_add_timer_tip))
                            .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                }


            }

            @Override
            public void onDelayChanged(int progress, long time) {

            }

            @Override
            public void onColorTemperatureChanged(int temperature) {
                CommonLogger.d(TAG, "onColorTemperatureChanged is Triggered ...");
                if (isLightSwitchOn) {
                    // −100 matches no product type. With no device, neither branch below sets cmd,
                    // it stays null, and write ignores it.
                    int productType = -100;
                    if (devices != null && devices.size() != 0) {
                        productType = devices.get(0).getDeviceModel().getProductType();
                    }
                    BLECommand cmd = null;
                    // BLUEII gets a color-temperature command. BLUE and BLUESTRIPS get white at
                    // the dial's brightness, so they never receive the temperature. Any other type
                    // gets no command.
                    if (productType == ProductType.BLUEII.ordinal()) {
                        cmd = BLECMDGenerator.getSunshineCommand(new SunshineAttrs(temperature, mControlView.getBrightness()));
                    } else if (productType == ProductType.BLUE.ordinal() || productType == ProductType.BLUESTRIPS.ordinal()) {
                        cmd = BLECMDGenerator.getColorCommand(new ColorAttrs(255, 255, 255, mControlView.getBrightness()));
                    }
                    write(cmd);
                }
            }

            @Override
            public void onColorChanged(int color) {
                CommonLogger.d(TAG, "onColorChanged is Triggered ...");
                if (isLightSwitchOn) {
                    // Sends the dial's new color at the dial's current brightness.
                    BLECommand cmd = BLECMDGenerator.getColorCommand(new ColorAttrs(Color.red(color), Color.green(color), Color.blue(color), mControlView.getBrightness()));
                    write(cmd);
                }
            }

            @Override
            public void onBrightnessChanged(int brightness) {
                CommonLogger.d(TAG, "onBrightnessChanged is Triggered ...");
                if (isLightSwitchOn) {
                    BLECommand cmd = null;
                    // In color mode the dial's color is resent with the new brightness. In
                    // sunshine mode the choice by product type is the same as for a temperature
                    // change. Any other dial mode sends nothing.
                    if (mControlView.getMode() == DiskView.COLOR_MODE) {
                        cmd = BLECMDGenerator.getColorCommand(new ColorAttrs(Color.red(mControlView.getColor()),
                                Color.green(mControlView.getColor()),
                                Color.blue(mControlView.getColor()), brightness));
                        write(cmd);
                    } else if (mControlView.getMode() == DiskView.SUNSHINE_MODE) {
                        int productType = -100;
                        if (devices != null && devices.size() != 0) {
                            productType = devices.get(0).getDeviceModel().getProductType();
                        }
                        if (productType == ProductType.BLUEII.ordinal()) {
                            cmd = BLECMDGenerator.getSunshineCommand(new SunshineAttrs(mControlView.getColorTemperature(),
                                    mControlView.getBrightness()));
                        } else if (productType == ProductType.BLUE.ordinal() || productType == ProductType.BLUESTRIPS.ordinal()) {
                            cmd = BLECMDGenerator.getColorCommand(new ColorAttrs(255, 255, 255, mControlView.getBrightness()));
                        }
                        write(cmd);
                    }
                }
            }

            @Override
            public void onColorFlowShow() {
                CommonLogger.d(TAG, "onColorFlowShow is Triggered ...");
                // The whole flow list is resent whenever the dial shows the flow.
                startColorFlow();
            }
        });
        // Loads the four default flow colors before any picker or scene result can replace them.
        initalizeColorFlowData();

        // Catches the notification button broadcasts until unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_HOME_NOTIFICATION_SWITCH);
        filter.addAction(INTENT_HOME_NOTIFICATION_FLOWING);
        filter.addAction(INTENT_HOME_NOTIFICATION_SUNSHINE);
        filter.addAction(INTENT_HOME_NOTIFICATION_MORE);
        registerReceiver(receiver, filter);
        // Posted after the receiver is registered; its three broadcast buttons target that
        // receiver.
        startNotification();
    }

    /**
     * Replaces colorFlowPoints with four fixed colors. Only the color field of each point is set.
     */
    private void initalizeColorFlowData() {
        if (colorFlowPoints != null) {
            colorFlowPoints.clear();
        }
        int color1 = Color.rgb(32, 225, 242);
        int color2 = Color.rgb(46, 223, 142);
        int color3 = Color.rgb(73, 110, 228);
        int color4 = Color.rgb(166, 35, 215);
        ColorFlowPoint point = new ColorFlowPoint();
        ColorFlowPoint point1 = new ColorFlowPoint();
        ColorFlowPoint point2 = new ColorFlowPoint();
        ColorFlowPoint point3 = new ColorFlowPoint();

        point.color = color1;
        point1.color = color2;
        point2.color = color3;
        point3.color = color4;

        colorFlowPoints.add(point);
        colorFlowPoints.add(point1);
        colorFlowPoints.add(point2);
        colorFlowPoints.add(point3);
    }

    /**
     * On each return to the screen, the start overlay is shown if no lights remain. The on or off
     * layout matching isLightSwitchOn is applied again, and this screen is added as a notification
     * handler.
     */
    @Override
    protected void onResume() {
        super.onResume();

        CommonLogger.d(TAG, "onResume is triggered ...");
        if(ServiceManager.getContentService().getLightList().size()==0){
            showStart();
        }

        if (!isLightSwitchOn) {
            // Posted 36 ms later, so the layout change runs after onResume has returned.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchOffUI();
                }
            }, 24 + 12);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchOnUI();
                }
            }, 24 + 12);
        }
        // Added on every resume; only onDestroy removes it.
        ServiceManager.getNetworkService().addNotificationEventHandler(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonLogger.d(TAG, "onPause is triggered ...");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BlueLogger.d(TAG, "req = " + requestCode + " res = " + resultCode);

        // Raw bytes of a picked photo; it stays null when nothing could be read.
        byte[] mContent = null;
        switch (requestCode) {
            case CHOOSE_COLOR_REQUEST_CODE:
                // Each picked color becomes a point with the dial's current brightness and the
                // current step time. Then the dial's ring is redrawn and the flow is sent. A
                // missing or empty list leaves the flow unchanged.
                if (data != null && data.getExtras() != null) {
                    List<Integer> lists = data.getExtras().getIntegerArrayList("select");
                    if (lists != null && lists != null && lists.size() > 0) {
                        colorFlowPoints.clear();
                        for (int i = 0; i < lists.size(); i++) {
                            ColorFlowPoint point = new ColorFlowPoint();
                            point.brightness = mControlView.getBrightness();//设置时使用
                            point.time = mColorFlowTime;
                            point.color = lists.get(i);
                            colorFlowPoints.add(point);
                        }
                        setColorFlowBitmap();
                        startColorFlow();
                    }
                }
                break;
            case PHOTO_BACK_REQUEST_CODE:
                // The whole photo is read into memory and decoded at a quarter of its width and
                // height (inSampleSize 4). It is scaled to 45 × 45 and reduced to at most four
                // colors, which replace the flow.
                ContentResolver resolver = getContentResolver();


                if (data != null) {
                    Uri originalUri = data.getData();
                    try {
                        // Any failure to open or read the stream is only printed and leaves
                        // mContent null, so nothing changes.
                        InputStream is = resolver.openInputStream(Uri.parse(originalUri.toString()));
                        if (null != is) {
                            mContent = readStream(is);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                if (mContent != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    Bitmap b = BitmapFactory.decodeByteArray(mContent, 0, mContent.length, options);
                    // A file that is not an image decodes to null and leaves the flow unchanged.
                    if (b == null) {
                        break;
                    }
                    // getColors reads a fixed 45 × 45 grid, so the bitmap must be exactly that
                    // size.
                    Bitmap b1 = Bitmap.createScaledBitmap(b, 45, 45, true);
                    // A 45 x 45 decode comes back as the same bitmap.
                    if (b1 != b) {
                        b.recycle();
                    }

                    // getColors returns null when every pixel was too dark, and the flow then
                    // stays as it was.
                    List<Integer> colors = getColors(b1);
                    if (colors != null && colors.size() > 0) {
                        colorFlowPoints.clear();
                        for (int i = 0; i < colors.size(); i++) {
                            ColorFlowPoint point = new ColorFlowPoint();
                            point.brightness = mControlView.getBrightness();//设置时使用
                            point.time = mColorFlowTime;
                            point.color = colors.get(i);
                            colorFlowPoints.add(point);
                        }
                        setColorFlowBitmap();
                        startColorFlow();
                    }
                }

                break;
            case TIMER_DELAY_REQUEST_CODE:
                CommonLogger.d(TAG, "Timer Delay Request Code ...");
                if(data != null) {
                    // When an extra is missing, the type defaults to back, the time to 0 and the
                    // status to 1.
                    int type = data.getIntExtra(DELAY_RETURN_TYPE_INTENT_EXTRA, TimerActivity.TIMER_BACK_CODE);
                    int time = data.getIntExtra(DELAY_TIME_INTENT_EXTRA, 0);
                    int status = data.getIntExtra(DELAY_STATUS_INTENT_EXTRA, 1);

                    /* 100: save, 101: back, 102: delete */
                    switch (type) {
                        case TimerActivity.TIMER_SAVE_CODE:
                            CommonLogger.d(TAG, "Timer Delay Ruturn: Save Code time-" + time + " status-" + status);
                            // A saved positive time means a delay is pending. When a DELAY
                            // notification later reports time 0, the light's final state is shown.
                            if (time > 0) {
                                isWaitingForDelay = true;
                            } else if (time == 0) {
                                isWaitingForDelay = false;
                            }
                            // The returned status and time are stored first, so the delay command
                            // and later timer openings use them.
                            currentDelayAttrs.setStatus(status);
                            currentDelayAttrs.setTime(time);
                            write(BLECMDGenerator.getDelayCommand(currentDelayAttrs));
                            break;
                        case TimerActivity.TIMER_BACK_CODE:
                            CommonLogger.d(TAG, "Timer Delay Ruturn: Back Code time-" + time + " status-" + status);
                            break;
                        case TimerActivity.TIMER_DELETE_CODE:
                            CommonLogger.d(TAG, "Timer Delay Ruturn: Delete Code time-" + time + " status-" + status);
                            // Delete clears the timer on the device by sending time 0 with the
                            // returned status.
                            isWaitingForDelay = false;
                            currentDelayAttrs.setStatus(status);
                            currentDelayAttrs.setTime(0);
                            write(BLECMDGenerator.getDelayCommand(currentDelayAttrs));
                            break;
                    }
                }

                break;
        }
    }

    /**
     * Draws the dial's flow ring from the points and repeats the first color at the end so the
     * ring closes. Four colors c0..c3 become [c0, c1, c2, c3, c0]. At least one point is required,
     * because get(0) is read; every caller adds points first.
     */
    private void setColorFlowBitmap() {
        int[] colorArray = new int[colorFlowPoints.size() + 1];
        for (int i = 0; i < colorFlowPoints.size(); i++) {
            ColorFlowPoint point = colorFlowPoints.get(i);
            colorArray[i] = point.color;
        }
        colorArray[colorFlowPoints.size()] = colorFlowPoints.get(0).color;
        mControlView.createColorFlowBitmap(colorArray);
    }

    /**
     * Stores the selection as the target of write and of the queries. The list itself is kept, not
     * copied. The title refresh goes through mHandler, so it runs on the main thread.
     */
    public void connectToDevice(List<DrasanexDevice> selectedDevices) {
        devices = selectedDevices;
        mHandler.sendEmptyMessage(REFRESH_TITLE);
    }

    /**
     * Schedules the command for each device in list order, spaced out on mHandler. Index 0 is sent
     * at 6 ms, index 1 at 86 ms and index 2 at 172 ms. A null command or a null selection sends
     * nothing.
     */
    public void write(final BLECommand cmd) {
        /* Condition Judge */
        if (cmd == null || devices == null) {
            return;
        }
        for (int i = 0; i < devices.size(); i++) {
            final DrasanexDevice yd = devices.get(i);
            // For a device that is not BLUEII, a command starting with CLTMP or SWITCH ends write
            // at that device. Sends already scheduled for earlier devices still run, and later
            // devices get none.
            if (yd.getDeviceModel().getProductType() != ProductType.BLUEII.ordinal()) {
                if (cmd.getValue().startsWith("CLTMP") ||
                    cmd.getValue().startsWith("SWITCH")) {
                    return;
                }
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    yd.write(cmd);
                }
            }, (i==0) ? (24 / 4) : (i * 86));
        }
    }

    /**
     * Reads the first device's state in six steps, 300 ms apart. It enables STATE notifications at
     * 300 ms and queries state at 600, enables COLORFLOW notifications at 900 and queries the flow
     * at 1200, then enables DELAY notifications at 1500 and queries the delay at 1800. Each
     * notification type is enabled 300 ms before its query is written. Other devices are not
     * queried.
     */
    public void queryCurrentState(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(devices!=null && devices.size() != 0){
                    devices.get(0).enableNotification(BLEServiceType.STATE_NOTIFICATION);
                }
            }
        },200+100);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (devices != null && devices.size() != 0) {
                    devices.get(0).write(BLECMDGenerator.getStateQueryCommand());
                }
            }
        }, 200 + 100 + 200 + 100);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (devices != null && devices.size() != 0) {
                    devices.get(0).enableNotification(BLEServiceType.COLORFLOW_NOTIFICATION);
                }
            }
        }, 200 + 100 + 200 + 100 + 200 + 100);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (devices != null && devices.size() != 0) {
                    devices.get(0).write(BLECMDGenerator.getColorFlowQueryCommand());
                }
            }
        }, 200 + 100 + 200 + 100 + 200 + 100 + 200 + 100);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (devices != null && devices.size() != 0) {
                    devices.get(0).enableNotification(BLEServiceType.DELAY_NOTIFICATION);
                }
            }
        }, 200 + 100 + 200 + 100 + 200 + 100 + 200 + 100 + 200 + 100);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (devices != null && devices.size() != 0) {
                    devices.get(0).write(BLECMDGenerator.getDelayQueryCommand());
                }
            }
        }, 200 + 100 + 200 + 100 + 200 + 100 + 200 + 100 + 200 + 100 + 300);
    }

    /**
     * Reads devices with no null check, so it relies on connectToDevice having stored a list.
     * Several devices show a "multiple" text chosen by the first device's type; any type other
     * than BLUEII or BLUE uses the strips text. One device shows its name, and an empty list shows
     * the select-light prompt.
     */
    private void refreshTitle() {
        if (devices.size() > 1) {
            if(devices.get(0).getDeviceModel().getProductType() == ProductType.BLUEII.ordinal()){
                title.setText(getResources().getString(R.string.multiple_blueII));
            }else if(devices.get(0).getDeviceModel().getProductType() == ProductType.BLUE.ordinal()){
                title.setText(getResources().getString(R.string.multiple_blue));
            }else {
                title.setText(getResources().getString(R.string.multiple_bluestrips));
            }
        } else if (devices.size() == 1) {
            title.setText(devices.get(0).getDeviceModel().getName());
        }else {
            title.setText(getResources().getString(R.string.select_light));
        }
    }

    /**
     * Redraws the controls from the state stored by onNotify. In color mode, pure white
     * (255,255,255) is shown under the sunshine tab with only the brightness set; for example a
     * reply of white at 40 selects sunshine with brightness 40. Other colors go under the color
     * tab. When the light is off the tab is still chosen, so the dial mode is ready for switch-on,
     * and then the off layout is shown.
     */
    private void refreshScreenWhenGetNotif() {
        CommonLogger.d(TAG, "refreshScreenWhenGetNotif Current Mode is " + currentMode);
        switch (currentMode) {
            case DiskView.COLOR_MODE:
                if (isLightSwitchOn) {
                    if (currentColorAttrs.getRed() == 255
                            && currentColorAttrs.getGreen() == 255
                            && currentColorAttrs.getBlue() == 255) {
                        mControlView.setBrightness(currentColorAttrs.getBrightness());
                        menuGoneBtn.setChecked(true);
                        menuSunshineBtn.setChecked(true);
                    } else {
                        mControlView.setColor(Color.rgb(currentColorAttrs.getRed(),
                                currentColorAttrs.getGreen(), currentColorAttrs.getBlue()));
                        mControlView.setBrightness(currentColorAttrs.getBrightness());
                        menuGoneBtn.setChecked(true);
                        menuColorBtn.setChecked(true);
                    }
                } else {
                    if (currentColorAttrs.getRed() == 255
                            && currentColorAttrs.getGreen() == 255
                            && currentColorAttrs.getBlue() == 255) {
                        menuGoneBtn.setChecked(true);
                        menuSunshineBtn.setChecked(true);
                    } else {
                        menuGoneBtn.setChecked(true);
                        menuColorBtn.setChecked(true);
                    }
                    switchOffUI();
                }
                break;
            case DiskView.SUNSHINE_MODE:
                if (isLightSwitchOn) {
                    mControlView.setColortemperature(currentSunshineAttrs.getTemperature());
                    mControlView.setBrightness(currentSunshineAttrs.getBrightness());
                    menuGoneBtn.setChecked(true);
                    menuSunshineBtn.setChecked(true);
                } else {
                    menuGoneBtn.setChecked(true);
                    menuSunshineBtn.setChecked(true);
                    switchOffUI();
                }
                break;
            case DiskView.COLORFLOW_MODE:
                if (isLightSwitchOn) {
                    menuGoneBtn.setChecked(true);
                    menuColorFlowBtn.setChecked(true);
                } else {
                    menuGoneBtn.setChecked(true);
                    menuColorFlowBtn.setChecked(true);
                    switchOffUI();
                }
                break;
        }
    }

    /**
     * Applies a tab choice: background crossfade, currentMode, dial mode, and flow toolbar
     * visibility with a fade. changeBackground has to run before currentMode is updated, because
     * it fades from the image of the old currentMode.
     */
    private void refreshScreenWhenRadioClick(int mode) {
        CommonLogger.d(TAG, "Current Mode is " + mode);

        // With no device, the −100 sentinel sends sunshine down the non-BLUE branch, which uses
        // the plain SUNSHINE_MODE.
        int productType = -100;
        if (devices != null && devices.size() != 0) {
            productType = devices.get(0).getDeviceModel().getProductType();
        }

        switch (mode) {
            case DiskView.COLOR_MODE:
                changeBackground(mode);
                currentMode = mode;
                mControlView.setMode(mode);
                if (colorflow_top.isShown()) {
                    colorflow_top.setVisibility(View.GONE);
                    colorflow_top.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.alpha_out));
                }
                break;
            case DiskView.SUNSHINE_MODE:
                // BLUE and BLUESTRIPS put the dial in SUNSHINE_OLD_MODE, while currentMode still
                // records SUNSHINE_MODE.
                if (productType == ProductType.BLUE.ordinal() || productType == ProductType.BLUESTRIPS.ordinal()) {
                    changeBackground(mode);
                    currentMode = mode;
                    mControlView.setMode(DiskView.SUNSHINE_OLD_MODE);
                    if (colorflow_top.isShown()) {
                        colorflow_top.setVisibility(View.GONE);
                        colorflow_top.startAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.alpha_out));
                    }
                } else {
                    changeBackground(mode);
                    currentMode = mode;
                    mControlView.setMode(mode);
                    if (colorflow_top.isShown()) {
                        colorflow_top.setVisibility(View.GONE);
                        colorflow_top.startAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.alpha_out));
                    }
                }
                break;
            case DiskView.COLORFLOW_MODE:
                changeBackground(mode);
                currentMode = mode;
                mControlView.setMode(mode);
                // The toolbar is only faded in when it is not already shown, so choosing flow
                // twice does not replay the animation.
                if (!colorflow_top.isShown()) {
                    colorflow_top.setVisibility(View.VISIBLE);
                    colorflow_top.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.alpha_in));
                }
                break;
        }
    }

    public void showScene(View v) {
        showSecondaryMenu();
    }

    public void showList(View v) {
        showMenu();
    }

    /**
     * Crossfades over 500 ms from the image for currentMode to the one for mode i. The fade runs
     * on both the root layout and the window's decor view, and the two transitions share the same
     * two layer drawables.
     */
    public void changeBackground(int i){
        Drawable[] layers = {getBackground(currentMode), getBackground(i)};
        TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
        rootLayout.setBackgroundDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);

        TransitionDrawable transitionDrawable1 = new TransitionDrawable(layers);
        getWindow().getDecorView().setBackgroundDrawable(transitionDrawable1);
        transitionDrawable1.startTransition(500);
    }

    /**
     * Decodes a fresh bitmap on each call. A mode without a case, such as SUNSHINE_OLD_MODE, gives
     * null.
     */
    private BitmapDrawable getBackground(int index){
        BitmapDrawable bitmapDrawable = null;
        switch (index){
            case DiskView.COLOR_MODE:
                bitmapDrawable = new BitmapDrawable(UIUtils.getBitmap(this, R.drawable.common_bg));
                break;
            case DiskView.SUNSHINE_MODE:
                bitmapDrawable = new BitmapDrawable(UIUtils.getBitmap(this,R.drawable.sunshine_bg));
                break;
            case DiskView.COLORFLOW_MODE:
                bitmapDrawable = new BitmapDrawable(UIUtils.getBitmap(this, R.drawable.colorflow_bg));
                break;
        }

        return bitmapDrawable;
    }


    /**
     * Shows a stored scene value on the dial; this method itself writes nothing to the light.
     * Values follow saveScene's format: one command, or several joined by ";". It does nothing
     * while the light is off; otherwise showContent runs after 388 ms.
     */
    public void showSceneSetCommand(String value){
        BlueLogger.d(TAG, "Scene Command Value is " + value);
        if(isLightSwitchOn){
            String[] cmds = value.split(";");
            if (cmds.length == 1) {
                // A single command starting with CLTMP is a sunshine scene. Anything else is
                // parsed as a color, and pure white again goes under the sunshine tab with only
                // the brightness set.
                if (cmds[0].startsWith("CLTMP")) {
                    SunshineAttrs sunshineAttrs = BLECMDParser.getSunshineAttrs(cmds[0]);
                    mControlView.setBrightness(sunshineAttrs.getBrightness());
                    mControlView.setColortemperature(sunshineAttrs.getTemperature());
                    menuGoneBtn.setChecked(true);
                    menuSunshineBtn.setChecked(true);
                } else {
                    ColorAttrs colorAttrs = BLECMDParser.getColorAttrs(cmds[0]);
                    CommonLogger.d(TAG, "showSceneSetCommand rgb - " + colorAttrs.getRed() + " " + colorAttrs.getGreen() + " " + colorAttrs.getBlue());
                    if (colorAttrs.getRed() == 255 && colorAttrs.getGreen() == 255 && colorAttrs.getBlue() == 255) {
                        mControlView.setBrightness(colorAttrs.getBrightness());
                        menuGoneBtn.setChecked(true);
                        menuSunshineBtn.setChecked(true);
                    } else {
                        mControlView.setColor(Color.rgb(colorAttrs.getRed(),
                                colorAttrs.getGreen(), colorAttrs.getBlue()));
                        mControlView.setBrightness(colorAttrs.getBrightness());
                        menuGoneBtn.setChecked(true);
                        menuColorBtn.setChecked(true);
                    }
                }
            }else if(cmds.length > 1){
                // Several commands describe a color flow. Each command except the last has its
                // first two characters dropped before parsing, and the last one adds no point.
                // Values A;B;C;D;E give four points from A to D.
                colorFlowPoints.clear();
                for(int i = 0;i<cmds.length;i++){
                    /* The last command is skipped */
                    if(i != cmds.length -1){
                        ColorFlowPoint point = new ColorFlowPoint();
                        ColorAttrs colorAttrs = BLECMDParser.getColorAttrs(cmds[i].substring(2));
                        point.brightness = mControlView.getBrightness();
                        point.time = mColorFlowTime;
                        point.color = Color.rgb(colorAttrs.getRed(),colorAttrs.getGreen(),colorAttrs.getBlue());
                        colorFlowPoints.add(point);
                    }
                }

                // Redraws the ring and selects the flow tab; the two-step check makes the radio
                // listener apply flow mode.
                setColorFlowBitmap();
                menuGoneBtn.setChecked(true);
                menuColorFlowBtn.setChecked(true);
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showContent();
                }
            }, 200 + 64 + 124);
        }
    }


    /**
     * Saves the dial's current setting as a named scene through the content service and returns
     * true. It returns false when the light is off, when nothing is selected, or when a scene with
     * an equal name (exact, case-sensitive match) exists. The stored value is the command text
     * that showSceneSetCommand later parses.
     */
    public boolean saveScene(String name) {
        List<SceneModel> sceneModels = ServiceManager.getContentService().getSceneList();
        int size = sceneModels.size();
        if (!isLightSwitchOn) {
            return false;
        }else if(devices == null || devices.size()==0){
            return false;
        }else {
            for(int i = 0;i<size;i++){
                if(sceneModels.get(i).getName().equals(name)){
                    return false;
                }
            }
            SceneModel scene = new SceneModel();
            scene.setName(name);

            if(mControlView.getMode() == DiskView.COLOR_MODE){
                scene.setValue(BLECMDGenerator.getColorCommand(new ColorAttrs(Color.red(mControlView.getColor()),
                        Color.green(mControlView.getColor()),Color.blue(mControlView.getColor()),mControlView.getBrightness())).getValue());
            }else if(mControlView.getMode() == DiskView.SUNSHINE_MODE){
                BLECommand cmd;
                if(devices.get(0).getDeviceModel().getProductType() == ProductType.BLUEII.ordinal()){
                    cmd = BLECMDGenerator.getSunshineCommand(new SunshineAttrs(mControlView.getColorTemperature(),mControlView.getBrightness()));
                }else{
                    // Non-BLUEII sunshine is saved as white at brightness 100, whatever the dial's
                    // brightness is.
                    cmd = BLECMDGenerator.getColorCommand(new ColorAttrs(255,255,255,100));
                }

                scene.setValue(cmd.getValue());
            }else if(mControlView.getMode() == DiskView.COLORFLOW_MODE){
                // The flow commands are built as in startColorFlow but without the leading stop
                // command. They are joined by ";" with no trailing separator, so three commands X,
                // Y, Z give "X;Y;Z".
                final List<ColorFlowAttrs> attrsList = new ArrayList<>();
                for (int i = 0; i < colorFlowPoints.size(); i++) {
                    ColorFlowPoint point = colorFlowPoints.get(i);
                    attrsList.add(new ColorFlowAttrs(i, Color.red(point.color),
                            Color.green(point.color),
                            Color.blue(point.color),
                            100,
                            mColorFlowTime));
                }
                List<BLECommand> cmdList = BLECMDGenerator.getColorFlowCommand(attrsList);
                StringBuffer sb = new StringBuffer();
                for(int i=0;i<cmdList.size();i++){
                    if(i == cmdList.size()-1){
                        sb.append(cmdList.get(i).getValue());
                    }else{
                        sb.append(cmdList.get(i).getValue()).append(";");
                    }
                }
                scene.setValue(sb.toString());
            }
            CommonLogger.d(TAG, "Scene Saved Value is " + scene.getValue());
            ServiceManager.getContentService().addScene(scene);

            return true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The notification's more button reopens this activity with FLAG_ACTIVITY_SINGLE_TOP, so
        // when the activity is on top the intent arrives here. Only a true isPush extra shows the
        // update dialog, whose title and text are fixed Chinese strings.
        boolean isPush = intent.getBooleanExtra("isPush", false);
        if(isPush){
            CustomDialog customDialog = new CustomDialog.Builder(this).setTitle("升级").setMessage("有新版本了!")
                    /* Positive Click Listener */
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel,null).create();
            customDialog.show();
        }
    }

    /**
     * Reverses the registrations made in onCreate and onResume: the notification handler, the
     * broadcast receiver and the ongoing notification.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        ServiceManager.getNetworkService().removeNotificationEventHandler(this);
        unregisterReceiver(receiver);
        stopNotification();
    }

    /**
     * Only updates the stored state and sends handler messages; every view change happens later on
     * the main looper.
     */
    @Override
    public void onNotify(BLEResponse response) {
        CommonLogger.d(TAG, "Screen Home onNotify is Trigger ....");
        switch (response.getType()) {
            case STATE_NOTIFICATION:
                // In a state reply, brightness 0 means the light is off. Any other shine mode
                // leaves the stored state alone, but the refresh is still scheduled.
                switch (BLECMDParser.getShineMode(response)) {
                    case RGB:
                        CommonLogger.d(TAG, "Screen Home onNotify is Trigger ....RGB");
                        currentColorAttrs = BLECMDParser.getColorAttrs(response);
                        CommonLogger.d(TAG, "Color Attrs R-" + currentColorAttrs.getRed() + " G-" + currentColorAttrs.getGreen() + " B-" + currentColorAttrs.getBlue() + " Brightness-" + currentColorAttrs.getBrightness());
                        currentMode = DiskView.COLOR_MODE;
                        if (currentColorAttrs.getBrightness() == 0) {
                            isLightSwitchOn = false;
                        } else {
                            isLightSwitchOn = true;
                        }
                        break;
                    case SUNSHINE:
                        CommonLogger.d(TAG, "Screen Home onNotify is Trigger ....Sunshine");
                        currentSunshineAttrs = BLECMDParser.getSunshineAttrs(response);
                        CommonLogger.d(TAG, "Sunshine Attrs Tem-" + currentSunshineAttrs.getTemperature() + " brightness-" + currentSunshineAttrs.getBrightness());
                        currentMode = DiskView.SUNSHINE_MODE;
                        if (currentSunshineAttrs.getBrightness() == 0) {
                            isLightSwitchOn = false;
                        } else {
                            isLightSwitchOn = true;
                        }
                        break;
                }
                // After 800 ms the screen is redrawn from the stored state, and then switched to
                // the on layout if the light is on.
                mHandler.sendEmptyMessageDelayed(REFRESH_SCREEN_WHEN_GETNOTIF, 800);
                break;

            case COLORFLOW_NOTIFICATION:
                CommonLogger.d(TAG, "Screen Home onNotify is Trigger ....COLORFLOW");
                // A flow reply only sets the mode. No refresh is scheduled, so it shows on the
                // next state refresh.
                currentMode = DiskView.COLORFLOW_MODE;
                break;

            case DELAY_NOTIFICATION:
                currentDelayAttrs = BLECMDParser.getDelayAttrs(response);
                CommonLogger.d(TAG, "Screen Home onNotify is Trigger ....DELAY - " + currentDelayAttrs.getStatus() + " " + currentDelayAttrs.getTime());

                // Time above 0 marks a timer as pending. A later reply with time 0 while a timer
                // is pending counts as finished, and the status picks the layout: 0 switches off,
                // anything else on. A timer saved with time 10 and status 0, followed by a reply
                // of time 0 and status 0, sends NOTIFY_SWITCH_OFF. A time-0 reply with nothing
                // pending changes nothing.
                if(currentDelayAttrs.getTime() > 0){
                    isWaitingForDelay = true;
                }else if(currentDelayAttrs.getTime() == 0){
                    if(isWaitingForDelay){
                        if (currentDelayAttrs.getStatus() == 0){
                            mHandler.sendEmptyMessage(NOTIFY_SWITCH_OFF);
                        }else {
                            mHandler.sendEmptyMessage(NOTIFY_SWITCH_ON);
                        }
                    }
                    isWaitingForDelay = false;
                }
                break;
        }
    }


    /**
     * Reads to end of stream in 1024-byte chunks and returns all the bytes. It also closes the
     * input stream, so the caller must not reuse it. An empty stream gives an empty array, which
     * decodes to null.
     */
    private byte[] readStream(InputStream inStream) throws Exception
    {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while((len = inStream.read(buffer)) != -1)
        {
            outStream.write(buffer,0,len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;
    }

    /**
     * Reduces a 45 × 45 bitmap to at most four main colors. Pixels with an HSV value under 0.3 are
     * skipped. The rest get value 1 and saturation 1, and their hue is snapped to one of seven
     * steps, so close shades count as one color. Returns null when every pixel was skipped.
     */
    private List<Integer> getColors(Bitmap b) {
        List<Integer> colors = new ArrayList<Integer>();
        // Reads with fixed 45 by 45 bounds, with i as x and j as y; a smaller bitmap would go out
        // of range.
        for(int i=0; i<45; i++) {
            for(int j=0; j<45; j++) {
                int color = b.getPixel(i, j);
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                if (hsv[2] < 0.3f) {
                    continue;
                }
                hsv[2] = 1;
                if(hsv[1]>0.6f) {
                    hsv[1] = 1;
                } else if(hsv[1]>0.3) {
                    hsv[1] = 1;
                } else {
                    hsv[1] = 1;
                }

                // Hue snapping: below 15 or above 310 becomes 0, 15 to 45 becomes 30, 45 to 70
                // becomes 60, 70 to 160 becomes 120, 160 to 200 becomes 180, 200 to 265 becomes
                // 250, and 265 to below 310 becomes 280. For example 100 becomes 120 and 320
                // becomes 0.
                if(hsv[0]<15||hsv[0]>310) {
                    hsv[0] = 0;
                } else if(hsv[0]<45) {
                    hsv[0] = 30;
                } else if(hsv[0]<70) {
                    hsv[0] = 60;
                } else if(hsv[0]<160) {
                    hsv[0] = 120;
                } else if(hsv[0]<200) {
                    hsv[0] = 180;
                } else if(hsv[0]<265) {
                    hsv[0] = 250;
                } else if(hsv[0]<310) {
                    hsv[0] = 280;
                }

                int newColor = Color.HSVToColor(hsv);
                colors.add(newColor);

                if(i == 15) {
                    System.gc();
                }
            }
        }
        return getTopColors(colors);
    }

    /**
     * Counts how many pixels share each snapped color, keyed by the int's decimal text; entries
     * equal to −1 are not counted. Colors [r, g, r] give r counted 2 and g counted 1.
     */
    private List<Integer> getTopColors(List<Integer> colors) {

        HashMap<String, Integer> datas = new HashMap<>();

        for(int i : colors)
        {
            if (i != -1)
            {
                if (datas.get(i + "") != null)/* 拿到数据 */
                {
                    int count = datas.get(i + "");
                    datas.put(i + "", count + 1);
                }
                else
                {
                    datas.put(i + "", 1);
                }
            }
        }
        return sortMapByValue(datas);
    }

    /**
     * Orders entries by count, highest first. A count is at most 45 × 45 = 2025, so the
     * subtraction cannot overflow.
     */
    class MapValueComparator implements Comparator<Map.Entry<String, Integer>> {

        @Override
        public int compare(Map.Entry<String, Integer> me1, Map.Entry<String, Integer> me2) {

            return me2.getValue() - me1.getValue();
        }
    }

    /**
     * Sorts the counts from highest to lowest and returns the keys of the first four entries,
     * parsed back to int. A null or empty map gives null, not an empty list. Entries with equal
     * counts keep the HashMap's iteration order, since the sort is stable and that order is
     * undefined.
     */
    private List<Integer> sortMapByValue(Map<String, Integer> map) {

        List<Integer> tops = null;
        if (map != null && !map.isEmpty()) {
            tops = new ArrayList<>();
            Map<String, Integer> sortedMap = new LinkedHashMap<>();
            List<Map.Entry<String, Integer>> entryList = new ArrayList<>(
                    map.entrySet());
            Collections.sort(entryList, new ScreenHome.MapValueComparator());

            Iterator<Map.Entry<String, Integer>> iter = entryList.iterator();
            Map.Entry<String, Integer> tmpEntry = null;
            while (iter.hasNext()) {
                tmpEntry = iter.next();
                sortedMap.put(tmpEntry.getKey(), tmpEntry.getValue());

                if (tops.size() < 4) {
                    tops.add(Integer.parseInt(tmpEntry.getKey()));
                }
            }

        }

        return tops;
    }

    private void checkUpdate(){
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, "", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Each method reports whether its overlay fragment is currently shown; a fragment that has not
     * been added reports false.
     */
    public boolean isStartScreenVisible() {
        return startFragment.isVisible();
    }

    public boolean isOfflineScreenVisible(){
        return offLineFragment.isVisible();
    }

    public boolean isDiscoScreenVisible(){
        return discoFragment.isVisible();
    }

    /**
     * Shows the start overlay. The off layout is hidden if the light is off, and the container is
     * revealed. The fragment is added with replace, which drops whatever else is in the container,
     * or shown if it is hidden. Swiping the sliding menu is then turned off.
     * commitAllowingStateLoss lets the change commit even after state has been saved, though it is
     * then lost on restore.
     */
    public void showStart(){
        if (!isLightSwitchOn && switch_layout.isShown()) {
            switch_layout.setVisibility(View.GONE);
        }
        fragment_content.setVisibility(View.VISIBLE);
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        if (!startFragment.isAdded()) {
            transaction.replace(R.id.fragment_container, startFragment);
        } else if (startFragment.isHidden()) {
            transaction.show(startFragment);
        }
        transaction.commitAllowingStateLoss();

        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    /**
     * Removes rather than hides the fragment, so the next showStart adds it again; swiping the
     * menu from the margin works again.
     */
    public void hideStart(){
        fragment_content.setVisibility(View.GONE);
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        if (startFragment.isAdded()) {
            transaction.remove(startFragment);
        }
        transaction.commitAllowingStateLoss();

        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    }

    /**
     * Same steps as showStart for the disco overlay; it also hides the list button.
     */
    public void showDisco(){
        if (!isLightSwitchOn && switch_layout.isShown()) {
            switch_layout.setVisibility(View.GONE);
        }
        fragment_content.setVisibility(View.VISIBLE);
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        if (!discoFragment.isAdded()) {
            transaction.replace(R.id.fragment_container, discoFragment);
        } else if (discoFragment.isHidden()) {
            transaction.show(discoFragment);
        }
        transaction.commitAllowingStateLoss();

        show_list.setVisibility(View.GONE);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    /**
     * Removes the disco overlay and brings back the list button and menu swiping. It then sends
     * the TS light-setting command at once. 600 ms later the tab for the dial's current mode is
     * checked again through the two-step check, so the radio listener applies that mode once more.
     */
    public void hideDisco(){
        fragment_content.setVisibility(View.GONE);
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        if (discoFragment.isAdded()) {
            transaction.remove(discoFragment);
        }
        transaction.commitAllowingStateLoss();

        scencesFragment.switchButtonPerformClick();
        show_list.setVisibility(View.VISIBLE);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BLECommand cmd = BLECMDGenerator.getLightSettingCommand(LightSettingMode.TS);
                write(cmd);
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (mControlView.getMode()){
                    case DiskView.COLOR_MODE:
                        menuGoneBtn.setChecked(true);
                        menuColorBtn.setChecked(true);
                        break;
                    case DiskView.SUNSHINE_MODE:
                        menuGoneBtn.setChecked(true);
                        menuSunshineBtn.setChecked(true);
                        break;
                    case DiskView.COLORFLOW_MODE:
                        menuGoneBtn.setChecked(true);
                        menuColorFlowBtn.setChecked(true);
                        break;
                }
            }
        }, 500 + 100);
    }

    /**
     * Same steps as showStart, for the offline overlay.
     */
    public void showOffline(){
        if (!isLightSwitchOn && switch_layout.isShown()) {
            switch_layout.setVisibility(View.GONE);
        }
        fragment_content.setVisibility(View.VISIBLE);
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        if (!offLineFragment.isAdded()) {
            transaction.replace(R.id.fragment_container, offLineFragment);
        } else if (startFragment.isHidden()) {
            transaction.show(offLineFragment);
        }
        transaction.commitAllowingStateLoss();

        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    /**
     * Removes the offline overlay and allows swiping the menu from the margin again.
     */
    public void hideOffline(){
        fragment_content.setVisibility(View.GONE);
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        if (offLineFragment.isAdded()) {
            transaction.remove(offLineFragment);
        }
        transaction.commitAllowingStateLoss();

        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    }


    /**
     * Changes only views: the controls are shown and the off layout hidden. No command is sent and
     * no flag is changed.
     */
    public void switchOnUI(){
        /* Content Layout Show */
        if (!content_layout.isShown()) {
            content_layout.setVisibility(View.VISIBLE);
        }
        /* Switch Layout Hide */
        if (switch_layout.isShown()) {
            switch_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the on command for the dial's current mode. Color mode sends the dial color at its
     * brightness, sunshine mode chooses by product type as the dial listener does, and flow mode
     * resends the whole flow. The dial is then marked on. Callers set isLightSwitchOn themselves.
     */
    public void switchOnCmdSetup(){
        BLECommand cmd = null;
        if (mControlView.getMode() == DiskView.COLOR_MODE) {
            cmd = BLECMDGenerator.getColorCommand(new ColorAttrs(Color.red(mControlView.getColor()),
                    Color.green(mControlView.getColor()), Color.blue(mControlView.getColor()),
                    mControlView.getBrightness()));
            write(cmd);
        } else if (mControlView.getMode() == DiskView.SUNSHINE_MODE) {
            int productType = -100;
            if (devices != null && devices.size() != 0) {
                productType = devices.get(0).getDeviceModel().getProductType();
            }
            if (productType == ProductType.BLUEII.ordinal()) {
                cmd = BLECMDGenerator.getSunshineCommand(new SunshineAttrs(mControlView.getColorTemperature(), mControlView.getBrightness()));
            } else if (productType == ProductType.BLUE.ordinal() || productType == ProductType.BLUESTRIPS.ordinal()) {
                cmd = BLECMDGenerator.getColorCommand(new ColorAttrs(255, 255, 255, mControlView.getBrightness()));
            }
            write(cmd);
        } else if (mControlView.getMode() == DiskView.COLORFLOW_MODE) {
            startColorFlow();
        }
        mControlView.setSwitchState(true);
    }

    /**
     * Changes only views: the controls are hidden and the off layout shown.
     */
    public void switchOffUI(){
        /* Content Layout Hide */
        if (content_layout.isShown()) {
            content_layout.setVisibility(View.GONE);
        }
        /* Switch Layout Show */
        if (!switch_layout.isShown()) {
            switch_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches off by sending the same kind of command at brightness 0, which a later state reply
     * reports as off. Flow mode sends the color (100,100,100) at brightness 0. The dial's switch
     * state is not changed here.
     */
    public void switchOffCmdSetup(){
        BLECommand cmd = null;
        if (mControlView.getMode() == DiskView.COLOR_MODE) {
            cmd = BLECMDGenerator.getColorCommand(new ColorAttrs(Color.red(mControlView.getColor()),
                    Color.green(mControlView.getColor()), Color.blue(mControlView.getColor()), 0));
            write(cmd);
        } else if (mControlView.getMode() == DiskView.SUNSHINE_MODE) {
            int productType = -100;
            if (devices != null && devices.size() != 0) {
                productType = devices.get(0).getDeviceModel().getProductType();
            }
            if (productType == ProductType.BLUEII.ordinal()) {
                cmd = BLECMDGenerator.getSunshineCommand(new SunshineAttrs(mControlView.getColorTemperature(), 0));
            } else if (productType == ProductType.BLUE.ordinal() || productType == ProductType.BLUESTRIPS.ordinal()) {
                cmd = BLECMDGenerator.getColorCommand(new ColorAttrs(255, 255, 255, 0));
            }
            write(cmd);
        } else if (mControlView.getMode() == DiskView.COLORFLOW_MODE) {
            cmd = BLECMDGenerator.getColorCommand(new ColorAttrs(100, 100, 100, 0));
            write(cmd);
        }
    }

    /**
     * Returns the stored list itself, which is null before connectToDevice.
     */
    public List<DrasanexDevice> getConnectedDevices(){
        return devices;
    }

    /**
     * Posts an ongoing notification with a custom layout. Three buttons broadcast this instance's
     * token to the receiver, and the more button reopens ScreenHome as single top. FLAG_NO_CLEAR
     * keeps the notification through a clear-all; stopNotification in onDestroy cancels it.
     */
    private void startNotification() {
        CommonLogger.d(TAG, "Start Notification ......");
        Notification.Builder mNotificationBuilder = new Notification.Builder(this);
        mNotificationBuilder.setSmallIcon(com.drasanex.common.R.drawable.icon_blue);
        mNotificationBuilder.setContentTitle("My Notification");
        mNotificationBuilder.setContentText("Hello World!");

        mRemoteViews = new RemoteViews(getPackageName(), R.layout.ui_home_notification);
        mNotificationBuilder.setContent(mRemoteViews);


        Intent intent = new Intent(INTENT_HOME_NOTIFICATION_SWITCH);
        intent.setPackage(getPackageName());
        intent.putExtra(NOTIFICATION_TOKEN_EXTRA, notificationToken);
        // Separate request codes and actions keep the PendingIntents apart. FLAG_UPDATE_CURRENT
        // puts this instance's token into an existing matching PendingIntent.
        PendingIntent pi = PendingIntent.getBroadcast(this, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.home_notify_switch, pi);

        Intent intent1 = new Intent(INTENT_HOME_NOTIFICATION_FLOWING);
        intent1.setPackage(getPackageName());
        intent1.putExtra(NOTIFICATION_TOKEN_EXTRA, notificationToken);
        pi = PendingIntent.getBroadcast(this, 1002, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.home_notify_flowing, pi);

        Intent intent2 = new Intent(INTENT_HOME_NOTIFICATION_SUNSHINE);
        intent2.setPackage(getPackageName());
        intent2.putExtra(NOTIFICATION_TOKEN_EXTRA, notificationToken);
        pi = PendingIntent.getBroadcast(this, 1003, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.home_notify_sunshine, pi);

        Intent intent3 = new Intent(this,ScreenHome.class);
        intent3.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With flags 0, an existing matching PendingIntent is reused as it is.
        pi = PendingIntent.getActivity(this,1004,intent3,0);
        mRemoteViews.setOnClickPendingIntent(R.id.home_notify_more, pi);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = mNotificationBuilder.build();
        mNotification.flags |= Notification.FLAG_NO_CLEAR;
        mNotificationManager.notify(mNotificationId, mNotification);
    }

    /**
     * Cancels by the same id that was used when posting. It relies on startNotification having set
     * mNotificationManager.
     */
    private void stopNotification() {
        CommonLogger.d(TAG, "Stop Notification ......");
        mNotificationManager.cancel(mNotificationId);
    }


}
