/*
 * Small file helpers: a copy through an 8 KB buffer and an existence check that tolerates null.
 */
package com.evtenor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作工具
 */
public class FileUtil {

	/**
	 * 复制文件，目标文件已存在时覆盖
	 */
	public static void copy(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			if (dst.getParentFile() != null) {
				dst.getParentFile().mkdirs();
			}
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed separately, so a failure closing one still closes the other.
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * 文件是否存在
	 */
	public static boolean fileIsExists(String path) {
		return path != null && new File(path).exists();
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
