/*
 * Keeps one wrapper around a single FinalBitmap loader and shows images in views through it, with
 * one default head bitmap as loading and failure placeholder. create builds the instance once,
 * synchronized, from the first Context passed in. The typed display overloads turn a numeric key
 * and resource type into a download URL and local cache path through ResManager, then call the
 * private display, which sets the shared loader's disk cache path and placeholders before each
 * request.
 */
package com.evtenor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.evtenor.HFApplication;
import com.evtenor.jnxq.activity.R;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;

import net.tsz.afinal.FinalBitmap;

/**
 * 使用FinalBitmap做Bitmap缓存.
 */
public class HFinalBitmap {
	private String TAG=getClass().getSimpleName();
	// 单例模式
	private HFinalBitmap(Context cxt) {
		finalBitmap = FinalBitmap.create(cxt);
		 // The placeholder is decoded from the application's resources rather than from cxt, and
		 // only while bitDefault is still null.
		 if (bitDefault == null) {
			 bitDefault = BitmapFactory.decodeResource(HFApplication.getContext().getResources(), R.drawable.hf_defult_head);
		}
	}

	public synchronized static HFinalBitmap create(Context cxt) {
		if (instance == null) {
			instance = new HFinalBitmap(cxt);
		}
		return instance;
	}
    private static HFinalBitmap instance;
	private static FinalBitmap finalBitmap;
	private static Bitmap bitDefault = null;

	private void display(View imageView, String uri, int width, int height,
			String path) {
		finalBitmap.configDiskCachePath(path);
		finalBitmap.configLoadingImage(bitDefault);
		finalBitmap.configLoadfailImage(bitDefault);
		// A zero width or height selects the unsized FinalBitmap display.
		if (width != 0 && height != 0) {
			finalBitmap.display(imageView, uri, width, height);
		} else {
			finalBitmap.display(imageView, uri);
		}
	}

	/**
	 * 显示图片
	 * 
	 * @param imageView
	 * @param key
	 */
	public void display(ImageView imageView, String key) {
		// The key serves as both the URI and the disk cache path.
		display(imageView, key, 0, 0, key);
	}

	/**
	 * 显示图片
	 * 
	 * @param imageView
	 * @param key
	 *            图片的关键字（要根据url类型来唯一指定）
	 * @param width
	 * @param height
	 * @param type
	 *            图片链接所属类型
	 */
	public void display(ImageView imageView, String key, int width, int height,
			ResUrlType type) {
		display(imageView, key, width, height, type, false);
	}

	/**
	 * 显示图片
	 * 
	 * @param imageView
	 * @param key
	 *            图片的关键字（要根据url类型来唯一指定）
	 * @param width
	 * @param height
	 * @param type
	 *            图片链接所属类型
	 * @param isOriginal
	 *            是否请求原图
	 */
	public void display(ImageView imageView, String key, int width, int height,
			ResUrlType type, boolean isOriginal) {
		//传入的宽高与屏幕的宽高比较，如果比其大，就不使用请求的宽高，改用屏幕本身的宽高
		int screenWidth = HFUtil.getScreenResolutionWidth();
		int screenHeight = HFUtil.getScreenResolutionHeight();
		
		// Requested sizes are kept when they fit, otherwise the screen size is used; e.g. on a
		// 1080x1920 screen, 2000x500 becomes 1080x500, and 0x0 stays 0x0, which later picks the
		// unsized display.
		if (height<=screenHeight) {
			screenHeight = height;
		}
		if (width<screenWidth) {
			screenWidth = width;
		}
		
		// Integer.parseInt throws NumberFormatException when key is not a decimal number.
		String path = ResManager.getLocatFilePath(type, Integer.parseInt(key),
				isOriginal);
		String url = ResManager.getDownLoadUrl(type, Integer.parseInt(key),
				screenWidth, screenHeight);
		display(imageView, url, screenWidth, screenHeight, path);
	}

	/**
	 * 显示图片
	 * 
	 * @param imageView
	 * @param key
	 *            图片的关键字（要根据url类型来唯一指定）
	 * @param type
	 *            图片链接所属类型
	 */
	public void display(ImageView imageView, String key, ResUrlType type) {
		display(imageView, key, 0, 0, type);
	}
    /**
     * 从硬盘获取缓存图
     * @param cacheKey
     */
	public Bitmap getBitmapFromDiskCache(String cacheKey) {
		return finalBitmap.getBitmapFromCache(cacheKey);
	}

}
