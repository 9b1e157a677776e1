/*
 * Lets the user choose whether a beacon event turns the chosen lights on or off, stores that
 * choice as beacon-light records and writes it to each light over BLE. Which intent extra is
 * non-null sets the mode: a new BeaconModel whose details list the lights, or a stored
 * BeaconLightModel for one light. initDevices fills the device list and the beacon address. 1.5 s
 * later each light gets notifications enabled and two queries, and the replies that reach onNotify
 * fill beaconNotifyMap. Save reads that map to delete a different, earlier beacon before adding
 * the selected one, then returns to the settings screen.
 */
package com.drasanex.blue.screens;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasanex.blue.au.R;
import com.drasanex.blue.ui.CustomDialog;
import com.drasanex.common.CommonLogger;
import com.drasanex.common.events.INotificationEventHandler;
import com.drasanex.common.models.BLECommand;
import com.drasanex.common.models.BLEResponse;
import com.drasanex.common.models.BeaconLightModel;
import com.drasanex.common.models.BeaconModel;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.models.enums.BLEServiceType;
import com.drasanex.common.models.enums.ConnState;
import com.drasanex.common.services.impl.ServiceManager;
import com.drasanex.common.utils.BLECMDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconActionSelectActivity extends Activity implements INotificationEventHandler{
	
	private final static String TAG = BeaconActionSelectActivity.class.getSimpleName();
	/**
	 * Lights that get the command sequences; filled by initDevices and read by the delayed query
	 * loop, the save loop and the disconnect loop.
	 */
	private List<DrasanexDevice> devices = new ArrayList<>();
	/**
	 * Set by the turn-on and turn-off rows; false gives prop "00" on save and true gives "01".
	 */
	private boolean isTurnOnSelected = false;
	
	private BeaconModel beaconModel;
	private BeaconLightModel beaconLightModel;
	
	/**
	 * Maps a light's MAC address to the value from its beacon notification, minus the first four
	 * characters; save compares it with beaconAddress to decide whether to send a delete first.
	 */
	private Map<String, String> beaconNotifyMap = new HashMap<>();
	/**
	 * The beacon MAC with its colon-separated parts in reverse order plus eight zeros; for example
	 * AA:BB:CC:DD:EE:FF becomes FFEEDDCCBBAA00000000. It is used in the query, add and delete
	 * commands.
	 */
	private String beaconAddress;
	
	//views
	private ImageButton backImageButton;
	private TextView topTextView;
	private TextView saveTextView;
	private RelativeLayout turnonLayout;
	private RelativeLayout turnoffLayout;
	private ImageView turnonImageView;
	private ImageView turnoffImageView;
	
	//handler
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
			public void handleMessage(Message msg) {
			} };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_beacon_action);
		
		// Which of these two extras is non-null decides the branch taken for the title, in
		// initDevices and on save.
		beaconModel = (BeaconModel) getIntent().getSerializableExtra("beacon_intent_key");
		beaconLightModel = (BeaconLightModel) getIntent().getSerializableExtra("beacon_light_intent_key");
		
		turnonLayout = (RelativeLayout) findViewById(R.id.beacon_action_turnon);
		turnoffLayout = (RelativeLayout) findViewById(R.id.beacon_action_turnoff);
		turnonImageView = (ImageView) findViewById(R.id.beacon_action_turnon_state);
		turnoffImageView = (ImageView) findViewById(R.id.beacon_action_turnoff_state);
		backImageButton = (ImageButton) findViewById(R.id.beacon_action_back);
		topTextView = (TextView) findViewById(R.id.beacon_action_title);
		// Fallback title, kept when neither branch below sets a name.
		topTextView.setText("Bong II");
		saveTextView = (TextView) findViewById(R.id.beacon_action_save);
		
		if (intentIsBeaconModel() && !intentIsBeaconLightModel()) {
			topTextView.setText(beaconModel.getName());
		} else if (!intentIsBeaconModel() && intentIsBeaconLightModel()) {
			
			// In light mode the title is the name of the stored light whose device model id
			// matches the record.
			for (DrasanexDevice device : ServiceManager.getContentService().getLightList()) {
				if (beaconLightModel.getDeviceModelId() == device.getDeviceModel().getId()) {
					topTextView.setText(device.getDeviceModel().getName());
					break;
				}
				
			}
		}
		
		// Registered before the delayed queries go out, so their notification replies reach
		// onNotify and fill beaconNotifyMap.
		ServiceManager.getNetworkService().addNotificationEventHandler(this);
		
		saveTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Defaults used unless overridden: mode is always "01", and prop follows the
				// turn-on/off choice.
				String event = "01";
				String mode = "01";
				String prop = "00";
				if (isTurnOnSelected) {
					prop = "01";
				}
				if (intentIsBeaconModel() && !intentIsBeaconLightModel()) {
					
					// The event is the second %&-separated field of the first !#-separated details
					// entry.
					String[] beaconModelDetailsString = beaconModel.getDetails().split("!#");
					if (beaconModelDetailsString!=null && beaconModelDetailsString.length!=0) {
						event = beaconModelDetailsString[0].split("%&")[1];
					}
					
					// Each light gets its own record. A stored record for the light is reused only
					// if it belongs to this same beacon; otherwise it is removed and replaced by a
					// new one.
					for (DrasanexDevice device : devices) {
						BeaconLightModel beaconLightModel;
						if (isBeaconLightStored(device)) {
							CommonLogger.d(TAG, "isBeaconLightStored ...");
							beaconLightModel = getBeaconLightByDrasanexDevice(device);
							if (!isLightFromSameBeaconModel(beaconModel, beaconLightModel)) {
								CommonLogger.d(TAG, "isLightFromSameBeaconModel ...");
								ServiceManager.getContentService().removeBeaconLight(beaconLightModel);
								beaconLightModel = new BeaconLightModel();
							}
						} else {
							beaconLightModel  = new BeaconLightModel();
						}
						
						// Once the beacon is stored, beaconModel is replaced by the stored
						// instance with the same address, and that instance's id is written into
						// the record.
						if (isBeaconStored(beaconModel)) {
							CommonLogger.d(TAG, "isBeaconLightStored ...");
							beaconModel = getStoredBeaconModel(beaconModel);
						} else {
							ServiceManager.getContentService().addBeacon(beaconModel);
						}
						
						beaconLightModel.setBeaconModelId(beaconModel.getId());
						beaconLightModel.setDeviceModelId(device.getDeviceModel().getId());
						beaconLightModel.setEvent(event);
						
						// Event "01" fills the click fields and "03" fills the long-press fields;
						// any other event leaves both pairs unchanged.
						if (event.equalsIgnoreCase("01")) {
							beaconLightModel.setClickMode(mode);
							beaconLightModel.setClickProp(prop);
						} else if (event.equalsIgnoreCase("03")) {
							beaconLightModel.setLongPressMode(mode);
							beaconLightModel.setLongPressProp(prop);
						}
						
						// An id below 1 marks a record that has not yet been stored, so it is
						// added rather than updated.
						if (beaconLightModel.getId()<1) {
							ServiceManager.getContentService().addBeaconLight(beaconLightModel);
						} else {
							ServiceManager.getContentService().updateBeaconLight(beaconLightModel);
						}						
						
					}
					
				} else if (!intentIsBeaconModel()
						&& intentIsBeaconLightModel()) {
					
					// In light mode the record's own event chooses which pair of fields is
					// overwritten, and the record is always updated, never added.
					event = beaconLightModel.getEvent();
					
					if (event.equalsIgnoreCase("01")) {
						beaconLightModel.setClickMode(mode);
						beaconLightModel.setClickProp(prop);
					} else if (event.equalsIgnoreCase("03")) {
						beaconLightModel.setLongPressMode(mode);
						beaconLightModel.setLongPressProp(prop);
					}
					
					CommonLogger.d(TAG, "BeaconLightModel id " + beaconLightModel.getId());
					CommonLogger.d(TAG, "BeaconLightModel beaconModelId " + beaconLightModel.getBeaconModelId());
					CommonLogger.d(TAG, "BeaconLightModel deviceModelId " + beaconLightModel.getDeviceModelId());
					CommonLogger.d(TAG, "BeaconLightModel event " + beaconLightModel.getEvent());
					CommonLogger.d(TAG, "BeaconLightModel clickMode " + beaconLightModel.getClickMode());
					CommonLogger.d(TAG, "BeaconLightModel clickProp " + beaconLightModel.getClickProp());
					CommonLogger.d(TAG, "BeaconLightModel longPressMode " + beaconLightModel.getLongPressMode());
					CommonLogger.d(TAG, "BeaconLightModel longPressProp " + beaconLightModel.getLongPressProp());
					
					ServiceManager.getContentService().updateBeaconLight(beaconLightModel);
				}
				
				// For each light: enable the beacon, delete a different beacon the light reported,
				// then add the selected one, with 300 ms pauses between writes.
				for (DrasanexDevice device : devices) {
					
					
					BLECommand cmd = BLECMDGenerator.getBeaconEnableCommand(true);
					device.write(cmd);
					
					try {
						Thread.sleep(300L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// Absent when this light sent no non-zero notification; then no delete is
					// sent.
					String beaconNotifyAddr = beaconNotifyMap.get(device.getDeviceModel().getAddress());
					CommonLogger.d(TAG, "beaconNotifyAddr is " + beaconNotifyAddr);
					CommonLogger.d(TAG, "commandAddr is " + beaconAddress);
					
					// Remove the beacon the light currently knows if it differs from the selected one
					if (beaconNotifyAddr != null && !beaconNotifyAddr.equalsIgnoreCase(beaconAddress)) {
						
						cmd = BLECMDGenerator.getBeaconDeleteCommand("B0", beaconNotifyAddr);
						
						CommonLogger.d(TAG, "write devices beacon command ... " + cmd.getValue());
						device.write(cmd);
						
						try {
							Thread.sleep(300L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					cmd = BLECMDGenerator.getBeaconAddCommand("B0", beaconAddress, event, mode, prop);
					
					CommonLogger.d(TAG, "write devices beacon command ... " + cmd.getValue());
					
					device.write(cmd);
					
					try {
						Thread.sleep(300L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The completion dialog appears 300 ms after the writes. Both buttons return to
				// SettingActivity after 200 ms, but only the positive one first deselects and
				// disconnects every light.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						final CustomDialog dialog = new CustomDialog.Builder(BeaconActionSelectActivity.this)
							.setTitle(getResources().getString(R.string.beacon_config_complete_title))
							.setMessage(getResources().getString(R.string.beacon_config_complete_content))
							.setPositiveButton(R.string.beacon_config_complete_disconnect,
									new DialogInterface.OnClickListener() {
						                @Override
						                public void onClick(DialogInterface dialog, int which) {
						                    for (DrasanexDevice device : devices) {
						                        device.getDeviceModel().setSelected(false);
						                        device.disconnect();
						                        
						                        try {
													Thread.sleep(300L);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
						                    
						                    dialog.dismiss();
						                    
						                    mHandler.postDelayed(new Runnable() {
												
												@Override
												public void run() {
													// Return to the settings screen
													Intent intent = new Intent(BeaconActionSelectActivity.this,
															SettingActivity.class);
													// CLEAR_TOP closes the activities above an existing
													// SettingActivity in the task and brings that
													// instance back.
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
													finish();
												}
											}, 200L);
						                    
						                }
									}).setNegativeButton(R.string.beacon_config_complete_know,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();	
											
						                    mHandler.postDelayed(new Runnable() {
												
												@Override
												public void run() {
													// Return to the settings screen
													Intent intent = new Intent(BeaconActionSelectActivity.this,
															SettingActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
													finish();
												}
											}, 200L);
										}
							}).create();
				        
						dialog.show();
					}
				}, 300L);
			}
		});
		
		turnonLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Either row makes save clickable again after onResume disabled it, and swaps the
				// two selection icons.
				isTurnOnSelected = true;
				saveTextView.setClickable(true);
				saveTextView.setTextColor(getResources().getColor(R.color.global_white));
				turnonImageView.setImageResource(R.drawable.selected_state);
				turnoffImageView.setImageResource(R.drawable.unselected_state);
			}
		});
		
		turnoffLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isTurnOnSelected = false;
				saveTextView.setClickable(true);
				saveTextView.setTextColor(getResources().getColor(R.color.global_white));
				turnoffImageView.setImageResource(R.drawable.selected_state);
				turnonImageView.setImageResource(R.drawable.unselected_state);
			}
		});
		
		backImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Must run before the delayed block below, which loops over devices and uses
		// beaconAddress.
		initDevices();
		
		// Posted with a 1.5 s delay, so the connects that initDevices posts to this same handler
		// run first. Each light then gets beacon notifications enabled, a settings query and an
		// event query for this beacon, 300 ms apart.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				for (DrasanexDevice device : devices) {
					device.enableNotification(BLEServiceType.BEACON_NOTIFICATION);
					
					try {								
						Thread.sleep(300L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					device.write(BLECMDGenerator.getBeaconSettingQueryCommand());
					
					try {								
						Thread.sleep(300L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					device.write(BLECMDGenerator.getBeaconEventQueryCommand("B0",beaconAddress));
					
					try {								
						Thread.sleep(300L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			}
		}, 1500L);
		
		
	}
	
	/**
	 * Collects the target lights and computes beaconAddress. With a beacon extra, the lights are
	 * the device ids in the first field of each details entry. Otherwise it takes the one light
	 * named by the record, and the address comes from the stored beacon whose id the record holds.
	 * Connected lights are added; disconnected or offline ones are added and a connect is posted;
	 * lights in any other state are skipped.
	 */
	private void initDevices() {
		if (intentIsBeaconModel() && !intentIsBeaconLightModel()) {
			CommonLogger.d(TAG, "Beacon Details is " + beaconModel.getDetails());
			CommonLogger.d(TAG, "Beacon Model Address is " + beaconModel.getAddress());
			
			// Reverse the MAC address byte order and pad it
			String[] addr = beaconModel.getAddress().split(":");
			StringBuffer beaconAddrBuffer = new StringBuffer();
			for (int i=addr.length-1;i>-1;i--) {
				beaconAddrBuffer.append(addr[i]);
			}
			
			beaconAddress = beaconAddrBuffer.toString() + "00000000";
			CommonLogger.d(TAG, "beaconAddress is " + beaconAddress);
			
			String[] beaconModelDetailsString = beaconModel.getDetails().split("!#");
			for (final String beaconModelDetails : beaconModelDetailsString) {
				String[] beaconDetails = beaconModelDetails.split("%&");
				
				CommonLogger.d(TAG, "Beacon Details Device ID is " + beaconDetails[0]);
				for (final DrasanexDevice yd : ServiceManager.getContentService().getLightList()) {
					
					CommonLogger.d(TAG, "LightList Device Id is " + yd.getDeviceModel().getId());
					// Integer.parseInt throws NumberFormatException if the first field of an entry
					// is not a number.
					if (yd.getDeviceModel().getId() == Integer.parseInt(beaconDetails[0])) {
						CommonLogger.d(TAG, "Connect Device - " + beaconDetails[0]);
						if (yd.getConnState() == ConnState.CONNECTED) {
							devices.add(yd);
						} else if (yd.getConnState() == ConnState.DISCONNECTED || yd.getConnState() == ConnState.OFFLINE) {
							devices.add(yd);
							// The connect runs later on the main looper, not inside this loop.
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									yd.connect();
									
									try {
										Thread.sleep(300L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							});
						}
						
					}
				}
			}
		} else {
			BeaconModel beaconModel = null;
			
			// Finds the beacon this record points to by id; if none matches, no address is
			// computed and no lights are added.
			for (BeaconModel bm : ServiceManager.getContentService().getBeaconList()) {
				if (bm.getId() == beaconLightModel.getBeaconModelId()) {
					beaconModel = bm;
					break;
				}
			}
			
			if (beaconModel != null) {
				CommonLogger.d(TAG, "Beacon Model Address is " + beaconModel.getAddress());
				String[] addr = beaconModel.getAddress().split(":");
				StringBuffer beaconAddrBuffer = new StringBuffer();
				for (int i=addr.length-1;i>-1;i--) {
					beaconAddrBuffer.append(addr[i]);
				}
				
				beaconAddress = beaconAddrBuffer.toString() + "00000000";
				CommonLogger.d(TAG, "beaconAddress is " + beaconAddress);
				
				for (final DrasanexDevice yd : ServiceManager.getContentService().getLightList()) {
					if (yd.getDeviceModel().getId() == beaconLightModel.getDeviceModelId()) {
						
						if (yd.getConnState() == ConnState.CONNECTED) {
							devices.add(yd);
						} else if (yd.getConnState() == ConnState.DISCONNECTED || yd.getConnState() == ConnState.OFFLINE) {
							devices.add(yd);
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									yd.connect();
									
									try {
										Thread.sleep(300L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				}
			}

		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so save stays unclickable and greyed until a turn-on or turn-off
		// row is tapped.
		saveTextView.setClickable(false);
		saveTextView.setTextColor(getResources().getColor(R.color.dialog_btn_disable));
		
		
	}
	
	/**
	 * True when the activity was started with a BeaconModel under beacon_intent_key.
	 */
	private boolean intentIsBeaconModel() {
		return (beaconModel!=null && (beaconModel instanceof BeaconModel));
	}
	
	private boolean intentIsBeaconLightModel() {
		return (beaconLightModel!=null && (beaconLightModel instanceof BeaconLightModel));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ServiceManager.getNetworkService().removeNotificationEventHandler(this);
		// The connects and queries posted in onCreate do not outlive the screen.
		mHandler.removeCallbacksAndMessages(null);
	}
	

	/**
	 * Only beacon notifications are used. The first four characters are dropped, and the rest is
	 * stored under the light's MAC unless it equals the twenty-zero string, so such a reply never
	 * overwrites an earlier value.
	 */
	@Override
	public void onNotify(BLEResponse response) {
		if (response.getType() == BLEServiceType.BEACON_NOTIFICATION) {
			CommonLogger.d(TAG, "Beacon Notify Response Addr- " + response.getMacAddress() + ", value-" + response.getValue());
			
			String value = response.getValue();
			
			if (!value.substring(4).equalsIgnoreCase("00000000000000000000")) {
				
				beaconNotifyMap.put(response.getMacAddress(), value.substring(4));
			}
		}
	}
	
	/**
	 * Matches by address, ignoring case, not by id.
	 */
	private boolean isBeaconStored(BeaconModel beaconModel) {
		boolean isStored = false;
		
		List<BeaconModel> beaconModelList = ServiceManager.getContentService().getBeaconList();
		for (BeaconModel bm : beaconModelList) {
			if (bm.getAddress().equalsIgnoreCase(beaconModel.getAddress())) {
				isStored = true;
				break;
			}
		}
		
		return isStored;
	}
	
	/**
	 * True only if one stored beacon both has the record's beacon id and shares the given beacon's
	 * address.
	 */
	private boolean isLightFromSameBeaconModel(BeaconModel beaconModel, BeaconLightModel beaconLightModel) {
		boolean isSame = false;
		
		List<BeaconModel> beaconModelList = ServiceManager.getContentService().getBeaconList();

		for (BeaconModel bm : beaconModelList) {
			if (bm.getId() == beaconLightModel.getBeaconModelId() && bm.getAddress().equalsIgnoreCase(beaconModel.getAddress())) {
				isSame = true;
				break;
			}
		}
		
		return isSame;
	}
	
	/**
	 * Each record's device model id is turned into a MAC through the light list, and that MAC is
	 * compared with the device's.
	 */
	private boolean isBeaconLightStored(DrasanexDevice device) {
		boolean isStored = false;
		
		List<BeaconLightModel> beaconLightModelList = ServiceManager.getContentService().getBeaconLightList();
		for (BeaconLightModel beaconLight : beaconLightModelList) {
			if (getBeaconLightAddress(beaconLight).equalsIgnoreCase(device.getDeviceModel().getAddress())) {
				isStored = true;
				break;
			}
		}
		
		return isStored;
	}
	
	/**
	 * Returns the MAC of the stored light whose device model id matches the record, or an empty
	 * string if none matches.
	 */
	private String getBeaconLightAddress(BeaconLightModel beaconLightModel) {
		String address = "";
		
		List<DrasanexDevice> devices = ServiceManager.getContentService().getLightList();
		for (DrasanexDevice device : devices) {
			if (device.getDeviceModel().getId() == beaconLightModel.getDeviceModelId()) {
				address = device.getDeviceModel().getAddress();
				break;
			}
		}
		
		return address;
	}
	
	/**
	 * Uses the same matching as isBeaconLightStored, returning the first matching record or null.
	 */
	private BeaconLightModel getBeaconLightByDrasanexDevice(DrasanexDevice device) {
		BeaconLightModel beaconLightModel = null;
		
		List<BeaconLightModel> beaconLightModelList = ServiceManager.getContentService().getBeaconLightList();
		for (BeaconLightModel beaconLight : beaconLightModelList) {
			if (getBeaconLightAddress(beaconLight).equalsIgnoreCase(device.getDeviceModel().getAddress())) {
				beaconLightModel = beaconLight;
				break;
			}
		}
		
		return beaconLightModel;
	}
	
	/**
	 * Returns the first stored beacon with the same address, or null; save calls it only after
	 * isBeaconStored has found a match.
	 */
	private BeaconModel getStoredBeaconModel(BeaconModel beaconModel) {
		BeaconModel storedBeaconModel = null;
		
		List<BeaconModel> beaconModelList = ServiceManager.getContentService().getBeaconList();
		for (BeaconModel bm : beaconModelList) {
			if (bm.getAddress().equalsIgnoreCase(beaconModel.getAddress())) {
				storedBeaconModel = bm;
				break;
			}
		}
		
		return storedBeaconModel;
	}
}
