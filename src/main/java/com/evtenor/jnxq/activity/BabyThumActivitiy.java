/*
 * Shows the photos of one month, which is read from the intent's "model" extra, in two grids. The
 * upper grid holds only photos taken in the last 24 hours, and the lower grid holds the whole
 * month. refreshListView queries the DAO by year and month on a background thread, then fills both
 * adapters on the main thread. It runs once at start and again on every event 45. initView must
 * run before initData, because initData reads mMonthModel and the grid views.
 */
package com.evtenor.jnxq.activity;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.GridView;
import android.widget.TextView;

import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.BabyThumAdapter;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝贝天地缩略图
 */
public class BabyThumActivitiy extends HFBaseActivity implements EventUpdateListener {

    private String TAG = getClass().getSimpleName();
    private TextView mTvLast;
    private TextView mTvDate;
    private GridView mGvLast;
    private GridView mGvDate;
    private BabyThumAdapter mLastAdapter;
    private BabyThumAdapter mDateAdapter;
    private BabyPhotoInfoDao mPhotoInfoDao;
    private BabyMonthModel mMonthModel;
    /**
     * All photos of the month from the last query. It stays null until the first query returns a
     * list.
     */
    private List<BabyPhotoInfoModel> mListBaby;
    /**
     * Subset of mListBaby whose photoTime is within 24 hours of the refresh.
     */
    private List<BabyPhotoInfoModel> mListBabyNew;

    @Override
    public void initData() {
//        注册事件
        EventCenter.addEventUpdateListener((short) 45, this);
        setTitleText(getString(R.string.home_page_title_baby));
        mLastAdapter = new BabyThumAdapter(this, true);
        // Both adapters start with mListBaby, which is still null at this point; the first refresh
        // replaces it.
        mLastAdapter.setList(mListBaby);
        mGvLast.setAdapter(mLastAdapter);
        ViewUtils.setGridViewHeight(mGvLast, 3);
        mDateAdapter = new BabyThumAdapter(this, false);
        mDateAdapter.setList(mListBaby);
        mGvDate.setAdapter(mDateAdapter);
        ViewUtils.setGridViewHeight(mGvDate, 3);
        // For example, a month value of 5 shows as "5月".
        mTvDate.setText(mMonthModel.getMonth() + "月");
        refreshListView();
    }

    @Override
    public void initView() {
        mTvLast = (TextView) findViewById(R.id.baby_thum_tv_last);
        mTvDate = (TextView) findViewById(R.id.baby_thum_tv_date);
        mGvLast = (GridView) findViewById(R.id.baby_thum_grid_last);
        mGvDate = (GridView) findViewById(R.id.baby_thum_grid_date);
        mPhotoInfoDao = DaoFactory.getBabyPhoto(context);
        if (getIntent() != null) {
            mMonthModel = (BabyMonthModel) getIntent().getSerializableExtra("model");

        }
    }

    @Override
    public int layoutResID() {
        return R.layout.baby_thum;
    }

    /**
     * 刷新列表
     */
    private synchronized void refreshListView() {
        new AsyncTask<String, Integer, List<BabyPhotoInfoModel>>() {

            @Override
            protected List<BabyPhotoInfoModel> doInBackground(String... params) {
                // Runs off the main thread and uses mMonthModel's year and month as the query key.
                List<BabyPhotoInfoModel> list = mPhotoInfoDao.getPhotoListByDate(mMonthModel.getYear(), mMonthModel.getMonth());

                return list;
            }

            @Override
            protected void onPostExecute(List<BabyPhotoInfoModel> list) {
                super.onPostExecute(list);
                mListBaby = list;
                // This log runs before the null check below, so a null result is logged as 0.
                Log.e(TAG, (mListBaby == null ? 0 : mListBaby.size()) + "=mListBaby.size");
                // A null or empty result leaves both adapters showing their previous lists.
                if (mListBaby != null && mListBaby.size() != 0) {
                    mListBabyNew = new ArrayList<BabyPhotoInfoModel>();
                    Log.e(TAG, System.currentTimeMillis() + "..." + mListBaby.get(0).getPhotoTime() * 1000L);
                    for (int i = 0; i < mListBaby.size(); i++) {
                        // photoTime is in milliseconds; photos less than 24 hours old go to the
                        // recent grid.
                        if ((System.currentTimeMillis() - mListBaby.get(i).getPhotoTime()) < 24 * 60 * 60 * 1000) {
                            mListBabyNew.add(mListBaby.get(i));
                        }
                    }
                    Log.e(TAG, mListBabyNew.size() + "=mListBabyNew.size");
                    // Grid heights are recalculated with 3 after each list change, before the
                    // adapters are notified.
                    mLastAdapter.setList(mListBabyNew);
                    ViewUtils.setGridViewHeight(mGvLast, 3);
                    mLastAdapter.notifyDataSetChanged();
                    mDateAdapter.setList(mListBaby);
                    ViewUtils.setGridViewHeight(mGvDate, 3);
                    mDateAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销事件
        EventCenter.removeListener((short) 45, this);
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case 45:
                // Any event 45 reloads the month from the database.
                refreshListView();
                break;
        }
    }
}
