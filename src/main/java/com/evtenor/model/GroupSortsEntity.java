/*
 * Groups ContantEntity members under a name, an id, an expanded flag and a checked flag. The
 * member list is stored and returned as given, so outside changes to it show here.
 */
package com.evtenor.model;

import java.util.ArrayList;
import java.util.List;

public class GroupSortsEntity{
	private String groupId;
	private String groupName;
	private boolean isExpend;
    private List<ContantEntity> user_info=null;
    private boolean isChecked;
    
   /**
    * Leaves user_info null, so getChildCount and getSingleContant throw NullPointerException until
    * setUser_info supplies a list.
    */
   public GroupSortsEntity(){}
   
   public GroupSortsEntity(String groupName){
	   this.groupName = groupName;
	   this.user_info=new ArrayList<ContantEntity>();
   }
   
   /**
    * Stores the given list itself; a null list makes the count and index calls throw.
    */
   public GroupSortsEntity(String groupName,List<ContantEntity> user_info){
	   this.groupName = groupName;
	   this.user_info = user_info;
   }
   
    public int getChildCount()
   {
        return user_info.size();
   }
    
    /**
     * Indexes straight into the list, so a position outside 0 to size minus one throws
     * IndexOutOfBoundsException.
     */
    public ContantEntity getSingleContant(int position){
    	return user_info.get(position);
    }

   public String getGroupId()
   {
        return groupId;
    }

    public String getGroupName()
    {
        return groupName;
    }
    
    public List<ContantEntity> getUser_info() {
 		return user_info;
 	}
    
    public boolean isChecked()
    {
        return isChecked;
    }

    public boolean isExpend()
    {
        return isExpend;
    }

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setExpend(boolean isExpend) {
		this.isExpend = isExpend;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public void setUser_info(List<ContantEntity> user_info) {
		this.user_info = user_info;
	}

}
