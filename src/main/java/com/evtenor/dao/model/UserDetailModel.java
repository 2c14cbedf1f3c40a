/*
 * Holds one user's profile values (id, name, icon URL, details, type, mark, scope) beside separate
 * boolean flags, each read and written through a plain getter and setter with no validation or
 * cross-checks between them. The fixed serialVersionUID keeps the serialization stream id from
 * being recomputed when the fields change.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * BaseColumns contributes only the inherited _ID and _COUNT name constants; this class declares no
 * table or column list of its own.
 */
public class UserDetailModel implements BaseColumns, Serializable {
	private static final long serialVersionUID = 1L;
	private int userId;
	private String userName;
	private String iconUrl;
	private String userDetails;
	private int userType;
	private int userMark;
	/**
	 * Each isHas flag is stored apart from the value it names: setting userName leaves
	 * isHasUseName untouched, so callers must keep each pair consistent themselves.
	 */
	private boolean isHasUseName;
	private boolean isHasIconUrl;
	private String userScope;
	/**
	 * contextId is a boolean, so it is read through isContextId rather than a get method.
	 */
	private boolean contextId;
	private boolean isHasUserType;
	private boolean isHasUserMark;
	private boolean isHasUserScope;
	public String getIconUrl() {
		return iconUrl;
	}
	public String getUserDetails() {
		return userDetails;
	}
	public int getUserId() {
		return userId;
	}
	public int getUserMark() {
		return userMark;
	}
	public String getUserName() {
		return userName;
	}
	public String getUserScope() {
		return userScope;
	}
	public int getUserType() {
		return userType;
	}
	public boolean isContextId() {
		return contextId;
	}
	public boolean isHasIconUrl() {
		return isHasIconUrl;
	}
	public boolean isHasUseName() {
		return isHasUseName;
	}
	public boolean isHasUserMark() {
		return isHasUserMark;
	}
	public boolean isHasUserScope() {
		return isHasUserScope;
	}
	public boolean isHasUserType() {
		return isHasUserType;
	}
	public void setContextId(boolean contextId) {
		this.contextId = contextId;
	}
	/**
	 * The flag setters drop the is prefix of their field, so setHasIconUrl pairs with isHasIconUrl
	 * and setHasUseName with isHasUseName.
	 */
	public void setHasIconUrl(boolean isHasIconUrl) {
		this.isHasIconUrl = isHasIconUrl;
	}
	public void setHasUseName(boolean isHasUseName) {
		this.isHasUseName = isHasUseName;
	}
	public void setHasUserMark(boolean isHasUserMark) {
		this.isHasUserMark = isHasUserMark;
	}
	public void setHasUserScope(boolean isHasUserScope) {
		this.isHasUserScope = isHasUserScope;
	}
	public void setHasUserType(boolean isHasUserType) {
		this.isHasUserType = isHasUserType;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public void setUserDetails(String userDetails) {
		this.userDetails = userDetails;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setUserMark(int userMark) {
		this.userMark = userMark;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUserScope(String userScope) {
		this.userScope = userScope;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	
}
