/*
 * Loads, scales, rotates, compresses and saves image files. decodeBitmapInFixedWidth is the core
 * path: BitmapUtils estimates the target height and a sample size, the file is decoded subsampled,
 * scaled to the exact width, then turned by the EXIF angle from readPictureDegree. resizeImage
 * uses it twice, first at width 1028 to overwrite the source file through saveBitmap, then at
 * width 150 on that rewritten file to make a quality-20 JPEG thumbnail returned as Base64.
 * saveBitmap and saveClassOrBabyMonth choose PNG or JPEG from the file extension via getFormat,
 * and the latter also records the path in the static currentFile that getFile returns.
 */
package com.evtenor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <ul>
 * <li>处理图片各种操作</li>
 * </ul>
 */
public class PhotoUtils {
	private static final String TAG = "PhotoUtils";
	/**
	 * Set only by saveClassOrBabyMonth and null before that; being static, the most recent call
	 * from any caller wins.
	 */
	private static File currentFile;
	
	/**
	 * 压缩图片，返回二进制数组
	 */
	public static byte[] compressToBytes(Bitmap bmp, int quality){
		// A null bitmap yields null, not an empty array; output is always JPEG whatever the source
		// format.
		if(bmp == null) return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		byte[] bitmapBytes = baos.toByteArray();
		return bitmapBytes;
	}
	

	 /**
	 * 按固定宽度以及适当比例重新压缩图片处理
	 * 
	 * @param path 图片路径
	 * @param width 图片宽度
	 * @return 返回图片对象
	 */
	public static Bitmap decodeBitmapInFixedWidth(String path, int width){
		Bitmap bit = null;
		FileInputStream fis = null;
		Log.d("BITMAP-COMPRESS", "path: "+ path +
				", fixedWidth:" +width);
		// A null path or a width of 0 or less skips decoding entirely and returns null, though the
		// log line above is still written.
		if (null != path && width > 0) {
		    int height = BitmapUtils.estimateScaledHeight(path, width);
            final BitmapFactory.Options ops = new BitmapFactory.Options();
            // The sample size shrinks the decode before the exact scale; e.g. a size of 4 decodes
            // a 4000-pixel-wide image at about 1000 wide, which scaleBitmap then brings to the
            // requested width.
            ops.inSampleSize = BitmapUtils.estimateSampleSize(path, width, height);
            ops.inJustDecodeBounds = false;
            ops.inPurgeable = true;
            ops.inInputShareable = true;
            ops.inDither = false;
            ops.inPurgeable = true;
            // A 16 KB scratch buffer for the decoder.
            ops.inTempStorage = new byte[16 * 1024];
            
            try {
                fis = new FileInputStream(path);
                Bitmap tmp = BitmapFactory.decodeFileDescriptor(
                        fis.getFD(), null, ops);
                
                bit = BitmapUtils.scaleBitmap(tmp, width, height);//缩放图片
                if(bit != null){
                	// Rotation follows the scale, so a 90- or 270-degree photo asked for at width
                	// 1028 comes back 1028 tall, with width and height swapped.
                	int degree = readPictureDegree(new File(path).getAbsolutePath());
                	bit = rotaingImageView(degree, bit);//旋转图片
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally{
            	if (fis != null) {
            		try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
            	}
				// Runs after every decode attempt, successful or not.
				System.gc();
            }
		}
		return bit;
	}
	
	public static File getFile() {
		return currentFile;
	}
	
	/**
	 * 根据所给路径获取图片格式
	 * @param pathString 文件路径
	 * @return 图片格式
	 */
	private static Bitmap.CompressFormat getFormat(String pathString) {
		// Returns null for any extension other than png, jpg, jpe or jpeg (case-insensitive); both
		// save methods then skip writing.
		Bitmap.CompressFormat format = null;
		String type = getType(pathString);
		if (!TextUtils.isEmpty(type)) {
			if (type.equalsIgnoreCase("png")) {
				format = Bitmap.CompressFormat.PNG;
			}else if (type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("jpe") || type.equalsIgnoreCase("jpeg")) {
				format = Bitmap.CompressFormat.JPEG;
			}					
		}
		return format;
	}

	/**
	 * 根据所给路径获取图片拓展名
	 */
	private static String getType(String path) {
		String type = "";
		try {
			// Takes the text after the last dot, so "a.tar.jpg" gives "jpg", a path with no dot
			// gives "", and a dot only in a folder name such as "/x.y/img" gives "y/img".
			int lastPointIndex = path.lastIndexOf(".");
			if (lastPointIndex != -1) {
				type = path.substring(lastPointIndex + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}
	
	/**
     * 通过EXIF读取拍照图片方向
     * 
     * @param path 图片路径
     * @return 返回图片旋转角度
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
                ExifInterface exifInterface = new ExifInterface(path);
                // A missing orientation tag reads as normal; flipped or transposed values fall
                // through the switch and give 0.
                int orientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
        } catch (IOException e) {
                // An unreadable file is treated as unrotated and returns 0.
                e.printStackTrace();
        }
        return degree;
    }
    
    /** 
     * 重新调整图片的尺寸并保存，再生成缩略图
     * @param filePath
     * @return 缩略图的Base64字符串
     */
   public static String resizeImage(String filePath){
	   String base64String = "";
	   /*按比例压缩源尺寸图的尺寸到高清或差不齐一样的尺寸*/
	   Bitmap bitmap = decodeBitmapInFixedWidth(filePath, 1028);
	   if (bitmap == null) {
		   return base64String;
	   }
	   // Overwrites the original file with the downscaled, rotated image; if the extension is
	   // unsupported nothing is written and the next decode reads the original file again.
	   saveBitmap(bitmap, filePath);
	   bitmap.recycle();
	   bitmap = null;
	   /*按边界尺寸压缩图片*/
	   Bitmap bitmap1 = decodeBitmapInFixedWidth(filePath, 150);
	   if (bitmap1 == null) {
		   return base64String;
	   }
	   byte[] bytes = PhotoUtils.compressToBytes(bitmap1, 20);
	   // Base64.DEFAULT breaks the output into lines, so the returned string contains newlines.
	   base64String = Base64.encodeToString(bytes, Base64.DEFAULT);
	   bitmap1.recycle();
	   bitmap1 = null;
	   bytes = null;
	   return base64String;
   }
    
    /**
     * 获取对应角度的图像
     * @param angle
     * @param bitmap
     * @return 旋转后的图像
     */
    public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
    	if (null == bitmap) {
    		return null;
    	}
    	//旋转图片 动作   
    	Matrix matrix = new Matrix();
    	// An angle of 0, as readPictureDegree returns for normal images, leaves the picture
    	// unturned; the final true enables filtering during the transform.
    	matrix.postRotate(angle);
    	Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),bitmap.getHeight(), matrix, true);
    	return resizedBitmap;
    }
    
    /**
     * 保存图片到本地
     * @param bitmap Bitmap对象
     * @param path file路径
     */
    public static File saveBitmap(Bitmap bitmap, String path){
    	File file = new File(path);
    	try {
    		// The old file is deleted only when there is a bitmap and a supported extension, so an
    		// unsupported path leaves the existing file untouched.
    		if (file.exists() && bitmap != null && getFormat(path) != null) {
				file.delete();
			}
    		Bitmap.CompressFormat format = getFormat(path);
    		if (format != null && bitmap != null) {
    			FileOutputStream fos = new FileOutputStream(file);
    			// Quality 100 is passed in; PNG is lossless and ignores the quality value.
    			if (bitmap.compress(format, 100, fos)) {
    				fos.flush();
    				fos.close();
    			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != bitmap && bitmap.isRecycled()) {
			bitmap.recycle();
		}
    	// The File is returned whether or not the write succeeded, so callers cannot detect
    	// failure from it.
    	return file;
    	
    }
    
    /**
     * 保存图片到本地并记录文件
     * @param bitmap
     * @param path
     */
    public static void saveClassOrBabyMonth(Bitmap bitmap, String path){
    	try {
    		// currentFile is assigned before any write, so getFile returns this path even if
    		// writing later fails.
    		currentFile = new File(path);
    		
    		// Unlike saveBitmap, this deletes an existing file even when the extension is
    		// unsupported, leaving nothing at the path.
    		if (currentFile.exists()) {
    			currentFile.delete();
    		}
    		Bitmap.CompressFormat format = getFormat(path);
    		if (format != null) {
    			FileOutputStream fos = new FileOutputStream(currentFile);
    			if (bitmap.compress(format, 100, fos)) {
    				fos.flush();
    				fos.close();
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	if (null != bitmap && bitmap.isRecycled()) {
    		bitmap.recycle();
    	}
    }
}
