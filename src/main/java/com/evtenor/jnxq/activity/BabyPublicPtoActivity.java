/*
 * Lets the user choose photos, write a description of up to 1000 characters and publish both as
 * baby photos. initData loads the "imgList" paths from the intent, and resizeImageList writes
 * resized copies into publicPhotoList. Three lists share positions: imageList (picked paths),
 * smallList (shown by the adapter) and publicPhotoList (resized paths that get published), so
 * removals use the same index in each. Publishing inserts one database row per photo and sends one
 * request for each. Each event 57 updates the row and the month cover, then sends packet 301. Each
 * event 302 reply counts down mSavingCount until the last one closes the screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.adapter.PictureGridAdapter;
import com.evtenor.dao.BabyMonthDao;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.parse.PublishBabyPhotoParse;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.CommonUtils;
import com.evtenor.utils.HFTimeUtil;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HfFileStorage;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.CustomProgressDialog;
import com.evtenor.view.HomePageSelectedMenu;
import com.evtenor.view.new_select_photo.ShowPhotosActivity;
import com.evtenor.view.selectimg.CutImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 宝贝天地  添加/发布照片
 */
public class BabyPublicPtoActivity extends CutImageActivity implements EventUpdateListener {
    /**
     * 输入法
     */
    public static InputMethodManager mInputManager;

    private String TAG = getClass().getSimpleName();
    private GridView mGridView;
    //发布声明
    private RelativeLayout mRelSum;
    //发布内容
    private EditText mContentEtx;
    //图片数据
    private List<String> imageList = new ArrayList<String>();
    /**
     * The list the adapter shows after initData. Its positions must match publicPhotoList, because
     * event 42 removes the same index from both.
     */
    private List<String> smallList = new ArrayList<String>();

    private PictureGridAdapter mAdapter;

    private HomePageSelectedMenu menu;
    private Context mContext = this;
    private CustomProgressDialog mProgressDialog;
    /**
     * Resized image paths produced by resizeImageList. These, not the picked originals, are the
     * files published and passed to the preview screen.
     */
    private List<String> publicPhotoList = new ArrayList<String>();

    //    描述
    private String mDesc;

    private BabyPhotoInfoDao mPtoInfoDao;
    private BabyMonthDao mBabyMonthDao;
    private PublishBabyPhotoParse mPublishBabyPhotoParse;
    private TextView tv_num;
    //    待保存到相册的照片数
    private int mSavingCount;

    /**
     * The menu items map by index: 0 picks from the gallery and 1 takes a photo. Any other index
     * does nothing, so the order of the string array must match.
     */
    private void initPopupWindow() {
        String[] strArray = getResources().getStringArray(R.array.picture_and_take_photo_array);
        menu = new HomePageSelectedMenu(this);
        menu.setStrArray(strArray);
        menu.setListener(new HomePageSelectedMenu.onItemClickListener() {

            @Override
            public void onItemClick(int position) {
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
    public void initData() {
//        事件
        mPublishBabyPhotoParse = PublishBabyPhotoParse.getInstance(this);
        EventCenter.addEventUpdateListener((short) 302, this);
        EventCenter.addEventUpdateListener((short) 42, this);

        EventCenter.addEventUpdateListener((short) 57, this);
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<String> imgList = intent.getStringArrayListExtra("imgList");
            imageList.addAll(imgList);
            smallList.addAll(imgList);
            mAdapter.setImageArray(smallList);
            mAdapter.notifyDataSetChanged();
        }
        // Records the current thumbnail count. It is updated after every list change and reset to
        // 0 in onDestroy.
        MyUserUtil.setPhotoCounts(smallList.size());
        resizeImageList();
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("TAG", "position===" + position + "smallList.size()===" + smallList.size());
                // A position equal to the photo count is the cell after the last photo. For
                // example, with 3 photos, a tap on position 3 hides the keyboard and opens the
                // pick/take menu, while positions 0 to 2 open the preview.
                if (position == smallList.size()) {
                    mInputManager.hideSoftInputFromWindow(mContentEtx.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    menu.show(view);


                } else {
                    Intent intent = new Intent(BabyPublicPtoActivity.this, ShowPhotosActivity.class);
                    intent.putExtra("position", position);
                    // The preview receives the resized paths, so its positions match smallList
                    // only while the two lists stay aligned.
                    intent.putExtra("selectedImage", (Serializable) publicPhotoList);
                    startActivityForResult(intent, 0);
                }
            }
        });
//        发布
        getRightTvLin(getString(R.string.class_public_title_public), 17).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
//                保存当前发布的描述
                mDesc = mContentEtx.getText().toString().trim();
                // Checks run in a fixed order: socket connection, then a non-blank trimmed
                // description, then at least one resized photo. Only when all three pass is the
                // progress dialog shown and publishing started.
                if (SocketConnection.getInstance().isConnection()) { // 网络已连接时

//                    判断是否有描述
                    if (!TextUtils.isEmpty(mDesc)) {
//                        判断是否选择照片
                        if (publicPhotoList.size() > 0) {
                            //显示上传进度条
                            showLoadingProgressDialog();
//                            保存本地数据库
                            publicPhotos(publicPhotoList);

                        } else {
                            T.showShort(mContext, R.string.class_pic_cannot_null);
                        }
                    } else {
                        T.showShort(getApplicationContext(), "照片描述不能为空");
                    }
                } else {
                    T.showShort(getApplicationContext(), R.string.login_can_not);
                }
            }
        });


    }

    /**
     * 保存宝贝天地数据
     */
    private void publicPhotos(List<String> list) {
        // The counter is set before any request is sent, so every later 302 reply can decrement
        // it.
        mSavingCount = list.size();
        for (int i = 0; i < list.size(); i++) {
            BabyPhotoInfoModel model = new BabyPhotoInfoModel();
            long time = System.currentTimeMillis();
            int year = HFTimeUtil.getYear(time);
            // The stored month is this value plus one. For example, if getMonth returns 4, the row
            // is saved with month 5.
            int month = HFTimeUtil.getMonth(time);

            model.setPhotoTime(time);
            model.setMonth(month + 1);
            Log.e(TAG, model.getMonth() + "月份1！");

            model.setYear(year);
            model.setComment(mDesc);
//            插入数据库
            long id = mPtoInfoDao.addPhoto(model);
            model.setId((int) id);
            model.setLocalUrl(list.get(i));
//            上传图片的数据
            mPublishBabyPhotoParse.publishBabyPhotoReq(UploadFileResType.BABY_PHOTO.value(), model);
        }
    }

    /**
     * 上传图片服务器
     *
     * @param photoId
     */
    private void savePhotoToPictorialReq(int photoId, String content) {
        // Builds a protobuf request with the user id, the server photo id and the comment. It
        // wraps the request in packet type 301 and dispatches it through EventCenter. The reply is
        // handled as event 302 in update.
        HfProtocol.SavePhotoToPictorialReq.Builder builder = HfProtocol.SavePhotoToPictorialReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        Log.e(TAG, MyUserUtil.getUserId() + "photoId" + photoId + "描述" + content);
        builder.setPhotoId(photoId);
        builder.setComment(content);
        Packet packet = new Packet((short) 301);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }


    /**
     * 上传服务器
     *
     * @param model
     */
    private void upLoadImg(final BabyPhotoInfoModel model, String imgPath) {
        try {
            AjaxParams aParams = new AjaxParams();
            aParams.put("content_id", String.valueOf(model.getId()));

            aParams.put("r_format", HFUtil.getExtensionName(imgPath));

            aParams.put("fils[]", new File(imgPath));
            Log.e(TAG, imgPath + "....");
            HfFileStorage.upLoadFile(ResUrlType.BABY_PUT, aParams, new HfFileStorage.UploadStatusListener() {
                @Override
                public void onCompleted(String reponse) {
                    Log.e(TAG, "上传照片成功！" + reponse);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(reponse);
                        String photoId = jsonObject.getString("content_id");
                        String photoServerId = jsonObject.getString("resource_id");
//                        更新数据库
                        BabyPhotoInfoModel model1 = new BabyPhotoInfoModel();
                        model1.setId(Integer.parseInt(photoId));
                        model1.setPhotoId(Integer.parseInt(photoServerId));

                        mPtoInfoDao.updatePtoId(model1);

                        BabyMonthModel babyMonthModel = new BabyMonthModel();
                        babyMonthModel.setCoverPhotoId(Integer.parseInt(photoServerId));
                        Log.e(TAG, model.getMonth() + "月份！");
                        babyMonthModel.setMonth(model.getMonth());
                        babyMonthModel.setYear(model.getYear());
//                        插入封面表
                        mBabyMonthDao.updateAndAddMonth(babyMonthModel);
                        savePhotoToPictorialReq(Integer.parseInt(photoServerId), mDesc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailed(String error) {
                    Log.e(TAG, "上传照片失败！");
                    T.showShort(mContext, "上传失败！");
                    dismissProgressDialog();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭进度条
     */
    public final void dismissProgressDialog() {
        // Skips dismissal when no dialog has been created yet, or when the activity is already
        // finishing.
        if (mProgressDialog != null && !((Activity) mContext).isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void initView() {
//        数据库
        mPtoInfoDao = DaoFactory.getBabyPhoto(this);
        mBabyMonthDao = DaoFactory.getBabyMonthDao(this);
        // 初始化控件
        mGridView = (GridView) findViewById(R.id.class_send_publish_gridView);
        mRelSum = (RelativeLayout) findViewById(R.id.class_publish_rel);
        mContentEtx = (EditText) findViewById(R.id.class_pulibc_editText_intro);
        // 初始化Title
        setTitleText(getString(R.string.home_page_title_baby));
        initPopupWindow();
        mAdapter = new PictureGridAdapter(this);
        // The adapter starts on imageList, and initData rebinds it to smallList.
        mAdapter.setImageArray(imageList);

        mGridView.setAdapter(mAdapter);
        mContentEtx.addTextChangedListener(mTextWatcher);
    }

    @Override
    public int layoutResID() {
        return R.layout.class_send_publish;
    }

    @Override
    protected void onDestroy() {
        // Resets the shared photo count and removes the same three listeners that initData
        // registered.
        super.onDestroy();
        MyUserUtil.setPhotoCounts(0);
        // 注销事件
        EventCenter.removeListener((short) 302, this);
        EventCenter.removeListener((short) 42, this);
        EventCenter.removeListener((short) 57, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On Back, a confirm dialog is shown; confirming clears all three lists and pops this
        // activity, and cancelling keeps editing. The method returns false for every key and does
        // not call the superclass implementation.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("是否要放弃当前编辑?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        imageList.clear();
                        smallList.clear();
                        publicPhotoList.clear();
                        CommonActivityManager.getActivityManager().popActivity(BabyPublicPtoActivity.this);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;

            default:
                break;
        }
        return false;
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        // Length limit, in characters, that both callbacks check.
        private int maxLen = 1000;  // 最大输入值

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            Editable editable = mContentEtx.getText();
            int len = editable.length();
            // Text over the limit is cut to the first 1000 characters, and the cursor is clamped
            // to the new length. For example, a paste that makes 1005 characters with the cursor
            // at 1005 leaves 1000 characters with the cursor at 1000. The setText call triggers
            // this callback again, but then the length equals the limit, so it does not truncate a
            // second time.
            if (len > maxLen) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                String newStr = str.substring(0, maxLen);
                mContentEtx.setText(newStr);
                editable = mContentEtx.getText();
                int newLen = editable.length();
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The toast fires only when the length is exactly the limit, including right after a
            // truncation.
            if (s.length() == maxLen) {
                T.showShort(mContext, "照片描述最多为1000字");
            }
        }
    };

    /**
     * 重新打开图片进行大小压缩
     **/
    public synchronized void resizeImageList() {
        new AsyncTask<String, Integer, List<String>>() {
            @Override
            protected List<String> doInBackground(String... params) {
                // Only returns the list, so the resizing itself runs in onPostExecute on the main
                // thread.
                return imageList;
            }

            @Override
            protected void onPostExecute(List<String> strings) {
                super.onPostExecute(strings);
                if (strings != null) {
                    for (String imgPath : strings) {
                        Log.e("picPathsTakeNO", imgPath + "");
                        // Paths whose resize returns empty are dropped from both publicPhotoList
                        // and smallList, so the two lists stay aligned.
                        String resultPath = CommonUtils.resizeAndSaveImg(mContext, imgPath);
                        if (!TextUtils.isEmpty(resultPath)) {
                            publicPhotoList.add(resultPath);
                        } else {
                            smallList.remove(imgPath);
                        }
                    }
                    // Once every path has been processed, the count and the grid reflect only the
                    // photos that survived resizing.
                    MyUserUtil.setPhotoCounts(smallList.size());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * 获取选择照片
     */
    @Override
    public void saveImagePath(List<String> imgList) {
        // Reads the first element, so an empty list throws here.
        Log.e("(List<String> list", imgList.get(0) + "");
        // imageList is replaced by the new selection, but the paths are appended to smallList.
        imageList.clear();
        imageList.addAll(imgList);
        smallList.addAll(imgList);
        // 存储会话的照片计数用来pop的时候释放缩略图
        MyUserUtil.setPhotoCounts(smallList.size());
        mAdapter.setImageArray(smallList);
        mAdapter.notifyDataSetChanged();
        // Selections above six are trimmed from the end. For example, 8 picked paths give moreNum
        // = 2, and the last two entries are removed from both imageList and smallList before
        // resizing.
        if (imageList.size() > 6) {
            T.showShort(mContext, R.string.toast_select_picture);
            int moreNum = (imageList.size() - 6);
            for (int i = 0; i < moreNum; i++) {
                Log.e(TAG, "imageList" + imageList.size());
                imageList.remove(imageList.size() - 1);
                smallList.remove(smallList.size() - 1);
            }
        }

        // 大小设置 后压缩
        resizeImageList();
    }

    //    显示进度条
    public void showLoadingProgressDialog() {
        // The dialog is created once, on first use, and reused for later shows.
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(mContext);

        }
        mProgressDialog.show();
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {

            case 42:
                // The event object is the index to remove. Both lists are changed on the UI thread
                // through the application, at the same position.
                final int position = (Integer) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        smallList.remove(position);
                        // 存储会话的照片计数用来pop的时候释放缩略图
                        MyUserUtil.setPhotoCounts(smallList.size());

                        publicPhotoList.remove(position);
                        mAdapter.notifyDataSetChanged();
                    }
                });

                break;
            case 57:
                // The model carries the server photo id. The local row is updated, that photo
                // becomes the cover for its year and month, and then the 301 request is sent with
                // the description saved when publishing started.
                BabyPhotoInfoModel infoModel = (BabyPhotoInfoModel) event.getObject();
                mPtoInfoDao.updatePtoId(infoModel);
//                更新当前月封面
                BabyMonthModel babyMonthModel = new BabyMonthModel();
                babyMonthModel.setCoverPhotoId(infoModel.getPhotoId());
                Log.e(TAG, infoModel.getMonth() + "月份！");
                babyMonthModel.setMonth(infoModel.getMonth());
                babyMonthModel.setYear(infoModel.getYear());
//                        插入封面表
                mBabyMonthDao.updateAndAddMonth(babyMonthModel);

//                本地数据库添加成功上传服务器
                savePhotoToPictorialReq(infoModel.getPhotoId(), mDesc);
                break;
            case 302://上传宝贝天地
                try {
                    PacketEvent packetEvent = (PacketEvent) event;

                    HfProtocol.SavePhotoToPictorialRes savePhotoToPictorialRes = HfProtocol.SavePhotoToPictorialRes.parseFrom(packetEvent.getPacket().getBody());
                    Log.e(TAG, savePhotoToPictorialRes.getResult() + "..photoId" + savePhotoToPictorialRes.getPhotoId());
                    // Only a successful reply notifies listeners with event 47, and the last one
                    // closes this screen; a failure leaves the screen open so the user can retry.
                    if (savePhotoToPictorialRes.getResult()) {
                        //数据库添加成功上传服务器
                        EventCenter.dispatch(new Event((short) 47));
                        // The counter is decremented before the check. With 3 photos, the replies
                        // bring it to 2, 1 and then 0, and only the third goes on to dismiss the
                        // dialog and pop the screen.
                        if (--mSavingCount > 0) {
                            break;
                        }
                        dismissProgressDialog();
                        CommonActivityManager.getActivityManager().popActivity(BabyPublicPtoActivity.this);
                        Log.e(TAG, "上传成功代理服务器成功!");
                        // Toasts from this handler are posted through the application's
                        // runOnUiThread.
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(mContext, "上传成功!");
                            }
                        });
                    } else {
                        Log.e(TAG, "上传代理服务器失败!");
                        dismissProgressDialog();
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(mContext, "上传失败！");
                            }
                        });
                    }
                } catch (Exception e) {
                    // A reply that fails to parse is only printed; the counter and the dialog are
                    // left unchanged.
                    e.printStackTrace();
                }
                break;
        }

    }

}
