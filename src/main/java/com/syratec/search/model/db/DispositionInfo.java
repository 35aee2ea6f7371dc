/*
 * Holds one int close flag, which is -1 until setClose stores a value.
 */
package com.syratec.search.model.db;

public class DispositionInfo {
	private int isClose = -1;

	public int isClose() {
		return isClose;
	}

	public void setClose(int isClose) {
		this.isClose = isClose;
	}

	@Override
	public String toString() {
		return "DispositionInfo [isClose=" + isClose + "]";
	}

}
