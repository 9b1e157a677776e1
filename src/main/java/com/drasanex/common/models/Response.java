/*
 * getValue prints the type and the values. getBytesValue joins the values, treating nulls as
 * empty, and decodes that text as hex.
 */
package com.drasanex.common.models;

import com.drasanex.common.CommonLogger;
import com.drasanex.common.utils.ByteArrayUtils;

import java.util.Arrays;

public class Response extends DataPackage {
	public byte[] otaResponse;
	public String id;
	public String getValue() {
		return this.type + " " + Arrays.toString(this.value);
	}

	public byte[] getBytesValue() {
		String temp = "";
		for (Object var : value) {
			// Values "0A", null and "FF" join to "0AFF" before decoding.
			temp += var == null ? "" : var.toString();
		}
		CommonLogger.d("receive", "response:" + temp);
		return ByteArrayUtils.hexStringToByte(temp);
	}
}
