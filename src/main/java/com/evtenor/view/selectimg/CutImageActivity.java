/*
 * Gives subclass activities two ways to get image paths: picking from the album screen, or taking
 * a camera photo into a temporary file. Either result reaches saveImagePath as a list. takePhoto
 * clears MyUserUtil's can-exit flag before starting the camera, and onActivityResult sets it back
 * on a cancelled result or a camera result. The camera file path goes into the saved instance
 * state and is read back, because the activity may be destroyed while the camera app runs.
 */
package com.evtenor.view.selectimg;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evtenor.HFBaseActivity;
import com.evtenor.jnxq.activity.R;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.new_select_photo.SelectPhotoActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 图片剪切 ,该activity只是抽象出来，分离出这部分共有的代码，无其他用处，并无实质代码
 */
public abstract class CutImageActivity extends HFBaseActivity {

	/**
	 * 拍照的request code
	 */
	private static final int REQUEST_CODE_TAKEPHOTO = 3;

	/**
	 * 选择相册中相片
	 */
	private static final int REQUEST_CODE_SELECT_PIC = 2;

	/** 暂存拍照临时文件 */
	private File mTakePhotoFile;

	/**
	 * Key under which the camera file's absolute path is kept in the saved state.
	 */
	private static final String KEY_TAKE_PHOTO_FILE = "take_photo_file";

	private Context mContext = CutImageActivity.this;

	public abstract void saveImagePath(List<String> imagePath);
	
	/**
	 * 选择本地相册
	 */
	public void seleteLocationPhoto() {
		// 显示第一个页面
		Intent intent = new Intent(mContext, SelectPhotoActivity.class);
		intent.putExtra(MediaChooserUtil.SELECT_TYPE, 20);  //载图
		// REQUEST_CODE_SELECT_PIC routes the reply to the album branch of onActivityResult.
		startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);

	}

	/**
	 * 拍摄照片
	 */
	public void takePhoto() {
		try {
			
			// Cleared before the camera starts. Only onActivityResult sets it back to true.
			MyUserUtil.setCanExit(false);
			
			mTakePhotoFile = IOUtils.getCameraTempFile();
			// Makes sure the camera target file exists. An existing file is reused.
			if (!mTakePhotoFile.exists()) {
				// 创建文件
				mTakePhotoFile.createNewFile();
			}
			Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			Uri uriFile = Uri.fromFile(mTakePhotoFile);
			// 将拍照结果保存至photo_file的Uri中，不保留在相册中
			takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
			// The camera writes to the file named in EXTRA_OUTPUT, so on success onActivityResult
			// reads the path from mTakePhotoFile, not from the returned Intent.
			startActivityForResult(takeIntent, REQUEST_CODE_TAKEPHOTO);
		} catch (IOException e) {
			T.showLong(mContext, "无法调用本机摄像头");
			e.printStackTrace();
		}catch(ActivityNotFoundException e){
			// A duration of 1 equals Toast.LENGTH_LONG.
			Toast.makeText(mContext, R.string.msg_photo_picker_notfound, 1).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only after a photo was started. Otherwise restore reads null and leaves the field
		// unset.
		if (mTakePhotoFile != null) {
			outState.putString(KEY_TAKE_PHOTO_FILE, mTakePhotoFile.getAbsolutePath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String path = savedInstanceState.getString(KEY_TAKE_PHOTO_FILE);
		if (path != null) {
			mTakePhotoFile = new File(path);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any non-OK result from either request restores the can-exit flag and stops here.
		if (resultCode != Activity.RESULT_OK) {
			// 取消
			if (!MyUserUtil.isCanExit()) {
				MyUserUtil.setCanExit(true);
			}
			return;
		}
		if (requestCode == REQUEST_CODE_SELECT_PIC) {

			if (data != null) {
				// 显示选择的头像,并更新到通知页面
				Bundle bundle = data.getExtras();
				if (bundle == null) {
					return;
				}
                List<String> picPaths = bundle.getStringArrayList("img_list");
                // A missing or empty list means nothing was picked, and saveImagePath is not
                // called.
                if (picPaths == null || picPaths.size() <= 0) {
                    return;
                }
                
                saveImagePath(picPaths);
			}

		} else if (requestCode == REQUEST_CODE_TAKEPHOTO) {
			
			if (!MyUserUtil.isCanExit()) {
				MyUserUtil.setCanExit(true);
			}
			
			// Relies on mTakePhotoFile still being set; if the activity was recreated while the
			// camera ran, this field is restored from the saved instance state.
			final String picPaths = mTakePhotoFile.getAbsolutePath();
			
			Log.e("picPaths", "" + picPaths);
			
			if(picPaths == null || TextUtils.isEmpty(picPaths)){
				return ;
			}
			
			// The single camera path is wrapped in a one-element list so it reaches saveImagePath
			// the same way album picks do.
			List<String> imagePath = new ArrayList<String>();
			imagePath.add(picPaths);
			
			saveImagePath(imagePath);    //  存入imageview中
			
		}

	}
}
