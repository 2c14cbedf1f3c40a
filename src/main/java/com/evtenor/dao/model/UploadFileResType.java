/*
 * Maps upload resource kinds to the int codes 1 to 8 and back; getType returns CLASS_PHOTO for any
 * code outside that range.
 */
package com.evtenor.dao.model;

public enum UploadFileResType {
	CLASS_PHOTO(1), HEAD_PORTRAIT(2), GARTEN_LOGO(3), GARTEN_COVER(4), VOICE(
			5), TEXT(6),CHAT_PHOTO(7), BABY_PHOTO(8);

	private int type;

	private UploadFileResType(int type) {
		this.type = type;
	}

	/**
	 * The codes match the constructor arguments; for example, getType(7) gives CHAT_PHOTO, and
	 * CHAT_PHOTO.value() gives 7.
	 */
	public static UploadFileResType getType(int type) {
		switch (type) {
		case 1:
			return CLASS_PHOTO;
		case 2:
			return HEAD_PORTRAIT;
		case 3:
			return GARTEN_LOGO;
		case 4:
			return GARTEN_COVER;
		case 5:
			return VOICE;
		case 6:
			return TEXT;
		case 7:
			return CHAT_PHOTO;
		case 8:
			return BABY_PHOTO;

		}
		return CLASS_PHOTO;
	}

	public int value() {
		return this.type;
	}
}
