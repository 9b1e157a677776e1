/*
 * Stand-in for a lamp (a Bluetooth LE light, a device that is not rebuilt): a plain stand-in on
 * Robolectric's Bluetooth shadows, for the README's start and the tests. It advertises under its
 * product name, accepts a GATT connection, offers the main service with the characteristics of
 * BLEServiceType (each with the 0x2902 descriptor), keeps what the app writes to it and answers the
 * app's queries from the state that the app's own commands gave it.
 */
package com.drasanex.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Handler;
import android.os.Looper;

import com.drasanex.common.models.enums.BLEServiceType;
import com.drasanex.common.utils.ByteArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Lamp {

    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISING_INTERVAL = 1000;
    private static final long CONNECTION_TIMEOUT = 5000;
    private static final int CONNECTION_FAILED = 133;
    /** Advertising data: a local name and the 16-bit service UUID, padded with zeros. */
    private static final int ADVERTISING_LENGTH = 31;

    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private final BluetoothGattService service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<BLEServiceType> notifying = Collections.synchronizedSet(new HashSet<BLEServiceType>());
    /** Every write the lamp received, as "TYPE value", oldest first. */
    public final List<String> writes = Collections.synchronizedList(new ArrayList<String>());
    /** Real ms the lamp takes over a write; as on a real link, a write made meanwhile is rejected. */
    public long writeTime;

    private boolean inRange = true;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private String colour = "255,255,255,100";
    private boolean off;
    private String delay = "0,1";
    private boolean flowing;
    /** The wristband the lamp answers (its source id), all zeros for none. */
    private String beacon = "00000000000000000000";

    public Lamp(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        byte[] nameBytes = name.getBytes();
        scanRecord = new byte[ADVERTISING_LENGTH];
        scanRecord[0] = (byte) (nameBytes.length + 1);
        scanRecord[1] = 0x09;
        System.arraycopy(nameBytes, 0, scanRecord, 2, nameBytes.length);
        scanRecord[nameBytes.length + 2] = 3;
        scanRecord[nameBytes.length + 3] = 0x02;
        scanRecord[nameBytes.length + 4] = (byte) 0xf0;
        scanRecord[nameBytes.length + 5] = (byte) 0xff;
        service = new BluetoothGattService(UUID.fromString(BLEServiceType.MAIN.getUuid()),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BLEServiceType type : BLEServiceType.values()) {
            if (type == BLEServiceType.MAIN) {
                continue;
            }
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                    UUID.fromString(type.getUuid()),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        handler.post(advertising);
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** A lamp out of range neither advertises nor accepts a connection. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        handler.removeCallbacks(advertising);
        if (inRange) {
            handler.post(advertising);
        }
    }

    /** The latest value written on the given characteristic, or null. */
    public String last(BLEServiceType type) {
        synchronized (writes) {
            for (int i = writes.size() - 1; i >= 0; i--) {
                if (writes.get(i).startsWith(type + " ")) {
                    return writes.get(i).substring(type.toString().length() + 1);
                }
            }
        }
        return null;
    }

    /** Sends a notification on the given characteristic, if the app enabled it. */
    public void notifyApp(final BLEServiceType type, final String value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt == null || !notifying.contains(type)) {
                    return;
                }
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(type.getUuid()));
                if (type == BLEServiceType.BEACON_NOTIFICATION) {
                    characteristic.setValue(ByteArrayUtils.HexString2Bytes(value));
                } else {
                    characteristic.setValue(value);
                }
                app.onCharacteristicChanged(gatt, characteristic);
            }
        });
    }

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
                    shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                callback.onLeScan(device, -60, scanRecord);
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL);
        }
    };

    private void onNewGattConnection(final BluetoothGatt newGatt) {
        if (!inRange) {
            // As a real attempt to reach an absent device, it fails after a while.
            final BluetoothGattCallback callback = shadowOf(newGatt).getGattCallback();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectionStateChange(newGatt, CONNECTION_FAILED, BluetoothProfile.STATE_DISCONNECTED);
                }
            }, CONNECTION_TIMEOUT);
            return;
        }
        app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new Link());
        shadowOf(newGatt).addDiscoverableService(service);
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            shadowOf(newGatt).allowCharacteristicNotification(characteristic);
        }
        gatt = newGatt;
        notifying.clear();
        handler.post(new Runnable() {
            @Override
            public void run() {
                shadowOf(newGatt).notifyConnection(device.getAddress());
            }
        });
    }

    private void onWrite(BLEServiceType type, byte[] bytes) {
        String value = type == BLEServiceType.BEACON ? ByteArrayUtils.bytesToHex(bytes)
                : ByteArrayUtils.toStringValue(bytes);
        writes.add(type + " " + value);
        String trimmed = value.replaceAll(",+$", "");
        switch (type) {
            case CONTROL:
                if (trimmed.startsWith("SWITCH")) {
                    off = trimmed.equals("SWITCH 0");
                } else {
                    colour = trimmed;
                    off = false;
                }
                break;
            case STATE_QUERY:
                notifyApp(BLEServiceType.STATE_NOTIFICATION, off ? "SWITCH 0" : colour);
                break;
            case DELAY:
                delay = trimmed;
                break;
            case DELAY_QUERY:
                notifyApp(BLEServiceType.DELAY_NOTIFICATION, "RTB " + delay);
                break;
            case COLORFLOW:
                if (trimmed.startsWith("CB")) {
                    flowing = true;
                } else if (trimmed.startsWith("CE")) {
                    flowing = false;
                }
                break;
            case COLORFLOW_QUERY:
                if (flowing) {
                    notifyApp(BLEServiceType.COLORFLOW_NOTIFICATION, "CF");
                }
                break;
            case BEACON:
                // "01"/"02" add/delete a source (type, 10-byte id, ...), "03" asks for the stored one.
                if (value.startsWith("01")) {
                    beacon = value.substring(4, 24);
                } else if (value.startsWith("02") && value.substring(4, 24).equals(beacon)) {
                    beacon = "00000000000000000000";
                } else if (value.startsWith("03")) {
                    notifyApp(BLEServiceType.BEACON_NOTIFICATION, "03B0" + beacon);
                }
                break;
            default:
                break;
        }
    }

    /** Passes the connection's events on to the app and lets the lamp see its writes. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (writeTime > 0) {
                shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
                try {
                    Thread.sleep(writeTime);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
            }
            onWrite(BLEServiceType.getServiceType(characteristic.getUuid().toString()), characteristic.getValue());
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying.add(BLEServiceType.getServiceType(descriptor.getCharacteristic().getUuid().toString()));
            app.onDescriptorWrite(g, descriptor, status);
        }
    }
}
