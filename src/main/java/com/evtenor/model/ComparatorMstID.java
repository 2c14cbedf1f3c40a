package com.evtenor.model;

import com.evtenor.dao.model.MsgItem;

import java.util.Comparator;

/**
 * Higher packet id first when both ids are positive; any other pair returns -1.
 */
public class ComparatorMstID  implements  Comparator<MsgItem>{

	@Override
	public int compare(MsgItem arg0, MsgItem arg1) {
		long id0 = arg0.getPacketID();
		long id1 = arg1.getPacketID();
		if(id0>0 && id1>0 &&  id0 < id1){
			return 1;
		}else{
			return -1;
		}
	}

}
