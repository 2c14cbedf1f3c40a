/*
 * Keeps the local chat store, the socket protocol and the UI in step for outgoing messages,
 * through one process-wide instance built over shared DAOs. A send first goes through saveSendMsg
 * or saveUiMsg, which writes rows and assigns the contextId, and then through sendMsg, which
 * records that id as in flight and builds a protobuf packet for the socket. Server replies and
 * upload or disconnect notices come back through update, which clears the in-flight ids and passes
 * results to updateChatDaoAndUI. That method rewrites row state and time and dispatches event 59
 * carrying a small MsgItem. The read methods turn stored rows back into MsgItem lists, with failed
 * messages moved to the end.
 */
package com.evtenor.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ChatMixModel;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.dao.model.RosterGroupModel;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.model.ComparatorMsgItem;
import com.evtenor.model.ComparatorMsgItemId;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.HfMessageUtil;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The annotation silences the lint warning for the explicit new Integer(...) calls; those boxed
 * objects make List.remove pick the remove-by-value overload.
 */
@SuppressLint("UseValueOf")
public class ChatManager implements EventUpdateListener {
	/**
	 * The log tag is the runtime simple class name, so a subclass would log under its own name.
	 */
	private String TAG = this.getClass().getSimpleName();
	/**
	 * All five DAOs are fetched once in the private constructor and then shared by every call,
	 * including callers that use the getters below.
	 */
	private ChatDao chatDao;
	private RosterDao rosterDao;
	private ChatMixDao mixDao;
	private RosterGroupDao groupDao;
	private ContactUserModelDao contactUserDao;
	/**
	 * The single lazily created instance that getInstance returns.
	 */
	private static ChatManager instance;

	/**
	 * Double-checked creation: the unsynchronized null test skips the lock once the instance
	 * exists, and the second test inside the lock stops two racing threads from both constructing.
	 * The Context is used only on the first successful call; later calls ignore their argument.
	 */
	public static ChatManager getInstance(Context context) {
		if (instance == null) {
			synchronized (ChatManager.class) {
				if (instance == null) {
					instance = new ChatManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Obtains the DAOs and subscribes this object to seven event ids. update switches on exactly
	 * these ids, so adding a case there also needs a registration here.
	 */
	private ChatManager(Context context) {
	    chatDao = DaoFactory.getChatDao(context);
	    rosterDao = DaoFactory.getRosterDao(context);
	    mixDao = DaoFactory.getChatMixDao(context);
	    groupDao=DaoFactory.getRosterGroupDao(context);
	    contactUserDao= AppBaseDaoFactory.getContactUserDao(context);
		// 304 and 306 are answered with SendChatMessageRes bodies, and 275 with a
		// MulticastMessageRes body. These are the replies to packets 303, 305 and 274 sent below.
		EventCenter.addEventUpdateListener(
				(short) 304, this);

		EventCenter.addEventUpdateListener(
				(short) 306, this);

		EventCenter.addEventUpdateListener((short) 275, this);

		EventCenter.addEventUpdateListener(
				(short) 55, 
				this);

		EventCenter.addEventUpdateListener(
				(short) 56,
				this);

		EventCenter.addEventUpdateListener(
				(short) 30,
				this);

		EventCenter.addEventUpdateListener(
				(short) 60,
				this);
	}
    /**
     * 跟新界面的内容
     * @param success 是否成功
     * @param contextId
     * @param packetId
     * @param msgTime
     * @param isMix 是否为混合组
     */
	public void updateChatDaoAndUI(boolean success, int contextId,int packetId, long msgTime, boolean isMix) {
		// Takes a server verdict for one sent message, or a forced failure, and applies it both to
		// the UI through event 59 and to storage. For a mix message the mix row and every chat row
		// linked to it by mixContextId get the state and time; otherwise only the single chat row
		// is updated.
		Log.e(TAG, "\u8d70\u7684\u662f\u6211\u554a1111111111111111111"+TAG);
		// Any result that is not success becomes FAIL, so there is no third outcome here. SENDING
		// is set only by updateMixChatDaoAndUIForImageSuccess and sendTansmitMsg.
		MsgState state = MsgState.FAIL;// 失败
		if (success) {
			state = MsgState.SUCCESS;// 成功
		}
		// 设置修改dialog 的UI界面

		Event event = new Event((short) 59);
		// The UI event is dispatched before any database write, so listeners see the new state
		// even if a later DAO call throws.
		event.setObject(data2Msg(contextId,packetId,state,msgTime, false, ""));// 更新dialog
		EventCenter.dispatch(event);
		// The mix branch does not write packetId; the disconnect handlers pass -1 for it.
		if(isMix){//如果是图片的混合组消息
			// 更新各个相关表的msg的状态及时间
			updateChatMixDao(contextId, state.value(), msgTime, false, "");
			// 根据mixcontextId查出被合并的list
			List<ChatModel> list = getChatDao()
					.getChatListByMixContextId(contextId);
			// Each member row gets the mix row's state and time, not a result of its own.
			// Per-recipient results are applied separately by the 275 handler.
			for (ChatModel chatModel : list) {
				// 更新各个相关表的msg的状态及时间
				updateChatDaoByMixContextId(chatModel.getId(), contextId, state.value(), msgTime, true, false, "");
			}
		}else{
			// Non-mix messages are matched by their own contextId, which is the chat row id that
			// saveSendMsg assigned.
			updateChatDao(contextId, packetId, state.value(), msgTime, true);
		}

	}

	/**
	 * Builds a MsgItem carrying only contextId, packetId, state, time, the mix-image flag and
	 * content, as the payload of event 59. The other MsgItem fields stay at their defaults.
	 */
	private MsgItem data2Msg(int contextId,int packetId,MsgState state,long msgTime,boolean mixImageSuccess,String content){
		MsgItem item=new MsgItem();
		item.setContextId(contextId);
		item.setPacketID(packetId);
		item.setMsgState(state);
		item.setMsgTime(msgTime);
		item.setMixImageSuccess(mixImageSuccess);
		item.setContent(content);
		return item;

	}

	/**
	 * Writes a partial ChatModel holding only id, packetId, state and time; which columns
	 * updateSendState writes from it is decided inside ChatDao.
	 */
	public void updateChatDao(int id,int packetId, int msgState,
			long msgTime,boolean success) {
		ChatModel model = new ChatModel();
		model.setId(id);
		model.setPacketId(packetId);
		model.setMsgState(msgState);
		model.setMsgTime(msgTime);
		// The last argument is false, so the stored message content is not part of this update.
		chatDao.updateSendState(model,success,false);
	}

	/**
	 * Used after an upload finishes, to store the new content for the row whose id is set on the
	 * model.
	 */
	public void updateChatDaoUrl(ChatModel model) {
		Log.e(TAG, "ChatModel---------" + model.getMsgContent());
		chatDao.updateSendUrl(model);
	}

	/**
	 * Updates one chat row that belongs to a mix message. Content is put on the model only when
	 * update is true, and the same flag tells updateSendState to write it.
	 */
	public void updateChatDaoByMixContextId(int id,int mixContextId, int state,
			long msgTime,boolean success,boolean update,String content) {
		ChatModel model=new ChatModel();
		model.setId(id);
		model.setMixContextId(mixContextId);
		model.setMsgState(state);
		model.setMsgTime(msgTime);
		if (update) {
			model.setMsgContent(content);
		}
		chatDao.updateSendState(model,success, update);
	}
	/**
	 * Same as above for the mix row itself, keyed by its id in the mix table.
	 */
	public void updateChatMixDao(int mixContextId, int msgState, long msgTime,
			boolean update,String content) {
		ChatMixModel model=new ChatMixModel();
		model.setId(mixContextId);
		model.setMsgState(msgState);
		model.setMsgTime(msgTime);
		if (update) {
			model.setMsgContent(content);
		}
		mixDao.updateSendState(model,update);
	}
	/**
	 * Records the message's contextId as in flight, then sends it on the protocol that matches its
	 * audience. Ids are added at most once because of the contains check. Mix messages go into
	 * mixMsgItemIdList and all others into msgItemIdList. The reply handlers in update remove them
	 * again, and the disconnect handlers mark whatever is left as failed. An audience type other
	 * than SINGLE or GROUP, including null, sends nothing.
	 */
	public void sendMsg(MsgItem itme){
		AudienceType audienceType = itme.getAudienceType();
		// The id must already be the stored row id, so saveSendMsg has to run before this call.
		if (audienceType == AudienceType.SINGLE) {
			Log.e(TAG, "\u53d1\u9001\u79c1\u804a\u4fe1\u606f");
			//把这条消息的id 添加到标志集合中
			if(!MyUserUtil.msgItemIdList.contains(itme.getContextId())){
				MyUserUtil.msgItemIdList.add(itme.getContextId());
			}
			sendChatMsg(itme);
		} else if (audienceType == AudienceType.GROUP) {
			GroupType groupType = itme.getGroupType();
			// A GROUP item whose group type is anything but MIX, including null, goes to
			// sendGroupMsg.
			if (groupType == GroupType.MIX) {
				Log.e(TAG, "\u53d1\u9001\u6df7\u5408\u7ec4\u4fe1\u606f");
				//把这条消息的id 添加到标志集合中
				if(!MyUserUtil.mixMsgItemIdList.contains(itme.getContextId())){
					MyUserUtil.mixMsgItemIdList.add(itme.getContextId());
				}
				sendMixMsg(itme);
			} else {
				Log.e(TAG, "\u53d1\u9001\u7fa4\u7ec4\u4fe1\u606f");
				//把这条消息的id 添加到标志集合中
				if(!MyUserUtil.msgItemIdList.contains(itme.getContextId())){
					MyUserUtil.msgItemIdList.add(itme.getContextId());
				}
				sendGroupMsg(itme);
			}
		}
	}
	/**
	 * Builds a one-to-one request whose contextId lets the 304 reply be matched back to the local
	 * row. toId must parse as an int, or NumberFormatException propagates to the caller.
	 */
	private void sendChatMsg(MsgItem itme) {
		HfProtocol.SendChatMessageReq.Builder builder = HfProtocol.SendChatMessageReq
				.newBuilder();
		builder.setContextId(itme.getContextId());
		builder.setFromUserId(MyUserUtil.getUserId());
		builder.setToUserId(Integer.parseInt(itme.getToId()));
		builder.setMsgContent(itme.getContent());
		builder.setMsgType(itme.getMsgType().value());
		Packet packet = new Packet((short) 303);
		packet.setBody(builder.build().toByteArray());
		// The packet is dispatched locally as a PacketEvent before it is written to the socket, so
		// local listeners see each outgoing packet first.
		EventCenter.dispatch(new PacketEvent(packet));
		SocketConnection.getInstance().sendPacket(packet);
	}

	/**
	 * Group counterpart of sendChatMsg: toId is parsed as the group id, and the 306 reply is
	 * matched by contextId.
	 */
	private void sendGroupMsg(MsgItem itme) {
		HfProtocol.SendGroupMessageReq.Builder builder = HfProtocol.SendGroupMessageReq
				.newBuilder();
		builder.setContextId(itme.getContextId());
		builder.setFromUserId(MyUserUtil.getUserId());
		builder.setToGroupId(Integer.parseInt(itme.getToId()));
		builder.setMsgContent(itme.getContent());
		builder.setMsgType(itme.getMsgType().value());
		Packet packet = new Packet((short) 305);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
		SocketConnection.getInstance().sendPacket(packet);
	}

	/**
	 * Sends one multicast packet for a mix message. The top-level contextId is the mix row id, and
	 * each ToUser entry carries that recipient's own chat row id, so the 275 reply can report a
	 * result per recipient.
	 */
	private void sendMixMsg(MsgItem itme) {
		HfProtocol.MulticastMessageReq.Builder builder = HfProtocol.MulticastMessageReq
				.newBuilder();
		builder.setFromUserId(MyUserUtil.getUserId());
		builder.setContextId(itme.getContextId());
		// getListItem must be non-null, and each item's contextId should already have been
		// replaced by saveSendMsg with its chat row id.
		for (MsgItem item : itme.getListItem()) {
			HfProtocol.MulticastMessageReq.ToUser.Builder builder3 = builder.addToUserListBuilder();
			builder3.setContextId(item.getContextId());
			Log.e(TAG, "\u53d1\u9001\u591a\u5f20\u56fe\u7247\u554a" + item.getContextId());
			builder3.setUserId(Integer.parseInt(item.getToId()));
		}
		builder.setMsgContent(itme.getContent());
		builder.setMsgType(itme.getMsgType().value());
		Packet packet = new Packet((short) 274);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
		SocketConnection.getInstance().sendPacket(packet);
	}
    /**
     * 发送转发消息
     */
	public void sendTansmitMsg(MsgItem Origitem,MsgItem item){
       //如果是混合组消息就特殊处理,从混合组数据库中取数据
		if (Origitem.getGroupType()!=null&&Origitem.getGroupType()==GroupType.MIX) {
			// The original's content, type and media path are reread from storage instead of
			// copied from Origitem. Mix originals come from the mix table, whose path field is
			// voicePath, and all others from the chat table's localPath.
			ChatMixModel cModel=mixDao.getMixChatById(Origitem.getContextId());
			item.setContent(cModel.getMsgContent());
			item.setMsgType(MsgType.getType(cModel.getMsgType()));
			item.setMsgState(MsgState.SENDING);
			item.setVoiceLocalUrl(cModel.getVoicePath());
		}else{
			ChatModel cModel=chatDao.getChatById(Origitem.getContextId());
			item.setContent(cModel.getMsgContent());
			item.setMsgType(MsgType.getType(cModel.getMsgType()));
			item.setMsgState(MsgState.SENDING);
			item.setVoiceLocalUrl(cModel.getLocalPath());
		}
		// A forwarded message counts as read and is stamped with the current time in milliseconds.
		item.setRead(true);
		item.setMsgTime(System.currentTimeMillis());
		// The save assigns a new contextId, which sendMsg then tracks as in flight. Without it the
		// forward would reuse the original's id.
		item=saveSendMsg(item);
		// The flag records whether the message being sent now is a mix message. It is set before
		// sendMsg, so code reacting to the send can read it.
		if (item.getAudienceType()==AudienceType.GROUP&&item.getGroupType()==GroupType.MIX) {
			MyUserUtil.setTansmitMixMsg(true);
		}else{
			MyUserUtil.setTansmitMixMsg(false);
		}
		// item must already have its audience type, group type and recipients set by the caller;
		// only content, type, state, path, read flag and time are filled in here.
		sendMsg(item);
	}

	/**
	 * 存储消息到数据库,并返回一份用于界面显示的副本
	 */
	public MsgItem saveUiMsg(MsgItem item) {
		// The stored item gets its new contextId and is then copied, so the caller receives a
		// separate object for display; later edits to it leave the saved item alone.
		item = saveSendMsg(item);
		MsgItem item2 = new MsgItem(item.getContextId(), item.getFromId(),
				item.getToId(), item.getPacketID(), item.getName(),
				item.getMsgType(), item.getContent(), item.getAvaterUrl(),
				item.getLocalUrl(),item.getPropertyFirst(), item.getMsgTime(), item.getAudienceType(),
				item.getGroupType(), item.getMsgState(), item.isRead(),
				item.getListItem());
		// audienceId is set after construction because it is not passed to the constructor.
		item2.setAudienceId(item.getAudienceId());
		return item2;
	}

	/**
	 * 存储发送的数据,只存储不做任何操作 不会添加到界面的list中
	 */
	public MsgItem saveSendMsg(MsgItem item) {
		// A mix message writes one mix row plus one chat row per recipient, and the chat rows link
		// back through mixContextId.
		if (item.getAudienceType() == AudienceType.GROUP&& item.getGroupType() == GroupType.MIX) {
			// Recipients are sorted before joining so that the same set gives the same key string;
			// getChatList and deleteChatByAudienceId look mix rows up by this string.
			ComparatorMsgItemId compar = new ComparatorMsgItemId();
			Collections.sort(item.getListItem(), compar);
			// sb gathers recipient ids and sb2 their names, with commas only between entries. For
			// ids 12 and 34 named A and B this gives "12,34" and "A,B"; an empty list gives two
			// empty strings.
			StringBuilder sb = new StringBuilder();
			StringBuilder sb2 = new StringBuilder();
			for (int i = 0; i < item.getListItem().size(); i++) {
				MsgItem msgItem = item.getListItem().get(i);
				sb.append(msgItem.getToId());
				sb2.append(msgItem.getName());
				if (i != item.getListItem().size() - 1) {
					sb.append(",");
					sb2.append(",");
				}
			}
			// The joined id string is passed for two constructor parameters. The names string is
			// stored alongside, and getMessageList and getUnSendMsg later split both on commas by
			// position.
			ChatMixModel mixModel = new ChatMixModel(
					item.getFromId(), sb.toString(), sb.toString(),
					sb2.toString(), item.getAudienceType().value(),
					item.getMsgTime(), item.getContent(), item.getMsgType()
							.value(),item.getPropertyFirst(),item.getVoiceLocalUrl(),item.getMsgState().value());
			mixModel.setCmd(item.getCmd());
			// The new mix row id becomes the item's contextId, which sendMixMsg sends as the
			// top-level id.
			int mixContextId = mixDao.addChatMixModel(mixModel);
			item.setContextId(mixContextId);
			ChatModel model;
			for (int i = 0; i < item.getListItem().size(); i++) {
				MsgItem msgItem = item.getListItem().get(i);
				// Each recipient row is stored as a SINGLE conversation whose audience and
				// destination are both the recipient id, with the current user as sender. A toId
				// that is not numeric throws NumberFormatException out of this method.
				model = new ChatModel(msgItem.getPacketID(), Integer.parseInt(msgItem.getToId()), MyUserUtil.getUserId(), Integer.parseInt(msgItem.getToId()), AudienceType.SINGLE.value(),
						item.getMsgTime(), item.getContent(), item.getMsgType().value(), item.getMsgState().value(),item.isRead(),item.getPropertyFirst(),item.getVoiceLocalUrl());
				model.setCmd(item.getCmd());
				// This link lets updateChatDaoAndUI and updateMixChatDaoAndUIForImageSuccess find
				// every member row of the mix.
				model.setMixContextId(mixContextId);
				int chatId = chatDao.addChatModel(model);
				// The recipient item's contextId becomes its chat row id, which sendMixMsg sends
				// in ToUser.
				msgItem.setContextId(chatId);
			}
		} else {
			// An empty or null audienceId is stored as "0" so the parse below does not fail on it.
			if (TextUtils.isEmpty(item.getAudienceId())) {
				item.setAudienceId("0");
			}
			ChatModel model;
			// If audienceId or toId is not numeric, the exception is caught here, no row is
			// written and the item comes back with its contextId unchanged.
			try {
				model = new ChatModel(item.getPacketID(),Integer.parseInt(item.getAudienceId()), item.getFromId(),
						Integer.parseInt(item.getToId()),
						item.getAudienceType().value(), item.getMsgTime(),
						item.getContent(), item.getMsgType().value(), item
								.getMsgState().value(), item.isRead(),item.getPropertyFirst(),item.getVoiceLocalUrl());
				model.setCmd(item.getCmd());
				int id = chatDao.addChatModel(model);
				item.setContextId(id);
			} catch (NumberFormatException e) {
			}

		}
		// Returns the same object it was given, now carrying the assigned ids.
		return item;
	}

	/**
	 * These three methods pass straight through to ChatDao's notification counters.
	 */
	public int getNofifySenderCount() {
		return chatDao.getNofifySenderCount();
	}

	public int getNotifyMsgCount() {
		return chatDao.getNotifyMsgCount();
	}

	public void resetNotifyCount() {
		chatDao.resetNotifyCount();
	}

	public RosterGroupDao getGroupDao() {
		return groupDao;
	}

	public RosterDao getRosterDao() {
		return rosterDao;
	}

	public ChatDao getChatDao() {
		return chatDao;
	}

	/**
	 * Loads a conversation as display items, with failed messages moved after all others and
	 * relative order kept within each part. For example, states SUCCESS, FAIL, SENDING come back
	 * as SUCCESS, SENDING, FAIL. Any exception along the way, such as a failed parse, returns null
	 * instead of a list. This variant passes the item's msgTime to ChatDao.getChatList.
	 */
	public LinkedList<MsgItem> getChatList(MsgItem item) {
		try {
			LinkedList<MsgItem> list = new LinkedList<MsgItem>();
			LinkedList<MsgItem> listError = new LinkedList<MsgItem>();
			// Mix conversations are looked up by the recipients' toIds joined in the current list
			// order. The list must be in the order saveSendMsg sorted it into, or the key will not
			// match: "12,34" and "34,12" are different keys.
			if (item.getAudienceType() == AudienceType.GROUP && item.getGroupType() == GroupType.MIX) {
				listError.clear();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < item.getListItem().size(); i++) {
					sb.append(item.getListItem().get(i).getToId());
					if (i != item.getListItem().size() - 1) {
						sb.append(",");
					}
				}
				// The cast requires the DAO to return a LinkedList; any other List type throws
				// ClassCastException, which ends in the null return.
				LinkedList<ChatMixModel> models = (LinkedList<ChatMixModel>) mixDao.getChatList(sb.toString());
				for (int i = 0; i < models.size(); i++) {
					ChatMixModel model = models.get(i);
					MsgItem chatItem = new MsgItem(
							model.getFromId(),
							sb.toString(),
							model.getAudienceId(),
							-1,
							model.getMixNames(),
							MsgType.getType(model.getMsgType()),
							model.getMsgContent(),
							null,
							model.getVoicePath(),
							model.getPropertyFirst(),
							model.getMsgTime(),
							AudienceType.getType(model.getSenderType()),
							GroupType.MIX,
							MsgState.getType(model.getMsgState()),
							true,item.getListItem());
					chatItem.setContextId(model.getId());
					// The split into two lists is what moves failed items to the end.
					if (chatItem.getMsgState() == MsgState.FAIL) {
						listError.add(chatItem);
					} else {
						list.add(chatItem);
					}
				}
				// Appending at list.size() is the same as add, so the failed items keep their
				// stored order.
				for (int i = 0; i < listError.size(); i++) {
					list.add(list.size(), listError.get(i));
				}

			} else {
				listError.clear();
				// Both roster lookups run once, before the loop, and are reused for every row.
				RosterModel toRoster = rosterDao.getRosterByUserId(Integer
						.parseInt(item.getToId()));
				RosterModel fromRoster = rosterDao.getRosterByUserId(item
						.getFromId());
				// toId and audienceId must parse as ints.
				LinkedList<ChatModel> models = (LinkedList<ChatModel>) chatDao.getChatList(
						Integer.parseInt(item.getAudienceId()), item
								.getAudienceType().value(), item.getMsgTime());
				for (int i = 0; i < models.size(); i++) {
					ChatModel model = models.get(i);
					RosterModel roster = null;
					// A row whose audienceId equals the sender's user id shows the sender's roster
					// name and icon; every other row shows the recipient's.
					if (model.getAudienceId() == fromRoster.getUserId()) {
						roster = fromRoster;
					} else {
						roster = toRoster;
					}
					MsgItem chatItem = new MsgItem(model.getFromId()
							, String.valueOf(model.getToId()), String.valueOf(model.getAudienceId()), model.getPacketId(), roster.getName(),
							MsgType.getType(model.getMsgType()), model.getMsgContent(), roster.getIconUrl(),
							model.getLocalPath(),model.getPropertyFirst(), model.getMsgTime(), AudienceType.getType(model.getSenderType())
							, item.getGroupType(), MsgState.getType(model.getMsgState()), model.isRead(), null);
					chatItem.setContextId(model.getId());
					chatItem.setCmd(model.getCmd());
					if (chatItem.getMsgState() == MsgState.FAIL) {
						listError.add(chatItem);
					} else {
						list.add(chatItem);
					}
				}
				for (int i = 0; i < listError.size(); i++) {
					list.add(list.size(), listError.get(i));
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Same as getChatList except that msgTime is not passed to ChatDao.getChatList, so the DAO's
	 * two-argument query decides which rows come back.
	 */
	public LinkedList<MsgItem> getChatListTwo(MsgItem item) {
		try {
			LinkedList<MsgItem> list = new LinkedList<MsgItem>();
			LinkedList<MsgItem> listError = new LinkedList<MsgItem>();
			if (item.getAudienceType() == AudienceType.GROUP && item.getGroupType() == GroupType.MIX) {
				listError.clear();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < item.getListItem().size(); i++) {
					sb.append(item.getListItem().get(i).getToId());
					if (i != item.getListItem().size() - 1) {
						sb.append(",");
					}
				}
				LinkedList<ChatMixModel> models = (LinkedList<ChatMixModel>) mixDao.getChatList(sb.toString());
				for (int i = 0; i < models.size(); i++) {
					ChatMixModel model = models.get(i);
					MsgItem chatItem = new MsgItem(
							model.getFromId(),
							sb.toString(),
							model.getAudienceId(),
							-1,
							model.getMixNames(),
							MsgType.getType(model.getMsgType()),
							model.getMsgContent(),
							null,
							model.getVoicePath(),
							model.getPropertyFirst(),
							model.getMsgTime(),
							AudienceType.getType(model.getSenderType()),
							GroupType.MIX,
							MsgState.getType(model.getMsgState()),
							true,item.getListItem());
					chatItem.setContextId(model.getId());
					if (chatItem.getMsgState() == MsgState.FAIL) {
						listError.add(chatItem);
					} else {
						list.add(chatItem);
					}
				}
				for (int i = 0; i < listError.size(); i++) {
					list.add(list.size(), listError.get(i));
				}

			} else {
				listError.clear();
				RosterModel toRoster = rosterDao.getRosterByUserId(Integer
						.parseInt(item.getToId()));
				RosterModel fromRoster = rosterDao.getRosterByUserId(item
						.getFromId());
				LinkedList<ChatModel> models = (LinkedList<ChatModel>) chatDao.getChatList(
						Integer.parseInt(item.getAudienceId()), item
								.getAudienceType().value());
				for (int i = 0; i < models.size(); i++) {
					ChatModel model = models.get(i);
					RosterModel roster = null;
					if (model.getAudienceId() == fromRoster.getUserId()) {
						roster = fromRoster;
					} else {
						roster = toRoster;
					}
					MsgItem chatItem = new MsgItem(model.getFromId()
							, String.valueOf(model.getToId()), String.valueOf(model.getAudienceId()), model.getPacketId(), roster.getName(),
							MsgType.getType(model.getMsgType()), model.getMsgContent(), roster.getIconUrl(),
							model.getLocalPath(),model.getPropertyFirst(), model.getMsgTime(), AudienceType.getType(model.getSenderType())
							, item.getGroupType(), MsgState.getType(model.getMsgState()), model.isRead(), null);
					chatItem.setContextId(model.getId());
					chatItem.setCmd(model.getCmd());
					if (chatItem.getMsgState() == MsgState.FAIL) {
						listError.add(chatItem);
					} else {
						list.add(chatItem);
					}
				}
				for (int i = 0; i < listError.size(); i++) {
					list.add(list.size(), listError.get(i));
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Builds its list the same way as getChatListTwo, using the two-argument ChatDao query.
	 */
	public LinkedList<MsgItem> getChatListThree(MsgItem item) {
		try {
			LinkedList<MsgItem> list = new LinkedList<MsgItem>();
			LinkedList<MsgItem> listError = new LinkedList<MsgItem>();
			if (item.getAudienceType() == AudienceType.GROUP && item.getGroupType() == GroupType.MIX) {
				listError.clear();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < item.getListItem().size(); i++) {
					sb.append(item.getListItem().get(i).getToId());
					if (i != item.getListItem().size() - 1) {
						sb.append(",");
					}
				}
				LinkedList<ChatMixModel> models = (LinkedList<ChatMixModel>) mixDao.getChatList(sb.toString());
				for (int i = 0; i < models.size(); i++) {
					ChatMixModel model = models.get(i);
					MsgItem chatItem = new MsgItem(
							model.getFromId(),
							sb.toString(),
							model.getAudienceId(),
							-1,
							model.getMixNames(),
							MsgType.getType(model.getMsgType()),
							model.getMsgContent(),
							null,
							model.getVoicePath(),
							model.getPropertyFirst(),
							model.getMsgTime(),
							AudienceType.getType(model.getSenderType()),
							GroupType.MIX,
							MsgState.getType(model.getMsgState()),
							true,item.getListItem());
					chatItem.setContextId(model.getId());
					if (chatItem.getMsgState() == MsgState.FAIL) {
						listError.add(chatItem);
					} else {
						list.add(chatItem);
					}
				}
				for (int i = 0; i < listError.size(); i++) {
					list.add(list.size(), listError.get(i));
				}

			} else {
				listError.clear();
				RosterModel toRoster = rosterDao.getRosterByUserId(Integer
						.parseInt(item.getToId()));
				RosterModel fromRoster = rosterDao.getRosterByUserId(item
						.getFromId());
				LinkedList<ChatModel> models = (LinkedList<ChatModel>) chatDao.getChatList(
						Integer.parseInt(item.getAudienceId()), item
								.getAudienceType().value());
				for (int i = 0; i < models.size(); i++) {
					ChatModel model = models.get(i);
					RosterModel roster = null;
					if (model.getAudienceId() == fromRoster.getUserId()) {
						roster = fromRoster;
					} else {
						roster = toRoster;
					}
					MsgItem chatItem = new MsgItem(model.getFromId()
							, String.valueOf(model.getToId()), String.valueOf(model.getAudienceId()), model.getPacketId(), roster.getName(),
							MsgType.getType(model.getMsgType()), model.getMsgContent(), roster.getIconUrl(),
							model.getLocalPath(),model.getPropertyFirst(), model.getMsgTime(), AudienceType.getType(model.getSenderType())
							, item.getGroupType(), MsgState.getType(model.getMsgState()), model.isRead(), null);
					chatItem.setContextId(model.getId());
					chatItem.setCmd(model.getCmd());
					if (chatItem.getMsgState() == MsgState.FAIL) {
						listError.add(chatItem);
					} else {
						list.add(chatItem);
					}
				}
				for (int i = 0; i < listError.size(); i++) {
					list.add(list.size(), listError.get(i));
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取消息的简单列表,用于在dialog 页面显示
	 * @return
	 */
	public synchronized List<MsgItem> getMessageList() throws NullPointerException{
		// Builds the conversation list shown in the dialog: one entry per row from
		// ChatDao.getMessageList, each with its unread count, plus one entry per mix conversation.
		// The combined list is then sorted with ComparatorMsgItem.
		List<MsgItem> list = new ArrayList<MsgItem>();
		List<ChatModel> msgList = chatDao.getMessageList();
		if (msgList != null && msgList.size() != 0) {
			for (ChatModel modle : msgList) {
				// SINGLE and AUDIENCE_AD rows are shown under a contact or roster name; every
				// other sender type is looked up as a roster group.
				if (modle.getSenderType()==AudienceType.SINGLE.value()||modle.getSenderType()==AudienceType.AUDIENCE_AD.value()) {
					Log.e(TAG, "modle.getSenderType()----- == " + modle.getSenderType()+" "+modle.getMsgContent()+" "+modle.getMsgTime()+" "+modle.getAudienceId());
					ContactUserModel contact=contactUserDao.getContactUserModelByUserId(modle.getAudienceId());
					String name = "";
					// Name lookup order: a non-empty contact user name, then the roster entry's
					// name, then an empty string.
					if (contact != null&&!TextUtils.isEmpty(contact.getUserName())) {
						name=contact.getUserName();
					}else if (getRosterDao().getRosterByUserId(modle.getAudienceId())!=null){
						name= getRosterDao().getRosterByUserId(modle.getAudienceId()).getName();
					}
					// "0" is the icon value when there is no contact or the row is AUDIENCE_AD, so
					// only SINGLE rows with a contact get a real icon URL.
					String url="0";
					if (contact!=null&&modle.getSenderType()==AudienceType.SINGLE.value()) {
						url=	contact.getIconUrl();
					}
					MsgItem item = new MsgItem(modle.getFromId(),String.valueOf(modle.getToId()),String.valueOf(modle.getAudienceId()),modle.getPacketId(),name,MsgType.getType(modle.getMsgType()),modle.getMsgContent(),url,modle.getLocalPath(), modle.getPropertyFirst(),modle.getMsgTime(), AudienceType.getType(modle.getSenderType()), null, MsgState.getType(modle.getMsgState()),modle.isRead(),null);
					// The unread count is taken per audience id and sender type, so a person's
					// private chat and a group with the same numeric id are counted apart.
					int count = chatDao.getUnReadCountByAudience(modle.getAudienceId(),modle.getSenderType());
					item.setUnReCount(count);
					item.setCmd(modle.getCmd());
					item.setContextId(modle.getId());
					list.add(item);
				}else{
					// The group's name and group type come from the roster group row, and no icon
					// URL is passed.
					Log.e(TAG, "modle.getSenderType() == AudienceType.GROUP");
					RosterGroupModel modelGroup = groupDao
							.getRosterGroupById(modle.getAudienceId());
					MsgItem item = new MsgItem(
							modle.getFromId(),String.valueOf(modle.getToId()),String.valueOf(modle.getAudienceId()),modle.getPacketId(),
							modelGroup.getRosterGroupName(),
							MsgType.getType(modle.getMsgType()),
							modle.getMsgContent(), null,
							modle.getLocalPath(),modle.getPropertyFirst(),
							modle.getMsgTime(),
							AudienceType.getType(modle.getSenderType()),
							GroupType.getType(modelGroup.getGroupType()),
							MsgState.getType(modle.getMsgState()),modle.isRead(),null);
					int count = chatDao
							.getUnReadCountByAudience(modle.getAudienceId(),
									modle.getSenderType());
					item.setUnReCount(count);
					item.setCmd(modle.getCmd());
					item.setContextId(modle.getId());
					list.add(item);
				}
			}
		}
		// Mix rows are added after the chat rows; the final sort decides where they appear.
		List<ChatMixModel> msgMixList = mixDao.getMessageList();
		if (msgMixList != null) {
			for (ChatMixModel model : msgMixList) {
				List<MsgItem> items = new ArrayList<MsgItem>();
				// toIds and names are split by position. Each recipient item pairs toIds[i] with
				// names[i], so the two joined strings must have the same number of entries.
				String[] toIds = model.getToIds().split(",");
				String[] names = model.getMixNames().split(",");
				for (int i = 0; i < toIds.length; i++) {
					MsgItem item = new MsgItem();
					item.setToId(toIds[i]);
					item.setName(names[i]);
					items.add(item);
				}
				MsgItem item = new MsgItem(
						model.getFromId(),
						model.getToIds(),
						model.getAudienceId(),
						-1,
						model.getMixNames(),
						MsgType.getType(model.getMsgType()),
						model.getMsgContent(),
						null,
						model.getVoicePath(),
						model.getPropertyFirst(),
						model.getMsgTime(),
						AudienceType.getType(model.getSenderType()),
						GroupType.MIX,
						MsgState.getType(model.getMsgState()),true,
						items);
				Log.e(TAG, "modle.getMsgState()"+model.getMsgState());
				item.setContextId(model.getId());
				item.setCmd(model.getCmd());
				// Entries whose toId is null or empty are not added to the list.
				if (item.getToId()==null||TextUtils.isEmpty(item.getToId())) {
				}else{
					list.add(item);
				}
			}
		}

		// Sorting happens only once, after both sources are merged.
		Collections.sort(list, new ComparatorMsgItem());
		return list;
	}
    /**
     * 删除与某个会话对象的聊天记录
     * @param mixType 混合组消息的id
     * @param groupType 组类型
     * @param senderId 会话对象的id
     * @param senderType 发送者的类型
     * @return 是否删除成功
     */
	public boolean deleteChatByAudienceId(int mixType,GroupType groupType,String senderId,int senderType) {
		// Before a conversation's rows are deleted, their ids are taken out of the in-flight
		// lists, so the disconnect handlers in update do not go on to look up rows that are gone.
		if (groupType!=null&&groupType==GroupType.MIX) {
			// For mix conversations senderId is the joined recipient key, such as "12,34", used
			// both to find the rows and as the delete model's audienceId.
			List<Integer> list=MyUserUtil.mixMsgItemIdList;
			if (list.size()!=0) {
				List<ChatMixModel> models =mixDao.getChatList(senderId);
				for (ChatMixModel model : models) {
					// Wrapping the id in an Integer makes remove drop that value. remove(int)
					// would remove by index, so id 3 would take out the fourth element.
					if(list.contains(new Integer(model.getId()))){
						list.remove(new Integer(model.getId()));
					}
				}
			}
			ChatMixModel mModel=new ChatMixModel();
			mModel.setId(mixType);
			mModel.setFromId(0);
			mModel.setToIds("");
			mModel.setAudienceId(senderId);
			mModel.setMixNames("");
			mModel.setMsgTime(0L);
			mModel.setMsgContent("");
			return mixDao.deleteChatMixModel(mModel);
		}
		// For other conversations senderId must parse as an int, or NumberFormatException
		// propagates.
		List<Integer> list=MyUserUtil.msgItemIdList;
		if (list.size()!=0) {
			List<ChatModel> models =chatDao.getChatList(Integer.parseInt(senderId), senderType);
			for (ChatModel model : models) {
				if(list.contains(new Integer(model.getId()))){
					list.remove(new Integer(model.getId()));
				}
			}
		}
		// The return value is ChatDao's report of whether the delete succeeded.
		return chatDao.deleteChatByAudience(Integer.parseInt(senderId), senderType);

	}
    /**
     * 通过消息的id 来删除消息
     * @param id
     * @return
     */
	public boolean deleteChatById(GroupType groupType,long id) {
		// The group type picks the table: MIX ids are mix row ids, and all others are chat row
		// ids.
		if (groupType!=null&&groupType==GroupType.MIX) {
			return mixDao.deleteChatById(id);
		}else{
			return chatDao.deleteChatById(id);
		}

	}

    /**
     * 通过混合组的contextId 来来删除消息
     * @param mixType
     * @return
     */
	public boolean deleteChatByMix(int mixType) {
		// Deletes the chat rows linked by mixContextId; the mix row itself is left in place.
		return chatDao.deleteChatByMixContextId(mixType);
	}

	/**
	 * 改变消息的读取状态
	 * @param senderId
	 * @param senderType
	 */
	public void updateChatDaoReadState(String senderId, int senderType) {
		// A senderId containing a comma is a joined mix key such as "12,34", and its read state is
		// not updated.
		if (!senderId.contains(",")) {
			chatDao.updateUnReadState(senderId, senderType);
		}
	}

    /**
     * 改变消息的发送状态
     * @param contextId 消息的本地id
     * @param msgState 要改变成的状态
     */
	public void updateChatSendState(int contextId, int msgState) {
		// Sets the send state of one chat row by its local id; updateMixSendState below does the
		// same for a mix row.
		chatDao.updateChatSendState(contextId, msgState);
	}
    /**
     * 更新混合组消息的发送状态
     * @param mixType
     * @param msgState
     */
	public void updateMixSendState(int mixType, int msgState) {
		mixDao.updateMixSendState(mixType, msgState);
	}

	public ChatMixDao getMixDao() {
		return mixDao;
	}
    /**
     * 获取未发送的消息
     * @return
     */
	public List<MsgItem> getUnSendMsg() {
		// Turns every unsent chat row, then every unsent mix row, into a MsgItem ready to pass
		// back to sendMsg. Mix items get their recipient list rebuilt from the stored comma-joined
		// ids and names.
		List<MsgItem> list = new ArrayList<MsgItem>();
		List<ChatModel> models = chatDao.getUnSendChatList();
		for (ChatModel model : models) {
			MsgItem item = new MsgItem();
			item.setAudienceType(AudienceType.getType(model.getSenderType()));
			item.setContextId(model.getId());
			item.setFromId(model.getFromId());
			item.setToId(String.valueOf(model.getToId()));
			item.setContent(model.getMsgContent());
			item.setLocalUrl(model.getLocalPath());
			item.setPropertyFirst(model.getPropertyFirst());
			item.setMsgType(MsgType.getType(model.getMsgType()));
			list.add(item);
		}

		// The mix table has no localPath field, so voicePath fills localUrl.
		List<ChatMixModel> mixModels = mixDao.getUnSendChatList();
		for (ChatMixModel model : mixModels) {
			MsgItem item = new MsgItem();
			item.setAudienceType(AudienceType.getType(model.getSenderType()));
			item.setContextId(model.getId());
			item.setFromId(model.getFromId());
			item.setToId(model.getToIds());
			item.setContent(model.getMsgContent());
			item.setLocalUrl(model.getVoicePath());
			item.setPropertyFirst(model.getPropertyFirst());
			item.setMsgType(MsgType.getType(model.getMsgType()));
			List<MsgItem> items = new ArrayList<MsgItem>();
			// As in getMessageList, ids and names are paired by index and must have the same
			// count.
			String[] toIds = model.getToIds().split(",");
			String[] names = model.getMixNames().split(",");
			for (int i = 0; i < toIds.length; i++) {
				MsgItem it = new MsgItem();
				it.setToId(toIds[i]);
				it.setName(names[i]);
				items.add(it);
			}
			item.setListItem(items);
			list.add(item);
		}
		return list;
	}

	public ContactUserModelDao getContactDao() {
		return contactUserDao;
	}

	/**
	 * Dispatches each registered event id. Reply events remove the matching in-flight id and apply
	 * the server's verdict, upload events store the new content and send the message, and events
	 * 30 and 60 mark every message still in flight as failed. Any exception, such as a protobuf
	 * parse failure or a wrong event class, is printed and the event is dropped.
	 */
	@Override
	public void update(Event event) {
		try {
			switch (event.getId()) {
			case 304:
				HfProtocol.SendChatMessageRes sendChatMessageRes = HfProtocol.SendChatMessageRes
						.parseFrom(((PacketEvent) event).getPacket().getBody());
				Log.e(TAG, event.getId() + "CMD_SendChatMessageRes....."
						+ sendChatMessageRes.getMsgId() + "\u53d1\u9001\u72b6\u6001"
						+ sendChatMessageRes.getResult() + "contextId"
						+ sendChatMessageRes.getContextId());
				// Boxed contains and remove match by value; without new Integer, remove would
				// treat the id as a list index.
				if(MyUserUtil.msgItemIdList.contains(sendChatMessageRes.getContextId())){
					MyUserUtil.msgItemIdList.remove(new Integer(sendChatMessageRes.getContextId()));
				}
				// The reply's time is multiplied by 1000 to match the millisecond times stored
				// locally, so 5 becomes 5000. The L suffix keeps the multiplication in long.
				updateChatDaoAndUI(sendChatMessageRes.getResult(), sendChatMessageRes.getContextId(), sendChatMessageRes.getMsgId(), sendChatMessageRes.getMsgTime()*1000L, false);
				break;
			case 275:
				HfProtocol.MulticastMessageRes multicastMessageRes = HfProtocol.MulticastMessageRes
						.parseFrom(((PacketEvent) event).getPacket().getBody());
				// The mix row is marked successful whenever the reply has any results, even if
				// some recipients failed. Each recipient row then gets its own result. For two
				// recipients where one fails, the mix row shows SUCCESS and that recipient's row
				// shows FAIL.
				List<HfProtocol.MulticastMessageRes.ResultItem> list = multicastMessageRes.getResListList();
				// 成功就可以直接做处理了
				if (list != null && list.size() > 0) {
					// 混合组(图片)的状态修改
					updateChatDaoAndUI(true, multicastMessageRes.getContextId(), -1, multicastMessageRes.getMsgTime()*1000L, true);
				}
				// 从消息标识符中删除混合组的那条
				if (MyUserUtil.mixMsgItemIdList.contains(multicastMessageRes.getContextId())) {
					MyUserUtil.mixMsgItemIdList.remove(new Integer(multicastMessageRes.getContextId()));
				}
				// 更新各个个人消息的状态
				for (HfProtocol.MulticastMessageRes.ResultItem item : list) {
					Log.e(TAG, item.getContextId() + "..\u7528\u6237Id" + item.getMsgId());
					// item.getContextId() is the per-recipient chat row id that sendMixMsg put
					// into each ToUser, so each result updates exactly that row.
					updateChatDaoAndUI(item.getResult(), item.getContextId(), item.getMsgId(), multicastMessageRes.getMsgTime()*1000L, false);
				}
				break;
			case 306:
				// The 306 body is parsed with the same message type as the 304 reply, and it is
				// handled the same way.
				HfProtocol.SendChatMessageRes sendGroupMessageRes = HfProtocol.SendChatMessageRes
						.parseFrom(((PacketEvent) event).getPacket().getBody());
				Log.e(TAG, event.getId() + "CMD_SendGroupMessageRes"
						+ sendGroupMessageRes.getMsgId());
				if(MyUserUtil.msgItemIdList.contains(sendGroupMessageRes.getContextId())){
					MyUserUtil.msgItemIdList.remove(new Integer(sendGroupMessageRes.getContextId()));
				}
				updateChatDaoAndUI(sendGroupMessageRes.getResult(), sendGroupMessageRes.getContextId(), sendGroupMessageRes.getMsgId(), sendGroupMessageRes.getMsgTime()*1000L, false);
				break;
				//文件上传完成后更新内容并发送消息
			case 55:
				// The event object must be a MsgItem whose contextId is an existing row id.
				MsgItem msgItem=(MsgItem) event.getObject();
				// Mix messages spread the uploaded content to the mix row and every member row.
				// Other messages only rewrite the content of their own row.
				if (msgItem.getAudienceType()==AudienceType.GROUP&&msgItem.getGroupType()==GroupType.MIX) {
					updateMixChatDaoAndUIForImageSuccess(msgItem);
				}else{
					ChatModel model = new ChatModel();
					model.setId(msgItem.getContextId());
					model.setMsgContent(msgItem.getContent());
					updateChatDaoUrl(model);
				}
				// Storage is updated before the send, so a later reload or unsent-message pass
				// sees the uploaded content.
				sendMsg(msgItem);
				break;
				//socket连接断开时,把所有发送中的消息改成失败
			case 30:
				// Every id still in flight is reported as failed through the normal update path.
				// The ids stay in the lists until a reply or a delete removes them.
				List<Integer> list2=MyUserUtil.msgItemIdList;
				if (list2.size()!=0) {
					for (Integer integer : list2) {
						ChatModel model = getChatDao().getChatById(integer);
						updateChatDaoAndUI(false,model.getId(), model.getPacketId(), model.getMsgTime(),false);
					}
				}
				List<Integer> list3=MyUserUtil.mixMsgItemIdList;
				if (list3.size()!=0) {
					for (Integer integer : list3) {
						// Mix ids are read from the mix table and updated with isMix true, so
						// their member rows fail with them.
						ChatMixModel model = getMixDao().getMixChatById(integer);
						updateChatDaoAndUI(false,model.getId(), -1, model.getMsgTime(),true);
					}
				}
				break;

				//语音上传完成后发送语音消息并更新本地内容
			case 56: {
				// Unlike case 55, the message is sent first and the stored content is updated
				// afterwards. The item sent is the one msgCmdContentToJson returns, while the
				// stored row takes voiceItem's own content.
				MsgItem voiceItem=(MsgItem) event.getObject();
				MsgItem item=HfMessageUtil.msgCmdContentToJson(voiceItem);
				Log.e(TAG, item.getContent()+"\u8bed\u97f3");
				sendMsg(item);
				ChatModel model = new ChatModel();
				model.setId(voiceItem.getContextId());
				model.setMsgContent(voiceItem.getContent());
				updateChatDaoUrl(model);
				break;
			}
				//聊天消息的发送中状态，如果服务器断开，立刻显示消息发送失败
			case 60:
				// Handled the same way as case 30: every tracked chat and mix id is marked failed.
				List<Integer> list4=MyUserUtil.msgItemIdList;
				if (list4.size()!=0) {
					for (Integer integer : list4) {
						ChatModel model = getChatDao().getChatById(integer);
						updateChatDaoAndUI(false,model.getId(), model.getPacketId(), model.getMsgTime(),false);
					}
				}
				List<Integer> list5=MyUserUtil.mixMsgItemIdList;
				if (list5.size()!=0) {
					for (Integer integer : list5) {
						ChatMixModel model = getMixDao().getMixChatById(integer);
						updateChatDaoAndUI(false,model.getId(), -1, model.getMsgTime(),true);
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when the upload for a mix message is done. It sets the mix row and every linked chat
	 * row back to SENDING and gives them the uploaded content, and it tells the UI through event
	 * 59 with the mix-image flag true. Member rows keep their own stored times, while the mix row
	 * takes the item's time.
	 */
	public void updateMixChatDaoAndUIForImageSuccess(MsgItem msgItem) {
		MsgState state = MsgState.SENDING;

		// 设置修改dialog 的UI界面
		Event event = new Event((short) 59);
		// The content travels in the event so the dialog can show the uploaded result before the
		// server replies.
		event.setObject(data2Msg(msgItem.getContextId(),msgItem.getPacketID(),state,msgItem.getMsgTime(),true,msgItem.getContent()));// 更新dialog
		EventCenter.dispatch(event);
		// 更新各个相关表的msg的状态及时间
		updateChatMixDao(msgItem.getContextId(), state.value(), msgItem.getMsgTime(), true, msgItem.getContent());
		// 根据mixcontextId查出被合并的list
		List<ChatModel> list = getChatDao().getChatListByMixContextId(msgItem.getContextId());
		// If no chat rows carry this mixContextId, only the mix row and the UI are updated.
		for (ChatModel chatModel : list) {
			// 更新各个相关表的msg的状态及时间
			updateChatDaoByMixContextId(chatModel.getId(), msgItem.getContextId(), state.value(), chatModel.getMsgTime(), true, true, msgItem.getContent());
		}
	
	}

}
