/*
 * Keeps the local area table in step with the server's area list. getAreaListReq sends a
 * GetAreaListReq packet that carries the stored list mark. update then parses the
 * GetAreaListResponse that arrives as event 225. When the server reports a change, deleteArea
 * drops local rows whose codes the server no longer lists, filledData turns the server items into
 * AreaModel rows with a sort letter, and the DAO writes them before the new mark is saved. The DAO
 * and CharacterParser are held in static fields that the constructor sets when the single instance
 * is created.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.AreaDao;
import com.evtenor.dao.model.AreaModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtilsPublic;
import com.evtenor.view.sortlistview.CharacterParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AreaSelectParse implements EventUpdateListener, SharedPrefConstant {
	private static AreaDao mAreaDao;
	private static AreaSelectParse instance;
	private static CharacterParser characterParser;

	private AreaSelectParse(Context context) {
		mAreaDao = AppBaseDaoFactory.getAreaDao(context);
		characterParser = CharacterParser.getInstance();
		EventCenter.addEventUpdateListener((short) 225, this);
	}

	private String TAG =getClass().getSimpleName();
	/**
	 * The context of the first call builds the instance and registers it for event 225; contexts
	 * passed on later calls are ignored.
	 */
	public static AreaSelectParse getInstance(Context context)
	{
		if(instance==null)
		{
			instance =new AreaSelectParse(context);
		}
		return  instance;
	}
	@Override
	public void update(Event event) {
		short id = event.getId();
		switch (id)
		{
		case	225:
			try {
				PacketEvent packetEvent = (PacketEvent) event;
				HfProtocol.GetAreaListRes areaListRes=HfProtocol.GetAreaListRes.parseFrom(packetEvent.getPacket().getBody());
				boolean isupdate =areaListRes.getIsupdate();
				// When isupdate is false, the local table and the stored mark stay as they are.
				if(isupdate)
				{
					// The mark is saved only after the table is rewritten, so a failure further down
					// leaves the old mark stored.
					List<HfProtocol.GetAreaListRes.AreaItem> AreaList = areaListRes.getItemsList();
					deleteArea(AreaList);
					List<AreaModel> resultArea = filledData(AreaList);
					mAreaDao.updateAndAddArea(resultArea);
					SpUtilsPublic.put(HFApplication.getContext(),"areaListMark", areaListRes.getListMark());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void	deleteArea( List<HfProtocol.GetAreaListRes.AreaItem>AreaList)
	{
		// Local codes {A, B, C} against server codes {B, C, D} leave {A} in oldAreaCode after
		// removeAll, so only A is deleted here; D is written later by updateAndAddArea.
		Set<String> localAreaCode = new HashSet<String >();
		Set<String> oldAreaCode = new HashSet<String >();
		for(HfProtocol.GetAreaListRes.AreaItem model :AreaList)
		{
			localAreaCode.add(model.getAreaCode());
		}
		List<AreaModel> list =mAreaDao.getAreaList();
		for(AreaModel model :list )
		{
			oldAreaCode.add(model.getAreaCode());
		}
		// removeAll returns false when nothing was removed. If the server list shares no code with
		// the local one, every local row is deleted.
		if(
				oldAreaCode.removeAll(localAreaCode) || !oldAreaCode.isEmpty())
		{
			for (String code :oldAreaCode)
			{
				mAreaDao.deleteAreaById(code);
			}
		}
	}
	// 获取城市列表
	public void getAreaListReq() {
		HfProtocol.GetAreaListReq.Builder getAreaListReq = HfProtocol.GetAreaListReq.newBuilder();
		String appID= HFUtil.initConfig().getAppID();
		getAreaListReq.setAppId(appID);
		// Defaults to 0 when no mark has been saved yet; update writes this key after a successful
		// refresh.
		int listMark = (Integer) SpUtilsPublic.get(HFApplication.getContext(), "areaListMark", 0);
		Log.e(TAG,"本地listMark"+listMark+"请求的appID"+appID);
		getAreaListReq.setListMark(listMark);
		Packet packet = new Packet((short) 224);
		packet.setBody(getAreaListReq.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	private List<AreaModel> filledData(List<HfProtocol.GetAreaListRes.AreaItem> AreaList)
	{
		AreaModel mModel =null;
		List<AreaModel> arceList=new ArrayList<AreaModel>();
		for (int i=0;i<AreaList.size();i++)
		{
			mModel=new AreaModel();
			HfProtocol.GetAreaListRes.AreaItem model = AreaList.get(i);
			mModel.setAreaName(model.getAreaName());
			mModel.setAreaCode(model.getAreaCode());
			mModel.setKinderMark(model.getAreaMark());
			String pinyin = characterParser.getSelling(model.getAreaName());
			// A pinyin string starting with "s" gives "S", while one starting with a digit or any
			// other character fails the [A-Z] test and files the area under "#". An empty string
			// from getSelling makes substring throw, and the catch in update receives that
			// exception.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if(sortString.matches("[A-Z]"))
			{
				mModel.setSortLetters(sortString.toUpperCase());
			}else
			{
				mModel.setSortLetters("#");

			}
			arceList.add(mModel);
		}
		return arceList;
	}



}
