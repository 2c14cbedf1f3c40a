/*
 * Holds app-wide static values and a roster cache keyed by user id, which loadContactsToCache
 * fills by reading the roster off the main thread and merging it into the map.
 */
package com.evtenor.utils;

import android.os.AsyncTask;

import com.evtenor.HFApplication;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.RosterModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalVar {

	/** 客户端的名字 */
	public static String CLENTNAME = "";
	
	public static int VERSIONCODE = 0;
	public static String VERSIONNAME = "";
	public static String PACKAGENAME;
	public static String lastAuthValue;
	public static String authValue;
	
	/** 是否可以录音或播放 */
	public  static boolean canRecordPlay = true;
		
	/** 联系人列表缓存 */
	public static Map<Integer, RosterModel> rosterMap = new HashMap<Integer, RosterModel>();

	public static String getLastAuthValue() {
		return lastAuthValue;
	}

	public static void setLastAuthValue(String lastAuthValue) {
		GlobalVar.lastAuthValue = lastAuthValue;
	}

	
	/**
	 * 在后台读取联系人资料并放入缓存
	 */
	public static synchronized void loadContactsToCache() {
		// The lock covers only starting the task; the map is filled later, once the background
		// read ends.
		new AsyncTask<String, Integer, List<RosterModel>>() {

			@Override
			protected List<RosterModel> doInBackground(String... params) {
				return DaoFactory.getRosterDao(
						HFApplication.getContext()).getRosterList();
			}

			@Override
			protected void onPostExecute(List<RosterModel> result) {
				super.onPostExecute(result);
				// A null or empty list leaves the map unchanged; entries are added or replaced,
				// never removed.
				if (result != null && result.size() != 0) {
					for (RosterModel roster : result) {
						// A repeated user id keeps the last model read for it.
						rosterMap
								.put(roster.getUserId(), roster);
					}
				}
			}
		}.execute();
		
	}
	
}
