/*
 * Holds a month label and a state flag that starts false; both change only through setters.
 */
package com.evtenor.model;

public class BabySlidingEntity {
	private String month;
	private boolean state = false;
	public String getMonth() {
		return month;
	}
	public boolean isState() {
		return state;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public void setState(boolean state) {
		this.state = state;
	}
}
