/*
 * Turns incoming protocol chat, history, group and channel messages into MsgItem objects, and
 * builds outgoing voice content. JSON payloads are dispatched on their "cmd" value: 1 is voice, 2
 * is image and 3 is text. Voice items also start a resource download through downRes, which later
 * fills the local path, updates the chat table and dispatches event 9. saveAndNotifyUIChanged
 * stores a sent message, dispatches the same event, registers channels and then hands the item to
 * HfNotificationManager for a possible notification. Helpers also request missing sender or
 * channel info and parse resource JSON into a ChatModel.
 */
package com.evtenor.utils;

import android.text.TextUtils;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.parse.NewRosterParse;
import com.evtenor.event.parse.RosterParse;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.utils.res.ResUrlType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 和消息相关的工具类
 *
 */
public class HfMessageUtil {

	/**
	 * JSON keys shared by the parsers and by msgCmdContentToJson; the value under CMD picks the
	 * branch: 1 voice, 2 image, 3 text.
	 */
	private static final String CMD = "cmd";//消息类型
	private static final String RES_ID = "resId";//语音资源Id
	private static final String VOICE_LENGTH = "voiceLength";//语音时长
	private static final String RES = "res";//图片ID
	private static final String TITLE = "title";//标题
	private static final String URI = "uri";//下载地址
	private static final String CONTENT = "content";//文字内容
	/**
	 * Only parseResJson reads these two keys.
	 */
	private static final String RESOURCE_ID = "resource_id";
	private static final String CONTEN_ID = "content_id";

	public static final String MSG_CONTENT = "content";
	public static final String MSG_VOICE_TIME = "voiceTime";

	public class ChatMsg {

		public ChatMsg(HfProtocol.NotifyChatMessage msg) {
		}

	}

	/*
	 * 解析NotifyChatMessage
	 */
	public static MsgItem parseNotifyChatMessage(HfProtocol.NotifyChatMessage msg) {
		// The type is set before the try, so it survives even when parsing fails; any exception
		// afterwards is printed and the item is returned with only the fields set up to that
		// point.
		MsgItem msgitem = new MsgItem();
		msgitem.setMsgType(MsgType.getType(msg.getMsgType()));

		try {
			if (MsgType.getType(msg.getMsgType()) == MsgType.JSON) {
				JSONObject obj = new JSONObject(msg.getMsgContent());
				// A cmd other than 1, 2 or 3 matches no case: content stays unset, but the common
				// fields below are still filled.
				int cmd = obj.getInt(CMD);
				switch (cmd) {
				case 1:// 语音
					int resId = obj.getInt(RES_ID);// 获得下载资源id

					int len;
					// A missing or non-integer voiceLength falls back to 1 instead of aborting the
					// whole message, e.g. {"cmd":1,"resId":42} gives content "42" and
					// propertyFirst "1".
					try {
						len = obj.getInt(VOICE_LENGTH);// 获得语音时间
					} catch (Exception e) {
						len = 1;
					}
					msgitem.setContent(String.valueOf(resId));
					msgitem.setPropertyFirst(String.valueOf(len));
					msgitem.setCmd(1);

					// Content must already hold the resource id here, because downRes parses it
					// back to an int. false means the downloaded item is not marked to move to the
					// top.
					downRes(msgitem,false);

					break;
				case 2:// 图片
					String id = obj.getString(RES);// 获得图片的唯一标识
					String title = obj.getString(TITLE);// 获得图片的标题
					String uri = obj.getString(URI);// 获得图片的下载uri
					msgitem.setContent(id);
					msgitem.setPropertyFirst(title);
					msgitem.setLocalUrl(uri);
					msgitem.setCmd(2);
					break;

				case 3:// 文字,或其他处理

					String title3 = obj.getString(TITLE);// 获得标题
					String textContent = obj.getString(CONTENT);// 获得文字内容
					msgitem.setPropertyFirst(title3);
					msgitem.setContent(textContent);
					msgitem.setCmd(3);
					break;
				}
			} else {
				msgitem.setContent(msg.getMsgContent());
			}
			msgitem.setAudienceId(String.valueOf(msg.getAudienceId()));
			msgitem.setPacketID(msg.getMsgId());
			msgitem.setFromId(msg.getFromUserId());

			// A failed lookup (null) leaves the name unset; the fields below are still filled.
			ContactUserModel contact = ChatManager.getInstance(HFApplication.getContext()).getContactDao().getContactUserModelByUserId(msg.getFromUserId());
			if (contact != null)
				msgitem.setName(contact.getUserName());
			msgitem.setToId(String.valueOf(msg.getToUserId()));
			// Incoming time is multiplied by 1000, e.g. 1700 becomes 1700000; the L suffix keeps
			// the product in long arithmetic.
			msgitem.setMsgTime(msg.getMsgTime() * 1000L);
			msgitem.setRead(false);
			msgitem.setMsgState(MsgState.SUCCESS);
			// Live one-to-one messages always get SINGLE and GROUP here, whatever the packet says;
			// new messages start unread.
			msgitem.setAudienceType(AudienceType.SINGLE);
			msgitem.setGroupType(GroupType.GROUP);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return msgitem;
	}

	/**
	 * 根据消息内容中的资源id，下载文件
	 * 
	 * @param msgitem
	 * @param state
	 *            是否置顶
	 */
	private static void downRes(final MsgItem msgitem, final boolean state) {
		// IMAGE maps to the picture endpoint and JSON to the voice endpoint; every caller in this
		// class passes a JSON voice item, so the voice endpoint is the one used.
		ResUrlType type = null;
		switch (msgitem.getMsgType()) {
		case IMAGE:
			type = ResUrlType.CHAT_PIC_GET;
			break;
		case JSON:
			type = ResUrlType.CHAT_VOC_GET;
			break;

		default:
			break;
		}
		// Content is the resource id as text, e.g. "42"; a non-numeric value throws
		// NumberFormatException to the caller's catch before any download starts.
		int key = Integer.parseInt(msgitem.getContent());
		HfFileStorage.downLoadRes(type, key, new HfFileStorage.downStatusListener() {
			@Override
			public void onSuccess(File value) {
				// 下载成功后，刷新界面，同时更新db中resid对应的文件路径

				// 将下载文件路径设置为消息的url
				msgitem.setLocalUrl(value.getPath());
				// Runs when the download finishes, after the parser has already returned the item,
				// so the same MsgItem instance is changed later.
				msgitem.setMsgState(MsgState.SUCCESS);

				// The row to update is found by the item's context id; only path and propertyFirst
				// (the voice length) are carried in this partial model.
				ChatModel tempmodel = new ChatModel();
				tempmodel.setId(msgitem.getContextId());
				tempmodel.setLocalPath(value.getPath());
				tempmodel.setPropertyFirst(msgitem.getPropertyFirst());
				// Carries the caller's flag: true from history parsing, false from live messages.
				msgitem.setMoveTop(state);
				ChatManager.getInstance(HFApplication.getContext()).getChatDao().updateVoiceInfo(tempmodel);
				// Event code 9 is the one saveAndNotifyUIChanged also dispatches, with the updated
				// item attached.
				Event event = new Event((short) 9);
				event.setObject(msgitem);
				EventCenter.dispatch(event);
			}

			@Override
			public void onFailure(Exception downx, String strMsg) {

			}
		}, 0, 0);

	}

	public static boolean isChattingWithFriend(String friend) {
		Log.e("HfMessage", "friend==" + friend + "ChatActivity.FRIENDID==" + MyUserUtil.FRIENDID);
		// Empty or null ids never match; otherwise compares with the shared MyUserUtil.FRIENDID.
		if (TextUtils.isEmpty(friend))
			return false;
		return friend.equals(MyUserUtil.FRIENDID);
	}

	/*
	 * 获取用户头像昵称等信息
	 */
	public static void getFromUserInfo(MsgItem Item) {
		// Only senders not yet in the contact table trigger a user-info request and set the
		// refresh flag; known senders cause no work.
		if (!NewRosterParse.getInstance(HFApplication.getContext()).getContactUserModelDao().isInTable(Item.getFromId())) {
			ContactUserModel model = new ContactUserModel();
			model.setUserId(Item.getFromId());
			model.setUserMark(0);
			model.setContextId(true);
			NewRosterParse.getInstance(HFApplication.getContext()).getUserInfoReq(model);
			MyUserUtil.setNeedRefresh(true);
		}
	}
	
	
	/*
	 * 获取频道头像昵称等信息
	 */
	public static void getFromChannelInfo(MsgItem Item) {
		// Same check as getFromUserInfo, but requests channel info and leaves userMark unset.
		if (!NewRosterParse.getInstance(HFApplication.getContext()).getContactUserModelDao().isInTable(Item.getFromId())) {
			ContactUserModel model = new ContactUserModel();
			model.setUserId(Item.getFromId());
			model.setContextId(true);
			NewRosterParse.getInstance(HFApplication.getContext()).getChannelInfoReq(model);
			MyUserUtil.setNeedRefresh(true);
		}
	}

	/*
	 * 解析NotifyChatHistory
	 */
	public static MsgItem parseHistoryChatMessageSingle(HfProtocol.NotifyChatHistory msg) {
		// Differs from the live chat parser: voiceLength has no fallback, text reads no title, the
		// item is marked read, and audience type comes from the packet.
		MsgItem msgitem = new MsgItem();
		msgitem.setMsgType(MsgType.getType(msg.getMsgType()));

		try {
			if (MsgType.getType(msg.getMsgType()) == MsgType.JSON) {
				JSONObject obj = new JSONObject(msg.getMsgContent());

				int cmd = obj.getInt(CMD);
				switch (cmd) {
				case 1:// 语音

					int resId = obj.getInt(RES_ID);// 获得下载语音的标识id
					// A missing voiceLength throws and jumps to the outer catch, so content and
					// every common field below stay unset.
					int len = obj.getInt(VOICE_LENGTH);// 获得下载语音的时间
					msgitem.setContent(String.valueOf(resId));
					msgitem.setPropertyFirst(String.valueOf(len));
					msgitem.setCmd(1);
					// 下载
					downRes(msgitem,true);
					break;
				case 2:// 图片
					String id = obj.getString(RES);// 获得图片的唯一标识
					String title = obj.getString(TITLE);// 获得图片的标题
					String uri = obj.getString(URI);// 获得图片的下载uri
					msgitem.setContent(id);
					msgitem.setPropertyFirst(title);
					msgitem.setLocalUrl(uri);
					msgitem.setCmd(2);
					break;
				case 3:// 文字
					String textContent = obj.getString(CONTENT);// 获得文字内容
					msgitem.setContent(textContent);
					msgitem.setCmd(3);
					break;

				}
			} else {
				msgitem.setContent(msg.getMsgContent());
			}
			msgitem.setAudienceId(String.valueOf(msg.getAudienceId()));
			msgitem.setPacketID(msg.getMsgId());
			msgitem.setFromId(msg.getFromUserId());
			msgitem.setToId(String.valueOf(msg.getToUserId()));
			msgitem.setMsgTime(msg.getMsgTime() * 1000L);
			msgitem.setRead(true);
			msgitem.setMsgState(MsgState.SUCCESS);
			msgitem.setAudienceType(AudienceType.getType(msg.getAudienceType()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgitem;
	}

	/*
	 * 解析NotifyGroupMessage
	 */
	public static MsgItem parseNotifyGroupMessage(HfProtocol.NotifyGroupMessage msg) {
		MsgItem msgitem = new MsgItem();
		msgitem.setMsgType(MsgType.getType(msg.getMsgType()));
		try {
			if (MsgType.getType(msg.getMsgType()) == MsgType.JSON) {
				JSONObject obj = new JSONObject(msg.getMsgContent());
				int cmd = obj.getInt(CMD);
				// Only voice is handled for group JSON; cmd 2 or 3 leaves content unset.
				switch (cmd) {
				case 1:// 语音
					int resId = obj.getInt(RES_ID);// 获得下载语音的标识id
					int len;
					try {
						len = obj.getInt(VOICE_LENGTH);// 获得下载语音的时间
					} catch (Exception e) {
						len = 1;
					}
					msgitem.setContent(String.valueOf(resId));
					msgitem.setPropertyFirst(String.valueOf(len));
					msgitem.setCmd(1);
					// 下载
					downRes(msgitem,false);
					break;

				}
			} else {
				msgitem.setContent(msg.getMsgContent());
			}
			msgitem.setAudienceId(String.valueOf(msg.getAudienceId()));
			msgitem.setPacketID(msg.getMsgId());
			msgitem.setFromId(msg.getFromUserId());
			msgitem.setToId(String.valueOf(msg.getToGroupId()));
			// The display name is the group's name, looked up by target group id; if that lookup
			// throws, the time, state and audience fields below are not set.
			msgitem.setName(ChatManager.getInstance(HFApplication.getContext()).getGroupDao()
					.getRosterGroupById(msg.getToGroupId()).getRosterGroupName());
			msgitem.setMsgTime(msg.getMsgTime() * 1000L);
			msgitem.setRead(false);
			msgitem.setMsgState(MsgState.SUCCESS);
			msgitem.setAudienceType(AudienceType.GROUP);
			msgitem.setGroupType(GroupType.GROUP);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return msgitem;
	}

	// 广播
	public static MsgItem parserNotifyChannelMessage(HfProtocol.NotifyChannelMessage msg) {

		// Channel messages: the channel id serves as both audience id and sender id, and the name
		// comes from the packet.
		MsgItem msgitem = new MsgItem();
		msgitem.setMsgType(MsgType.getType(msg.getMsgType()));
		try {
			if (MsgType.getType(msg.getMsgType()) == MsgType.JSON) {
				JSONObject obj = new JSONObject(msg.getMsgContent());
				int cmd = obj.getInt(CMD);
				switch (cmd) {
				case 1:// 语音
					int resId = obj.getInt(RES_ID);// 获得下载语音的标识id

					// As in history parsing, a missing voiceLength aborts the rest of the parse.
					int len = obj.getInt(VOICE_LENGTH);// 获得下载语音的时间
					msgitem.setContent(String.valueOf(resId));
					msgitem.setPropertyFirst(String.valueOf(len));
					msgitem.setCmd(1);
					downRes(msgitem,false);
					break;
				case 2:// 图片
					String id = obj.getString(RES);// 获得图片的唯一标识
					String title = obj.getString(TITLE);// 获得图片的标题
					String uri = obj.getString(URI);// 获得图片的下载uri
					msgitem.setContent(id);
					msgitem.setPropertyFirst(title);
					msgitem.setLocalUrl(uri);
					msgitem.setCmd(2);
					break;
				case 3:// 文字
					String title3 = obj.getString(TITLE);// 获得标题
					String textContent = obj.getString(CONTENT);// 获得文字内容
					msgitem.setPropertyFirst(title3);
					msgitem.setContent(textContent);
					msgitem.setCmd(3);
					break;

				}
			} else {
				msgitem.setContent(msg.getMsgContent());
			}
			msgitem.setName(msg.getChannelName());
			msgitem.setAudienceId(String.valueOf(msg.getChannelId()));
			msgitem.setPacketID(msg.getMsgId());
			msgitem.setFromId(msg.getChannelId());
			msgitem.setToId(String.valueOf(msg.getToUserId()));
			msgitem.setMsgTime(msg.getMsgTime() * 1000L);
			msgitem.setRead(false);
			msgitem.setMsgState(MsgState.SUCCESS);
			msgitem.setAudienceType(AudienceType.AUDIENCE_AD);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgitem;
	}

	/**
	 * 发送出消息，保存db，然后通知UI，刷新界面
	 * 
	 * @param msgitem
	 */
	public static void saveAndNotifyUIChanged(MsgItem msgitem) {
		// Notifications and listeners receive the item returned by saveSendMsg, not the argument.
		MsgItem item = ChatManager.getInstance(HFApplication.getContext()).saveSendMsg(msgitem);
		Event event = new Event((short) 9);
		event.setObject(item);
		EventCenter.dispatch(event);
		// Voice items (cmd 1) skip channel registration; a NullPointerException from either check
		// is logged and does not stop the notification below.
		if (item.getMsgType() == MsgType.JSON && item.getCmd() != 1) {
			try {
			RosterParse.getInstance(HFApplication.getContext()).checkAndAddChannel(item);
			NewRosterParse.getInstance(HFApplication.getContext()).checkAndAddChannel2User(item);
			}catch (NullPointerException e) {
				Log.e("HfMessageUtil", "遇到空指针了,这条消息有问题");
			}
		}
		
		// Runs after the save and the event dispatch, whatever the message type.
		HfNotificationManager.getInstance().newMessageNotify(item);
	}
	
	/**
	 * 语音消息：由上传后的资源id（content）和语音时长（propertyFirst）生成json内容，
	 * 返回用于发送的副本，原消息不变
	 */
	public static MsgItem msgCmdContentToJson(MsgItem msgItem) {
		// Builds a field-by-field copy so the caller's item keeps its plain resource id and
		// length.
		MsgItem item = new MsgItem(msgItem.getContextId(), msgItem.getFromId(), msgItem.getToId(),
				msgItem.getPacketID(), msgItem.getName(), msgItem.getMsgType(), msgItem.getContent(),
				msgItem.getAvaterUrl(), msgItem.getLocalUrl(), msgItem.getPropertyFirst(), msgItem.getMsgTime(),
				msgItem.getAudienceType(), msgItem.getGroupType(), msgItem.getMsgState(), msgItem.isRead(),
				msgItem.getListItem());
		item.setAudienceId(msgItem.getAudienceId());
		item.setCmd(msgItem.getCmd());
		try {
			JSONObject obj = new JSONObject();
			// Example: content "42" and propertyFirst "5" give
			// {"cmd":1,"resId":42,"voiceLength":5}. If either parse fails, the copy keeps the
			// original content.
			obj.put(CMD, 1);
			obj.put(RES_ID, Integer.parseInt(msgItem.getContent()));
			obj.put(VOICE_LENGTH, Integer.parseInt(msgItem.getPropertyFirst()));
			item.setContent(obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/*
	 * 解析resjson
	 */
	public static ChatModel parseResJson(String resjson) {
		// Returns an empty model on malformed JSON.
		ChatModel model = new ChatModel();
		try {
			JSONObject obj = new JSONObject(resjson);
			// content_id arrives as a string and is parsed to int; a non-numeric value throws
			// NumberFormatException out of this method, since only JSONException is caught.
			model.setId(Integer.parseInt(obj.getString(CONTEN_ID)));
			model.setMsgContent(obj.getString(RESOURCE_ID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}
}
