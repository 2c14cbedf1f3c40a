/*
 * Builds file paths for each kind of cached or saved media, one subfolder per kind under the
 * SDFiletools root. getDir resolves the folder, falls back to the app's internal files dir when no
 * root is available, and creates it on demand, so every getter returns a path whose parent exists.
 * Ids give fixed names that are reused on later calls, while the record and save getters use the
 * current millisecond for a fresh name.
 */
package com.evtenor.utils;

import com.evtenor.HFApplication;

import java.io.File;

/**
 * 本地文件存储路径：<SDFiletools根目录>/<类型>/<文件名>
 */
public class IOUtils {

	private static final String DIR_CLASS = "class";
	private static final String DIR_BABY = "baby";
	private static final String DIR_LOGO = "logo";
	private static final String DIR_COVER = "cover";
	private static final String DIR_CHAT_AUDIO = "chat_audio";
	private static final String DIR_CHAT_PIC = "chat_pic";
	private static final String DIR_RECORD = "record";
	private static final String DIR_TEMP = "temp";
	private static final String DIR_SAVE = "save";

	/** 班级照片（缩略图另存） */
	public static File getClassPicFilePath(int id, boolean isThum) {
		// For example, id 12 with isThum true gives class/thum_12.jpg, and false gives
		// class/12.jpg.
		return new File(getDir(DIR_CLASS), (isThum ? "thum_" : "") + id + ".jpg");
	}

	/** 宝宝照片 */
	public static File getBabyPicFilePath(int id) {
		return new File(getDir(DIR_BABY), id + ".jpg");
	}

	/** 幼儿园logo */
	public static File getLogoPicFilePath(int id) {
		return new File(getDir(DIR_LOGO), id + ".jpg");
	}

	/** 封面照片 */
	public static File getCoverPicFilePath(int id) {
		return new File(getDir(DIR_COVER), id + ".jpg");
	}

	/** 下载的聊天语音 */
	public static File getChatAudioRecordFilePath(int id) {
		return new File(getDir(DIR_CHAT_AUDIO), id + ".amr");
	}

	/** 下载的聊天图片 */
	public static File getChatPicFilePath(int id) {
		return new File(getDir(DIR_CHAT_PIC), id + ".jpg");
	}

	/** 新录音文件的路径，每次不同 */
	public static String getAudioRecordFilePath() {
		// Two calls in the same millisecond return the same path.
		return new File(getDir(DIR_RECORD), System.currentTimeMillis() + ".amr").getPath();
	}

	/** 拍照的临时文件 */
	public static File getCameraTempFile() {
		return new File(getDir(DIR_TEMP), "camera_temp.jpg");
	}

	/** 保存班级照片到本地的新文件 */
	public static File getSaveClassFile() {
		return new File(getDir(DIR_SAVE), "class_" + System.currentTimeMillis() + ".jpg");
	}

	/** 保存宝宝照片到本地的新文件 */
	public static File getSaveBabyFile() {
		return new File(getDir(DIR_SAVE), "baby_" + System.currentTimeMillis() + ".jpg");
	}

	/** 删除文件 */
	public static void deleteFile(String path) {
		if (path != null) {
			File file = new File(path);
			// Only plain files are deleted; a directory path or null is ignored.
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	/** 清空本地存储的所有文件 */
	public static void clearExternalFiles() {
		String root = SDFiletools.getCardRoot(HFApplication.getContext(), null);
		if (root != null) {
			// Removes the root folder itself too; getDir recreates the subfolders the next time a
			// path is requested.
			deleteRecursive(new File(root));
		}
	}

	private static void deleteRecursive(File file) {
		// listFiles returns null for a plain file, which ends the recursion; children go first
		// because File.delete fails on a non-empty directory.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}

	private static File getDir(String type) {
		String path = SDFiletools.getCardRoot(HFApplication.getContext(), type);
		File dir = path != null ? new File(path) : new File(HFApplication.getContext().getFilesDir(), type);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
