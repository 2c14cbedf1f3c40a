/*
 * Shows one year's monthly photo entries in a side list and a paged image view, filled from a
 * local DAO and refreshed by asking the server for new data. onCreateView gets the DAO, registers
 * for eight event ids, then calls initViews before initData; the side ListView comes from the host
 * activity captured in onAttach. The three refresh methods read months off the UI thread with
 * AsyncTask, then in onPostExecute put the shared mListSliding list into both adapters and choose
 * the container background by whether any months came back. update sends each event id to a
 * refresh, a page jump or a full clear, and tapping the year header opens a year-only picker that
 * requests another year's list.
 */
package com.evtenor.jnxq.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.adapter.BabyImgAdapter;
import com.evtenor.adapter.BabySlidingAdapter;
import com.evtenor.dao.BabyMonthDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.parse.BabyMonthAndPhotoParser;
import com.evtenor.jnxq.activity.R;
import com.evtenor.jnxq.activity.fragment.interfaces.ITitleLayoutListener;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.HFTimeUtil;

import java.util.Calendar;
import java.util.List;

/**
 * The host activity must implement ITitleLayoutListener, or onAttach throws before any view is
 * built.
 */
public class BabyFragment extends HFBaseFragment implements EventUpdateListener,View.OnClickListener {

    private static final String TAG = BabyFragment.class.getSimpleName();
    /**
     * Used only as the ViewPager's offscreen page limit, so up to three pages on each side of the
     * current one stay built.
     */
    private static int TOTAL_COUNT = 3;

    private BabyImgAdapter mImgAdapter;
    private BabySlidingAdapter mSlidingAdapter;
    /**
     * Shared by both adapters; it stays null until the first refresh finishes, so every reader
     * checks for null.
     */
    private List<BabyMonthModel> mListSliding;

    private ITitleLayoutListener titleLayoutListener;
    private ViewPager viewPager;
    private RelativeLayout viewPagerContainer;

    private ListView mSlidingLv;


    private TextView tvYear;
    private ImageView imgRight;

    /**
     * The current calendar year, set once in initViews; the list refreshes load and request this
     * year.
     */
    private int mYear;

    private BabyMonthDao mBabyMonthDao;

    /**
     * The year last chosen in the picker, read only by refreshNative.
     */
    private int date;

    /**
     * Created on first use and reused, so later openings keep the date the dialog was built with
     * rather than today.
     */
    private AlertDialog mdialogCalen;

    private void datePickerDialog() {
        Calendar mCalendar = Calendar.getInstance();
        // The dialog is built once, with today's year, month and day as its starting value.
        if(mdialogCalen==null){
            mdialogCalen=new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int startYear, int month, int day) {
                    // Only the year is kept; month and day are ignored, and neither mYear nor the
                    // header text is changed here.
                    date=startYear;
                    // The request goes out only while the socket is connected; otherwise the user
                    // gets a short notice and nothing is loaded.
                    if(SocketConnection.getInstance().isConnection()){
                        BabyMonthAndPhotoParser.getInstance(getActivity())
                                .getPictorialMonthListReq(date);
                    }else{
                        com.evtenor.utils.T.showShort(getActivity(), R.string.connect_server_string);
                    }
                }
            }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
        }
        mdialogCalen.show();
        // The search runs after show() because the dialog installs its content views when it is
        // first shown.
        DatePicker datepicker = findDatePicker((ViewGroup) mdialogCalen.getWindow().getDecorView());
        if (datepicker != null) {
            // hide the month and day columns so only the year can be picked
            ((ViewGroup)((ViewGroup) datepicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
            ((ViewGroup)((ViewGroup) datepicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);

        }
    }

    /**
     * Depth-first search that returns the first DatePicker met in child order, or null when group
     * is null or holds none.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }
    /**
     * synchronized covers only creating and starting the task; onPostExecute runs later on the UI
     * thread, outside the lock.
     */
    private synchronized void refreshBabyMonthListView() {
        new AsyncTask<String, Integer, List<BabyMonthModel>>() {

            @Override
            protected List<BabyMonthModel> doInBackground(String... params) {
                // Runs on a worker thread, so only the DAO is touched here, never views.
                return mBabyMonthDao.getMonthList(mYear);
            }

            @Override
            protected void onPostExecute(List<BabyMonthModel> list) {
                super.onPostExecute(list);
                Log.e(TAG,"refreshBabyMonthListView==========2");
                Log.e(TAG,"refreshBabyMonthListView"+list.size());
                // The old list is emptied before the reference is replaced. Example: old list has
                // 3 months and the new one is empty, so the old list is cleared, the background is
                // briefly transparent, and the block below then sets the no-photo background.
                if(mListSliding!=null&&mListSliding.size()!=0){
                    mListSliding.clear();
                    viewPagerContainer.setBackgroundResource(R.color.transparent);
                }else{
                    mImgAdapter.setPicList(mListSliding);
                    viewPagerContainer.setBackgroundResource(R.drawable.baby_month_no_photo);
                }
                // Whichever list the DAO returned becomes the shared list, and the check below
                // decides the final background and adapter data.
                mListSliding = list;
                if( mListSliding != null&&mListSliding.size()!=0) {
                    mSlidingAdapter.setListMonth(mListSliding);
                    mImgAdapter.setPicList(mListSliding);
                    viewPagerContainer.setBackgroundResource(R.color.transparent);
                } else {
                    mImgAdapter.setPicList(mListSliding);
                    viewPagerContainer.setBackgroundResource(R.drawable.baby_month_no_photo);
                }
                // After showing local data, asks the server for the same year, so the screen shows
                // cached months first and fresher data can arrive later through events.
                BabyMonthAndPhotoParser.getInstance(getActivity())
                        .getPictorialMonthListReq(mYear);
            }
        }.execute();
    }


    /**
     * Same as refreshNativeListView, but for the year picked in the dialog, and without a server
     * request.
     */
    private synchronized void refreshNative() {
        new AsyncTask<String, Integer, List<BabyMonthModel>>() {

            @Override
            protected List<BabyMonthModel> doInBackground(String... params) {
                // Loads the picker year rather than mYear.
                return mBabyMonthDao.getMonthList(date);
            }

            @Override
            protected void onPostExecute(List<BabyMonthModel> list) {
                super.onPostExecute(list);
                Log.e(TAG,"refreshBabyMonthListView==========3");
                if(mListSliding!=null&&mListSliding.size()!=0){
                    mListSliding.clear();
                    viewPagerContainer.setBackgroundResource(R.color.transparent);
                }else{
                    mImgAdapter.setPicList(mListSliding);
                    viewPagerContainer.setBackgroundResource(R.drawable.baby_month_no_photo);
                }
                mListSliding = list;
                if( mListSliding != null && mListSliding.size()!=0) {
                    mSlidingAdapter.setListMonth(mListSliding);
                    mImgAdapter.setPicList(mListSliding);
                    // Setting the adapters again makes the ListView and ViewPager rebuild their
                    // rows and pages from the new list.
                    mSlidingLv.setAdapter(mSlidingAdapter);
                    viewPager.setAdapter(mImgAdapter);
                    viewPagerContainer.setBackgroundResource(R.color.transparent);
                } else {
                    mImgAdapter.setPicList(mListSliding);
                    viewPagerContainer.setBackgroundResource(R.drawable.baby_month_no_photo);
                }
            }
        }.execute();
    }
    
    /**
     * Reloads mYear from the DAO and reattaches both adapters; unlike refreshBabyMonthListView it
     * sends no server request.
     */
    private synchronized void refreshNativeListView() {
        new AsyncTask<String, Integer, List<BabyMonthModel>>() {

            @Override
            protected List<BabyMonthModel> doInBackground(String... params) {
                return mBabyMonthDao.getMonthList(mYear);
            }

            @Override
            protected void onPostExecute(List<BabyMonthModel> list) {
                super.onPostExecute(list);
                Log.e(TAG,"refreshBabyMonthListView==========3");
                if(mListSliding!=null&&mListSliding.size()!=0){
                    mListSliding.clear();
                    viewPagerContainer.setBackgroundResource(R.color.transparent);
                }else{
                    mImgAdapter.setPicList(mListSliding);
                    viewPagerContainer.setBackgroundResource(R.drawable.baby_month_no_photo);
                }
                mListSliding = list;
                if( mListSliding != null && mListSliding.size()!=0) {
                    mSlidingAdapter.setListMonth(mListSliding);
                    mImgAdapter.setPicList(mListSliding);
                    mSlidingLv.setAdapter(mSlidingAdapter);
                    viewPager.setAdapter(mImgAdapter);
                    viewPagerContainer.setBackgroundResource(R.color.transparent);
                } else {
                    mImgAdapter.setPicList(mListSliding);
                    viewPagerContainer.setBackgroundResource(R.drawable.baby_month_no_photo);
                }
            }
        }.execute();
    }
    
    /**
     * Must run after initViews, which sets mSlidingLv; it ends with the first load and server
     * request for the current year.
     */
    @Override
    public void initData() {
        mSlidingAdapter = new BabySlidingAdapter(getActivity());
        mSlidingAdapter.setListMonth(mListSliding);
        mSlidingLv.setAdapter(mSlidingAdapter);
        refreshBabyMonthListView();
    }

    @Override
    public void initViews(View view) {
        // The year is taken from the device clock at view creation and is not updated while the
        // fragment lives.
        mYear = HFTimeUtil.getYear(System.currentTimeMillis());
        Log.e(TAG, "mYear: "+mYear);
        View yearHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_baby_sliding_year, null);
        tvYear = (TextView) yearHeaderView.findViewById(R.id.tv_year);
        // The side list belongs to the host activity, so titleLayoutListener from onAttach must
        // already be set.
        mSlidingLv = titleLayoutListener.getSlidingListView();
        mSlidingLv.addHeaderView(yearHeaderView);
        tvYear.setOnClickListener(this);


        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The pager's id is replaced with R.id.baby_layout after lookup, so later lookups must use
        // that id, not view_pager.
        viewPager.setId(R.id.baby_layout);
        viewPagerContainer = (RelativeLayout) view.findViewById(R.id.pager_layout);
        // The no-photo background shows until a refresh finds at least one month.
        viewPagerContainer.setBackgroundResource(R.drawable.baby_month_no_photo);
        mImgAdapter = new BabyImgAdapter(getActivity());
        mImgAdapter.setPicList(mListSliding);
        viewPager.setAdapter(mImgAdapter);
        viewPager.setOffscreenPageLimit(TOTAL_COUNT);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.baby_page_margin));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Redraws the container on every scroll step so its drawing follows the pages as
                // they move.
                if (viewPagerContainer != null) {
                    viewPagerContainer.invalidate();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Keeps the activity as ITitleLayoutListener; a failed cast is rethrown with a message naming
     * the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            titleLayoutListener = (ITitleLayoutListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ITitleLayoutListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Only the year text in the list header is handled; other views fall through to default.
        switch (view.getId()) {
            case R.id.tv_year:
                datePickerDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The DAO is fetched before initViews and initData because initData starts a refresh that
        // reads it at once.
        View view = inflater.inflate(R.layout.baby_home, null);
        mBabyMonthDao = DaoFactory.getBabyMonthDao(getActivity());
        // Each id registered here has a matching removeListener in onDestroy; adding an id needs
        // both.
        EventCenter.addEventUpdateListener((short) 13, this);
        EventCenter.addEventUpdateListener((short) 16, this);
        EventCenter.addEventUpdateListener((short) 28, this);
        EventCenter.addEventUpdateListener((short) 36, this);
        EventCenter.addEventUpdateListener((short) 38, this);
        EventCenter.addEventUpdateListener((short) 39, this);
        EventCenter.addEventUpdateListener((short) 46, this);
        EventCenter.addEventUpdateListener((short) 47, this);
        
        initViews(view);
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same eight ids registered in onCreateView, so events stop reaching this
        // fragment once it is destroyed.
        EventCenter.removeListener((short) 13, this);
        EventCenter.removeListener((short) 16, this);
        EventCenter.removeListener((short) 28, this);
        EventCenter.removeListener((short) 36, this);
        EventCenter.removeListener((short) 38, this);
        EventCenter.removeListener((short) 39, this);
        EventCenter.removeListener((short) 46, this);
        EventCenter.removeListener((short) 47, this);
    }

    @Override
    public void update(Event event) {
        // Ids 36, 39 and 47 run the same pair of refreshes; 13 only reloads locally, 28 reloads
        // and requests from the server, and 46 loads the picker year.
        switch (event.getId()) {
            case 13:
            	 Log.e(TAG, "接收到更新信息");
				 refreshNativeListView();
                break;
                
            case 16:
                // The event object must be an Integer page index; any other type throws
                // ClassCastException during unboxing.
                int position = (Integer) event.getObject();
                viewPager.setCurrentItem(position);
                break;
                
            case 28:
            	 Log.e(TAG, "宝宝画报有新保存");
            	 // Also sends a server request for mYear after the local list is shown.
            	 refreshBabyMonthListView();
                break;
            // Two separate AsyncTasks start here, each reading mYear and each replacing
            // mListSliding, whichever finishes last wins.
            case 36:
            	 refreshNativeListView();
            	 refreshBabyMonthListView();
                break;
            case 38:
            	// Posted through the application to the UI thread, since it touches views
            	// directly.
            	HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	 // Skips clearing if no refresh has filled mListSliding yet, because it is
                    	 // still null.
                    	 if (mListSliding != null) {
                    	     mListSliding.clear();
                    	 }
                    	 // Reattaching the emptied list and adapter clears every page from the
                    	 // pager while the side list is told to redraw.
                    	 mImgAdapter.setPicList(mListSliding);
                         viewPager.setAdapter(mImgAdapter);
                    	 viewPagerContainer.setBackgroundResource(R.drawable.baby_month_no_photo);
                        Log.e(TAG,"refreshBabyMonthListView==========1");
                         mSlidingAdapter.notifyDataSetChanged();
                    }
                });
            	break;
            case 39:
            	refreshNativeListView();
            	refreshBabyMonthListView();
            	break;
            case 46:
            	// Uses date, the year from the picker, so the result depends on what was last
            	// chosen there.
            	refreshNative();
            	break;
            case 47:
            	refreshNativeListView();
            	refreshBabyMonthListView();
            	break;

            default:
                break;

        }
    }

}
