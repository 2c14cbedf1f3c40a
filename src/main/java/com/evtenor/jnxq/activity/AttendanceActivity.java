/*
 * Attendance card list backed by CardInfoDao and shown in a swipe-menu list. Each row has one
 * delete swipe action. When the socket is connected, that action sends an unbind request through
 * GetCardListParse and drops the row at once. initView calls MyUserUtil.getCardList() and then
 * loads cards from the DAO in the background; event 43 triggers a reload. The title bar's right
 * button opens AttendanceAddActivity.
 */
package com.evtenor.jnxq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.AttendanceAdapter;
import com.evtenor.dao.CardInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.CardInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.parse.GetCardListParse;
import com.evtenor.jnxq.R;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.swipelistview.SwipeMenu;
import com.evtenor.view.swipelistview.SwipeMenuCreator;
import com.evtenor.view.swipelistview.SwipeMenuItem;
import com.evtenor.view.swipelistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class AttendanceActivity extends HFBaseActivity implements EventUpdateListener {
	private	String			TAG	= getClass().getSimpleName();
	private	Activity		context = this;
	private	Context			mcontext;
	private	SwipeMenuListView	mListView;
	private	AttendanceAdapter	attendanceAdapter;
	/**
	 * Starts empty, is replaced by each non-empty DAO result and loses rows on swipe delete.
	 */
	private	List<CardInfoModel>	cardList	= new ArrayList<CardInfoModel>();
	private	CardInfoDao			cardinfoDao;
	@Override
	public void initView() {
		// Registered here and removed in onDestroy; update reloads the DAO on event 43.
		EventCenter.addEventUpdateListener((short) 43, this);
		setTitleText(getResString(R.string.attendance_manager));
		mListView	= (SwipeMenuListView) findViewById(R.id.attendance_listView);
		// Must follow the findViewById above, since the method configures the mListView field
		// rather than its parameter.
		initSwipeMenuItem(mListView); 
		MyUserUtil.getCardList();
		cardinfoDao	= DaoFactory.getCardInfoDao(this);
		attendanceAdapter	= new AttendanceAdapter(this);
		attendanceAdapter.setList(cardList);
		Log.e(TAG, "有吗只"+cardList.size());
		mListView.setAdapter(attendanceAdapter);
		getRightTvLin(getResString(R.string.attendance_add),15).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent	= new Intent(AttendanceActivity.this,AttendanceAddActivity.class);
				startActivity(intent);
			}
		});
		refreshCardDao();
	}

	@Override
	public int layoutResID() {
		return R.layout.attendance_manager;
	}

	/**
	 * 请求解绑考勤卡
	 */
	private void getUnBindCardReq(String cardId) {
		GetCardListParse.getInstance(this).getUnBindCardReq(cardId);
	}

	// 初始化side滑动菜单项
	private void initSwipeMenuItem(SwipeMenuListView listView) {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(AttendanceActivity.this);
				// The single red delete button; its 90 dp width is converted to pixels for the
				// current screen density.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(ViewUtils.dip2px(AttendanceActivity.this, 90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
		// 侧滑菜单点击回调
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the delete button, the only menu item the creator adds.
				switch (index) {
				case 0:
					//解除获取的绑定卡
					CardInfoModel cardModel	= (CardInfoModel) attendanceAdapter.getItem(position);
					//判断是否连接服务器
					if (SocketConnection.getInstance().isConnection()) {
						getUnBindCardReq(cardModel.getCardId());
						cardList.remove(position);		//先删除本ListView中的数据
						attendanceAdapter.setList(cardList);
						attendanceAdapter.notifyDataSetChanged();	//刷新listview
					} else {
						T.showShort(context, R.string.connect_server_string);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * 刷新数据库中的值
	 */
	private synchronized void refreshCardDao(){
		// Reads cards off the main thread; an empty result leaves the current list on screen
		// rather than clearing it.
		AsyncTask<String, Integer, List<CardInfoModel>> task = new AsyncTask<String, Integer, List<CardInfoModel>>() {
			@Override
			protected List<CardInfoModel> doInBackground(String... params) {
				return cardinfoDao.cardInfoList();
			}
			@Override
			protected void onPostExecute(List<CardInfoModel> result) {
				super.onPostExecute(result);
				Log.e(TAG, "你你就你你你"+result.size());
				if (result != null && result.size()!=0) {
					cardList = result;	//获取查询得到的考勤卡list并赋值给listview显示的数据源
					attendanceAdapter.setList(cardList);
					mListView.setAdapter(attendanceAdapter);
					attendanceAdapter.notifyDataSetChanged();	//刷新listview
				}
			}
		};
		task.execute(new String[] {});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener((short) 43, this);
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case 43:
			Log.e(TAG, "数据库操作完毕");
			refreshCardDao();
			break;
		default:
			break;
		}
	}
}
