/*
 * Sorts RosterGroupModel items in ascending order of getRosterGroupId, returning -1, 0 or 1. Ids 3
 * and 7 give -1, so 3 sorts first.
 */
package com.evtenor.model;

import com.evtenor.dao.model.RosterGroupModel;

import java.util.Comparator;

public class ComparatorRosterGroupType implements Comparator<RosterGroupModel> {

	@Override
	public int compare(RosterGroupModel arg0, RosterGroupModel arg1) {
		 int type1 = arg0.getRosterGroupId();  
		 int type2 = arg1.getRosterGroupId();  
		  
		 if(type1<type2){    
             return -1;    
         }else if(type1>type2){    
             return 1;    
         }else {  
             return 0;    
         }    
	} 
	
}
