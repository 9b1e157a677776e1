/*
 * Checks the payloads built for color and sunshine control commands. Short values are padded with
 * trailing commas to 18 characters, a negative brightness goes out as 0, and a value already
 * longer than 18 is sent whole.
 */
package com.drasanex.common.utils;

import static org.junit.Assert.assertEquals;

import com.drasanex.common.models.BLECommand;
import com.drasanex.common.models.ColorAttrs;
import com.drasanex.common.models.SunshineAttrs;
import com.drasanex.common.models.enums.BLEServiceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BLECMDGeneratorTest {

    @Test
    public void controlPayloadsArePaddedTo18WithoutCuttingLongOnes() {
        BLECommand color = BLECMDGenerator.getColorCommand(new ColorAttrs(255, 0, 16, 50));
        assertEquals(BLEServiceType.CONTROL, color.getType());
        // "255,0,16,50" is 11 characters, so 7 commas bring it to 18.
        assertEquals("255,0,16,50,,,,,,,", color.getValue());
        assertEquals("CLTMP 4000,80,,,,,", BLECMDGenerator.getSunshineCommand(new SunshineAttrs(4000, 80)).getValue());
        // A negative brightness goes out as 0.
        assertEquals("1,2,3,0,,,,,,,,,,,", BLECMDGenerator.getColorCommand(new ColorAttrs(1, 2, 3, -5)).getValue());
        assertEquals("CLTMP 6500,0,,,,,,", BLECMDGenerator.getSunshineCommand(new SunshineAttrs(6500, -1)).getValue());
        // At 21 characters this is over 18, so it is neither padded nor cut.
        assertEquals("10000,10000,10000,100", BLECMDGenerator.getColorCommand(new ColorAttrs(10000, 10000, 10000, 100)).getValue());
    }
}
