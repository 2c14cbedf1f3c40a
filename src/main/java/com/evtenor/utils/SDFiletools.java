/*
 * Builds an app-specific storage path: the external files directory when external storage is
 * mounted, otherwise the internal files directory, followed by a client folder and an optional
 * type subfolder.
 */
package com.evtenor.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SDFiletools {
	// 获取根目录
	public static String getCardRoot(Context context, String type) {
		String result = null;
		try {

			String cientname;
			// A null client name falls back to the folder "public", so the client segment is never
			// null.
			if (GlobalVar.CLENTNAME == null)
				cientname = "public";
			else
				cientname = GlobalVar.CLENTNAME;

			String upath;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				File exsd = context.getExternalFilesDir(null);
				upath = exsd.getAbsolutePath();
			} else {
				File internalDir = context.getFilesDir();
				upath = internalDir.getAbsolutePath();
			}

			if (upath != null && cientname != null) {

				if (type != null) {
					result = upath + File.separator + cientname
							+ File.separator + type;
				} else {
					result = upath + File.separator + cientname;
				}
			}

		} catch (Exception e) {
			String s = context.getFilesDir().getAbsolutePath();
		}

		return result;
	}
}
