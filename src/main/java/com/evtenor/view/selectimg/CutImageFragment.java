/*
 * Lets subclass fragments get image paths either by opening SelectImgActivity or by capturing a
 * photo into a temporary file, and passes them on through saveImagePath. The photo file path is
 * written to the saved state and read back in onCreate, so a camera result after recreation still
 * finds its file. Both requests start through the fragment, so their results arrive in this
 * fragment's onActivityResult.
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

import com.evtenor.HFBaseFragment;
import com.evtenor.jnxq.activity.R;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.MyUserUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 图片剪切 ,该fragment只是抽象出来，分离出这部分共有的代码，无其他用处，并无实质代码
 */
public abstract class CutImageFragment extends HFBaseFragment {

	/**
	 * 拍照的request code
	 */
	private static final int REQUEST_CODE_TAKEPHOTO = 3;

	/**
	 * 选择相册中相片
	 */
	private static final int REQUEST_CODE_SELECT_PIC = 2;

	private static final String KEY_TAKE_PHOTO_PATH = "take_photo_path";

	private File mTakePhotoFile;

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cached in onCreate, when the fragment is already attached. seleteLocationPhoto and
		// takePhoto use it to build Intents and toasts.
		context = getActivity();
		// Restores the camera file that was recorded before the fragment was recreated.
		if (savedInstanceState != null) {
			String takePhotoPath = savedInstanceState.getString(KEY_TAKE_PHOTO_PATH);
			if (takePhotoPath != null) {
				mTakePhotoFile = new File(takePhotoPath);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mTakePhotoFile != null) {
			outState.putString(KEY_TAKE_PHOTO_PATH, mTakePhotoFile.getAbsolutePath());
		}
	}

	/**
	 * 子类复写该方法从相册或者其他地方选择完图片进行保存
	 * @param imagePath 图片的本地路径
	 */
	public abstract void saveImagePath(List<String> imagePath);

	/**
	 * 选择本地相册
	 */
	public void seleteLocationPhoto() {

		// 显示第一个页面
		Intent intent = new Intent(context, SelectImgActivity.class);
		intent.putExtra(MediaChooserUtil.SELECT_TYPE, 20); // 从载图进来
		startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);

	}

	/**
	 * 拍摄照片
	 */
	public void takePhoto() {
		try {
			// Only cleared here; nothing in this class sets it back to true.
			MyUserUtil.setCanExit(false);
			mTakePhotoFile = IOUtils.getCameraTempFile();
			if (!mTakePhotoFile.exists()) {
				// 创建文件
				mTakePhotoFile.createNewFile();
			}
			Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
					null);
			Uri uriFile = Uri.fromFile(mTakePhotoFile);
			// 将拍照结果保存至photo_file的Uri中，不保留在相册中
			takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
			startActivityForResult(takeIntent, REQUEST_CODE_TAKEPHOTO);
		} catch (IOException e) {
			// An IOException is only printed: no camera is started and the user sees no message.
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.msg_photo_picker_notfound, 1)
					.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		getActivity();

		// Non-OK results, including a cancelled camera, are dropped without reaching
		// saveImagePath.
		if (resultCode != Activity.RESULT_OK) {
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
				// A missing or empty list means nothing was picked.
				if (picPaths == null || picPaths.size() <= 0) {
					return;
				}
				List<String> imagePath = new ArrayList<String>();
				for (String tempPaths : picPaths) {
					Log.e("picPathsTakeNO", "" + tempPaths);
					imagePath.add(tempPaths);
				}
				saveImagePath(picPaths); // 添加图片
			}
		} else if (requestCode == REQUEST_CODE_TAKEPHOTO) {
			// Uses the file chosen in takePhoto; it is restored from the saved state if the
			// fragment was recreated in the meantime.
			final String picPaths = mTakePhotoFile == null ? null : mTakePhotoFile.getAbsolutePath();
			Log.e("picPaths", "" + picPaths);
			
			// picPaths is null when no file was recorded, and then nothing is saved.
			if(picPaths == null || TextUtils.isEmpty(picPaths)){
				return ;
			}
			
			List<String> imagePath = new ArrayList<String>();
			imagePath.add(picPaths);
			saveImagePath(imagePath);
		}
	}
}
