package com.drasanex.common.utils;

import java.nio.charset.Charset;

/**
 * Conversions between bytes, hex strings and text.
 */
public class ByteArrayUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Hex digits to bytes, two digits a byte, e.g. "0Aff" gives {0x0A, 0xFF}.
	 */
	public static byte[] hexStringToByte(String hex) {
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}

	public static byte[] HexString2Bytes(String hex) {
		return hexStringToByte(hex);
	}

	/**
	 * Bytes to upper-case hex digits, two a byte.
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
			chars[2 * i + 1] = HEX[bytes[i] & 0x0F];
		}
		return new String(chars);
	}

	/**
	 * Bytes read as UTF-8 text.
	 */
	public static String toStringValue(byte[] bytes) {
		return new String(bytes, Charset.forName("UTF-8"));
	}

	/**
	 * Text to the hex digits of its UTF-8 bytes, e.g. "Ab" gives "4162".
	 */
	public static String stringToHexString(String text) {
		return bytesToHex(text.getBytes(Charset.forName("UTF-8")));
	}

	/**
	 * The high and low bytes of a 16-bit value as two hex digits each, e.g. 300 gives "01", "2C".
	 */
	public static String[] getIntHightandLow(int value) {
		return new String[] { bytesToHex(new byte[] { (byte) (value >> 8) }),
				bytesToHex(new byte[] { (byte) value }) };
	}
}
