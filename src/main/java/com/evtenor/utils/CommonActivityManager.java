/*
 * Tracks live activities on a static stack, with the newest on top, so any screen can find, finish
 * or clear them. pushActivity creates the stack, so it must run before any other method. All
 * removal goes through finish after taking the entry off the stack, except popActivity(), which
 * leaves its entry in place.
 */
package com.evtenor.utils;

import android.app.Activity;
import android.util.Log;

import com.evtenor.BaseActivity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 管理所有已创建的activity。
 * <p/>
 * 
 */
public class CommonActivityManager {
	private static Stack<Activity> activityStack;
	private static CommonActivityManager instance;

	private CommonActivityManager() {

	}

	/**
	 * Lazy creation with no lock; the instance holds no state of its own, since the stack is
	 * static.
	 */
	public static CommonActivityManager getActivityManager() {
		if (instance == null) {
			instance = new CommonActivityManager();
		}
		return instance;
	}

	/**
	 * 
	 * 获取当前的Activity
	 * 
	 */
	public Activity currentActivity() {
		// Returns null on an empty stack, which ends the loops in exitApp and
		// popAllActivityExceptOne.
		return activityStack.size() == 0 ? null : activityStack.lastElement();
	}

	/**
	 * 
	 * 从栈顶依次弹出并结束所有Activity
	 * 
	 */
	public void exitApp() {
		// Each pass removes the top entry, so the loop ends once the stack is empty.
		for (Activity a = currentActivity(); a != null; a = currentActivity()) {
			popActivity(a);
		}
	}

	/**
	 * 根据指定的类名寻找一个栈内的Activity，如果找到，则返回否则返回null
	 * 
	 * @param cls
	 *            类名
	 * @return 指定类名的Activity
	 */
	public Activity findActivity(Class<?> cls) {
		Iterator<Activity> ac = activityStack.iterator();
		while (ac.hasNext()) {
			Activity act = ac.next();
			// Matches only the exact class, not subclasses, and returns the match nearest the
			// bottom.
			if (act.getClass().equals(cls)) {
				return act;
			}
		}
		return null;
	}

	/**
	 * 在栈内查找指定类名的Activity，如果找到，则弹出该Activity,直接finish()
	 * 
	 * @param cls
	 *            类名
	 */
	public void finishActivity(Class<?> cls) {
		Iterator<Activity> ac = activityStack.iterator();
		boolean findFlag = false;
		BaseActivity a = null;
		while (ac.hasNext()) {
			// Every entry visited before a match is cast to BaseActivity, so those entries must be
			// BaseActivity instances.
			a = (BaseActivity) ac.next();
			if (a.getClass() == cls) {
				ac.remove();
				findFlag = true;
				break;
			}
		}
		if (findFlag && a != null) {
			a.finish();
		}
	}

	/**
	 * 结束栈顶的Activity,栈不为空
	 */
	public void popActivity() {
		// Throws NoSuchElementException on an empty stack; the top activity is finished but stays
		// on the stack.
		Activity activity = activityStack.lastElement();
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * 弹出指定的activity
	 */
	public void popActivity(Activity activity) {
		if (activity != null) {
			Log.e("BaseAc", String.valueOf(activity.getClass()));
			// Removes the first entry equal to the activity, then finishes it.
			activityStack.remove(activity);
			activity.finish();

		}
	}

	/**
	 * 弹出栈中除指定类名的activity外的所有activity
	 */
	public void popAllActivityExceptOne(Class cls) {
		// Pops from the top until the stack is empty or the top entry has the given class. For
		// example, keeping B in [A, B, C, D] pops D and then C, and A stays below B.
		while (true) {
			Activity activity = currentActivity();
			
			if (activity == null) {
				break;
			}
			if (activity.getClass().equals(cls)) {
				break;
			}
			popActivity(activity);
		}
	}

	/**
	 * 压入Activity
	 * 
	 */
	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		// Appends to the top, and the same activity can be pushed twice.
		activityStack.add(activity);

	}
}
