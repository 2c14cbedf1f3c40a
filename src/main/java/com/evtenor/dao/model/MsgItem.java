/*
 * Carries one chat message, or an entry that holds a list of messages, as a serializable bundle of
 * plain fields with getters and setters and no other logic. The two constructors fill the core
 * message fields. Everything else, such as upload buffers, progress, group ids and command codes,
 * is set afterwards through setters. Two pairs of accessors share one field:
 * getIsSuccess/getMsgState both read isSuccess, and getLocalUrl/getVoiceLocalUrl both read
 * localUrl. Writing through either name changes what the other returns.
 */
package com.evtenor.dao.model;

import java.io.Serializable;
import java.util.List;

public class MsgItem implements Serializable {

	private int contextId;
	private int fromId;
	private String toId;
	private int packetID;
	private String name;
	/**
	 * Neither constructor sets this, so it stays 0 until setUnReCount is called.
	 */
	private int unReCount;
	
	/**
	 * The enum fields stay null after the no-argument constructor, and their getters return null
	 * until they are set.
	 */
	private MsgType msgType;
	private String content;
	private String propertyFirst;
	private String avaterUrl;
	private long msgTime;
	private String localUrl;
	private boolean mixImageSuccess;
	
	private AudienceType audienceType;
	private MsgState isSuccess;
	private GroupType groupType;
	/**
	 * true:已读未查看	false:已读已查看
	 */
	private boolean isRead;
	
	/**
	 * The list reference is stored and returned as is, so a change made through it by any holder
	 * is seen by every holder.
	 */
	private List<MsgItem> listItem;
	
	private    boolean   moveTop;
		

	/**
	 * Neither constructor sets this, so it is null until setGroupIdList is called.
	 */
	private List<Integer>   groupIdList;
	private int groupId;
	private byte[] bulkByte;   //上次的时候要传的参数
	/**
	 * Like bulkByte, the array is kept and handed out by reference with no copy, so later writes
	 * to the caller's array change this item's content.
	 */
	private byte[] uploadBulkByte;
	private int bulkSize;		//上次的时候要传的参数
	private long bulkConut;		
	private int cmd;
	private int userType;
	/**
	 * No range is checked when this is set.
	 */
	private double  uploadProgress;
	private String fnonce;
	
    private String audienceId;
	
    
	/**
	 * Leaves every field at its Java default: 0, false or null.
	 */
	public MsgItem() {}
	
	/**
	 * Fills the core message fields and contextId. audienceId, groupId and the upload fields stay
	 * at their defaults.
	 */
	public MsgItem(int contextId, int fromId, String toId, int packetID,
			String name, MsgType msgType, String content, String avaterUrl,
			String localUrl, String propertyFirst, long msgTime,
			AudienceType audienceType, GroupType groupType,
			 MsgState isSuccess, boolean isRead,
			List<MsgItem> listItem) {
		super();
		this.contextId = contextId;
		this.fromId = fromId;
		this.toId = toId;
		this.packetID = packetID;
		this.name = name;
		this.msgType = msgType;
		this.content = content;
		this.avaterUrl = avaterUrl;
		this.localUrl = localUrl;
		this.propertyFirst = propertyFirst;
		this.msgTime = msgTime;
		this.audienceType = audienceType;
		this.groupType = groupType;
		
		this.isSuccess = isSuccess;
		this.isRead = isRead;
		this.listItem = listItem;

	}
	
	/**
	 * Works like the first constructor but takes audienceId where that one takes contextId, so
	 * contextId stays 0 here. The two constructors have the same parameter count and differ only
	 * in their first three types (int, int, String against int, String, String), so a call picks
	 * one by its argument types.
	 */
	public MsgItem(int fromId, String toId,String audienceId, int packetID,
			String name, MsgType msgType, String content, String avaterUrl,
			String localUrl, String propertyFirst, long msgTime,
			AudienceType audienceType, GroupType groupType,
			 MsgState isSuccess, boolean isRead,
			List<MsgItem> listItem) {
		super();
		this.fromId = fromId;
		this.toId = toId;
		this.audienceId = audienceId;
		this.packetID = packetID;
		this.name = name;
		this.msgType = msgType;
		this.content = content;
		this.avaterUrl = avaterUrl;
		this.localUrl = localUrl;
		this.propertyFirst = propertyFirst;
		this.msgTime = msgTime;
		this.audienceType = audienceType;
		this.groupType = groupType;
		
		this.isSuccess = isSuccess;
		this.isRead = isRead;
		this.listItem = listItem;

	}

	public String getAudienceId() {
		return audienceId;
	}

	public AudienceType getAudienceType() {
		return audienceType;
	}



	public String getAvaterUrl() {
		return avaterUrl;
	}

	public byte[] getBulkByte() {
		return bulkByte;
	}

	public long getBulkConut() {
		return bulkConut;
	}

	public int getBulkSize() {
		return bulkSize;
	}

	public int getCmd() {
		return cmd;
	}


	public String getContent() {
		return content;
	}

	public int getContextId() {
		return contextId;
	}

	public String getFnonce() {
		return fnonce;
	}

	public int getFromId() {
		return fromId;
	}

	public int getGroupId() {
		return groupId;
	}

	public List<Integer> getGroupIdList() {
		return groupIdList;
	}

	public GroupType getGroupType() {
		return groupType;
	}

	public MsgState getIsSuccess() {
		return isSuccess;
	}

	public List<MsgItem> getListItem() {
		return listItem;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public MsgState getMsgState() {
		return isSuccess;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public MsgType getMsgType() {
		return msgType;
	}
	
	public String getName() {
		return name;
	}

	public int getPacketID() {
		return packetID;
	}

	public String getPropertyFirst() {
		return propertyFirst;
	}
	public String getToId() {
		return toId;
	}

	public int getUnReCount() {
		return unReCount;
	}

	public byte[] getUploadBulkByte() {
		return uploadBulkByte;
	}

	public double getUploadProgress() {
		return uploadProgress;
	}

	public int getUserType() {
		return userType;
	}

	public String getVoiceLocalUrl() {
		return localUrl;
	}

	public boolean isMixImageSuccess() {
		return mixImageSuccess;
	}
	
	public boolean isMoveTop() {
		return moveTop;
	}


	public boolean isRead() {
		return isRead;
	}

	public void setAudienceId(String audienceId) {
		this.audienceId = audienceId;
	}

	public void setAudienceType(AudienceType audienceType) {
		this.audienceType = audienceType;
	}

	public void setAvaterUrl(String avaterUrl) {
		this.avaterUrl = avaterUrl;
	}

	public void setBulkByte(byte[] bulkByte) {
		this.bulkByte = bulkByte;
	}

	public void setBulkConut(long bulkConut) {
		this.bulkConut = bulkConut;
	}

	public void setBulkSize(int bulkSize) {
		this.bulkSize = bulkSize;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContextId(int contextId) {
		this.contextId = contextId;
	}

	public void setFnonce(String fnonce) {
		this.fnonce = fnonce;
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setGroupIdList(List<Integer> groupIdList) {
		this.groupIdList = groupIdList;
	}

	public void setGroupType(GroupType groupType) {
		this.groupType = groupType;
	}
	
	public void setIsSuccess(MsgState isSuccess) {
		this.isSuccess = isSuccess;
	}

	public void setListItem(List<MsgItem> listItem) {
		this.listItem = listItem;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
	
	public void setMixImageSuccess(boolean mixImageSuccess) {
		this.mixImageSuccess = mixImageSuccess;
	}


	public void setMoveTop(boolean moveTop) {
		this.moveTop = moveTop;
	}

	public void setMsgState(MsgState isSuccess) {
		this.isSuccess = isSuccess;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public void setMsgType(MsgType msgType) {
		this.msgType = msgType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPacketID(int packetID) {
		this.packetID = packetID;
	}

	public void setPropertyFirst(String propertyFirst) {
		this.propertyFirst = propertyFirst;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public void setUnReCount(int unReCount) {
		this.unReCount = unReCount;
	}

	public void setUploadBulkByte(byte[] uploadBulkByte) {
		this.uploadBulkByte = uploadBulkByte;
	}

	public void setUploadProgress(double uploadProgress) {
		this.uploadProgress = uploadProgress;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setVoiceLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	
	
}
