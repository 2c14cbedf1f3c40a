/*
 * Sorts MsgItem in ascending order of toId read as an integer.
 */
package com.evtenor.model;

import com.evtenor.dao.model.MsgItem;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 根据id 来排序。
 */
public class ComparatorMsgItemId implements Comparator<MsgItem>,Serializable {

	@Override
	public int compare(MsgItem arg0, MsgItem arg1) {
		if(!arg0.getToId().contains(",") && arg1.getToId().contains(",")){
			
		}
		// Both toIds must parse as ints, or NumberFormatException is thrown. For example, 5 and 12
		// give -7, so 5 sorts first.
		return Integer.parseInt(arg0.getToId())-Integer.parseInt(arg1.getToId());
	}


}
