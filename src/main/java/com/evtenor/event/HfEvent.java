/*
 * Static shortcuts that build an id-only Event from a Source constant and dispatch it
 * synchronously on the caller's thread.
 */
package com.evtenor.event;

public class HfEvent {

	public static void connectionSuccessful() {
		Event evt = new Event(Source.CONNECTION_SUCCESSFUL);
		EventCenter.dispatch(evt);
	}

	/**
	 * Only this helper goes through UploadFileEventCenter; upLoadNetErrorNotify uses EventCenter,
	 * so its receivers must register as EventUpdateListener.
	 */
	public static void connectionUpLoadServerSuccessful() {
		Event evt = new Event(Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL);
		UploadFileEventCenter.dispatch(evt);
	}

	public static void netErrorNotify() {
		Event evt = new Event(Source.NET_ERROR);
		EventCenter.dispatch(evt);
	}

	public static void onMessageSendStateNotify() {
		Event evt = new Event(Source.MSG_SEND_NOTIFY);
		EventCenter.dispatch(evt);
	}

	public static void upLoadNetErrorNotify() {
		Event evt = new Event(Source.UPLOAD_NET_ERROR);
		EventCenter.dispatch(evt);
	}
}
