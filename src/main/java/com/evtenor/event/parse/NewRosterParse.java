/*
 * Keeps the local contact roster in step with the server through a chain of request and response
 * packets sent and received through EventCenter. getGroupListReq sends the stored list mark. The
 * group list reply adds, refreshes or removes local groups and requests members for groups that
 * are new or whose mark changed. Each member reply stores roster rows and requests user or channel
 * details for users that are unknown or have a changed mark. The last member of the last group
 * carries a context flag down this chain, and the detail reply bearing that flag saves the new
 * list mark and dispatches the completion events, while listMark, lastGroupId, lastUserId and
 * uidSet hold the state between replies.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ContactUserModelDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.RosterDao;
import com.evtenor.dao.RosterGroupDao;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.RosterGroupModel;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;

import java.util.HashSet;
import java.util.List;

/**
 * 联系人列表解析类
 *
 */
public class NewRosterParse implements EventUpdateListener,SharedPrefConstant {

    /** log标签 */
    private final String TAG = getClass().getSimpleName();
    /** 实例 */
    private static NewRosterParse instance = null;
    /** 联系人列表DAO */
    private RosterDao rosterDao;
    /** 联系人组列表DAO */
    private RosterGroupDao rosterGroupDao;
    /** 联系人用户Dao */
    private ContactUserModelDao contactUserDao;

    /** 获取群列表标记 */
    private int listMark;

    /** 去重集合，id相同存在一个 */
    private HashSet<Integer> uidSet = new HashSet<Integer>();
    /** 最后一组ID */
    private int lastGroupId;
    /** 最后一个用户ID */
    private int lastUserId;

    /** 最后一组 */
    private boolean isLastGroup = false;

    /**
     * 构造函数
     */
    private NewRosterParse(Context context) {
        // Registers for the five ids routed in update; because getInstance builds the object only
        // once, each id gets this listener a single time.
        EventCenter.addEventUpdateListener((short) 347, this);
        EventCenter.addEventUpdateListener((short) 345, this);
        EventCenter.addEventUpdateListener((short) 348, this);
        EventCenter.addEventUpdateListener((short) 357, this);
        EventCenter.addEventUpdateListener((short) 350, this);
        // The DAOs come from the context passed to the first getInstance call, and later calls
        // with another context keep using them.
        rosterDao = DaoFactory.getRosterDao(context);
        rosterGroupDao = DaoFactory.getRosterGroupDao(context);
        contactUserDao = AppBaseDaoFactory.getContactUserDao(context);
    }

    /**
     * 用户是否转换完成 ，检查和添加联系人用户信息
     *
     * @param userItem
     * @param serverUserMark
     * @param groupId
     */
    private void checkAndAddRoasterDao(ContactUserModel userItem, int serverUserMark, int groupId) {
        // Group id 0 marks a channel entry, which gets a channel detail request instead of a user
        // detail request. For other groups, a user already in uidSet was requested earlier in this
        // round and is skipped, unless it is lastUserId, whose request must still go out so its
        // context flag can finish the round.
        int userId = userItem.getUserId();
        // A user missing from the user table is requested without comparing marks.
        if (!contactUserDao.isInTable(userId)) {// 用户信息表里添加该用户的数据，用户id判断是否有这行
            if (groupId == 0) {
                getChannelInfoReq(userItem);
            } else {
                if (userId == lastUserId || !uidSet.contains(userId)) {
                    getUserInfoReq(userItem);
                }
            }

        } else {
            ContactUserModel contactUserModelByUserId = contactUserDao.getContactUserModelByUserId(userId);
            // Copies the incoming last-member flag onto the stored model, because on the user path
            // below the stored model, not userItem, is what gets sent.
            contactUserModelByUserId.setContextId(userItem.isContextId());
            // Details are fetched again only when the server mark differs from the stored one; for
            // example, stored 4 and server 5 triggers a request, while equal marks send nothing.
            if (serverUserMark != contactUserModelByUserId.getUserMark()) {
                if (groupId == 0) {
                    getChannelInfoReq(userItem);
                } else {
                    if (userId == lastUserId || !uidSet.contains(userId)) {
                        getUserInfoReq(contactUserModelByUserId);
                    }
                }
            }
        }
    }

    /**
     * 用户组是否转换完成，检查添加和更新联系人组信息
     *
     * @param rosterGroup
     * @param serverGroupMark
     */
    private void checkAndAddRosterGroupDao(RosterGroupModel rosterGroup, int serverGroupMark) {
        int rosterGroupId = rosterGroup.getRosterGroupId();
        int groupType = rosterGroup.getGroupType();
        // A group not yet stored is saved before its members are requested.
        if (!rosterGroupDao.isInGroupListTable(rosterGroupId)) {
            Log.e(TAG, "checkAndAddRosterGroupDao向服务器请求组ID。。。" + rosterGroupId + "...groupType=====" + groupType);
            rosterGroupDao.newUpdateAndAddRosterGroup(rosterGroup);// 新的加到数据库,不相同的更新修改掉
            getGroupItemsReq(rosterGroup);
        } else {
            // Copies the last-group flag onto the stored model, because that model is what the
            // member request is built from.
            RosterGroupModel groupModel = rosterGroupDao.getRosterGroupByIdAndType(rosterGroupId, groupType);
            groupModel.setContextId(rosterGroup.isContextId());
            Log.e(TAG, "serverGroupMark===" + serverGroupMark + "groupModel.getRosterGroupStateMark()===" + groupModel.getRosterGroupStateMark());
            // On a mark difference, the old roster rows for the group are deleted before fresh
            // members are requested, so members no longer listed by the server do not linger, and
            // the group row is then rewritten from the server data.
            if (serverGroupMark != groupModel.getRosterGroupStateMark()) {// 本地缓存数据库里对应的id下面的成员
                rosterDao.deleteRosterByGroupId(groupModel.getRosterGroupId());
                getGroupItemsReq(groupModel);
                rosterGroupDao.newUpdateAndAddRosterGroup(rosterGroup);
            }
        }
    }

    /**
     * 返回实例
     *
     * @param context
     * @return
     */
    public static NewRosterParse getInstance(Context context) {
        // Lazily creates the single instance on the first call; the context argument has no effect
        // afterwards.
        if (instance == null) {
            instance = new NewRosterParse(context);
        }
        return instance;
    }

    /**
     * 解析频道信息列表返回信息
     *
     * @param evt
     */
    private void parseGetChannelInfoRes(Event evt) {
        HfProtocol.GetChannelInfoRes getChannelInfoRes;
        try {
            PacketEvent res = (PacketEvent) evt;
            getChannelInfoRes = HfProtocol.GetChannelInfoRes.parseFrom(res.getPacket().getBody());
            Log.e(TAG, "parseGetChannelInfoRes..." + "ChanId==" + getChannelInfoRes.getChanId() + "...ChanName===" + getChannelInfoRes.getChanName());
            // The channel is stored as a user row whose id is the channel id and whose name is the
            // channel name.
            ContactUserModel groupUser = new ContactUserModel();
            groupUser.setHasUseName(getChannelInfoRes.hasChanName());
            groupUser.setUserId(getChannelInfoRes.getChanId());
            groupUser.setUserName(getChannelInfoRes.getChanName());
            contactUserDao.updateAndAddUser(groupUser, false);

            // A reply with the context flag set ends the refresh round. The list mark held by
            // parseGroupList is persisted so the next getGroupListReq sends it, event 7 is
            // dispatched, event 34 is also dispatched while MyUserUtil.isOnRefresh is set, and
            // uidSet is emptied so the next round can request users again.
            if (getChannelInfoRes.getContext()) {
                SpUtils.put(HFApplication.getContext(), "group_list_mark", listMark);
                EventCenter.dispatch(new Event((short) 7));
                if (MyUserUtil.isOnRefresh) {
                    EventCenter.dispatch(new Event((short) 34));
                }
                uidSet.clear();
            }
        } catch (Exception e) {
            // Parse or DAO failures are only printed, so a failed flagged reply leaves the new
            // mark unsaved.
            e.printStackTrace();
        }
    }

    /**
     * 解析用户信息列表 返回信息
     *
     * @param evt
     */
    private void parseGetUserInfoRes(Event evt) {
        HfProtocol.GetUserInfoRes getUserInfoRes;
        try {
            PacketEvent res = (PacketEvent) evt;
            getUserInfoRes = HfProtocol.GetUserInfoRes.parseFrom(res.getPacket().getBody());
            Log.e(TAG, "parseGetUserInfoRes..." + "Context==" + getUserInfoRes.getContext());
            // Each returned user is upserted; the loop handles several users even though
            // getUserInfoReq puts one id in each request.
            for (HfProtocol.GetUserInfoRes.User userItem : getUserInfoRes.getItemsList()) {

                ContactUserModel contactUserModel = new ContactUserModel();
                contactUserModel.setHasIconUrl(userItem.hasUserId());
                contactUserModel.setHasUseName(userItem.hasUserName());
                contactUserModel.setHasUserMark(userItem.hasUserMark());
                contactUserModel.setHasUserType(userItem.hasUserType());
                contactUserModel.setHasUserScope(userItem.hasUserScope());

                contactUserModel.setUserId(userItem.getUserId());
                contactUserModel.setUserName(userItem.getUserName());
                Log.e(TAG, "userItem.getUserName()]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]" + userItem.getUserName() + " useritem.getuserid " + userItem.getUserId());
                contactUserModel.setUserType(userItem.getUserType());
                // String.valueOf stores the icon uri value in its string form.
                contactUserModel.setIconUrl(String.valueOf(userItem.getUserIconUri()));
                contactUserModel.setUserScope(userItem.getUserScope());
                contactUserDao.updateAndAddUser(contactUserModel, false);
            }

            // This is the same completion step as in parseGetChannelInfoRes: whichever detail
            // reply carries the flag finishes the round.
            if (getUserInfoRes.getContext()) {
                SpUtils.put(HFApplication.getContext(), "group_list_mark", listMark);
                EventCenter.dispatch(new Event((short) 7));
                if (MyUserUtil.isOnRefresh) {
                    EventCenter.dispatch(new Event((short) 34));
                }
                uidSet.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析组成员列表返回信息
     *
     * @param evt
     */
    private void parseGroupItems(Event evt) {
        HfProtocol.GetGroupItemsRes getGroupItemsRes;
        try {
            PacketEvent res = (PacketEvent) evt;
            getGroupItemsRes = HfProtocol.GetGroupItemsRes.parseFrom(res.getPacket().getBody());
            Log.e(TAG, "parseGroupItems发完包了.." + "最后一组信息...GroupId===" + getGroupItemsRes.getGroupId() + "...GroupType===" + getGroupItemsRes.getGroupType() + "...Context()===" + getGroupItemsRes.getContext()
                    + "ListMark()===" + getGroupItemsRes.getGroupMark());
            List<HfProtocol.GetGroupItemsRes.UserItem> itemList = getGroupItemsRes.getItemsList();
            RosterGroupModel modelGroup = new RosterGroupModel();
            modelGroup.setRosterGroupId(getGroupItemsRes.getGroupId());
            modelGroup.setRosterGroupStateMark(getGroupItemsRes.getGroupMark());
            modelGroup.setGroupType(getGroupItemsRes.getGroupType());
            modelGroup.setContextId(getGroupItemsRes.hasContext());
            // Records the server mark for this group before its members are stored, so a later
            // group list with the same mark skips refetching them.
            rosterGroupDao.updateRosterGroupMark(modelGroup);// 这里打的标签只是把这一组的mark标示记录下来，表明这一组的,成员刷新过了
            // lastGroupId is set only from a reply whose context is true, which answers the
            // request built for the last group in the list.
            if (getGroupItemsRes.getContext()) {
                lastGroupId = getGroupItemsRes.getGroupId();
            }
            // An empty member list deletes both the group row and its roster rows locally.
            if (itemList.size() != 0) {// 收到了非空数据包
                for (int j = 0; j < itemList.size(); j++) {
                    // 向本地存贮 我的联系人ID.
                    HfProtocol.GetGroupItemsRes.UserItem userItem = itemList.get(j);
                    RosterModel rm = new RosterModel();
                    rm.setHasUserId(true);
                    rm.setHasRosterGroupId(true);
                    rm.setHasGroupType(true);
                    rm.setUserId(userItem.getUserId());
                    rm.setGroupId(getGroupItemsRes.getGroupId());
                    rm.setGroupType(getGroupItemsRes.getGroupType());
                    rosterDao.updateAndAddRoster(rm);
                    ContactUserModel contactUserModel = new ContactUserModel();
                    contactUserModel.setUserId(userItem.getUserId());
                    contactUserModel.setUserType(userItem.getUserType());
                    // Flags only the final member of the last group. For example, if group 9 was
                    // last and its reply lists 4 members, the member at index 3 is flagged and
                    // becomes lastUserId, so its detail request carries the context flag.
                    if (lastGroupId == getGroupItemsRes.getGroupId() && j == itemList.size() - 1) {
                        contactUserModel.setContextId(true);// 标记最后一组的最后一个成员
                        lastUserId = contactUserModel.getUserId();
                    } else {
                        contactUserModel.setContextId(false);
                    }
                    checkAndAddRoasterDao(contactUserModel, userItem.getUserMark(), getGroupItemsRes.getGroupId());
                }
            } else {// 收到了空数据包
                rosterGroupDao.deleteRosterGroup(getGroupItemsRes.getGroupId());
                rosterDao.deleteRosterByGroupId(getGroupItemsRes.getGroupId());// 删除本地数据库
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析组列表返回数据
     *
     * @param evt
     */
    private void parseGroupList(Event evt) {
        HfProtocol.GetGroupListRes getGroupListRes;
        try {
            PacketEvent res = (PacketEvent) evt;
            getGroupListRes = HfProtocol.GetGroupListRes.parseFrom(res.getPacket().getBody());
            Log.e(TAG, "parseGroupList" + getGroupListRes.getIsUpdate() + "..res.getGroupListList()" + getGroupListRes.getGroupListCount() + "res.getListMark()===" + getGroupListRes.getListMark());
            if (getGroupListRes.getIsUpdate()) {// 联系人列表有更新
                // The new mark is kept only in memory here and is persisted when the flagged
                // detail reply arrives, so an interrupted round sends the old mark again next
                // time.
                listMark = getGroupListRes.getListMark();
                List<HfProtocol.GetGroupListRes.GroupItem> serverGroupList = getGroupListRes.getGroupListList();// 得到我的服务器联系人列表
                for (int i = 0; i < serverGroupList.size(); i++) {// 遍历请求和接收,把我服务器上所有的组的信息拿一遍
                    HfProtocol.GetGroupListRes.GroupItem ger = serverGroupList.get(i);
                    RosterGroupModel modelGroup = new RosterGroupModel();
                    modelGroup.setRosterGroupId(ger.getGroupId());
                    modelGroup.setRosterGroupName(ger.getGroupName());
                    modelGroup.setGroupType(ger.getGroupType());
                    modelGroup.setListMark(getGroupListRes.getListMark());
                    // Only the group last in the server's order is flagged; for example, with
                    // groups 3, 5 and 9, only 9 is flagged.
                    if (i == serverGroupList.size() - 1) {
                        modelGroup.setContextId(true);// 标记最后一组
                    } else {
                        modelGroup.setContextId(false);
                    }

                    checkAndAddRosterGroupDao(modelGroup, ger.getGroupMark());
                }

                // After the server list is processed, any local group id that is absent from it is
                // deleted along with its roster rows. For example, local 3, 5 and 7 against server
                // 3, 5 and 9 removes 7.
                HashSet<Integer> localGroupIds = new HashSet<Integer>();// 本地的
                HashSet<Integer> serverGroupIds = new HashSet<Integer>();
                // 服务器
                if (rosterGroupDao.getRosterGroupList() != null) {
                    List<RosterGroupModel> rosterGroupList = rosterGroupDao.getRosterGroupList();
                    for (RosterGroupModel rosterGroupModel : rosterGroupList) {
                        localGroupIds.add(rosterGroupModel.getRosterGroupId());
                    }
                    for (HfProtocol.GetGroupListRes.GroupItem g : serverGroupList) {
                        serverGroupIds.add(g.getGroupId());
                    }
                    // 本地所有组id，与服务器所有组id匹配，看是否有多余的，
                    for (Integer id : localGroupIds) {
                        if (!serverGroupIds.contains(id)) {
                            rosterGroupDao.deleteRosterGroup(id);
                            rosterDao.deleteRosterByGroupId(id);
                            System.out.println("serverGroupSet里没有的是==>" + id);
                        }
                    }
                }
            } else {
                // With no update, nothing is stored and the stored mark stays the same; the
                // refresh still ends with event 34 when a refresh is in progress.
                if (MyUserUtil.isOnRefresh) {
                    EventCenter.dispatch(new Event((short) 34));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析组成员通知
     *
     * @param evt
     */
    private void parseNotifyGroupItems(Event evt) {
        HfProtocol.NotifyGroupItems notifyGroupItems;
        try {
            PacketEvent res = (PacketEvent) evt;
            notifyGroupItems = HfProtocol.NotifyGroupItems.parseFrom(res.getPacket().getBody());
            Log.e(TAG, "parseNotifyGroupItems......." + "GroupId===" + notifyGroupItems.getGroupId() + "...GroupType===" + notifyGroupItems.getGroupType());
            List<com.evtenor.protocol.HfProtocol.NotifyGroupItems.UserItem> itemList = notifyGroupItems.getItemsList();
            RosterGroupModel modelGroup = new RosterGroupModel();
            modelGroup.setRosterGroupId(notifyGroupItems.getGroupId());
            // Only the id and the mark are set on this group model, unlike in parseGroupItems,
            // which also sets the type and the context.
            modelGroup.setRosterGroupStateMark(notifyGroupItems.getGroupMark());

            rosterGroupDao.updateRosterGroupMark(modelGroup);

            // Members listed here are added or updated, but local members that are not listed are
            // left in place, and no context flag is set on the user model.
            for (com.evtenor.protocol.HfProtocol.NotifyGroupItems.UserItem userItem : itemList) {
                // 向本地存贮 我的联系人ID.
                RosterModel rm = new RosterModel();
                rm.setHasUserId(true);
                rm.setHasRosterGroupId(true);
                rm.setHasGroupType(true);
                rm.setUserId(userItem.getUserId());
                rm.setGroupId(notifyGroupItems.getGroupId());
                rm.setGroupType(notifyGroupItems.getGroupType());
                rosterDao.updateAndAddRoster(rm);
                ContactUserModel contactUserModel = new ContactUserModel();
                contactUserModel.setUserId(userItem.getUserId());
                contactUserModel.setUserType(userItem.getUserType());
                checkAndAddRoasterDao(contactUserModel, userItem.getUserMark(), notifyGroupItems.getGroupId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * channel 都可能在频道组里
     *
     * @param info
     */
    public void checkAndAddChannel2User(MsgItem info) {
        ContactUserModel contactUserModel = new ContactUserModel();

        contactUserModel.setHasUseName(true);
        contactUserModel.setHasIconUrl(true);
        contactUserModel.setHasUserMark(true);
        contactUserModel.setHasUserType(true);

        // Integer.parseInt throws NumberFormatException when the audience id is not a decimal
        // integer, and nothing in this method catches it.
        contactUserModel.setUserId(Integer.parseInt(info.getAudienceId()));
        contactUserModel.setUserName(info.getName());
        contactUserModel.setUserType(info.getAudienceType().value());
        contactUserModel.setIconUrl(info.getAvaterUrl());
        // A stored mark of 0 means a later member reply with a non-zero mark for this id triggers
        // a detail request in checkAndAddRoasterDao.
        contactUserModel.setUserMark(0);
        contactUserDao.updateAndAddUser(contactUserModel, true);
    }

    /**
     * 频道详细信息请求
     *
     * @param userModel
     */
    public void getChannelInfoReq(ContactUserModel userModel) {
        HfProtocol.GetChannelInfoReq.Builder channelInfoReq = HfProtocol.GetChannelInfoReq.newBuilder();
        Log.e(TAG, "频道详细信息请求");
        // The context flag is forwarded so the channel reply can tell whether it ends the round.
        channelInfoReq.setContext(userModel.isContextId());
        channelInfoReq.setChanId(userModel.getUserId());
        Packet packet = new Packet((short) 356);
        packet.setBody(channelInfoReq.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * @return the contactUserDao
     */
    public ContactUserModelDao getContactUserModelDao() {
        return contactUserDao;
    }

    /**
     * 获取联系人组成员请求
     *
     * @param groupModel
     */
    public void getGroupItemsReq(RosterGroupModel groupModel) {
        HfProtocol.GetGroupItemsReq.Builder getGroupItemsReq = HfProtocol.GetGroupItemsReq.newBuilder();
        getGroupItemsReq.setSchoolId(MyUserUtil.getKindergartenId());
        getGroupItemsReq.setUserId(MyUserUtil.getUserId());
        // Sends the locally known group mark together with the ids and the context flag set by the
        // caller.
        getGroupItemsReq.setGroupMark(groupModel.getRosterGroupStateMark());
        getGroupItemsReq.setGroupType(groupModel.getGroupType());
        getGroupItemsReq.setGroupId(groupModel.getRosterGroupId());
        getGroupItemsReq.setContext(groupModel.isContextId());
        if (groupModel.isContextId()) {
            Log.e(TAG, "parseGroupList我到底走了几次啊");
        }
        Log.e(TAG, "GroupId" + groupModel.getRosterGroupId() + "..GetGroupItemsReq.setContext" + groupModel.isContextId());
        Packet packet = new Packet((short) 344);
        packet.setBody(getGroupItemsReq.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 获取联系人组列表请求
     */
    public void getGroupListReq() {
        HfProtocol.GetGroupListReq.Builder getGroupListReq = HfProtocol.GetGroupListReq.newBuilder();
        Log.e(TAG, "开始获取通讯录");
        // Both values default to 0 when nothing has been stored yet.
        int mark = (Integer) SpUtils.get(HFApplication.getContext(), "group_list_mark", 0);
        int id = (Integer) SpUtils.get(HFApplication.getContext(), "kinder_graten_id", 0);
        // A stored id of 0 means none has been saved yet, so the current id is saved and the
        // stored mark is used. A stored id that differs from the current one sends mark 0 instead;
        // for example, stored 12 and current 15 give mark 0.
        if (id == 0) {
            SpUtils.put(HFApplication.getContext(), "kinder_graten_id", MyUserUtil.getKindergartenId());
        } else if (id != MyUserUtil.getKindergartenId()) {
            mark = 0;
        }
        getGroupListReq.setSchoolId(MyUserUtil.getKindergartenId());
        getGroupListReq.setUserId(MyUserUtil.getUserId());// 要给服务器传递uid
        Log.e(TAG, "MyUserUtil.getUserId()这的" + MyUserUtil.getUserId());
        getGroupListReq.setListMark(mark);// 服务器端根据这个mark值判断列表是否发生改变
        Packet packet = new Packet((short) 346);
        packet.setBody(getGroupListReq.build().toByteArray());
        Log.e(TAG, "获取通讯录的请求是====" + getGroupListReq.build().toString() + "ListMark()===" + mark);
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 获取用户详细信息请求
     *
     * @param userModel
     */
    public void getUserInfoReq(ContactUserModel userModel) {
        HfProtocol.GetUserInfoReq.Builder getUserInfoReq = HfProtocol.GetUserInfoReq.newBuilder();
        Log.e(TAG, "用户详细信息请求");
        getUserInfoReq.setContext(userModel.isContextId());
        getUserInfoReq.addUserId(userModel.getUserId());
        // Adding the id here is what lets checkAndAddRoasterDao skip repeat requests for the same
        // user within a round.
        uidSet.add(userModel.getUserId());
        if (userModel.isContextId()) {
            Log.e(TAG, "parseGroupItems我到底走了几次啊");
        }

        Log.e(TAG, "UserId" + userModel.getUserId() + "..GetGroupItemsReq.setContext" + userModel.isContextId());
        Packet packet = new Packet((short) 349);
        packet.setBody(getUserInfoReq.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    @Override
    public void update(Event evt) {
        // Routes each registered id to its parser; any other id is ignored.
        switch (evt.getId()) {
            case 347:// 通讯录发来的响应
                Log.e("到底是哪儿来的", "\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a");
                parseGroupList(evt);
                break;
            case 345:// 组成员发来的响应
                parseGroupItems(evt);
                break;
            case 348:// 通知我改变了组成员
                parseNotifyGroupItems(evt);
                Log.e(TAG, "收到了, 有Notify");
                break;
            case 350: // 获取详细用户信息通知
                parseGetUserInfoRes(evt);
                break;
            case 357: // 获取频道详细信息通知
                Log.e(TAG, "收到了, 有GetChannelInfoRes");
                parseGetChannelInfoRes(evt);
                break;
            default:
                break;
        }
    }

}
