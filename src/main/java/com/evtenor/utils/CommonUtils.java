/*
 * Prepares a picture for upload: it reads the bounds, decodes at a capped width through
 * PhotoUtils, and writes the result as a new JPEG under an upload folder, returning that file's
 * path.
 */
package com.evtenor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 上传前的图片处理
 */
public class CommonUtils {

	private static final String TAG = "CommonUtils";
	/** 上传图片的最大宽度 */
	private static final int MAX_WIDTH = 1028;
	private static final int QUALITY = 80;

	/**
	 * 把图片缩小（宽度不超过MAX_WIDTH，按EXIF方向摆正）后另存为JPEG，原图不动
	 * 
	 * @return 新文件路径，失败时返回空字符串
	 */
	public static String resizeAndSaveImg(Context context, String path) {
		FileOutputStream fos = null;
		try {
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, ops);
			if (ops.outWidth <= 0 || ops.outHeight <= 0) {
				return "";
			}
			// Math.min keeps narrow images at their own width instead of enlarging them to
			// MAX_WIDTH, while a 3000px wide photo is decoded at 1028.
			Bitmap bitmap = PhotoUtils.decodeBitmapInFixedWidth(path, Math.min(ops.outWidth, MAX_WIDTH));
			if (bitmap == null) {
				return "";
			}
			String root = SDFiletools.getCardRoot(context, "upload");
			// Falls back to an upload folder in the app cache dir when SDFiletools returns no
			// root.
			File dir = root != null ? new File(root) : new File(context.getCacheDir(), "upload");
			dir.mkdirs();
			// createTempFile picks a unique img_ name, so repeated calls never overwrite an
			// earlier upload file.
			File out = File.createTempFile("img_", ".jpg", dir);
			fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
			fos.flush();
			bitmap.recycle();
			return out.getPath();
		} catch (Exception e) {
			Log.e(TAG, "图片处理失败 " + path, e);
			return "";
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
