/*
 * Shows the kindergartens of one area, passed in as the "areaModel" intent extra, as a list sorted
 * by pinyin initial with a local text filter. initData relies on the views and mKinderParse set up
 * in initView. It registers for event 6, sets the title and adapter, then getDaoListView loads the
 * stored list in the background, tags and sorts it, and asks the server for a fresh list when the
 * network is up. Event 6 carries an area code and reloads the stored list the same way, and
 * onDestroy removes that listener. Typing filters the in-memory list, and tapping a row opens
 * LoginSchoolBriefActivity with that kindergarten.
 */
package com.evtenor.jnxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.SchoolSelectAdapter;
import com.evtenor.dao.model.AreaModel;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.parse.KindgartenListAndInfoParse;
import com.evtenor.jnxq.R;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.view.sortlistview.CharacterParser;
import com.evtenor.view.sortlistview.ClearEditText;
import com.evtenor.view.sortlistview.SchoolPinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *
 * 这里是选择幼儿园列表的地方
 */
public class SchoolSelectActivity extends HFBaseActivity implements AdapterView.OnItemClickListener, SharedPrefConstant, EventUpdateListener {

    private String TAG = getClass().getSimpleName();
    private Activity context = this;
    //汉字转换成拼音的类
    private CharacterParser characterParser;

    /**
     * Source list for filtering and display; each load replaces it wholesale instead of mutating
     * it.
     */
    private List<KindergartenModel> mArrayList = new ArrayList<KindergartenModel>();

    //根据拼音来排列ListView里面的数据类
    private SchoolPinyinComparator pinyinComparator;
    /**
     * Container that is visible only while the filter text is empty and hidden while a filter is
     * active.
     */
    private LinearLayout mLinSearch;
    private ListView mListView;
    private ClearEditText mClearEditText;

    private SchoolSelectAdapter mAdapter;

    private AreaModel mAreaModel;
    private KindgartenListAndInfoParse mKinderParse;

    @Override
    public int layoutResID() {
        return R.layout.login_school_select;
    }

    /**
     * 为ListView填充数据
     *
     * @param list 幼儿园列表
     * @return 设置了首字母的列表
     */
    private List<KindergartenModel> filledData(List<KindergartenModel> list) {
        // Each entry is tagged in place, so the returned list holds the same model objects as the
        // input, in the same order.
        List<KindergartenModel> mSortList = new ArrayList<KindergartenModel>();

        for (int i = 0; i < list.size(); i++) {
            KindergartenModel mKindergartenModel = list.get(i);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(mKindergartenModel.getName());
            String sortString = "";

            // An empty or null pinyin makes substring throw; the exception is swallowed and
            // sortString stays "", which fails the A-Z test and ends up as "#".
            try {
                sortString = pinyin.substring(0, 1).toUpperCase();

            } catch (Exception e) {
            }
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                mKindergartenModel.setSortLetters(sortString.toUpperCase());

            } else {
                mKindergartenModel.setSortLetters("#");
            }

            mSortList.add(mKindergartenModel);
        }
        return mSortList;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration for event 6 in initData, so updates stop reaching this
        // activity once it is destroyed.
        EventCenter.removeListener((short) 6, this);
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * 这时候的搜索并没有在数据库中检索，这里只做本地搜索！！！
     *
     */
    private void filterData(String filterStr) {
        List<KindergartenModel> filterDateList = new ArrayList<KindergartenModel>();

        // With an empty filter the list shown is mArrayList itself, not a copy, so the sort below
        // reorders the source list in place.
        if (TextUtils.isEmpty(filterStr)) {
            mLinSearch.setVisibility(View.VISIBLE);
            filterDateList = mArrayList;
        } else {
            mLinSearch.setVisibility(View.GONE);
            filterDateList.clear();
            for (KindergartenModel sortModel : mArrayList) {
                String name = sortModel.getName();
                // A row matches if the raw name contains the filter text anywhere, or if the
                // pinyin of the name starts with it.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        mAdapter.setList(filterDateList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new SchoolPinyinComparator();

        mLinSearch = (LinearLayout) findViewById(R.id.hf_search_list_lin);
        mClearEditText = (ClearEditText) findViewById(R.id.hf_search_list_filter_edit);

        mKinderParse = KindgartenListAndInfoParse.getInstance(this);

        mListView = (ListView) findViewById(R.id.login_school_select_listView);


        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void initData() {
        EventCenter.addEventUpdateListener((short) 6, this);

        // The "areaModel" extra must be present; a missing one leaves mAreaModel null and the next
        // line throws a NullPointerException.
        mAreaModel = (AreaModel) getIntent().getSerializableExtra("areaModel");

        Log.e(TAG,mAreaModel.getAreaCode()+"名字"+mAreaModel.getAreaName());

        setTitleText(mAreaModel.getAreaName());

        mAdapter = new SchoolSelectAdapter(this);
        // The adapter starts with the empty list; getDaoListView later swaps in the loaded data.
        mAdapter.setList(mArrayList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        getDaoListView();
    }

    /**
     * 先从数据库拿数据显示，有网络时再向服务器请求列表
     */
    private void getDaoListView() {
        // Loads from the store off the UI thread, then sorts and shows the result on the UI thread
        // in onPostExecute.
        new AsyncTask<String, Integer, List<KindergartenModel>>() {

            @Override
            protected List<KindergartenModel> doInBackground(String... arg0) {
                List<KindergartenModel> arrayList = (ArrayList<KindergartenModel>) mKinderParse
                        .getKinderList(mAreaModel.getAreaCode());
                return arrayList;
            }

            @Override
            protected void onPostExecute(List<KindergartenModel> result) {
                mArrayList = result;
                // An empty result leaves the adapter showing its previous list, but the network
                // request below still runs.
                if (mArrayList.size() > 0) {
                    // 根据a-z进行排序源数据
                    mArrayList = filledData(mArrayList);
                    Collections.sort(mArrayList, pinyinComparator);

                    Log.e(TAG, mArrayList.size() + "" + mAreaModel.getKinderMark());
                    mAdapter.setList((ArrayList<KindergartenModel>) mArrayList);
                    mAdapter.notifyDataSetChanged();
                }
                // The stored list is shown first, and only afterwards is a server request made;
                // without a network a toast is shown instead and the stored list stays.
                if (NetUtils.isNetworkAvailable(context)) {
                    mKinderParse.getKindergartenListReq(mAreaModel);
                } else {
                    T.showShort(getApplicationContext(), getResString(R.string.hf_net_error_toast));
                }
            }

        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(context, LoginSchoolBriefActivity.class);
        // The item comes from the adapter, so the position refers to the filtered and sorted list
        // currently shown, not to mArrayList.
        KindergartenModel item = (KindergartenModel) mAdapter.getItem(position);
        Log.e(TAG, "----" + item.getName());
        // The area code is stamped onto the model before it is put into the "kinderModel" extra
        // for the next screen.
        item.setAreaCode(mAreaModel.getAreaCode());
        intent.putExtra("kinderModel", item);
        Log.e(TAG, TAG + ":" + item.getAreaCode());

        context.startActivity(intent);
    }


    @Override
    public void update(Event event) {

        switch (event.getId()) {
            case 6:
                Log.e(TAG, "单独的");
                // Event 6 carries the area code as its object; this cast fails with a
                // ClassCastException for any other payload.
                String areaCode = (String) event.getObject();
                refreshListView(areaCode);
                break;

            default:
                break;
        }
    }

    /**
     * 同步方法，添加同步锁
     */
    private synchronized void refreshListView(final String areaCode) {
        new AsyncTask<String, Integer, List<KindergartenModel>>() {

            @Override
            protected List<KindergartenModel> doInBackground(String... arg0) {
                List<KindergartenModel> arrayList = (ArrayList<KindergartenModel>) mKinderParse
                        .getKinderList(areaCode);
                return arrayList;
            }

            @Override
            protected void onPostExecute(List<KindergartenModel> result) {
                super.onPostExecute(result);
                mArrayList = result;

                if (mArrayList.size() > 0) {
                    // 根据a-z进行排序源数据
                    mArrayList = filledData(mArrayList);
                    Collections.sort(mArrayList, pinyinComparator);
                    mAdapter.setList((ArrayList<KindergartenModel>) mArrayList);
                    mAdapter.notifyDataSetChanged();
                }
            }

        }.execute();
    }

    /**
     * Merges one kindergarten from the event into mArrayList: the first entry with an equal id is
     * updated field by field, and if none matches the model is appended.
     */
    private synchronized void refreshListViewData(final Event event) {
        boolean isHas = false;
        KindergartenModel infoModel = (KindergartenModel) event.getObject();
        Iterator<KindergartenModel> iter = mArrayList.iterator();
        while (iter.hasNext()) {
            KindergartenModel kinderModel = iter.next();
            if (kinderModel.getKindergartenId() == infoModel.getKindergartenId()) {
                setKinderModel(kinderModel, infoModel);
                isHas = true;
                break;
            }

        }
        if (isHas == false) {
            mArrayList.add(infoModel);
        }
        // The adapter is refreshed through the UI thread, so this method itself may be called from
        // another thread.
        HFApplication.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mAdapter.setList(mArrayList);
                mAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Copies into dbModel only the fields whose has-flag is set on model, so a partial update
     * leaves the other stored fields unchanged.
     */
    private void setKinderModel(KindergartenModel dbModel, KindergartenModel model) {
        if (model.isHasKindergartenId()) {
            dbModel.setKindergartenId(model.getKindergartenId());
        }
        if (model.isHasName()) {
            dbModel.setName(model.getName());
        }
        if (model.isHasPhone()) {
            dbModel.setPhone(model.getPhone());
        }
        if (model.isHasAddress()) {
            dbModel.setAdress(model.getAdress());
        }
        if (model.isHasLogoUrl()) {
            dbModel.setLogoUri(model.getLogoUri());
        }
        if (model.isHasDetails()) {
            dbModel.setDetails(model.getDetails());
        }
        if (model.isHasOthers()) {
            dbModel.setDetails(model.getOthers());
        }
        if (model.isHasMark()) {
            dbModel.setKindMark(model.getKinderMark());
        }
    }
}
