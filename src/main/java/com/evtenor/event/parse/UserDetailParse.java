/*
 * Requests a user's details from the server and turns the reply into local data and an app event.
 * getUserDetailReq wraps a GetUserDetailsReq in packet 398 and dispatches it through EventCenter.
 * The reply arrives as event 399, which the constructor registers this singleton for.
 * parseGetUserDetailRes then stores the user as a contact and dispatches event 40 carrying a
 * UserDetailModel.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.UserDetailModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.sp.SharedPrefConstant;

/**
 * 获取用户信息
 * 
 * 
 */
public class UserDetailParse implements EventUpdateListener, SharedPrefConstant {
	private final String TAG = getClass().getSimpleName();
	private static UserDetailParse instance;

	private UserDetailParse(Context context) {
		EventCenter.addEventUpdateListener((short) 399, this);
	}

	/**
	 * Only the first call constructs and registers; later calls return that instance and ignore
	 * the Context.
	 */
	public static UserDetailParse getInstance(Context context) {
		if (instance == null) {
			instance = new UserDetailParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case 399:
			parseGetUserDetailRes(event);
			break;

		default:
			break;
		}
	}

	/**
	 * 解析获取个人信息返回
	 * 
	 * @param event
	 */
	private void parseGetUserDetailRes(Event event) {
		// Any failure, from the cast to PacketEvent through the DAO write, is caught and printed,
		// and event 40 is then not sent.
		try {
			HfProtocol.GetUserDetailsRes res = HfProtocol.GetUserDetailsRes.parseFrom(((PacketEvent) event)
					.getPacket().getBody());
			Log.e(TAG, "getUserDetails===" + res.getUserDetails() + "getUserName==="
					+ res.getUserName() + "getUserIconUri===" + res.getUserIconUri()
					+ "getUserType===" + res.getUserType() + "getUserId===" + res.getUserId());
			UserDetailModel userModel = new UserDetailModel();
			userModel.setUserId(res.getUserId());
			userModel.setUserName(res.getUserName());
			userModel.setIconUrl(String.valueOf(res.getUserIconUri()));
			userModel.setUserScope(res.getUserScope());
			userModel.setUserType(res.getUserType());
			userModel.setUserDetails(res.getUserDetails());
			//联系人更新
			ContactUserModel contactModel = new ContactUserModel();
			contactModel.setUserId(res.getUserId());
			contactModel.setUserName(res.getUserName());
			contactModel.setIconUrl(String.valueOf(res.getUserIconUri()));
			contactModel.setUserScope(res.getUserScope());
			contactModel.setUserType(res.getUserType());
			AppBaseDaoFactory.getContactUserDao(HFApplication.getContext()).updateAndAddUser(contactModel,false);
			// The contact write is issued before event 40 is dispatched, and the event's object is
			// the UserDetailModel, not the contact.
			Event userDetailEvent = new Event((short) 40);
			userDetailEvent.setObject(userModel);
			EventCenter.dispatch(userDetailEvent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 获取用户信息
	 * 
	 * @return void
	 */
	public void getUserDetailReq(int userId) {
		HfProtocol.GetUserDetailsReq.Builder builder = HfProtocol.GetUserDetailsReq.newBuilder();
		// The request sends context as false alongside the requested user ID.
		builder.setContext(false);
		builder.setUserId(userId);
		Packet packet = new Packet((short) 398);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

}
