/*
 * Builds Command objects in a second scheme. The type is the decimal ordinal of a BlueCommandType,
 * and the value is an array of fields. Color, temperature, color-flow and name payloads use the
 * same comma-padded text as the BLE generator. Beacon commands use 18 two-digit fields. Brightness
 * is rescaled onto 10..100 before sending, and str2Bcd packs hex-digit text into bytes.
 */
package com.drasanex.common.utils;

import android.graphics.Color;

import com.drasanex.common.CommonLogger;
import com.drasanex.common.models.Command;
import com.drasanex.common.models.enums.BlueCommandType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class CMDUtils {
	/**
	 * Floor added to the rescaled brightness, so a user brightness of 0 still sends 10.
	 */
	private static final int MIN_BRIGHTNESS = 10;
	private static final String TAG = CMDUtils.class.getSimpleName();

	/**
	 * Brightness b becomes (int)(10 + 0.9·b): 0 gives 10, 50 gives 55 and 100 gives 100. A
	 * negative brightness sends 0. Color components come from the packed ARGB int via
	 * android.graphics.Color, so alpha is dropped.
	 */
	public static Command parseBlueColor(int color, int brightness) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		// The type string depends on the enum's declaration order, so reordering BlueCommandType
		// changes what is sent.
		String type = BlueCommandType.CONTROL.ordinal() + "";
		Object[] objs = new Object[1];
		String str;
		if(brightness < 0){
			str = r+","+g+","+b+",0";
		}else {
			str = r+","+g+","+b+","+(int )(MIN_BRIGHTNESS+brightness*0.9f);
		}
		while (str.length() < 18) {
            str = str+",";
        }
		objs[0] = str;
		return new Command(type, objs);
	}
	public static Command stopBlueColorFlow() {
		String type = BlueCommandType.COLORFLOW.ordinal() + "";
		Object[] val = new Object[1];
		val[0] = "CE,,,,,,,,,,,,,,,,,,";
		
		return new Command(type, val);
	}
	public static Command startBlueColorFlow() {
		String type = BlueCommandType.COLORFLOW.ordinal() + "";
		Object[] val = new Object[1];
		val[0] = "CB,,,,,,,,,,,,,,,,,,";
		
		return new Command(type, val);
	}
	
	/**
	 * Builds one color-flow step padded to 20 characters, with brightness fixed at 100. Callers
	 * send the steps and then startBlueColorFlow.
	 */
	public static Command parseBlueColorFlow(int index, int color, int time){
		String type = BlueCommandType.COLORFLOW.ordinal() + "";
		Object[] val = new Object[1];
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		String str = index+","+r+","+g+","+b+","+100+","+time;
		while (str.length() < 20) {
            str = str+",";
        }
		val[0] = str;
		return new Command(type, val);
	}

	public static Command parseBlueTemperature(int temperature, int brightness) {
        String type = BlueCommandType.CONTROL.ordinal() + "";
		// The literal already ends with a comma: temperature 3000 at brightness 100 becomes "CLTMP
		// 3000,100,", which is then padded to 18 characters.
		String ref = "CLTMP "+ temperature+","+(brightness < 0 ? 0 : (int) (MIN_BRIGHTNESS + brightness * 0.9f))+",";
        while (ref.length() < 18) {
            ref = ref+",";
        }
		Object[] objs = new Object[1];
		objs[0] = ref;
		return new Command(type, objs);
	}

	public static Command parseGetBlueName() {
        String type = BlueCommandType.NAMENOTIFICATION.ordinal() + "";
        Object[] objs = new Object[1];
        objs[0] = "NF,,,,,,,,,,,,,";
		return new Command(type, objs);
	}

	/**
	 * Converts the name to hex text first, then splits that text, not the raw name, into
	 * 11-character chunks. (length + 10)/11 rounds up, so 25 hex digits give three chunks: 0–10,
	 * 11–21 and 22–24. The i <= 5 bound caps the output at six chunks. Returns null when the
	 * conversion yields null.
	 */
	public static List<Command> parseSetBlueName(String name) {

    	final String type = BlueCommandType.NAME.ordinal() + "";
        List<Command> commands = new ArrayList<>();
           Object[] objs = new Object[1];
        objs[0] = "NF,,,,,,,,,,,,,,";
        Command command = null;
        String bytename = ByteArrayUtils.stringToHexString(name);
        if (bytename != null) {

            if (bytename.length() > 11) {
                for (int i = 0; i < (bytename.length() + 10) / 11 && i <= 5; i++) {
                    String str = "N " + i + "," + bytename.substring(i*11, (i*11+11 < bytename.length() ? (i*11+11) : bytename.length()));

                    while (str.length() < 15) {
                        str = str + ",";
                    }

                    CommonLogger.d(TAG, "Command === " + str);
                    command = new Command(type, new Object[]{str});
                    commands.add(command);

                    // Blocks the calling thread for 200 ms after each chunk is built. An interrupt
                    // is printed and the loop continues.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Hex text of up to 11 characters fits in a single chunk numbered 0.
                String str = "N 0," + bytename;

                while (str.length() < 15) {
                    str = str + ",";
                }

                CommonLogger.d(TAG, "Command === " + str);
                command = new Command(type, new Object[]{str});
                commands.add(command);
            }

            // The end marker follows the chunks in both branches.
            Command commandEnd = new Command(type, new Object[]{"NEND,,,,,,,,,,,"});
            commands.add(commandEnd);
        } else {
            commands = null;
        }

		return commands;
	}
	
	public static Command parseBlueQueryState() {
		String type = BlueCommandType.STATUS.ordinal() + "";
		
		Object[] object = new Object[1];
		object[0] = "S";
		
		return new Command(type, object);
	}
	

	/**
	 * Produces 18 two-digit fields: "00", then "01" to enable or "00" to disable, then sixteen
	 * more "00".
	 */
	public static Command parseBlueEnableBeacon(boolean enable) {
		String commandType = null;
		// Pads the ordinal to two digits, so 3 becomes "03".
		if (BlueCommandType.BEACON.ordinal() < 10) {
			commandType = "0" + BlueCommandType.BEACON.ordinal();
		} else {
			commandType = BlueCommandType.BEACON.ordinal() + "";
		}

		Object[] val = new Object[18];
		for (int i = 0; i < val.length; i++) {
			if (i == 0) {
				val[i] = "00";
			} else if (i == 1) {
				val[i] = enable ? "01" : "00";
			} else if (val[i] == null) {
				val[i] = "00";
			}

		}
		Command command = new Command(commandType, val);
		CommonLogger.d(TAG, command.getValue());
		return command;
	}

	/**
	 * Builds a beacon configuration command of 18 fields: "01", the source
	 * type, ten address parts, the two-digit event number, the two-digit
	 * event mode and four property fields filled from params depending on
	 * the event mode.
	 * */
	public static Command parseBlueConfigBeacon(String[] mac, String srcType,
			String eventNum, int eventMode, Object[] params) {
		String commandType = null;
		if (BlueCommandType.BEACON.ordinal() < 10) {
			commandType = "0" + BlueCommandType.BEACON.ordinal();
		} else {
			commandType = BlueCommandType.BEACON.ordinal() + "";
		}

		Object[] val = new Object[18];
		val[0] = "01";
		val[1] = srcType;
		// mac must have at least ten entries, which fill fields 2–11 unchanged.
		for (int i = 2; i < 12; i++) {
			val[i] = mac[i - 2];
		}

		// One-digit event numbers and modes are zero-padded, so "7" becomes "07".
		val[12] = eventNum.length() < 2?"0"+eventNum:eventNum;
		val[13] = eventMode < 10? "0" + eventMode : ""+eventMode;

		// Mode 1 uses only params[0], and mode 2 needs four params. Mode 3 parses params[0] as an
		// integer and also reads params[1]. Any other mode leaves fields 14–17 null.
		switch (eventMode) {
		case 1:
			val[14] = params[0].toString();
			val[15] = "00";
			val[16] = "00";
			val[17] = "00";
			break;
		case 2:
			val[14] = params[0].toString();
			val[15] = params[1].toString();
			val[16] = params[2].toString();
			val[17] = params[3].toString();
			break;
		case 3:
			// bytes 14,15 hold the high and low parts of params[0]
			String[] cTmp = ByteArrayUtils.getIntHightandLow(Integer
					.parseInt(params[0].toString()));
			val[14] = cTmp[0];
			val[15] = cTmp[1];
			val[16] = params[1].toString();
			val[17] = "00";
			break;
		default:
			break;
		}
		Command command = new Command(commandType, val);
		CommonLogger.d(TAG, command.getValue());
		return command;
	}

	/**
	 * Renders a decimal string in binary with at least four digits, so "5" gives "0101". Larger
	 * values keep their full length.
	 */
	private static String getBinaryString(String value) {
		BigInteger bigInteger = new BigInteger(value);
		String binaryString = bigInteger.toString(2);
		while (binaryString.length() < 4) {
			binaryString = "0" + binaryString;
		}
		return binaryString;

	}

	/**
	 * Reads binary text and returns it in decimal, so "0101" gives "5".
	 */
	private static String getDecimalString(String value) {
		BigInteger bigInteger = new BigInteger(value, 2);
		return bigInteger.toString();
	}

	/**
	 * Sends the mode string unchanged as the single field under the GRADUAL type.
	 */
	public static Command parseBlueGradualMode(String mode) {
		Object[] val = new Object[1];
		val[0] = mode;
		Command command = new Command(BlueCommandType.GRADUAL.ordinal() + "",
				val);
		return command;
	}

	/**
	 * Packs pairs of hex-digit characters into bytes, high nibble first. Odd-length input gets a
	 * leading "0", so "1a3" becomes "01a3" and then bytes 0x01 and 0xA3. Empty input yields an
	 * empty array.
	 */
	public static byte[] str2Bcd(String asc) {
		int len = asc.length();
		int mod = len % 2;

		if (mod != 0) {
			asc = "0" + asc;
			len = asc.length();
		}

		byte abt[] = new byte[len];
		if (len >= 2) {
			len = len / 2;
		}

		byte bbt[] = new byte[len];
		abt = asc.getBytes();
		int j, k;

		for (int p = 0; p < asc.length() / 2; p++) {
			if ((abt[2 * p] >= '0') && (abt[2 * p] <= '9')) {
				j = abt[2 * p] - '0';
			} else if ((abt[2 * p] >= 'a') && (abt[2 * p] <= 'z')) {
				j = abt[2 * p] - 'a' + 0x0a;
			} else {
				// Any character that is not a digit or a lowercase letter is treated as an
				// uppercase letter, offset from 'A'.
				j = abt[2 * p] - 'A' + 0x0a;
			}

			if ((abt[2 * p + 1] >= '0') && (abt[2 * p + 1] <= '9')) {
				k = abt[2 * p + 1] - '0';
			} else if ((abt[2 * p + 1] >= 'a') && (abt[2 * p + 1] <= 'z')) {
				k = abt[2 * p + 1] - 'a' + 0x0a;
			} else {
				k = abt[2 * p + 1] - 'A' + 0x0a;
			}

			int a = (j << 4) + k;
			// The cast keeps only the low 8 bits of the combined value.
			byte b = (byte) a;
			bbt[p] = b;
		}
		return bbt;
	}
}
