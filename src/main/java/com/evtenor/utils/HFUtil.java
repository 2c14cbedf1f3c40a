/*
 * Gathers app-wide helpers: JPEG quality compression of bitmaps toward a size limit, file name
 * splitting, screen size lookup, loading the hf_config raw resource into an HFConfig, image loader
 * setup, a foreground check and line-by-line reading of raw resources. Most helpers reach
 * resources through HFApplication.getContext() and keep no state of their own. initConfig reads
 * through getHfPropertier and loadClientProp, and compressImageByPath runs compressImage before
 * rewriting the file.
 */
package com.evtenor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.DaoFactory;
import com.evtenor.jnxq.activity.R;
import com.evtenor.model.HFConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.util.EncodingUtils;

/**
 * 业务层相关工具类
 */
public class HFUtil {
	/**
	 * 图片压缩 质量压缩 压缩后的大小小于200k
	 */
	public static Bitmap compressImage(Bitmap image) {

		// Lowers JPEG quality until the encoded bytes are at most 200 KB or quality reaches 0,
		// then decodes those bytes into a new Bitmap. Each step takes the smaller of half the last
		// quality and a cap chosen from the last size, with lower caps for bigger outputs.
		// Example: 1000 KB at 100 is in the under-1600 band, giving min(13, 50) = 13; if that
		// still gives 300 KB, the next is min(50, 6) = 6. Halving lowers quality on every pass, so
		// the loop ends.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int quality = 100;
		while (baos.toByteArray().length / 1024 > 200 && quality > 0) { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
			// The size of the previous result is read before reset() empties the buffer.
			int length = baos.size() / 1024;
			baos.reset();// 重置baos即清空baos
			if (length < 400) {
				quality = Math.min(50, quality / 2);
			} else if (length < 800) {
				quality = Math.min(25, quality / 2);
			} else if (length < 1600) {
				quality = Math.min(13, quality / 2);
			} else {
				quality = Math.min(7, quality / 2);
			}
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

		return bitmap;
	}

	/**
	 * 图片压缩 质量压缩 压缩后的大小小于200k 此方法是直接将压缩后的文件重新写入本地
	 * 
	 * @param path
	 *            原文件路径
	 */
	public static void compressImageByPath(String path) {
		// decodeFile returns null for an unreadable path, and compressImage then throws on it
		// before the original file is deleted.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		Bitmap newBitmap = compressImage(bitmap);

		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// The already compressed bitmap is encoded again at quality 10, so the bytes written
			// differ from the size compressImage measured.
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 10, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 用于压缩图片 具体到50k
	 */
	public static Bitmap compressImageFifty(Bitmap image) {

		// Same loop as compressImage with a 50 KB target and size bands at 80, 200 and 400 KB;
		// e.g. a first result of 150 KB gives min(25, 50) = 25.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int quality = 100;
		while (baos.toByteArray().length / 1024 > 50 && quality > 0) { // 循环判断如果压缩后图片是否大于50kb,大于继续压缩
			int length = baos.size() / 1024;
			baos.reset();// 重置baos即清空baos

			if (length < 80) {
				quality = Math.min(50, quality / 2);
			} else if (length < 200) {
				quality = Math.min(25, quality / 2);
			} else if (length < 400) {
				quality = Math.min(13, quality / 2);
			} else {
				quality = Math.min(7, quality / 2);
			}
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);

		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

		return bitmap;
	}

	/**
	 * 清空缓存
	 */
	public static void clearCache(Context context) {
		// 清空数据库数据
		DaoFactory.clearDataAll(context);
		// The user is logged out only after both data stores and the external files have been
		// cleared.
		AppBaseDaoFactory.clearDataAll(context);
		IOUtils.clearExternalFiles();
		MyUserUtil.logout(context);
	}

	/**
	 * 读取assets目录中的配置文件
	 */
	private static String getAppConfig() {
		// Any failure while opening or reading the hf_config.txt asset leaves this empty string as
		// the result; the buffer is sized by available() and filled by one read before UTF-8
		// decoding.
		String result = "";
		InputStream in;
		try {

			in = HFApplication.getContext().getResources().getAssets().open("hf_config.txt");
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			result = EncodingUtils.getString(buffer, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 取文件的后缀名
	 * 
	 * @param fileName
	 * @return 后缀名 没有带后缀的返回原名称
	 */
	public static String getExtensionName(String fileName) {
		// Returns the text after the last dot, e.g. "a.b.jpg" gives "jpg"; null, empty, no dot or
		// a trailing dot as in "a." return the input unchanged and log it.
		if ((fileName != null) && (fileName.length() > 0)) {
			int dot = fileName.lastIndexOf('.');
			if ((dot > -1) && (dot < (fileName.length() - 1))) {
				return fileName.substring(dot + 1);
			}
		}
		Log.e("HFUtil", "" + fileName);
		return fileName;
	}

	/**
	 * 取文件的前缀名
	 * 
	 * @param fileName
	 * @return 前缀名 没有带后缀的返回原名称
	 */
	public static String getFileNameNoEx(String fileName) {
		if ((fileName != null) && (fileName.length() > 0)) {
			int dot = fileName.lastIndexOf('.');
			// The right-hand test holds for any found dot, so only a missing dot keeps the whole
			// name; "a.b.jpg" gives "a.b", "a." gives "a" and ".x" gives an empty string.
			if ((dot > -1) && (dot < (fileName.length()))) {
				return fileName.substring(0, dot);
			}
		}
		return fileName;
	}

	/**
	 * 返回HappyFace配置文件属性
	 */
	public static Properties getHfPropertier() {
		return loadClientProp(R.raw.hf_config);
	}

	/**
	 * 获取屏幕的高度（px）
	 */
	public static int getScreenResolutionHeight() {
		return HFApplication.getContext().getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 获取屏幕的高度（px）
	 */
	public static int getScreenResolutionHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 获取屏幕的宽度（px）
	 */
	public static int getScreenResolutionWidth() {
		return HFApplication.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取屏幕的宽度（px）
	 */
	public static int getScreenResolutionWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取HappyFace配置文件
	 */
	public static HFConfig initConfig() {
		HFConfig hfConfig = new HFConfig();
		// getProperty returns null for a key missing from hf_config, so the matching HFConfig
		// field is set to null.
		Properties appConfig = HFUtil.getHfPropertier();
		hfConfig.setAppID(appConfig.getProperty("appID"));
		hfConfig.setIP(appConfig.getProperty("default_svr_ip"));
		hfConfig.setPort(appConfig.getProperty("default_svr_port"));
		hfConfig.setSvn(appConfig.getProperty("svnVersion"));
		hfConfig.setCheckVerUrl(appConfig.getProperty("checkVerUrl"));
		hfConfig.setReportErrorUrl(appConfig.getProperty("reportErrorUrl"));
		hfConfig.setSkipGuide(appConfig.getProperty("skip_guide"));
		return hfConfig;
	}

	/**
	 * UIL定义
	 */
	public static void initImageLoader() {
		// The same icon shows while loading, for a null or empty URI and on failure; images are
		// cached in memory and on disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhx_icon) // resource or drawable
				.showImageForEmptyUri(R.drawable.zhx_icon) // resource or drawable
				.showImageOnFail(R.drawable.zhx_icon) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true).build();
		// LIFO order serves the newest request first, disk file names are MD5 hashes of the URI,
		// and only one size of each image is kept in memory.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(HFApplication.getContext())
				.defaultDisplayImageOptions(defaultOptions).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// The shared ImageLoader instance needs this configuration before it can display images.
		ImageLoader.getInstance().init(configuration);
	}

	public static boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) HFApplication.getInstance().getSystemService(
				Context.ACTIVITY_SERVICE);
		String packageName = HFApplication.getInstance().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		// True only when a process named exactly like the package reports foreground importance; a
		// null process list above also gives false.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	private static Properties loadClientProp(int id) {

		Properties clientProp = new Properties();
		Resources res = HFApplication.getContext().getResources();
		InputStream is = res.openRawResource(id);
		try {

			// If load fails, the error is printed and the possibly empty Properties are still
			// returned.
			clientProp.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return clientProp;
	}

	public static ArrayList<String> loadItems(Context context, int resId) {
		BufferedReader reader = null;
		ArrayList<String> data = null;
		// Each line of the raw resource becomes one entry without its line terminator; an
		// IOException drops the partial list and returns null.
		try {
			data = new ArrayList<String>();
			InputStream is = context.getResources().openRawResource(resId);
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = reader.readLine()) != null) {
				data.add(line);
			}
			reader.close();
		} catch (IOException e) {
			data = null;
		}
		return data;
	}
}
