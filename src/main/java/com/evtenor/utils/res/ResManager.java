/*
 * Builds server download URLs and local file paths for resources identified by a ResUrlType and an
 * id. Each URL starts from a base that getUpAndDownLoadUrl looks up in the shared ResUrlType
 * tables, so the result depends on what those tables hold at call time. An unmatched or unfilled
 * entry gives an empty base. Image downloads get width and height query parameters, defaulting to
 * twice the screen size and converted again while either side is at least 2000; chat voice
 * downloads get only the id.
 */
package com.evtenor.utils.res;

import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取云存储系列服务器URL
 *  
 */
public class ResManager {
	private static String TAG = ResManager.class.getSimpleName();
	private static final String R_ID = "r_id";
	private static final String WIDTH = "w";
	private static final String HEIGHT = "h";

	/** 获取Url对应服务器Url */
	public static void getResUrl(ResUrlType resUrlType, int rId) {
		 getResUrl(resUrlType,rId,0,0) ;
	}

	/** 获取Url对应服务器Url */
	public static void getResUrl(ResUrlType resUrlType, int rId,int width,int height) {
	}

	/** 获取Url对应服务器Url */
	public static String getDownLoadUrl(ResUrlType resUrlType, int rId) {
		// Passing 0 and 0 makes the full overload fall back to the screen-derived default size.
		return getDownLoadUrl(resUrlType, rId, 0, 0);
	}

	/** 获取Url对应服务器Url */
	public static String getDownLoadUrl(ResUrlType resUrlType, int rId,
			int width, int height) {
		StringBuilder urlSb = new StringBuilder();

		// 如果不是请求的聊天语音
		if (resUrlType != ResUrlType.CHAT_VOC_GET) {
			// 如有参数获取屏幕的分辨率比例值
			if (width == 0 && height == 0) {
				// The default applies only when both are zero; if just one is zero, that zero is
				// sent as is. For example, a 720x1280 screen gives defaults of 1440 and 2560.
				width = HFUtil.getScreenResolutionWidth()*2;
				height = HFUtil.getScreenResolutionHeight()*2;
			}

			String baseUrl =ResManager.getUpAndDownLoadUrl(resUrlType);
			Log.e(TAG, baseUrl);
			Map<String, Integer> paramsMap = new HashMap<String, Integer>();

			//有些Gif图片超过2000，另作处理
			while (width>=2000 || height>=2000) {
				width=ViewUtils.px200Display2dip(HFApplication.getContext(),width);
				height=ViewUtils.px200Display2dip(HFApplication.getContext(),height);
			}

			paramsMap.put(WIDTH, width);
			paramsMap.put(HEIGHT, height);

				// The pairs come out in HashMap iteration order, and every pair ends with "&". For
				// example, base "B", rId 5, w 300 and h 200 give "B5?w=300&h=200&", possibly with
				// w and h swapped.
				urlSb.append(baseUrl).append(rId + "?");
				for (Map.Entry<String, Integer> entry : paramsMap.entrySet()) {
					urlSb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
				}
			}else {//如果请求的是聊天语音 非图片
				String baseUrl =ResManager.getUpAndDownLoadUrl(resUrlType);
				Log.e(TAG, baseUrl);
				// Voice URLs carry no size parameters: base "B" and rId 10 give "B10?".
				urlSb.append(baseUrl).append(rId + "?");
			}

		Log.e(TAG,urlSb.toString());
		return urlSb.toString();
	}

	/** 获取Url对应服务器Url */
	public static String getDownLoadUrl(ResUrlType resUrlType, String rId,
			int width, int height) {
		// Same steps as the int overload, except the id is appended as given text.
		StringBuilder urlSb = new StringBuilder();

		// 如果不是请求的聊天语音
		if (resUrlType != ResUrlType.CHAT_VOC_GET) {
			// 如有参数获取屏幕的分辨率比例值
			if (width == 0 && height == 0) {
				width = HFUtil.getScreenResolutionWidth()*2;
				height = HFUtil.getScreenResolutionHeight()*2;
			}

			String baseUrl =ResManager.getUpAndDownLoadUrl(resUrlType);
			Log.e(TAG, baseUrl);
			Map<String, Integer> paramsMap = new HashMap<String, Integer>();

			//有些Gif图片超过2000，另作处理
			while (width>=2000 || height>=2000) {
				width=ViewUtils.px200Display2dip(HFApplication.getContext(),width);
				height=ViewUtils.px200Display2dip(HFApplication.getContext(),height);
			}

			paramsMap.put(WIDTH, width);
			paramsMap.put(HEIGHT, height);

				urlSb.append(baseUrl).append(rId + "?");
				for (Map.Entry<String, Integer> entry : paramsMap.entrySet()) {
					urlSb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
				}
			}else {//如果请求的是聊天语音 非图片
				String baseUrl = ResManager.getUpAndDownLoadUrl(resUrlType);
				Log.e(TAG, baseUrl);
				urlSb.append(baseUrl).append(rId + "?");
			}

		Log.e(TAG,urlSb.toString());
		return urlSb.toString();
	}

	/** 本地文件路径查询 */
	public static String getLocatFilePath(ResUrlType resUrlType, int rID) {
		return getLocatFilePath(resUrlType, rID, false);
	}

	/** 本地文件路径查询 */
	public static String getLocatFilePath(ResUrlType resUrlType, int id,
			boolean isThum) {
		// The path stays "" for types without a case, such as every upload type, HEAD_PHOTO_GET
		// and AD_GET. isThum matters only for CLASS_GET.
		String path = "";
		switch (resUrlType) {
		case CLASS_GET:
			/** 班级主题照片 */
			path = IOUtils.getClassPicFilePath(id, isThum).getPath();
			break;
		case BABY_GET:
			/** 宝贝照片 */
			path = IOUtils.getBabyPicFilePath(id).getPath();
			break;
		case LOGO_GET:
			/** logo照片 */
			path = IOUtils.getLogoPicFilePath(id).getPath();
			break;
		case COVER_GET:
			/** 封面照片 */
			path = IOUtils.getCoverPicFilePath(id).getPath();
			break;
		case CHAT_VOC_GET:
			/** 音频文件 */
			path = IOUtils.getChatAudioRecordFilePath(id).getPath();
			break;
		case CHAT_PIC_GET:
			/** 聊天图片 */
			path = IOUtils.getChatPicFilePath(id).getPath();
			break;
		}
		return path;
	}

	public static String getUpAndDownLoadUrl(ResUrlType resUrlType) {
		// 如果不是已知类型中的一种 上传或下载URL则为空
		String baseUrl = "";
		// A linear scan matches the enum's numeric value against IntResTypes and returns the
		// string at the same index of strResUrls, so both arrays must keep the same order. It
		// returns "" when nothing matches, whereas ResUrlType.getUrl returns null.
		for (int i = 0; i < ResUrlType.IntResTypes.length; i++) {
			if (resUrlType.value() == ResUrlType.IntResTypes[i]) {
				baseUrl = ResUrlType.strResUrls[i];
				return baseUrl;
			}
		}
		return baseUrl;
	}

	/**获取Html文件下载URl*/
	public static String getdownLoadHtml(ResUrlType resUrlType, int rId) {
			String baseUrl = ResManager.getUpAndDownLoadUrl(resUrlType);
			Log.e(TAG, baseUrl);
			StringBuilder urlSb = new StringBuilder();
			// The result is base + "/" + id + ".html"; for example, base "B" and rId 7 give
			// "B/7.html".
			urlSb.append(baseUrl).append("/").append(rId+".").append("html");
			Log.e(TAG,urlSb.toString());
		return urlSb.toString();
	}

}
