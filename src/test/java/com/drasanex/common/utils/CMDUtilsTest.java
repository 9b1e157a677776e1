/*
 * Checks the exact command strings CMDUtils builds for a color, a device name and a beacon
 * configuration, down to their padding and prefixes.
 */
package com.drasanex.common.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.drasanex.common.models.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CMDUtilsTest {

    @Test
    public void buildsPackets() {
        Command color = CMDUtils.parseBlueColor(Color.rgb(255, 0, 16), 50);
        // Brightness 50 comes out as 55. The plain value leads with 0, which the blue value writes
        // as "0:".
        assertEquals("0255,0,16,55,,,,,,,", color.getValue());
        assertEquals("0:255,0,16,55,,,,,,,", color.getBlueValue());

        List<Command> name = CMDUtils.parseSetBlueName("Ab");
        assertEquals(2, name.size());
        // "Ab" goes as the hex 4162 ('A' 0x41, 'b' 0x62) in one packet, followed by an END packet.
        assertEquals("7N 0,4162,,,,,,,00", name.get(0).getValue());
        assertEquals("7NEND,,,,,,,,,,,00", name.get(1).getValue());

        Command beacon = CMDUtils.parseBlueConfigBeacon(
                new String[] {"01", "02", "03", "04", "05", "06", "00", "00", "00", "00"},
                "01", "3", 3, new Object[] {"300", "07"});
        // 300 appears as 12C, its hex form.
        assertEquals("09:01010102030405060000000003030" + "12C0700", beacon.getBlueValue());
    }
}
