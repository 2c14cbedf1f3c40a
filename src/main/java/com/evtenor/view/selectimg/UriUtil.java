package com.evtenor.view.selectimg;

/**
 * 把本地图片路径转成 Universal Image Loader 能识别的地址。
 */
public class UriUtil {

	/** 已带协议头（http://、file://、content:// 等）的原样返回，本地路径前加 file:// */
	public static String CheckUri(String uri) {
		if (uri == null || uri.contains("://")) {
			return uri;
		}
		return "file://" + uri;
	}
}
