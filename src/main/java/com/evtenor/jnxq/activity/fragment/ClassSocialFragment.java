/*
 * Shows the class-circle feed: a list of batch posts for the user's current class, with
 * pull-to-refresh and load-more, plus a dropdown of class names in the host activity's title bar.
 * onCreateView registers the fragment for eleven event ids. It then calls initViews, which takes
 * the title widgets from the host and builds the list header, and then initData, which creates the
 * parsers and adapter, marks pending uploads failed and starts loading class names. Events from
 * EventCenter drive update(), which reloads cached batches through AsyncTasks. comparedWithUI
 * merges each loaded page into mClassBatchList by id and re-sorts it, and the adapter renders that
 * same list. Choosing a class in the dropdown stores its id, empties the list and reloads it.
 */
package com.evtenor.jnxq.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.adapter.ClassHomeAdapter;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassNameModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.parse.ClassBatchsParse;
import com.evtenor.event.parse.GetClassListReqAndResParse;
import com.evtenor.event.parse.PublishClassPtoParse;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.jnxq.activity.PersonCenterActivity;
import com.evtenor.jnxq.activity.R;
import com.evtenor.jnxq.activity.fragment.interfaces.ITitleLayoutListener;
import com.evtenor.model.ComparatorClassBatchTime;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NameComparator;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

/**
 * 类 名 称：ClassSocialFragment
 * 类 描 述：空间Fragment
 */
public class ClassSocialFragment extends HFBaseFragment implements EventUpdateListener, SharedPrefConstant, MyListView.OnRefreshListener, MyListView.OnLoadMoreListener {
    final String TAG = ClassSocialFragment.class.getSimpleName();
    /**
     * Page size used when a class is picked in the dropdown, so getClassBatchFromDao(0, itemCount)
     * reloads the first five cached batches. The initial load and event 19 pass 10 instead, and
     * the offline load-more path passes a literal 5.
     */
    private final int itemCount = 5;

    private MyListView mLvClass;                             // 班级圈显示数据的ListView
    /**
     * Made visible by event 30 and hidden by event 60. initTitleView gives it a click handler that
     * opens the system settings screen.
     */
    private View mLayoutNetError;                             //检查网络点击，连接网络

    /**
     * Every setClassList call in this class passes this same reference, and comparedWithUI changes
     * it in place. A clear() here therefore empties what the ListView shows once
     * notifyDataSetChanged runs.
     */
    private List<ClassBatchModel> mClassBatchList;             // 所有空间批次数据集合
    private List<ClassBatchModel> locClassBatchList;           // 本地缓存中获取的空间数据集合

    /**
     * Assigned only from a non-empty DAO result in getDaoClassList and null until then, which is
     * why the title click handler in refreshTitleText checks it before rebuilding the dropdown.
     */
    private List<ClassNameModel> mClassNameList;               // 所有圈子标题数据集合
    /**
     * Holds the photo carried by the most recent event 23; it is read only inside that case.
     */
    private ClassPhotoModel classPhotoModel;                   // 图片实体
    private ClassHomeAdapter mClassAdapter;                    // 班级圈Adapter

    private GetClassListReqAndResParse mClassListReqAndParse;  // 获取班级列表
    private ClassBatchsParse mClassBatchParse;                 // 获得批次数据列表请求和返回处理
    private PublishClassPtoParse mPublicClassPhotoParse;       // 发布班级圈图片数据(包括发送失败后重发)

    private LayoutInflater mLayoutInflater;                    // 布局加载类
    private HFinalBitmap mFinalBitmap;                         // 图片加载类
    /**
     * Cast from the host activity in onAttach. initViews pulls the title text view, the dropdown
     * container and the backdrop from it, so the host must implement ITitleLayoutListener before
     * onCreateView runs.
     */
    private ITitleLayoutListener titleLayoutListener;          // 标题回调
    private LinearLayout mLinClassName;                        // 存名字容器LinearLayout
    private TextView mTitle;                                   // 标题
    private ImageView mIvhead;                                 // 头像
    /**
     * Backdrop shown behind the open dropdown; tapping it closes the dropdown without changing the
     * class.
     */
    private RelativeLayout mRelBg;                             // 透明背景框

    /**
     * 与UI界面对比
     *
     * @param serverData
     * @throws NullPointerException
     */
    private void comparedWithUI(List<ClassBatchModel> serverData) throws NullPointerException {
        // Each incoming record replaces the shown entry with the same id in place, or is appended
        // when no entry matches. The whole list is then sorted with ComparatorClassBatchTime.
        // Example: shown ids [7, 5] and input ids [5, 9] give [7, 5(new), 9] before sorting. An
        // empty input skips the merge but still sorts, and a null input throws
        // NullPointerException at size().
        if (serverData.size() > 0) {
            //遍历本地缓存数据
            for (ClassBatchModel classBatch : serverData) {
                long serverID = classBatch.getId();
                boolean isMatch = false;
                //遍历显示数据
                for (int i = mClassBatchList.size() - 1; i >= 0; --i) {
                    if (serverID == mClassBatchList.get(i).getId()) {
                        // 直接对集合进行替换
                        isMatch = true;
                        mClassBatchList.set(i, classBatch);
                        break;
                    }
                }
                // 若没有替换原数据，就直接在集合中添加数据
                if (isMatch == false) {
                    // An appended record is visible to the next iteration, so a repeated id later
                    // in serverData replaces it instead of adding a second copy.
                    mClassBatchList.add(classBatch);
                }
            }
        }
        // 更新集合
        ComparatorClassBatchTime comparatorClassBatchTime = new ComparatorClassBatchTime();
        // The sort runs on every call, so appended records move to their place in the comparator's
        // order instead of staying at the tail.
        Collections.sort(mClassBatchList, comparatorClassBatchTime);
    }

    /**
     * 加载本地空间数据
     *
     * @param startNumber 偏移量
     * @param endNumber   加载数量
     */
    private synchronized void getClassBatchFromDao(final int startNumber, final int endNumber) {
        // Reads one page from the local store off the UI thread, then merges it into the shown
        // list in onPostExecute. Both arguments go straight to getClassBatchList. The synchronized
        // modifier covers only building and starting the task, not the background read.
        AsyncTask<String, Integer, List<ClassBatchModel>> task = new AsyncTask<String, Integer, List<ClassBatchModel>>() {
            @Override
            protected List<ClassBatchModel> doInBackground(String... params) {
                // 根据偏移量获取本地批次数据集合
                List<ClassBatchModel> localData = mClassBatchParse.getClassBatchList(startNumber, endNumber);
                Log.e(TAG, "getClassBatchList---------------------" + localData.size());
                return localData;
            }

            @Override
            protected void onPostExecute(List<ClassBatchModel> result) {
                super.onPostExecute(result);
                // A null result skips the merge, the adapter update and closing the load-more
                // footer. An empty page still hands the list to the adapter and closes the footer.
                if (result != null) {
                    if (result.size() > 0) {
                        // 将本地数据添加显示到集合中
                        Log.e(TAG, "getClassBatchFromDao(");
                        // 将本地缓存的数据与服务器已请求到的数据进行对比，并按发送时间进行排序
                        comparedWithUI(result);
                        // The adapter gets the same list reference again; only its contents have
                        // changed through comparedWithUI.
                        mClassAdapter.setClassList(mClassBatchList);
                    } else {
                        // 对当前数据进行复用
                        mClassAdapter.setClassList(mClassBatchList);
                    }
                    // Closing the load-more footer is posted through the application's
                    // runOnUiThread, like the other list-state changes in this class.
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 加载前显示的“加载更多”或已经加载的“加载更多”隐藏，显示或更新顺序listView。
                            mLvClass.onLoadMoreComplete();
                        }
                    });
                }
            }
        };
        // Each call starts its own task. Because merging is by id, overlapping loads of the same
        // page still leave one entry per batch.
        task.execute();
    }

    /**
     * 初始化标题数据
     */
    private void initTitleView(final List<ClassNameModel> data) {

        // A null or empty list leaves the existing rows, the backdrop handler and the error-bar
        // handler as they were.
        if (data != null && data.size() != 0) {
            mRelBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRelBg.setVisibility(View.GONE);
                    mLinClassName.setVisibility(View.GONE);
                    // 设置标题右侧图标
                    setTitleDrawableRight(R.drawable.class_social_dowm);
                }
            });
            // 清除标题LinearLayout中的所有的孩子们
            mLinClassName.removeAllViews();
            /*
			 * 给标题LinearLayout动态添加Item数据（标题）
			 */
            String[] key = new String[1];
            // NameComparator gets the single field name className and a count of 1. It sorts
            // mClassNameList, which every caller also passes in as data, so the loop below walks
            // the names in sorted order.
            key[0] = "className";
            // 将所有的班级名称进行排序
            NameComparator nc = new NameComparator(key, 1);
            // 集合排序类
            Collections.sort(mClassNameList, nc);
            // Row index i becomes the TextView's id, and the click handler reads data.get(id)
            // back. The ids are correct only while data keeps the order it has at this point.
            for (int i = 0; i < data.size(); i++) {
                final ClassNameModel classNameInfo = data.get(i);
                /*
				 * 需要动态初始化
				 */
                // 打气筒来加载标题列表中每条Item的视图
                View view = mLayoutInflater.inflate(R.layout.poput_class_list_adapter_item, null);
                final TextView titleItem = (TextView) view.findViewById(R.id.classItemName);
                titleItem.setText(data.get(i).getClassName());
                titleItem.setId(i);
                Log.e(TAG, "名字名字1：" + data.get(i).getClassName());
                // 判断用户所在的班级,如果在该班级设置颜色
                if (classNameInfo.getClassId() == MyUserUtil.getClassId()) {
                    // Only the row for the class id stored in MyUserUtil gets the highlighted
                    // background; the other rows keep the layout's default.
                    titleItem.setBackgroundResource(R.drawable.popupWindow_bottom_color_btn_normal);
                }
                // Picking a class closes the dropdown and shows the name in both the host title
                // and mTitle. It then stores the id in MyUserUtil and through saveCurrentClassId,
                // empties the shown list, turns paging back on and reloads when the id is
                // non-zero.
                titleItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLinClassName.setVisibility(View.GONE);
                        mRelBg.setVisibility(View.GONE);
                        titleLayoutListener.setTitleText(titleItem.getText().toString());
                        mTitle.setText(titleItem.getText());
                        // 设置标题右侧图标
                        setTitleDrawableRight(R.drawable.class_social_dowm);

                        // The model is looked up by the view id set from i, not by the text, so
                        // classes with the same name still map to the right model.
                        ClassNameModel classNameModel = data.get(titleItem.getId());
                        // 设置用户所在班级的ID(重要)
                        MyUserUtil.setClassId(classNameModel.getClassId());
                        // 将班级ID进行保存
                        mClassListReqAndParse.saveCurrentClassId(classNameModel.getClassId());
                        // 将显示集合进行刷新
                        mClassBatchList.clear();
                        // The list is emptied before reloading because comparedWithUI merges into
                        // whatever is already shown. Without this step, batches from the previous
                        // class would stay mixed in with the new ones.
                        mClassAdapter.notifyDataSetChanged();
                        // 重新开启加载更多和自动加载的状态
                        mLvClass.setCanLoadMore(true);
                        // Event 27 may have turned paging off for the previous class. These two
                        // calls are the only place after initViews that turn it back on.
                        mLvClass.setAutoLoadMore(true);
                        // 若用户不属于任何班级，就不进行网络请求
                        if (MyUserUtil.getClassId() != 0) {
                            // 重新读取显示数据
                            getClassBatchFromDao(0, itemCount);
                            //刷新数据
                            mClassBatchParse.checkClassPhotoList(true);
                        }
                    }
                });
                // 将班级名称标题添加到父容器
                mLinClassName.addView(titleItem);
            }
            // 点击网络错误信息，跳转到网络设置界面
            mLayoutNetError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the generic android.settings.SETTINGS action, so the user lands on the
                    // main settings screen.
                    Intent wifiSettingsIntent = new Intent("android.settings.SETTINGS");
                    startActivity(wifiSettingsIntent);
                }
            });
        }

    }

    /**
     * 我的信息刷新方法
     */
    private void refreshMyInfo() {
        // Draws and then stores the icon URL of a newly constructed ContactUserModel. The size is
        // requested through PictureSizeUtil.getPix(198), the same spec that refreshMyinfo uses.
        ContactUserModel user = new ContactUserModel();
        //获取头像大小的规格(获取满足条件最近的规格)
        int spec = PictureSizeUtil.getPix(198);
        //加载我的个人头像
        mFinalBitmap.display(mIvhead, user.getIconUrl(), spec, spec,
                ResUrlType.CLASS_GET, true);
        //保存我的个人头像
        MyUserUtil.setIconUrl(user.getIconUrl());
    }

    /**
     * 刷新头像数据
     */
    private void refreshMyinfo() {

        // An empty stored URL or the string "0" means there is no usable avatar, so the roster
        // entry is tried. Once a roster URL is saved, later calls take the else branch. The roster
        // image loads with HEAD_PHOTO_GET and the stored one with CLASS_GET.
        if (TextUtils.isEmpty(MyUserUtil.getIconUrl()) || "0".equals(MyUserUtil.getIconUrl())) {
            // If the roster has no entry for the current user, or the entry has no icon URL,
            // nothing is drawn and the header keeps its current image.
            RosterModel myInfo = GlobalVar.rosterMap.get(MyUserUtil.getUserId());
            if (myInfo != null) {
                if (!TextUtils.isEmpty(myInfo.getIconUrl())) {
                    int spec = PictureSizeUtil.getPix(198);
                    //加载花名册中的个人头像
                    mFinalBitmap.display(mIvhead, myInfo.getIconUrl(), spec, spec,
                            ResUrlType.HEAD_PHOTO_GET, true);

                    //保存我的个人头像
                    MyUserUtil.setIconUrl(myInfo.getIconUrl());
                }
            }

        } else {
            int spec = PictureSizeUtil.getPix(198);
            //加载我的个人头像
            mFinalBitmap.display(mIvhead, MyUserUtil.getIconUrl(), spec, spec,
                    ResUrlType.CLASS_GET, true);
        }
    }

    /**
     * 初始化班级名称的方法
     */
    private void refreshTitleText() {
        // setTitleDrawableRight calls getResources, which needs the fragment attached. The
        // class-name logic below runs even when it is not attached.
        if (isAdded()) {
            // 设置标题右侧图标
            setTitleDrawableRight(R.drawable.class_social_dowm);
        }
        // ClassId不为0，就是用户已经属于某个班级
        if (MyUserUtil.getClassId() != 0) {
            // The model returned for the stored class id is used without a null check, so that id
            // must exist in the class-name DAO.
            ClassNameModel classNameModel = mClassListReqAndParse.getClassNameDao().getClassModle(MyUserUtil.getClassId());
            titleLayoutListener.setTitleText(classNameModel.getClassName());
            mTitle.setText(classNameModel.getClassName());
            Log.e(TAG, "班级名字名字：" + classNameModel.getClassName() + "mTitle " + mTitle.getText() + "titleLayoutListener " + titleLayoutListener.getTitleTextView().getText() + " " + mClassNameList.size());
            // Tapping the title shows the backdrop, rebuilds the rows from mClassNameList and
            // flips the arrow to the up icon. Each close path sets the arrow back to the down
            // icon.
            mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获取所有当前用户所管理的班级
                    if (mClassNameList != null) {
                        // 设置可点击背景框可见
                        mRelBg.setVisibility(View.VISIBLE);
                        // 初始化标题容器视图
                        initTitleView(mClassNameList);
                    }
                    mLinClassName.setVisibility(View.VISIBLE);
                    setTitleDrawableRight(R.drawable.class_social_up);
                }
            });
        } else {
            // 如果用户没有选择班级，就显示默认标题
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleLayoutListener.setTitleText(getString(R.string.home_page_title_class));
                    mTitle.setText(getString(R.string.home_page_title_class));
                    mTitle.setCompoundDrawables(null, null, null, null);
                }
            });
        }
    }

    /**
     * 检索班级列表（初始化班级列表）
     */
    public synchronized void getDaoClassList() {
        // 从本地缓存中获取班级列表
        AsyncTask<String, Integer, List<ClassNameModel>> task = new AsyncTask<String, Integer, List<ClassNameModel>>() {
            @Override
            protected List<ClassNameModel> doInBackground(String... params) {
                // Runs in the background; the whole cached class-name list is read in one call.
                return mClassListReqAndParse.getClassNameDao().getClassNameList();
            }

            @Override
            protected void onPostExecute(List<ClassNameModel> result) {
                super.onPostExecute(result);
                Log.e(TAG, "result班级圈列表");
                // size() is called without a null check, so getClassNameList must return a list.
                // With names present, the list is stored and the dropdown built, then the title is
                // set. If a class is selected, the first ten cached batches are shown before
                // checkClassPhotoList(true) is called.
                if (result.size() > 0) {
                    // 刷新班级名称
                    Log.e(TAG, "result" + result.size());
                    // Assigned before initTitleView and refreshTitleText run, because both read
                    // mClassNameList.
                    mClassNameList = result;
                    initTitleView(result);
                    Log.e(TAG, "进来了getDaoClassList");
                    refreshTitleText();

                    // 若ClassId不为0，就表示当前用户属于某个班级，则刷新班级批次数据列表
                    if (MyUserUtil.getClassId() != 0) {
                        // 加载本地数据
                        getClassBatchFromDao(0, 10);
                        //刷新数据
                        mClassBatchParse.checkClassPhotoList(true);
                    }
                    // 若没数据，就显示默认标题
                } else {
                    // With no cached classes, the default title is shown, the dropdown hidden and
                    // the arrow removed.
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            titleLayoutListener.setTitleText(getString(R.string.home_page_title_class));
                            mTitle.setText(getString(R.string.home_page_title_class));
                            mLinClassName.setVisibility(View.GONE);
                            mTitle.setCompoundDrawables(null, null, null, null);
                        }
                    });
                }

            }
        };
        task.execute();
    }


    @Override
    public void initData() {
        // The three parsers and the adapter come from getInstance factories. The adapter is
        // requested with the argument 1, the same one onResume passes.
        mClassBatchParse = ClassBatchsParse.getInstance(getActivity());                   // 获得空间列表请求和返回处理
        mClassListReqAndParse = GetClassListReqAndResParse.getInstance(getActivity());    // 获取班级列表请求对象
        mPublicClassPhotoParse = PublishClassPtoParse.getInstance(getActivity());         // 发布空间图片数据

        mClassAdapter = ClassHomeAdapter.getInstance(getActivity(), 1);         //定义适配器
        mClassBatchList = new ArrayList<ClassBatchModel>();
        mClassBatchList.clear();
        locClassBatchList = new ArrayList<ClassBatchModel>();
        // A fresh empty list is attached before setAdapter, so the ListView starts empty and later
        // loads fill this same list.
        mClassAdapter.setClassList(mClassBatchList);                                       //适配器加载空集合
        mLvClass.setAdapter(mClassAdapter);

        mFinalBitmap = HFinalBitmap.create(getActivity());
        mLayoutInflater = LayoutInflater.from(getActivity());                             //布局加载器

        // Runs before any cached page is read, so batches and photos that were mid-upload are
        // already in their failed state when first shown.
        setUploadPhotoFail(); //将断点发送(全部)和失败状态的设置（联网重发）

        refreshMyinfo();//刷新头像数据

        // 跳转个人中心页面
        mIvhead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The personal center receives a ClassBatchModel filled with the current user's
                // class id, name, icon URL and user id under the key person_class_batchModel.
                Intent intent = new Intent(getActivity(), PersonCenterActivity.class);
                // 传入当前用户的班级ID、名称、头像和ID
                ClassBatchModel classBatchModel = new ClassBatchModel();
                classBatchModel.setClassId(MyUserUtil.getClassId());
                classBatchModel.setSenderName(MyUserUtil.getUserName());
                classBatchModel.setSenderIconUri(MyUserUtil.getIconUrl());
                classBatchModel.setSenderId(MyUserUtil.getUserId());
                intent.putExtra("person_class_batchModel", classBatchModel);
                getActivity().startActivity(intent);
            }
        });
        // 获取标题数据
        getDaoClassList();
        // getDaoClassList only starts an asynchronous read, so this server request for the class
        // list goes out before the cached names appear.
        mClassListReqAndParse.getClassListReq();
    }

    @Override
    public void initViews(View parentView) {
        // 标题控件
        mLinClassName = (LinearLayout) titleLayoutListener.getClassLin();
        // The title widgets belong to the host activity, so this relies on titleLayoutListener
        // having been set in onAttach.
        mTitle = titleLayoutListener.getTitleTextView();
        mRelBg = (RelativeLayout) titleLayoutListener.getRelSliding();

        // 获取listView控件
        mLvClass = (MyListView) parentView.findViewById(R.id.class_home_frament_pullToZoomListView);
        mLayoutNetError = parentView.findViewById(R.id.message_list_net_error_layout);
        // listView头视图
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.class_social_home_frament_head, null);
        TextView userName = (TextView) headView.findViewById(R.id.class_social_home_user_name);
        userName.setText(MyUserUtil.getUserName());
        mIvhead = (ImageView) headView.findViewById(R.id.class_social_head_img);
        mLvClass.addHeaderView(headView);
        // Load-more, auto-load and pull-to-refresh are all turned on, with this fragment as the
        // listener for both onLoadMore and onRefresh.
        mLvClass.setCanLoadMore(true);
        mLvClass.setAutoLoadMore(true);
        mLvClass.setOnLoadListener(this);
        mLvClass.setCanRefresh(true);
        mLvClass.setOnRefreshListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement ITitleLayoutListener fails here with a message naming
            // the activity, before any view is built.
            titleLayoutListener = (ITitleLayoutListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ITitleLayoutListener");
        }
    }

    /**
     * 注册监听器
     */
    private void registerListener() {
        // Registers eleven ids, each of which has a case in update(). onDestroy removes the same
        // eleven.
        EventCenter.addEventUpdateListener((short) 19, this);
        EventCenter.addEventUpdateListener((short) 18, this);
        EventCenter.addEventUpdateListener((short) 23, this);
        EventCenter.addEventUpdateListener((short) 24, this);
        EventCenter.addEventUpdateListener((short) 26, this);
        EventCenter.addEventUpdateListener((short) 25, this);
        EventCenter.addEventUpdateListener((short) 27, this);
        EventCenter.addEventUpdateListener((short) 29, this);
        EventCenter.addEventUpdateListener((short) 30, this);
        EventCenter.addEventUpdateListener((short) 60, this);
        EventCenter.addEventUpdateListener((short) 37, this);
    }

    /**
     * Registers the listeners, then calls initViews, then initData. initData uses mLvClass,
     * mIvhead and the title widgets that initViews assigns, so the last two calls cannot be
     * swapped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局文件
        View homePageFragment = inflater.inflate(R.layout.class_social_home_fragment, null);
        // 注册监听器
        registerListener();
        // 初始化组件
        initViews(homePageFragment);
        // 初始化数据
        initData();
        return homePageFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same ids registerListener added, one by one, when the fragment is destroyed.
        EventCenter.removeListener((short) 19, this);
        EventCenter.removeListener((short) 18, this);
        EventCenter.removeListener((short) 23, this);
        EventCenter.removeListener((short) 24, this);
        EventCenter.removeListener((short) 26, this);
        EventCenter.removeListener((short) 25, this);
        EventCenter.removeListener((short) 27, this);
        EventCenter.removeListener((short) 29, this);
        EventCenter.removeListener((short) 30, this);
        EventCenter.removeListener((short) 60, this);
        EventCenter.removeListener((short) 37, this);
    }

    @Override
    public void onLoadMore() {
        // With a network connection, paging is handed to mClassBatchParse. Offline, five cached
        // rows are read from the list size minus one; for example, 10 shown rows give offset 9.
        // Any refresh indicator is also stopped.
        if (NetUtils.isNetworkAvailable(getActivity())) {
            // 有网络，通过服务器请求加载数据
            mClassBatchParse.onLoadMoreData();
        } else {
            // 没网络，直接获取本地偏移量之后的固定数据量
            getClassBatchFromDao(mClassBatchList.size() - 1, 5);
            //刷新
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //取消正在刷新
                    mLvClass.onRefreshComplete();

                }
            });
        }
    }

    @Override
    public void onRefresh() {
        if (NetUtils.isNetworkAvailable(getActivity())) {//有网络
            // Pull-to-refresh passes false to checkClassPhotoList, while class selection and the
            // initial class-list load pass true. Offline, a toast is shown and the spinner stops
            // at once.
            mClassBatchParse.checkClassPhotoList(false);
        } else {//没网络
            T.showShort(getActivity(), getString(R.string.connect_server_string));
            mLvClass.onRefreshComplete();
        }
    }

    /***
     * 可见时重新设置或刷新适配器
     */
    @Override
    public void onResume() {
        super.onResume();
        //是否可见
        if (HomePageActivity.isClassVisiable) {
            // A null adapter gets a new empty list, is attached to the ListView, and the method
            // returns. Otherwise the adapter is fetched again from getInstance and notified, with
            // the list contents unchanged.
            if (mClassAdapter == null) {
                mClassAdapter = ClassHomeAdapter.getInstance(getActivity(), 1);
                mClassBatchList = new ArrayList<ClassBatchModel>();
                mClassBatchList.clear();
                mClassAdapter.setClassList(mClassBatchList);                                       //适配器加载空集合
                mLvClass.setAdapter(mClassAdapter);
                return;
            } else {
                mClassAdapter = ClassHomeAdapter.getInstance(getActivity(), 1);
                mClassAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void update(final Event event) {
        Log.e(TAG, "event.getId() " + event.getId());
        // Ids 18, 23, 24 and 29 call their methods directly, and so does 19 for a non-zero
        // payload. The other branches post their work through runOnUiThread.
        switch (event.getId()) {
            case 18:
                // 重新获取班级列表
            {
                getDaoClassList();
                break;
            }
            case 19:
                // 空间更新列表数据
            {
                Log.e(TAG, "班级圈。。。。。。。。。。。。。。。。。。。update");
                // The payload is cast to Integer. A value of 0 resets the title, deletes every
                // cached batch, empties the shown list and reloads from the now-empty store. Any
                // other value re-reads the class list.
                if (((Integer) event.getObject()) == 0) {
                    // 重置标题并清空本地批次
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            titleLayoutListener.setTitleText(getString(R.string.home_page_title_class));
                            mTitle.setText(getString(R.string.home_page_title_class));
                            mTitle.setCompoundDrawables(null, null, null, null);
                            //删除班级圈批次
                            mClassBatchParse.getClassBatchDao().deleteAllBatch();
                            mClassBatchList.clear();
                            mClassAdapter.notifyDataSetChanged();
                            // 重新获取空间显示数据
                            getClassBatchFromDao(0, 10);
                        }
                    });
                } else {
                    getDaoClassList();
                }
                break;
            }
            case 23:
                // 更新圈子图片数据
            {
                classPhotoModel = (ClassPhotoModel) event.getObject();
                if (classPhotoModel != null) {
                    // Only a non-null photo with a non-zero id leads to a reload of its batch.
                    if (classPhotoModel.getId() != 0) {
                        Log.e(TAG, classPhotoModel.getId() + "。。。。。。id");
                        //更新数据
                        updateBatchByPhoto(classPhotoModel);
                    }
                }

                break;
            }

            case 24:
                // 圈子更新列表数据
            {

                // Reads only the first cached row, which comparedWithUI then merges by id and
                // sorts into the shown list.
                getClassBatchFromDao(0, 1);
                break;
            }
            case 25:
                // listView刷新完成
            {
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //取消正在刷新
                        mLvClass.onRefreshComplete();
                    }
                });

                break;
            }
            case 26:
                // listView加载更多完成
            {
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //设置界面加载更多完成
                        mLvClass.onLoadMoreComplete();
                    }
                });
                break;
            }
            case 27:
                // 关闭加载更多和自动加载
            {
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stops load-more and auto-load until a class is picked in the dropdown
                        // built by initTitleView.
                        mLvClass.setCanLoadMore(false);
                        mLvClass.setAutoLoadMore(false);
                    }
                });
                break;
            }
            case 29:
                // 头像更新
            {
                // 刷新头像数据
                refreshMyinfo();
                break;
            }
            case 30:
                // “检查网络”控件显示
            {
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "检查网络！");
                        // Shows the error bar and closes both the load-more and refresh
                        // indicators, so the list does not stay in a loading state.
                        mLayoutNetError.setVisibility(View.VISIBLE);
                        mLvClass.onLoadMoreComplete();
                        mLvClass.onRefreshComplete();
                    }
                });
                break;
            }
            case 37:
                // 清空圈子列表
            {
                // The event arrives on the socket thread; the list is cleared and the adapter
                // notified on the UI thread, as the ListView requires.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mClassBatchList.clear();
                        mClassAdapter.notifyDataSetChanged();
                    }
                });
                break;
            }
            case 60:
                // “检查网络”控件隐藏
            {
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "检查设置隐藏");
                        // Hides the error bar only; the paging flags are left as they are.
                        mLayoutNetError.setVisibility(View.GONE);
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    /****
     * 重发前对当前数据进行断点检修，将未发送成功的图片设置为失败状态
     ***/
    private void setUploadPhotoFail() {
        // 对所有发送中的批次重新设置发送状态
        List<Long> sendingBatchList = mClassBatchParse.getClassBatchDao().getAllSentClassBatchList();
        // Each batch id returned by getAllSentClassBatchList is rewritten with send state 2
        // through updateBatchSendState.
        if (sendingBatchList != null && sendingBatchList.size() != 0) {
            for (Long id : sendingBatchList) {
                mClassBatchParse.getClassBatchDao().updateBatchSendState(id, 2);
            }
        }
        // 断点续传（将所有发送中的图片设置为失败）
        List<ClassPhotoModel> sendPhotoList;
        List<Long> uploadBatchModel = new ArrayList<Long>();
        // 把所有未发送成功的批次Id取出
        uploadBatchModel = mClassBatchParse.getClassBatchDao().getAllUnSendClassBatchList();
        Log.e(TAG, "uploadBatchModel.size===========================================" + uploadBatchModel.size() + "--->" + uploadBatchModel.toString());
        if (uploadBatchModel.size() != 0) {
            for (Long id : uploadBatchModel) {
                // 将批次下的所有图片取出
                sendPhotoList = mPublicClassPhotoParse.getPtoDao().getPhotoList(id);
                Log.e(TAG, "sendPhotoList.size" + sendPhotoList.size());
                if (sendPhotoList != null && sendPhotoList.size() != 0) {
                    for (ClassPhotoModel photoModel : sendPhotoList) {
                        Log.e(TAG, "设置上传失败" + photoModel.getId());
                        // Within each unsent batch, only photos whose state differs from
                        // PhotoState.SUCCESS go to updatePhotoFailStateById; photos already sent
                        // keep their state.
                        if (photoModel.getSendState() != PhotoState.SUCCESS.value()) {
                            mPublicClassPhotoParse.updatePhotoFailStateById(photoModel);
                        }
                    }
                }
            }
        }
    }

    /***
     * 更新批次数据
     *
     * @param photoModel 实体
     */
    private synchronized void updateBatchByPhoto(final ClassPhotoModel photoModel) {
        AsyncTask<String, Integer, List<ClassBatchModel>> task = new AsyncTask<String, Integer, List<ClassBatchModel>>() {
            @Override
            protected List<ClassBatchModel> doInBackground(String... params) {
                // Loads the batches linked to the given photo. A non-empty result is merged and
                // sorted the same way as a cached page.
                return mClassBatchParse.getClassBatchById(photoModel);
            }

            @Override
            protected void onPostExecute(List<ClassBatchModel> result) {
                super.onPostExecute(result);
                if (result.size() > 0) {
                    // 将本地缓存的数据与服务器已请求到的数据进行对比，并按发送时间进行排序
                    Log.e(TAG, "updateBatchByPhoto");
                    comparedWithUI(result);
                    mClassAdapter.setClassList(mClassBatchList);
                }
            }
        };
        task.execute();
    }

    /**
     * 设置标题右侧图片
     */
    private void setTitleDrawableRight(int resId) {
        //右侧drawable控件设置
        Drawable drawableRight = getResources().getDrawable(resId);
        // 设置drawable的左上右下边界
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        // 设置标题文字与drawable图标之间的留白
        mTitle.setCompoundDrawablePadding(5);
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws the icon at the
        // bounds set above. That is why setBounds must run first, using the drawable's minimum
        // width and height.
        mTitle.setCompoundDrawables(null, null, drawableRight, null);
    }
}
