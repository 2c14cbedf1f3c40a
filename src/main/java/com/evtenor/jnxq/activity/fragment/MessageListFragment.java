/*
 * Shows the user's chat conversations in a swipeable, searchable list that is loaded off the UI
 * thread from ChatManager. The search box narrows the adapter's list, while mMessageList keeps the
 * full set. Swiping an item deletes its chat from the database and from the list. The fragment
 * registers for seven event ids when its view is created and removes them in onDestroy. Those
 * events reload the list, show or hide the network-error banner, or apply the results of a
 * multicast send: first in memory, then in the database, and then by redrawing the adapter.
 */
package com.evtenor.jnxq.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.adapter.MessageListAdapter;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.jnxq.activity.R;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.protocol.HfProtocol.MulticastMessageRes.ResultItem;
import com.evtenor.utils.HfNotificationManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.sortlistview.CharacterParser;
import com.evtenor.view.sortlistview.ClearEditText;
import com.evtenor.view.swipelistview.SwipeMenu;
import com.evtenor.view.swipelistview.SwipeMenuCreator;
import com.evtenor.view.swipelistview.SwipeMenuItem;
import com.evtenor.view.swipelistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MessageListFragment
 * @Description: (通讯录消息列表)
 * 
 */
public class MessageListFragment extends HFBaseFragment implements EventUpdateListener {
	private final String TAG = this.getClass().getSimpleName();

	private ClearEditText mClearEditText;

	private TextView mTextSearch;

	private SwipeMenuListView mListView;

	private MessageListAdapter mAdapter;
	// 字符转化为拼音类
	private CharacterParser characterParser;
	// 聊天表中对应的消息列表
	private List<MsgItem> mMessageList;
	// 聊天业务类
	private ChatManager chatManger;
	// 动画加载LinearLayout
	private LinearLayout loadingLayout;
	/**
	 * 网络异常提示
	 */
	private View mLayoutNetError;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null root means the layout's own root layout params are ignored until
		// the fragment attaches the view.
		View v = inflater.inflate(R.layout.communicate_message_list_fragment, null);
		registerListener();
		initViews(v);
		initData();
		return v;
	}

	private void registerListener() {
		// Each id registered here must also be removed in onDestroy, or EventCenter keeps a
		// reference to this fragment after it is destroyed.
		EventCenter.addEventUpdateListener((short) 30, this);
		EventCenter.addEventUpdateListener((short) 60, this);
		EventCenter.addEventUpdateListener((short) 8, this);
		EventCenter.addEventUpdateListener((short) 9, this);
		EventCenter.addEventUpdateListener((short) 10, this);
		EventCenter.addEventUpdateListener((short) 275, this);// 混合只关心发送端
		EventCenter.addEventUpdateListener((short) 34, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first show this runs after initData has already started a load, so two background
		// loads race and the later one to finish sets the list.
		refreshLateLyListView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener((short) 30, this);
		EventCenter.removeListener((short) 60, this);
		EventCenter.removeListener((short) 8, this);
		EventCenter.removeListener((short) 9, this);
		EventCenter.removeListener((short) 10, this);
		EventCenter.removeListener((short) 275, this);
		EventCenter.removeListener((short) 34, this);
	}

	@Override
	public void initViews(View view) {
		// 网络异常
		mLayoutNetError = view.findViewById(R.id.message_list_net_error_layout);
		
		mListView = (SwipeMenuListView) view.findViewById(R.id.message_list_listView);
		// 初始化滑动菜单
		initSwipeMenuItem(mListView);
		// 动画加载布局
		loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
		// The loading layout stays visible until a refresh returns a non-null list.
		loadingLayout.setVisibility(View.VISIBLE);
		// 自定义搜索框
		mTextSearch = (TextView) view.findViewById(R.id.hf_search_list_filter_text);
		mClearEditText = (ClearEditText) view.findViewById(R.id.hf_search_list_filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering runs on every keystroke, including when the text is cleared, which
				// restores the full list.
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
		chatManger = ChatManager.getInstance(getActivity());
		mMessageList = new ArrayList<MsgItem>();
		mAdapter = new MessageListAdapter(getActivity());
		// 通讯录列表
		mAdapter.setList((ArrayList<MsgItem>) mMessageList);
		mListView.setAdapter(mAdapter);
		refreshLateLyListView();
		characterParser = CharacterParser.getInstance();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startIntent(position);
			}
		});

		// 点击无网络提示框
		mLayoutNetError.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the banner opens the system settings screen rather than any in-app
				// network screen.
				Intent intent  = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});
	}

	/**
	 * 过滤数据
	 *
	 * @param filterStr 过滤关键字
	 */
	private void filterData(String filterStr) {
		List<MsgItem> filterDateList = new ArrayList<MsgItem>();
		// An empty query shows mMessageList itself and no copy is made.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = mMessageList;
			mTextSearch.setVisibility(View.VISIBLE);
		} else {
			mTextSearch.setVisibility(View.INVISIBLE);
			filterDateList.clear();
			for (MsgItem msgitem : mMessageList) {
				String name = msgitem.getName();
				// Matching is case-sensitive: the query must occur in the name, or the name's
				// pinyin form must start with it. For example, "zh" matches a name that contains
				// "zh" or whose pinyin begins with "zh".
				if ((name.indexOf(filterStr.toString()) != -1) || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					// This skips any item already added, as judged by MsgItem's equals.
					if (!filterDateList.contains(msgitem)) {
						filterDateList.add(msgitem);
					}
				}
			}
		}
		// After filtering, the adapter holds a separate list, so deletes and refreshes that reset
		// it to mMessageList drop the filter even though the search text stays.
		mAdapter.setList((ArrayList<MsgItem>) filterDateList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化滑动菜单样式
	 *
	 * @param listView 消息列表
	 */
	private void initSwipeMenuItem(SwipeMenuListView listView) {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(ViewUtils.dip2px(getActivity(), 90.0F));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);
		// step 2. listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only item the creator adds, which is the delete button.
				switch (index) {
				case 0:
					MsgItem item = (MsgItem) mAdapter.getItem(position);
					// The database row is removed first, so the chat stays gone after the next
					// refresh reloads from ChatManager.
					chatManger.deleteChatByAudienceId(item.getContextId(), item.getGroupType(), item.getAudienceId(), item.getAudienceType().value());
					// 位置属于当前显示（可能已过滤）的列表，按对象删除
					mMessageList.remove(item);
					// The adapter is pointed back at the full list, so the filtered view is
					// replaced.
					mAdapter.setList((ArrayList<MsgItem>) mMessageList);
					mAdapter.notifyDataSetChanged();
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});
	}

	/**
	 * 刷新ListView消息列表
	 */
	private synchronized void refreshLateLyListView() {
		// A new task is created on every call, and synchronized only guards creating and starting
		// it, not the background load.
		AsyncTask<String, Integer, List<MsgItem>> task = new AsyncTask<String, Integer, List<MsgItem>>() {
			@Override
			protected List<MsgItem> doInBackground(String... params) {
				// The list is loaded from ChatManager off the UI thread; the cast requires
				// getMessageList to return an ArrayList.
				List<MsgItem> messageList = chatManger.getMessageList();
				return (ArrayList<MsgItem>) messageList;
			}

			@Override
			protected void onPostExecute(List<MsgItem> result) {
				super.onPostExecute(result);
				// On a null result the previous list is kept and the loading layout stays visible.
				if (result != null) {
					mMessageList = result;
					mAdapter.setList((ArrayList<MsgItem>) mMessageList);
					loadingLayout.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					Log.e(TAG, "长度是" + mAdapter.getCount() + " " + result.size());
				}
			}

		};
		task.execute();
	}

	/**
	 * 开启聊天界面
	 * 
	 * @param position 列表位置
	 */
	private void startIntent(int position) {
		// The position indexes the adapter's current list, which may be the filtered one.
		MsgItem item = (MsgItem) mAdapter.getItem(position);
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		// The whole MsgItem is passed as an extra, so ChatActivity receives the item rather than
		// an id.
		intent.putExtra("msgItem", item);
		intent.putExtra(HfNotificationManager.FROM_WHERE, HfNotificationManager.IS_FROM_MSG_LIST);
		startActivity(intent);
	}

	/**
	 * 发送混合后更新数据库 包含处理单发
	 */
	private void updateChatDaoAndUI(List<ResultItem> resultList, boolean isMix, int msgid, int userid, long arg0, boolean isMix1) {
		// The boolean maps SUCCESS to true and FAIL to false, and that state goes to both the
		// in-memory item and the database.
		MsgState taskFlag;
		if (isMix) {
			taskFlag = MsgState.SUCCESS;
		} else {
			taskFlag = MsgState.FAIL;
		}
		updateMsgList(resultList, msgid, userid, taskFlag, arg0);

		// For a mixed send, the mix record and every chat row linked to that mix context id are
		// updated; otherwise only the single chat row for msgid and userid is updated.
		if (isMix1) {
			// 更新混合消息记录
			this.chatManger.updateChatMixDao(msgid, taskFlag.value(), arg0, false, "");
			// 更新该混合消息对应的所有聊天记录
			List<ChatModel> localMessageList = this.chatManger.getChatDao().getChatListByMixContextId(msgid);
			for (ChatModel chatModel : localMessageList) {
				// 单条更新混合
				this.chatManger.updateChatDaoByMixContextId(chatModel.getId(), msgid, taskFlag.value(), chatModel.getMsgTime(), false, false, "");
			}
		} else {
			this.chatManger.updateChatDao(msgid, userid, taskFlag.value(), arg0, false);
		}
		// The database work may run off the UI thread, so the redraw is posted to the UI thread.
		HFApplication.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				// 更新UI
				mAdapter.notifyDataSetChanged();

			}
		});

	}

	/**
	 * 如果发送混合消息，将当前界面的状态改为 ：发送失败
	 */
	private void updateChatDaoAndUIForFail() {
		Log.e(TAG, "走的是我啊" + TAG);
		// The loop walks backwards over a snapshot of the list, and every SENDING item, not only
		// the first one, is marked FAIL.
		for (int i = mMessageList.size() - 1; i >= 0; i--) {
			MsgItem mixItem = mMessageList.get(i);
			// 当前正在发送的消息，改为失败
			if (mixItem.getMsgState() == MsgState.SENDING) {
				mixItem.setMsgState(MsgState.FAIL);
				// 混合更新数据库
				if (mixItem.getGroupType() == GroupType.MIX) {
					this.chatManger.updateChatMixDao(mixItem.getContextId(), MsgState.FAIL.value(), mixItem.getMsgTime(), false, "");
					List<ChatModel> chatList2Mix = this.chatManger.getChatDao().getChatListByMixContextId(mixItem.getContextId());
					Log.e(TAG, "chatList2Mix===" + chatList2Mix.size());
					for (ChatModel chatN : chatList2Mix) {
						// 单条更新混合
						this.chatManger.updateChatDaoByMixContextId(chatN.getId(), mixItem.getContextId(), MsgState.FAIL.value(), chatN.getMsgTime(), false, false, "");
					}
				} else {
					this.chatManger.updateChatDao(mixItem.getContextId(), mixItem.getPacketID(), MsgState.FAIL.value(), mixItem.getMsgTime(), false);
				}
				// One redraw is posted for each item that changes.
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						// 更新UI
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * 根据判断赋值 updateMsgList
	 */
	private void updateMsgList(List<ResultItem> resultList, int msgid, int userid, MsgState taskFlag, long arg0) {
		// Searching from the end updates only the last item whose context id equals msgid, then
		// stops.
		for (int j = mMessageList.size() - 1; j >= 0; j--) {
			MsgItem sub = mMessageList.get(j);
			if (sub.getContextId() == msgid) {
				sub.setPacketID(userid);
				sub.setMsgState(taskFlag);
				sub.setMsgTime(arg0);
				break;
			}
		}
	}

	@Override
	public void update(Event event) {
		// Ids 8, 9 and 10 each just reload the list from the database.
		switch (event.getId()) {
		case 8:
			Log.e(TAG, "======================================1");
			refreshLateLyListView();
			break;
		case 9:
			Log.e(TAG, "======================================2");
			refreshLateLyListView();
			break;
		case 10:
			Log.e(TAG, "======================================3");
			refreshLateLyListView();
			break;
		case 30:
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					Log.e(TAG, " 检查设置显示");
					// 显示断网提示框
					mLayoutNetError.setVisibility(View.VISIBLE);
					// 正在发送混合消息时，将发送中的消息改为失败
					if (MyUserUtil.tansmitMixMsg) {
						updateChatDaoAndUIForFail();
						MyUserUtil.setTansmitMixMsg(false);
					}
					
				}

			});
			break;
		case 60:
			/**
			 * 隐藏断网提示框
			 */
			HFApplication.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.e(TAG, " 检查设置隐藏");
					mLayoutNetError.setVisibility(View.GONE);
				}
			});
			break;

		case 34:
			Log.e(TAG, "通讯录下拉刷新完成啦啦啦啦啦");
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					// 更新UI
					refreshLateLyListView();
				}
			});
			break;
			
		case 275:
			// Packets for id 275 are processed only while a mixed send is flagged; any other time
			// they are ignored.
			if (MyUserUtil.tansmitMixMsg) {
				try {
					PacketEvent pEvent = (PacketEvent) event;
					HfProtocol.MulticastMessageRes msgRes = HfProtocol.MulticastMessageRes.parseFrom(pEvent.getPacket().getBody());
					// 拿到(聊天记录)集合
					mMessageList = this.chatManger.getMessageList();
					List<ResultItem> resultList = msgRes.getResListList();
					// 有发送结果时更新混合消息
					if (resultList != null && resultList.size() > 0) {
						// Multiplying by 1000L makes the timestamp a long before it is stored. The
						// first call marks the whole mix as SUCCESS under its context id, and uses
						// -1 as the packet id.
						updateChatDaoAndUI(resultList, true, msgRes.getContextId(), -1, msgRes.getMsgTime() * 1000L, true);
					}
					for (ResultItem resultItemSub : resultList) {
						Log.e(TAG, resultItemSub.getContextId() + "..用户Id" + resultItemSub.getMsgId());
						// 按单条发送结果更新数据库
						updateChatDaoAndUI(resultList, resultItemSub.getResult(), resultItemSub.getContextId(), resultItemSub.getMsgId(), msgRes.getMsgTime() * 1000L, false);
					}
					// 置空混合标示
					MyUserUtil.setTansmitMixMsg(false);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
}
