/*
 * Decides whether a new message gets a status-bar notification and builds its text, sound and tap
 * target. newMessageNotify checks the screen, background state and current chat partner. It sets
 * the shared inApp flag and calls parserAndShowNotification, which chooses sound, ticker text and
 * title and posts through the system NotificationManager. The instance is a lazily created
 * singleton, and sound throttling uses a static last-receive timestamp shared across calls.
 */
package com.evtenor.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.jnxq.activity.R;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;

public class HfNotificationManager implements SharedPrefConstant {

	/**
	 * Lazily created on the first getInstance call; the constructor also fills the static chat
	 * manager.
	 */
	private static HfNotificationManager instance = null;
	private static ChatManager mChatManager;
	private NotificationManager mNotificationManager;

	/**
	 * Values put under FROM_WHERE; showNotification only ever sends IS_FROM_NOTIFY.
	 */
	public static int IS_FROM_CONTANT = 1;// 通知消息,跳到联系人中
	public static int IS_FROM_MSG_LIST = 2;// 通知消息,跳到消息列表中
	public static int IS_FROM_NOTIFY = 3;// 通过通知消息进入聊天窗口

	public static String FROM_WHERE = "from_where_notify";
	public static String IN_APP = "in_app";

	/**
	 * Time of the last single-chat message seen by isSound, used for the one-second sound
	 * throttle.
	 */
	private static long lastReceiveTime = 0;
	/**
	 * Written by newMessageNotify just before showNotification reads it into the intent, so the
	 * order of those calls matters.
	 */
	private boolean inApp = false;

	private HfNotificationManager() {
		mChatManager = ChatManager.getInstance(HFApplication.getContext());
		mNotificationManager = (NotificationManager) HFApplication.getContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
	}

	public static HfNotificationManager getInstance() {
		if (instance == null) {
			instance = new HfNotificationManager();
		}
		return instance;
	}

	/**
	 * 是否播放声音：是否设置提示音，以及单聊消息的提示间隔
	 * 
	 */
	private boolean isSound(MsgItem msgeItem) {
		// A non-zero in-memory setting wins; otherwise the stored "open_the_sound" preference is
		// used, defaulting to 0. A value of 1 means silent.
		boolean issound = true;
		// 是否播放声音
		int iscontainsound = MyUserUtil.getIsSound() != 0 ? MyUserUtil.getIsSound() : (Integer) SpUtils.get(
				HFApplication.getContext(), "open_the_sound", 0);
		if (iscontainsound == 1) {// **不设置提示音
			issound = false;
		} else {
			if (msgeItem.getAudienceType() == AudienceType.SINGLE) {
				long current_time = System.currentTimeMillis();
				// Single chats only sound if at least 1000 ms passed, e.g. messages at 5000, 5500
				// and 6600 ms: sound, silent, sound. The timestamp updates even on silenced ones.
				if (current_time - lastReceiveTime >= 1000) {
					issound = true;
				} else{
					issound = false;
				}
				lastReceiveTime = current_time;
			} else if (msgeItem.getAudienceType() == AudienceType.AUDIENCE_AD){
			}
		}
		return issound;
	}

	/**
	 * 显示通知消息内容
	 * 
	 * @param tag
	 *            跳转 false：聊天界面 true：主页
	 * @param content
	 *            通知栏滚动提示内容
	 * @param sendContent
	 *            通知消息标题
	 * @param issound
	 *            是否有声音
	 */
	private void showNotification(boolean tag, String content, String sendContent, boolean issound, MsgItem msgItem) {
		Context context = HFApplication.getContext();
		Intent i;
		// false opens ChatActivity, true opens HomePageActivity; parserAndShowNotification always
		// passes false.
		if (!tag) {
			i = new Intent(context, ChatActivity.class);
		} else {
			i = new Intent(context, HomePageActivity.class);
		}
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A unique action makes each intent unequal to earlier ones, so FLAG_UPDATE_CURRENT with
		// request code 0 creates a new PendingIntent instead of overwriting the extras of an older
		// one.
		i.setAction(String.valueOf(System.currentTimeMillis()));

		i.putExtra(FROM_WHERE, IS_FROM_NOTIFY);
		i.putExtra(IN_APP, inApp);
		i.putExtra("msgItem", msgItem);
		Log.e("msgitem", "所有的:" + msgItem.getAudienceId() + " " + msgItem.getContextId() + " " + msgItem.getContent() + " "
				+ msgItem.getFromId() + " " + msgItem.getPacketID()+ " " + msgItem.getName()+ " " + msgItem.getToId());

		// notification显示的内容
		Notification notification = new Notification();

		notification.icon = R.drawable.zhx_icon;
		notification.when = System.currentTimeMillis();
		notification.tickerText = content;

		// Silent notifications clear the sound field; defaults are only extended, never reset.
		if (issound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		} else {
			notification.sound = null;
		}

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		PendingIntent contentOption = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentIntent = contentOption;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, sendContent);
		// The context id is the notification id, so a newer message with the same context id
		// replaces the earlier notification.
		mNotificationManager.notify(msgItem.getContextId(), notification);

	}

	/**
	 * 多人的,消息盒里消息,拼接notice(统计发送消息的人的个数和消息个数)
	 * 
	 * @param senderCount
	 *            发消息的人的个数
	 * @param msgCount
	 *            消息条数
	 * @return sring 返回聊天界面notification显示的内容
	 */
	private String multiterNoticeContent(int senderCount, int msgCount, MsgItem msgItem) {
		// Builds "N senders, M messages" text; cmd 2 switches to channel wording and cmd 3 to
		// broadcast wording with no sender count, e.g. senders 2 and messages 5 give "2" + person
		// label + "5" + "条" + message label.
		String noticeCount = "条" + HFApplication.getContext().getString(R.string.msg);// 条消息
		String beSenderPerson = HFApplication.getContext().getString(R.string.sender_count_person);
		String beSenderChann = HFApplication.getContext().getString(R.string.sender_count_chann);
		String type = HFApplication.getContext().getString(R.string.msg_list_broadcast);
		String sender = HFApplication.getContext().getString(R.string.sender_person);

		// 标准格式
		String content = senderCount + beSenderPerson + msgCount + noticeCount;
		if(msgItem.getCmd() == 2){// 频道
			content = senderCount + beSenderChann + msgCount + noticeCount;
		}else if(msgItem.getCmd() == 3){// 广播
			content = type + sender + msgCount + noticeCount;
		}
		return content;
	}

	/**
	 * 解析消息并显示通知
	 * 
	 * @param msgItem
	 */
	private void parserAndShowNotification(MsgItem msgItem) {
		// Called before the texts are built, so the throttle timestamp updates even if building
		// fails later.
		boolean issound = isSound(msgItem);

		int noticeCount = mChatManager.getNotifyMsgCount();
		mChatManager.getNofifySenderCount();
		String noticeContent = null;
		String sendContent = null;

		noticeContent = msgContent(msgItem);
		// Ticker text comes from msgContent and the title from singleNoteiceConte; both fall back
		// to generic text when the name is empty.
		sendContent = singleNoteiceConte(msgItem, noticeCount);

		showNotification(false, noticeContent, sendContent, issound, msgItem);

	}

	/**
	 * 通知信息包括含义: 1.从哪里来的消息(好友/群)(先)
	 * 
	 * 2.什么类型的消息(文字/图片/语音/通知)(后)
	 * 
	 * @param msgItem
	 * @return
	 */
	private String msgContent(MsgItem msgItem) {
		String oneNotice = "1条" + HFApplication.getContext().getString(R.string.msg);
		String defaultContent = HFApplication.getContext().getString(R.string.sender_person);

		String noticeContent = null;
		String name = msgItem.getName();
		MsgType type = msgItem.getMsgType();

		// Type values: 1 text shows the content, 2 image shows a picture tag, 6 JSON branches on
		// cmd; any other type shows the raw content without a name.
		if (name != null && !TextUtils.isEmpty(name)) {
			switch (type.value()) {
			case 1:// 文字
				noticeContent = name + defaultContent + msgItem.getContent();
				break;
		
			case 2: // 图片
				noticeContent = name + defaultContent + HFApplication.getContext().getString(R.string.bracket_picture);
				break;
			// cmd 2 shows name plus "1 message", cmd 3 shows the broadcast label, and any other
			// cmd, including voice, shows the recording tag.
			case 6: // JSON：频道、广播或语音
				if (msgItem.getCmd() == 2)
					noticeContent = msgItem.getName() + defaultContent + oneNotice;
				else if (msgItem.getCmd() == 3){
					noticeContent = HFApplication.getContext().getString(R.string.msg_list_broadcast) + defaultContent + oneNotice;
				}else
				noticeContent = name + defaultContent + HFApplication.getContext().getString(R.string.bracket_record);
				break;
			default: // 其他
				noticeContent = msgItem.getContent();
				break;
			}// switch
		} else {
			// Without a sender name, only the generic new-message string is shown.
			noticeContent = HFApplication.getContext().getString(R.string.news_msg);
		}
		return noticeContent;

	}

	/**
	 * 只接受一个人发送消息,多条 ,不能接受多人发来的消息
	 * 
	 * @param msgItem
	 * @return
	 */
	private String singleNoteiceConte(MsgItem msgItem, int noticeCount) {

		String oneNotice = "1条" + HFApplication.getContext().getString(R.string.msg);
		String defaultContent = HFApplication.getContext().getString(R.string.sender_person);

		String singleNoticeContent = null;
		String name = msgItem.getName();
		String content = msgItem.getContent();
		Log.e("Notification", "Notification:" + msgItem.getName());
		// Image, voice and text get the same wording as the ticker; other JSON cmds and unknown
		// types get "1条" plus the message label.
		if (name != null && !TextUtils.isEmpty(name)) { // 拼多条（或者1条）
			if (msgItem.getMsgType().value() == MsgType.IMAGE.value()) {
				singleNoticeContent = name + defaultContent
						+ HFApplication.getContext().getString(R.string.bracket_picture);
			} else if (msgItem.getMsgType().value() == MsgType.JSON.value()) {
				singleNoticeContent = msgItem.getCmd() == 1 ? name + defaultContent
						+ HFApplication.getContext().getString(R.string.bracket_record) : name + defaultContent
						+ oneNotice;
			} else if(msgItem.getMsgType().value() == MsgType.TEXT.value()){
				singleNoticeContent = name + defaultContent + content;// 文字消息直接显示内容
			}else {
				singleNoticeContent = name + defaultContent + oneNotice;
			}

		} else {
			// An empty name gives "received" plus "1 message".
			String receiveContent = HFApplication.getContext().getString(R.string.receive_person);// 收到
			Log.e("Notification", "NotificationName:"+ name );
			singleNoticeContent = receiveContent + oneNotice; 
		}
		return singleNoticeContent;

	}

	public NotificationManager getNotificationManager() {
		return mNotificationManager;
	}

	public void newMessageNotify(MsgItem msgItem) {
		boolean isscreenon = AppInfoUtil.isScreenOn(HFApplication.getContext());
		boolean inBackground = AppInfoUtil.isApplicationBroughtToBackground(HFApplication.getContext());
		boolean isChatFriend = HfMessageUtil.isChattingWithFriend(String.valueOf(msgItem.getFromId()));
		boolean isChatFriend2 = HfMessageUtil.isChattingWithFriend(String.valueOf(msgItem.getToId()));

		// Screen off or app in background always notifies, with inApp false.
		if (!isscreenon || inBackground) {
			inApp = false;
			parserAndShowNotification(msgItem);
			Log.e("zoumei", "不在界面" + msgItem.getContent());
		} else if (isscreenon && !inBackground && !isChatFriend && !isChatFriend2) {// 不在聊天窗口中
			inApp = true;
			parserAndShowNotification(msgItem);
			Log.e("zoumei", "在界面"+msgItem.getContent());
		}

		// Event 11 is dispatched on every call, whether or not a notification was posted.
		EventCenter.dispatch(new Event((short) 11));
	}

}
