/*
 * Stand-in for the "Bong" wristband (a Bluetooth LE beacon, a device that is not rebuilt): a plain
 * stand-in on Robolectric's Bluetooth shadows, for the tests. It advertises under a name holding
 * "bong", with a scan record whose bytes 21 to 26 carry its MAC (as BeaconSearchActivity reads it).
 */
package com.drasanex.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class Wristband {

    private static final String NAME = "Bong II";
    private static final long ADVERTISING_INTERVAL = 1000;
    private static final int ADVERTISING_LENGTH = 31;
    private static final int MAC_OFFSET = 21;

    private final BluetoothDevice device;
    private final byte[] scanRecord = new byte[ADVERTISING_LENGTH];
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Wristband(String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        // Flags, the complete local name, then manufacturer data that ends with the MAC.
        scanRecord[0] = 2;
        scanRecord[1] = 0x01;
        scanRecord[2] = 0x06;
        byte[] name = NAME.getBytes();
        scanRecord[3] = (byte) (name.length + 1);
        scanRecord[4] = 0x09;
        System.arraycopy(name, 0, scanRecord, 5, name.length);
        int at = 5 + name.length;
        scanRecord[at] = (byte) (MAC_OFFSET + 6 - at - 1);
        scanRecord[at + 1] = (byte) 0xff;
        String[] parts = address.split(":");
        for (int i = 0; i < parts.length; i++) {
            scanRecord[MAC_OFFSET + i] = (byte) Integer.parseInt(parts[i], 16);
        }
        handler.post(advertising);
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
}
