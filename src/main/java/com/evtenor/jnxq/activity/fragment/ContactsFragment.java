/*
 * Shows the user's contacts grouped by roster group, lets the user tick contacts into a bottom
 * selection list, and then either opens a chat with them or forwards a message to them. getDaoData
 * builds the groups from local DAOs on a background task, and refreshNativeData hands the sorted
 * result to mGroupAdapter. A ticked contact is held twice: as checked flags on the RosterModel and
 * RosterGroupModel objects, and as an entry in tempContants. Each click handler keeps the two in
 * step by matching userId across every group. createAndSendMsg turns the selection into a MsgItem,
 * and sendMsg decides between opening ChatActivity and forwarding mTransmitMsgItem. Event
 * listeners are added in initData and removed in onDestroy.
 */
package com.evtenor.jnxq.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.adapter.ContantTempAdapter;
import com.evtenor.adapter.ContantsAllAdapter;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.ContactUserModelDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.RosterDao;
import com.evtenor.dao.RosterGroupDao;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.RosterGroupModel;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.jnxq.activity.R;
import com.evtenor.jnxq.activity.fragment.interfaces.ITitleLayoutListener;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HfNotificationManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NameComparator;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;
import com.evtenor.view.pulltorefreshview.PullToRefreshLayout;
import com.evtenor.view.pulltorefreshview.PullableExpandableListView;
import com.evtenor.view.sortlistview.CharacterParser;
import com.evtenor.view.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ContactsFragment extends HFBaseFragment implements
		ExpandableListView.OnChildClickListener, ContantsAllAdapter.OnGroupCheckBoxSelectChangeListener,
		AdapterView.OnItemClickListener, EventUpdateListener,
		SharedPrefConstant {

	/**
	 * Intent extra key under which a launching activity passes the MsgItem to forward;
	 * initTransmitMsgItem reads it.
	 */
	public static final String MSG_ITEM_CONTACTS = "msg_item_contacts";

	private String TAG = getClass().getSimpleName();

	/**
	 * Static, so it outlives the fragment. onPostExecute replaces it with each loaded list.
	 * onGroupCheckBoxChange indexes it only for logging.
	 */
	public static List<RosterGroupModel> mGroupSortList;

	/**
	 * 全部联系人中的所有组adapter
	 */
	private ContantsAllAdapter mGroupAdapter;

	/**
	 * 联系人右上角的发送按钮
	 */
	private LinearLayout mLinRight;

	private TextView mTextSearch;

	/**
	 * 全部联系人的listView
	 */
	private PullableExpandableListView mExLvAll;

	/**
	 * 底部listView
	 */
	private ListView mLvTemp;

	/**
	 * 底部左边的按钮
	 */
	private LinearLayout mRelLeft;

	/**
	 * 底部listview的adapter
	 */
	private ContantTempAdapter mTempAdapter;

	/**
	 * 联系人搜搜光标
	 */
	private ClearEditText mClearEditText;

	/**
	 * 汉字转化成拼音
	 */
	private CharacterParser characterParser;

	/**
	 * 开始时底部选择过滤联系组的集合
	 */
	private List<RosterModel> tempContants;

	private ITitleLayoutListener titleLayoutListener;

	private LinearLayout contactsLayout;

	private LinearLayout loadingLayout;
	private ImageView loadingImageView;
	private TextView loadingTextView;
	private PullToRefreshLayout refreshLayout;

	/**
	 * Forward mode. initTransmitMsgItem sets it on resume when the launching intent asks for
	 * forwarding, and sendMsg clears it on the first send. While it is set, AD contacts cannot be
	 * picked.
	 */
	private boolean isTransmit = false;

	private MsgItem mTransmitMsgItem = null;// 转发的时候传进来的MsgItem

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// initViews later asks this listener for the title-bar send button, so a host activity
		// without the interface fails here at attach time rather than later.
		try {
			titleLayoutListener = (ITitleLayoutListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ITitleLayoutListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.contants_fragment, null);
		initViews(rootView);
		initData();

		return rootView;
	}

	@Override
	public void initViews(View rootView) {
		contactsLayout = (LinearLayout) rootView.findViewById(R.id.ll_contants);
		// The list stays hidden behind the loading view until the first background load reaches
		// onPostExecute, which swaps the two.
		contactsLayout.setVisibility(View.GONE);

		loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingImageView = (ImageView) rootView.findViewById(R.id.iv_loading);
		loadingTextView = (TextView) rootView.findViewById(R.id.tv_loading);

		mTextSearch = (TextView) rootView
				.findViewById(R.id.hf_search_list_filter_text);
		mClearEditText = (ClearEditText) rootView
				.findViewById(R.id.hf_search_list_filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every change of the search text, including the clear done by sendMsg, so
				// clearing the box reloads the full list.
				findWhat(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		refreshLayout =  (PullToRefreshLayout)  rootView.findViewById(R.id.refresh_view);

		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@SuppressLint("HandlerLeak")
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A pull refresh sets the refresh flag, resets the stored "group_list_mark" to 0
				// and asks for the roster again. Completion comes back as event 34, or as event 30
				// if the server disconnects while the flag is set.
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MyUserUtil.setOnRefresh(true);
						SpUtils.put(HFApplication.getContext(), "group_list_mark", 0);
						MyUserUtil.newGetRosterId();
					}
				});
			}

			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

			}


		});

		mExLvAll = (PullableExpandableListView) rootView
				.findViewById(R.id.contants_list_all_expandable);
		mLvTemp = (ListView) rootView.findViewById(R.id.contants_list_temp);
		mExLvAll.setOnChildClickListener(this);

		mRelLeft = (LinearLayout) rootView.findViewById(R.id.contants_list_left_lin);
		mRelLeft.setVisibility(View.GONE);

		// The send button lives in the host's title bar rather than in this layout. Its click
		// builds and sends a message from the current selection.
		mLinRight = titleLayoutListener.getRightTvLin(
				getString(R.string.send_msg), 15.0F);
		mLinRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createAndSendMsg();
			}
		});

	}

	@Override
	public void initData() {
        // The same four ids must be removed in onDestroy, or the event center keeps a reference to
        // this fragment.
        EventCenter.addEventUpdateListener((short) 7, this);// 通讯录更新
        EventCenter.addEventUpdateListener((short) 34, this);// 刷新通讯录数据返回
        EventCenter.addEventUpdateListener((short) 30, this);// 服务器断连
        EventCenter.addEventUpdateListener((short) 41, this);// 转发消息选择器
		mGroupSortList = new ArrayList<RosterGroupModel>();

		characterParser = CharacterParser.getInstance();

		mGroupAdapter = new ContantsAllAdapter(getActivity());
		mGroupAdapter.setGroupSortsList(mGroupSortList);
		mGroupAdapter.setCbChangeListener(this);
		mExLvAll.setAdapter(mGroupAdapter);

		// The load is asynchronous, so the expansion below sees the list as it is now;
		// onPostExecute expands the first group again once real data arrives.
		refreshNativeData();

		if (mGroupAdapter.getGroupCount() > 0) {
			mExLvAll.expandGroup(0);
		}

		// The adapter shares this list object. Every selection change mutates it in place and then
		// notifies the adapter, and removeAllData clears it rather than replacing it, so the
		// reference stays valid.
		tempContants = new ArrayList<RosterModel>();
		mTempAdapter = new ContantTempAdapter(getActivity());
		mTempAdapter.setContantList(tempContants);
		mLvTemp.setAdapter(mTempAdapter);

		mLvTemp.setOnItemClickListener(this);

        // Keeps each group's expend flag equal to the view's real expanded state, so the adapter
        // can draw the matching icon.
        expendIconChange(mExLvAll, mGroupAdapter);

	}

    /**
     * 加载数据，新消息更改数据
     */
	public synchronized void refreshNativeData() {
		// Only launching the task is synchronized; the DAO reads run on the AsyncTask worker, and
		// the list is swapped on the UI thread.
		new AsyncTask<String, Integer, List<RosterGroupModel>>() {
			@Override
			protected List<RosterGroupModel> doInBackground(String... params) {
					return getDaoData();
			}

			@Override
			protected void onPostExecute(List<RosterGroupModel> rosterGroupModels) {
				super.onPostExecute(rosterGroupModels);
				// A null result leaves the loading view in place and the old list untouched.
				if (null != rosterGroupModels) {
					mGroupSortList = rosterGroupModels;

                    // Empties whatever list the adapter held before, including a filtered search
                    // result, before the fresh list replaces it.
                    mGroupAdapter.getGroupSortsList().clear();
					Log.e("ContactsFragment", "异步获取本地数据" + rosterGroupModels.size());
					String[] str3 = new String[] { "rosterGroupName" };
					NameComparator nameComparator = new NameComparator(str3, 1);
					Collections.sort(mGroupSortList, nameComparator);
					mGroupAdapter.setGroupSortsList(mGroupSortList);
					// Attaching the adapter again rebuilds the view from the new list, after which
					// only the first group is opened.
					mExLvAll.setAdapter(mGroupAdapter);
					if (mGroupAdapter.getGroupCount() > 0) {
						mExLvAll.expandGroup(0);
					}
					contactsLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					// A completed load sets this back to true; findWhat sets it to false once a
					// search matches.
					refreshLayout.isRefresh = true;
				}
			}
		}.execute();

	}

	/**
	 * 异步获取本地数据
	 * 不在方法内修改全局变量mGroupSortList
	 * @return
	 */
	private synchronized List<RosterGroupModel> getDaoData() {
		// Pulls three sources together for each group: group rows, the members of each group, and
		// per-user details that override the member's type, icon and name. The returned models are
		// new and are not yet shown; callers decide where they go.
		RosterGroupDao rosterGroupDao = DaoFactory
				.getRosterGroupDao(HFApplication.getContext());
		RosterDao rosterDao = DaoFactory.getRosterDao(HFApplication
				.getContext());
		ContactUserModelDao contactUserModelDao = AppBaseDaoFactory
				.getContactUserDao(HFApplication.getContext());
		List<RosterGroupModel> rosterGroupModels = rosterGroupDao
				.getRosterGroupList();// 联系人所有组

		// An empty group list is returned as is, which onPostExecute then shows as an empty
		// contact list.
		if (rosterGroupModels.size() > 0) {
			for (RosterGroupModel rosterGroupModel : rosterGroupModels) {
				List<RosterModel> rosterModelList = rosterDao
						.getRosterByGroupId(
								rosterGroupModel.getRosterGroupId(),
								rosterGroupModel.getGroupType());
				String str1[] = new String[] { "name" };

				// A group whose member list comes back null keeps its user_info unset; only a
				// non-null list is enriched, sorted and cached.
				if (null != rosterModelList) {
					for (int i = 0; i < rosterModelList.size(); i++) {
						RosterModel rosterModel = rosterModelList.get(i);
						// 该联系人的更多信息
						ContactUserModel contactUserModel = contactUserModelDao
								.getContactUserModelByUserId(rosterModel
										.getUserId());
						// Users without a detail record keep the name and icon stored with their
						// roster row.
						if (null != contactUserModel) {
							rosterModel.setType(contactUserModel.getUserType());
							rosterModel
									.setIconUrl(contactUserModel.getIconUrl());
							rosterModel.setName(contactUserModel.getUserName());
						}
					}
					// 给用户user_info重新排序
					NameComparator nameComparator = new NameComparator(str1,
							1);
					// Sorting happens after the names are overwritten, so the order follows the
					// detail-record names, not the roster names.
					Collections.sort(rosterModelList, nameComparator);

					rosterGroupModel.setUser_info(rosterModelList);
					// Every loaded member is put into GlobalVar.rosterMap under its userId, so the
					// map is refilled on each load, including the loads done by search.
					loadRosterMap(rosterModelList);// 把联系人信息缓存在全局变量

				}
			}
		}

		return rosterGroupModels;
	}

    private void expendIconChange(PullableExpandableListView expandableListView, final ContantsAllAdapter adapter) {
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The group comes from the adapter at the expanded position, so the flag lands on
                // the model currently shown at that row.
                RosterGroupModel group = (RosterGroupModel) adapter.getGroup(groupPosition);
                group.setExpend(true);
                adapter.notifyDataSetChanged();
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                RosterGroupModel group = (RosterGroupModel) adapter.getGroup(groupPosition);
                group.setExpend(false);
                adapter.notifyDataSetChanged();
            }
        });

    }

	/**
	 * 搜索事件
	 * 
	 */
	private void findWhat(String search) {
		// Filters a freshly loaded copy of the data, so removing non-matches never touches the
		// lists behind the full view. Every call also discards the bottom selection and hides its
		// bar.
		ArrayList<RosterModel> rosterModels = new ArrayList<RosterModel>();
		final List<RosterGroupModel> groupSorts = new ArrayList<RosterGroupModel>();
		List<RosterGroupModel> rosterGroupModels = getDaoData();

		if (!TextUtils.isEmpty(search)) {
			mTextSearch.setVisibility(View.INVISIBLE);
			for (RosterGroupModel rosterGroupModel : rosterGroupModels) {
				// Groups with id 0 are skipped entirely and so never appear in search results.
				if (rosterGroupModel.getRosterGroupId() != 0) {
					List<RosterModel> rosterModelList = rosterGroupModel
							.getUser_info();
					List<RosterModel> rosterModels1 = new ArrayList<RosterModel>();
					for (RosterModel rosterModel : rosterModelList) {
						String name = rosterModel.getName();
						// A member matches if the text occurs anywhere in the name, or if the
						// name's pinyin starts with it. For example, "zh" matches a name whose
						// pinyin begins with "zh" even though the text never occurs in the name.
						if (name.indexOf(search.toString()) != -1
								|| characterParser.getSelling(name)
										.startsWith(search.toString())) {

							rosterGroupModel.setCbGone(true);
							refreshLayout.isRefresh = false;
							rosterGroupModel.setExpend(true);
							// Without this check a group would be added once for each matching
							// member.
							if (!groupSorts.contains(rosterGroupModel)) {
								groupSorts.add(rosterGroupModel);
							}

						} else {
							rosterModels1.add(rosterModel);
						}
					}
					// Leaves only matching members in the group, so an expanded result group shows
					// just the hits.
					rosterModelList.removeAll(rosterModels1);
				}
			}
		} else {
			mTextSearch.setVisibility(View.VISIBLE);
			// With empty text, groupSorts stays empty, so the list shows nothing until the
			// asynchronous reload arrives.
			refreshNativeData();
		}

		String str[] = new String[] { "rosterGroupName" };
		NameComparator nameComparator = new NameComparator(str,
				1);
		Collections.sort(groupSorts, nameComparator); // 按首字母顺序排序
		mGroupAdapter.setGroupSortsList(groupSorts);
		mTempAdapter.setContantList(removeAllData(((ArrayList<RosterModel>) tempContants)));

		// Search results open every group; a full load opens only the first.
		for (int i = 0; i < mGroupAdapter.getGroupCount(); i++) {
			mExLvAll.expandGroup(i); // 展开所有group
		}

		mRelLeft.setVisibility(View.GONE);
		mTempAdapter.notifyDataSetChanged();
	}

	/**
	 * 把联系人保存到全局联系人缓存中
	 * 
	 * @param rosterModels
	 */
	private void loadRosterMap(List<RosterModel> rosterModels) {
		for (RosterModel model : rosterModels) {
			// 将联系人的model存到集合中
			GlobalVar.rosterMap.put(model.getUserId(), model);
		}
	}

	/**
	 * Clears in place and returns the same list, so the adapter and tempContants keep sharing one
	 * object.
	 */
	private ArrayList<RosterModel> removeAllData(ArrayList<RosterModel> datas) {
		datas.clear();
		return datas;
	}

	public void onDestroy() {
		super.onDestroy();

		// Each listener added in initData is removed here.
		EventCenter.removeListener((short) 7, this);
        EventCenter.removeListener((short) 34, this);
        EventCenter.removeListener((short) 30, this);
        EventCenter.removeListener((short) 41, this);
	}

	/**
	 * 点击组内联系人：广告组跳转聊天页，其余组切换选中状态
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Looks the group up in the adapter's current list, which during a search is the filtered
		// one.
		RosterGroupModel rosterGroupModels = mGroupAdapter.getGroupSortsList().get(groupPosition);
		RosterModel rosterModel = rosterGroupModels.getSingleContant(childPosition);

		// AD contacts are never selectable; they open a chat directly, or are refused in forward
		// mode.
		if (rosterGroupModels.getGroupType() == GroupType.AD.value()) {
			if (isTransmit) {
				// ad不能转发
				T.showShort(getActivity(), getString(R.string.ad_cant_transmit));
			} else {
				MsgItem msgAdItem = new MsgItem();
				msgAdItem.setAudienceType(AudienceType.AUDIENCE_AD);
				msgAdItem.setGroupType(GroupType.AD);
				msgAdItem.setName(rosterModel.getName());
				msgAdItem.setAudienceId(String.valueOf(rosterModel.getUserId()));
				msgAdItem.setToId(String.valueOf(rosterModel.getUserId()));
				startIntent(msgAdItem); // 跳转到聊天页
			}
		} else {
			mRelLeft.setVisibility(View.VISIBLE);
			// onGroupCheckBoxChange removes members on uncheck only while this adapter flag is
			// true, so clearing it here turns those removals off until it is set again.
			ContantsAllAdapter.isGroupCancle = false;
			List<RosterGroupModel> rosterGroupSorts = mGroupAdapter.getGroupSortsList();
			if (!rosterModel.isChecked()) {
				// The same user can belong to several groups, so the tick is set on every copy
				// with the same userId, not just the clicked row.
				for (int i = 0; i < rosterGroupSorts.size(); i++) {
					RosterGroupModel groupModel1 = rosterGroupSorts.get(i);
					List<RosterModel> rosterModelList1 = groupModel1
							.getUser_info();
					for (int j = 0; j < rosterModelList1.size(); j++) {
						RosterModel model1 = rosterModelList1.get(j);
						if (model1.getUserId() == rosterModel.getUserId()) {
							model1.setChecked(true);
						}
					}
				}
				addToList((ArrayList<RosterModel>) tempContants, rosterModel);
			} else {

				for (int i = 0; i < rosterGroupSorts.size(); i++) {
					RosterGroupModel groupModel1 = rosterGroupSorts.get(i);
					List<RosterModel> rosterModelList1 = groupModel1
							.getUser_info();
					for (int j = 0; j < rosterModelList1.size(); j++) {
						RosterModel model1 = rosterModelList1.get(j);
						if (model1.getUserId() == rosterModel.getUserId()) {
							model1.setChecked(false);
							// Unticking any member also clears the check of the group that was
							// clicked, since that group is no longer fully selected.
							rosterGroupModels.setChecked(false);
						}
					}
				}
				removeFromList((ArrayList<RosterModel>) tempContants, rosterModel);
			}
			// Hands the same list back to the adapter so the changed flags are redrawn.
			mGroupAdapter.setGroupSortsList(mGroupAdapter.getGroupSortsList());
			mGroupAdapter.notifyDataSetChanged();
			mTempAdapter.notifyDataSetChanged();

		}

		if (tempContants.size() > 0) {
			mRelLeft.setVisibility(View.VISIBLE);
		} else {
			mRelLeft.setVisibility(View.GONE);
		}

		// Returning false leaves the click unconsumed, so the list's default child-click handling
		// still runs.
		return false;
	}

	/**
	 * 底部点击左边关闭控件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Removes a contact from the bottom list and unticks every copy of it in the groups,
		// together with any group check that covered it.
		ContantsAllAdapter.isGroupCancle = false;
		// position indexes tempContants directly, because the bottom adapter shows that same list.
		RosterModel rosterModel = tempContants.get(position);
		removeFromList(((ArrayList<RosterModel>) tempContants), rosterModel);

		List<RosterGroupModel> rosterGroupModels = mGroupAdapter.getGroupSortsList();
		for (int i = 0; i < rosterGroupModels.size(); i++) {
			RosterGroupModel groupModel = rosterGroupModels.get(i);
			List<RosterModel> rosterModelList = groupModel.getUser_info();
			for (int j = 0; j < rosterModelList.size(); j++) {
				RosterModel model1 = rosterModelList.get(j);
				if (model1.getUserId() == rosterModel.getUserId()) {
					model1.setChecked(false);
					if (groupModel.isChecked()) {
						groupModel.setChecked(false);
					}
					// Stops at the first match within a group, but the outer loop still visits
					// every other group.
					break;
				}
			}
		}
		mTempAdapter.notifyDataSetChanged();
		mGroupAdapter.setGroupSortsList(rosterGroupModels);
		mGroupAdapter.notifyDataSetChanged();
		if (tempContants.size() > 0) {
			mRelLeft.setVisibility(View.VISIBLE);
		} else {
			mRelLeft.setVisibility(View.GONE);
		}

	}

	/**
	 * 底册listview添加联系人
	 * 
	 * @param contants
	 * @param rosterModel
	 */
	private ArrayList<RosterModel> addToList(
			ArrayList<RosterModel> contants, RosterModel rosterModel) {

		// Two duplicate checks: contains relies on RosterModel's equals, and the userId loop also
		// rejects a different object for the same user, such as the new models built by event 41.
		Log.e(TAG, "addToList.getUserId===" + rosterModel.getUserId());
		if (!contants.contains(rosterModel)) {
			for (int i = 0; i < contants.size(); i++) {
				if (contants.get(i).getUserId() == rosterModel.getUserId()) {
					return contants;
				}
			}
			contants.add(rosterModel);
		}
		return contants;
	}

	/**
	 * 全选按钮
	 */
	@Override
	public void onGroupCheckBoxChange(int groupPosition, boolean isChecked) {
		// Ticking a group adds every member and marks it. Unticking removes members only while
		// ContantsAllAdapter.isGroupCancle is true, which the child click handlers clear.
		mRelLeft.setVisibility(View.VISIBLE);
		List<RosterModel> rosterModelList = mGroupAdapter.getGroupSortsList()
				.get(groupPosition).getUser_info();
		for (RosterModel model : rosterModelList) {
			Log.e(TAG,
					"isChecked......" + mGroupSortList.get(groupPosition).isChecked() + " " + groupPosition);
			if (isChecked) {

				addToList(((ArrayList<RosterModel>) tempContants), model);
				model.setChecked(isChecked);

				Log.e(TAG, "add---model......" + model.getName());
			} else {

				if (ContantsAllAdapter.isGroupCancle) {
					removeFromList((ArrayList<RosterModel>) tempContants, model);

					Log.e(TAG,
							"remove---model......" + model.getName() + " " + groupPosition);
					model.setChecked(isChecked);
					// 下面这一段会让子项setChecked生效
					List<RosterGroupModel> rosterGroupModels = mGroupAdapter
							.getGroupSortsList();
					// A member removed this way is also unticked in every other group that holds
					// it, and those groups lose their checks.
					for (int i = 0; i < rosterGroupModels.size(); i++) {
						RosterGroupModel groupModel = rosterGroupModels.get(i);
						List<RosterModel> rosterModelList1 = groupModel
								.getUser_info();
						for (int j = 0; j < rosterModelList1.size(); j++) {
							RosterModel model1 = rosterModelList1.get(j);
							if (model1.getUserId() == model.getUserId()) {
								model1.setChecked(false);
								groupModel.setChecked(false);
							}
						}
					}

					// The bar is hidden only on the removal path, once the last selected contact
					// is gone.
					if (tempContants.size() <= 0) {
						mRelLeft.setVisibility(View.GONE);
					}
				}
			}
		}
		mTempAdapter.notifyDataSetChanged();
		mGroupAdapter.setGroupSortsList(mGroupAdapter.getGroupSortsList());
		mGroupAdapter.notifyDataSetChanged();
	}

	/**
	 * 底部listview移除联系人
	 * 
	 * @param contants
	 * @param rosterModel
	 */
	private ArrayList<RosterModel> removeFromList(
			ArrayList<RosterModel> contants, RosterModel rosterModel) {
		// Removes the first entry with the same userId. The method returns right after
		// remove(model), so the iterator is never advanced after the list has changed.
		Iterator<RosterModel> contantsIterator = contants.iterator();
		while (contantsIterator.hasNext()) {

			RosterModel model = contantsIterator.next();
			if (model.getUserId() == rosterModel.getUserId()) {
				contants.remove(model);
				return contants;
			}
		}
		return contants;
	}

	private void startIntent(MsgItem msgItem) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);
        // Stamps the item with the current time before it is put into the intent.
        msgItem.setMsgTime(System.currentTimeMillis());
		intent.putExtra("msgItem", msgItem);
		intent.putExtra(HfNotificationManager.FROM_WHERE,
				HfNotificationManager.IS_FROM_CONTANT);

		// Resets the whole selection before leaving. Group checks are cleared, non-AD groups are
		// marked collapsed, and every group except index 0 is collapsed in the view.
		for (RosterGroupModel groupModel : mGroupAdapter.getGroupSortsList()) {
			groupModel.setChecked(false);
			if (groupModel.getGroupType() != GroupType.AD.value()) {
				groupModel.setExpend(false);
			}
		}
		for (int i = 0; i < mGroupAdapter.getGroupCount(); i++) {
			if (i != 0) {
				mExLvAll.collapseGroup(i);
			}
		}

		// Must run before removeAllData below, because it walks tempContants to untick each
		// selected user everywhere.
		for (RosterModel model : tempContants) {
			childCheckBoxStateChanged(model, true);
		}
		mGroupAdapter.notifyDataSetChanged();
		mTempAdapter.setContantList(removeAllData(((ArrayList<RosterModel>) tempContants)));
		mTempAdapter.notifyDataSetChanged();

		mRelLeft.setVisibility(View.GONE);

		startActivity(intent);

	}

	/**
	 * Despite the parameter name, true unticks every copy of the user. False ticks only the copy
	 * inside the group whose id equals model.getGroupId(). For example, with user 5 in groups 3
	 * and 8 and getGroupId() equal to 3, false ticks only group 3's row.
	 */
	public void childCheckBoxStateChanged(RosterModel model, boolean isChecked) {
		List<RosterGroupModel> rosterGroupModels = mGroupAdapter.getGroupSortsList();
		for (int i = 0; i < rosterGroupModels.size(); i++) {
			RosterGroupModel groupModel = rosterGroupModels.get(i);
			List<RosterModel> rosterModelList1 = groupModel.getUser_info();
			for (int j = 0; j < rosterModelList1.size(); j++) {
				RosterModel model1 = rosterModelList1.get(j);
				int user_id = model1.getUserId();
				if (model.getUserId() == user_id) {
					if (isChecked) {
						model1.setChecked(false);
					} else if (groupModel.getRosterGroupId() == model
							.getGroupId()) {
						model1.setChecked(true);
					}
				}

			}
		}

	}

    /**
     * Builds one of three message shapes. GROUP with isMix joins the recipients; GROUP without
     * isMix targets the whole group; any other audience targets one contact. The sender id is set
     * in every case.
     */
    private MsgItem setIntentMsgItem(RosterModel rosterModel, RosterGroupModel groupModel, AudienceType audienceType,
                                     List<MsgItem> msgItemList,boolean isMix,	List<Integer> groupIds) {
        MsgItem msgItem = new MsgItem();
        msgItem.setFromId(MyUserUtil.getUserId());
        if (audienceType == AudienceType.GROUP) {

            msgItem.setAudienceType(audienceType);
            if (isMix) {
                // Joins ids and names in list order with commas and no trailing comma. For
                // example, items (12, "Li") and (15, "Wang") give toId and audienceId "12,15" and
                // name "Li,Wang".
                StringBuilder id = new StringBuilder();
                StringBuilder name = new StringBuilder();
                for (int i = 0; i < msgItemList.size(); i++) {
                    MsgItem item = msgItemList.get(i);
                    id.append(item.getToId());
                    name.append(item.getName());
                    if (i != msgItemList.size() - 1) {
                        id.append(",");
                        name.append(",");
                    }
                }
                msgItem.setName(name.toString());
                msgItem.setToId(id.toString());
                msgItem.setAudienceId(id.toString());
                msgItem.setGroupType(GroupType.MIX);
                msgItem.setListItem(msgItemList);
                // Group ids travel with a mixed message only when the caller passes them; event 41
                // uses them to re-tick the groups.
                if (null != groupIds) {
                    msgItem.setGroupIdList(groupIds);
                }
            } else {
                // For a whole-group message the group id serves as both target and audience, and
                // the group type comes from the model.
                msgItem.setGroupType(GroupType.getType(groupModel.getGroupType()));

                msgItem.setToId(String.valueOf(groupModel.getRosterGroupId()));
                msgItem.setAudienceId(String.valueOf(groupModel.getRosterGroupId()));
                msgItem.setName(groupModel.getRosterGroupName());

            }
        } else {
            msgItem.setToId(String.valueOf(rosterModel.getUserId()));
            msgItem.setAudienceId(String.valueOf(rosterModel.getUserId()));
            msgItem.setName(rosterModel.getName());
            msgItem.setAvaterUrl(rosterModel.getIconUrl());
            msgItem.setAudienceType(audienceType);
        }
        return msgItem;
    }

	/**
	 * trModelList中的model转换成MsgItem
	 * 
	 * @param rosterModels
	 * @return
	 */
	private List<MsgItem> rosteModelToMsgItem(List<RosterModel> rosterModels) {
		// Keeps each contact's groupId, so event 41 can later put the tick back in the right group
		// when this list comes back.
		List<MsgItem> msgItems = new ArrayList<>();
		for (RosterModel rosterModel : rosterModels) {
			MsgItem msgItem = new MsgItem();
			msgItem.setToId(String.valueOf(rosterModel.getUserId()));
			msgItem.setName(rosterModel.getName());
            msgItem.setAvaterUrl(rosterModel.getIconUrl());
			msgItem.setGroupId(rosterModel.getGroupId());
			msgItems.add(msgItem);
		}
		return msgItems;
	}

	/**
	 * 发送消息
	 * 
	 * @param intentMsgItem
	 */
	private void sendMsg(final MsgItem intentMsgItem) {
		// Normal mode opens the chat and clears the search box; the cleared text triggers findWhat
		// and a full reload.
		if (!isTransmit) {
			startIntent(intentMsgItem);
			if (mClearEditText.getText() != null) {
				mClearEditText.setText("");
			}
		} else {
			// Forward mode is cleared before sending, so one selection forwards the message once.
			// The send runs on a new thread, and the fragment goes back at once.
			isTransmit = false;
			if (mTransmitMsgItem != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						MyUserUtil.setTansmitMsg(false);
						ChatManager.getInstance(getActivity())
								.sendTansmitMsg(mTransmitMsgItem,
										intentMsgItem);
					}
				}).start();
			}
			getActivity().onBackPressed();
		}
	}

	/**
	 * Turns the bottom selection into a MsgItem. Checked groups of type GROUP or AD may make it a
	 * whole-group message; otherwise it is a single contact, or a comma-joined mix.
	 */
	protected void createAndSendMsg() {
		MsgItem intentMsgItem = new MsgItem();

		if (tempContants.size() == 0) {
			T.showShort(getActivity(), getString(R.string.select_contant));
		} else {
			List<RosterGroupModel> groupModeList = mGroupAdapter.getGroupSortsList();
			List<RosterGroupModel> tempGroupList = new ArrayList<>();
			List<Integer> groupList = new ArrayList<>();
			// Every checked group id goes into groupList, but only GROUP and AD typed groups are
			// candidates for a whole-group message.
			for (RosterGroupModel groupModel : groupModeList) {
				if (groupModel.isChecked()) {
					groupList.add(groupModel.getRosterGroupId());
					if (groupModel.getGroupType() == GroupType.GROUP.value()
							|| groupModel.getGroupType() == GroupType.AD
									.value()) {
						tempGroupList.add(groupModel);
					}

				}
			}

			if (tempGroupList.size() > 0) {
				boolean isOneGroup = false;
				// Only the first candidate's size is compared. For example, one checked group of 4
				// with exactly 4 selected contacts gives a group message; add a fifth contact and
				// it becomes a mix that carries the group ids.
				if (tempGroupList.get(0).getUser_info().size() == tempContants
						.size()) {
					isOneGroup = true;
				}
				if (tempGroupList.size() == 1 && isOneGroup) {
					intentMsgItem = setIntentMsgItem(null, tempGroupList.get(0), AudienceType.GROUP, null,false,
							null);
				} else {
					intentMsgItem = setIntentMsgItem(null, null,
							AudienceType.GROUP, rosteModelToMsgItem(tempContants),true,	groupList);
				}
			} else {
				// With no whole group checked, one contact gives a SINGLE message and two or more
				// give a mix without group ids.
				if (tempContants.size() == 1) {
					intentMsgItem = setIntentMsgItem(tempContants.get(0), null,
							AudienceType.SINGLE, null,false,
							null);
				} else {
					intentMsgItem = setIntentMsgItem(null, null,
							AudienceType.GROUP, rosteModelToMsgItem(tempContants),true,
							null);
				}

			}
			sendMsg(intentMsgItem);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Checked on every resume, because forward mode depends on how the host activity was
		// launched.
		initTransmitMsgItem();
	}

	private void initTransmitMsgItem() {
		Intent intent = getActivity().getIntent();
		// Only the extra value 2 turns on forward mode. Other values leave isTransmit as it was,
		// and the item to forward is read from the same intent.
		if (null != intent
				&& getActivity().getIntent().getIntExtra(
						"fromWhereToHomepage", 0) == 2) {
			mTransmitMsgItem = (MsgItem) intent
					.getSerializableExtra(MSG_ITEM_CONTACTS);
			isTransmit = true;

		}
	}

    private void animationStart() {
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        // Slides the bottom-left panel in from one panel width to the left over 250 ms; fillAfter
        // keeps it at the end position.
        TranslateAnimation transAni = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        transAni.setDuration(250);
        transAni.setFillAfter(true);
        transAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRelLeft.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mRelLeft.setAnimation(transAni);
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case 34:

                Log.e(TAG, "通讯录下拉刷新完成");
                // Pull-refresh results are applied on the UI thread through the application. Event
                // 34 finishes the refresh with 0, clears the flag and dispatches event 8.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshFinish(0);
                        MyUserUtil.setOnRefresh(false);
                        EventCenter.dispatch(new Event((short) 8));
                    }
                });

                break;
            case 30:
                // A disconnect ends the refresh with 1 only when a pull refresh is in flight;
                // otherwise it is ignored.
                if (MyUserUtil.isOnRefresh) {
                    Log.e(TAG, "与服务器断连,通讯录下拉刷新失败");
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.refreshFinish(1);
                            MyUserUtil.setOnRefresh(false);
                        }
                    });
                }

                break;
            case 7:
                Log.e(TAG, "通讯录更新");
                refreshNativeData();

                break;
            case 41:
                // Rebuilds a selection from a MsgItem whose list items were built by
                // rosteModelToMsgItem. Each toId must parse as an int user id.
                MsgItem msgItem = (MsgItem) event.getObject();
                List<Integer> groupIds = null;
                if (null != msgItem.getGroupIdList()) {
                    groupIds = msgItem.getGroupIdList();
                }
                List<MsgItem> msgItemList = msgItem.getListItem();

                for (MsgItem item : msgItemList) {

                    RosterModel rosterModel = new RosterModel();
                    rosterModel.setUserId(Integer.parseInt(item.getToId()));
                    rosterModel.setName(item.getName());
                    rosterModel.setChecked(true);

                    rosterModel.setGroupId(item.getGroupId());
                    addToList(((ArrayList<RosterModel>) tempContants),
                            rosterModel);

                    // Opens the group the restored contact came from, so its ticked row is
                    // visible.
                    for (RosterGroupModel groupModel : mGroupAdapter.getGroupSortsList()) {
                        if (groupModel.getRosterGroupId() == item.getGroupId()) {
                            mExLvAll.expandGroup(mGroupAdapter.getGroupSortsList()
                                    .indexOf(groupModel));
                        }
                    }

                    // Ticks only the copy inside the contact's own group, not every group holding
                    // that user.
                    childCheckBoxStateChanged(rosterModel, false);

                }
                // Then re-ticks the groups whose ids came with the message, matched by group id
                // against the adapter's current list.
                for (RosterGroupModel groupModel : mGroupAdapter.getGroupSortsList()) {
                    if (null != groupIds) {
                        for (int groupId : groupIds) {
                            if (groupId == groupModel.getRosterGroupId()) {
                                Log.e(TAG, "groupId===" + groupId);
                                mGroupAdapter.getGroupSortsList()
                                        .get(mGroupAdapter.getGroupSortsList()
                                                .indexOf(groupModel))
                                        .setChecked(true);
                            }

                        }

                    }

                }
                if (tempContants.size() > 0) {
                    mRelLeft.setVisibility(View.VISIBLE);
                } else {
                    mRelLeft.setVisibility(View.GONE);
                }
                mGroupAdapter.setGroupSortsList(mGroupAdapter
                        .getGroupSortsList());
                mTempAdapter.notifyDataSetChanged();
                mGroupAdapter.notifyDataSetChanged();

                break;
        }
    }

}
