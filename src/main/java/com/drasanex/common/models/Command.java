/*
 * Formats a type and a value array as command text. getValue joins type and values, printing each
 * one, and pads to 18 characters; getBlueValue gives type, colon, values.
 */
package com.drasanex.common.models;

public class Command extends DataPackage {
	public Command(String type, Object[] object) {
		this.type = type;
		this.value = object;
	}

	public String getValue() {
		String temp = this.type;
		for (Object var : value) {
			System.out.print(var.toString() + " ");
			temp += var.toString();
		}
		// pad to the fixed command length
		while (temp.length() < 18) {
			// Type "A" with values 1 and 23 gives "A123" plus fourteen zeros; text of 18
			// characters or more is left as is.
			temp += "0";
		}
		return temp;
	}

	public String getBlueValue() {
		String blueValue = "";
		if (this.value.length != 1) {
			for (Object object : this.value) {
				blueValue += object.toString();
			}
			blueValue = this.type + ":" + blueValue;
		} else {
			blueValue = this.type + ":" + this.value[0];
		}
		return blueValue;
	}
}
