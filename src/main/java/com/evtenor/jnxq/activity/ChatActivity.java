/*
 * Runs a single conversation screen: it loads stored messages for the chat item passed in the
 * launch intent, shows them through ChatAdapter, and sends new text, recorded voice and picked
 * images. Every outgoing message is first saved locally with SENDING state and appended to
 * msgList, then handed to ChatManager or to the photo and voice parse objects. Results come back
 * through EventCenter callbacks in update, which edit msgList in place and refresh the adapter on
 * the UI thread. The static fields in MyUserUtil (FRIENDID, FRIENDID_TYPE and several lists and
 * maps) are shared with the rest of the app. They decide which incoming messages belong to this
 * screen and which conversations have already had their stale sends marked as failed.
 */
package com.evtenor.jnxq.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.adapter.ChatAdapter;
import com.evtenor.adapter.ChatAdapter.onSendFailOnClickListener;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.HfEvent;
import com.evtenor.event.parse.GetChatMessageListByIdParse;
import com.evtenor.event.parse.SendChatPhotoParse;
import com.evtenor.event.parse.SendChatVoiceParse;
import com.evtenor.jnxq.R;
import com.evtenor.model.ComparatorMsgItemTime;
import com.evtenor.model.ComparatorMstID;
import com.evtenor.model.UploadInfoModel;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.CommonUtils;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.FileUtil;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HfNotificationManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.MyListView;
import com.evtenor.view.media.LinxunCoreUiHelper;
import com.evtenor.view.media.record.OnRecordCallback;
import com.evtenor.view.media.record.RecordResultCallBack;
import com.evtenor.view.media.record.RecordTouchListener;
import com.evtenor.view.selectimg.CutImageActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own click, touch, event and resend-failure listener, so one instance is registered
 * with the views, the adapter and EventCenter; everything it registers in registerNotify is
 * removed again in onDestroy.
 */
@SuppressLint("NewApi")
public class ChatActivity extends CutImageActivity implements OnClickListener,
		EventUpdateListener, OnTouchListener, onSendFailOnClickListener {
	private static final String TAG = ChatActivity.class.getSimpleName();
	private ChatAdapter chatAdapter;
	private EditText mChatEditText;
	private Button mVoiceBtn;
	private TextView mSendTv, mTakePhotoTv;
	private PackageManager packageManager;
	private ImageView mImgAddContant, mSwitchLayoutBtn;
	private TextView mTextNames, mSelectPhotoTv;
	private InputMethodManager mInputMethodManager;
	private RelativeLayout mOtherFunctionLayout, mBottonLayout;
	private View mViewNames;
	private MyListView chatListView;
	private ImageButton mOtherFunctionBtn;
	private Context mContext = this;
	/**
	 * Backing list of the adapter, passed by setList; init replaces it with the list loaded from
	 * ChatManager, and every later add, remove, sort or state change edits it in place before the
	 * adapter is told to refresh.
	 */
	private LinkedList<MsgItem> msgList = new LinkedList<MsgItem>();
	private String mMsgContent;
	private MsgItem mMsgItem = null;
	private ChatManager mChatManager;
	/**
	 * Conversation this screen shows, read from the "msgItem" intent extra; its audience and group
	 * types drive the title, the refresh rules and the fields copied into every new outgoing
	 * MsgItem.
	 */
	private MsgItem mChatObItem;// 接收到的MsgItem
	private SendChatVoiceParse mSendVoiceParse;
	private SendChatPhotoParse mSendPhotoParse;
	/**
	 * Menu indices used by the long-press dialogs; they must match the row order of the string
	 * arrays passed to setItems.
	 */
	private final int ITEM_DELETE = 0;
	private final int ITEM_CLEAR = 1;
	private final int ITEM_TRANSMIT = 2;
	private final int ITEM_COMP = 3;
	/**
	 * Static, so its value is shared by every ChatActivity instance; init overwrites it from the
	 * intent each time a screen starts.
	 */
	public static int mFromWhere;
	private boolean inApp;// true应用内，false应用外
	/**
	 * When false, the next notifyAdapterData call leaves the scroll position alone and then resets
	 * the flag to true, so only one refresh is skipped.
	 */
	private boolean need2Last = true;
	/**
	 * Anchor of the last history request; update's case 12 checks its packet ID to choose which
	 * local query to run.
	 */
	MsgItem memoryItemLast = new MsgItem();// 用于历史消息记录

	@Override
	public void initView() {
		// Listeners are registered before init loads the conversation, and findView must run
		// before init because checkSenderType writes into the header views.
		registerNotify();
		findView();
		init();
	}

	@Override
	public int layoutResID() {
		return R.layout.activity_chat;
	}

	@Override
	public void initData() {
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		chatAdapter = new ChatAdapter(mContext, this);
		chatAdapter.setList(msgList);
		chatListView.setAdapter(chatAdapter);

		// Jumps to the newest message, since the list is ordered with the most recent entry last.
		chatListView.setSelection(chatListView.getCount() - 1);
		// Pull-to-refresh for older history is enabled unless the chat is both a GROUP and a MIX
		// group.
		if (mChatObItem.getAudienceType() != AudienceType.GROUP
				|| mChatObItem.getGroupType() != GroupType.MIX) {
			chatListView.setCanRefresh(true);
			chatListView
					.setOnRefreshListener(new MyListView.OnRefreshListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onRefresh() {
							Log.e(TAG, "你倒是啦啊");
							getMsgHistory();
						}

					});
		}
		recordCallBack();// 录音

		chatListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view's positions are one higher than adapter indices, so position 1
				// maps to adapter item 0; itemDelete later receives position - 1 for the same
				// reason.
				MsgItem tempItem = (MsgItem) chatAdapter.getItem(position - 1);
				if (tempItem.getMsgType() == MsgType.TEXT) {
					if (tempItem.getMsgState() == MsgState.FAIL) {
						String[] items = getResources().getStringArray(
								R.array.msg_text);
						DialogItem(items, tempItem, position);
					} else {
						String[] items = getResources().getStringArray(
								R.array.msg_manage_text);
						builderItem(items, tempItem, position);
					}
				} else if (tempItem.getMsgType() == MsgType.JSON) {
					String[] items = getResources().getStringArray(
							R.array.msg_manage_voice);
					builderItem(items, tempItem, position);
				} else {
					// For media messages, any state other than SUCCESS gets the msg_manage_voice
					// menu, and only a SUCCESS message gets the fuller msg_manage menu.
					String[] items;
					if (tempItem.getMsgState() != MsgState.SUCCESS) {
						items = getResources().getStringArray(
								R.array.msg_manage_voice);
					} else if (tempItem.getMsgState() == MsgState.FAIL) {
						items = getResources().getStringArray(
								R.array.msg_manage_voice);
					} else {
						items = getResources().getStringArray(
								R.array.msg_manage);
					}
					builderItem(items, tempItem, position);
				}
				// Returning false leaves the long press unconsumed by this listener.
				return false;
			}
		});
		Log.e(TAG, "进来时 " + chatAdapter.getCount());
	}

	private void findView() {
		mViewNames = findViewById(R.id.chat_contant_names_layout);
		mTextNames = (TextView) findViewById(R.id.chat_contant_tv_names);
		mTextNames.setMovementMethod(ScrollingMovementMethod.getInstance());
		mImgAddContant = (ImageView) findViewById(R.id.chat_contant_name_img);
		mImgAddContant.setOnClickListener(this);
		chatListView = (MyListView) findViewById(R.id.msg_listView);
		// 底部发送消息布局
		mOtherFunctionLayout = (RelativeLayout) findViewById(R.id.other_function_layout);
		mSelectPhotoTv = (TextView) findViewById(R.id.location_photo_tv);
		mSelectPhotoTv.setOnClickListener(this);
		mTakePhotoTv = (TextView) findViewById(R.id.take_photo_tv);
		mTakePhotoTv.setOnClickListener(this);
		mOtherFunctionBtn = (ImageButton) findViewById(R.id.other_function_btn);
		mOtherFunctionBtn.setOnClickListener(this);
		mSwitchLayoutBtn = (ImageView) findViewById(R.id.switch_function_btn);
		mSwitchLayoutBtn.setImageResource(R.drawable.talk_button_voice);
		mSwitchLayoutBtn.setOnClickListener(this);
		mSendTv = (TextView) findViewById(R.id.send_message_tv);
		mSendTv.setOnClickListener(this);
		mBottonLayout = (RelativeLayout) findViewById(R.id.input_layout);

		// 声音
		mVoiceBtn = (Button) findViewById(R.id.voice_btn);
		// Called when a recording ends; a voice message is sent only if the recorded file exists
		// at that path, and the duration becomes propertyFirst.
		RecordResultCallBack recordResult = new RecordResultCallBack() {
			@Override
			public void recordResult(String path, long time) {
				if (FileUtil.fileIsExists(path)) {
					// cmd 1 marks voice messages; the text and image paths pass 0.
					saveAndSendMsg(null, MsgType.JSON, path, String
							.valueOf(time), 1);
				}
			}
		};
		// 录音
		RecordTouchListener listener = new RecordTouchListener(this, mVoiceBtn,
				recordCallBack(), recordResult);
		mVoiceBtn.setOnTouchListener(listener);

		chatListView.setOnTouchListener(this);
		mChatEditText = (EditText) findViewById(R.id.circle_publicd_discuss_edit_input);
		mChatEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						mMsgContent = mChatEditText.getText().toString();
						switch (event != null ? event.getKeyCode() : KeyEvent.KEYCODE_UNKNOWN) {
						default:
							break;
						}
						return false;
					}
				});
		mChatEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching or focusing the text box always closes the photo panel so it does not
				// sit under the keyboard.
				mOtherFunctionLayout.setVisibility(View.GONE);
				return false;
			}
		});
		mChatEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mOtherFunctionLayout.setVisibility(View.GONE);
			}
		});

		// 长度限制
		mChatEditText.addTextChangedListener(new TextWatcher() {
			// Character cap shared by the truncation in onTextChanged and the warning in
			// afterTextChanged; onClick enforces the same 1000 limit before sending.
			private int maxLen = 1000;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable editable = mChatEditText.getText();
				int len = editable.length();
				// Example: pasting text that makes 1005 characters with the cursor at 1005 cuts
				// the text to 1000 and moves the cursor to 1000. The setText call fires this
				// watcher again, but the new length of 1000 is not greater than maxLen, so it does
				// not loop.
				if (len > maxLen) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, maxLen);
					mChatEditText.setText(newStr);
					editable = mChatEditText.getText();
					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int len = s.length();
				if (len > 0) {
					mSendTv.setVisibility(View.VISIBLE);
					mOtherFunctionBtn.setVisibility(View.GONE);
					// The warning appears only when the text is exactly at the cap, which is the
					// state truncation leaves behind.
					if (len == maxLen) {
						T.showShort(mContext, "单条消息最多发送1000字");
					}
				} else {
					mSendTv.setVisibility(View.GONE);
					mOtherFunctionBtn.setVisibility(View.VISIBLE);
				}
			}
		});

		// 点击退出
		getLeftImg().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title-bar back button pops this activity through the shared activity stack
				// instead of calling finish directly.
				CommonActivityManager.getActivityManager().popActivity(
						ChatActivity.this);
				Log.e(TAG, "你是从这返的吗");
			}
		});
	}

	/**
	 * 录音
	 */
	private OnRecordCallback recordCallBack() {
		OnRecordCallback callback = new OnRecordCallback() {
			@Override
			public void onStopRecord() {
			}

			@Override
			public void onShowCancelStateChanged(boolean isCancel) {
			}

			@Override
			public void onStartRecord() {
			}
		};
		return callback;
	}

	/**
	 * 获取当前联系人
	 */
	private MsgItem checkSenderType(MsgItem mMsgItem) {
		// Publishes the open conversation to MyUserUtil.FRIENDID and FRIENDID_TYPE, sets the title
		// and header from the chat type, and returns the same item. init calls it before loading
		// messages.
		mViewNames.setVisibility(View.GONE);
		Log.e(TAG, "SenderType.." + mMsgItem.getAudienceType() + "GroupType().."
				+ mMsgItem.getGroupType() + "用户Id" + mMsgItem.getToId() + "名字"
				+ mMsgItem.getName() + "用户头像" + mMsgItem.getAvaterUrl()
				+ "ADUIENCE" + mMsgItem.getAudienceId() + "MsgState"
				+ mMsgItem.getMsgState());
		// These globals are what update's case 9 compares incoming messages against; onDestroy
		// clears them.
		MyUserUtil.FRIENDID = mMsgItem.getAudienceId();
		MyUserUtil.FRIENDID_TYPE = mMsgItem.getAudienceType().value();
		Log.e("tester", "跟当前的人聊天" + MyUserUtil.FRIENDID + " " + MyUserUtil.FRIENDID_TYPE);
		AudienceType senderType = mMsgItem.getAudienceType();
		GroupType groupType = mMsgItem.getGroupType();
		if (senderType == AudienceType.GROUP) {
			if (groupType == GroupType.MIX) {
				// MIX groups show the member names bar except when opened from the message list.
				if (mFromWhere == HfNotificationManager.IS_FROM_MSG_LIST) {
					mViewNames.setVisibility(View.GONE);
				} else {
					mViewNames.setVisibility(View.VISIBLE);
				}
				mTextNames.setText(mMsgItem.getName());
				setTitleText(getResString(R.string.mix_name));
				StringBuilder builder = new StringBuilder();
				for (MsgItem msgItem : mMsgItem.getListItem()) {
					builder.append(msgItem.getToId()).append("name").append(
							msgItem.getName());
				}
				Log.e(TAG, builder.toString());
			} else if (groupType == GroupType.AD) {
				// AD groups and AUDIENCE_AD chats hide the whole input bar, so nothing can be
				// typed or sent.
				mBottonLayout.setVisibility(View.GONE);
				setTitleText(mMsgItem.getName());
			} else {
				setTitleText(mMsgItem.getName());
			}
		} else if (senderType == AudienceType.AUDIENCE_AD) {
			mBottonLayout.setVisibility(View.GONE);
			setTitleText(mMsgItem.getName());
		} else {
			Log.e(TAG, mMsgItem.getToId() + "单聊");
			String chatName = mMsgItem.getName();
			// For one-to-one chats with no name, the title falls back to the contact stored under
			// the item's fromId.
			if (TextUtils.isEmpty(chatName)) {
				Log.e(TAG, "name===" + chatName);
				chatName = ChatManager.getInstance(HFApplication.getContext())
						.getContactDao().getContactUserModelByUserId(
								mMsgItem.getFromId()).getUserName();
				Log.e(TAG, "新取到的name===" + chatName);

			}
			setTitleText(chatName);
		}
		return mMsgItem;
	}

	/**
	 * 底层+UI本地文件地址
	 * 
	 * @param list
	 * @param item
	 * @return
	 */
	private List<MsgItem> findIdFromList(List<MsgItem> list, MsgItem item) {
		// Merges one item into the list by packet ID: a match only takes the new local URL and
		// keeps its other fields; an item with no match is appended at the end. The same list is
		// returned.
		for (MsgItem msgItem : list) {
			if (msgItem.getPacketID() == item.getPacketID()) {
				msgItem.setLocalUrl(item.getLocalUrl());
				return list;
			}
		}
		list.add(item);
		return list;
	}

	/**
	 * 将发送中的消息标记为失败
	 */
	private void updateChatDaoAndUIForFail(final boolean needDoCallBack) {
		Log.e(TAG, "走的是我啊222222222222222222" + TAG);
		// Walks msgList from newest to oldest and turns every SENDING item into FAIL, both in
		// memory and in storage.
		for (int i = msgList.size() - 1; i >= 0; i--) {
			MsgItem item = msgList.get(i);
			if (item.getMsgState() == MsgState.SENDING) {
				item.setMsgState(MsgState.FAIL);
				// A MIX message has one mix record plus one chat row per recipient sharing its
				// context ID; each of them is marked failed.
				if (item.getGroupType() == GroupType.MIX) {
					mChatManager.updateChatMixDao(item.getContextId(),
							MsgState.FAIL.value(), item.getMsgTime(), false, "");
					List<ChatModel> chatList2Mix = mChatManager.getChatDao()
							.getChatListByMixContextId(item.getContextId());
					Log.e(TAG, "chatList2Mix===" + chatList2Mix.size());
					for (ChatModel model : chatList2Mix) {
						mChatManager.updateChatDaoByMixContextId(model.getId(),
								item.getContextId(), MsgState.FAIL.value(),
								model.getMsgTime(), true, false, "");
					}
				} else {
					mChatManager.updateChatDao(item.getContextId(), item
							.getPacketID(), MsgState.FAIL.value(), item
							.getMsgTime(), true);
				}
				// init passes false, so no adapter refresh is posted.
				if (needDoCallBack) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							chatAdapter.notifyDataSetChanged();
							chatListView.setSelection(chatListView.getCount() - 1);
						}
					});
				}
			}
		}
		if (needDoCallBack) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					chatAdapter.notifyDataSetChanged();
					chatListView.setSelection(chatListView.getCount() - 1);
				}
			});
		}
	}

	/**
	 * 保存和刷新界面
	 * 
	 * @param msgContent
	 * @param msgType
	 * @param path
	 */
	private void saveAndSendMsg(String msgContent, MsgType msgType,
			String path, String propertyFirst, int cmd) {
		// Builds the outgoing item from the current user, the global FRIENDID and mChatObItem,
		// stamped with the current time and SENDING state, so it appears as "in progress" until
		// update reports back.
		mMsgItem = new MsgItem(MyUserUtil.getUserId(), MyUserUtil.FRIENDID,
				MyUserUtil.FRIENDID, -1, mChatObItem.getName(), msgType,
				msgContent, MyUserUtil.getIconUrl(), path, propertyFirst, System
						.currentTimeMillis(), mChatObItem.getAudienceType(),
				mChatObItem.getGroupType(), MsgState.SENDING, true,
				mChatObItem.getListItem());
		mMsgItem.setCmd(cmd);
		Log.e("TAG", "发送出的消息fromId" + MyUserUtil.getUserId() + "content.."
				+ msgContent + "toID.." + mMsgItem.getToId() + "时间"
				+ mMsgItem.getMsgTime() + "名字:" + "");
		// The item is stored and shown before the network send, so the bubble appears at once even
		// if sending later fails.
		MsgItem newMsgItem = mChatManager.saveUiMsg(mMsgItem);
		msgList.add(newMsgItem);
		HfEvent.onMessageSendStateNotify();
		chatAdapter.setList(msgList);
		chatListView.setSelection(chatListView.getCount() - 1);
		// The item built above, not the one returned by saveUiMsg, is handed to sendMsg.
		sendMsg(mMsgItem);
	}

	/**
	 * 发送消息
	 * 
	 * @param mMsgItem
	 */
	private void sendMsg(final MsgItem mMsgItem) {
		MsgType type = mMsgItem.getMsgType();
		// Text goes straight through ChatManager; images and voice (the JSON type) go through
		// upload parse objects; any other type is ignored.
		switch (type) {
		case TEXT:
			mChatManager.sendMsg(mMsgItem);
			break;
		case IMAGE:
			// One SendChatPhotoParse is kept per audience ID in a shared map, so later images to
			// the same chat reuse it.
			if (MyUserUtil.sendChatPhotoMap.containsKey(mMsgItem
					.getAudienceId())) {
				Log.e(TAG, "111111111111111111111");
				mSendPhotoParse = MyUserUtil.sendChatPhotoMap.get(mMsgItem
						.getAudienceId());
			} else {
				Log.e(TAG, "222222222222222222222");
				mSendPhotoParse = new SendChatPhotoParse(mContext, mMsgItem
						.getAudienceId());
				MyUserUtil.sendChatPhotoMap.put(mMsgItem.getAudienceId(),
						mSendPhotoParse);
			}
			mSendPhotoParse.publishChatPhotoReq(UploadFileResType.CHAT_PHOTO
					.value(), mMsgItem, false);
			break;
		case JSON:
			// Voice uses the single parse instance fetched in init.
			mSendVoiceParse.publishChatPhotoReq(UploadFileResType.VOICE.value(),
					mMsgItem);
			break;
		default:
			break;
		}
	}

	private void notifyAdapterData() {
		runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				chatAdapter.setList(msgList);
				// A resend sets need2Last to false, so the retried bubble keeps its place on
				// screen instead of jumping to the bottom.
				if (need2Last) {
					chatListView.setSelection(chatListView.getCount() - 1);
				} else {
					need2Last = true;
				}
				chatAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 语音和键盘之间的切换
	 */
	private void switchFunctionBtn() {
		// The voice button's visibility shows the current mode: if it is hidden, the screen
		// switches to voice and closes the keyboard; otherwise it switches back to text.
		if (mVoiceBtn.getVisibility() == View.GONE) {
			mChatEditText.setVisibility(View.GONE);
			mVoiceBtn.setVisibility(View.VISIBLE);
			mSwitchLayoutBtn.setImageResource(R.drawable.talk_button_keyword);
			if (mInputMethodManager.isActive()) {
				mInputMethodManager.hideSoftInputFromWindow(mChatEditText
						.getWindowToken(), 0);
			}
		} else {
			mChatEditText.setVisibility(View.VISIBLE);
			mVoiceBtn.setVisibility(View.GONE);
			mSwitchLayoutBtn.setImageResource(R.drawable.talk_button_voice);
		}
	}

	/**
	 * 选择照相
	 */
	private void otherFunctionBtn() {
		// Opening the photo panel hides the keyboard first; tapping the button again just hides
		// the panel.
		if (mOtherFunctionLayout.getVisibility() == View.GONE) {
			mInputMethodManager.hideSoftInputFromWindow(mChatEditText
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// 等待软键盘收起
			try {
				// Blocks the calling thread for 50 ms; if interrupted, the stack trace is printed
				// and the panel is still shown.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mOtherFunctionLayout.setVisibility(View.VISIBLE);

		} else {
			mOtherFunctionLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_function_btn:
			switchFunctionBtn();
			break;
		case R.id.other_function_btn:
			otherFunctionBtn();
			break;
		case R.id.send_message_tv:
			mSendTv.setVisibility(View.GONE);
			mOtherFunctionBtn.setVisibility(View.VISIBLE);
			mMsgContent = mChatEditText.getText().toString();
			// Empty input is ignored; the field is cleared only after a successful hand-off to
			// saveAndSendMsg.
			if (mMsgContent.length() > 0 && mMsgContent.length() <= 1000) {
				saveAndSendMsg(mMsgContent, MsgType.TEXT, null, "", 0);
				mChatEditText.setText("");
			}
			break;
		case R.id.chat_contant_name_img:
			// Dispatches an event carrying the current chat item, then finishes this screen.
			Event event = new Event((short) 41);
			event.setObject(mChatObItem);
			EventCenter.dispatch(event);
			this.finish();
			break;
		case R.id.location_photo_tv:
			seleteLocationPhoto();
			break;
		case R.id.take_photo_tv:
			takePhoto();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unused")
	private MsgItem getLastMsgItem() {
		// Returns the last element of a sorted copy of msgList, used as the anchor for fetching
		// older history; with an empty list it returns a blank item holding only the audience
		// type.
		MsgItem itemLast = new MsgItem();
		itemLast.setAudienceType(mChatObItem.getAudienceType());
		ComparatorMstID comparatorMstID = new ComparatorMstID();
		List<MsgItem> sortedList = new ArrayList<MsgItem>(msgList);
		// Sorting a copy leaves msgList's display order untouched.
		Collections.sort(sortedList, comparatorMstID);
		if (sortedList.size() > 0) {
			itemLast = sortedList.get(sortedList.size() - 1);
			Log.e(TAG, "获取界面上最后一条聊天记录itemLast.getAudienceId()"
					+ itemLast.getAudienceId()
					+ DateUtils.strToDateString(String.valueOf(itemLast
							.getMsgTime())) + "packetID"
					+ itemLast.getPacketID());
		}
		return itemLast;
	}

	/**
	 * UI为空走的数据
	 */
	private MsgItem getLastMsgItemTwo() {
		// Builds a history anchor from mChatObItem's IDs instead of from the list, for when the UI
		// has nothing to anchor on.
		MsgItem itemLast = new MsgItem();
		itemLast.setAudienceType(mChatObItem.getAudienceType());
		ComparatorMstID comparatorMstID = new ComparatorMstID();
		// Unlike getLastMsgItem, this sorts msgList itself in place.
		Collections.sort(msgList, comparatorMstID);
		Log.e(TAG, "toID是什么1 " + mChatObItem.getToId() + " " + msgList.size());
		itemLast.setAudienceId(mChatObItem.getAudienceId());
		itemLast.setAudienceType(mChatObItem.getAudienceType());
		itemLast.setFromId(mChatObItem.getFromId());
		itemLast.setToId(mChatObItem.getToId());
		itemLast.setPacketID(mChatObItem.getPacketID());
		Log.e(TAG, "toID是什么2 " + mChatObItem.getToId());
		Log.e(TAG, "toID是什么3 " + itemLast.getToId());
		return itemLast;
	}

	private void getMsgHistory() {
		MsgItem itemLast;
		// The anchor comes from the shown list if there are messages, otherwise from the
		// conversation item.
		if (msgList.size() > 0) {
			itemLast = getLastMsgItem();
		} else {
			itemLast = getLastMsgItemTwo();
		}
		// Stored so update's case 12 can tell which anchor mode was last used.
		memoryItemLast = itemLast;
		// 通过联网获取历史消息
		if (SocketConnection.getInstance().isConnection()) {
			GetChatMessageListByIdParse parse = GetChatMessageListByIdParse
					.getInstance();
			parse.getHistoryMessageByMsgId(itemLast);
		} else {
			// 没有网络直接都从本地数据库取
			List<MsgItem> historyList = mChatManager.getChatList(itemLast);
			historyMsgRefresh(historyList);
			chatListView.setSelection(0);
		}
		// Ends the pull-to-refresh spinner right away in both branches, without waiting for a
		// remote reply.
		chatListView.onRefreshComplete();
	}

	/**
	 * A null list is ignored and an empty list shows a "no more" toast; otherwise items whose
	 * packet ID is not already shown are added, and msgList is re-sorted by time.
	 */
	private void historyMsgRefresh(List<MsgItem> historyList) {
		if (historyList != null) {
			if (historyList.size() == 0) {
				T.showShort(mContext, R.string.no_more_msg);
			} else {
				// 移除已经存在的list
				for (MsgItem historyItem : historyList) {
					boolean isExistmsg = false;
					for (int i = 0; i < msgList.size(); i++) {
						if (historyItem.getPacketID() == msgList.get(i)
								.getPacketID()) {
							isExistmsg = true;
							break;
						}
					}
					if (!isExistmsg) {
						msgList.add(historyItem);
					}
				}
				ComparatorMsgItemTime comparatorMsgTime = new ComparatorMsgItemTime();
				try {
					// An ArrayIndexOutOfBoundsException thrown by the sort is swallowed, so the
					// list keeps whatever order it had.
					Collections.sort(msgList, comparatorMsgTime);
				} catch (ArrayIndexOutOfBoundsException e) {
				}
				chatAdapter.setList(msgList);
			}
		}
	}

	private void init() {
		// Reads the launch extras, loads the conversation into msgList, marks stale sends as
		// failed once per audience, and marks the chat as read in storage.
		mChatManager = ChatManager.getInstance(this);
		mSendVoiceParse = SendChatVoiceParse.getInstance(this);
		Intent intent = getIntent();
		if (intent != null) {
			// FROM_WHERE defaults to IS_FROM_CONTANT and IN_APP defaults to true when absent.
			mChatObItem = (MsgItem) intent.getSerializableExtra("msgItem");
			mFromWhere = 0;
			mFromWhere = intent.getIntExtra(HfNotificationManager.FROM_WHERE,
					HfNotificationManager.IS_FROM_CONTANT);
			inApp = intent.getBooleanExtra(HfNotificationManager.IN_APP, true);
			Log.e(TAG, "当前界面是： " + mFromWhere);
			// Opened from a notification: pending notification data and counts are reset, the
			// title-bar back button goes through onKeyDown so HomePage can be restarted, and the
			// first batch is loaded with getChatListTwo.
			if (mFromWhere == HfNotificationManager.IS_FROM_NOTIFY) {
				MyUserUtil.resetListData();
				mChatManager.resetNotifyCount();
				setLeftClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onKeyDown(KeyEvent.KEYCODE_BACK, null);
					}
				});
				mChatObItem = this.checkSenderType(mChatObItem);
				msgList = mChatManager.getChatListTwo(mChatObItem);// 第一次批量导入列表
				Log.e(TAG, "1111111msgList.size==" + msgList.size());
			} else {
				mChatObItem = this.checkSenderType(mChatObItem);
				msgList = mChatManager.getChatList(mChatObItem);
			}
			// Messages still SENDING are flipped to FAIL only the first time an audience ID is
			// seen, because the ID is then added to MyUserUtil.sendFailChatList; later openings
			// keep their SENDING state.
			if (!MyUserUtil.sendFailChatList.contains(mChatObItem
					.getAudienceId())) {
				Log.e(TAG, "MyUserUtil.sendFailChatList里没有这个ID,------------------>"
						+ MyUserUtil.sendFailChatList.toString());
				updateChatDaoAndUIForFail(false);
				MyUserUtil.sendFailChatList.add(mChatObItem.getAudienceId());
			} else {
				Log.e(TAG, "MyUserUtil.sendFailChatList里有有这个ID,------------------>"
						+ mChatObItem.getAudienceId());
			}
			// Uses the globals checkSenderType just set, so it must run after that call.
			mChatManager.updateChatDaoReadState(MyUserUtil.FRIENDID,
					MyUserUtil.FRIENDID_TYPE);
			
		}
	}

	private void registerNotify() {
		// Subscribes to six event IDs; onDestroy removes exactly the same six.
		EventCenter.addEventUpdateListener((short) 9, this);
		Log.e(TAG, "注册。。。。。。。。。。。" + mFromWhere);
		EventCenter.addEventUpdateListener((short) 12, this);
		EventCenter.addEventUpdateListener((short) 55, this);
		EventCenter.addEventUpdateListener((short) 56, this);
		EventCenter.addEventUpdateListener((short) 58, this);
		EventCenter.addEventUpdateListener((short) 59, this);
	}

	protected void onPause() {
		// Leaving the screen turns off the proximity sensor, stops any recording and blocks
		// playback through GlobalVar.canRecordPlay.
		if (LinxunCoreUiHelper.getmProximitySensorManager() != null) {
			LinxunCoreUiHelper.getmProximitySensorManager().disable(true);
		}
		LinxunCoreUiHelper.stopRecord();
		GlobalVar.canRecordPlay = false;
		Log.e(TAG, "Resume当前界面是： " + mFromWhere);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "移除。。。。。。。。。。" + mFromWhere);
		// Clearing FRIENDID means later incoming messages no longer match this screen in update's
		// case 9.
		MyUserUtil.FRIENDID = "";
		MyUserUtil.FRIENDID_TYPE = 0;
		if (msgList != null)
			msgList.clear();
		memoryItemLast = null;
		EventCenter.removeListener((short) 9, this);
		EventCenter.removeListener((short) 12, this);
		EventCenter.removeListener((short) 55, this);
		EventCenter.removeListener((short) 56, this);
		EventCenter.removeListener((short) 58, this);
		EventCenter.removeListener((short) 59, this);
		CommonActivityManager.getActivityManager().popActivity(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.msg_listView:
			mInputMethodManager.hideSoftInputFromWindow(mChatEditText
					.getWindowToken(), 0);
			mOtherFunctionLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back from a notification opened outside the app starts HomePageActivity in a new
			// task before this screen is popped.
			if (mFromWhere == HfNotificationManager.IS_FROM_NOTIFY
					&& !inApp) {
				Intent intent = new Intent();
				intent.setClass(mContext, HomePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A time-based action makes each launch intent differ from earlier ones.
				intent.setAction(String.valueOf(System.currentTimeMillis()));
				intent.putExtra(HfNotificationManager.FROM_WHERE,
						HfNotificationManager.IS_FROM_NOTIFY);
				startActivity(intent);
			}
			CommonActivityManager.getActivityManager().popActivity(this);
		}
		return false;
	}

	@Override
	public void update(Event event) {
		// Runs on whatever thread EventCenter dispatches on, so list and adapter work is posted
		// with runOnUiThread where it touches views.
		try {
			switch (event.getId()) {
			case 9:
				Log.e(TAG, "......用户Id");
				final MsgItem itemText = (MsgItem) event.getObject();
				Log.e(TAG, "收到的消息audienceId.." + itemText.getAudienceId()
						+ "fromId.." + itemText.getFromId() + "发送人。"
						+ itemText.getName() + "发送内容" + itemText.getContent()
						+ "...FRIENDID" + MyUserUtil.FRIENDID + " 语音长度"
						+ itemText.getPropertyFirst() + " mFromWhere: "
						+ mFromWhere);

				// Only messages whose audience ID and audience type both match the open
				// conversation are shown; all others are ignored here.
				if (String.valueOf(itemText.getAudienceId()).equals(
						MyUserUtil.FRIENDID)
						&& itemText.getAudienceType().value() == MyUserUtil.FRIENDID_TYPE) {
					itemText.setMsgState(MsgState.SUCCESS);
					itemText.setRead(true);// 界面有的话认为已经看了
					Log.e(TAG, "msgList.size==" + msgList.size());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Merging by packet ID stops a message that is already shown from
							// appearing twice; a match only takes the new local URL.
							findIdFromList(msgList, itemText);
							Log.e(TAG, "msgList.size====" + msgList.size());
							chatAdapter.setList(msgList);
							// Items flagged moveTop scroll the list to the top; all others scroll
							// to the newest message.
							if (itemText.isMoveTop()) {
								chatListView.setSelection(0);
							} else {
								chatListView.setSelection(chatListView
										.getCount() - 1);
							}
							Log.e(TAG, "chatListView.getCount()==== "
									+ chatAdapter.getCount());
							mChatManager.updateChatDao(itemText.getContextId(),
									itemText.getPacketID(), MsgState.SUCCESS
											.value(), itemText.getMsgTime(),
									true);
						}
					});
				}
				break;
			case 12:
				Log.e(TAG, "界面更新历史消息");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						List<MsgItem> list2 = null;
						// A non-zero anchor packet ID means the last request was anchored on the
						// shown list, so the anchor is recomputed from the list and getChatList is
						// used; otherwise the conversation-based anchor is used with
						// getChatListThree.
						if (memoryItemLast != null
								&& memoryItemLast.getPacketID() != 0) {
							memoryItemLast = getLastMsgItem();
							list2 = mChatManager.getChatList(memoryItemLast);
						} else {
							memoryItemLast = getLastMsgItemTwo();
							Log.e(TAG, " 通知回来后是走这吗");
							list2 = mChatManager.getChatListThree(memoryItemLast);
						}
						historyMsgRefresh(list2);
						chatListView.setSelection(0);
					}
				});
				break;
			case 58:
				// Upload progress is stored in the field infoModel before posting, and the posted
				// Runnable reads the field when it runs.
				infoModel = (UploadInfoModel) event.getObject();
				runOnUiThread(new Runnable() {
					@SuppressLint("UseValueOf")
					@Override
					public void run() {
						if (infoModel.getAudienceType() == AudienceType.GROUP
								&& infoModel.getGroupType() == GroupType.MIX) {
							MyUserUtil.chatProgressMixMap.put(new Long(
									infoModel.getClientContext()),
									new Double(infoModel.getUploadProgress()));
						} else {
							MyUserUtil.chatProgressMsgMap.put(new Long(
									infoModel.getClientContext()), new Double(
									infoModel.getUploadProgress()));
						}

						// The client context is converted to an int to compare with contextId; a
						// value outside int range makes parseInt throw inside the posted Runnable.
						int notifyContextId = Integer.parseInt(String
								.valueOf(infoModel.getClientContext()));
						// Only the first item with that context ID gets the new progress.
						for (MsgItem msgItem : msgList) {
							if (notifyContextId == msgItem.getContextId()) {
								msgItem.setUploadProgress(infoModel
										.getUploadProgress());
								break;
							}
						}
						chatAdapter.notifyDataSetChanged();
						Log.e(TAG, "progress===" + infoModel.getUploadProgress());
					}
				});
				break;
			case 59:
				// State updates are applied to msgList on the dispatching thread, and only the
				// adapter refresh is posted to the UI thread.
				MsgItem updateItem = (MsgItem) event.getObject();
				updateMsgList(updateItem.getContextId(), updateItem
						.getPacketID(), updateItem.getMsgState(), updateItem
						.getMsgTime(), updateItem.isMixImageSuccess(),
						updateItem.getContent());
				notifyAdapterData();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateChatDaoAndUIForImageFail(MsgItem item) {
		// Marks one message as failed in msgList, then in storage, using the same MIX and non-MIX
		// split as updateChatDaoAndUIForFail, and refreshes the list.
		updateMsgList(item.getContextId(), item.getPacketID(),
				MsgState.FAIL, item.getMsgTime(), false, "");				
		if (item.getGroupType() == GroupType.MIX) {
			mChatManager.updateChatMixDao(item.getContextId(), MsgState.FAIL
					.value(), item.getMsgTime(), false, "");	
			List<ChatModel> chatList2Mix = mChatManager.getChatDao()
					.getChatListByMixContextId(item.getContextId());
			for (ChatModel model : chatList2Mix) {
				mChatManager.updateChatDaoByMixContextId(model.getId(), item
						.getContextId(), MsgState.FAIL.value(),
						model.getMsgTime(), true, false, "");
			}
		} else {
			mChatManager.updateChatDao(item.getContextId(), item.getPacketID(),
					MsgState.FAIL.value(), item.getMsgTime(), true);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				chatAdapter.notifyDataSetChanged();
				chatListView.setSelection(chatListView.getCount() - 1);
			}
		});
	}

	/**
	 * Searches from the newest end and updates only the first item with the given context ID,
	 * replacing its packet ID, state and time; content becomes thumbnailUrl only when
	 * isMixImageSuccess is true. No match changes nothing.
	 */
	public void updateMsgList(int contextId, int packageId, MsgState state,
			long msgTime, boolean isMixImageSuccess, String thumbnailUrl) {
		for (int i = msgList.size() - 1; i >= 0; i--) {
			MsgItem msgItem = msgList.get(i);
			if (msgItem.getContextId() == contextId) {
				msgItem.setPacketID(packageId);
				msgItem.setMsgState(state);
				msgItem.setMsgTime(msgTime);
				if (isMixImageSuccess) {
					msgItem.setContent(thumbnailUrl);
				}
				break;
			}
		}
	}

	@Override
	public void saveImagePath(List<String> list) {
		// Replaces the pending list with the newly picked paths, so earlier picks are not sent
		// again.
		imageList.clear();
		imageList.addAll(list);
		resizeImageList();
		mOtherFunctionLayout.setVisibility(View.GONE);
	}

	private List<String> imageList = new ArrayList<String>();

	public synchronized void resizeImageList() {
		// doInBackground only returns imageList, so resizing and sending happen in onPostExecute
		// on the UI thread, one IMAGE message per picked path, in list order.
		AsyncTask<String, Integer, List<String>> taskImage = new AsyncTask<String, Integer, List<String>>() {
			@Override
			protected List<String> doInBackground(String... params) {
				return imageList;
			}

			@Override
			protected void onPostExecute(List<String> list) {
				super.onPostExecute(list);
				if (list != null) {
					for (String url : list) {
						Log.e(TAG, "图片地址" + url);
						// The resized copy's path, not the original, becomes the message's local
						// path.
						String thumbPath = CommonUtils.resizeAndSaveImg(mContext, url);
						saveAndSendMsg(null, MsgType.IMAGE, thumbPath, "", 0);
					}
				}
			}
		};
		taskImage.execute();
	}

	private UploadInfoModel infoModel = new UploadInfoModel();

	@Override
	public void onSendFailOnClick(MsgItem item) {
		// A resend happens only while the socket is connected; otherwise the tap does nothing.
		if (SocketConnection.getInstance().isConnection()) {
			item.setMsgState(MsgState.SENDING);
			if (item.getGroupType() == GroupType.MIX) {
				mChatManager.updateMixSendState(item.getContextId(),
						MsgState.SENDING.value());
				List<ChatModel> chatList2Mix = mChatManager.getChatDao()
						.getChatListByMixContextId(item.getContextId());
				for (ChatModel model : chatList2Mix) {
					mChatManager.updateChatSendState(model.getId(),
							MsgState.SENDING.value());
				}
			} else {
				mChatManager.updateChatSendState(item.getContextId(),
						MsgState.SENDING.value());
			}
			// Keeps the list where the user tapped instead of scrolling to the bottom on the next
			// notifyAdapterData.
			need2Last = false;
			// An image whose content is already filled in is sent through ChatManager.sendMsg; all
			// other messages go back through this class's sendMsg, which uses the photo or voice
			// parse for media.
			if (item.getContent() != null
					&& !TextUtils.isEmpty(item.getContent())
					&& item.getMsgType() == MsgType.IMAGE) {
				mChatManager.sendMsg(item);
			} else {
				this.sendMsg(item);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					chatAdapter.notifyDataSetChanged();
				}
			});
		}

	}

	private void DialogItem(String[] items, final MsgItem tempItem,
			final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		AlertDialog ad = builder.create();
		ad.setCanceledOnTouchOutside(true);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped row in items; here index 2 copies the text.
				switch (which) {
				case ITEM_DELETE:
					itemDelete(tempItem, position - 1);// 刷新时就不知道为神魔有个1
					break;
				case ITEM_CLEAR:
					itemClear(tempItem);
					break;
				case 2:// 复制
					itemCopy(tempItem);
					break;
				default:
					break;
				}
			}
		};
		builder.setItems(items, listener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void builderItem(String[] items, final MsgItem tempItem,
			final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		AlertDialog ad = builder.create();
		ad.setCanceledOnTouchOutside(true);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// In this menu index 2 forwards and index 3 copies, unlike DialogItem, where index
				// 2 copies.
				switch (which) {
				case ITEM_DELETE:
					itemDelete(tempItem, position - 1);// 刷新时就不知道为神魔有个1
					break;
				case ITEM_CLEAR:
					itemClear(tempItem);
					break;
				case ITEM_COMP:
					itemCopy(tempItem);
					break;
				case ITEM_TRANSMIT:// 转发
					itemTransmit(tempItem);
					break;
				default:
					break;
				}
			}
		};
		builder.setItems(items, listener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// 删除
	@SuppressWarnings("unused")
	private void itemDelete(MsgItem tempItem, int position) {
		// 删除发布成功服务器通知的ID
		List<Integer> msgItemIdList = MyUserUtil.msgItemIdList;
		// Boxing to Integer selects List.remove(Object), so the context ID value is removed rather
		// than the element at that index.
		if (msgItemIdList.size() != 0
				&& msgItemIdList
						.contains(new Integer(tempItem.getContextId()))) {
			msgItemIdList.remove(new Integer(tempItem.getContextId()));
		}
		List<Integer> mixMsgItemIdList = MyUserUtil.mixMsgItemIdList;
		if (mixMsgItemIdList.size() != 0
				&& mixMsgItemIdList
						.contains(new Integer(tempItem.getContextId()))) {
			mixMsgItemIdList.remove(new Integer(tempItem.getContextId()));
		}
		// Deletes from storage before removing the same entry from msgList by its adapter index.
		mChatManager.deleteChatById(tempItem.getGroupType(), tempItem
				.getContextId());
		// position has already been shifted by one by the caller to match msgList's index.
		msgList.remove(position);
		chatAdapter.setList(msgList);
	}

	// 清空
	@SuppressWarnings("deprecation")
	private void itemClear(MsgItem tempItem) {
		// Deletes the whole conversation for this audience, empties the list and sets
		// mChatObItem's packet ID to 0, so the next anchor built by getLastMsgItemTwo has no
		// packet ID.
		mChatManager.deleteChatByAudienceId(tempItem.getContextId(), tempItem
				.getGroupType(), tempItem.getAudienceId(), tempItem
				.getAudienceType().value());
		msgList.clear();
		mChatObItem.setPacketID(0);
		chatAdapter.setList(msgList);
	}

	// 复制
	@SuppressWarnings("deprecation")
	private void itemCopy(MsgItem tempItem) {
		// Below API 11 the older text clipboard gets the trimmed content; newer devices get a
		// ClipData holding the untrimmed content.
		if (HFApplication.SDK_INT < 11) {
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(tempItem.getContent().trim()); // 复制
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("label", tempItem
					.getContent());
			clipboard.setPrimaryClip(clip);
		}
	}

	// 转发
	private void itemTransmit(MsgItem tempItem) {
		Intent intent = new Intent(mContext, HomePageActivity.class);
		// Only the context ID and group type travel to HomePageActivity, together with a global
		// transmit flag and a fromWhereToHomepage value of 2.
		MsgItem msgItemContact = new MsgItem();
		msgItemContact.setContextId(tempItem.getContextId());
		msgItemContact.setGroupType(tempItem.getGroupType());
		intent.putExtra("msg_item_contacts", msgItemContact);
		intent.putExtra("fromWhereToHomepage", 2);
		MyUserUtil.setTansmitMsg(true);
		mContext.startActivity(intent);
	}
}
