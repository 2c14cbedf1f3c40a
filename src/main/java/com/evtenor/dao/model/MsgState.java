/*
 * Maps a message send state to a stored int and back; getType returns SUCCESS for any int other
 * than -1 or 0.
 */
package com.evtenor.dao.model;

public enum MsgState {

	FAIL(0),
	SUCCESS(1),
	SENDING(-1);
	
	private int type;
	private MsgState(int type) {
		this.type = type;
	}
	public int value() {
		return this.type;
	}
	public static MsgState getType(int type) {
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
