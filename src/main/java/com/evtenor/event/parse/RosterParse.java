/*
 * Keeps the local roster and roster group tables in step with roster data from the socket layer.
 * parseRosterRes takes a full list: it first deletes local groups and rosters that the list lacks,
 * then, for each item, either counts it as current when its stored mark matches or dispatches a
 * detail request (packet 263 for a roster, 261 for a group). Detail replies arriving as events 264
 * and 262 are parsed in update and upserted through the DAOs. The list mark is saved under
 * "contact_mark" only when every item's roster and group marks matched.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.RosterDao;
import com.evtenor.dao.RosterGroupDao;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.RosterGroupModel;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol.GetRosterGroupInfoReq;
import com.evtenor.protocol.HfProtocol.GetRosterGroupInfoRes;
import com.evtenor.protocol.HfProtocol.GetRosterInfoReq;
import com.evtenor.protocol.HfProtocol.GetRosterInfoRes;
import com.evtenor.protocol.HfProtocol.GetRosterRes;
import com.evtenor.protocol.HfProtocol.GetRosterRes.RosterItem;
import com.evtenor.socket.Packet;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * 获取通讯录
 */
public class RosterParse implements EventUpdateListener, SharedPrefConstant {
	private final String TAG = getClass().getSimpleName();
	private RosterDao rosterDao;
	private RosterGroupDao rosterGroupDao;

	private static RosterParse instance;

	/**
	 * Listeners are registered before the DAOs are assigned, so the DAO fields are set only once
	 * the constructor returns.
	 */
	private RosterParse(Context context) {
		EventCenter.addEventUpdateListener(
				(short) 266, this);
		EventCenter.addEventUpdateListener(
				(short) 262, this);
		EventCenter.addEventUpdateListener((short) 264,
				this);
		rosterDao = DaoFactory.getRosterDao(context);
		rosterGroupDao = DaoFactory.getRosterGroupDao(context);
	}

	public static RosterParse getInstance(Context context) {
		if (instance == null) {
			instance = new RosterParse(context);
		}
		return instance;
	}

	/**
	 * Only a reply whose result is true builds a group model; it copies both the has-flags and the
	 * values, then upserts. A false result writes nothing, and parse or cast failures are only
	 * printed.
	 */
	private void parseRosterGroupInfoRes(Event event) {
		try {

			GetRosterGroupInfoRes getRosterGroupInfoRes = GetRosterGroupInfoRes
					.parseFrom(((PacketEvent) event).getPacket().getBody());
			boolean result = getRosterGroupInfoRes.getResult();
			if (result) {
				RosterGroupModel model = new RosterGroupModel();

				model.setHasRosterGroupId(getRosterGroupInfoRes
						.hasRosterGroupId());
				model.setHasName(getRosterGroupInfoRes
						.hasRosterGroupName());
				model.setHasRosterGroupType(getRosterGroupInfoRes
						.hasRosterGroupType());

				model.setRosterGroupId(getRosterGroupInfoRes
						.getRosterGroupId());
				model.setRosterGroupName(getRosterGroupInfoRes
						.getRosterGroupName());
				// The stored group mark is what checkAndAddRosterGroupDao later compares against a
				// list item's group mark.
				model.setRosterGroupStateMark(getRosterGroupInfoRes
						.getRosterGroupMark());
				model.setGroupType(getRosterGroupInfoRes.getRosterGroupType());
				rosterGroupDao.updateAndAddRosterGroup(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as the group reply: a true result copies the has-flags and values into a
	 * RosterModel and upserts it, and exceptions are printed.
	 */
	private void parseRosterInfoRes(Event event) {
		try {
			GetRosterInfoRes getRosterInfoRes = GetRosterInfoRes
					.parseFrom(((PacketEvent) event).getPacket().getBody());
			boolean result = getRosterInfoRes.getResult();
			if (result) {
				RosterModel model = new RosterModel();
				model.setHasUserId(getRosterInfoRes.hasUserId());
				model.setHasUserName(getRosterInfoRes.hasRosterName());
				model.setHasIconUrl(getRosterInfoRes.hasRosterIconUri());
				model.setHasRosterId(getRosterInfoRes.hasRosterId());
				model.setHasRosterGroupId(getRosterInfoRes
						.hasRosterGroupId());
				model.setHasRosterMark(getRosterInfoRes.hasRosterMark());
				model.setHasRosterType(getRosterInfoRes.hasRosterType());

				model.setUserId(getRosterInfoRes.getUserId());
				model.setName(getRosterInfoRes.getRosterName());
				model.setGroupId(getRosterInfoRes.getRosterGroupId());
				model.setType(getRosterInfoRes.getRosterType());
				model.setIconUrl( getRosterInfoRes.getRosterIconUri()+"");
				model.setRosterMark(getRosterInfoRes.getRosterMark());
				model.setRosterId(getRosterInfoRes.getRosterId());
				rosterDao.updateAndAddRoster(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Per-item counters for one parseRosterRes pass; they are reset at its start and compared with
	 * the item count at its end.
	 */
	private int mRosterMark = 0;
	private int mGroupMark = 0;

	private void parseRosterRes(Event event) {
		try {
			mRosterMark = 0;
			mGroupMark = 0;
			GetRosterRes getRosterRes = GetRosterRes
					.parseFrom(((PacketEvent) event).getPacket().getBody());

			Log.e(TAG, getRosterRes.getRosterListCount() + "通讯录 数量");

			// Deletion runs before the per-item checks, so entries missing from the list are
			// removed before any detail requests are sent.
			deleteRoster(getRosterRes.getRosterListList());
			for (int i = 0; i < getRosterRes.getRosterListCount(); i++) {
				RosterItem rosterItem = getRosterRes.getRosterListList().get(
						i);
				checkAndAddRoasterDao(rosterItem);
				checkAndAddRosterGroupDao(rosterItem);
			}
			// Example: with 5 items where one roster mark differs, mRosterMark reaches 4, so
			// contact_mark keeps its old value. An empty list gives 0 == 0, so the mark is saved
			// after every local group and roster has been deleted.
			if (mRosterMark == getRosterRes.getRosterListCount()
					&& mGroupMark == getRosterRes.getRosterListCount()) {
				SpUtils.put(HFApplication.getContext(), "contact_mark",
						getRosterRes.getListMark());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Groups are compared as sets of ids. A roster is kept only if some list item matches both its
	 * roster id and type, so local (7, type 1) is deleted when the list holds only (7, type 2).
	 */
	private void deleteRoster(List<RosterItem> list) {
		Set<Integer> roasterGroups = new HashSet<Integer>();
		Set<Integer> localRosterGrous = new HashSet<Integer>();
		List<RosterModel> rosters = new ArrayList<RosterModel>();
		for (RosterItem item : list) {
			RosterModel model = new RosterModel();
			model.setRosterId(item.getRosterId());
			model.setType(item.getRosterType());
			rosters.add(model);
			roasterGroups.add(item.getGroupId());
		}

		List<RosterGroupModel> groups = rosterGroupDao.getRosterGroupList();
		for (RosterGroupModel rosterGroupModel : groups) {
			localRosterGrous.add(rosterGroupModel.getRosterGroupId());
		}

		for (int groupId : localRosterGrous) {
			if (!roasterGroups.contains(groupId)) {
				Log.e(TAG, "正在删除多余rosterGroupId" + groupId);
				rosterGroupDao.deleteRosterGroup(groupId);
			}
		}

		List<RosterModel> loads = rosterDao.getRosterList();
		for (RosterModel model : loads) {
			boolean isContain = false;
			for (RosterModel fromnet : rosters) {
				if (model.getRosterId() == fromnet.getRosterId()
						&& model.getType() == fromnet.getType()) {
					isContain = true;
					break;
				}
			}
			if (!isContain) {
				rosterDao.deleteRosterById(model.getRosterId(),
						model.getType());
			}
		}

	}

	/**
	 * Counts once per list item rather than per distinct group, so a group shared by several items
	 * adds one to mGroupMark for each of them. An unknown group, or one whose mark differs,
	 * triggers a detail request.
	 */
	private void checkAndAddRosterGroupDao(RosterItem item) {

		int groupId = item.getGroupId();
		boolean inRosterGroupListTable = rosterGroupDao
				.isInRosterGroupListTable(groupId);
		if (inRosterGroupListTable) {
			RosterGroupModel rosterGroupModel = rosterGroupDao
					.getRosterGroupById(groupId);
			if (item.getGroupMark() == rosterGroupModel
					.getRosterGroupStateMark()) {
				mGroupMark++;
			} else {
				getRosterGroupInfo(groupId);
			}
		} else {
			Log.e(TAG, "向服务器请求组ID。。。" + groupId);
			getRosterGroupInfo(groupId);
		}

	}

	/**
	 * Presence is checked by roster id and group id, while the stored roster used for the mark
	 * comparison is looked up by roster id and type.
	 */
	private void checkAndAddRoasterDao(RosterItem item) {
		int info_rosterId = item.getRosterId();

		int infoGroupId = item.getGroupId();
		// A group id of 0 is only logged; the checks below run the same way.
		if (infoGroupId == 0) {
			Log.e("rosterId", "" + info_rosterId);
		}
		boolean hasDiffentRosterId = rosterDao.isHasDiffentRosterId(
				info_rosterId, infoGroupId);
		if (!hasDiffentRosterId) {
			getRosterInfo(item);
		} else {
			RosterModel rosterModel = rosterDao.getRosterByRosterId(
					info_rosterId, item.getRosterType());
			if (item.getRosterMark() == rosterModel.getRosterMark()) {
				mRosterMark++;
			} else {
				getRosterInfo(item);
			}
		}
	}

	@Override
	public void update(Event event) {
		// Only 262 and 264 are acted on; any other id falls through the switch without effect.
		switch (event.getId()) {
			case 262:
				parseRosterGroupInfoRes(event);
				break;
			case 264:
				parseRosterInfoRes(event);
				break;
		}

	}

	/**
	 * Builds a roster entry from a message item with every has-flag true, group id 0, mark 0 and
	 * group type 4, using the parsed audience id as both user id and roster id. Integer.parseInt
	 * throws NumberFormatException on a non-numeric audience id, and nothing here catches it.
	 */
	public void checkAndAddChannel(MsgItem item) {
		RosterModel rosterModel = new RosterModel();
		rosterModel.setHasUserId(true);
		rosterModel.setHasUserName(true);
		rosterModel.setHasIconUrl(true);
		rosterModel.setHasRosterId(true);
		rosterModel.setHasRosterGroupId(true);
		rosterModel.setHasRosterMark(true);
		rosterModel.setHasRosterType(true);
		rosterModel.setHasGroupType(true);

		rosterModel.setUserId(Integer.parseInt(item.getAudienceId()));
		rosterModel.setName(item.getName());
		rosterModel.setGroupId(0);
		rosterModel.setType(item.getAudienceType().value());
		rosterModel.setIconUrl(item.getAvaterUrl());
		rosterModel.setRosterMark(0);
		rosterModel.setRosterId(Integer.parseInt(item.getAudienceId()));
		rosterModel.setGroupType(4);
		rosterDao.updateAndAddRoster(rosterModel);
	}

	/**
	 * Builds the same request as the private overload from a model's roster id and type, with
	 * state mark 0; the reply comes back through update as event 264.
	 */
	public void getRosterInfo(RosterModel model) {
		GetRosterInfoReq.Builder builder = GetRosterInfoReq.newBuilder();
		builder.setRosterId(model.getRosterId());
		builder.setRosterType(model.getType());
		builder.setStateMark(0);
		Packet packet = new Packet((short) 263);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	private void getRosterInfo(RosterItem item) {
		GetRosterInfoReq.Builder builder = GetRosterInfoReq.newBuilder();
		builder.setRosterId(item.getRosterId());
		builder.setRosterType(item.getRosterType());
		builder.setStateMark(0);
		Packet packet = new Packet((short) 263);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	/**
	 * Requests one group's details with mark 0 as packet 261; the reply is handled as event 262 by
	 * parseRosterGroupInfoRes.
	 */
	private void getRosterGroupInfo(int groupId) {
		GetRosterGroupInfoReq.Builder builder = GetRosterGroupInfoReq
				.newBuilder();
		builder.setGroupId(groupId);
		builder.setGroupMark(0);
		Packet packet = new Packet((short) 261);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
