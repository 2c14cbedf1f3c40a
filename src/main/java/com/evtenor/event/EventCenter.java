package com.evtenor.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Static registry shared by the whole process. The HashMap and lists are guarded by the class lock,
 * so register, remove and dispatch may run on different threads.
 */
public class EventCenter {
	private static String TAG = EventCenter.class.getSimpleName();
	// 所有需要事件通知的类
	static Map<Short, ArrayList<EventUpdateListener>> mapListener = new HashMap<Short, ArrayList<EventUpdateListener>>();

	/**
	 * Adds the listener even if an equal one is already present, so the same listener can be
	 * called more than once per event.
	 */
	public static synchronized void addChatEventUpdateListener(Short eventId, EventUpdateListener eventUpdateListener) {
		ArrayList<EventUpdateListener> lisList = mapListener.get(eventId);
		if (lisList == null) {
			lisList = new ArrayList<EventUpdateListener>();
		}

		lisList.add(eventUpdateListener);
		mapListener.put(eventId, lisList);
	}

	/**
	 *
	 * Features：注册事件监听，同一个类的监听者只注册一次
	 */
	public static synchronized void addEventUpdateListener(Short eventId, EventUpdateListener eventUpdateListener) {
		// Skips the listener when any listener of the same runtime class is already registered for
		// this id, even a different instance. A second screen of the same class is silently
		// ignored.
		ArrayList<EventUpdateListener> lisList = mapListener.get(eventId);
		if (lisList == null) {
			lisList = new ArrayList<EventUpdateListener>();
		}

		if (lisList.size() < 1) {
			lisList.add(eventUpdateListener);
			mapListener.put(eventId, lisList);
		} else {
			for (int i = 0; i < lisList.size(); i++) {
				if (lisList.get(i).getClass().equals(eventUpdateListener.getClass())) {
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
		// Iterates a copy: screens add and remove listeners on the main thread while packets are
		// dispatched on the reader thread.
		ArrayList<EventUpdateListener> lisList;
		synchronized (EventCenter.class) {
			lisList = mapListener.get(event.getId());
			if (lisList != null) {
				lisList = new ArrayList<EventUpdateListener>(lisList);
			}
		}
		if (lisList != null) {
			Iterator<EventUpdateListener> iter = lisList.iterator();
			while (iter.hasNext()) {
				iter.next().update(event);
			}
		}
	}

	/**
	 *
	 * Features：当不需要事件通知时，需要删除注册时通知的类
	 */
	public static synchronized void removeListener(Short eventId, final EventUpdateListener listener) {
		if (mapListener.containsKey(eventId)) {
			ArrayList<EventUpdateListener> lisList = mapListener.get(eventId);
			// 移除该监听者
			while (lisList.remove(listener)) {
			}
		}

	}
}
