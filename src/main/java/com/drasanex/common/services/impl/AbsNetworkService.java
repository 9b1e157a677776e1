package com.drasanex.common.services.impl;

import android.bluetooth.BluetoothDevice;

import com.drasanex.common.events.IConnectionEventDispatcher;
import com.drasanex.common.events.IConnectionEventHandler;
import com.drasanex.common.events.INotificationEventDispatcher;
import com.drasanex.common.events.INotificationEventHandler;
import com.drasanex.common.events.IScanEventDispatcher;
import com.drasanex.common.events.IScanEventHandler;
import com.drasanex.common.models.BLEResponse;
import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.services.IBaseService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base for the transport service that owns the scan, notification and connection handler
 * registries.
 */
public abstract class AbsNetworkService implements IBaseService, IScanEventDispatcher,
        INotificationEventDispatcher, IConnectionEventDispatcher {

    private static final String TAG = AbsNetworkService.class.getSimpleName();

    /**
     * All three registries are copy-on-write lists created once in the constructor and never
     * reassigned. Dispatch loops read a snapshot, so handlers can unregister themselves from
     * inside a callback.
     */
    protected final CopyOnWriteArrayList<IScanEventHandler> scanEventHandlers;
    protected final CopyOnWriteArrayList<INotificationEventHandler> notificationEventHandlers;
    protected final CopyOnWriteArrayList<IConnectionEventHandler> connectionEventHandlers;

    public AbsNetworkService() {
        scanEventHandlers = new CopyOnWriteArrayList<>();
        notificationEventHandlers = new CopyOnWriteArrayList<>();
        connectionEventHandlers = new CopyOnWriteArrayList<>();
    }

    /**
     * Add a {@link com.drasanex.common.events.IConnectionEventHandler} to track
     * the connection events.
     *
     * @param handler {@link com.drasanex.common.events.IConnectionEventHandler}
     * @return {@code true} if the handler was added, otherwise {@code false} (null or duplicate).
     */
    @Override
    public boolean addConnectionEventHandler(IConnectionEventHandler handler) {
        // Duplicates and null are rejected, so each connection handler gets each event once.
        boolean result = false;

        if (connectionEventHandlers != null) {
            if (handler != null) {
                if (!connectionEventHandlers.contains(handler)) {
                    result = connectionEventHandlers.add(handler);
                }
            }
        }

        return result;
    }

    /**
     * Remove a {@link com.drasanex.common.events.IConnectionEventHandler} in order not track
     * the connection events.
     *
     * @param handler {@link com.drasanex.common.events.IConnectionEventHandler}
     * @return {@code true} if the handler was removed, otherwise {@code false} (null or not found).
     */
    @Override
    public boolean removeConnectionEventHandler(IConnectionEventHandler handler) {
        boolean result = false;

        if (connectionEventHandlers != null) {
            if (handler != null) {
                // Returns false when the handler was not registered, and leaves the list
                // unchanged.
                result = connectionEventHandlers.remove(handler);
            }
        }

        return result;
    }

    /**
     * Add a {@link INotificationEventHandler} to track the notification events.
     *
     * @param handler {@link INotificationEventHandler}
     * @return {@code true} if the handler was added, otherwise {@code false} (null or duplicate).
     */
    @Override
    public boolean addNotificationEventHandler(INotificationEventHandler handler) {
        // Duplicates and null are rejected, so each notification handler gets each response once.
        boolean result = false;

        if (notificationEventHandlers != null) {
            if (handler != null) {
                if (!notificationEventHandlers.contains(handler)) {
                    result = notificationEventHandlers.add(handler);
                }
            }
        }

        return result;
    }

    /**
     * Remove a {@link INotificationEventHandler} in order not track the notification events.
     *
     * @param handler {@link INotificationEventHandler}
     * @return {@code true} if the handler was removed, otherwise {@code false} (null or not found).
     */
    @Override
    public boolean removeNotificationEventHandler(INotificationEventHandler handler) {
        boolean result = false;

        if (notificationEventHandlers != null) {
            if (handler != null) {
                // Returns false when the handler was not registered, and leaves the list
                // unchanged.
                result = notificationEventHandlers.remove(handler);
            }
        }

        return result;
    }

    /**
     * Add a {@link IScanEventHandler} to track the scan events.
     *
     * @param handler {@link IScanEventHandler}
     * @return {@code true} if the handler was added, otherwise {@code false} (null or duplicate).
     */
    @Override
    public boolean addScanEventHandler(IScanEventHandler handler) {
        // Duplicates and null are rejected, so each scan handler sees each found device once.
        boolean result = false;

        if (scanEventHandlers != null) {
            if (handler != null) {
                if (!scanEventHandlers.contains(handler)) {
                    result = scanEventHandlers.add(handler);
                }
            }
        }

        return result;
    }

    /**
     * Remove a {@link IScanEventHandler} in order not track the scan events.
     *
     * @param handler {@link IScanEventHandler}
     * @return {@code true} if the handler was removed, otherwise {@code false} (null or not found).
     */
    @Override
    public boolean removeScanEventHandler(IScanEventHandler handler) {
        boolean result = false;

        if (scanEventHandlers != null) {
            if (handler != null) {
                // Returns false when the handler was not registered, and leaves the list
                // unchanged.
                result = scanEventHandlers.remove(handler);
            }
        }

        return result;
    }

    /**
     * Start scan.
     */
    public abstract void startScan();

    /**
     * Stop scan.
     */
    public abstract void stopScan();

    /**
     * When device founded.
     *
     * @param device {@link DrasanexDevice}
     */
    public abstract void onDeviceFounded(DrasanexDevice device);

    /**
     * When device get notification.
     *
     * @param response {@link BLEResponse}
     */
    public abstract void onNotify(BLEResponse response);

    /**
     * When device disconnected.
     *
     * @param device {@link DrasanexDevice}
     */
    public abstract void onDisconnected(DrasanexDevice device);

    /**
     * When device connecting.
     *
     * @param device {@link DrasanexDevice}
     */
    public abstract void onConnecting(DrasanexDevice device);

    /**
     * When device connected.
     *
     * @param device {@link DrasanexDevice}
     */
    public abstract void onConnected(DrasanexDevice device);

    /**
     * When device offline.
     *
     * @param device {@link DrasanexDevice}
     */
    public abstract void onOffline(DrasanexDevice device);

    /**
     * When device connection state changed.
     *
     * @param device {@link DrasanexDevice}
     */
    public abstract void onConnectionStateChanged(DrasanexDevice device);

    /**
     * Get remote device.
     *
     * @param deviceAddress bluetooth device address.
     * @return BluetoothDevice {@link android.bluetooth.BluetoothDevice}
     */
    public abstract BluetoothDevice getRemoteDevice(String deviceAddress);

    /**
     * Is ble adapter enabled.
     *
     * @return {@code true} is enabled, otherwise {@code false}.
     */
    public abstract boolean isAdapterEnabled();
}
