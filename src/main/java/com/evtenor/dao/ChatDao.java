/*
 * Keeps every chat message, for all conversation types, in one table and serves the chat screens:
 * inserts, deletes by conversation, id or mix id, paged history, one latest row per conversation,
 * unread and notification counts, and state updates. Each call opens the database itself and
 * catches and logs exceptions; where a method returns a value, failure shows as null, 0 or false
 * rather than a throw. A conversation is always the pair audience id plus sender type, and time
 * order always runs through ORDER_TIME with the local id breaking ties. Notification counts rest
 * on notifyStartId, which lives only in this object.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.MsgState;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.HfEvent;
import com.evtenor.event.Source;

import java.util.LinkedList;
import java.util.List;

/**
 * 单聊、群聊、频道聊天记录处理(chat_log_table)
 */
public class ChatDao extends AbstractDao {

	/**
	 * 按时间取聊天记录时每次取的条数，与向服务器请求历史消息的条数一致
	 */
	private static final int PAGE_COUNT = 15;

	/**
	 * 通知栏计数的起点：只统计本地id大于它的未读消息。resetNotifyCount时置为当前最大id，
	 * 所以通知清除后再来的消息重新从1条开始计数
	 */
	private int notifyStartId = 0;

	public ChatDao(Context context) {
		super(context);
	}

	/**
	 * msg_time is a TEXT column holding milliseconds, so ordering and comparing go through this
	 * cast; the cast gives the expression integer affinity, so a bound string argument is compared
	 * as a number too.
	 */
	private static final String ORDER_TIME = "CAST(" + ChatModel.COLUMN_NAME[ChatModel.MSG_TIME] + " AS INTEGER)";

	private ContentValues buildContentValues(ChatModel model) {
		// Every column except index 0 (the id) is written, so inserts rely on the table to assign
		// the id.
		ContentValues mValues = new ContentValues();
		mValues.put(ChatModel.COLUMN_NAME[ChatModel.PACKET_ID], model.getPacketId());
		// Audience id and sender type together key a conversation; every query and delete by
		// conversation pairs them.
		mValues.put(ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID], model.getAudienceId());
		mValues.put(ChatModel.COLUMN_NAME[ChatModel.FROM_ID], model.getFromId());
		mValues.put(ChatModel.COLUMN_NAME[ChatModel.TO_ID], model.getToId());
		mValues.put(ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE], model.getSenderType());
		mValues.put(ChatModel.COLUMN_NAME[ChatModel.MSG_TIME], model.getMsgTime());
		mValues.put(ChatModel.COLUMN_NAME[ChatModel.MSG_CONTENT], model.getMsgContent());
		mValues.put(ChatModel.COLUMN_NAME[ChatModel.MSG_TYPE], model.getMsgType());
		mValues.put(ChatModel.COLUMN_NAME[ChatModel.MSG_STATE], model.getMsgState());
		// Stored from a boolean; createChatModel reads it back as true only when the column holds
		// 1.
		mValues.put(ChatModel.COLUMN_NAME[ChatModel.IS_READ], model.isRead());
		mValues.put(ChatModel.COLUMN_NAME[ChatModel.PROPERTY_FIRST], model.getPropertyFirst());
		mValues.put(ChatModel.COLUMN_NAME[ChatModel.LOCAL_PATH], model.getLocalPath());
		mValues.put(ChatModel.COLUMN_NAME[ChatModel.SMALL_URL], model.getSmallUrl());
		mValues.put(ChatModel.COLUMN_NAME[ChatModel.CMD], model.getCmd());
		mValues.put(ChatModel.COLUMN_NAME[ChatModel.MIX_CONTEXT_ID], model.getMixContextId());
		return mValues;
	}

	private boolean checkCursorAvaible(Cursor mCursor) {
		// An empty cursor counts as unavailable, so callers treat it the same as null and report
		// no match.
		if (mCursor == null || mCursor.getCount() <= 0 || mCursor.isClosed()) {
			return false;
		} else {
			return true;
		}
	}

	private ChatModel createChatModel(Cursor cursor) {
		ChatModel chatModel = new ChatModel();
		// If a column lookup or read throws, the exception is logged and the partly filled model
		// is still returned, never null.
		try {
			// Every column is looked up by name, so the select must return all of them, as the
			// select * queries here do.
			chatModel.setId(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.ID])));
			chatModel.setPacketId(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.PACKET_ID])));
			chatModel.setAudienceId(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID])));
			chatModel.setFromId(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.FROM_ID])));
			chatModel.setToId(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.TO_ID])));
			chatModel.setSenderType(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE])));
			chatModel.setMsgTime(cursor.getLong(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.MSG_TIME])));
			chatModel.setMsgContent(cursor.getString(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.MSG_CONTENT])));
			chatModel.setMsgType(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.MSG_TYPE])));
			chatModel.setMsgState(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.MSG_STATE])));
			chatModel.setRead(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.IS_READ])) == 1);
			chatModel.setPropertyFirst(cursor.getString(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.PROPERTY_FIRST])));
			chatModel.setLocalPath(cursor.getString(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.LOCAL_PATH])));
			chatModel.setSmallUrl(cursor.getString(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.SMALL_URL])));
			chatModel.setCmd(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.CMD])));
			chatModel.setMixContextId(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.MIX_CONTEXT_ID])));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chatModel;
	}

	/**
	 * Runs a select on this table and reads every row into a LinkedList in cursor order. A failed
	 * query gives null, an empty result an empty list.
	 */
	private List<ChatModel> queryList(String sql, String[] args, boolean reverse) {
		List<ChatModel> list = null;
		Cursor mCursor = null;
		try {
			openReadableDB();
			// The list exists before the query runs, so a null cursor still yields an empty list
			// rather than null.
			list = new LinkedList<ChatModel>();
			mCursor = query(sql, args);
			if (mCursor != null) {
				// moveToNext from before the first row reads each row once, and createChatModel
				// never returns null, so each row adds one element.
				while (mCursor.moveToNext()) {
					ChatModel chatModel = createChatModel(mCursor);
					// reverse: rows read newest-first are put at the head, so the list runs
					// oldest-first.
					if (reverse) {
						list.add(0, chatModel);
					} else {
						list.add(chatModel);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure part way through drops rows already read, so callers get null rather than
			// a partial page.
			list = null;
		} finally {
			closeDb(mCursor);
		}
		return list;
	}

	/**
	 * Reads the first column of the first row as an int; 0 when there is no row or the query
	 * fails.
	 */
	private int queryCount(String sql, String[] args) {
		// Starting at 0 means a failed query and a zero count look the same to callers.
		int count = 0;
		Cursor mCursor = null;
		try {
			openReadableDB();
			mCursor = query(sql, args);
			if (checkCursorAvaible(mCursor) && mCursor.moveToFirst()) {
				count = mCursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mCursor);
		}
		return count;
	}

	/**
	 * 判断表中是否存在指定id的记录
	 */
	private boolean isHasIdInTable(int id) {
		// Used by the update methods to skip the update call when the id is unknown.
		return queryCount("select count(*) from " + getTableName() + " where "
				+ ChatModel.COLUMN_NAME[ChatModel.ID] + " = ?", new String[] { String.valueOf(id) }) > 0;
	}

	@Override
	String getTableName() {
		return ChatModel.TABLE_NAME;
	}

	/**
	 * 判断是否数据中已经存在该packetId(服务器消息id)及会话类型的消息，用于收到推送时去重
	 */
	public boolean chatPacketId(int packetId, int audienceType) {
		// Example: packet 500 stored with a group sender type counts only for that type; the same
		// packet id with another sender type does not, so ids from different conversation types
		// never clash.
		return queryCount("select count(*) from " + getTableName() + " where "
				+ ChatModel.COLUMN_NAME[ChatModel.PACKET_ID] + " = ? and "
				+ ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE] + " = ?",
				new String[] { String.valueOf(packetId), String.valueOf(audienceType) }) > 0;
	}

	/**
	 * 存储一条聊天记录，返回本地id(失败返回0)
	 */
	public int addChatModel(ChatModel mModel) {
		if (mModel == null) {
			return 0;
		}
		int Id = 0;
		try {
			openWritableDB();
			// Returns 0 for a null model or when insert throws. Otherwise the value insert returns
			// is narrowed to int.
			Id = (int) insert(getTableName(), null, this.buildContentValues(mModel));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Id;
	}

	/**
	 * 删除与某个会话对象(audienceId + 会话类型)的所有聊天记录
	 */
	public boolean deleteChatByAudience(int audienceId, int senderType) {
		boolean result = false;
		try {
			openWritableDB();
			StringBuilder whereClause = new StringBuilder();
			whereClause.append(ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID]).append(" = ? and ")
					.append(ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE]).append(" = ?");
			// The result stays false if opening the database or deleting throws.
			result = delete(getTableName(), whereClause.toString(),
					new String[] { String.valueOf(audienceId), String.valueOf(senderType) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Takes a long id while the other lookups take int; the value is bound as text either way.
	 */
	public boolean deleteChatById(long id) {
		boolean result = false;
		try {
			openWritableDB();
			StringBuilder whereClause = new StringBuilder();
			whereClause.append(ChatModel.COLUMN_NAME[ChatModel.ID]).append(" = ?");
			result = delete(getTableName(), whereClause.toString(), new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除某条混合消息拆分出来的所有单聊记录
	 */
	public boolean deleteChatByMixContextId(int mixContextId) {
		boolean result = false;
		try {
			openWritableDB();
			StringBuilder whereClause = new StringBuilder();
			whereClause.append(ChatModel.COLUMN_NAME[ChatModel.MIX_CONTEXT_ID]).append(" = ?");
			result = delete(getTableName(), whereClause.toString(), new String[] { String.valueOf(mixContextId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 注销帐号时删除聊天记录，群聊记录保留
	 */
	public void deleteChatExceptGroups() {
		try {
			openWritableDB();
			StringBuilder whereClause = new StringBuilder();
			whereClause.append(ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE]).append(" != ?");
			// Only rows whose sender type equals the group value survive; nothing is returned, so
			// a failure shows only in the log.
			delete(getTableName(), whereClause.toString(), new String[] { String.valueOf(AudienceType.GROUP.value()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过本地id获取该条记录，没有时返回null
	 */
	public ChatModel getChatById(int id) {
		ChatModel model = null;
		Cursor mCursor = null;
		try {
			// Opening the database is inside the try, so an open failure also returns null.
			openReadableDB();
			mCursor = query("select * from " + getTableName() + " where "
					+ ChatModel.COLUMN_NAME[ChatModel.ID] + " = ?", new String[] { String.valueOf(id) });
			if (mCursor != null) {
				// Keeps the model of the last row read, or null when no row matched.
				while (mCursor.moveToNext()) {
					model = createChatModel(mCursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			model = null;
		} finally {
			closeDb(mCursor);
		}
		return model;
	}

	/**
	 * 获取与某个会话对象的全部聊天记录，按时间从早到晚排列(返回LinkedList)
	 */
	public List<ChatModel> getChatList(int audienceId, int senderType) {
		// Rows are read newest first and reversed into oldest-first order by queryList; equal
		// times fall back to id, so two messages in the same millisecond keep insert order.
		return queryList("select * from " + getTableName() + " where "
				+ ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID] + " = ? and "
				+ ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE] + " = ?"
				+ " order by " + ORDER_TIME + " desc, " + ChatModel.COLUMN_NAME[ChatModel.ID] + " desc",
				new String[] { String.valueOf(audienceId), String.valueOf(senderType) }, true);
	}

	/**
	 * 获取与某个会话对象在msgTime(含)之前最近的一页聊天记录，按时间从早到晚排列(返回LinkedList)。
	 * 打开聊天页时msgTime为会话最后一条消息的时间，下拉加载历史时为界面上最早一条消息的时间
	 */
	public List<ChatModel> getChatList(int audienceId, int senderType, long msgTime) {
		// Example: with 20 rows at or before msgTime, the 15 newest come back oldest first. The
		// bound goes through ORDER_TIME, so it compares as a number (999 counts as before 1000),
		// and because it is inclusive, rows at exactly msgTime are returned again when the next
		// page passes that time.
		return queryList("select * from " + getTableName() + " where "
				+ ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID] + " = ? and "
				+ ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE] + " = ? and "
				+ ORDER_TIME + " <= ?"
				+ " order by " + ORDER_TIME + " desc, " + ChatModel.COLUMN_NAME[ChatModel.ID] + " desc"
				+ " limit " + PAGE_COUNT,
				new String[] { String.valueOf(audienceId), String.valueOf(senderType), String.valueOf(msgTime) }, true);
	}

	/**
	 * 根据混合消息的id获取拆分出来的所有单聊记录
	 */
	public List<ChatModel> getChatListByMixContextId(int mixContextId) {
		// Ordered by local id ascending with no reversal, so the parts come back in the order they
		// were stored.
		return queryList("select * from " + getTableName() + " where "
				+ ChatModel.COLUMN_NAME[ChatModel.MIX_CONTEXT_ID] + " = ?"
				+ " order by " + ChatModel.COLUMN_NAME[ChatModel.ID],
				new String[] { String.valueOf(mixContextId) }, false);
	}

	/**
	 * 获取消息列表：每个会话对象(audienceId + 会话类型)取时间最新的一条，按时间从新到旧排列
	 */
	public List<ChatModel> getMessageList() {
		String table = getTableName();
		String audience = ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID];
		String senderType = ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE];
		String id = ChatModel.COLUMN_NAME[ChatModel.ID];
		// The correlated subquery picks, for each audience id and sender type pair, the id of its
		// latest row with ties broken by the larger id, and the outer query keeps just that row,
		// giving one row per conversation; conversations are then sorted by that row's time,
		// newest first, with no id tie-break between them.
		return queryList("select * from " + table + " t where t." + id + " = (select " + id
				+ " from " + table + " where " + audience + " = t." + audience
				+ " and " + senderType + " = t." + senderType
				+ " order by " + ORDER_TIME + " desc, " + id + " desc limit 1)"
				+ " order by " + ORDER_TIME + " desc", null, false);
	}

	/**
	 * 通知栏：自上次清除通知后收到的未读消息条数
	 */
	public int getNotifyMsgCount() {
		// Example: after resetNotifyCount sets the start to 120, unread rows with ids 121 and 125
		// give 2; unread rows at or below 120 never count again, even while still unread.
		return queryCount("select count(*) from " + getTableName() + " where "
				+ ChatModel.COLUMN_NAME[ChatModel.IS_READ] + " = 0 and "
				+ ChatModel.COLUMN_NAME[ChatModel.ID] + " > ?",
				new String[] { String.valueOf(notifyStartId) });
	}

	/**
	 * 通知栏：自上次清除通知后发来未读消息的会话个数
	 */
	public int getNofifySenderCount() {
		// Distinct pairs in a subquery count conversations, not messages: three unread rows from
		// one conversation and one from another give 2.
		return queryCount("select count(*) from (select distinct "
				+ ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID] + ", "
				+ ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE] + " from " + getTableName() + " where "
				+ ChatModel.COLUMN_NAME[ChatModel.IS_READ] + " = 0 and "
				+ ChatModel.COLUMN_NAME[ChatModel.ID] + " > ?)",
				new String[] { String.valueOf(notifyStartId) });
	}

	/**
	 * 通知被清除后调用，之后的通知计数从新收到的消息开始
	 */
	public void resetNotifyCount() {
		// max(id) is taken over all rows, read or not, so everything stored so far drops out of
		// the notification counts.
		notifyStartId = queryCount("select max(" + ChatModel.COLUMN_NAME[ChatModel.ID] + ") from "
				+ getTableName(), null);
	}

	/**
	 * 与某个会话对象的未读消息条数
	 */
	public int getUnReadCountByAudience(int audienceId, int senderType) {
		// No notifyStartId bound here, so this count includes messages the notification counts
		// have dropped.
		return queryCount("select count(*) from " + getTableName() + " where "
				+ ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID] + " = ? and "
				+ ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE] + " = ? and "
				+ ChatModel.COLUMN_NAME[ChatModel.IS_READ] + " = 0",
				new String[] { String.valueOf(audienceId), String.valueOf(senderType) });
	}

	/**
	 * 获取未发出(发送失败或发送中)的消息记录，按id从小到大排列。混合消息拆分出的记录由混合表负责重发，不在其中
	 */
	public List<ChatModel> getUnSendChatList() {
		// A mix id of null and a mix id of 0 both mark a message that is not part of a mix
		// message.
		return queryList("select * from " + getTableName() + " where ("
				+ ChatModel.COLUMN_NAME[ChatModel.MSG_STATE] + " = ? or "
				+ ChatModel.COLUMN_NAME[ChatModel.MSG_STATE] + " = ?) and ("
				+ ChatModel.COLUMN_NAME[ChatModel.MIX_CONTEXT_ID] + " is null or "
				+ ChatModel.COLUMN_NAME[ChatModel.MIX_CONTEXT_ID] + " = 0)"
				+ " order by " + ChatModel.COLUMN_NAME[ChatModel.ID] + " desc",
				new String[] { String.valueOf(MsgState.FAIL.value()), String.valueOf(MsgState.SENDING.value()) }, true);
	}

	/**
	 * 更新发送状态
	 */
	public void updateChatSendState(int contextId, int msgState) {
		try {
			// No notification is sent for a state change made here, unlike updateSendState.
			openWritableDB();
			ContentValues mValues = new ContentValues();
			// Only the state column is written; when no row has this id nothing happens.
			mValues.put(ChatModel.COLUMN_NAME[ChatModel.MSG_STATE], msgState);
			if (isHasIdInTable(contextId)) {
				update(getTableName(), mValues, ChatModel.COLUMN_NAME[ChatModel.ID] + "= ?",
						new String[] { String.valueOf(contextId) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新发送消息状态、时间、服务器消息id以及消息内容
	 *
	 * @param success 为true时该消息已在聊天界面显示过，同时置为已读
	 * @param needUpdateContent 为true时同时更新消息内容
	 */
	public void updateSendState(ChatModel mModel, boolean success, boolean needUpdateContent) {
		if (mModel == null) {
			return;
		}
		try {
			openWritableDB();
			ContentValues mValues = new ContentValues();
			// State and time are always written; packet id, read flag and content only under the
			// conditions below.
			mValues.put(ChatModel.COLUMN_NAME[ChatModel.MSG_STATE], mModel.getMsgState());
			mValues.put(ChatModel.COLUMN_NAME[ChatModel.MSG_TIME], mModel.getMsgTime());
			// 0 means the caller did not set a packet id (the mix path), so the stored one is kept.
			if (mModel.getPacketId() != 0) {
				mValues.put(ChatModel.COLUMN_NAME[ChatModel.PACKET_ID], mModel.getPacketId());
			}
			if (success) {
				// Example: success true marks the sent message read, so it never adds to the
				// unread or notification counts.
				mValues.put(ChatModel.COLUMN_NAME[ChatModel.IS_READ], true);
			}
			if (needUpdateContent) {
				mValues.put(ChatModel.COLUMN_NAME[ChatModel.MSG_CONTENT], mModel.getMsgContent());
			}
			// The id must be the local id from addChatModel; a model never stored leaves the table
			// untouched and sends no notification.
			if (isHasIdInTable(mModel.getId())) {
				update(getTableName(), mValues, ChatModel.COLUMN_NAME[ChatModel.ID] + "= ?",
						new String[] { String.valueOf(mModel.getId()) });
				// The notification fires only when a matching row existed and the update ran.
				HfEvent.onMessageSendStateNotify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文件上传完成后，用服务器返回的资源id更新消息内容
	 */
	public void updateSendUrl(ChatModel mModel) {
		if (mModel == null) {
			return;
		}
		try {
			openWritableDB();
			ContentValues mValues = new ContentValues();
			// Only the content column changes; state and time are left to updateSendState.
			mValues.put(ChatModel.COLUMN_NAME[ChatModel.MSG_CONTENT], mModel.getMsgContent());
			if (isHasIdInTable(mModel.getId())) {
				update(getTableName(), mValues, ChatModel.COLUMN_NAME[ChatModel.ID] + "= ?",
						new String[] { String.valueOf(mModel.getId()) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把与某个会话对象的未读消息置为已读，并通知界面刷新已读状态
	 */
	public void updateUnReadState(String senderId, int senderType) {
		try {
			openWritableDB();
			ContentValues mValues = new ContentValues();
			mValues.put(ChatModel.COLUMN_NAME[ChatModel.IS_READ], true);
			StringBuilder whereClause = new StringBuilder();
			whereClause.append(ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID]).append(" = ? and ")
					.append(ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE]).append(" = ? and ")
					.append(ChatModel.COLUMN_NAME[ChatModel.IS_READ]).append(" = 0");
			long count = update(getTableName(), mValues, whereClause.toString(),
					new String[] { String.valueOf(senderId), String.valueOf(senderType) });
			// Only rows still unread match, so a repeat call for the same conversation updates
			// nothing and dispatches no event.
			if (count > 0) {
				EventCenter.dispatch(new Event(Source.MSG_READ_STATE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 语音/图片下载完成后更新本地路径及语音时长
	 */
	public void updateVoiceInfo(ChatModel mModel) {
		if (mModel == null) {
			return;
		}
		try {
			openWritableDB();
			ContentValues mValues = new ContentValues();
			// Only the two voice-related columns change.
			mValues.put(ChatModel.COLUMN_NAME[ChatModel.PROPERTY_FIRST], mModel.getPropertyFirst());
			mValues.put(ChatModel.COLUMN_NAME[ChatModel.LOCAL_PATH], mModel.getLocalPath());
			if (isHasIdInTable(mModel.getId())) {
				update(getTableName(), mValues, ChatModel.COLUMN_NAME[ChatModel.ID] + "= ?",
						new String[] { String.valueOf(mModel.getId()) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
