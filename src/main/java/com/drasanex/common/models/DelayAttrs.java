/*
 * A mutable pair of time and status, each changeable through its setter after construction, with
 * no checks on either value.
 */
package com.drasanex.common.models;

public class DelayAttrs {
	private int time;
	private int status;

	public DelayAttrs(int time, int status) {
		this.time = time;
		this.status = status;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
