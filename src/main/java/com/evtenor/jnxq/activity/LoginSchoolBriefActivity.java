/*
 * Shows a kindergarten's banner, address, phone, name, expandable description and a list of its
 * news, with a button that opens LoginActivity for that kindergarten. The header is filled from
 * the KindergartenModel passed in the intent. The first news batch is requested as packet 245 and
 * arrives as event 246. Further pages are requested as packet 247 when a drag ends at the bottom
 * of the scroll view, and arrive as event 248. Both replies come through update(), are parsed from
 * protobuf, and are applied on the UI thread by adding to mListNews, re-sorting it and resizing
 * the list. A copy of the login bar stays pinned to the top of the scroll view through onScroll.
 */
package com.evtenor.jnxq.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.LoginSchoolBriefAdapter;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.parse.KindgartenListAndInfoParse;
import com.evtenor.jnxq.R;
import com.evtenor.model.KinderGartenNewsItemTime;
import com.evtenor.model.KindergartenNewsEntity;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.AlertDialogManager;
import com.evtenor.utils.HFTimeUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.ViewUtils;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.LoginMyScrollView;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity is its own scroll, click, touch and event listener, so every callback reads and
 * writes the fields below directly.
 */
public class LoginSchoolBriefActivity extends HFBaseActivity implements LoginMyScrollView.OnScrollListener, View.OnClickListener, View.OnTouchListener, EventUpdateListener {

    private final String TAG = getClass().getSimpleName();
    private Context mContext = this;
    private HFinalBitmap mFinalBitmap;

    private KindergartenModel mKinderModel;
    private ImageView mImglogo, mIcon;
    private TextView mTvAdress, mTvPhone, mTvName, mTvBrief;
    private MyListView mListViewNews;
    private LoginMyScrollView myScrollView;
    private LoginSchoolBriefAdapter newsAdapter;
    private Button mBtnEntry;
    /**
     * Shared news list the adapter displays. Both reply parsers add to it on the UI thread and
     * re-sort it, and item clicks read from it.
     */
    private List<KindergartenNewsEntity> mListNews = new ArrayList<KindergartenNewsEntity>();
    private Dialog mDialog;
    /**
     * Next page number for getKindergartenNewsReq. It starts at 2 because the first batch comes
     * from the list request. It goes up on every page request sent, so the first bottom-drag asks
     * for page 2 and the next for page 3.
     */
    private int mPrePage = 2;

    private LinearLayout mLoginLayout, mLinParentLayout;
    private LinearLayout mTopLoginLayout;
    /**
     * Whether the description shows in full; onClick flips it.
     */
    private boolean isExpend = false;
    private RelativeLayout  mRlBrief;

    @Override
    public int layoutResID() {
        return R.layout.login_school_brief;
    }

    @Override
    public void initData() {
        // The loading dialog is created first so that onTouch can show it and the news parser can
        // dismiss it.
        mDialog = AlertDialogManager.createLoadingDialog(this);
        initKinderinfo();
        EventCenter.addEventUpdateListener((short) 248, this);
        EventCenter.addEventUpdateListener((short) 246, this);
        newsAdapter = new LoginSchoolBriefAdapter(this);
        getKindergartenNewsListReq(mKinderModel.getKindergartenId());
        KinderGartenNewsItemTime itemTime = new KinderGartenNewsItemTime();
        // mListNews is still empty here; these steps only bind the adapter to the shared list that
        // the replies fill later.
        Collections.sort(mListNews, itemTime);
        newsAdapter.setList(mListNews);
        mListViewNews.setAdapter(newsAdapter);
        ViewUtils.setListViewHeight(mListViewNews);
        newsAdapter.notifyDataSetChanged();
        myScrollView.setOnScrollListener(LoginSchoolBriefActivity.this);
        myScrollView.setOnTouchListener(this);
        // onScroll runs again after every global layout, so the pinned login bar is placed again
        // whenever the content changes size, such as after news items are added.
        mLinParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                onScroll(myScrollView.getScrollY());
            }
        });
        mListViewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LoginSchoolBriefActivity.this, DescriptionActivity.class);
                intent.putExtra("title", mKinderModel.getName());
                // The clicked position is shifted down by one to index mListNews, so position 3
                // opens entry 2. Its url holds the news id as text.
                intent.putExtra("uri", mListNews.get(position - 1).getUrl());
                startActivity(intent);
            }
        });
    }

    /**
     * 获取幼儿园详情
     */
    private void initKinderinfo() {
        mFinalBitmap = HFinalBitmap.create(this);
        // Reads the serialized model stored under the "kinderModel" extra, the same key that
        // onClick uses when it forwards the model.
        mKinderModel = (KindergartenModel) getIntent().getSerializableExtra("kinderModel");
        Log.e(TAG, mKinderModel.getName() + "llddddddddd" + mKinderModel.getPhone());
        setTitleText(mKinderModel.getName());
        initKindertenInfo(mKinderModel);
        if (mKinderModel != null) {
            KindgartenListAndInfoParse.getInstance(this).getKindergartenInfo(mKinderModel);
        }
    }

    /**
     * 初始化幼儿园信息
     *
     * @param model
     */
    private void initKindertenInfo(KindergartenModel model) {
        if (model != null) {
            // The banner is requested at full screen width, with a height derived from 224 by
            // PictureSizeUtil.
            mFinalBitmap.display(mImglogo, String.valueOf(model.getBannerUri()), PictureSizeUtil.getScreenWidthPix(),
                    PictureSizeUtil.getPix(224), ResUrlType.COVER_GET);
            mTvAdress.setText(model.getAdress());
            mTvName.setText(model.getName());
            mTvBrief.setText(model.getDetails());
            // An empty or null phone falls back to the login_school_phone string resource.
            if (!TextUtils.isEmpty(model.getPhone())) {
                mTvPhone.setText(model.getPhone());
            } else {
                mTvPhone.setText(R.string.login_school_phone);
            }
            setTitleText(model.getName());
        }
    }

    @Override
    public void initView() {
        mImglogo = (ImageView) findViewById(R.id.login_brief_school_img);
        mTvAdress = (TextView) findViewById(R.id.login_brief_school_adress);
        mTvPhone = (TextView) findViewById(R.id.login_brief_school_phone);
        mTvBrief = (TextView) findViewById(R.id.login_brief_text_brief);
        mRlBrief = (RelativeLayout) findViewById(R.id.login_brief_rl);
        mIcon = (ImageView) findViewById(R.id.login_brief_icon_next);
        mIcon.setBackgroundResource(R.drawable.hf_next_icon);
        mListViewNews = (MyListView) findViewById(R.id.login_news_state_listView);
        myScrollView = (LoginMyScrollView) findViewById(R.id.login_scroll_view);
        mLoginLayout = (LinearLayout) findViewById(R.id.login_brief_login_layout);
        mTopLoginLayout = (LinearLayout) findViewById(R.id.top_brief_login_layout);
        mLinParentLayout = (LinearLayout) findViewById(R.id.login_brief_parent_layout);
        // The button and the name view are looked up inside the pinned top bar, not in the whole
        // window.
        mBtnEntry = (Button) mTopLoginLayout.findViewById(R.id.login_brief_btn_login);
        mTvName = (TextView) mTopLoginLayout.findViewById(R.id.login_brief_school_name);
        mBtnEntry.setOnClickListener(this);
        mRlBrief.setOnClickListener(this);
        mTopLoginLayout.setFocusable(true);
        mTopLoginLayout.setFocusableInTouchMode(true);
        mTopLoginLayout.requestFocus();
    }

    /**
     * 解析幼儿园新闻
     */
    private void parserKindergartenNews(final Event event) {
        PacketEvent PacketEvent = (PacketEvent) event;
        Packet packet = PacketEvent.getPacket();
        try {
            // If parsing fails, only the stack trace is printed and the dialog shown by onTouch
            // stays up.
            final HfProtocol.GetKindergartenNewsRes res = HfProtocol.GetKindergartenNewsRes.parseFrom(packet.getBody());
            Log.e(TAG, res.getNewsListCount() + "新闻");
            final List<HfProtocol.GetKindergartenNewsRes.KindergartenNewsItem> newsList = res.getNewsListList();
            // An empty page sets isLastPage, which stops onTouch from requesting more pages. The
            // only UI work then is dismissing the dialog.
            if (res.getNewsListCount() <= 0) {
                isLastPage = true;
                HFApplication.getInstance().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            Log.e("-mDialog", "------------dismiss-----------");
                        }
                    }
                });
            } else {
                isLastPage = false;
                // All changes to mListNews and the adapter are posted to the UI thread through
                // HFApplication.
                HFApplication.getInstance().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        for (HfProtocol.GetKindergartenNewsRes.KindergartenNewsItem kn : newsList) {
                            KindergartenNewsEntity newsEntity = new KindergartenNewsEntity();
                            newsEntity.setNewsId(kn.getNewsId());
                            // updateTime is scaled to milliseconds. Because 1000l is a long, the
                            // product is computed as a long: 1500000000 becomes "1500000000000".
                            newsEntity.setTime(String.valueOf(kn.getUpdateTime() * 1000l));
                            newsEntity.setUrl(String.valueOf(kn.getNewsId()));
                            newsEntity.setTitle(kn.getTitle());
                            mListNews.add(newsEntity);
                            Log.e(TAG, "Url" + newsEntity.getUrl() + "Time"
                                    + HFTimeUtil.getDate(Long.parseLong(String.valueOf(kn.getUpdateTime() * 1000l))) + " " + newsEntity.getTitle());
                        }
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        // After new items are added, the whole list is re-sorted with
                        // KinderGartenNewsItemTime. The list height is recomputed before the
                        // adapter is notified.
                        KinderGartenNewsItemTime itemTime = new KinderGartenNewsItemTime();
                        Collections.sort(mListNews, itemTime);
                        newsAdapter.setList(mListNews);
                        ViewUtils.setListViewHeight(mListViewNews);
                        newsAdapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析幼儿园新闻列表
     */
    private void parserKindergartenNewsListRes(final Event event) {
        PacketEvent PacketEvent = (PacketEvent) event;
        Packet packet = PacketEvent.getPacket();
        try {
            final HfProtocol.GetKindergartenNewsListRes res = HfProtocol.GetKindergartenNewsListRes.parseFrom(packet.getBody());
            final List<HfProtocol.GetKindergartenNewsListRes.KindergartenNewsItem> newsList = res.getNewsListList();
            HFApplication.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Items are applied only when the reply's isupdate flag is set. Otherwise the
                    // reply is dropped, and neither isLastPage nor the dialog is touched.
                    if (res.getIsupdate()) {
                        for (HfProtocol.GetKindergartenNewsListRes.KindergartenNewsItem kn : newsList) {
                            KindergartenNewsEntity newsEntity = new KindergartenNewsEntity();
                            newsEntity.setNewsId(kn.getNewsId());
                            newsEntity.setTime(String.valueOf(kn.getUpdateTime() * 1000l));
                            newsEntity.setUrl(String.valueOf(kn.getNewsId()));
                            newsEntity.setTitle(kn.getTitle());
                            mListNews.add(newsEntity);
                            Log.e(TAG, "Url" + newsEntity.getUrl() + "Time"
                                    + HFTimeUtil.getDate(Long.parseLong(String.valueOf(kn.getUpdateTime() * 1000l))) + " " + newsEntity.getTitle());
                        }
                        KinderGartenNewsItemTime itemTime = new KinderGartenNewsItemTime();
                        Collections.sort(mListNews, itemTime);
                        newsAdapter.setList(mListNews);
                        ViewUtils.setListViewHeight(mListViewNews);
                        newsAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取幼儿园新闻列表
     */
    public void getKindergartenNewsListReq(int kindergartenId) {
        // The first batch asks for 10 items with list mark 0. It is sent as packet 245 through
        // EventCenter, and its reply is handled as event 246.
        HfProtocol.GetKindergartenNewsListReq.Builder req = HfProtocol.GetKindergartenNewsListReq.newBuilder();
        req.setItemCount(10);
        req.setListMark(0);
        req.setKindergartenId(kindergartenId);
        Packet packet = new Packet((short) 245);
        packet.setBody(req.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * It starts false, so paging is allowed until a page reply comes back empty.
     */
    private boolean isLastPage;

    /**
     * 获取幼儿园新闻
     */
    public void getKindergartenNewsReq(int page, int kindergartenId) {
        // Requests one page of 10 items as packet 247, whose reply is handled as event 248.
        HfProtocol.GetKindergartenNewsReq.Builder req = HfProtocol.GetKindergartenNewsReq.newBuilder();
        req.setItemsPerPage(10);
        req.setPage(page);
        req.setKindergartenId(kindergartenId);
        Log.e(TAG, "page: " + page + " kindergartenId: " + kindergartenId);
        Packet packet = new Packet((short) 247);
        packet.setBody(req.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
        // The counter goes up when the request is sent, not when the reply arrives, so a second
        // bottom-drag before the reply asks for the next page.
        mPrePage++;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_brief_rl:
                if (mKinderModel != null) {
                    if (!isExpend) {
                        // Expanding removes both line limits; collapsing caps the text at 3 lines.
                        // The icon swaps to match. The toggle is skipped when there is no model.
                        mTvBrief.setMinLines(0);
                        mTvBrief.setMaxLines(Integer.MAX_VALUE);
                        isExpend = true;
                        mIcon.setBackgroundResource(R.drawable.hf_down_icon);
                    } else {
                        mTvBrief.setMaxLines(3);
                        isExpend = false;
                        mIcon.setBackgroundResource(R.drawable.hf_next_icon);
                    }
                }
                break;
            case R.id.login_brief_btn_login:
                Intent intent = new Intent(LoginSchoolBriefActivity.this, LoginActivity.class);
                // Passes the same model on under the same key that initKinderinfo reads.
                intent.putExtra("kinderModel", mKinderModel);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both listeners added in initData, so EventCenter stops calling this activity
        // once it is destroyed.
        EventCenter.removeListener((short) 248, this);
        EventCenter.removeListener((short) 246, this);
    }

    /**
     * ScrollView的滑动监听　用来设置悬浮布局信息
     */
    @Override
    public void onScroll(int scrollY) {
        // The bar's top is the larger of the scroll offset and the in-flow placeholder's top. With
        // the placeholder at 400, scrollY 150 gives 400, and scrollY 520 gives 520, which keeps it
        // pinned at the visible top.
        int mBuyLayout2ParentTop = Math.max(scrollY, mLoginLayout.getTop());
        // Moves the bar only vertically, keeping its width and height. A normal layout pass puts
        // it back, which is why the global-layout listener applies this again.
        mTopLoginLayout.layout(0, mBuyLayout2ParentTop, mTopLoginLayout.getWidth(), mBuyLayout2ParentTop + mTopLoginLayout.getHeight());
    }

    /**
     * Counts MOVE events since the last UP, so a tap without a drag never triggers paging.
     */
    private int index = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                index++;
                break;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && index > 0) {
            index = 0;
            // scrollview滚到最下时
            ScrollView scrollView = (ScrollView) v;
            int scrollY = scrollView.getScrollY();
            int height = scrollView.getHeight();
            int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
            // The bottom is reached when the content height is at most scrollY plus the viewport
            // height. For example, content 2000, height 1200 and scrollY 800 gives 2000 <= 2000,
            // which triggers a page request.
            if (scrollViewMeasuredHeight <= scrollY + height) {
                if (!isLastPage) {
                    mDialog.show();
                    getKindergartenNewsReq(mPrePage, mKinderModel.getKindergartenId());
                }
            }
        }
        // Returning false leaves the touch to the scroll view, so scrolling still works.
        return false;
    }

    @Override
    public void update(Event event) {
        // Event 246 is the first-batch reply and 248 is a page reply; any other id is ignored.
        switch (event.getId()) {
            case 246:
                parserKindergartenNewsListRes(event);
                break;
            case 248:
                parserKindergartenNews(event);
                break;
        }
    }
}
