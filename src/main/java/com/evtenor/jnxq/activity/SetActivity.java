/*
 * Settings screen that shows the current user's name, account and avatar, and lets the user change
 * the avatar, switch a sound preference, log out, check for updates and open other screens.
 * Changing the avatar is a chain of activity results. A gallery pick or camera shot is copied to
 * the camera temp file and sent to the system crop action. The returned bitmap is written over
 * that path and uploaded over HTTP, then announced to the server as a protobuf packet and stored
 * in the user table. The MyUserUtil can-exit flag is cleared while an outside picker runs and set
 * again when it ends.
 */
package com.evtenor.jnxq.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.GlobalHelperDao;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.jnxq.R;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.FileUtil;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.HfFileStorage;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.PhotoUtils;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.SystemVersionGetPicPathUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.UpdateManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;
import com.evtenor.view.HomePageSelectedMenu;
import com.evtenor.view.ToggleButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SetActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener, SharedPrefConstant {

    private RelativeLayout mRelPhoto;
    private RelativeLayout mSetPassword;
    private LinearLayout mCancelAccout;
    private RelativeLayout mTermsForUsage;
    private LinearLayout mVersions;
    private RelativeLayout mAbout;
    private String TAG = getClass().getSimpleName();
    private Activity mActivity; // 当前上下文

    private TextView mUserName; // 用户名
    private TextView mAccountNumber; // 账号
    private ImageView mImgHead;

    private HomePageSelectedMenu menu;
    /**
     * Set by takePhoto before the camera starts and read back when REQUEST_CODE_TAKEPHOTO returns;
     * the camera writes its image into this file rather than into the result intent.
     */
    private File mTakePhotoFile;
    /**
     * Path returned by cropImage; it must last from the crop request to the crop result, where the
     * cropped bitmap is saved over it and uploaded.
     */
    private String mPicTmpPath;
    /**
     * These request codes and SELECET_A_PICTURE_AFTER_KIKAT (4) choose among the four branches of
     * onActivityResult, so all four must stay distinct.
     */
    private final static int REQUEST_CODE_SELECT_PIC = 2;
    private final static int REQUEST_CODE_TAKEPHOTO = 3;
    private final static int REQUEST_CODE_CROP_PIC = 8;
    private HFinalBitmap mFinalBitmap;
    private RelativeLayout mattendance;
    private ToggleButton toggleBtn;

    /**
     * 判断版本是否是kitkat版本
     */
    final boolean mIsKitKat = android.os.Build.VERSION.SDK_INT >= 19;
    public static final int SELECET_A_PICTURE_AFTER_KIKAT = 4;

    /**
     * Builds a new menu on every avatar tap from the string array; item 0 opens the gallery and
     * item 1 the camera, so the array order must match these cases.
     */
    private void initPopupWindow() {
        String[] mStrs = getResources().getStringArray(R.array.picture_and_take_photo_array);
        menu = new HomePageSelectedMenu(this);
        menu.setStrArray(mStrs);
        menu.setListener(new HomePageSelectedMenu.onItemClickListener() {
            @Override
            public void onItemClick(int type) {
                switch (type) {
                    case 0: // 相册选取
                        // Cleared before leaving for the picker; onActivityResult sets it again on
                        // a cancelled result and the upload callback sets it on success.
                        MyUserUtil.setCanExit(false);
                        // On API 19 and up the result returns with code 4 and its URI is resolved
                        // by SystemVersionGetPicPathUtil; older versions return code 2 and use a
                        // MediaStore query.
                        if (mIsKitKat) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            // 根据版本号不同使用不同的Action
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType(IMAGE_TYPE); // "image/*"设置数据类型为图片类型
                            startActivityForResult(intent, SELECET_A_PICTURE_AFTER_KIKAT);
                        } else {
                            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                            i.setType(IMAGE_TYPE);
                            startActivityForResult(i, REQUEST_CODE_SELECT_PIC);
                        }

                        break;
                    case 1: // 拍照
                        takePhoto();
                        break;
                }
            }
        });
    }

    /**
     * An instance field, so it is already set when the menu listener above runs even though it is
     * declared later.
     */
    private final String IMAGE_TYPE = "image/*";

    String saveName = "";

    /**
     * Prefers the URL cached in MyUserUtil; if that is empty it falls back to the current user's
     * roster entry and caches its URL, so later calls take the first branch. With neither, the
     * view keeps its layout image.
     */
    private void refreshMyinfo() {

        if (!TextUtils.isEmpty(MyUserUtil.getIconUrl())) {
            // Width and height are both the pixel size PictureSizeUtil derives from 198 (99 * 2).
            int len = PictureSizeUtil.getPix(99 * 2);
            mFinalBitmap.display(mImgHead, MyUserUtil.getIconUrl(), len, len, ResUrlType.HEAD_PHOTO_GET, true);
        } else {
            RosterModel r = GlobalVar.rosterMap.get(MyUserUtil.getUserId());
            if (r != null && !TextUtils.isEmpty(r.getIconUrl())) {
                int len = PictureSizeUtil.getPix(99 * 2);
                mFinalBitmap.display(mImgHead, r.getIconUrl(), len, len, ResUrlType.HEAD_PHOTO_GET, true);
                MyUserUtil.setIconUrl(r.getIconUrl());
            }
        }
    }

    /**
     * Copies the chosen picture into the camera temp file and starts the crop on that copy, so the
     * user's original file is never edited; the copy's absolute path is returned for the caller to
     * keep in mPicTmpPath.
     */
    private String cropImage(final String picPath, Uri uri) {

        File f = IOUtils.getCameraTempFile();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);
        final int minSideLength = Math.min(options.outWidth, options.outHeight);
        if (minSideLength > 640) {
        }

        FileUtil.copy(new File(picPath), f);
        cropImageUri(SetActivity.this, Uri.fromFile(f), REQUEST_CODE_CROP_PIC);

        return f.getAbsolutePath();
    }

    // 启动系统裁剪，输出150x150的正方形图片
    public static void cropImageUri(Activity activity, Uri uri, int requestCode) {
        // return-data true makes the crop activity put the cropped Bitmap in the result extras
        // under "data", which the REQUEST_CODE_CROP_PIC branch reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initData() {

        mUserName.setText(MyUserUtil.getUserName());
        mAccountNumber.setText(MyUserUtil.getAccount());

        Log.e(TAG, MyUserUtil.getIconUrl() + "123..");
        refreshMyinfo();
    }

    @Override
    public void initView() {

        // 添加监听回调 uploadPortraitRes
        EventCenter.addEventUpdateListener((short) 324, this);
        mActivity = this;
        setTitleText(getResString(R.string.set_title));
        mRelPhoto = (RelativeLayout) findViewById(R.id.set_photo);
        mImgHead = (ImageView) findViewById(R.id.set_img_avater);
        mUserName = (TextView) findViewById(R.id.set_user_name);
        mAccountNumber = (TextView) findViewById(R.id.set_account_number);
        mSetPassword = (RelativeLayout) findViewById(R.id.set_rel_change_password);
        mCancelAccout = (LinearLayout) findViewById(R.id.set_lin_exit);
        mTermsForUsage = (RelativeLayout) findViewById(R.id.set_rel_description);
        mVersions = (LinearLayout) findViewById(R.id.set_lin_update);
        mAbout = (RelativeLayout) findViewById(R.id.set_rel_about);
        this.mattendance = (RelativeLayout) findViewById(R.id.set_attendance_manager);
        toggleBtn = (ToggleButton) findViewById(R.id.toggle_btn);
        mRelPhoto.setOnClickListener(this);
        mSetPassword.setOnClickListener(this);
        mCancelAccout.setOnClickListener(this);
        mTermsForUsage.setOnClickListener(this);
        mVersions.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mattendance.setOnClickListener(this);

        toggleBtn.toggle();
        // The listener copies the state into MyUserUtil (2 for on, 1 for off) and persists it
        // under open_the_sound; the check below restores it, treating only 1 as off.
        toggleBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    MyUserUtil.setIsSound(2);
                } else {
                    MyUserUtil.setIsSound(1);
                }
                SpUtils.put(HFApplication.getContext(), "open_the_sound", MyUserUtil.getIsSound());
            }
        });
        if (MyUserUtil.getIsSound() == 1) {
            toggleBtn.setToggleOff();
        } else {
            toggleBtn.setToggleOn();
        }

        // Created here because refreshMyinfo, called from initData, displays the avatar through
        // it.
        mFinalBitmap = HFinalBitmap.create(this);

    }

    /**
     * Makes sure the temp file exists and passes its file URI as EXTRA_OUTPUT, so the result
     * branch reads the file path and not the intent. With no camera app a toast is shown; if
     * creating the file fails the error is only printed and nothing is launched.
     */
    public void takePhoto() {
        try {
            Log.e(TAG, "shangchuan");
            MyUserUtil.setCanExit(false);
            mTakePhotoFile = IOUtils.getCameraTempFile();
            if (!mTakePhotoFile.exists()) {
                mTakePhotoFile.createNewFile();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakePhotoFile));
            startActivityForResult(intent, REQUEST_CODE_TAKEPHOTO);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int layoutResID() {
        return R.layout.set;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, requestCode + "....-1" + resultCode + "-----data===" + data);
        if (resultCode != RESULT_OK) {
            if (!MyUserUtil.isCanExit()) {
                MyUserUtil.setCanExit(true);
            }
            return;
        }
        String path = "";
        if (requestCode == REQUEST_CODE_SELECT_PIC) {
            if (data != null) {
                Uri uri = data.getData();
                String result = "";
                if (data.getData() != null) {
                    // managedQuery turns the content URI into a file path through the DATA column;
                    // the cursor it returns is managed by this activity.
                    Cursor cursorImage = managedQuery(uri, // Uri
                            new String[] { MediaStore.Images.Media.DATA }, // 要返回的字段
                            null, null, null);
                    // 游标从选中的图片中读取图片数据
                    int colunm_index = cursorImage.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursorImage.moveToFirst();

                    path = cursorImage.getString(colunm_index);
                    Log.e(TAG, "path===" + path);
                    result = cropImage(path, uri);
                    mPicTmpPath = result;
                    Log.e("log", path + "----url:" + uri + "----" + result);
                    // From ICE_CREAM_SANDWICH on, closing a managed cursor by hand makes the
                    // activity fail when it later requeries it, so it is closed only on older
                    // versions.
                    if (cursorImage != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        cursorImage.close();
                    }

                }
            }

        } else if (requestCode == SELECET_A_PICTURE_AFTER_KIKAT) {
            if (data != null) {
                path = SystemVersionGetPicPathUtil.getPath(getApplicationContext(), data.getData()); // 根据不同系统版本来获取图片路径
                Log.e(TAG, "path===" + path);
                mPicTmpPath = cropImage(path, null);
                Log.e("log", path + "----url:----" + mPicTmpPath);
            }

        } else if (requestCode == REQUEST_CODE_TAKEPHOTO) {
            // The field is lost if the screen was recreated while the camera ran; the camera
            // always writes to the same temp file.
            path = (mTakePhotoFile != null ? mTakePhotoFile : IOUtils.getCameraTempFile()).getAbsolutePath();
            if (!TextUtils.isEmpty(path)) {
                mPicTmpPath = cropImage(path, null);
                Log.e("picPaths", path + "");
            }
        } else if (requestCode == REQUEST_CODE_CROP_PIC) {
            Log.e(TAG, "" + mPicTmpPath);
            // The cropped Bitmap is written over the temp file at mPicTmpPath before upload, so
            // the server gets the crop and not the picked original.
            if (data != null) {
                Bitmap b = (Bitmap) data.getExtras().get("data");
                PhotoUtils.saveBitmap(b, mPicTmpPath);
                upLoadHeadView(mPicTmpPath);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.set_photo: // 选择头像
                initPopupWindow();
                menu.show(v);
                break;
            case R.id.set_rel_change_password: // 修改密码
                startActivity(new Intent(SetActivity.this, SetPasswordActivity.class));
                break;
            case R.id.set_lin_exit: // 取消帐号
                // Logout first clears all helper tables, resets group_list_mark to 0 and deletes
                // every chat except group chats, so local data is gone before MyUserUtil.logout
                // ends the session.
                GlobalHelperDao helperDao = new GlobalHelperDao(HFApplication.getContext());
                helperDao.clearTables();
                SpUtils.put(HFApplication.getContext(), "group_list_mark", 0);
                DaoFactory.getChatDao(this).deleteChatExceptGroups();

                MyUserUtil.logout(this);
                break;
            case R.id.set_rel_description: // 使用协议
                startActivity(new Intent(this, EulaActivity.class));
                break;
            case R.id.set_lin_update: // 版本更新

                // The update check runs only while the socket is connected; otherwise a toast is
                // shown and nothing is requested.
                if (SocketConnection.getInstance().isConnection()) {
                    UpdateManager.checkUpdate(mActivity, HFUtil.initConfig().getCheckVerUrl(), false);
                } else {
                    T.showShort(this, getString(R.string.login_can_not));
                }

                break;
            case R.id.set_attendance_manager:
                startActivity(new Intent(this, AttendanceActivity.class));
                break;
            case R.id.set_rel_about: // 关于我们
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in initView so the event center stops calling this destroyed
        // activity.
        EventCenter.removeListener((short) 324, this);
    }

    @Override
    public void update(Event evt) {

        switch (evt.getId()) {
        case 324:
            try {
                HfProtocol.UploadPortraitRes re = HfProtocol.UploadPortraitRes.parseFrom(((PacketEvent) evt).getPacket().getBody());
                Log.e(TAG, "上传头像结果。。" + re.getResult());
                boolean b = re.getResult();
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            break;

        }
    }

    /**
     * The icon URL must be a decimal resource id because it is parsed as an int; a non-numeric
     * value throws NumberFormatException. The request is wrapped in packet 323 and dispatched
     * through the event center.
     */
    public void updateResourceReq(UserModel u) {
        HfProtocol.UploadPortraitReq.Builder builder = HfProtocol.UploadPortraitReq.newBuilder();
        builder.setUserId(u.getUserId());
        builder.setPhotoId(Integer.parseInt(u.getIconUrl()));

        Packet packet = new Packet((short) 323);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * Posts the file as multipart field fils[] with the user id as content_id and the file
     * extension as r_format. On success the JSON reply gives content_id and resource_id.
     * resource_id becomes the new icon URL and is sent to the server, written to the user table,
     * and followed by an Event with id 29. A missing key or non-numeric id throws into the catch,
     * which skips the remaining steps.
     */
    private void upLoadHeadView(final String path) {
        try {
            AjaxParams params = new AjaxParams();
            params.put("content_id", String.valueOf(MyUserUtil.getUserId()));
            params.put("r_format", HFUtil.getExtensionName(path));
            params.put("fils[]", new File(path));
            HfFileStorage.upLoadFile(ResUrlType.CHAT_PIC_PUT, params, new HfFileStorage.UploadStatusListener() {

                @Override
                public void onFailed(String strMsg) {
                    Log.e(TAG, "上传头像失败！");
                    T.showShort(mActivity, "上传头像失败！");
                }

                @Override
                public void onCompleted(String msg) {

                    try {
                        T.showShort(mActivity, "上传头像成功！");
                        if (!MyUserUtil.isCanExit()) {
                            MyUserUtil.setCanExit(true);
                        }
                        // Shows the cropped local file at once instead of reloading it from the
                        // server.
                        mImgHead.setImageBitmap(BitmapFactory.decodeFile(path));
                        JSONObject json = new JSONObject(msg);

                        String content_id = json.getString("content_id");
                        String resource_id = json.getString("resource_id");

                        MyUserUtil.setIconUrl(resource_id);

                        UserModel user = new UserModel();
                        user.setUserId(Integer.parseInt(content_id));
                        user.setHasIcon(true);
                        user.setIconUrl(resource_id);
                        updateResourceReq(user);
                        AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateUser(user);
                        EventCenter.dispatch(new Event((short) 29));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
