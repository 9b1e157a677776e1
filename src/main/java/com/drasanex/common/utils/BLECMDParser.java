/*
 * Turns device responses back into attribute objects and decodes BLE advertisement records. Each
 * response parser first checks the service type and a text prefix. It then splits the value on
 * commas and parses the fields as integers, mirroring the formats the generator writes. A state
 * notification holds a "CLTMP" sunshine value, a "SWITCH" value or bare RGB numbers, and
 * getShineMode tells which attribute parser applies. Malformed fields surface as
 * NumberFormatException or ArrayIndexOutOfBoundsException thrown by the parsing calls.
 */
package com.drasanex.common.utils;

import static com.drasanex.common.CommonConfiguration.ATTRS_UNUSED_STATE;

import com.drasanex.common.CommonLogger;
import com.drasanex.common.models.BLECommand;
import com.drasanex.common.models.BLEResponse;
import com.drasanex.common.models.BLEScanRecord;
import com.drasanex.common.models.ColorAttrs;
import com.drasanex.common.models.ColorFlowAttrs;
import com.drasanex.common.models.DelayAttrs;
import com.drasanex.common.models.NameAttrs;
import com.drasanex.common.models.SunshineAttrs;
import com.drasanex.common.models.SwitchAttrs;
import com.drasanex.common.models.enums.BLEServiceType;
import com.drasanex.common.models.enums.ShineMode;

/**
 * Every parser returns attributes filled with ATTRS_UNUSED_STATE (-100) when the response type or
 * value prefix does not match. Callers can test for that value.
 */
public class BLECMDParser {

    private static final String TAG = BLECMDParser.class.getSimpleName();

    public static DelayAttrs getDelayAttrs(BLEResponse response) {
        DelayAttrs attrs;
        if (response.getType() == BLEServiceType.DELAY_NOTIFICATION) {
            String cmdValue = response.getValue();
            // For a value such as "RTB 30,1,,,", drops the first four characters of the first
            // field to get time 30, then reads status 1 from the second field.
            if (cmdValue.startsWith("RTB")) {
                // String.split discards trailing empty strings, so the padding commas add no
                // fields.
                String[] valueArray = cmdValue.split(",");
                int time = Integer.parseInt(valueArray[0].trim().substring(4));
                int status = Integer.parseInt(valueArray[1].trim());
                CommonLogger.d(TAG, "Delay Attrs is time-" + time + " status-" + status);
                attrs = new DelayAttrs(time, status);
            } else {
                attrs = new DelayAttrs(ATTRS_UNUSED_STATE, ATTRS_UNUSED_STATE);
            }
        } else {
            attrs = new DelayAttrs(ATTRS_UNUSED_STATE, ATTRS_UNUSED_STATE);
        }

        return attrs;
    }

    /**
     * Classifies a state notification by prefix: CLTMP means sunshine, SWITCH means off, and
     * anything else is treated as RGB. Responses of any other type default to SUNSHINE.
     */
    public static ShineMode getShineMode(BLEResponse response) {
        ShineMode mode;
        if (response.getType() == BLEServiceType.STATE_NOTIFICATION) {
            String cmdValue = response.getValue();
            if (cmdValue.startsWith("CLTMP")) {
                mode = ShineMode.SUNSHINE;
            } else if (cmdValue.startsWith("SWITCH")) {
                mode = ShineMode.TURN_OFF;
            } else {
                mode = ShineMode.RGB;
            }
        } else {
            mode = ShineMode.SUNSHINE;
        }
        return mode;
    }

    public static ShineMode getShineMode(BLECommand cmd) {
        ShineMode mode;
        if (cmd.getType() == BLEServiceType.STATE_NOTIFICATION) {
            String cmdValue = cmd.getValue();
            if (cmdValue.startsWith("CLTMP")) {
                mode = ShineMode.SUNSHINE;
            } else if (cmdValue.startsWith("SWITCH")) {
                mode = ShineMode.TURN_OFF;
            } else {
                mode = ShineMode.RGB;
            }
        } else {
            mode = ShineMode.SUNSHINE;
        }
        return mode;
    }

    /**
     * Reads the first four comma fields as red, green, blue and brightness, so "10,20,30,40,,,"
     * yields those four numbers.
     */
    public static ColorAttrs getColorAttrs(BLEResponse response) {
        ColorAttrs attrs;
        if (response.getType() == BLEServiceType.STATE_NOTIFICATION) {
            String cmdValue = response.getValue();
            if (cmdValue.startsWith("CLTMP") || cmdValue.startsWith("SWITCH")) {
                attrs = new ColorAttrs(ATTRS_UNUSED_STATE, ATTRS_UNUSED_STATE, ATTRS_UNUSED_STATE, ATTRS_UNUSED_STATE);
            } else {
                String[] valueArray = cmdValue.split(",");
                int red = Integer.parseInt(valueArray[0].trim());
                int green = Integer.parseInt(valueArray[1].trim());
                int blue = Integer.parseInt(valueArray[2].trim());
                int brightness = Integer.parseInt(valueArray[3].trim());
                CommonLogger.d(TAG, "ColorAttrs is red-" + red + " green-" + green + " blue-" + blue + " brightness-" + brightness);
                attrs = new ColorAttrs(red, green, blue, brightness);
            }
        } else {
            attrs = new ColorAttrs(ATTRS_UNUSED_STATE, ATTRS_UNUSED_STATE, ATTRS_UNUSED_STATE, ATTRS_UNUSED_STATE);
        }
        return attrs;
    }

    /**
     * Same parsing applied to a raw value string, without the service-type check.
     */
    public static ColorAttrs getColorAttrs(String cmd) {
        ColorAttrs attrs;
        if (cmd.startsWith("CLTMP") || cmd.startsWith("SWITCH")) {
            attrs = new ColorAttrs(ATTRS_UNUSED_STATE, ATTRS_UNUSED_STATE, ATTRS_UNUSED_STATE, ATTRS_UNUSED_STATE);
        } else {
            String[] valueArray = cmd.split(",");
            int red = Integer.parseInt(valueArray[0].trim());
            int green = Integer.parseInt(valueArray[1].trim());
            int blue = Integer.parseInt(valueArray[2].trim());
            int brightness = Integer.parseInt(valueArray[3].trim());
            CommonLogger.d(TAG, "ColorAttrs is red-" + red + " green-" + green + " blue-" + blue + " brightness-" + brightness);
            attrs = new ColorAttrs(red, green, blue, brightness);
        }
        return attrs;
    }

    /**
     * For "CLTMP 3000,80,,,", skips the six-character prefix to read temperature 3000, then takes
     * brightness 80 from the second field.
     */
    public static SunshineAttrs getSunshineAttrs(String cmd) {
        SunshineAttrs attrs;
        if (cmd.startsWith("CLTMP")) {
            String[] valueArray = cmd.split(",");
            int temperature = Integer.parseInt(valueArray[0].trim().substring(6));
            int brightness = Integer.parseInt(valueArray[1].trim());
            CommonLogger.d(TAG, "Sunshine Attrs is temprature-" + temperature + " brightness-" + brightness);
            attrs = new SunshineAttrs(temperature, brightness);
        } else {
            attrs = new SunshineAttrs(ATTRS_UNUSED_STATE, ATTRS_UNUSED_STATE);
        }
        return attrs;
    }

    /**
     * Same as the string version, but accepts only state notifications.
     */
    public static SunshineAttrs getSunshineAttrs(BLEResponse response) {
        SunshineAttrs attrs;
        if (response.getType() == BLEServiceType.STATE_NOTIFICATION) {
            String cmdValue = response.getValue();
            if (cmdValue.startsWith("CLTMP")) {
                String[] valueArray = cmdValue.split(",");
                int temperature = Integer.parseInt(valueArray[0].trim().substring(6));
                int brightness = Integer.parseInt(valueArray[1].trim());
                CommonLogger.d(TAG, "Sunshine Attrs is temprature-" + temperature + " brightness-" + brightness);
                attrs = new SunshineAttrs(temperature, brightness);
            } else {
                attrs = new SunshineAttrs(ATTRS_UNUSED_STATE, ATTRS_UNUSED_STATE);
            }
        } else {
            attrs = new SunshineAttrs(ATTRS_UNUSED_STATE, ATTRS_UNUSED_STATE);
        }

        return attrs;
    }

    public static SwitchAttrs getSwitchAttrs(BLEResponse response) {
        SwitchAttrs attrs;
        if (response.getType() == BLEServiceType.STATE_NOTIFICATION) {
            String cmdValue = response.getValue();
            if (cmdValue.startsWith("SWITCH")) {
                // Reads the status after the seven characters of "SWITCH ", so "SWITCH 1,,,,"
                // gives 1.
                int status = Integer.parseInt(cmdValue.split(",")[0].trim().substring(7));
                CommonLogger.d(TAG, "Switch Attrs is status-" + status);
                attrs = new SwitchAttrs(status);
            } else {
                attrs = new SwitchAttrs(ATTRS_UNUSED_STATE);
            }
        } else {
            attrs = new SwitchAttrs(ATTRS_UNUSED_STATE);
        }

        return attrs;
    }

    public static NameAttrs getNameAttrs(BLEResponse response) {
        return new NameAttrs("");
    }

    public static ColorFlowAttrs getColorFlowAttrs(BLEResponse response) {
        return new ColorFlowAttrs(1, 1, 1, 1, 1, 1);
    }

    /**
     * Walks the advertisement as length-prefixed structures. At index i, the first byte is the
     * structure length, the next byte is its type, and the remaining length - 1 bytes are its
     * data. i then advances by length + 1.
     */
    public static BLEScanRecord getBLEScanRecord(byte[] scanRecord) {
        String localNameString = "";
        String serviceUuidString = "";
        int length;
        for (int i = 0; i < scanRecord.length; i = i + length + 1) {
            length = StringByteConvertor.byte2Int(scanRecord[i]);
            // Stops on a zero-length structure that starts within the last two bytes of the
            // record.
            if ((i + 2) > (i + length + 1) && (i + 2) > (scanRecord.length - 1))
                break;
            // Stops when a structure claims more bytes than the record holds.
            if ((i + length + 1) > scanRecord.length)
                break;

            // byte2HexString gives no leading zero, so AD type 0x09 (complete local name) compares
            // as "9".
            if (StringByteConvertor.byte2HexString(scanRecord[(i + 1)]).equalsIgnoreCase("9")) {
                byte[] localNameArray = new byte[length - 1];
                for (int j = i + 2; j < i + length + 1; j++)
                    localNameArray[(j - i - 2)] = scanRecord[j];

                localNameString = ByteArrayUtils.toStringValue(localNameArray);
            } else if (StringByteConvertor.byte2HexString(scanRecord[(i + 1)]).equalsIgnoreCase("2")) {
                StringBuffer serviceUuidBuffer = new StringBuffer();
                for (int j = i + 2; j < i + length + 1; j++)
                    serviceUuidBuffer.append(String.format("%02x", scanRecord[j]));

                serviceUuidString = serviceUuidBuffer.toString();
            }
        }
        // A name or UUID structure that is not found leaves its string empty.
        CommonLogger.d(TAG, "LocalNameString - " + localNameString + ", ServiceUuidString - " + serviceUuidString);
        return new BLEScanRecord(localNameString, serviceUuidString);
    }
}
