package com.evtenor.model;

import com.evtenor.dao.model.MsgItem;

import java.util.Comparator;

/**
 * Oldest message first; ties compare as 0.
 */
public class ComparatorMsgItemTime implements Comparator<MsgItem> {

	/**
	 * arg0排在arg1前面 arg0 < arg1 return -1
	 * arg0 > arg1 return 1
	 * 相等 return 0
	 */
	@Override
	public int compare(MsgItem arg0, MsgItem arg1) {
		long time0 = arg0.getMsgTime();
		long time1 = arg1.getMsgTime(); 
		if(time0<time1){
			return -1;
		}else if(time0>time1){
			return 1;
		}else{
			return 0;
		}
	}

}
