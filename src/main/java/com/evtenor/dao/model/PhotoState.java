/*
 * Has the same three states and codes as MsgState; getType turns -1 into SENDING, 0 into FAIL and
 * anything else into SUCCESS.
 */
package com.evtenor.dao.model;

public enum PhotoState {

	FAIL(0),
	SUCCESS(1),
	SENDING(-1);
	
	private int type;
	private PhotoState(int type) {
		this.type = type;
	}
	public int value() {
		return this.type;
	}
	public static PhotoState getType(int type) {
		switch (type) {
		case -1:
			return SENDING;
		case 0:
			return FAIL;
		case 1:
			return SUCCESS;
		default:
			return SUCCESS;

		}
	}
}
