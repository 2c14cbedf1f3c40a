/*
 * Orders MsgItem newest first by getMsgTime, comparing the longs rather than subtracting them.
 * Times 50 and 80 give 1, so 80 sorts first.
 */
package com.evtenor.model;

import com.evtenor.dao.model.MsgItem;

import java.util.Comparator;

public class ComparatorMsgItem implements Comparator<MsgItem> {

	@Override
	public int compare(MsgItem arg0, MsgItem arg1) {
		long time1 = arg0.getMsgTime();
		long time2 = arg1.getMsgTime();
		
		 if (time2 < time1) {    
             return -1;    
         } else if (time2 > time1) {    
             return 1;    
         } else {    
             return 0;    
         }    
	}

}
