/*
 * Reads only image bounds from disk through readBounds to size or sample a picture before it is
 * decoded, and rescales bitmaps that are already decoded.
 */
package com.evtenor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片尺寸估算与缩放
 */
public class BitmapUtils {

	/**
	 * 按固定宽度等比缩放后的高度，图片无法读取时返回0
	 */
	public static int estimateScaledHeight(String path, int width) {
		BitmapFactory.Options ops = readBounds(path);
		if (ops.outWidth <= 0 || ops.outHeight <= 0) {
			return 0;
		}
		// The cast to long keeps height times width from overflowing int; a 4000x3000 image at
		// width 1000 gives 3000*1000/4000 = 750.
		return (int) ((long) ops.outHeight * width / ops.outWidth);
	}

	/**
	 * 解码时的采样率：2的幂，且采样后的尺寸不小于目标尺寸
	 */
	public static int estimateSampleSize(String path, int width, int height) {
		BitmapFactory.Options ops = readBounds(path);
		int sampleSize = 1;
		if (width > 0 && height > 0) {
			// Doubles while the next halving still meets both targets: 4000x3000 with a target of
			// 1000x750 goes 1, 2, 4 and stops because 4000/8 is below 1000. An unreadable file has
			// non-positive bounds, so 1 is returned.
			while (ops.outWidth / (sampleSize * 2) >= width && ops.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
		}
		return sampleSize;
	}

	/**
	 * 缩放到指定宽高
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// The input is recycled whenever a new bitmap was created, so callers must use only the
		// returned bitmap afterwards.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	private static BitmapFactory.Options readBounds(String path) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, ops);
		return ops;
	}
}
