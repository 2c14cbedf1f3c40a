/*
 * Lets the user pick or shoot photos, write a description and publish them as one class album
 * batch. Paths from the intent or from saveImagePath go into imageList and smallList.
 * resizeImageList turns each new path into a resized copy in publicPhotoList, and the grid shows
 * smallList. Publishing stores a batch row and one row per resized photo, then passes the batch to
 * the publish handler. Event 42 removes one photo by index. The shared photo count in MyUserUtil
 * is reset to smallList's size after each change to that list.
 */
package com.evtenor.jnxq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.evtenor.HFApplication;
import com.evtenor.adapter.PictureGridAdapter;
import com.evtenor.dao.ClassBatchDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.parse.ClassPublicPtoParse;
import com.evtenor.event.parse.PublishClassPtoParse;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.CommonUtils;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.HomePageSelectedMenu;
import com.evtenor.view.new_select_photo.ShowPhotosActivity;
import com.evtenor.view.selectimg.CutImageActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级相册发送图片界面
 * 
 */
public class ClassPublicPtoActivity extends CutImageActivity implements EventUpdateListener{
	private final String TAG = ClassPublicPtoActivity.class.getSimpleName();
	private Activity mContext = this;
	private GridView mGridView;
	private EditText mContentEtx;
	
	private PictureGridAdapter mAdapter;
	private HomePageSelectedMenu menu;
	
	/**
	 * imageList holds only the paths still waiting to be resized, while smallList keeps every path
	 * shown in the grid, so the two can differ in length after saveImagePath.
	 */
	private List<String> imageList = new ArrayList<String>();
	private List<String> smallList = new ArrayList<String>();
	
	/**
	 * Filled with the saved photo records while a batch is built in publicPtos.
	 */
	private List<ClassPhotoModel> mBatchList = new ArrayList<ClassPhotoModel>();
	
	private ClassPublicPtoParse mPublicParse;
	private PublishClassPtoParse mPublishParse;//发送班级照片处理类
	private ClassPhotoDao mPtoDao;
	private ClassBatchDao mClassBatchDao;
    /**
     * Resized file paths. Only these are published and passed to the preview screen, so a photo
     * whose resize failed is never sent.
     */
    private List<String> publicPhotoList = new ArrayList<String>();
	private String mContent;
	public static InputMethodManager mInputManager;
	
	@Override
	public int layoutResID() {
		return R.layout.class_send_publish;
	}

	@Override
	public void initView() {
        // Subscribes to event 42 so update can remove photos; onDestroy unsubscribes with the same
        // id.
        EventCenter.addEventUpdateListener((short) 42, this);
		mGridView = (GridView)findViewById(R.id.class_send_publish_gridView);
		mContentEtx = (EditText)findViewById(R.id.class_pulibc_editText_intro);
        setTextCountLimit();
        setTitleText(getString(R.string.home_page_title_class));
        initPopupWindow();
        mAdapter = new PictureGridAdapter(this);
        // Each later change to smallList is followed by notifyDataSetChanged so the grid redraws.
        mAdapter.setImageArray(smallList);
        mGridView.setAdapter(mAdapter);
	}
	
	private void initPopupWindow(){
        String[] strActions=getResources().getStringArray(R.array.picture_and_take_photo_array);
        menu=new HomePageSelectedMenu(this);
        menu.setStrArray(strActions);
        menu.setListener(new HomePageSelectedMenu.onItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// The menu position matches the order of the string array: 0 picks from the album,
				// 1 opens the camera.
				switch (position) {
				case 0:
					seleteLocationPhoto();
					break;
				case 1:
					takePhoto();
					break;
				default:
					break;
				}
			}
		});	 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        EventCenter.removeListener((short) 42, this);
	    // Resets the shared photo count so the next picking screen starts from zero.
	    MyUserUtil.setPhotoCounts(0);
	}

	@Override
	public void initData() {
		mPublicParse=ClassPublicPtoParse.getInstance(this);
		mPublishParse = PublishClassPtoParse.getInstance(this);
		mPtoDao = mPublishParse.getPtoDao();
		mClassBatchDao = mPublishParse.getClassBatchDao();
		if (getIntent()!=null) {
			ArrayList<String> list=getIntent().getStringArrayListExtra("imgList");
			// The same starting paths go to both lists: one for display, one as input to the
			// resize pass.
			smallList.addAll(list);
			imageList.addAll(list); //==压缩
		    mAdapter.setImageArray(smallList);
		    mAdapter.notifyDataSetChanged();
		}
        MyUserUtil.setPhotoCounts(smallList.size()); //照片的张数
		// Must run after the lists are filled, because the resize pass reads imageList.
		resizeImageList();
		
		mInputManager=(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//相册与拍照
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap one past the last photo is handled as the add cell and opens the source
				// menu. Any other cell opens the preview at that index with the resized paths,
				// using request code 0.
				if (position==smallList.size()) {
					//隐藏软键盘
					mInputManager.hideSoftInputFromWindow(mContentEtx.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					menu.show(view);
				}else {
					Intent intent=new Intent(ClassPublicPtoActivity.this, ShowPhotosActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("selectedImage", (Serializable) publicPhotoList);
					startActivityForResult(intent, 0);
				}
			}
		});
		
		//发布
		getRightTvLin("发布", 17.0F).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContent = mContentEtx.getText().toString();
				//****************发布新的相册流程**************
				 // 归零
				if(publicPhotoList.size()>0){
					publicPtos();
				}else {
					T.showShort(mContext, R.string.class_pic_cannot_null);
					smallList.clear();
	                MyUserUtil.setPhotoCounts(smallList.size());
	                mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 发送图片
	 */
	private void publicPtos() {
		// An empty description stops the publish and shows a toast.
		if (!TextUtils.isEmpty(mContent)) { // 班级相册描述不能为空
            //创建对应的批数据
            long batchTime = System.currentTimeMillis();
            ClassBatchModel model = new ClassBatchModel();
            model.setDescription(mContent);
            model.setSenderId(MyUserUtil.getUserId());
            model.setClassId(MyUserUtil.getClassId());
            model.setBatchTime(String.valueOf(batchTime));
            model.setSenderName(MyUserUtil.getUserName());
            model.setSenderIconUri(MyUserUtil.getIconUrl());
            model.setSendState(2);

            // The DAO returns the local row id. It is set on the batch and stored in each photo as
            // nativeClassBatchId, which links the photos to the batch.
            long nativeId = mClassBatchDao.addClassBatch(model);
            model.setId(nativeId);
            ClassPhotoModel photo = null;
            for(String path : publicPhotoList) {
                photo = new ClassPhotoModel();
                photo.setSenderTime(String.valueOf(batchTime));
                photo.setLocalUrl(path);
                photo.setNativeClassBatchId(nativeId);
                photo.setSendState(PhotoState.SENDING.value());
                //存入数据库
                long nativeID = mPtoDao.updateAndAddPhoto(photo);
                Log.e(TAG,"存入时的ID为===" + nativeID);
                photo.setId(nativeID);
                mBatchList.add(photo);
            }
           model.setPhotoList(mBatchList);
            //执行最后的发送操作，调用控制发送的类
            mPublishParse.publicPhotos(model, true, 0, false, UploadFileResType.CLASS_PHOTO.value());

            mBatchList.clear();

            imageList.clear(); // 归零
            smallList.clear(); // 归零
            publicPhotoList.clear();

			//返回界面
			EventCenter.dispatch(new Event((short) 24));
			CommonActivityManager.getActivityManager().popActivity(mContext);
		}else{
			T.showShort(getApplicationContext(), "照片描述不能为空");
		}
	}
	
	/**
	 * 限制输入框内容仅在1000个字
	 */
	private void setTextCountLimit() {
		mContentEtx.addTextChangedListener(new TextWatcher() {
			private int maxLen = 1000;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable editable = mContentEtx.getText();
				// Text over 1000 characters is cut to the first 1000 and the cursor is clamped.
				// For example, a paste that brings the length to 1005 with the cursor at 1005
				// leaves 1000 characters and the cursor at 1000. setText fires this callback
				// again, but at length 1000 nothing more is cut.
				if (editable.length() > maxLen) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, maxLen);
					mContentEtx.setText(newStr);
					editable = mContentEtx.getText();

					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			    // Warns when the text is exactly at the limit, which also happens right after a
			    // cut.
			    if (s.length() == maxLen) {
                    T.showShort(mContext, "照片描述最多为1000字");
                }
			}
		});
	}
	
	/**
	 * 异步加载图片--处理照片
	 */
	public synchronized void resizeImageList() {
		// doInBackground only returns imageList. The resizing itself happens in onPostExecute,
		// which AsyncTask runs on the main thread.
		AsyncTask<String, Integer, List<String>> asyncTask = new AsyncTask<String, Integer, List<String>>() {
			@Override
			protected List<String> doInBackground(String... params) {
				return imageList;
			}

			@Override
			protected void onPostExecute(List<String> result) {
				super.onPostExecute(result);
				if (result != null) {
					for(String path : result) {
					    Log.e("picPathsTakeNO", path + "");
	                    // An empty result means the resize failed. That path is then dropped from
	                    // smallList and the count and grid are refreshed, so only successful
	                    // copies reach publicPhotoList.
	                    String newPath = CommonUtils.resizeAndSaveImg(mContext, path);
	                    if (!TextUtils.isEmpty(newPath)) {
	                        publicPhotoList.add(newPath);
	                    } else {
	                    	smallList.remove(path);
	                        MyUserUtil.setPhotoCounts(smallList.size());
	                        mAdapter.notifyDataSetChanged();
	                    }
	                }
				}
			}
		};
		asyncTask.execute();
	}

	@Override
	public void saveImagePath(List<String> list) {
	    // Clearing first means only the photos just returned are resized and appended to
	    // publicPhotoList, while smallList keeps growing.
	    imageList.clear(); //拍照完成，清空
        imageList.addAll(list);
		smallList.addAll(list);
		MyUserUtil.setPhotoCounts(smallList.size());
        mAdapter.setImageArray(smallList);
        mAdapter.notifyDataSetChanged();
        // Only the photos just returned are trimmed to six. If 8 are returned, i is 2, and the
        // last two entries are removed from both lists. Those are the newest ones in smallList
        // too, because they were appended at its end.
        if (imageList.size()>6) {
			T.showShort(mContext, R.string.toast_select_picture);
			int i=imageList.size()-6;// 截取指定不需要张数
			for (int j = 0; j < i; j++) {
                Log.e(TAG, "imageList" + imageList.size());
                imageList.remove(imageList.size()-1);
                smallList.remove(smallList.size()-1);
            }
		}
        resizeImageList();
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// Back asks for confirmation. Confirming clears every list and pops this screen;
			// cancelling just closes the dialog.
			AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
			builder.setMessage("是否要放弃当前编辑?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					imageList.clear();
					smallList.clear();
					mBatchList.clear();
					publicPhotoList.clear();
					CommonActivityManager.getActivityManager().popActivity(ClassPublicPtoActivity.this);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		return false;
	}
	
	@Override//移除对应的照片，或者在表格中删除对应的图片
    public void update(Event event) {
		switch (event.getId()) {
		case 42:
			// The event carries the grid index as an Integer. The same index is removed from
			// smallList and publicPhotoList, which relies on both lists being in the same order.
			// The size checks only skip a removal when a list is empty.
			final int position=(Integer)event.getObject();
			HFApplication.getInstance().runOnUiThread(new Runnable() {//切换到主线程中执行
				public void run() {
					if (smallList.size()!=0) {
						smallList.remove(position);
					}
                    MyUserUtil.setPhotoCounts(smallList.size());
                    if (publicPhotoList.size()!=0) {
                    	publicPhotoList.remove(position);  
					}
					mAdapter.notifyDataSetChanged();
				}
			});
			break;

		default:
			break;
		}
	}
}
