/*
 * Maps integer message kinds to constants and back; getType(7), or any other unlisted number,
 * yields SINGLE, while GROUP.value() gives 2.
 */
package com.evtenor.dao.model;

/**
 * 聊天室消息类型
 *
 */
public enum AudienceType {
	SINGLE(1), GROUP(2), AUDIENCE_AD(3), AUDIENCE_VIRTUAL(4);

	private int type;

	private AudienceType(int type) {
		this.type = type;
	}

	public static AudienceType getType(int type) {
		switch (type) {
		case 1:
			return SINGLE;
		case 2:
			return GROUP;
		case 3:
			return AUDIENCE_AD;
		case 4:
			return AUDIENCE_VIRTUAL;
		default:
			return SINGLE;
		}
	}

	public int value() {
		return type;
	}

}
