/*
 * Base notification: id is the key the event centers use to find listeners, and object is an
 * untyped payload.
 */
package com.evtenor.event;

public class Event {
	private short id;
	private Object object;
	/**
	 * Leaves id at 0, a value no Source constant uses.
	 */
	public Event(){
		
	}
	
	public Event(short id) {
		this.id = id;
	}
	
	public short getId() {
		return id;
	}



	public Object getObject() {
		return object;
	}

	public void setId(short id) {
		this.id = id;
	}

	public void setObject(Object object) {
		this.object = object;
	}

}
