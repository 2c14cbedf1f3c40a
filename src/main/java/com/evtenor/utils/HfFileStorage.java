/*
 * Sends files to the server and fetches resources to local paths, both addressed by ResUrlType
 * through ResManager. Downloads hand a URL and target path to DownFile with the caller's listener;
 * uploads post AjaxParams with FinalHttp and pass its failure message or response to an
 * UploadStatusListener. The string constants are the form field names callers put into those
 * params.
 */
package com.evtenor.utils;

import android.util.Log;

import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * HappyFace文件上传下载统一接口
 */
public class HfFileStorage implements SharedPrefConstant{
	private static final String TAG=HfFileStorage.class.getSimpleName();

	/**
	 * 上传文件状态监听
	 */
	public interface UploadStatusListener {
		public void onCompleted(String response);
		public void onFailed(String error);
	}
	
	/**
	 * 下载文件状态监听
	 */
	public interface downStatusListener {
		public void onSuccess(File file);
		public void onFailure(Exception e, String msg);
		
	}
	
	
	/**
	 * 参数：内容ID
	 */
	public static final String CONTENT_ID="content_id";
	/**
	 * 参数：录音文件
	 */
	public static final String AUDIO="audio";
	/**
	 * 参数：录音文件类型
	 */
	public static final String AUDIO_TYPE="audio_type";
	
	/**
	 * 参数：录音文件格式
	 */
	public static final String R_FORMAT="r_format";
	/**
	 * 参数：文件名
	 */
	public static final String FILES="fils[]";
	
	/**
	 * 下载文件到本地
	 * 
	 * @param type
	 *            资源数据类型
	 * @param id
	 *            资源文件ID
	 * @param listener
	 *            下载状态监听
	 * @param width
	 * @param height
	 */
	public static void downLoadRes(ResUrlType type, int id,downStatusListener listener, int width, int height) {
		String url = ResManager.getDownLoadUrl(type, id, width, height);
		// The local path depends on type and id only, so width and height change the URL but not
		// where the file is stored.
		String filePath = ResManager.getLocatFilePath(type, id);
		DownFile downLoader = new DownFile();
		downLoader.downloadRes(url, filePath, listener);
		
	}
	
	/**
	 * 上传文件到服务器
	 * 
	 * @param type
	 *            资源数据类型
	 * @param params
	 * @param listener
	 */
	public static void upLoadFile(ResUrlType type, AjaxParams params, final UploadStatusListener listener) {
		String url = ResManager.getUpAndDownLoadUrl(type);
		Log.e(TAG, "上传的地址   ------------- " + url);
		try {
			FinalHttp finalHttp = new FinalHttp();
			// The try covers only starting the request; results arrive later through these
			// callbacks, each of which uses listener without a null check.
			finalHttp.post(url, params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					listener.onFailed(strMsg);
					Log.e(TAG, "上传失败");
				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
					Log.e(TAG, "上传中...！");
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// The result is cast to String, which throws ClassCastException for any other
					// type.
					listener.onCompleted((String) t);
					Log.e(TAG, "上传成功" + t.toString());
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
