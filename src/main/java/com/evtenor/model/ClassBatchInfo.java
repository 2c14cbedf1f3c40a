/*
 * Carries one batch: batchId as an int and id as a long, a batch time kept as a string, the
 * sender's name, id and senderLconUri, a description, and its photo and comment lists. Every field
 * is set and read through plain accessors with no checks, so unset fields stay null or zero.
 */
package com.evtenor.model;

import com.evtenor.dao.model.BatchCommentModel;
import com.evtenor.dao.model.ClassPhotoModel;

import java.io.Serializable;
import java.util.List;

public class ClassBatchInfo implements Serializable {
	private int batchId;
	private String batchTime;
	private long id;
	private List<BatchCommentModel> commentList;
	private String description;
	private String senderLconUri;
	private String senderName;
	private int senderId;
	private List<ClassPhotoModel> photoList;
	public int getBatchId() {
		return batchId;
	}
	public String getBatchTime() {
		return batchTime;
	}
	public List<BatchCommentModel> getCommentList() {
		return commentList;
	}
	public String getDescription() {
		return description;
	}
	public long getId() {
		return id;
	}
	/**
	 * Returns the stored list itself, and setPhotoList keeps the caller's list, so changes on
	 * either side show in both; the comment list works the same way.
	 */
	public List<ClassPhotoModel> getPhotoList() {
		return photoList;
	}
	public int getSenderId() {
		return senderId;
	}
	public String getSenderLconUri() {
		return senderLconUri;
	}
	public String getSenderName() {
		return senderName;
	}
	public void setBatchId(int batchId) {
		this.batchId = batchId;
	}
	public void setBatchTime(String batchTime) {
		this.batchTime = batchTime;
	}
	public void setCommentList(List<BatchCommentModel> commentList) {
		this.commentList = commentList;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setPhotoList(List<ClassPhotoModel> photoList) {
		this.photoList = photoList;
	}
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}
	public void setSenderLconUri(String senderLconUri) {
		this.senderLconUri = senderLconUri;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	
}
