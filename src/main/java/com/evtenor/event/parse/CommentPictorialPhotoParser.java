/*
 * Sends a comment on a photo as packet 214, built from the current user id and the model's photo
 * id and comment text. The single instance registers for event 215 in its constructor and only
 * logs the reply's result.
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

public class CommentPictorialPhotoParser implements EventUpdateListener {

	private static CommentPictorialPhotoParser instance;

	private String TAG = this.getClass().getSimpleName();

	private CommentPictorialPhotoParser() {
		EventCenter.addEventUpdateListener((short) 215,
				CommentPictorialPhotoParser.this);
	}

	public static CommentPictorialPhotoParser getInstance() {
		if (instance == null) {
			instance = new CommentPictorialPhotoParser();
		}
		return instance;
	}

	public void getCommentPictorialPhoto(BabyPhotoInfoModel comment) {
		HfProtocol.CommentPictorialPhotoReq.Builder builder = HfProtocol.CommentPictorialPhotoReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		builder.setPhotoId(comment.getPhotoId());
		builder.setComment(comment.getComment());

		Packet packet = new Packet((short) 214);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	@Override
	public void update(Event event) {

		// The event id is not checked; every event delivered here is cast to PacketEvent and
		// parsed as a comment reply, and a parse failure is only printed.
		PacketEvent packetEvent = (PacketEvent) event;

		try {
			HfProtocol.CommentPictorialPhotoRes res = HfProtocol.CommentPictorialPhotoRes.parseFrom(packetEvent
					.getPacket().getBody());

			Log.e(TAG, res.getResult() + "");

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
}
