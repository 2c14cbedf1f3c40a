/*
 * Routes file-transfer events to UploadFileEventUpdateListener objects registered per event id.
 * Registering, removing and the list lookup in dispatch all hold the class lock. The
 * uploadFileUpdate callbacks run outside that lock, on the dispatching thread.
 */
package com.evtenor.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A separate static registry for file-transfer listeners, with the same rules as EventCenter: the
 * class lock, and at most one listener per class through addEventUpdateListener.
 */
public class UploadFileEventCenter {
	private static String TAG = UploadFileEventCenter.class.getSimpleName();
	// 所有需要事件通知的类
	static Map<Short, ArrayList<UploadFileEventUpdateListener>> mapListener = new HashMap<Short, ArrayList<UploadFileEventUpdateListener>>();

	/**
	 * Appends without any duplicate check, so registering the same listener twice makes it receive
	 * each event twice.
	 */
	public static synchronized void addChatEventUpdateListener(Short eventId, UploadFileEventUpdateListener eventUpdateListener) {
		ArrayList<UploadFileEventUpdateListener> lisList = mapListener.get(eventId);
		if (lisList == null) {
			lisList = new ArrayList<UploadFileEventUpdateListener>();
		}

		lisList.add(eventUpdateListener);
		mapListener.put(eventId, lisList);
	}

	/**
	 *
	 * Features：注册事件监听，同一个类的监听者只注册一次
	 */
	public static synchronized void addEventUpdateListener(Short eventId, UploadFileEventUpdateListener eventUpdateListener) {
		ArrayList<UploadFileEventUpdateListener> lisList = mapListener.get(eventId);
		if (lisList == null) {
			lisList = new ArrayList<UploadFileEventUpdateListener>();
		}

		// For a non-empty list, a listener is skipped when any registered one has the same runtime
		// class. A second instance of one class therefore stays out while the first is still in
		// the list.
		if (lisList.size() < 1) {
			lisList.add(eventUpdateListener);
			mapListener.put(eventId, lisList);
		} else {
			for (int i = 0; i < lisList.size(); i++) {
				if (lisList.get(i).getClass().equals(eventUpdateListener.getClass())) {
					// Re-putting the same list changes nothing; the method returns without adding.
					mapListener.put(eventId, lisList);
					return;
				}
			}
			lisList.add(eventUpdateListener);
			mapListener.put(eventId, lisList);
		}
	}

	/**
	 *
	 * Features：发送事件通知给需要通知的类
	 */
	public static void dispatch(Event event) {
		ArrayList<UploadFileEventUpdateListener> lisList;
		// The list is copied under the lock, so callbacks may add or remove listeners without
		// disturbing this loop. A listener removed mid-dispatch still receives the current event.
		synchronized (UploadFileEventCenter.class) {
			lisList = mapListener.get(event.getId());
			if (lisList != null) {
				lisList = new ArrayList<UploadFileEventUpdateListener>(lisList);
			}
		}
		if (lisList != null) {
			Iterator<UploadFileEventUpdateListener> iter = lisList.iterator();
			while (iter.hasNext()) {
				iter.next().uploadFileUpdate(event);
			}
		}
	}

	/**
	 *
	 * Features：当不需要事件通知时，需要删除注册时通知的类
	 */
	public static synchronized void removeListener(Short eventId, final UploadFileEventUpdateListener listener) {
		// remove is repeated until it returns false, so every duplicate entry left by
		// addChatEventUpdateListener goes; the emptied list stays in the map.
		if (mapListener.containsKey(eventId)) {
			ArrayList<UploadFileEventUpdateListener> lisList = mapListener.get(eventId);
			// 移除该监听者
			while (lisList.remove(listener)) {
			}
		}
	}

}
