/*
 * Android bound service that owns the app's shared network and content services as static fields
 * and runs a Timer that checks whether saved lights can be reached. Each timer round clears the
 * online-address buffer; if any light is DISCONNECTED or OFFLINE it starts a BLE scan on the main
 * thread, and 8000 ms later marks each light that is neither connected nor connecting as
 * DISCONNECTED when the scan recorded its address, or OFFLINE otherwise, then notifies and stops
 * the scan. start() must run first so the getters return the shared instances built by
 * initAllServices.
 */
package com.drasanex.common.services.impl;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.drasanex.common.CommonLogger;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.models.enums.ConnState;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceManager extends Service {

	private static final String TAG = "ServiceManager";
	private static AbsNetworkService networkService;
	private static AbsContentService contentService;

	// 定时器，用于设备状态检测
	private static Timer mTimer;
	private static RefreshOnLineStateTimerTask mRefreshOnLineStateTimerTask;

	public class CommonBinder extends Binder {
		public ServiceManager getService() {
			return ServiceManager.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder whose getService returns this running instance.
		return new CommonBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CommonLogger.d(TAG, "ServiceManager onCreate() ...");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Timer.cancel also drops the scheduled refresh task, so no further rounds run after
		// destruction.
		if (mTimer != null) {
			mTimer.cancel();
			// Cleared as in stopRefreshConnStateTimerTask, so a later start builds a new Timer.
			mTimer = null;
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
				CommonLogger.d(TAG, "BLE Discovery Started ...");
			} else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
				CommonLogger.d(TAG, "BLE Discovery Finished ...");
			}
		}
	};

	public static void startRefreshConnStateTimerTask(long interval) {
		CommonLogger.d(TAG, "start RefreshConnStateTimerTask ...");
		// The null check makes repeated starts harmless: while a timer exists, a new call neither
		// adds a second task nor applies the new interval.
		if (mTimer == null) {
			mTimer = new Timer();
			mRefreshOnLineStateTimerTask = new RefreshOnLineStateTimerTask();
			// The first round runs after 10 ms and later rounds follow at the given interval, on
			// the Timer's background thread.
			mTimer.schedule(mRefreshOnLineStateTimerTask, 10, interval);
		}
	}

	public static void stopRefreshConnStateTimerTask() {
		CommonLogger.d(TAG, "stop RefreshConnStateTimerTask ...");
		if (mTimer != null) {
			// Both the task and the timer are cancelled and the field cleared, so the next start
			// builds a fresh Timer.
			mRefreshOnLineStateTimerTask.cancel();
			mTimer.cancel();
			mTimer = null;
		}
	}

	static class RefreshOnLineStateTimerTask extends TimerTask {
		private RefreshOnLineStateTimerTask() {
		}

		@Override
		public void run() {
			CommonLogger.d(TAG, "RefreshConnStateTimerTask is Running ...");
			// The delayed check below reuses this same list reference, so it sees the lights as
			// they are 8000 ms later.
			final List<DrasanexDevice> devices = getContentService().getLightList();
			// Clearing first means only addresses heard during this round's scan count; an address
			// found in the previous round does not keep a light marked DISCONNECTED.
			getContentService().getOnLineDeviceAddress().setLength(0);
			boolean isScanStarted = false;
			for (DrasanexDevice yd : devices) {
				// 存在断开或离线的设备时开始扫描
				if (yd.getConnState() == ConnState.DISCONNECTED || yd.getConnState() == ConnState.OFFLINE) {
					// The scan is posted to the main looper rather than started on the Timer
					// thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							getNetworkService().startScan();
							CommonLogger.d(TAG, "start scanning ...");
						}
					});
					isScanStarted = true;
					// One scan covers all lights, so the loop stops at the first light that needs
					// it.
					break;
				}
			}
			if (isScanStarted) {
				// The scan window is 8000 ms; with the 12000 ms interval set in start, it ends
				// before the next round clears the buffer.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

					@Override
					public void run() {
						for (DrasanexDevice yd : devices) {
							// 只处理除已连接和正在连接以外的状态
							if (yd.getConnState() != ConnState.CONNECTED && yd.getConnState() != ConnState.CONNECTING) {
								ConnState connState = ConnState.OFFLINE;
								String onLineDeviceAdress = getContentService().getOnLineDeviceAddress().toString().toLowerCase();
								// Both sides are lowercased, so a stored "AA:BB" matches the
								// scanned "aa:bb;".
								if (onLineDeviceAdress.contains(yd.getDeviceModel().getAddress().toLowerCase())) {
									connState = ConnState.DISCONNECTED;
								}
								// 重置当前状态为检测得出的状态
								yd.setConnState(connState);

								// 主动执行相应的通知
								switch (connState) {
								case OFFLINE:
									getNetworkService().onOffline(yd);
									break;
								case DISCONNECTED:
									getNetworkService().onDisconnected(yd);
									break;
								default:
									break;
								}

								CommonLogger.d(TAG, yd.getDeviceModel().getName() + " - " + yd.getDeviceModel().getAddress() + " is " + connState.toString());
							}
						}
						// Runs only in rounds that started a scan, after every light has been
						// classified.
						getNetworkService().stopScan();
					}
				}, 8000);
			}
		}
	}

	public static boolean start() {
		// Each call builds new network and content services, replacing any built earlier.
		initAllServices();
		startRefreshConnStateTimerTask(12000);
		boolean ret = true;
		// The non-short-circuit &= starts the content service even if the network service fails,
		// and the result is true only if both succeed.
		ret &= networkService.start();
		ret &= contentService.start();
		return ret;
	}

	public static boolean stop() {
		stopRefreshConnStateTimerTask();
		boolean ret = true;
		ret &= networkService.stop();
		ret &= contentService.stop();
		return ret;
	}

	private static void initAllServices() {
		CommonLogger.d(TAG, "init All Services Triggered ......");
		// 默认使用蓝牙
		networkService = new NetworkBLEService();
		contentService = new ContentService();
	}

	public static AbsNetworkService getNetworkService() {
		// When start has not run, each call returns a new NetworkBLEService that is never stored,
		// unlike getContentService, which keeps the one it creates.
		return networkService != null ? networkService : new NetworkBLEService();
	}

	public static AbsContentService getContentService() {
		if (contentService == null) {
			contentService = new ContentService();
		}
		return contentService;
	}
}
