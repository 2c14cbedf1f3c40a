/*
 * Area picker that shows areas sorted by pinyin initial, with a header row for the area last
 * chosen. The chosen area's code is kept in SpUtilsPublic under areaLastCode. On each resume it
 * loads the list from AreaDao in the background; if that list is non-empty and the network is up,
 * it sends AreaSelectParse's area list request. Event 225 carries a GetAreaListRes. When its
 * isupdate flag is set, the list is rebuilt, shown, written to the DAO, and its list mark is
 * saved. Event 35 reloads from the DAO only. Typing in the search box filters the list, and
 * tapping a row opens SchoolSelectActivity with the chosen AreaModel.
 */
package com.evtenor.jnxq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.AreaAdapter;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.AreaDao;
import com.evtenor.dao.model.AreaModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.parse.AreaSelectParse;
import com.evtenor.jnxq.R;
import com.evtenor.protocol.HfProtocol.GetAreaListRes;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.T;
import com.evtenor.utils.UpdateManager;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtilsPublic;
import com.evtenor.view.sortlistview.CharacterParser;
import com.evtenor.view.sortlistview.ClearEditText;
import com.evtenor.view.sortlistview.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AreaSelectActivity extends HFBaseActivity implements EventUpdateListener, SharedPrefConstant{
	private static final String	TAG	= AreaSelectActivity.class.getSimpleName();
	private Context	context 			= this;
	private ListView areaListView;
	private LinearLayout mLinSearch;
	private View mHeadView;
	private AreaAdapter adapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private ClearEditText mClearEditText;
	/**最新地区*/
	private TextView mFirstAreaName;
	/**最新地址提示Tv*/
	private TextView mTvRemind;
	/**
	 * Full unfiltered list; DAO loads and server responses replace it wholesale, and filterData
	 * reads from it.
	 */
	private List<AreaModel> areaList = new ArrayList<AreaModel>();
	/**最近选择的地区*/
	private AreaModel	mHeadAreaModel;
	private AreaDao		mAreaDao;
	@Override
	public void initData() {
		// Both listeners stay registered until onDestroy removes them; update handles 225 as the
		// area list response and 35 as a cue to reload from the DAO.
		EventCenter.addEventUpdateListener((short) 225, this);
		EventCenter.addEventUpdateListener((short) 35, this);
	}

	@Override
	public int layoutResID() {
		return R.layout.login_area_select;
	}

	@Override
	public void initView() {
		// 检查更新
		UpdateManager.checkUpdate(this, HFUtil.initConfig().getCheckVerUrl(), true);
		mAreaDao = AppBaseDaoFactory.getAreaDao(this);
		getLeftImg().setVisibility(View.INVISIBLE);
		setTitleText(getResString(R.string.login_area_title));
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		mLinSearch	= (LinearLayout) findViewById(R.id.hf_search_list_lin);
		areaListView = (ListView) findViewById(R.id.country_lvcountry);
		// The header is added before setAdapter, which older ListView versions require; it takes
		// list position 0.
		mHeadView	= LayoutInflater.from(this).inflate(R.layout.login_area_select_item_head, null);
		areaListView.addHeaderView(mHeadView);
		mFirstAreaName	= (TextView) mHeadView.findViewById(R.id.area_select_last_name);
		mTvRemind	= (TextView) mHeadView.findViewById(R.id.area_select_reminder_tv);
		
		areaListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				if (position == 0) {
					startIntent(mHeadAreaModel);
				} else {
					// Header rows are counted in ListView positions but not in the adapter; with
					// one header, position 3 maps to adapter item 2.
					position	= position - areaListView.getHeaderViewsCount();
					AreaModel areaModel = (AreaModel) adapter.getItem(position);
					// Storing the code first lets the header show this area on return, through
					// getHeadModel in onResume.
					saveLastArea(areaModel);
					startIntent(areaModel);
				}
			}
		});
		adapter = new AreaAdapter(this, areaList);
		areaListView.setAdapter(adapter);
		mClearEditText = (ClearEditText) findViewById(R.id.hf_search_list_filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}
		});
	}
	
	/**
	 * 填充数据
	 * 
	 * @param date
	 * @return
	 */
	private List<AreaModel> filledData(List<GetAreaListRes.AreaItem> date) {
		// Each entry gets its sort letter from the first pinyin character, upper-cased: pinyin
		// "shanghai" gives "S", and a name whose pinyin starts with a digit gets "#". An empty
		// pinyin string would make substring throw, so names must be non-empty.
		List<AreaModel> mSortList = new ArrayList<AreaModel>();
		for (int i = 0; i < date.size(); i++) {
			AreaModel areaModel = new AreaModel();
			GetAreaListRes.AreaItem item = date.get(i);
			areaModel.setAreaName(item.getAreaName());
			areaModel.setAreaCode(item.getAreaCode());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(item.getAreaName());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				areaModel.setSortLetters(sortString.toUpperCase());
			} else {
				areaModel.setSortLetters("#");
			}
			mSortList.add(areaModel);
		}
		return mSortList;

	}
	
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<AreaModel> filterDateList = new ArrayList<AreaModel>();

		// An empty filter restores the header and search bar and uses areaList itself, so the sort
		// below reorders the shared list in place.
		if (TextUtils.isEmpty(filterStr)) {
			if (mHeadAreaModel != null) {
				showFirstView();
			} else {
				hideFirstView();
			}
			mLinSearch.setVisibility(View.VISIBLE);
			filterDateList = areaList;
		} else {
			mLinSearch.setVisibility(View.GONE);
			hideFirstView();
			filterDateList.clear();
			for (AreaModel areaModel : areaList) {
				String name = areaModel.getAreaName();
				// An entry matches if the text occurs anywhere in the name or starts its pinyin;
				// for example, "sh" matches an area whose pinyin is "shanghai".
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(areaModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.setList(filterDateList);
	}
	
	/**
	 * 刷新数据库中的数据并刷新列表
	 */
	private synchronized void refreshDaoAndReqListView() {
		// The DAO read runs off the main thread and onPostExecute updates the views on it. The
		// server request is sent only when the local list is non-empty and the network is
		// available; its reply comes back as event 225 through update.
		AsyncTask<String, Integer, List<AreaModel>> task = new AsyncTask<String, Integer, List<AreaModel>>() {
			@Override
			protected List<AreaModel> doInBackground(String... params) {
				return (ArrayList<AreaModel>) mAreaDao.getAreaList();
			}

			@Override
			protected void onPostExecute(List<AreaModel> result) {
				super.onPostExecute(result);
				if (result != null && result.size()!=0) {
					areaList = result;
					// The header is resolved before sorting; getHeadModel matches by code, so list
					// order does not matter.
					updateHeadModel(areaList);
					Collections.sort(areaList, pinyinComparator);
					adapter.setList(areaList);
					areaListView.setAdapter(adapter);
					if (NetUtils.isNetworkAvailable(context)) {
						Log.e(TAG, "activity地区列表请求");
						AreaSelectParse.getInstance(HFApplication.getContext()).getAreaListReq();
					} else {
						T.showShort(getApplicationContext(), getResString(R.string.hf_net_error_toast));
					}
				}
			}
		};
		task.execute(new String[] {});
	}
	
	/**
	 * 刷新数据库中的数据并刷新列表
	 */
	private synchronized void refreshDaoListView() {
		// Same load as refreshDaoAndReqListView but with no server request, for event 35 after the
		// DAO has changed.
		AsyncTask<String, Integer, List<AreaModel>> task = new AsyncTask<String, Integer, List<AreaModel>>() {
			@Override
			protected List<AreaModel> doInBackground(String... params) {
				return (ArrayList<AreaModel>) mAreaDao.getAreaList();
			}
			@Override
			protected void onPostExecute(List<AreaModel> result) {
				super.onPostExecute(result);
				if (result != null && result.size()!=0) {
					areaList = result;
					updateHeadModel(areaList);
					Collections.sort(areaList, pinyinComparator);
					adapter.setList(areaList);
					areaListView.setAdapter(adapter);
				}
			}
		};
		task.execute(new String[] {});
	}

	/**
	 * 启动SchoolSelectActivity
	 * @param areaModel
	 */
	private void startIntent(final AreaModel areaModel) {
		Intent intent = new Intent(context, SchoolSelectActivity.class);
		// Putting AreaModel into the intent requires it to be Serializable or Parcelable.
		intent.putExtra("areaModel", areaModel);
		context.startActivity(intent);
	}
	
	/**
	 * 更新HeadView的数据
	 * @param areaModelList
	 */
	private void updateHeadModel(List<AreaModel> areaModelList) {
		getHeadModel(areaModelList);
		if (mHeadAreaModel != null) {
			showFirstView();
		} else {
			hideFirstView();
		}
	}
	
	/**
	 * 显示第一个地址
	 */
	private void showFirstView() {
		mFirstAreaName.setVisibility(View.VISIBLE);
		// Reads mHeadAreaModel directly, so callers call it only after checking that it is
		// non-null.
		mFirstAreaName.setText(mHeadAreaModel.getAreaName());
		mTvRemind.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏第一个地址
	 */
	private void hideFirstView() {
		mFirstAreaName.setVisibility(View.GONE);
		mTvRemind.setVisibility(View.GONE);
	}
	
	/**
	 * 根据缓存更新HeadModel
	 * @param areaModelList
	 */
	private void getHeadModel(List<AreaModel> areaModelList) {
		if (areaModelList != null) {
			// The stored code defaults to ""; the first area whose code equals it wins, and each
			// area code must be non-null for equals to be called on it.
			String lastAreaCode = (String)SpUtilsPublic.get(this,"areaLastCode","");
			for (AreaModel areaModel : areaModelList) {
				if (areaModel.getAreaCode().equals(lastAreaCode)) {
					mHeadAreaModel	= areaModel;
					break;
				}
			}
		}
	}
	
	/**
	 * 保存最近选择的地域
	 * @param areaModel
	 */
	private void saveLastArea(AreaModel areaModel) {
		SpUtilsPublic.put(this, "areaLastCode", areaModel.getAreaCode());
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshDaoAndReqListView();
		// Runs before the async load finishes, so the header first reflects the list already held
		// and is updated again in onPostExecute.
		updateHeadModel(areaList);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener((short) 225, this);
		EventCenter.removeListener((short) 35, this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// When the app has gone to the background and MyUserUtil allows exit, UpdateManager's exit
		// dialog is triggered here.
		if (!HFUtil.isAppOnForeground() && MyUserUtil.isCanExit()) {
			Log.e("BaseActivity","程序进入后台了, 调用的是onSaveInstanceState,isCanExit===="+MyUserUtil.isCanExit());
			UpdateManager.getUpdateManager().exitDialog();
		}
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case 225:
				GetAreaListRes getAreaListRes	= null;
				try {
					// The cast and parse sit inside the try, so a non-packet event or a bad body
					// is logged and ignored.
					getAreaListRes = GetAreaListRes.parseFrom(((PacketEvent) event).getPacket().getBody());
					Log.e(TAG, "服务器ISupdate.."+getAreaListRes.getIsupdate()
							+"服务器Listmark.."+getAreaListRes.getListMark()
							+"res.getItemsCount().."+getAreaListRes.getItemsCount());
					if (getAreaListRes.getIsupdate()) {
						areaList = filledData(getAreaListRes.getItemsList());
						Collections.sort(areaList, pinyinComparator);
						// View changes are posted to the UI thread, while the DAO write and the
						// list-mark write run on the thread that delivered the event.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateHeadModel(areaList);
								adapter.setList(areaList);
							}
						});
						mAreaDao.updateAndAddArea(areaList);
						SpUtilsPublic.put(this, "areaListMark", getAreaListRes.getListMark());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		case 35:
			// The posted header update uses the list held now; refreshDaoListView's onPostExecute
			// refreshes it again once the DAO read returns.
			refreshDaoListView();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateHeadModel(areaList);
				}
			});
			break;
		default:
			break;
		}
	}
}
