/*
 * Holds the shared constants for image and video choosing: select-type values, request codes,
 * intent keys, size limits and counters. It also has helpers that query the MediaStore for images
 * in one album and check a file's size against the MB limit.
 */
package com.evtenor.view.selectimg;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

public class MediaChooserUtil {

    public static final int SELECT_TYPE_SINGLE_CHOICE = 18;
    /**
     * Compared with the SELECT_TYPE extra; only this value keeps the cut button visible in
     * ImageBrowser.
     */
    public static final int SELECT_TYPE_MUTI_CHOICE = 20;
    public static final int BUCKET_SELECT_IMAGE_CODE = 1000;
    public static final int BUCKET_SELECT_VIDEO_CODE = 2000;


    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_IMAGE = 1;

    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    public static String SELECT_TYPE = "select_type";
    public static String folderName = "learnNcode";

    public static int MAX_MEDIA_LIMIT = 100;
    public static int SELECTED_MEDIA_COUNT = 0;
    public static boolean showCameraVideo = true;
    public static boolean showVideo = true;
    public static boolean showImage = true;
    public static int SELECTED_IMAGE_SIZE_IN_MB = 20;//MB
    public static int SELECTED_VIDEO_SIZE_IN_MB = 20;//MB

    public static final String IMG_LIST = "img_list";
    public static final int REQUEST_GET_IMG_LIST = 36;

    /**
     * Returns an open cursor with the file path and id of each external image whose bucket display
     * name equals bucket; the caller must close it.
     */
    public static Cursor createImgsCursor(Context context, String bucket) {
        String where = "bucket_display_name = ?";
        String[] whereArgs = {String.valueOf(bucket)};
        String[] columns = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,};
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, where, whereArgs, "datetaken DESC");
        return cursor;
    }

    //返回图片数量
    public static int getImagesCount(Context context, String bucket) {
        // The cursor is closed after counting; the count covers images in the bucket named by its
        // display name.
        Cursor cursor = createImgsCursor(context, bucket);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public static long ChekcMediaFileSize(File file, boolean mediaType) {
        // Both divisions are integer divisions, so the size is rounded down to whole MB.
        long fileSize = file.length();
        long fileSizeInByte = fileSize / 1024;
        long fileSizeInMB = fileSizeInByte / 1024;
        // true selects the video limit and false the image limit; a 21,000,000-byte image rounds
        // to 20 MB, which is not over 20, so 0 is returned, while 25,000,000 bytes gives 23.
        if (fileSizeInMB <= (mediaType ? SELECTED_VIDEO_SIZE_IN_MB : SELECTED_IMAGE_SIZE_IN_MB)) {
            fileSizeInMB = 0;
        }
        return fileSizeInMB;
    }


}
