/*
 * Describes one stored chat message: constants index sixteen column names and build the CREATE
 * TABLE text for a chat log table. Each instance carries the message's packet, audience, sender
 * and recipient ids, its time, content, type, state, read flag and file paths. The constructor
 * fills the stored fields except id, smallUrl, cmd and mixContextId, which come through setters.
 * Compared with the mixed chat model, audience and recipient are single integers here rather than
 * text.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

public class ChatModel implements BaseColumns {
	public static final String TABLE_NAME = "chat_log_table";

	/**
	 * The index constants run 0 to 15 in the same order as COLUMN_NAME; for example MSG_STATE is 9
	 * and selects "msgState", and PROPERTY_FIRST is 11 and selects "voiceTime".
	 */
	public static final int ID = 0;
	public static final int PACKET_ID = 1;
	public static final int AUDIENCE_ID = 2;
	public static final int FROM_ID = 3;
	public static final int TO_ID = 4;

	public static final int SENDER_TYPE = 5;
	public static final int MSG_TIME = 6;
	public static final int MSG_CONTENT = 7;

	public static final int MSG_TYPE = 8;
	public static final int MSG_STATE = 9;
	public static final int IS_READ = 10;
	public static final int PROPERTY_FIRST = 11;

	public static final int LOCAL_PATH = 12;
	public static final int SMALL_URL = 13;

	public static final int CMD = 14;
	public static final int MIX_CONTEXT_ID = 15;

	public static final String[] COLUMN_NAME = new String[] { _ID, "packet_id",
			"audience_id", "from_id", "to_id", "sender_type", "msg_time",
			"msg_content", "msg_type", "msgState", "is_read", "voiceTime",
			"localPath", "small_path", "cmd", "mix_context_id" };

	/**
	 * Ids, sender type, message type, state, read flag, cmd and mix context id are INTEGER
	 * columns; msg_time, msg_content, voiceTime, localPath and small_path are TEXT.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
			+ COLUMN_NAME[ID] + " INTEGER PRIMARY KEY,"
			+ COLUMN_NAME[PACKET_ID] + " INTEGER,"
			+ COLUMN_NAME[AUDIENCE_ID] + " INTEGER,"
			+ COLUMN_NAME[FROM_ID] + " INTEGER," + COLUMN_NAME[TO_ID]
			+ " INTEGER," + COLUMN_NAME[SENDER_TYPE] + " INTEGER,"
			+ COLUMN_NAME[MSG_TIME] + " TEXT," + COLUMN_NAME[MSG_CONTENT]
			+ " TEXT," + COLUMN_NAME[MSG_TYPE] + " INTEGER,"
			+ COLUMN_NAME[MSG_STATE] + " INTEGER," + COLUMN_NAME[IS_READ]
			+ " INTEGER," + COLUMN_NAME[PROPERTY_FIRST] + " TEXT,"
			+ COLUMN_NAME[LOCAL_PATH] + " TEXT," + COLUMN_NAME[SMALL_URL]
			+ " TEXT," + COLUMN_NAME[CMD] + " INTEGER,"
			+ COLUMN_NAME[MIX_CONTEXT_ID] + " INTEGER" + ");";

	/**
	 * id corresponds to the _ID primary key and is set only through setId.
	 */
	private int id;
	private int packetId;
	private int audienceId;
	private int fromId;
	private int toId;
	private int senderType;
	/**
	 * msgTime is a long on the object; SQLite turns numbers written to a TEXT-affinity column into
	 * text.
	 */
	private long msgTime;
	private String msgContent;
	private int msgType;
	private int msgState;
	/**
	 * SQLite has no boolean type, which is why is_read is an INTEGER column.
	 */
	private boolean isRead;
	private String propertyFirst;

	private String localPath;
	/**
	 * smallUrl corresponds to the column named small_path at index SMALL_URL.
	 */
	private String smallUrl;
	private int cmd;
	/**
	 * cmd and mixContextId are not set by the constructor and stay 0 until their setters run.
	 */
	private int mixContextId;

	/**
	 * Leaves all fields at their defaults: numbers 0, isRead false, strings null.
	 */
	public ChatModel() {
		super();
	}

	public ChatModel(int packetId, int audienceId, int fromId, int toId,
			int senderType, long msgTime, String msgContent, int msgType,
			int msgState, boolean isRead, String propertyFirst,
			String localPath) {
		// Takes twelve arguments and copies each into the field of the same name.
		super();
		this.packetId = packetId;
		this.audienceId = audienceId;
		this.fromId = fromId;
		this.toId = toId;
		this.senderType = senderType;
		this.msgTime = msgTime;
		this.msgContent = msgContent;
		this.msgType = msgType;
		this.msgState = msgState;
		this.isRead = isRead;
		this.propertyFirst = propertyFirst;
		this.localPath = localPath;
	}

	public int getAudienceId() {
		return audienceId;
	}

	public int getCmd() {
		return cmd;
	}

	public int getFromId() {
		return fromId;
	}

	public int getId() {
		return id;
	}

	public String getLocalPath() {
		return localPath;
	}

	public int getMixContextId() {
		return mixContextId;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public int getMsgState() {
		return msgState;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public int getMsgType() {
		return msgType;
	}

	public int getPacketId() {
		return packetId;
	}

	public String getPropertyFirst() {
		return propertyFirst;
	}

	public int getSenderType() {
		return senderType;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public int getToId() {
		return toId;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setAudienceId(int audienceId) {
		this.audienceId = audienceId;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setMixContextId(int mixContextId) {
		this.mixContextId = mixContextId;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setPacketId(int packetId) {
		this.packetId = packetId;
	}

	public void setPropertyFirst(String propertyFirst) {
		this.propertyFirst = propertyFirst;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public void setSenderType(int senderType) {
		this.senderType = senderType;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	public void setToId(int toId) {
		this.toId = toId;
	}

}
