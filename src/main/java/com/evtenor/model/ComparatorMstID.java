package com.evtenor.model;

import com.evtenor.dao.model.MsgItem;

import java.util.Comparator;

/**
 * Higher packet id first; ids of 0 or less (not yet on the server) come before all positive ids,
 * so the last item is the lowest packet id on the server.
 */
public class ComparatorMstID  implements  Comparator<MsgItem>{

	@Override
	public int compare(MsgItem arg0, MsgItem arg1) {
		long id0 = arg0.getPacketID();
		long id1 = arg1.getPacketID();
		if(id0 <= 0 || id1 <= 0){
			return id0 > 0 ? 1 : (id1 > 0 ? -1 : 0);
		}else if(id0 < id1){
			return 1;
		}else if(id0 > id1){
			return -1;
		}else{
			return 0;
		}
	}

}
