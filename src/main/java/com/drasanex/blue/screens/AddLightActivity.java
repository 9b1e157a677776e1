/*
 * Screen that scans for lights and shows each device not already saved in the content service's
 * light list as a clickable label on a radar view. Tapping a label lets the user name the device
 * and add it. onResume calls startScan, which queues START_SCAN and DISCOVERED_FINISH on a
 * main-looper handler. The network service's onDeviceFounded callbacks add labels while the scan
 * runs. scannedDeviceViewMap is the shared state: it links labels to devices, and its size decides
 * whether the error layout is shown and whether the screen closes after an add. onPause cancels
 * the scan and onDestroy unregisters the handlers.
 */
package com.drasanex.blue.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasanex.blue.BlueLogger;
import com.drasanex.blue.au.R;
import com.drasanex.blue.ui.CustomDialog;
import com.drasanex.blue.ui.NameInputTextWatcher;
import com.drasanex.blue.ui.ScanRadarView;
import com.drasanex.common.CommonLogger;
import com.drasanex.common.events.IConnectionEventHandler;
import com.drasanex.common.events.INotificationEventHandler;
import com.drasanex.common.events.IScanEventHandler;
import com.drasanex.common.models.BLEResponse;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.models.enums.ConnState;
import com.drasanex.common.models.enums.ProductType;
import com.drasanex.common.services.impl.AbsNetworkService;
import com.drasanex.common.services.impl.ServiceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddLightActivity extends Activity implements IScanEventHandler, INotificationEventHandler,
        IConnectionEventHandler {

    private static final String TAG = AddLightActivity.class.getSimpleName();

    private ImageButton imgBtnAddBack;
    private Button tryAgainButton;
    private LinearLayout contentLinearLayout;
    private LinearLayout errorLinearLayout;
    private TextView searchText1;
    private TextView searchText2;

    private ScanRadarView scanRadarView;

    private static final int DISCOVERED_FINISH = 0;
    private static final int START_SCAN = 1;
    /**
     * Maps each radar label to its device; containsValue on this map also stops a device from
     * being shown twice. An entry is removed only when OK is pressed in the naming dialog.
     */
    private Map<TextView, DrasanexDevice> scannedDeviceViewMap = new HashMap<TextView, DrasanexDevice>();
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Both the scan and the radar animation stop. An empty map switches to the error
            // layout with its try-again button; otherwise the text changes to finished and the
            // second line is hidden.
            case DISCOVERED_FINISH: {
                networkService.stopScan();
                scanRadarView.stopScanning();
                if (scannedDeviceViewMap.size() == 0) {
                    contentLinearLayout.setVisibility(View.GONE);
                    errorLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    searchText1.setText(getResources().getString(R.string.searching_finished));
                    searchText2.setVisibility(View.GONE);
                    contentLinearLayout.setVisibility(View.VISIBLE);
                    errorLinearLayout.setVisibility(View.GONE);
                }

            }
                break;
            case START_SCAN: {
                searchText1.setText(getResources().getString(R.string.searching));
                searchText2.setVisibility(View.VISIBLE);
                networkService.startScan();
                scanRadarView.startScanning();
            }
                break;
            default:
                break;
            }
        }
    };
    private AbsNetworkService networkService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_add_light);
        imgBtnAddBack = (ImageButton) findViewById(R.id.add_light_back);
        // This activity registers for scan, notification and connection events here; the same
        // three are removed in onDestroy.
        networkService = ServiceManager.getNetworkService();
        networkService.addScanEventHandler(this);
        networkService.addNotificationEventHandler(this);
        networkService.addConnectionEventHandler(this);

        contentLinearLayout = (LinearLayout) findViewById(R.id.add_light_content);
        errorLinearLayout = (LinearLayout) findViewById(R.id.add_light_error);
        tryAgainButton = (Button) findViewById(R.id.add_light_try_again);
        searchText1 = (TextView) findViewById(R.id.add_light_search_text1);
        searchText2 = (TextView) findViewById(R.id.add_light_search_text2);
        scanRadarView = (ScanRadarView) findViewById(R.id.scan_radar_view);
        
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // The radar is made square at screen width, with a top margin of one twentieth of the
        // height; for example, a 1080×1920 screen gives a 1080×1080 view with a 96 px margin.
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(width, width);
        layoutParams.setMargins(0, height / 20, 0, 0);  
        scanRadarView.setLayoutParams(layoutParams);
        scanRadarView.setBackgroundResource(R.drawable.scan_radar_bg);
        initListeners();
    }

    private void initListeners() {
        imgBtnAddBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        tryAgainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contentLinearLayout.setVisibility(View.VISIBLE);
                errorLinearLayout.setVisibility(View.GONE);
                // startScan stops any running scan first, so try again restarts the timed scan
                // from zero.
                startScan();
            }

        });
    }

    private void createNameLightDialog(final TextView textView) {
        // Labels already removed from the map, for example after the device was added, open no
        // dialog.
        if (textView == null || !scannedDeviceViewMap.containsKey(textView)) {
            return;
        }
        LayoutInflater inflater ;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_content_input, null);
        // The saved list is read once, when the dialog is built, and OK checks against that
        // snapshot.
        final List<DrasanexDevice> addedDevices = ServiceManager.getContentService().getLightList();
        final DrasanexDevice device = scannedDeviceViewMap.get(textView);
        final EditText et = (EditText) contentView.findViewById(R.id.dialog_content_edit);
        final CustomDialog dialog = new CustomDialog.Builder(this)
                .setTitle(R.string.name_light_title)
                .setContentView(contentView)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed name replaces the model's name only for devices not yet saved;
                        // addLight runs before onLightAdded.
                        if (!addedDevices.contains(device)) {
                            device.getDeviceModel().setName(et.getText().toString());
                            ServiceManager.getContentService().addLight(device);
                            ServiceManager.getContentService().onLightAdded(device);
                        }

                        // The label leaves the map even when the device was already saved. The
                        // view is removed on the UI thread.
                        scannedDeviceViewMap.remove(textView);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                scanRadarView.removeView(textView);
                            }
                            
                        });

                        // If other scanned devices remain, the user is asked whether to add
                        // another; otherwise the screen closes after 500 ms.
                        if (scannedDeviceViewMap.size() > 0) {
                            dialog.dismiss();
                            createAddAgainDialog();
                        } else {
                            dialog.dismiss();
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500);
                        }
                        
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel disconnects a connected or connecting device on a background
                        // thread and does not wait for it. The label stays in the map, so it can
                        // be chosen again.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // if connect cancel, device disconnected
                                if (device.getConnState() == ConnState.CONNECTED
                                        || device.getConnState() == ConnState.CONNECTING) {
                                    device.disconnect();
                                }
                            }
                        }).start();
                        dialog.dismiss();
                    }

                })
                .create();
        // The watcher is attached before setText, so the prefilled default name also passes
        // through it.
        et.addTextChangedListener(new NameInputTextWatcher(et, dialog));
        String defaultName = device.getDeviceModel().getName();
        et.setText(defaultName);
        et.setSelection(defaultName.length());
        dialog.show();
        // Called after show(), so OK starts enabled for the prefilled name.
        dialog.setOKEnable(true);
    }

    /**
     * Yes only closes this prompt and keeps the screen open for the remaining labels; No also
     * finishes the activity.
     */
    private void createAddAgainDialog() {
        Dialog dialog = new CustomDialog.Builder(this).setTitle(R.string.add_light_again_title)
                .setMessage(R.string.add_light_again_content)
                .setPositiveButton(R.string.add_light_again_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.add_light_again_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScan();
    }

    /**
     * Both delays count from this call. For a call at t = 0, scanning starts at 0.8 s and ends at
     * 20 s, a window of about 19.2 s.
     */
    private void startScan() {
        networkService.stopScan();
        mHandler.sendEmptyMessageDelayed(START_SCAN, 800);
        mHandler.sendEmptyMessageDelayed(DISCOVERED_FINISH, 20 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning stops while the screen is hidden, with its pending start and end. onResume()
        // starts a new scan.
        networkService.stopScan();
        mHandler.removeMessages(START_SCAN);
        mHandler.removeMessages(DISCOVERED_FINISH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        networkService.removeConnectionEventHandler(this);
        networkService.removeNotificationEventHandler(this);
        networkService.removeScanEventHandler(this);
    }

    @Override
    public void onDeviceFounded(DrasanexDevice device) {
        BlueLogger.d(TAG, "on Device Founded: " + device.getDeviceModel().getAddress() + " name = "
                + device.getBluetoothDevice().getName());
        List<DrasanexDevice> addedDevices = ServiceManager.getContentService().getLightList();
        if (!addedDevices.contains(device) && !scannedDeviceViewMap.containsValue(device)) {
            addScannedDevice(device);
        }
    }

    private void addScannedDevice(final DrasanexDevice device) {
        CommonLogger.d(TAG, "addScannedDevice ...");
        final TextView textView = new TextView(this);
        textView.setClickable(true);
        // The label text comes from the ProductType constant whose ordinal equals the model's
        // productType int; for example, 0 selects the first constant's value.
        textView.setText(ProductType.values()[device.getDeviceModel().getProductType()].getValue());
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createNameLightDialog(textView);
            }
        });
        // The view is added on the UI thread because the calling thread is not fixed, while the
        // map entry is stored at once on the calling thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                scanRadarView.addScannedView(textView);
                
            }
            
        });
        scannedDeviceViewMap.put(textView, device);
    }

    /**
     * The remaining callbacks are empty; this screen reacts only to scan results.
     */
    @Override
    public void onNotify(BLEResponse response) {
    }

    @Override
    public void onDisconnected(DrasanexDevice device) {
    }

    @Override
    public void onConnected(DrasanexDevice device) {
    }

    @Override
    public void onConnecting(DrasanexDevice device) {
    }

    @Override
    public void onConnectionStateChanged(DrasanexDevice device) {
    }

    @Override
    public void onOffline(DrasanexDevice device) {
    }
}
