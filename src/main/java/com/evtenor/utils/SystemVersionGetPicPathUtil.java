/*
 * Maps a picked image Uri to a file path. Document Uris from the three known providers are
 * resolved through their document id, other content Uris by querying their _data column, and file
 * Uris by their path; anything else gives null.
 */
package com.evtenor.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 按系统版本从图库返回的Uri中取得图片的文件路径（4.4起为DocumentsProvider的Uri）
 */
public class SystemVersionGetPicPathUtil {

	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// 例如 primary:DCIM/a.jpg
				String[] split = docId.split(":");
				// Only the primary volume is mapped, so primary:DCIM/a.jpg becomes the external
				// storage directory plus /DCIM/a.jpg, and ids on other volumes yield null.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				try {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					// 新系统的下载id可能为 raw:/path
					return docId.startsWith("raw:") ? docId.substring(4) : null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// 例如 image:123
				String[] split = docId.split(":");
				// The type prefix is dropped and the id is always looked up in the external images
				// table; an id with no colon is used whole.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID
						+ "=?", new String[] { split.length > 1 ? split[1] : split[0] });
			}
			// Document Uris from any other provider are not resolved.
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Reads only the _data column of the first row; a failed query, an empty result or a missing
	 * column gives null, and the cursor is always closed.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, selection,
					selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
