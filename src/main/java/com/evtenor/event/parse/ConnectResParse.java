/*
 * On event 217 from the main event center, parses the connect reply and answers with an auth
 * request as packet 202. That request carries the received key and, when one is stored, the
 * previous auth value. The new key is then saved in GlobalVar.authValue and the AuthParse instance
 * is created if needed. The same instance also listens for 217 on the upload-file event center,
 * where it only reports that the upload server connection succeeded.
 */
package com.evtenor.event.parse;

import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.HfEvent;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.UploadFileEventCenter;
import com.evtenor.event.UploadFileEventUpdateListener;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.GlobalVar;

public class ConnectResParse implements EventUpdateListener, UploadFileEventUpdateListener {

	private String TAG = this.getClass().getSimpleName();

	private static ConnectResParse instance;

	private ConnectResParse() {
		EventCenter.addEventUpdateListener((short) 217, ConnectResParse.this);
		UploadFileEventCenter.addEventUpdateListener((short) 217, ConnectResParse.this);
	}

	public static ConnectResParse getInstance() {
		if (instance == null) {
			instance = new ConnectResParse();
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		PacketEvent packetEvent = (PacketEvent) event;
		Log.e(TAG, "update");

		try {
			HfProtocol.ConnectRes res = HfProtocol.ConnectRes.parseFrom(packetEvent.getPacket().getBody());

			sendAuth(res.getAuthKey());

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uploadFileUpdate(Event event) {
		Log.e(TAG, "uploadFileUpdate");
		switch (event.getId()) {
		case 217:
			HfEvent.connectionUpLoadServerSuccessful();
			break;

		default:
			break;
		}
	}

	/**
	 * 发送授权值
	 * 
	 * @param authValue
	 */
	private void sendAuth(String authValue) {
		HfProtocol.AuthReq.Builder builder = HfProtocol.AuthReq.newBuilder();
		builder.setAuthValue(authValue);
		Log.e(TAG, "GlobalVar.getLastAuthValue()" + GlobalVar.getLastAuthValue());
		// TextUtils.isEmpty treats null and the empty string alike, so in either case the request
		// goes out without a last auth value.
		if (!TextUtils.isEmpty(GlobalVar.getLastAuthValue())) {

			builder.setLastAuthValue(GlobalVar.getLastAuthValue());

		}

		Packet packet = new Packet((short) 202);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));

		// Set only after the request has been dispatched, so during the dispatch GlobalVar still
		// holds the previous value.
		GlobalVar.authValue = authValue;
		AuthParse.getInstance();
	}

}
