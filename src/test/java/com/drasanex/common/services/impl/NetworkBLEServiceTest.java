/*
 * Feeds scan results into the network service's LE scan callbacks and checks how each light is
 * classified and reported. ServiceManager supplies both the network and the content service. After
 * startScan, see calls every callback registered on Robolectric's adapter directly, passing a
 * device, an RSSI of -60 and a built advertising record.
 */
package com.drasanex.common.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.drasanex.common.models.DrasanexDevice;
import com.drasanex.common.models.enums.ProductType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NetworkBLEServiceTest {

    private final List<String> found = new ArrayList<String>();

    @Test
    public void classifiesByNameThenByScanRecord() {
        AbsNetworkService network = ServiceManager.getNetworkService();
        // Each reported device is recorded as "address TYPE", with the type looked up by its
        // ordinal in ProductType.
        network.addScanEventHandler((DrasanexDevice device) -> found.add(device.getDeviceModel().getAddress() + " "
                + ProductType.values()[device.getDeviceModel().getProductType()]));
        network.startScan();

        see("00:00:00:00:00:01", "Drasanex BlueII", record("x", null));
        see("00:00:00:00:00:02", "Drasanex Blue", record("x", null));
        see("00:00:00:00:00:03", "DRASANEX", record("x", null));
        see("00:00:00:00:00:04", "Light Strip", record("x", null));
        see("00:00:00:00:00:05", "Phone", record("Drasanex Blue II", null));
        see("00:00:00:00:00:06", null, record("Drasanex Blue II", null));
        see("00:00:00:00:00:07", null, record("lamp", new byte[] {(byte) 0xf0, (byte) 0xff}));
        see("00:00:00:00:00:08", null, record("lamp", new byte[] {0x0f, 0x18}));

        // The device name decides first: "Drasanex BlueII" gives BLUEII, "Drasanex Blue" and
        // "DRASANEX" give BLUE, and "Light Strip" gives BLUESTRIPS. "Phone" is not reported even
        // though its record names a Blue II. With no device name, the record's local name or its
        // UUID bytes f0 ff decide, while 0f 18 is not reported.
        assertEquals("[00:00:00:00:00:01 BLUEII, 00:00:00:00:00:02 BLUE, 00:00:00:00:00:03 BLUE, "
                + "00:00:00:00:00:04 BLUESTRIPS, 00:00:00:00:00:06 BLUEII, 00:00:00:00:00:07 BLUE]", found.toString());
        String online = ServiceManager.getContentService().getOnLineDeviceAddress().toString();
        // The content service's online list holds the UUID-matched address followed by ";" and
        // leaves out the unmatched one.
        assertTrue(online.contains("00:00:00:00:00:07;") && !online.contains("00:00:00:00:00:08"));
    }

    @Test
    public void aLightSeenTwiceIsOneKey() {
        // The same address reported twice yields devices this set holds as one, whether through
        // equals and hashCode or as one instance.
        Set<DrasanexDevice> seen = new HashSet<DrasanexDevice>();
        AbsNetworkService network = ServiceManager.getNetworkService();
        network.addScanEventHandler(seen::add);
        network.startScan();
        see("00:00:00:00:00:01", "Drasanex BlueII", record("x", null));
        see("00:00:00:00:00:01", "Drasanex BlueII", record("x", null));
        assertEquals(1, seen.size());
    }

    private static void see(String address, String name, byte[] record) {
        // The name is set only when given, so the null-name cases rely on the record alone.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (name != null) {
            shadowOf(device).setName(name);
        }
        // Every registered callback is called directly, in place of a radio scan.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, record);
        }
    }

    /** Advertising data with a local name and, if given, a 16-bit service UUID, zero padded. */
    private static byte[] record(String localName, byte[] uuid) {
        // 31 bytes is the legacy advertising payload size. The bytes left at 0 act as a zero
        // length, which ends the list of AD structures.
        byte[] record = new byte[31];
        byte[] name = localName.getBytes();
        // Each AD structure is a length byte, counting the type byte and the data, then the type:
        // 0x09 is the complete local name. Example: "x" gives 02 09 78.
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        if (uuid != null) {
            // Type 0x02 is an incomplete list of 16-bit service UUIDs, with length 3 for the type
            // plus two bytes, copied in the order given. Names must be at most 25 bytes with a
            // UUID, or 29 without one.
            record[name.length + 2] = 3;
            record[name.length + 3] = 0x02;
            System.arraycopy(uuid, 0, record, name.length + 4, 2);
        }
        return record;
    }
}
