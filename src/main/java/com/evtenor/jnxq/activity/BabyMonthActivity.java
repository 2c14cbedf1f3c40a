/*
 * Shows one month of baby photos for the year and month in the BabyMonthModel passed in the
 * intent. onCreate builds the layout through QuickReturnHeaderHelper, initView reads the views and
 * the month, and initDatas attaches the adapter and starts refreshListView. refreshListView loads
 * the month's photos from the local DAO on a background task and then sends a month-photos request
 * through BabyMonthAndPhotoParser. Events 14 and 36 reload the list from the DAO, event 15 updates
 * a photo comment, and all three listeners are removed in onDestroy. A calendar dialog marks read
 * and unread days and scrolls the list to the photo taken on a chosen day.
 */
package com.evtenor.jnxq.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.BaseActivity;
import com.evtenor.HFApplication;
import com.evtenor.adapter.BabyMonthAdapter;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.event.BabyMonthUpdateDescriptionEvent;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.parse.BabyMonthAndPhotoParser;
import com.evtenor.model.BabyMonthInfo;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFTimeUtil;
import com.evtenor.view.MyListView;
import com.evtenor.view.quickreturn.QuickReturnHeaderHelper;
import com.squareup.timessquare.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 宝宝每月的详情页
 * 
 */
public class BabyMonthActivity extends BaseActivity implements View.OnClickListener,
		EventUpdateListener {

	public final String TAG = BabyMonthActivity.class.getSimpleName();
	public static final String MODEL = "model";
	private Activity context = this;

	private ImageView imgLeft, imgThum;
	private TextView tvTitle;
	private MyListView mListView;
	private BabyMonthModel mMonthModel;
	private BabyPhotoInfoDao mPhotoInfoDao;
	private BabyMonthAdapter mMonthAdapter;
	private List<BabyPhotoInfoModel> mListBaby;
	/**
	 * Shared by refreshListView, which sends the month request once the local list is loaded.
	 */
	private BabyMonthAndPhotoParser mBabyMonAndPtoParser;

	private Dialog calendarDialog;
	private int mYear;
	private int mMonth;

	/**
	 * Holds the read and unread day lists last computed for the calendar dialog.
	 */
	private List<List<Calendar>> mIsReadList;

	private int headerCount;

	// 同步滚动高度控制
	private int titleHeight = 0;
	// 用一个自定义的view加在headview上使header跟着动
	private View dummyHeader;
	/**
	 * Guards onWindowFocusChanged so the spacer header is added only once, even though focus
	 * changes many times.
	 */
	private boolean hasAdded = false;
	
	private QuickReturnHeaderHelper helper;
	private View titleLayout, footLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper wraps the baby_month layout with the title as its real header and the foot
		// view, and createView returns the combined view; it must be set as content before
		// initView can find the child views.
		helper = new QuickReturnHeaderHelper(this, R.layout.baby_month);
		titleLayout = LayoutInflater.from(this).inflate(R.layout.hf_base_activity_title, null);
		footLayout = LayoutInflater.from(this).inflate(R.layout.baby_month_footview, null);
		helper.setFootView(footLayout);
		helper.setRealHeader(titleLayout);
		View contentView = helper.createView();// 获得了contentView
		/*
		 * 将contentview设置进去
		 */
		setContentView(contentView);
		// initView must run before initDatas, because initDatas uses tvTitle and mListView and the
		// refresh it starts reads mYear and mMonth.
		initView();
		initDatas();
	}

	/**
	 * 根据当前月份获取日历显示
	 */
	private List<List<Calendar>> getCalendarsOfMonth(
			List<BabyPhotoInfoModel> mListBaby2) {
		// Returns exactly two lists, read days at index 0 and unread days at index 1; showCalendar
		// relies on that order when marking dates.
		List<List<Calendar>> mListCalendars = new ArrayList<List<Calendar>>();
		List<Calendar> mListRead = new ArrayList<Calendar>();
		List<Calendar> mListUnRead = new ArrayList<Calendar>();

		int day;
		for (int i = 0; i < mListBaby2.size(); i++) {
			// Only the day of month is taken from each photo time; year and month come from the
			// screen's fields, so every photo is placed in the displayed month.
			day = Integer.valueOf(HFTimeUtil.getDay(mListBaby2.get(i)
					.getPhotoTime()));
			Log.e(TAG, "day:" + day);
			Log.e(TAG, "0000" + i);
			if (mListBaby2.get(i).isRead()) {
				Calendar cnor = Calendar.getInstance();
				cnor.set(mYear, mMonth, day, 0, 0, 0);
				// Two photos on the same day add two equal Calendar entries to the same list.
				mListRead.add(cnor);
			} else {
				Calendar csp = Calendar.getInstance();
				csp.set(mYear, mMonth, day, 0, 0, 0);
				mListUnRead.add(csp);
			}
		}
		mListCalendars.add(mListRead);
		mListCalendars.add(mListUnRead);

		return mListCalendars;
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		mPhotoInfoDao = DaoFactory.getBabyPhoto(context);
		mBabyMonAndPtoParser = BabyMonthAndPhotoParser.getInstance(this);
		tvTitle.setText(getResources().getString(R.string.home_page_title_baby));
		mMonthAdapter = new BabyMonthAdapter(this);
		mMonthAdapter.setList(mListBaby);
		mListView.setAdapter(mMonthAdapter);
        refreshListView();	
	}

	/**
	 * View点击
	 * 
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.hf_base_btn_sliding:// 返回上一级
			CommonActivityManager.getActivityManager().popActivity(context);
			break;
		case R.id.baby_month_thum://跳转缩略图界面
			Intent intent = new Intent(this, BabyThumActivitiy.class);
			intent.putExtra(MODEL, mMonthModel);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void setListViewPos(int pos) {
		int first = mListView.getFirstVisiblePosition();
		// Small jumps animate and large ones jump directly. For example, with the first visible
		// row at 3, target 7 (distance 4) scrolls smoothly, while target 20 (distance 17) uses
		// setSelection.
		if (Math.abs(first - pos) <= 5) {
			mListView.smoothScrollToPosition(pos);
		} else {
			mListView.setSelection(pos);
		}
	}

	/**
	 * 日历显示
	 */
	private void showCalendar() {
		// The dialog and its calendar are built on the first call only; later calls just show it
		// again, with the marks computed that first time.
		if (calendarDialog == null) {
			calendarDialog = new Dialog(this, R.style.customDialog);
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.calendar, null);
			view.setBackgroundColor(Color.TRANSPARENT);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			calendarDialog.addContentView(view, params);

			final CalendarView calendar = (CalendarView) view
					.findViewById(R.id.calendar);
			// Selects the first day of the shown month, built as the string year-month-01 from
			// mYear and mMonth.
			calendar.selectDate(DateUtils.strToDate(mYear + "-" + mMonth
					+ "-01"));
			/**
			 * 得到已读和未读的
			 * */
			new AsyncTask<String, Integer, List<List<Calendar>>>() {

				@Override
				protected List<List<Calendar>> doInBackground(String... params) {
					// Splits mListBaby as it stands when the task runs; the marking happens in
					// onPostExecute on the UI thread.
					return getCalendarsOfMonth(mListBaby);
				}

				@Override
				protected void onPostExecute(List<List<Calendar>> result) {
					super.onPostExecute(result);
					calendar.markDatesOfMonth(mYear, mMonth, true, false,
							false, result.get(0));
					calendar.markDatesOfMonth(mYear, mMonth, false, true,
							false, result.get(1));
					mIsReadList = result;
				}

			}.execute();
			calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
				@Override
				public void onDateSelected(Date date) {
					Log.e(TAG, "date123456:" + mListView.getFirstVisiblePosition());
					// Nothing happens until a photo list has been loaded.
					if (mListBaby == null || mListBaby.size() == 0)
						return;
					for (int i = 0; i < mListBaby.size(); i++) {
						int day = Integer.valueOf(HFTimeUtil
								.getDay(mListBaby.get(i).getPhotoTime()));
						Log.e(TAG, "date:" + date.getDate() + "----" + day);
						// Only the first photo whose day of month matches is used: the list
						// scrolls to its index, and the DAO marks that photo as read.
						if (day == date.getDate()) {
							setListViewPos(i);
							mPhotoInfoDao.updateRead((mListBaby.get(i)
									.getPhotoId()));
							List<Calendar> calendars = new ArrayList<Calendar>();
							Calendar cnor = Calendar.getInstance();
							cnor.set(mYear, mMonth, day, 0, 0, 0);
							calendars.add(cnor);
							break;
						}
					}
				}

				@Override
				public void onDateUnselected(Date arg0) {

				}
			});
		}
		calendarDialog.show();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The title height is read here, not in onCreate, because the layout has been measured by
		// the time the window gains focus.
		titleHeight = titleLayout.getHeight();

		// 给headerview添加子view，解决headerview点击事件失效问题
		if (!hasAdded) {
			dummyHeader = new View(context);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, titleHeight);
			dummyHeader.setLayoutParams(params);
			mListView.addHeaderView(dummyHeader, null, false);
			hasAdded = true;// 标记为添加过

		}
	}

	public synchronized void refreshListView() {
		new AsyncTask<String, Integer, List<BabyPhotoInfoModel>>() {
			
			@Override
			protected List<BabyPhotoInfoModel> doInBackground(String... params) {
				// The DAO result is cast to ArrayList, so the DAO must return an ArrayList for
				// this task to succeed.
				return (ArrayList<BabyPhotoInfoModel>) mPhotoInfoDao.getPhotoListByDate(mYear, mMonth);
			}
			
		    protected void onPostExecute(List<BabyPhotoInfoModel> result) {
		        super.onPostExecute(result);
		        	// A null result keeps the previous list, so the adapter is never emptied by a
		        	// failed load.
		        	if(result!=null){
		        		mListBaby=result;
		        	}
		            mMonthAdapter.setList(mListBaby);
		    		mListView.setAdapter(mMonthAdapter);
					// The remote month request is sent only after the local list is shown.
					mBabyMonAndPtoParser.getGetPictorialMonthPhotosReq(mMonthModel);
		    }
		}.execute();
	}

	public synchronized void refreshNativeListView() {
		new AsyncTask<String, Integer, List<BabyPhotoInfoModel>>() {
			@Override
			protected List<BabyPhotoInfoModel> doInBackground(String... params) {
				return (ArrayList<BabyPhotoInfoModel>) mPhotoInfoDao
						.getPhotoListByDate(mYear, mMonth);
			}

			// Unlike refreshListView, this sends no remote request, so reloading in response to
			// events 14 and 36 does not trigger another request.
			protected void onPostExecute(List<BabyPhotoInfoModel> result) {
				super.onPostExecute(result);
				if (result != null) {
					mListBaby = result;
				}
				mMonthAdapter.setList(mListBaby);
				mListView.setAdapter(mMonthAdapter);
				// When the month has no photos left, or none could be read, the screen closes itself.
				if(result == null || result.size()==0){
					CommonActivityManager.getActivityManager().popActivity(BabyMonthActivity.this);
				}
			}
		}.execute();
	}

	/**
	 * 根据返回事件内容处理界面显示
	 * 
	 * @param event
	 */
	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case 14:
			refreshNativeListView();
			break;
		case 15:// 描述更新
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BabyMonthUpdateDescriptionEvent e1 = (BabyMonthUpdateDescriptionEvent) event;
					// The comment is written to the photo at the adapter's last clicked position,
					// so this assumes that position still indexes the same photo in mListBaby.
					mListBaby.get(mMonthAdapter.getOnclickPosition())
							.setComment(e1.getModel().getComment());
					mMonthAdapter.setList(mListBaby);
				}
			});
			break;
		case 36:
			// The refresh runs in the background, so the Runnable below may re-set the adapter
			// with the list as it was before; the list is set again when the refresh finishes.
			refreshNativeListView();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Passes the measured title height and whether the spacer header exists, so
					// the helper can re-sync the quick-return header with the list.
					helper.onNewScroll(titleHeight, hasAdded);
					mMonthAdapter.setList(mListBaby);
					mListView.setAdapter(mMonthAdapter);
				}
			});
			break;

		default:
			break;
		}
	}

	private void initView() {
		EventCenter.addEventUpdateListener((short) 14, this);
		EventCenter.addEventUpdateListener((short) 15, this);
		EventCenter.addEventUpdateListener((short) 36, this);
		mListView = (MyListView) findViewById(R.id.baby_month_ListView);
		tvTitle = (TextView) findViewById(R.id.hf_base_text_title);
		imgLeft = (ImageView) findViewById(R.id.hf_base_btn_sliding);
		imgThum = (ImageView) findViewById(R.id.baby_month_thum);
		// The intent must carry a BabyMonthModel under MODEL; mYear and mMonth are taken from it
		// once and used by every later load.
		mMonthModel = (BabyMonthModel) getIntent().getSerializableExtra(MODEL);
		mYear = mMonthModel.getYear();
		mMonth = mMonthModel.getMonth();
		imgThum.setOnClickListener(this);
		imgLeft.setOnClickListener(this);
		// Read before onWindowFocusChanged adds the spacer header, so a clicked position less this
		// value is the 1-based photo number that BabyMonthBigPhotoActivity expects.
		headerCount = mListView.getHeaderViewsCount();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 点击每张图片进行的跳转
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,
						BabyMonthBigPhotoActivity.class);
				// Passes the clicked position less the header count together with the whole photo
				// list, so the next screen can page through the month.
				intent.putExtra("info", new BabyMonthInfo(position
						- headerCount, mListBaby));
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same three ids registered in initView, so events no longer reach this
		// destroyed screen.
		EventCenter.removeListener((short) 15, this);
		EventCenter.removeListener((short) 14, this);
		EventCenter.removeListener((short) 36, this);
	}
}
