/*
 * Holds a name, an id string and a checked flag that starts false, all changed through setters.
 * GroupSortsEntity keeps lists of these as its members.
 */
package com.evtenor.model;

public class ContantEntity{
	private String contantName;
	private String contantId;
	private boolean isChecked;

    public String getContantId() {
		return contantId;
	}

	public String getContantName() {
		return contantName;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setContantId(String contantId) {
		this.contantId = contantId;
	}

	public void setContantName(String contantName) {
		this.contantName = contantName;
	}

}
