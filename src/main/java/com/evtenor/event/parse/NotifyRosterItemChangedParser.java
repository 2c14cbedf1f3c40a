/*
 * Keeps the local roster and roster group tables in step with server packets. The singleton is
 * built with a Context and registers for two ids. Event 287 carries a changed roster item, which
 * is copied into a ContactUserModel and written through the contact DAO with the notify flag set.
 * Event 262 is parsed as a GetRosterGroupInfoRes and, on success, stored through the roster group
 * DAO. Group info is requested by dispatching packet 261 from getRosterGroupInfo, which
 * checkAndAddRosterGroupDao calls only for group ids missing from the group table. The three DAOs
 * are fetched once in the constructor and shared by all handlers.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ContactUserModelDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.RosterDao;
import com.evtenor.dao.RosterGroupDao;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.RosterGroupModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.sp.SharedPrefConstant;

public class NotifyRosterItemChangedParser implements EventUpdateListener,
        SharedPrefConstant {

    private final String TAG = getClass().getSimpleName();
    /**
     * Only the Context passed on the first getInstance call is used. Later calls return the
     * existing instance and ignore their argument.
     */
    private static NotifyRosterItemChangedParser instance;

    private RosterDao rosterDao;
    private ContactUserModelDao contactUserDao;
    private RosterGroupDao rosterGroupDao;

    private NotifyRosterItemChangedParser(Context context) {
        EventCenter.addEventUpdateListener(
                (short) 287, this);
        EventCenter
                .addEventUpdateListener((short) 262,
                        this);
        // The DAOs are cached for the lifetime of the instance, so they stay bound to the first
        // Context.
        rosterDao = DaoFactory.getRosterDao(context);
        rosterGroupDao = DaoFactory.getRosterGroupDao(context);
        contactUserDao = AppBaseDaoFactory.getContactUserDao(context);

    }

    /**
     * 添加通讯录组
     */
    private void checkAndAddRosterGroupDao(int rosterGroupId) {
        // Only ids not found in the local group table trigger a request, so a group already stored
        // is not requested again here.
        if (!rosterGroupDao.isInRosterGroupListTable(rosterGroupId)) {// 不存在此通讯录组
            // 需要获取此通讯录组的信息
            getRosterGroupInfo(rosterGroupId);
        }
    }

    public static NotifyRosterItemChangedParser getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyRosterItemChangedParser(context);
        }
        return instance;
    }

    /**
     * 获取通讯录组信息
     *
     * @param rosterGroupId : 通讯录组ID
     */
    private void getRosterGroupInfo(int rosterGroupId) {
        HfProtocol.GetRosterGroupInfoReq.Builder getRosterGroupInfoReq = HfProtocol.GetRosterGroupInfoReq
                .newBuilder();
        getRosterGroupInfoReq.setGroupId(rosterGroupId);
        // 默认传0
        int rosterGroupMark = 0;
        getRosterGroupInfoReq.setGroupMark(rosterGroupMark);
        final Packet packet = new Packet(
                (short) 261);
        packet.setBody(getRosterGroupInfoReq.build().toByteArray());
        // Nothing is returned to the caller. Any response is handled separately when event 262
        // reaches update.
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /*
     * 获取用户指定的通讯录组的具体信息包括通讯录组名称等
     */
    private void parseRosterGroupInfoRes(Event e) {
        // Declared before the try so that the cast, the parse and the save share one catch. Any
        // exception, including a ClassCastException from a non-packet event, is only logged.
        PacketEvent event = null;
        HfProtocol.GetRosterGroupInfoRes getRosterGroupInfoRes = null;
        try {
            event = (PacketEvent) e;
            getRosterGroupInfoRes = HfProtocol.GetRosterGroupInfoRes.parseFrom(event
                    .getPacket().getBody());
            boolean isSucceed = getRosterGroupInfoRes.getResult();
            // A false result leaves the group table untouched. On success, the has-flags record
            // which optional fields were present next to their values, which are protobuf defaults
            // when a field is absent.
            if (isSucceed) {
                RosterGroupModel model = new RosterGroupModel();
                model.setHasRosterGroupId(getRosterGroupInfoRes
                        .hasRosterGroupId());
                model.setHasName(getRosterGroupInfoRes.hasRosterGroupName());
                model.setHasRosterGroupType(getRosterGroupInfoRes
                        .hasRosterGroupType());
                model.setRosterGroupId(getRosterGroupInfoRes.getRosterGroupId());
                model.setRosterGroupName(getRosterGroupInfoRes
                        .getRosterGroupName());
                model.setRosterGroupStateMark(getRosterGroupInfoRes
                        .getRosterGroupMark());
                model.setGroupType(getRosterGroupInfoRes.getRosterGroupType());

                rosterGroupDao.updateAndAddRosterGroup(model);
            }

            int rosterGroupId = getRosterGroupInfoRes.getRosterGroupId();
            String rosterGroupName = getRosterGroupInfoRes.getRosterGroupName();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /*
     * 通讯录用户项信息有改变
     */
    private void parseRosterItemChanged(Event e) {
        PacketEvent packetEvent = null;
        HfProtocol.NotifyRosterItemChanged notifyRosterItemChanged = null;
        try {
            packetEvent = (PacketEvent) e;
            notifyRosterItemChanged = HfProtocol.NotifyRosterItemChanged
                    .parseFrom(packetEvent.getPacket().getBody());

            Log.e(TAG,"ProtoIncPB.CMD_NotifyRosterItemChanged"+notifyRosterItemChanged.getRosterId()+"头像更新"
                    +notifyRosterItemChanged.hasRosterIconUri() +"头像Uri"+notifyRosterItemChanged.getRosterIconUri()
                    +"名字"+notifyRosterItemChanged.getRosterName()
                    +"通讯录组ID"+notifyRosterItemChanged.getRosterGroupId()+"rosterType"+notifyRosterItemChanged.getRosterType());

            // Icon, name, mark and type each get a has-flag beside the value, so an absent field
            // arrives as a default value paired with a false flag.
            ContactUserModel model = new ContactUserModel();
            model.setHasIconUrl(notifyRosterItemChanged.hasRosterIconUri());
            model.setHasUseName(notifyRosterItemChanged.hasRosterName());
            model.setHasUserMark(notifyRosterItemChanged.hasRosterMark());
            model.setHasUserType(notifyRosterItemChanged.hasRosterType());
            // The user id is copied from the roster user id field and has no has-flag of its own.
            model.setUserId(notifyRosterItemChanged.getRosterUserId());
            model.setIconUrl(String.valueOf(notifyRosterItemChanged
                    .getRosterIconUri()));
            model.setUserName(notifyRosterItemChanged.getRosterName());
            model.setUserMark(notifyRosterItemChanged.getRosterMark());
            model.setUserType(notifyRosterItemChanged.getRosterType());

            // Passed as the DAO's notify flag, always true on this path.
            boolean isNotifyUis = true;
            contactUserDao.updateAndAddUser(model, isNotifyUis);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void update(Event e) {
        // Routes by event id. Each case matches one registration in the constructor, and any other
        // id is ignored.
        switch (e.getId()) {
            case 287:
                parseRosterItemChanged(e);
                break;
            case 262:
                parseRosterGroupInfoRes(e);
                break;
            default:
                break;
        }
    }
}
