/*
 * Holds a position with a list of baby photo models and an optional description. The constructor
 * sets the position and the list, leaving descr null until setDescr. Serializing it also needs a
 * list implementation that is itself serializable.
 */
package com.evtenor.model;

import com.evtenor.dao.model.BabyPhotoInfoModel;

import java.io.Serializable;
import java.util.List;

public class BabyMonthInfo implements Serializable {
	private int position;
	private List<BabyPhotoInfoModel> mListBaby;
	private String descr;
	public BabyMonthInfo(int position, List<BabyPhotoInfoModel> mListBaby) {
		super();
		this.position = position;
		this.mListBaby = mListBaby;
	}
	public String getDescr() {
		return descr;
	}
	public int getPosition() {
		return position;
	}
	public List<BabyPhotoInfoModel> getmListBaby() {
		return mListBaby;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setmListBaby(List<BabyPhotoInfoModel> mListBaby) {
		this.mListBaby = mListBaby;
	}
}
