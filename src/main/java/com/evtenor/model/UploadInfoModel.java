/*
 * Tracks one upload: progress and average speed as doubles, current speed as a string, audience
 * and group types, clientContext, fnonce, a position, and a completion flag that starts false.
 * Setters store values with no range checks or unit conversion, so callers decide what progress
 * and speed mean. Implementing BaseColumns only adds Android's _ID and _COUNT constants.
 */
package com.evtenor.model;

import android.provider.BaseColumns;

import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.GroupType;

import java.io.Serializable;

public class UploadInfoModel implements BaseColumns, Serializable {
	private static final long serialVersionUID = 1L;
	private double uploadProgress;
	private double averageSpeed;
	/**
	 * Kept as a String while averageSpeed is a double, so it needs parsing before any arithmetic.
	 */
	private String currentSpeed;
	private AudienceType audienceType;
	private long clientContext;
	private String fnonce;
	private int position;
	private boolean isComplete = false;
	private GroupType groupType;

	public AudienceType getAudienceType() {
		return audienceType;
	}

	public double getAverageSpeed() {
		return averageSpeed;
	}

	public long getClientContext() {
		return clientContext;
	}

	public String getCurrentSpeed() {
		return currentSpeed;
	}

	public String getFnonce() {
		return fnonce;
	}

	public GroupType getGroupType() {
		return groupType;
	}

	public int getPosition() {
		return position;
	}

	public double getUploadProgress() {
		return uploadProgress;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setAudienceType(AudienceType audienceType) {
		this.audienceType = audienceType;
	}

	public void setAverageSpeed(double averageSpeed) {
		this.averageSpeed = averageSpeed;
	}

	public void setClientContext(long clientContext) {
		this.clientContext = clientContext;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public void setCurrentSpeed(String currentSpeed) {
		this.currentSpeed = currentSpeed;
	}

	public void setFnonce(String fnonce) {
		this.fnonce = fnonce;
	}

	public void setGroupType(GroupType groupType) {
		this.groupType = groupType;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setUploadProgress(double uploadProgress) {
		this.uploadProgress = uploadProgress;
	}
}
