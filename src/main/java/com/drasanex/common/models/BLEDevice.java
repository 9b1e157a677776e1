/*
 * Drives one Bluetooth LE peripheral over GATT. connect starts an asynchronous connection whose
 * callback reports each state change to the network service and discovers the main service. Only
 * after discovery succeeds does it store the gatt and the service, so write and enableNotification
 * return early until then. write runs each command on its own thread, and the writing semaphore
 * lets one characteristic write run at a time. Incoming notifications are decoded in
 * onCharacteristicChanged and sent to the network service as a BLEResponse through notify.
 */
package com.drasanex.common.models;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.drasanex.common.CommonLogger;
import com.drasanex.common.models.enums.BLEServiceType;
import com.drasanex.common.models.enums.ConnState;
import com.drasanex.common.services.impl.ServiceManager;
import com.drasanex.common.utils.ByteArrayUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Silences lint's API-level check; the GATT classes used here exist only from Android API level
 * 18.
 */
@SuppressLint("NewApi")
public class BLEDevice extends DrasanexDevice {
	private static final String TAG=BLEDevice.class.getSimpleName();
	private Context mContext;
	/**
	 * Standard Bluetooth client characteristic configuration descriptor. Writing the
	 * notification-enable value to it asks the peripheral to send notifications.
	 */
	private static final String UUID_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	/**
	 * Returns at once. The state is CONNECTING and the network service is told before any link
	 * exists; every later outcome arrives on a Bluetooth callback thread. autoConnect false makes
	 * a direct attempt instead of waiting for the device to appear.
	 */
	@Override
	public void connect() {
		CommonLogger.d(TAG, "Connect Gatt to "+this.getBluetoothDevice().getAddress()+"......");
		setConnState(ConnState.CONNECTING);
		ServiceManager.getNetworkService().onConnecting(BLEDevice.this);
		getBluetoothDevice().connectGatt(mContext, false,
				new BluetoothGattCallback() {
					@Override
					public void onConnectionStateChange(BluetoothGatt gatt,
							int status, int newState) {
						super.onConnectionStateChange(gatt, status, newState);
						CommonLogger.d(TAG, "Gatt Status is "+status+", Conn State is "+newState);
						// Only a connected state with success status counts. A connection with an
						// error status, or a later drop of an established link, takes the failure
						// branch.
						if (newState == BluetoothProfile.STATE_CONNECTED&&status==BluetoothGatt.GATT_SUCCESS) {
							CommonLogger.d(TAG, "Gatt Connect Success, Start to discoverServices");
							setConnState(ConnState.CONNECTED);
							ServiceManager.getNetworkService().onConnected(BLEDevice.this);
							// mBluetoothGatt is still unset here and is stored only once discovery
							// succeeds, so commands sent in between fail at the null check.
							gatt.discoverServices();
						}else{
							// The callback's gatt is closed even when discovery never stored it.
							// Nulling the field makes later writes and notification requests
							// return early.
							gatt.close();
							if (mBluetoothGatt!=null) {
								mBluetoothGatt.close();
								mBluetoothGatt=null;
							}
							CommonLogger.d(TAG, "Gatt Connect Failed.. Close it..");
							setConnState(ConnState.DISCONNECTED);
							ServiceManager.getNetworkService().onDisconnected(BLEDevice.this);
						}
					}

					@Override
					public void onServicesDiscovered(BluetoothGatt gatt,
							int status) {
						super.onServicesDiscovered(gatt, status);
						if (status == BluetoothGatt.GATT_SUCCESS) {
							mBluetoothGatt=gatt;
							// Looks up the main service by the UUID string from
							// BLEServiceType.MAIN; UUID.fromString throws IllegalArgumentException
							// on a malformed string.
							BluetoothGattService drasanexService = gatt
									.getService(UUID.fromString(BLEServiceType.MAIN
											.getUuid()));
							if (drasanexService != null) {
								for (BluetoothGattCharacteristic characteristic : drasanexService
										.getCharacteristics()) {
									CommonLogger.d(TAG, "Get UUid <==========> "+characteristic.getUuid().toString());
									characters.put(characteristic.getUuid().toString(),
											characteristic);
								}
								mBluetoothGattService = drasanexService;
							}else{
								// Without the main service nothing can be written, so the link is
								// closed and reported as disconnected.
								gatt.close();
				            	setConnState(ConnState.DISCONNECTED);
								ServiceManager.getNetworkService().onDisconnected(BLEDevice.this);
							}
						}else{
							gatt.close();
			            	setConnState(ConnState.DISCONNECTED);
							ServiceManager.getNetworkService().onDisconnected(BLEDevice.this);
						}
					}

					@Override
					public void onCharacteristicChanged(BluetoothGatt gatt,
							BluetoothGattCharacteristic characteristic) {
						super.onCharacteristicChanged(gatt, characteristic);
						BLEServiceType bleServiceType=BLEServiceType.getServiceType(characteristic.getUuid().toString());
						String macAddress=gatt.getDevice().getAddress();
						String value;
						// Beacon notifications are raw bytes shown as hex text; every other type
						// goes through toStringValue.
						if (bleServiceType==BLEServiceType.BEACON_NOTIFICATION) {
							value=ByteArrayUtils.bytesToHex(characteristic.getValue());
						}else {
							value=ByteArrayUtils.toStringValue(characteristic.getValue());
						}
						CommonLogger.d(TAG, "Notification Service is "+bleServiceType.toString());
						CommonLogger.d(TAG, "Notification Source Address is "+macAddress);
						CommonLogger.d(TAG, "Notification CMD Value is "+value);
						// Qualified because inside this anonymous callback a bare notify would
						// resolve to Object.notify, which takes no argument, and would not
						// compile.
						BLEDevice.this.notify(new BLEResponse(bleServiceType,macAddress,value));
					}

					@Override
					public void onCharacteristicWrite(BluetoothGatt gatt,
							BluetoothGattCharacteristic characteristic,
							int status) {
						CommonLogger.d(TAG,"Write "+BLEServiceType.getServiceType(characteristic.getUuid().toString()).toString()+" Status = "+status);
						// A failed write closes the connection and reports it as disconnected.
						// Either way the next write may go; a late answer to a write that timed out adds
						// no second permit.
						if (writing.availablePermits() == 0) {
							writing.release();
						}
						if (status==BluetoothGatt.GATT_SUCCESS) {
							super.onCharacteristicWrite(gatt,
									characteristic, status);
						}else{
							gatt.close();
							mBluetoothGatt=null;
							setConnState(ConnState.DISCONNECTED);
							ServiceManager.getNetworkService().onDisconnected(BLEDevice.this);
						}
					}

					@Override
					public void onDescriptorWrite(BluetoothGatt gatt,
							BluetoothGattDescriptor descriptor,
							int status) {
						super.onDescriptorWrite(gatt, descriptor, status);
		    			// The result of enabling notifications is only logged; a failed descriptor
		    			// write is neither retried nor reported.
		    			CommonLogger.d(TAG,"Descripter "+BLEServiceType.getServiceType(descriptor.getUuid().toString()).toString()+"  Write Status "+status);	
					}
				});
	}
	
	/**
	 * Only requests disconnection; closing the gatt and reporting DISCONNECTED happen when
	 * onConnectionStateChange sees the new state. Before discovery succeeds, mBluetoothGatt is
	 * null, so only the cache is cleared.
	 */
	@Override
	public void disconnect() {
		CommonLogger.d(TAG, "Disconnect Method is Triggered...");
		if (mBluetoothGatt!=null) {
			mBluetoothGatt.disconnect();
		}
		characters.clear();
	}
	/**
	 * Null when discovery has not stored a service, or when the service has no characteristic with
	 * that UUID.
	 */
	private BluetoothGattCharacteristic getBluetoothGattCharacteristic(String uuid){
		return mBluetoothGattService!=null?mBluetoothGattService.getCharacteristic(UUID.fromString(uuid)):null;
	}
	/**
	 * Returns at once. Each command runs on a new thread, and the fair semaphore lets waiting
	 * threads go in the order they reached it.
	 */
	@Override
	public void write(final BLECommand command) {
		Thread writeThread=new Thread(new Runnable() {
			@Override
			public void run() {
				// One write at a time: the GATT rejects a write while another is pending, and the
				// characteristic's value is shared. onCharacteristicWrite lets the next one go; with
				// no answer, it goes after 500 ms.
				try {
					// The result is ignored, so after a timeout the thread writes without holding
					// a permit.
					writing.tryAcquire(500, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mBluetoothGatt==null) {
					CommonLogger.d(TAG, "mBluetoothGatt is Null, Command Write Failed ...");
					return;
				}
				BluetoothGattCharacteristic characteristic=getBluetoothGattCharacteristic(command.getType().getUuid());
				if (characteristic==null) {
					CommonLogger.d(TAG, "BluetoothGattCharacteristic is Null, Command Write Failed ...");
					return;
				}
				// BEACON command text is hex and is converted to raw bytes. Other types send the
				// text itself, which setValue(String) stores as its bytes.
				if (command.getType()==BLEServiceType.BEACON) {
					characteristic.setValue(ByteArrayUtils.HexString2Bytes(command.getValue()));
					CommonLogger.d(TAG, "Write Character,Type-"+command.getType().toString()+",CMD Bytes-["+ByteArrayUtils.bytesToHex(ByteArrayUtils.HexString2Bytes(command.getValue()))+"]");
				}else{
					characteristic.setValue(command.getValue());
					CommonLogger.d(TAG, "Write Character,Type-"+command.getType().toString()+",CMD String-["+command.getValue()+"]");
				}
				mBluetoothGatt.writeCharacteristic(characteristic);
				try {
					// Nothing follows the sleep, so it only delays this thread's exit; the spacing
					// between writes comes from the semaphore.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		writeThread.start();
	}
	/**
	 * Overload of Object.notify that takes an argument; it passes the response to the network
	 * service on the calling thread.
	 */
	@Override
	public void notify(BLEResponse response) {
		ServiceManager.getNetworkService().onNotify(response);
	}
	/**
	 * Characteristics of the main service, keyed by UUID string; filled on discovery and emptied
	 * by disconnect.
	 */
	private Map<String, BluetoothGattCharacteristic> characters = new HashMap<String, BluetoothGattCharacteristic>();
	/**
	 * Non-null only from successful discovery until a failed or dropped connection or a failed
	 * write. While it is null, writes and enableNotification return early.
	 */
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattService mBluetoothGattService;
	/**
	 * One permit shared by all write threads; fairness hands it out in arrival order.
	 */
	private final Semaphore writing = new Semaphore(1, true);
	/**
	 * Needs discovery to have succeeded. Both steps are required: setCharacteristicNotification
	 * routes incoming values to onCharacteristicChanged locally, and the descriptor write tells
	 * the peripheral to send them.
	 */
	@Override
	public void enableNotification(BLEServiceType bleServiceType) {
		if (mBluetoothGatt==null||mBluetoothGattService==null) {
			CommonLogger.d(TAG, "Enable Notification Failed, Gatt/Gatt Service is Null");
			return;
		}
		BluetoothGattCharacteristic characteristic=mBluetoothGattService.getCharacteristic(UUID.fromString(bleServiceType.getUuid()));
		mBluetoothGatt.setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor descriptor=characteristic.getDescriptor(UUID.fromString(UUID_CONFIG));
		if (descriptor==null) {
			CommonLogger.d(TAG, "Enable Notification Failed, Descripter is Null");
			return;
		}
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);	
		CommonLogger.d(TAG,BLEServiceType.getServiceType(characteristic.getUuid().toString()).toString()+" Enable Notification");
	}
}
