/*
 * Wraps a BabyPhotoInfoModel in an Event; the short id passed to the constructor decides which
 * registered listeners receive it on dispatch.
 */
package com.evtenor.event;

import com.evtenor.dao.model.BabyPhotoInfoModel;

import java.io.Serializable;

public class BabyMonthUpdateDescriptionEvent extends Event implements
		Serializable {
	private BabyPhotoInfoModel model;

	public BabyMonthUpdateDescriptionEvent(BabyPhotoInfoModel model, short id) {
		super(id);
		this.model = model;
	}

	public BabyPhotoInfoModel getModel() {
		return model;
	}

	public void setModel(BabyPhotoInfoModel model) {
		this.model = model;
	}

}
