/*
 * Sorts Bluetooth LE scan results into product types and turns each recognised device into a
 * DrasanexDevice passed to the registered scan handlers. The scan callback first tests the
 * advertised device name; when the platform gives no name, it parses the raw scan record and tests
 * the local name, then the service UUID. Each recognised address is also appended to the content
 * service's online-address buffer, which ServiceManager's refresh task clears and later reads. The
 * connection and notification methods only fan events out to the handler lists inherited from
 * AbsNetworkService.
 */
package com.drasanex.common.services.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.drasanex.common.CommonApplication;
import com.drasanex.common.CommonLogger;
import com.drasanex.common.events.IConnectionEventHandler;
import com.drasanex.common.events.INotificationEventHandler;
import com.drasanex.common.events.IScanEventHandler;
import com.drasanex.common.models.BLEDevice;
import com.drasanex.common.models.BLEResponse;
import com.drasanex.common.models.BLEScanRecord;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.models.enums.NetworkType;
import com.drasanex.common.models.enums.ProductType;
import com.drasanex.common.utils.BLECMDParser;

@SuppressLint("NewApi")
public class NetworkBLEService extends AbsNetworkService{
	private static final String TAG = NetworkBLEService.class.getSimpleName();
	
	private BluetoothAdapter adapter;
	private Context mContext;
	/**
	 * One callback instance is kept in a field because stopLeScan must receive the same object
	 * that startLeScan registered.
	 */
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Devices left as OTHERS are dropped at the end of the callback and never reported.
			ProductType pt = ProductType.OTHERS;
			String deviceName = device.getName();
			if(deviceName != null){
				CommonLogger.d(TAG, "Start Device Name Check, Name - " + deviceName);
				// Each test is a case-insensitive substring match, so "MyDrasanexBlu" sets both
				// the drasanex and blu flags.
				boolean contain_drasanex = deviceName.toLowerCase().contains("drasanex");
				boolean contain_blu = deviceName.toLowerCase().contains("blu");
				boolean contain_ii = deviceName.toLowerCase().contains("ii");
				boolean contain_strip = deviceName.toLowerCase().contains("strip");
				
				// Branch order matters: the first match wins. The "ii" test must come before the
				// plain "blu" test, or BlueII names would be classed BLUE. The strip test is
				// reached only when none of the drasanex branches match.
				if(contain_drasanex && contain_blu && contain_ii){
					CommonLogger.d(TAG, "deviceName Process - BlueII");
					pt = ProductType.BLUEII;
				}else if(contain_drasanex && contain_blu && !contain_ii){
					CommonLogger.d(TAG, "deviceName Process - Blue");
					pt = ProductType.BLUE;
				}else if(contain_drasanex && !contain_blu && !contain_ii){
					CommonLogger.d(TAG, "deviceName Process - Blue");
					pt = ProductType.BLUE;
				}else if(contain_strip){
					CommonLogger.d(TAG, "deviceName Process - Strips");
					pt = ProductType.BLUESTRIPS;
				}else{
					CommonLogger.d(TAG, "deviceName Process - Others");
					pt = ProductType.OTHERS;
				}
			}else{
				// Reached only when the device has no name, so the same word tests run on the
				// local name parsed from the advertisement bytes.
				BLEScanRecord bleSr = BLECMDParser.getBLEScanRecord(scanRecord);
				String localName = bleSr.getLocalName().toLowerCase();
				String serviceUuid = bleSr.getServiceUuid();
				CommonLogger.d(TAG, "Start Local Name Check, Name - " + localName);
				boolean contain_drasanex = localName.contains("drasanex");
				boolean contain_blu = localName.contains("blu");
				boolean contain_ii = localName.contains("ii");
				boolean contain_strip = localName.contains("strip");

				if(contain_drasanex && contain_blu && contain_ii){
					CommonLogger.d(TAG, "localName Process - BlueII");
					pt = ProductType.BLUEII;
				}else if(contain_drasanex && contain_blu && !contain_ii){
					CommonLogger.d(TAG, "localName Process - Blue");
					pt = ProductType.BLUE;
				}else if(contain_drasanex && !contain_blu && !contain_ii){
					CommonLogger.d(TAG, "localName Process - Blue");
					pt = ProductType.BLUE;
				}else if(contain_strip){
					CommonLogger.d(TAG, "localName Process - Strips");
					pt = ProductType.BLUESTRIPS;
				}else if(serviceUuid.equalsIgnoreCase("fff0") || serviceUuid.equalsIgnoreCase("f0ff")){
					CommonLogger.d(TAG, "ServiceUuid Process - Blue");
					pt = ProductType.BLUE;
				}else{
					CommonLogger.d(TAG, "LocalName ServiceUuid Process - Others");	
					pt = ProductType.OTHERS;
				}
			}

			
			if(pt != ProductType.OTHERS){
				DrasanexDevice yd = new BLEDevice();
				yd.setBluetoothDevice(device);
				yd.getDeviceModel().setAddress(device.getAddress());
				// The model name is the product type's value, not the advertised name, so every
				// device of one type gets the same display name.
				yd.getDeviceModel().setName(pt.getValue());
				yd.getDeviceModel().setSelected(false);
				// Product and network types are stored as enum ordinals, so reordering either enum
				// changes the meaning of stored values.
				yd.getDeviceModel().setProductType(pt.ordinal());
				yd.getDeviceModel().setNetworkType(NetworkType.BLUETOOTH_LE.ordinal());
				//确认Scan到的设备，保存它的地址
				ServiceManager.getContentService().getOnLineDeviceAddress().append(device.getAddress() + ";");
				NetworkBLEService.this.onDeviceFounded(yd);
			}
		}
	};
	
	/**
	 * Fetches the adapter once from the application context's BluetoothManager; every later scan,
	 * lookup and enabled check uses this adapter.
	 */
	public NetworkBLEService(){
		mContext = CommonApplication.getContext();
		BluetoothManager bleManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = bleManager.getAdapter();
	}
	@Override
	public boolean start() {
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}

	@Override
	public void startScan() {
		adapter.startLeScan(scanCallback);
	}

	@Override
	public void stopScan() {
		adapter.stopLeScan(scanCallback);
	}

	@Override
	public BluetoothDevice getRemoteDevice(String bleAddress) {
		return adapter.getRemoteDevice(bleAddress);
	}
	
	@Override
	public void onDisconnected(DrasanexDevice device) {
		for(IConnectionEventHandler handler : connectionEventHandlers){
			handler.onDisconnected(device);
		}
	}

	@Override
	public void onConnected(DrasanexDevice device) {
		for(IConnectionEventHandler handler : connectionEventHandlers){
			handler.onConnected(device);
		}		
	}

	@Override
	public void onConnecting(DrasanexDevice device) {
		for(IConnectionEventHandler handler : connectionEventHandlers){
			handler.onConnecting(device);
		}		
	}

	@Override
	public void onOffline(DrasanexDevice device) {
		for(IConnectionEventHandler handler : connectionEventHandlers){
			handler.onOffline(device);
		}		
	}

	@Override
	public void onConnectionStateChanged(DrasanexDevice device) {
		for(IConnectionEventHandler handler : connectionEventHandlers){
			handler.onConnectionStateChanged(device);
		}		
	}

	
	@Override
	public void onDeviceFounded(DrasanexDevice device) {
		for(IScanEventHandler handler : this.scanEventHandlers){
			handler.onDeviceFounded(device);
		}		
	}

	@Override
	public void onNotify(BLEResponse bleResponse) {
		// The debug line is written once per handler, so nothing is logged when no handler is
		// registered.
		for(INotificationEventHandler handler : notificationEventHandlers){
			CommonLogger.d(TAG, "onNotify Dispatching ......");
			handler.onNotify(bleResponse);
		}
	}
	@Override
	public boolean isAdapterEnabled() {
		return adapter.isEnabled();
	}

}
