/*
 * Reads a signed Java byte as unsigned for the scan-record parser, either as an int or as hex text
 * without leading zeros.
 */
package com.drasanex.common.utils;

public class StringByteConvertor {
    private static final String TAG = StringByteConvertor.class.getSimpleName();
    public static int byte2Int(byte b) {
        return b & 0xFF;
    }

    public static String byte2HexString(byte b) {
        int v = b & 0xFF;
        return Integer.toHexString(v);
    }

    public static char byte2char(byte b) {
        return (char)b;
    }
}
