/*
 * Callback that EventCenter.dispatch calls for each event whose id it registered under.
 */
package com.evtenor.event;

public interface EventUpdateListener {
	public void update(Event event);
}
