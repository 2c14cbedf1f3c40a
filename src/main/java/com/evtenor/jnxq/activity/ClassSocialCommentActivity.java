/*
 * Shows one photo batch from the class social feed as a swipeable pager of zoomable images, with a
 * footer holding the visible photo's praise count, praiser names and like state. initData reads
 * the batch and start index from the intent and builds the pager. A page listener keeps mPosition
 * and the footer in step with the page on screen. Liking and saving to the baby album send
 * protobuf packets through EventCenter with ids 293 and 301. Replies come back to update as ids
 * 294 and 302, and they change photoList in place, the praise DAO and the footer.
 */
package com.evtenor.jnxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.BaseActivity;
import com.evtenor.HFApplication;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.jnxq.R;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.PhotoUtils;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.new_select_photo.ZoomImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 班级社圈评论
 */
public class ClassSocialCommentActivity extends BaseActivity implements OnClickListener, EventUpdateListener {
    private final String TAG = ClassSocialCommentActivity.class.getSimpleName();
    /**
     * Intent extra key for the index of the photo to open first; initData falls back to 0 when it
     * is absent.
     */
    public static final String CHILD_POSITION = "child_position";
    /**
     * Intent extra key for the serialized ClassBatchModel; initData dereferences it straight away,
     * so the caller must supply it.
     */
    public static final String PHOTO_PRAISE = "comment_classBatchModel";

    private HFinalBitmap mHfinalBitmap;
    private Activity context = this;
    private ClassPhotoDao mPhotoDao; //点赞时数据库操作
    private BabyPhotoInfoDao mBabyPhotoDao;

    private TextView mTvTitle; //标题
    /**
     * Photos of the batch, indexed by mPosition; the adapter, the page listener, the popup actions
     * and both reply handlers all read from this one list.
     */
    private List<ClassPhotoModel> photoList;
    private ViewPager mVpImg;
    private LinearLayout mTitleLin;
    private RelativeLayout mRelPullDrop;
    private ImageView mImgPullDrop;
    private ImageView mImgPraise;
    private LinearLayout mLinBottomTextView;
    private TextView mTvPraiseRed;
    private TextView mTvDescripiton;
    private ClassBatchModel mClassBatchModel;
    private TextView mTvPraiseName;
    private RelativeLayout mRelFoot;
    /**
     * Index last reported by onPageScrolled; the like button, the popup save actions and the
     * praise reply all act on the photo at this index.
     */
    private int mPosition = 0;
    private String description;
    /**
     * Cleared when a praise request is sent and set back to true in praisePhotoRes once a reply is
     * parsed, so only one request is in flight at a time.
     */
    private boolean redStatus = true;
    private ImageView mImgRight;
    private ImageView mImgLeft;

    /**
     * Built on the first showPopup call and reused for every later one.
     */
    private PopupWindow mPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_social_comment);
        // initView must run before initData, because initData writes to views and builds the
        // adapter that uses mHfinalBitmap.
        initView();
        initData();
    }

    /**
     * 初始化布局
     */
    public void initView() {
        mTitleLin = (LinearLayout) findViewById(R.id.hf_base_title_lin);
        mTitleLin.setBackgroundResource(R.drawable.class_social_detail_lin_top_bg);
        mTvTitle = (TextView) findViewById(R.id.hf_base_text_title);
        mVpImg = (ViewPager) findViewById(R.id.class_social_comment_viewpage);
        mRelPullDrop = (RelativeLayout) findViewById(R.id.class_social_rel_detail);
        mImgPullDrop = (ImageView) findViewById(R.id.class_comment_triangle_img);
        mImgPraise = (ImageView) findViewById(R.id.class_social_comment_photoButton0);
        mImgPraise.setOnClickListener(this);
        mLinBottomTextView = (LinearLayout) findViewById(R.id.class_comment_lin_bottom_textView);
        mRelPullDrop.setOnClickListener(this);
        mTvPraiseRed = (TextView) findViewById(R.id.class_comment_text_red);

        mTvDescripiton = (TextView) findViewById(R.id.class_social_comment_ptoDescripton);
        mTvDescripiton.setMovementMethod(ScrollingMovementMethod.getInstance());
        mTvPraiseName = (TextView) findViewById(R.id.class_social_comment_commentusers);
        mRelFoot = (RelativeLayout) findViewById(R.id.class_social_comment_bottom_total);
        mHfinalBitmap = HFinalBitmap.create(context);

        // 右边大图标：更多
        mImgRight = (ImageView) findViewById(R.id.hf_base_btn_right);
        mImgRight.setImageResource(R.drawable.class_social_more_btn);
        mImgRight.setVisibility(View.VISIBLE);
        mImgRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopup(mImgRight);
            }
        });

        // 左边大图标：返回按钮
        mImgLeft = (ImageView) findViewById(R.id.hf_base_btn_sliding);
        mImgLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Subscribes to the praise and save reply ids; onDestroy removes both, so replies stop
        // reaching this activity once it is gone.
        EventCenter.addEventUpdateListener((short) 294, this);
        EventCenter.addEventUpdateListener((short) 302, this);

        mPhotoDao = DaoFactory.getBatchPhotoDao(this);
        mBabyPhotoDao = DaoFactory.getBabyPhoto(this);

    }

    /**
     * 收起与展开
     */
    private void linPullDrop() {
        // Toggles the detail text; the triangle points up while the text is shown and down while
        // it is hidden.
        if (mLinBottomTextView.getVisibility() != View.VISIBLE) {
            mImgPullDrop.setImageResource(R.drawable.class_social_comment_triangle_up);
            mLinBottomTextView.setVisibility(View.VISIBLE);
        } else {
            mImgPullDrop.setImageResource(R.drawable.class_social_comment_triangle_down);
            mLinBottomTextView.setVisibility(View.GONE);
        }

    }

    /**
     * 显示底部弹出窗
     *
     * @param v
     */
    private void showPopup(View v) {

        // The view, listeners and window settings are set up only once; later calls skip straight
        // to showing it.
        if (null == mPopup) {
            View view = View.inflate(this, R.layout.popup_class_praise, null);

            TextView saveMapText = (TextView) view
                    .findViewById(R.id.class_social_item_save_mobile_photo); // 保存到手机相册
            TextView saveBabyText = (TextView) view
                    .findViewById(R.id.class_social_item_save_baby); // 保存到宝宝成长
            TextView informText = (TextView) view
                    .findViewById(R.id.class_social_item_inform); // （举报）不适宜，反馈
            TextView dismissText = (TextView) view
                    .findViewById(R.id.class_social_item_dismiss); // （取消）

            // 弹出窗口设置
            mPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

            // 取消
            dismissText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPopup.dismiss();
                }
            });

            // 保存到手机相册
            saveMapText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPopup.dismiss();
                    if (SocketConnection.getInstance().isConnection()) {
                        // Builds the download URL for the current photo; the same URL is the
                        // disk-cache key, so only an image that is already cached can be saved.
                        String uri = ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, photoList.get(mPosition).getPhotoId());
                        Log.e(TAG, "....." + uri);
                        Bitmap bitmap = mHfinalBitmap.getBitmapFromDiskCache(uri);
                        Log.e("key", "到这了吗？ " + bitmap + "....." + photoList.get(mPosition).getPhotoId());
                        // When the bitmap is not in the disk cache, nothing is written and no
                        // toast is shown.
                        if (bitmap != null) {
                            try {
                                PhotoUtils.saveClassOrBabyMonth(bitmap, IOUtils.getSaveClassFile().getPath());

                                // 将文件插入系统图库
                                try {
                                    // The file that PhotoUtils.getFile returns is what gets
                                    // inserted into MediaStore and announced to the media scanner.
                                    File file = PhotoUtils.getFile();
                                    try {
                                        MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                                file.getAbsolutePath(), file.getName(), null);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }

                                    // 通知图库更新
                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.parse("file://" + file.getPath())));
                                } catch (NullPointerException e) {
                                    // A null file shows this insertion message, but the success
                                    // toast below still follows; only the outer catch reports a
                                    // failed save.
                                    T.showShort(context, "插入图库失败");
                                }
                                T.showShort(context, "保存成功");

                            } catch (Exception e) {
                                T.showShort(context, "保存失败");
                            }
                        }
                    } else {
                        T.showShort(context, R.string.connect_server_string);
                    }
                }
            });

            // 保存到宝宝成长
            saveBabyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopup.dismiss();
                    if (SocketConnection.getInstance().isConnection()) {
                        // The request carries an empty comment; the reply arrives as event 302 and
                        // is handled by savePhotoToPictorialRes.
                        HfProtocol.SavePhotoToPictorialReq.Builder build = HfProtocol.SavePhotoToPictorialReq
                                .newBuilder();
                        build.setUserId(MyUserUtil.getUserId());
                        build.setPhotoId(photoList.get(mPosition).getPhotoId());
                        build.setComment("");
                        Packet packet = new Packet((short) 301);
                        packet.setBody(build.build().toByteArray());
                        EventCenter.dispatch(new PacketEvent(packet));
                    } else {
                        T.showShort(context, R.string.connect_server_string);
                    }
                }
            });

            // 举报
            informText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reporting only needs general network access, not the socket, and it shows a
                    // toast without sending any packet.
                    if (NetUtils.isNetworkAvailable(context)) {
                        showToast(R.string.toast_class_social_item_inform); // 举报
                        mPopup.dismiss();
                    } else {
                        T.showShort(context, R.string.connect_server_string);
                    }
                }
            });

            // 设置好参数之后再show
            mPopup.setAnimationStyle(R.style.Animations_MenuAnimation);
            mPopup.setFocusable(true);
            mPopup.setOutsideTouchable(true);
            // PopupWindow needs a background drawable before outside touches and the back key will
            // dismiss it.
            mPopup.setBackgroundDrawable(new BitmapDrawable());
            mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Anchored to the bottom of the window that v belongs to, with no offset.
        mPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        Intent inIntent = getIntent();
        mClassBatchModel = (ClassBatchModel) inIntent.getSerializableExtra(PHOTO_PRAISE);
        int position = inIntent.getIntExtra(CHILD_POSITION, 0);
        // photoList is taken straight from the batch, so changes made by the praise reply are made
        // to the batch's own models.
        photoList = mClassBatchModel.getPhotoList();
        description = mClassBatchModel.getDescription();
        mTvDescripiton.setText(description);
        CommentAdapter mCommentAdapter = new CommentAdapter();
        mVpImg.setAdapter(mCommentAdapter);
        // The start page is set before the listener is attached, so the listener cannot report it;
        // the manual call below does this instead.
        mVpImg.setCurrentItem(position);
        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
                // onPageScrolled fires during a drag with the leftmost visible page. For example,
                // while dragging from page 2 toward page 3, position stays 2 until page 3 settles,
                // and mPosition follows.
                mPosition = position;
                mTvPraiseRed.setText(photoList.get(position).getPraisesNumber() + "");
                mTvPraiseName.setText(photoList.get(position).getPraisesName());
                // An isPraised value of 1 means the current user has already liked this photo.
                if (photoList.get(position).getIsPraised() == 1) {
                    mImgPraise.setImageResource(R.drawable.comment_handselect);
                } else {
                    mImgPraise.setImageResource(R.drawable.comment_handunselect);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        };
        mVpImg.setOnPageChangeListener(pageListener);
        // support-v4 r7's ViewPager reports no scroll for the page it first lays out
        pageListener.onPageScrolled(position, 0, 0);
    }

    public class CommentAdapter extends PagerAdapter {
        public CommentAdapter() {
        }

        @Override
        public int getCount() {
            // Besides the count, this writes the "current/total" title. For example, current item
            // 0 of 5 photos gives "1/5". The title therefore changes only when ViewPager calls
            // getCount.
            int postion = 0;
            if (photoList != null) {
                postion = mVpImg.getCurrentItem() + 1;
                mTvTitle.setText(postion + "/" + photoList.size());
                postion = photoList.size();
            }
            return postion;
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is the ZoomImageView that instantiateItem returns.
            return arg0.equals(arg1);
        }


        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }


        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the same view that instantiateItem added for this position.
            container.removeView((View) object);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ClassPhotoModel model = photoList.get(position);
            final ZoomImageView iView = new ZoomImageView(getBaseContext());
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            iView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // 点击图片切换标题栏和底栏的显示
            iView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View arg0, float arg1, float arg2) {
                    // A tap hides or shows the footer and title bar together, so their visibility
                    // always matches.
                    if (mRelFoot.getVisibility() == View.VISIBLE) {
                        mRelFoot.setVisibility(View.GONE);
                        mTitleLin.setVisibility(View.GONE);
                    } else {
                        mRelFoot.setVisibility(View.VISIBLE);
                        mTitleLin.setVisibility(View.VISIBLE);
                    }
                }
            });
            // A non-empty local path is shown from the device; otherwise the image is loaded by
            // photo id through the CLASS_GET resource URL.
            if (!TextUtils.isEmpty(model.getLocalUrl())) {
                mHfinalBitmap.display(iView, model.getLocalUrl());
            } else {
                mHfinalBitmap.display(iView, photoList.get(position).getPhotoId() + "", ResUrlType.CLASS_GET);
            }
            container.addView(iView);
            return iView;
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public void startUpdate(View container) {

        }
    }

    // 点赞请求
    private void praisePhotoReq(int photoId) {
        HfProtocol.PraisePhotoReq.Builder build = HfProtocol.PraisePhotoReq
                .newBuilder();
        build.setPhotoId(photoId);
        build.setUserId(MyUserUtil.getUserId());
        Log.e(TAG, "praisePhotoReq:" + photoId + "----" + MyUserUtil.getUserId());
        // The reply to packet 293 arrives as event 294 and is handled by praisePhotoRes.
        Packet packet = new Packet((short) 293);
        packet.setBody(build.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.class_social_comment_photoButton0:
                if (SocketConnection.getInstance().isConnection()) {

                    // A photo id of 0 is refused with the upload-error toast, and no request is
                    // sent.
                    if (photoList.get(mPosition).getPhotoId() == 0) {
                        T.showShort(context, R.string.upload_error_no_operation);
                        return;
                    }

                    // Only a photo not yet liked sends a request; one already liked just shows a
                    // toast.
                    if (photoList.get(mPosition).getIsPraised() == 0) {
                        if (redStatus) {
                            redStatus = false;// 防止重复点击发送多次点赞请求
                        } else {
                            T.showShort(context, "点击太频繁");
                            return;
                        }
                        praisePhotoReq(photoList.get(mPosition).getPhotoId());

                    } else {
                        T.showShort(context, "你已点赞");
                        return;
                    }
                } else {
                    T.showShort(context, R.string.connect_server_string);
                }

                break;
            // Tapping the detail bar expands or collapses the description and praiser text.
            case R.id.class_social_rel_detail:
                linPullDrop();
                break;
        }
    }

    @Override
    public void update(Event event) {

        switch (event.getId()) {
            case 294:
                // 回复点赞请求
                praisePhotoRes(event);
                break;
            case 302:
                // 回复保存照片
                savePhotoToPictorialRes(event);
                break;
            default:
                break;
        }

    }

    // 点赞回复
    private void praisePhotoRes(Event event) {
        try {
            // Any failure to cast or parse the event is caught at the end and only logged.
            final HfProtocol.PraisePhotoRes res = HfProtocol.PraisePhotoRes.parseFrom(((PacketEvent) event).getPacket()
                    .getBody());
            Log.e(TAG, "PraisePhotoRes" + res.getResult() + "---" + res.getPhotoId());
            if (res.getResult()) {
                ClassPhotoModel found = null;
                // The photo is found by the id in the reply, not by mPosition, because the user
                // may have swiped away while waiting.
                for (int i = 0; i < photoList.size(); i++) {// 此循环是同步全局列表中点赞字段值
                    if (photoList.get(i).getPhotoId() == res.getPhotoId()) {
                        found = photoList.get(i);
                        break;
                    }
                }

                if (found != null) {
                    final ClassPhotoModel praised = found;
                    // The new count is the praised photo's stored count plus one.
                    int praise = praised.getPraisesNumber() + 1;
                    // The current user's name is appended after a space to the photo's stored names.
                    String oldName = praised.getPraisesName();
                    // For example, stored names "A B" and count 3 become "A B X" and 4 when user X
                    // likes the photo. With no stored names the result starts with a space.
                    final String name = (oldName == null ? "" : oldName) + " " + MyUserUtil.getUserName();
                    praised.setIsPraised(1);
                    praised.setPraisesNumber(praise);
                    praised.setPraisesName(name);

                    // A separate model carries only the id and the praise fields to the DAO;
                    // whatever updatePraises returns is what gets dispatched with event 22.
                    ClassPhotoModel m = new ClassPhotoModel();
                    m.setPraisesName(name);
                    m.setPraisesNumber(praise);
                    m.setIsPraised(1);
                    m.setPhotoId(res.getPhotoId());

                    m = mPhotoDao.updatePraises(m); // 修改数据库中点赞数、点赞名字。

                    Event e = new Event((short) 22);
                    e.setObject(m);
                    EventCenter.dispatch(e);// 通知其他界面更新点赞数据

                    final int number = praise;
                    // Widget changes are posted through runOnUiThread instead of being made
                    // directly in this handler.
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        public void run() {
                            // This is an identity check against the model updated above, so the
                            // footer changes only if that photo is still the one on screen.
                            if (photoList.get(mPosition) == praised) {
                                mTvPraiseName.setText(name);
                                mTvPraiseRed.setText(number + "");
                                mImgPraise.setImageResource(R.drawable.comment_handselect);
                            }
                        }
                    });
                }
            } else {
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    public void run() {
                        T.showShort(context, "点赞失败");
                    }
                });
            }
            // Re-enables the like button after any parsed reply, whether it succeeded or failed.
            redStatus = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 保存照片回复
    private void savePhotoToPictorialRes(Event event) {
        try {
            final HfProtocol.SavePhotoToPictorialRes resRes = HfProtocol.SavePhotoToPictorialRes
                    .parseFrom(((PacketEvent) event).getPacket().getBody());
            Log.e(TAG, "savePhotoToPictorialRes" + resRes.getResult());
            if (resRes.getResult()) {
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The popup is already dismissed when the request is sent, so this call
                        // only makes sure it is closed.
                        mPopup.dismiss();
                        T.showShort(ClassSocialCommentActivity.this, "保存成功");
                        EventCenter.dispatch(new Event((short) 28));
                    }
                });
            } else {
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPopup.dismiss();
                        // Error number 2 gets its own already-saved message; every other error
                        // gets the generic failure toast.
                        if (resRes.getErrorNo() == 2) {
                            T.showShort(ClassSocialCommentActivity.this, getString(R.string.already_save_to_baby));
                        } else {
                            T.showShort(ClassSocialCommentActivity.this, "保存失败");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes both reply ids registered in initView.
        EventCenter.removeListener((short) 294, this);
        EventCenter.removeListener((short) 302, this);
    }
}
