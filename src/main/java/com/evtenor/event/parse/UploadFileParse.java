/*
 * Routes upload-related server replies to the handler that owns each upload, using the resource
 * type carried inside each reply. The constructor fetches three singleton handlers and then
 * registers on two event centers. Event 417 arrives through EventCenter at update, and events 420,
 * 415, 414 and 422 arrive through UploadFileEventCenter at uploadFileUpdate. Each case parses the
 * packet body into its own protobuf message and reads its resType. It then forwards the unchanged
 * event to the CLASS_PHOTO, VOICE or BABY_PHOTO handler or, for CHAT_PHOTO, to the matching
 * SendChatPhotoParse objects held in the static maps of MyUserUtil.
 */
package com.evtenor.event.parse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.UploadFileEventCenter;
import com.evtenor.event.UploadFileEventUpdateListener;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.utils.MyUserUtil;

import java.util.Set;

/**
 * 上传文件返回类
 * 
 * 
 */
@SuppressLint("UseSparseArrays")
public class UploadFileParse implements EventUpdateListener,
		UploadFileEventUpdateListener {

	/**
	 * Created once by getInstance; later calls return it and ignore their Context.
	 */
	private static UploadFileParse instance;
	private String TAG = getClass().getSimpleName();
	private PublishPtoParse2 mPublishPtoParse;
	private SendChatVoiceParse mSendChatVoiceParse;
	private PublishBabyPhotoParse mPublishBabyPhotoParse;
	
	
	

	/**
	 * The handlers are fetched before registering, so their fields are set before any reply can be
	 * routed to them.
	 */
	private UploadFileParse(Context context) {
		mPublishPtoParse = PublishPtoParse2.getInstance(context);
		mSendChatVoiceParse = SendChatVoiceParse.getInstance(context);
		mPublishBabyPhotoParse = PublishBabyPhotoParse.getInstance(context);
		EventCenter.addEventUpdateListener((short) 417,
				this);
		UploadFileEventCenter.addEventUpdateListener(
				(short) 420, this);
		UploadFileEventCenter.addEventUpdateListener(
				(short) 415, this);
		UploadFileEventCenter.addEventUpdateListener(
				(short) 414, this);
		UploadFileEventCenter.addEventUpdateListener(
				(short) 422, this);
	}

	public static UploadFileParse getInstance(Context context) {
		if (instance == null) {
			instance = new UploadFileParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		// Only event 417 is handled here; any other ID reaching this listener falls through to
		// default and is ignored.
		switch (event.getId()) {
		case 417:
			Log.e(TAG,"PublishPhotoRes收到了");
			try {
				HfProtocol.PublishPhotoRes res = HfProtocol.PublishPhotoRes
						.parseFrom(((PacketEvent) event).getPacket().getBody());
				// A resType that matches none of the four branches is dropped without logging.
				if (res.getResType() == UploadFileResType.CLASS_PHOTO.value()) {//班级照片
					mPublishPtoParse.parserPublishClassPhotoRes(event);
				} else if (res.getResType() == UploadFileResType.CHAT_PHOTO.value()) {//发送聊天照片
					// PublishPhotoRes identifies a chat-photo upload by clientBatchId, which is
					// compared with each parser's hashCode. Every parser with an equal hash
					// receives the event, and an empty map means none does.
					if (MyUserUtil.sendChatPhotoMap.size() != 0) {
						for (SendChatPhotoParse parse : MyUserUtil.sendChatPhotoMap
								.values()) {
							if (res.getClientBatchId() == parse.hashCode()) {
								parse.parserPublishClassPhotoRes(event);
							}
						}
					}
				} else if (res.getResType() == UploadFileResType.VOICE.value()) {//发送语音
					mSendChatVoiceParse.parserPublishClassPhotoRes(event);
				}else if (res.getResType() == UploadFileResType.BABY_PHOTO.value()) {//发布小孩照片
					mPublishBabyPhotoParse.parserPublishClassPhotoRes(event);
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void uploadFileUpdate(Event event) {
		switch (event.getId()) {
		case 420:
			// Only InvalidProtocolBufferException is caught here, so a body that fails to parse is
			// printed and no handler runs. Other exceptions from a handler reach the caller.
			try {
				HfProtocol.UploadFileRes res = HfProtocol.UploadFileRes
						.parseFrom(((PacketEvent) event).getPacket().getBody());
				if (res.getResType() == UploadFileResType.CLASS_PHOTO.value()) {//班级照片
					mPublishPtoParse.parserUploadFileRes(event);
				} else if (res.getResType() == UploadFileResType.CHAT_PHOTO
						.value()) {//发送聊天照片
					// Chat-photo replies are matched through a string key: clientContext and the
					// parser's hashCode are concatenated, so 12 and 345 give "12345", and the
					// parser is called when that string is a key of chatParseMap. Keys are unique,
					// so each parser is called at most once per reply. If either map is empty, the
					// reply is dropped.
					if (MyUserUtil.sendChatPhotoMap.size() != 0
							&& MyUserUtil.chatParseMap.size() != 0) {
						Set<String> keys = MyUserUtil.chatParseMap.keySet();
						for (String key : keys) {
							for (SendChatPhotoParse parse : MyUserUtil.sendChatPhotoMap
									.values()) {
								if ((String.valueOf(res.getClientContext()) + String
										.valueOf(parse.hashCode()))
										.equals(key)) {
									parse.parserUploadFileRes(event);
								}
							}
						}
					}
				} else if (res.getResType() == UploadFileResType.VOICE.value()) {//发送语音
					mSendChatVoiceParse.parserUploadFileRes(event);
				}else if (res.getResType() == UploadFileResType.BABY_PHOTO.value()) {//发布小孩照片
					mPublishBabyPhotoParse.parserUploadFileRes(event);
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			break;
		// This case and the two that follow differ from event 420 only in the message type parsed
		// and the handler method called; the resType routing and the chat-photo key match are the
		// same.
		case 415:
			try {
				HfProtocol.NotifyTransStatus res = HfProtocol.NotifyTransStatus
						.parseFrom(((PacketEvent) event).getPacket().getBody());
				if (res.getResType() == UploadFileResType.CLASS_PHOTO.value()) {//发送班级照片
					mPublishPtoParse.NotifyTransStatus(event);
				} else if (res.getResType() == UploadFileResType.CHAT_PHOTO
						.value()) {
					if (MyUserUtil.sendChatPhotoMap.size() != 0
							&& MyUserUtil.chatParseMap.size() != 0) {
						Set<String> keys = MyUserUtil.chatParseMap.keySet();
						for (String key : keys) {
							for (SendChatPhotoParse parse : MyUserUtil.sendChatPhotoMap
									.values()) {
								if ((String.valueOf(res.getClientContext()) + String
										.valueOf(parse.hashCode()))
										.equals(key)) {
									parse.NotifyTransStatus(event);
								}
							}
						}
					}
				} else if (res.getResType() == UploadFileResType.VOICE.value()) {//发送语音
					mSendChatVoiceParse.NotifyTransStatus(event);
				}else if (res.getResType() == UploadFileResType.BABY_PHOTO.value()) {//发布小孩照片
					mPublishBabyPhotoParse.NotifyTransStatus(event);
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			break;
		case 414:
			try {
				HfProtocol.NotifyTransComplete res = HfProtocol.NotifyTransComplete
						.parseFrom(((PacketEvent) event).getPacket().getBody());
				if (res.getResType() == UploadFileResType.CLASS_PHOTO.value()) {//发送班级照片
					mPublishPtoParse.NotifyTransComplete(event);
				} else if (res.getResType() == UploadFileResType.CHAT_PHOTO
						.value()) {//发送聊天照片
					if (MyUserUtil.sendChatPhotoMap.size() != 0
							&& MyUserUtil.chatParseMap.size() != 0) {
						Set<String> keys = MyUserUtil.chatParseMap.keySet();
						for (String key : keys) {
							for (SendChatPhotoParse parse : MyUserUtil.sendChatPhotoMap
									.values()) {
								if ((String.valueOf(res.getClientContext()) + String
										.valueOf(parse.hashCode()))
										.equals(key)) {
									parse.NotifyTransComplete(event);
								}
							}
						}
					}
				} else if (res.getResType() == UploadFileResType.VOICE.value()) {//发送语音
					mSendChatVoiceParse.NotifyTransComplete(event);
				}else if (res.getResType() == UploadFileResType.BABY_PHOTO.value()) {//发布小孩照片
					mPublishBabyPhotoParse.NotifyTransComplete(event);
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			break;
		case 422:
			try {
				// CheckBulkRes replies follow the same routing, calling parserCheckBulkRes on the
				// chosen handler.
				HfProtocol.CheckBulkRes res = HfProtocol.CheckBulkRes.parseFrom(((PacketEvent) event)
						.getPacket().getBody());
				if (res.getResType() == UploadFileResType.CLASS_PHOTO.value()) {//发送班级照片
					mPublishPtoParse.parserCheckBulkRes(event);
				} else if (res.getResType() == UploadFileResType.CHAT_PHOTO
						.value()) {//发送聊天照片
					if (MyUserUtil.sendChatPhotoMap.size() != 0
							&& MyUserUtil.chatParseMap.size() != 0) {
						Set<String> keys = MyUserUtil.chatParseMap.keySet();
						for (String key : keys) {
							for (SendChatPhotoParse parse : MyUserUtil.sendChatPhotoMap
									.values()) {
								if ((String.valueOf(res.getClientContext()) + String
										.valueOf(parse.hashCode()))
										.equals(key)) {
									parse.parserCheckBulkRes(event);
								}
							}
						}
					}
				} else if (res.getResType() == UploadFileResType.VOICE.value()) {//发送语音
					mSendChatVoiceParse.parserCheckBulkRes(event);
				}else if (res.getResType() == UploadFileResType.BABY_PHOTO.value()) {//发布小孩照片
					mPublishBabyPhotoParse.parserCheckBulkRes(event);
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

}
