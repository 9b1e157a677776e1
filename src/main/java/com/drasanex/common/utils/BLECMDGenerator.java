/*
 * Builds the text payloads sent to a light over BLE and wraps each one in a BLECommand tagged with
 * the service it targets. Control, delay, color-flow and name payloads are comma-separated fields.
 * Each is padded on the right with commas to a minimum width of 18, 8, 20 or 15 characters, and
 * longer text is left as it is. Multi-step operations return a list that must be sent in order:
 * color-flow steps end with the start command, and name chunks end with an end marker. Beacon
 * payloads are runs of hex digits, made by joining an operation code to the caller's fields.
 */
package com.drasanex.common.utils;

import com.drasanex.common.models.BLECommand;
import com.drasanex.common.models.ColorAttrs;
import com.drasanex.common.models.ColorFlowAttrs;
import com.drasanex.common.models.DelayAttrs;
import com.drasanex.common.models.NameAttrs;
import com.drasanex.common.models.SunshineAttrs;
import com.drasanex.common.models.SwitchAttrs;
import com.drasanex.common.models.enums.BLEServiceType;
import com.drasanex.common.models.enums.LightSettingMode;

import java.util.ArrayList;
import java.util.List;

public class BLECMDGenerator {

    private static final String TAG = BLECMDGenerator.class.getSimpleName();

    /**
     * Produces "red,green,blue,brightness", with a negative brightness sent as 0. For example,
     * 255,0,0 at brightness 50 gives "255,0,0,50" (10 characters) followed by eight commas.
     */
    public static BLECommand getColorCommand(ColorAttrs attrs) {
        StringBuffer sb = new StringBuffer();
        sb.append(attrs.getRed()).append(",").append(attrs.getGreen()).append(",").append(attrs.getBlue()).append(",").append(attrs.getBrightness() > 0 ? attrs.getBrightness() : 0);
        // Pads to 18 characters, and adds nothing if the fields already reach that width.
        while (sb.length() < 18) {
            sb.append(",");
        }
        return new BLECommand(BLEServiceType.CONTROL, sb.toString());
    }

    /**
     * Uses the same layout as the color command, but with the prefix "CLTMP " and a temperature in
     * place of RGB. The parser reads the temperature back by skipping these six characters.
     */
    public static BLECommand getSunshineCommand(SunshineAttrs attrs) {
        StringBuffer sb = new StringBuffer();
        sb.append("CLTMP ").append(attrs.getTemperature()).append(",").append(attrs.getBrightness() > 0 ? attrs.getBrightness() : 0);
        while (sb.length() < 18) {
            sb.append(",");
        }
        return new BLECommand(BLEServiceType.CONTROL, sb.toString());
    }

    /**
     * The status follows "SWITCH " with a single space, which the parser skips as seven
     * characters.
     */
    public static BLECommand getSwitchCommand(SwitchAttrs attrs) {
        StringBuffer sb = new StringBuffer();
        sb.append("SWITCH ").append(attrs.getStatus());
        while (sb.length() < 18) {
            sb.append(",");
        }
        return new BLECommand(BLEServiceType.CONTROL, sb.toString());
    }

    /**
     * The delay payload is "time,status", padded to only 8 characters, which is narrower than the
     * control payloads.
     */
    public static BLECommand getDelayCommand(DelayAttrs attrs) {
        StringBuffer sb = new StringBuffer();
        sb.append(attrs.getTime()).append(",").append(attrs.getStatus());
        while (sb.length() < 8) {
            sb.append(",");
        }
        return new BLECommand(BLEServiceType.DELAY, sb.toString());
    }

    public static BLECommand getDelayQueryCommand() {
        return new BLECommand(BLEServiceType.DELAY_QUERY, "RT");
    }

    public static BLECommand getStateQueryCommand() {
        return new BLECommand(BLEServiceType.STATE_QUERY, "S");
    }

    /**
     * Emits one COLORFLOW command per step, each padded to 20 characters. The start command is
     * appended last, so the device begins only after every step has been sent. An empty list
     * yields just the start command.
     */
    public static List<BLECommand> getColorFlowCommand(List<ColorFlowAttrs> attrsList) {
        List<BLECommand> cmdList = new ArrayList<>();
        for (ColorFlowAttrs attrs : attrsList) {
            StringBuffer sb = new StringBuffer();
            // The fifth field is always 100, so a step never carries its own brightness.
            sb.append(attrs.getNumber()).append(",")
                    .append(attrs.getRed()).append(",")
                    .append(attrs.getGreen()).append(",")
                    .append(attrs.getBlue()).append(",")
                    .append(100).append(",")
                    .append(attrs.getTime());
            while (sb.length() < 20) {
                sb.append(",");
            }
            cmdList.add(new BLECommand(BLEServiceType.COLORFLOW, sb.toString()));
        }
        cmdList.add(getStartColorFlowCommand());
        return cmdList;
    }

    public static BLECommand getStartColorFlowCommand() {
        return new BLECommand(BLEServiceType.COLORFLOW, "CB,,,,,,,,,,,,,,,,,,");
    }

    public static BLECommand getStopColorFlowCommand() {
        return new BLECommand(BLEServiceType.COLORFLOW, "CE,,,,,,,,,,,,,,,,,,");
    }

    /**
     * Splits the name into 11-character chunks labelled "N i,". cmdNum is length/11 + 1, so a
     * 15-character name gives two chunks: characters 0–10 and 11–14.
     */
    public static List<BLECommand> getNameSettingCommand(NameAttrs attrs) {
        List<BLECommand> cmdList = new ArrayList<>();
        int cmdNum = attrs.getName().length() / 11 + 1;
        for (int i = 0; i < cmdNum; i++) {
            StringBuffer sb = new StringBuffer();
            // The last chunk takes whatever remains up to the end of the name, so it may be
            // shorter than 11 characters.
            if (i == cmdNum - 1) {
                sb.append("N ").append(i).append(",").append(attrs.getName().substring(i * 11, attrs.getName().length()));
            } else {
                sb.append("N ").append(i).append(",").append(attrs.getName().substring(i * 11, (i + 1) * 11));
            }
            while (sb.length() < 15) {
                sb.append(",");
            }
            cmdList.add(new BLECommand(BLEServiceType.NAME, sb.toString()));
        }
        cmdList.add(new BLECommand(BLEServiceType.NAME, "NEND,,,,,,,,,,,"));
        return cmdList;
    }

    public static BLECommand getNameQueryCommand() {
        return new BLECommand(BLEServiceType.NAME, "NF,,,,,,,,,,,,,");
    }

    public static BLECommand getColorFlowQueryCommand() {
        return new BLECommand(BLEServiceType.COLORFLOW_QUERY, "CF");
    }

    /**
     * The payload is the enum's toString text, so changing that text changes what is sent.
     */
    public static BLECommand getLightSettingCommand(LightSettingMode mode) {
        return new BLECommand(BLEServiceType.LIGHT_SETTING, mode.toString());
    }

    public static BLECommand getBeaconSettingQueryCommand() {
        return new BLECommand(BLEServiceType.BEACON, "030000000000000000000000000000000000");
    }

    /**
     * Builds "04", then the source type and ID, then twelve zero digits. Nothing here checks or
     * pads the caller's strings, so they must already have the expected length.
     */
    public static BLECommand getBeaconEventQueryCommand(String srcType, String srcID) {
        StringBuffer sb = new StringBuffer();
        sb.append("04").append(srcType);
        sb.append(srcID).append("000000000000");
        return new BLECommand(BLEServiceType.BEACON, sb.toString());
    }

    /**
     * Enable and disable differ only in the second digit pair: 01 versus 02.
     */
    public static BLECommand getBeaconEnableCommand(boolean enable) {
        return enable ? new BLECommand(BLEServiceType.BEACON, "000100000000000000000000000000000000") :
                new BLECommand(BLEServiceType.BEACON, "000200000000000000000000000000000000");
    }

    /**
     * Builds "01", then the five fields as given, then six zero digits. The total length depends
     * entirely on the caller's strings.
     */
    public static BLECommand getBeaconAddCommand(String srcType, String srcID, String event, String eventMode, String prop) {
        StringBuffer sb = new StringBuffer();
        sb.append("01").append(srcType);
        sb.append(srcID);
        sb.append(event);
        sb.append(eventMode);
        sb.append(prop);
        sb.append("000000");
        return new BLECommand(BLEServiceType.BEACON, sb.toString());
    }

    /**
     * Mirrors the event query but uses operation code "02".
     */
    public static BLECommand getBeaconDeleteCommand(String srcType, String srcID) {
        StringBuffer sb = new StringBuffer();
        sb.append("02").append(srcType);
        sb.append(srcID).append("000000000000");
        return new BLECommand(BLEServiceType.BEACON, sb.toString());
    }
}
