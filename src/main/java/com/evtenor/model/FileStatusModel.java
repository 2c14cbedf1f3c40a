/*
 * Holds curBulk, curBulkPosition and curBulkMD5 as ints and totalBulks as a long, each set on its
 * own with no range checks. Implementing BaseColumns only adds Android's _ID and _COUNT constants,
 * and the fixed serialVersionUID keeps serialized copies readable while the fields stay
 * compatible.
 */
package com.evtenor.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class FileStatusModel implements BaseColumns, Serializable {
	private static final long serialVersionUID = -3312136584994169449L;
	private int curBulkMD5;
	private int curBulk;
	private int curBulkPosition;
	private long totalBulks;

	public int getCurBulk() {
		return curBulk;
	}

	public int getCurBulkMD5() {
		return curBulkMD5;
	}

	public int getCurBulkPosition() {
		return curBulkPosition;
	}

	public long getTotalBulks() {
		return totalBulks;
	}

	public void setCurBulk(int curBulk) {
		this.curBulk = curBulk;
	}

	public void setCurBulkMD5(int curBulkMD5) {
		this.curBulkMD5 = curBulkMD5;
	}

	public void setCurBulkPosition(int curBulkPosition) {
		this.curBulkPosition = curBulkPosition;
	}

	public void setTotalBulks(long totalBulks) {
		this.totalBulks = totalBulks;
	}
}
