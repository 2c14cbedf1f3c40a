/*
 * Resends chat messages that the local store still holds as unsent, and writes the server's send
 * results back into that store. sendUnSenderMsgs pulls the pending list from ChatManager and
 * passes each item to sendMsg. sendMsg sends text at once, but for image and JSON items it first
 * uploads the local file and sends only from the upload callback. The constructor registers the
 * singleton for events 304, 306 and 275, and update maps each parsed reply onto a stored message
 * state through updateChatDao.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HfFileStorage;
import com.evtenor.utils.HfMessageUtil;
import com.evtenor.utils.res.ResUrlType;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 发送
 *
 */
public class SendUnSendMsgs implements EventUpdateListener {

	private static SendUnSendMsgs instance;
	private ChatManager mChatManager;
	private String TAG = getClass().getSimpleName();

	
	/**
	 * Registration happens here, so replies are handled only after the first getInstance call.
	 */
	private SendUnSendMsgs(Context context) {
		mChatManager = ChatManager.getInstance(context);
		EventCenter.addEventUpdateListener((short) 304, this);//发送单聊
		EventCenter.addEventUpdateListener((short) 306, this);//发送群聊
		EventCenter.addEventUpdateListener((short) 275, this);//发送小孩部条
	}

	/**
	 * Later calls return the existing instance and ignore the Context they are given.
	 */
	public static SendUnSendMsgs getInstance(Context context) {
		if (instance == null) {
			instance = new SendUnSendMsgs(context);
		}
		return instance;
	}
	
	/**
	 * 重新发送信息
	 * @param msgItem
	 */
	private void sendMsg(final MsgItem msgItem) {
		// The type picks the path: TEXT goes straight to ChatManager, IMAGE and JSON upload the
		// file at getVoiceLocalUrl first, and any other type is skipped with no state change.
		MsgType msgType = msgItem.getMsgType();
		switch (msgType) {
		case TEXT:
			mChatManager.sendMsg(msgItem);
			break;
		case IMAGE:
			// The upload carries the context ID, the file extension as r_format, and the file
			// itself. If the file cannot be opened, the FileNotFoundException is printed and the
			// message stays unsent.
			AjaxParams params = new AjaxParams();
					try {
						params.put("content_id",
								String.valueOf(msgItem.getContextId()));
						params.put(
								"r_format",
								HFUtil.getExtensionName(msgItem
										.getVoiceLocalUrl()));
						params.put("fils[]",
								new File(msgItem.getVoiceLocalUrl()));
						HfFileStorage.upLoadFile(ResUrlType.CHAT_PIC_PUT,
								params,
								new HfFileStorage.UploadStatusListener() {
									@Override
									public void onFailed(String error) {

									}

									@Override
									public void onCompleted(String pathUrl) {
										// The upload reply is parsed into a ChatModel whose
										// content replaces the item's content, so the message is
										// sent only after the upload has produced it.
										ChatModel chatModel = HfMessageUtil
												.parseResJson(pathUrl);
										msgItem.setContent(chatModel
												.getMsgContent());
										mChatManager.sendMsg(msgItem);//发送消息
										mChatManager
												.updateChatDaoUrl(chatModel);
									}
								});
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
			break;
		case JSON:
			AjaxParams params1 = new AjaxParams();
					try {
						params1.put("content_id",
								String.valueOf(msgItem.getContextId()));
						params1.put(
								"r_format",
								HFUtil.getExtensionName(msgItem
										.getVoiceLocalUrl()));
						params1.put("fils[]",
								new File(msgItem.getVoiceLocalUrl()));
						HfFileStorage.upLoadFile(ResUrlType.CHAT_VOC_PUT,
								params1,
								new HfFileStorage.UploadStatusListener() {
									@Override
									public void onFailed(String error) {

									}

									@Override
									public void onCompleted(String pathUrl) {
										ChatModel chatModel = HfMessageUtil
												.parseResJson(pathUrl);
										msgItem.setContent(chatModel
												.getMsgContent());
										// The content is then rewritten by msgCmdContentToJson,
										// and the returned item, not msgItem, is what gets sent.
										MsgItem item = HfMessageUtil
												.msgCmdContentToJson(msgItem);
										Log.e(TAG, item.getContent() + "语音");
										mChatManager.sendMsg(item);//发送消息
										mChatManager
												.updateChatDaoUrl(chatModel);
									}
								});
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
			break;
		default:
			break;
		}
	}

	/**
	 * 更新本地库数据
	 * @param isSend 是否发送成功
	 * @param chatId 聊天的id
	 * @param chatMsgId 消息id
	 */
	private void updateChatDao(boolean isSend, int chatId, int chatMsgId,long msgTime,boolean isChatMix) {
		// 更改没有发出去的消息状态
		MsgState msgStates = MsgState.FAIL;
		// The state starts as FAIL, and only a true result turns it into SUCCESS.
		if (isSend) {
			msgStates = MsgState.SUCCESS;
		}
		// The mix branch updates by chatId alone and ignores chatMsgId; the other branch keys the
		// row by both IDs.
		if (isChatMix) {
			mChatManager.updateChatMixDao(chatId, msgStates.value(), msgTime,
					false,"");
		} else {
			mChatManager.updateChatDao(chatId, chatMsgId, msgStates.value(),
					msgTime, false);
		}
	}

	
	/**
	 * 处理信息重启app连接socket后，没有发出去的信息，
	 */
	public void sendUnSenderMsgs() {
		// The list is read on the calling thread and then walked inside a Runnable handed to
		// HFApplication.runOnUiThread, so every sendMsg call, and each upload it starts, runs from
		// that Runnable.
		final List<MsgItem> listMsgItem = mChatManager.getUnSendMsg();
		HFApplication.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (MsgItem msgItem : listMsgItem) {
					Log.e(TAG,"重新发送"+msgItem.getContextId()+"fromId=="+msgItem.getFromId()+"toId=="+msgItem.getToId()+"发送的内容=="+msgItem.getContent());
					sendMsg(msgItem);
				}
			}
		});
	}

	@Override
	public void update(Event event) {
		// The catch around the whole switch absorbs protobuf parse errors and a failed cast to
		// PacketEvent alike, so one bad reply only prints a stack trace.
		try {
			// 遍历事件
			switch (event.getId()) {
			case 306://群聊
				HfProtocol.SendChatMessageRes res = HfProtocol.SendChatMessageRes
						.parseFrom(((PacketEvent) event).getPacket().getBody());
				Log.e(TAG, event.getId() + "CMD_SendGroupMessageRes"
						+ res.getMsgId());
				// Casting to long before multiplying keeps the product from wrapping: a time of
				// 1,500,000,000 becomes 1,500,000,000,000.
				updateChatDao(res.getResult(), res.getContextId(),
						res.getMsgId(),(long)res.getMsgTime() * 1000,false);
				break;
			case 304://单聊
				HfProtocol.SendChatMessageRes chatRes = HfProtocol.SendChatMessageRes
						.parseFrom(((PacketEvent) event).getPacket().getBody());
				Log.e(TAG, "未发消息再次发送结果.,"+event.getId() + "CMD_SendChatMessageRes....."
						+ chatRes.getMsgId()+"contextId.."+chatRes.getContextId()+"状态："+chatRes.getResult());
				updateChatDao(chatRes.getResult(), chatRes.getContextId(),
						chatRes.getMsgId(),(long)chatRes.getMsgTime()*1000,false);
				break;
			case 275://小孩网条返回
				HfProtocol.MulticastMessageRes chatMixRes = HfProtocol.MulticastMessageRes
						.parseFrom(((PacketEvent) event).getPacket().getBody());
				List<HfProtocol.MulticastMessageRes.ResultItem> resListList = chatMixRes.getResListList();
				// When the reply has result items, the whole context is first marked SUCCESS with
				// msgId -1, and each item then updates its own row with its own result. An empty
				// list updates nothing.
				if(resListList != null && resListList.size() > 0){
					updateChatDao(true, chatMixRes.getContextId(), -1,
							(long)chatMixRes.getMsgTime()*1000,false);
				}
				for (HfProtocol.MulticastMessageRes.ResultItem result : resListList) {
					Log.e(TAG, result.getContextId() + "..用户Id"
							+ result.getMsgId());
					// Every item uses the outer reply's msgTime, not a time of its own.
					updateChatDao(result.getResult(), result.getContextId(), result.getMsgId(),
							(long)chatMixRes.getMsgTime()*1000,false);
					
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
