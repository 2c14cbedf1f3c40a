/*
 * Keeps the ResUrlType URL table in step with the server and with a local ResDao store.
 * getInstance registers the listener for event 320 and opens the DAO. After that, initNativeUrl
 * copies stored records into the table, and updateAllResource sends one request per resource type
 * as packet 319, carrying the stored mark or 0. update applies each response; those flagged as
 * updates overwrite the in-memory table entry and are also written to the store.
 */
package com.evtenor.utils.res;

import android.content.Context;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ResDao;
import com.evtenor.dao.model.ResModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.sp.SharedPrefConstant;

/**
 * 资源请求工具<br>
 * 
 */
public class UpdateResourceParse implements EventUpdateListener,
		SharedPrefConstant {
	private final String TAG = getClass().getSimpleName();
	private static UpdateResourceParse instance;
	/**
	 * This is static but set only by the constructor, so getInstance must run before any other
	 * method uses it.
	 */
	private static ResDao mResDao;

	public static UpdateResourceParse getInstance(Context context) {
		// Creation is lazy and unsynchronized. The first caller's context is used for the DAO, and
		// contexts passed later are ignored.
		if (instance == null) {
			instance = new UpdateResourceParse(context);
		}
		return instance;
	}

	private UpdateResourceParse(Context context) {
		EventCenter.addEventUpdateListener((short) 320, this);
		mResDao = AppBaseDaoFactory.getResDao(context);
	}

	private void initResUrl(ResModel model) {
		int IntResType = model.getResType();
		// A record whose type matches no entry in IntResTypes changes nothing.
		for (int i = 0; i < ResUrlType.IntResTypes.length; i++) {
			if (IntResType == ResUrlType.IntResTypes[i]) {
				ResUrlType.strResUrls[i] = model.getResource();
				break;
			}
		}
	}

	/** 本地URL初始化表示 */
	public void initNativeUrl() {
		for (ResModel resModel : mResDao.getRestList()) {
			this.initResUrl(resModel);
		}
	}

	@Override
	public void update(Event evt) {
		switch (evt.getId()) {
		// 资源URL
		case 320:
			try {
				// The event is cast to PacketEvent. If the body fails to parse, the stack trace is
				// printed and neither the table nor the store changes.
				HfProtocol.UpdateResourceRes resourceRes = HfProtocol.UpdateResourceRes.parseFrom(((PacketEvent) evt).getPacket().getBody());
				// 如果返回Update为true
				if (resourceRes.getIsupdate()) {
					ResModel resModel = new ResModel();
					resModel.setKey(resourceRes.getKey());
					resModel.setResType(resourceRes.getType());
					resModel.setMark(resourceRes.getMark());
					resModel.setResource(resourceRes.getResource());
				//表示URL初始化
					this.initResUrl(resModel);
					//数据更新
					mResDao.updateAndAddRes(resModel);
				}
				Log.e(TAG ,"获取资源Resource" +resourceRes.getIsupdate()+ "resourceUrl" +resourceRes.getResource());
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}

			break;
		}
	}

	private void updateResourceReq(int type, int mark) {
		try {
			HfProtocol.UpdateResourceReq.Builder builder = HfProtocol.UpdateResourceReq.newBuilder();
			builder.setResourceType(type);
			builder.setResourceMark(mark);

			Packet updateResource = new Packet((short) 319);
			updateResource.setBody(builder.build().toByteArray());
			EventCenter.dispatch(new PacketEvent(updateResource));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateAllResource() {
			for (int i =0; i < ResUrlType.IntResTypes.length; i++) {
				ResModel resModel =mResDao.getResByType(ResUrlType.IntResTypes[i]);
				if (resModel !=null) {
					int mark = resModel.getMark();
					// Sends the stored record's mark; types with no stored record send 0 instead.
					// Replies arrive later through update.
					updateResourceReq(ResUrlType.IntResTypes[i],mark);
				}else
				updateResourceReq(ResUrlType.IntResTypes[i],0);
			}
			 
	}
}
