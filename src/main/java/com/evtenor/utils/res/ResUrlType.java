/*
 * Lists resource request types, each carrying a numeric code, and keeps two parallel public arrays
 * that map those codes to base URLs. The URL strings start empty and mean something only after
 * other code writes into strResUrls by index, as UpdateResourceParse does. Lookups here and in
 * ResManager read that same array, and getType turns a code back into a constant.
 */
package com.evtenor.utils.res;

/**
 * 资源请求类型<br>
 *
 */
public enum ResUrlType {
	/** 课程资源上传 	*/
	CLASS_PUT(1),

	/** 课程资源下载 	*/
	CLASS_GET(2),
	/** 宝贝封面上传 	*/
	BABY_PUT(7),
	/** 宝贝封面下载 	*/
	BABY_GET(8),
	/** logo上传 	*/
	LOGO_PUT(5),
	/** logo下载 	*/
	LOGO_GET(6),
	/** cover上传 	*/
	COVER_PUT(3),
	/** cover下载 	*/
	COVER_GET(4),

	/** chat 语音上传 */
	CHAT_VOC_PUT(9),
	/** chat 语音下载 */
	CHAT_VOC_GET(10),

	/** chat 图片上传 */
	CHAT_PIC_PUT(13),
	/** chat 图片下载 */
	CHAT_PIC_GET(14),

	/** 头像上传 */
	HEAD_PHOTO_PUT(11),
	/** 头像下载 */
	HEAD_PHOTO_GET(12),

	/** 广告下载 */
	AD_GET(15);

	/** 课程资源上传 	*/
	private static String CLASS_PUT_URL="";

	/** 课程资源下载 	*/
	private static String CLASS_GET_URL="";
	/** 宝贝封面上传 	*/
	private static String BABY_PUT_URL="";
	/** 宝贝封面下载 	*/
	private static String BABY_GET_URL="";
	/** logo上传 	*/
	private static String LOGO_PUT_URL="";
/** logo下载 	*/
	private static String LOGO_GET_URL="";
	/** cover上传 	*/
	private static String COVER_PUT_URL="";
/** cover下载 	*/
	private static String COVER_GET_URL="";


	/** chat 语音上传 */
	private static String CHAT_VOC_PUT_URL="";
	/** chat 语音下载 */
	private static String CHAT_VOC_GET_URL="";

	/** chat 图片上传 */
	private static String CHAT_PIC_PUT_URL="";

	/** chat 图片下载 */
	private static String CHAT_PIC_GET_URL="";

	/** 头像下载*/
	private static String HEAD_PHOTO_GET_URL="";

	/** 头像上传*/
	private static String HEAD_PHOTO_PUT_URL="";

	/** 广告下载 */
	private static String AD_GET_URL="";
	/**
	 * Copies the private URL fields' values, all empty, once at class initialization. Later writes
	 * go into this array, not into those fields. Index i belongs to the code at IntResTypes[i].
	 */
	public static String[] strResUrls = { CLASS_PUT_URL, CLASS_GET_URL, BABY_PUT_URL,
			BABY_GET_URL, LOGO_PUT_URL, LOGO_GET_URL, COVER_PUT_URL,
			COVER_GET_URL,CHAT_VOC_PUT_URL, CHAT_VOC_GET_URL,
			CHAT_PIC_PUT_URL ,  CHAT_PIC_GET_URL, HEAD_PHOTO_PUT_URL, HEAD_PHOTO_GET_URL, AD_GET_URL};

	/**
	 * Enum constants are constructed before these static arrays, so calling value() here is valid.
	 * Entries are ordered by declaration grouping, not by code, and must stay aligned with
	 * strResUrls.
	 */
	public static int[] IntResTypes = { CLASS_PUT.value(), CLASS_GET.value(), BABY_PUT.value(),
		BABY_GET.value(), LOGO_PUT.value(), LOGO_GET.value(), COVER_PUT.value(), COVER_GET.value() 
		,CHAT_VOC_PUT.value(), CHAT_VOC_GET.value(), CHAT_PIC_PUT.value(), CHAT_PIC_GET.value(), HEAD_PHOTO_PUT.value(),HEAD_PHOTO_GET.value(), AD_GET.value()};

	private int type;

	private ResUrlType(int i) {
		this.type = i;
	}

	public static ResUrlType getType(int i) {
		// Codes 1 to 15 map to their constants; any other code falls through to CHAT_VOC_PUT
		// instead of failing.
		switch (i) {
		case 1:
			return CLASS_PUT;
		case 2:
			return CLASS_GET;
		case 3:
			return COVER_PUT;
		case 4:
			return COVER_GET;
		case 5:
			return LOGO_PUT;
		case 6:
			return LOGO_GET;
		case 7:
			return BABY_PUT;
		case 8:
			return BABY_GET;
		case 9:
			return CHAT_VOC_PUT;
		case 10:
			return CHAT_VOC_GET;
		case 11:
			return HEAD_PHOTO_PUT;
		case 12:
			return HEAD_PHOTO_GET;
		case 13:
			return CHAT_PIC_PUT;
		case 14:
			return CHAT_PIC_GET;
		case 15:
			return AD_GET;
		}
		return CHAT_VOC_PUT;
	}

	/** 获取Url对应服务器Url */
	public static String getUrl(int IntResType) {
		// Returns null, not "", for a code that is not in IntResTypes.
		String baseUrl = null;

		// Returns the table entry whose type value matches the argument.
		for (int i = 0; i < IntResTypes.length; i++) {
			if (IntResType == IntResTypes[i]) {
				baseUrl = strResUrls[i];
				break;
			}
		}
		return baseUrl;
	}

	public int value() {
		return type;
	}
}
