/*
 * Takes a BeaconModel from the intent and scans for BLE devices while the screen is in the
 * foreground. Scanning starts in onResume and stops in onPause or on a match. Each named device
 * found starts a worker thread that checks for "bong" in its name and a non-null scan record. On a
 * match it stops the scan, shows a connecting message, waits two seconds, stores the device
 * address on the model and opens BeaconEventSelectActivity with it.
 */
package com.drasanex.blue.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasanex.blue.au.R;
import com.drasanex.common.CommonLogger;
import com.drasanex.common.models.BeaconModel;

@SuppressLint("NewApi")
public class BeaconSearchActivity extends Activity {

	private static final String TAG = "BeaconSearchActivity";
	/**
	 * Required extra: onCreate dereferences it at once, so starting this screen without
	 * "beacon_intent_key" fails.
	 */
	private BeaconModel beaconModel;

	private TextView beaconSearchTitle;
	private ImageView beaconSearchImage;
	private ImageButton beaconSearchBack;
	private TextView beaconSearchText;
	private String beacon_name;

	private BluetoothAdapter adapter;
	/**
	 * Scan callback registered in onResume and unregistered in onPause or on a match.
	 */
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
			CommonLogger.d(TAG, "get device:" + device.getName() + " "
					+ device.getAddress());
			// Unnamed devices are skipped because parseBeaconInfo calls toLowerCase on the name.
			// It runs off the main thread, where scan results arrive, because it waits 2000 ms.
			if (null != device.getName()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						parseBeaconInfo(device, scanRecord);
					}
				}).start();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_beacon_search);
		// get beacon info
		beaconModel = (BeaconModel) getIntent().getSerializableExtra(
				"beacon_intent_key");
		CommonLogger.d(TAG, "beaconModelDetails is "+beaconModel.getDetails());
		beaconSearchTitle = (TextView) findViewById(R.id.beacon_search_title);
		beacon_name = beaconModel.getName();
		beaconSearchTitle.setText(beacon_name);
		beaconSearchBack = (ImageButton) findViewById(R.id.beacon_search_back);
		beaconSearchImage = (ImageView) findViewById(R.id.beacon_search_connect_image);
		beaconSearchText = (TextView) findViewById(R.id.beacon_search_connect_text);
		beaconSearchImage.setImageResource(R.drawable.bong_image);
		beaconSearchText.setText(getResources().getString(R.string.beacon_bong_click_to_connect));
		
		beaconSearchBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		BluetoothManager manager = (BluetoothManager) this
				.getSystemService(Context.BLUETOOTH_SERVICE);
		// Kept for the startLeScan and stopLeScan calls in the lifecycle methods and in
		// parseBeaconInfo.
		adapter = manager.getAdapter();
		 
		}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the prompt means returning from the next screen shows "click to connect" again
		// instead of "connecting".
		adapter.startLeScan(scanCallback);
		beaconSearchText.setText(getResources().getString(R.string.beacon_bong_click_to_connect));
	}
	
/**
 * The name match ignores case, so a device named "Bong II" matches, and a match without a scan
 * record is ignored.
 */
private void parseBeaconInfo(BluetoothDevice device,byte[] scanRecord) {
		
		if(device.getName().toLowerCase().contains("bong")){
			if(scanRecord != null){
			// One match opens one screen: onResume scans again.
			adapter.stopLeScan(scanCallback);
			// The text change is posted to the main looper because this runs off the main
			// thread.
			Handler mHandler = new Handler(Looper.getMainLooper());
			// The 50 ms delayed post lets the message appear before this thread sleeps.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					beaconSearchText.setText(getResources().getString(R.string.beacon_bong_connecting));
				}
			},50);
			 try {
				// Keeps the connecting message visible for about two seconds before the next
				// screen opens. An interrupt only prints the stack trace and carries on.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Intent beaconSelectActivity = new Intent(this,BeaconEventSelectActivity.class);
			// Called to fill recordMac from the scan record.
			parseBongInfo(scanRecord);
			StringBuffer sb = new StringBuffer();
			for(String lastMac:recordMac){
				sb.append(lastMac);
			}
			//修改beacon内相关信息，
			beaconModel.setAddress(device.getAddress());
			
			// The model now carries the scanned device's address and is passed on under the same
			// key this screen received it by.
			Bundle bundle = new Bundle();
			bundle.putSerializable("beacon_intent_key", beaconModel);
			beaconSelectActivity.putExtras(bundle);
			startActivity(beaconSelectActivity);
			}
		}
	}
   /**
    * 扫描报文的第21位至26位为Beacon的mac地址。
    */
      String[] recordMac=new String [6];
	/**
	 * Hex-encodes each byte as two lowercase digits. For example, byte -1 becomes v=255 and "ff",
	 * and byte 5 becomes "5", padded to "05". Bytes at indices 21 to 26 also go into
	 * recordMac[0..5]. A record shorter than 27 bytes leaves the remaining entries as they were,
	 * and a null or empty record returns null without touching recordMac.
	 */
	private String parseBongInfo(byte[] src) {
		 StringBuilder stringBuilder = new StringBuilder("");  
	        if (src == null || src.length <= 0) {  
	            return null;  
	        }  
	        int v;  
	        String hv;  
	        for (int i = 0; i < src.length; i++) {  
	            v = src[i] & 0xFF;  
	            hv = Integer.toHexString(v);  
	            if (hv.length() < 2) {  
	                stringBuilder.append(0);  
	            }  
	            stringBuilder.append(hv);  
	            if(i>20&&i<27){
	            	// 0+hv is string concatenation, giving the same zero-padded pair appended to
	            	// the builder.
	            	recordMac[i-21] =hv.length()<2? 0+hv :hv;
	            }
	        }  
	        return stringBuilder.toString();  
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops callbacks while the screen is not in the foreground; onResume starts a new scan.
		adapter.stopLeScan(scanCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
