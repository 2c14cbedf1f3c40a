/*
 * Holds a group name, an array of selection strings and an expanded flag.
 */
package com.evtenor.model;

public class RegisterSelectBean {
	private String groupName;
	/**
	 * Null until setListSelects, so getChildCount and getSingleContant throw NullPointerException
	 * before then; the array is kept and returned as given.
	 */
	private String[] listSelects = null;
	private boolean isExpend;

	public int getChildCount() {
		return listSelects.length;
	}

	public String getGroupName() {
		return groupName;
	}

	public String[] getListSelects() {
		return listSelects;
	}

	public String getSingleContant(int position) {
		return listSelects[position];
	}

	public boolean isExpend() {
		return isExpend;
	}

	public void setExpend(boolean isExpend) {
		this.isExpend = isExpend;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setListSelects(String[] listSelects) {
		this.listSelects = listSelects;
	}

}
