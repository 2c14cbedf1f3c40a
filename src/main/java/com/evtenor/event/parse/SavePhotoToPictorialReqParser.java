/*
 * Sends a request to save a photo to the pictorial and logs the reply. savePhotoToPictorialReq
 * builds the request from the current user id plus the photo's id and comment and dispatches it as
 * packet 301. The constructor registers for event 302, and update parses that body as
 * SavePhotoToPictorialRes and only logs the result and photo id.
 */
package com.evtenor.event.parse;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

public class SavePhotoToPictorialReqParser implements EventUpdateListener {

	private String TAG = getClass().getSimpleName();
	
	private static SavePhotoToPictorialReqParser instance;
	/**
	 * The listener is registered in the constructor, so the instance must exist before a reply
	 * arrives for update to see it.
	 */
	public static SavePhotoToPictorialReqParser getInstance() {
		if (instance == null) {
			instance = new SavePhotoToPictorialReqParser();
		}
		return instance;
	}
	
	private SavePhotoToPictorialReqParser() {
		EventCenter.addEventUpdateListener((short) 302, this);
	}
	
	public void savePhotoToPictorialReq(BabyPhotoInfoModel photoModel){
		HfProtocol.SavePhotoToPictorialReq.Builder builder = HfProtocol.SavePhotoToPictorialReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		builder.setPhotoId(photoModel.getPhotoId());
		builder.setComment(photoModel.getComment());
		Packet packet = new Packet((short) 301);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	@Override
	public void update(Event event) {
		// Only InvalidProtocolBufferException is caught; it is printed and no state changes.
		PacketEvent pEvent = (PacketEvent)event;
		try {
			HfProtocol.SavePhotoToPictorialRes savePhotoToPictorialRes = 
					HfProtocol.SavePhotoToPictorialRes.parseFrom(pEvent.getPacket().getBody());
			boolean result = savePhotoToPictorialRes.getResult();
			Log.e(TAG, result + "photoid" + savePhotoToPictorialRes.getPhotoId());
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

}
