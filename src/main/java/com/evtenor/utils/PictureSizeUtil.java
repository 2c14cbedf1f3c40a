/*
 * Gives the screen size in pixels from HFUtil, fixed dp sizes for login and profile images, and
 * dp-to-pixel conversion through the application context.
 */
package com.evtenor.utils;

import com.evtenor.HFApplication;

public class PictureSizeUtil {
	


	/**
	 * @return 获取屏幕分辨率
	 */
	public static int getScreenWidthPix(){
		return HFUtil.getScreenResolutionWidth();
	}
	
	public static int getScreenHeightPix(){
		return HFUtil.getScreenResolutionHeight();
	}
	
	/**
	 * 设置图片显示的尺寸
	 */
	public static final int LOGIN_SCHOOL_LOGO = 78; //登录界面幼儿园名称Logo
	public static final int LOGIN_BRIEF_HEIGHT = 224; //登录界面图片高度
	public static final int SCHOOl_LOGO = 56; //园长界面幼儿园名称Logo
	public static final int MY_AVATAR_ICON = 198; //我的界面头像图标
	/**
	 * Uses the application context, so it can be called without an Activity; pair it with the dp
	 * constants above.
	 */
	public static int getPix(int dp){
		return ViewUtils.dip2px(HFApplication.getContext(), dp);
	}
}
