/*
 * Converts message types to and from int codes and string names; any unmatched input in either
 * direction gives TEXT.
 */
package com.evtenor.dao.model;

public enum MsgType {

	TEXT(1),
	IMAGE(2),
	JSON(6),
	JYSC(4);
	
	public static final String MSG_TYPE_TEXT = "text";
	public static final String MSG_TYPE_PICTURE = "image";
	public static final String MSG_TYPE_AUDIO = "audio";
	public static final String MSG_TYPE_JYSC = "jysc";	//家园互动
	public static final String MSG_TYPE_JSON = "json";	//json
	/**
	 * Order matters: getType(String) passes the matched index to valueOf, which handles 0, 1, 3
	 * and 4; any other index, including 2, returns TEXT.
	 */
	private static String[] MsgTypeStrings = {MSG_TYPE_TEXT,MSG_TYPE_PICTURE,MSG_TYPE_AUDIO,MSG_TYPE_JYSC,MSG_TYPE_JSON};
	private int type;
	private MsgType(int type) {
		this.type = type;
	}
	public int value() {
		return this.type;
	}
	public static MsgType getType(int type) {
		switch (type) {
		case 1:
			return TEXT;
		case 2:
			return IMAGE;
		case 6:
			return JSON;
		case 4:
			return JYSC;
		default:
			return TEXT;

		}
	}
	
	/**
	 * A null or unknown string matches nothing and gives TEXT; for example, "json" matches index
	 * 4, which valueOf turns into JSON.
	 */
	public static MsgType getType(String type) {
		for (int i = 0; i < MsgTypeStrings.length; i++) {
			if(MsgTypeStrings[i].equals(type)) {
				return MsgType.valueOf(i);
			}
		}
		return TEXT;
		
	}
	// index into MsgTypeStrings
	private static MsgType valueOf (int index) {
		switch (index) {
		case 0:
			return TEXT;
		case 1:
			return IMAGE;
		case 4:
			return JSON;
		case 3:
			return JYSC;
		}
		return TEXT;
	}

}
