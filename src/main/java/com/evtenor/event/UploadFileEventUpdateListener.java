/*
 * Callback that UploadFileEventCenter.dispatch calls for each event whose id this listener
 * registered under.
 */
package com.evtenor.event;

public interface UploadFileEventUpdateListener {
	public void uploadFileUpdate(Event event);
}
