/*
 * Checks that the parser reads color, sunshine and delay values from padded notification text and
 * picks a shine mode from the value. Where the notification type or the prefix doesn't match, the
 * field read comes back as -100. It also checks that the parser reads the local name and service
 * UUID from an advertising record. on wraps a value in a BLEResponse for one fixed address.
 */
package com.drasanex.common.utils;

import static com.drasanex.common.models.enums.BLEServiceType.DELAY_NOTIFICATION;
import static com.drasanex.common.models.enums.BLEServiceType.STATE_NOTIFICATION;
import static org.junit.Assert.assertEquals;

import com.drasanex.common.models.BLEResponse;
import com.drasanex.common.models.BLEScanRecord;
import com.drasanex.common.models.ColorAttrs;
import com.drasanex.common.models.DelayAttrs;
import com.drasanex.common.models.SunshineAttrs;
import com.drasanex.common.models.enums.BLEServiceType;
import com.drasanex.common.models.enums.ShineMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BLECMDParserTest {

    private static BLEResponse on(BLEServiceType type, String value) {
        return new BLEResponse(type, "00:11:22:33:44:01", value);
    }

    @Test
    public void readsPaddedValues() {
        // The trailing commas the generator adds don't disturb the read.
        ColorAttrs color = BLECMDParser.getColorAttrs(on(STATE_NOTIFICATION, "255,0,16,50,,,,,,,"));
        assertEquals("255 0 16 50", color.getRed() + " " + color.getGreen() + " " + color.getBlue() + " " + color.getBrightness());
        SunshineAttrs sunshine = BLECMDParser.getSunshineAttrs(on(STATE_NOTIFICATION, "CLTMP 4000,80,,,,,"));
        assertEquals("4000 80", sunshine.getTemperature() + " " + sunshine.getBrightness());
        // A delay value is RTB followed by time,status.
        DelayAttrs delay = BLECMDParser.getDelayAttrs(on(DELAY_NOTIFICATION, "RTB 30,1"));
        assertEquals("30 1", delay.getTime() + " " + delay.getStatus());

        assertEquals(ShineMode.TURN_OFF, BLECMDParser.getShineMode(on(STATE_NOTIFICATION, "SWITCH 0")));
        assertEquals(ShineMode.SUNSHINE, BLECMDParser.getShineMode(on(DELAY_NOTIFICATION, "1,2,3,4")));
    }

    @Test
    public void answersMinus100ForAnotherTypeOrPrefix() {
        // This is a color list, but it arrives on a delay notification.
        assertEquals(-100, BLECMDParser.getColorAttrs(on(DELAY_NOTIFICATION, "255,0,0,50")).getRed());
        // CLTMP marks a sunshine value, so the color read fails even on a state notification.
        assertEquals(-100, BLECMDParser.getColorAttrs(on(STATE_NOTIFICATION, "CLTMP 4000,80")).getBrightness());
        assertEquals(-100, BLECMDParser.getSunshineAttrs(on(STATE_NOTIFICATION, "255,0,0,50")).getTemperature());
        // XY is not the RTB prefix.
        assertEquals(-100, BLECMDParser.getDelayAttrs(on(DELAY_NOTIFICATION, "XY 30,1")).getTime());
        // The prefix is right, but the notification type is not.
        assertEquals(-100, BLECMDParser.getDelayAttrs(on(STATE_NOTIFICATION, "RTB 30,1")).getStatus());
    }

    @Test
    public void readsAScanRecordToItsLastByte() {
        // A service UUID with a byte below 0x10, then a name that ends the record, unpadded.
        BLEScanRecord record = BLECMDParser.getBLEScanRecord(new byte[] {3, 0x02, 0x0a, 0x18, 5, 0x09, 'B', 'l', 'u', 'e'});
        // The record holds 03 02 0a 18, a 16-bit UUID list with the bytes 0a 18, then 05 09
        // "Blue", a local name that runs to the last byte. The UUID is printed as two hex digits
        // per byte in record order, keeping the leading 0 of 0a.
        assertEquals("Blue 0a18", record.getLocalName() + " " + record.getServiceUuid());
    }
}
