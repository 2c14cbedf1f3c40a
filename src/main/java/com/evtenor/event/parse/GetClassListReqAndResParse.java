/*
 * Fetches the class list for the current user and kindergarten, and rebuilds the local class table
 * when the server reports a change. getClassListReq sends the last saved list mark
 * (SharedPreferences key "classListMark", default 0) as packet 237. The reply arrives as event
 * 238, which the constructor registers. On an update, the stored mark is replaced and the class
 * table is cleared and refilled. The class that comes first by name becomes the current class in
 * MyUserUtil and in the user record, and event 19 is dispatched carrying the class count.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ClassNameDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.ClassNameModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NameComparator;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *  获取班级信息列表
 */
public class GetClassListReqAndResParse implements EventUpdateListener,SharedPrefConstant {
    private static GetClassListReqAndResParse instance;
    private String TAG = getClass().getSimpleName();
    /**
     * Bound once from the Context given to the first getInstance call; contexts passed to later
     * calls are ignored. The same DAO is exposed through getClassNameDao.
     */
    private ClassNameDao mClassNameDao;

    private GetClassListReqAndResParse(Context context) {
        EventCenter.addEventUpdateListener((short) 238, this);
        mClassNameDao = DaoFactory.getClassNameDao(context);
    }

    public static GetClassListReqAndResParse getInstance(Context context) {
        if (instance == null) {
            instance = new GetClassListReqAndResParse(context);
        }
        return instance;
    }

    public void getClassListReq() {
        // Sends back the mark saved by the previous update in getClassListRes. Before any update
        // the default 0 is used.
        int listMark = (int) SpUtils.get(HFApplication.getContext(), "classListMark", 0);
        HfProtocol.GetClassListReq.Builder builder = HfProtocol.GetClassListReq.newBuilder();
        builder.setListMark(listMark);
        builder.setUserId(MyUserUtil.getUserId());
        builder.setKindergartenId(MyUserUtil.getKindergartenId());
        Log.e(TAG, "listMark"+listMark+"MyUserUtil.getUserId()"+MyUserUtil.getUserId()+"MyUserUtil.getKindergartenId()"+MyUserUtil.getKindergartenId());

        final Packet mPacketListRequest = new Packet((short) 237);
        mPacketListRequest.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(mPacketListRequest));

    }


    private void getClassListRes(Event event) {
        //返回班级信息列表
        PacketEvent mPacketEvent = (PacketEvent) event;
        HfProtocol.GetClassListRes res;
        try {
            res = HfProtocol.GetClassListRes.parseFrom(mPacketEvent.getPacket().getBody());
            Log.e(TAG, "getClassListRes:res.getIsupdate()"+res.getIsupdate()+"res.getListMark()"+res.getListMark()+"---"+res.getClassListCount()+"...");
            // When isupdate is false the reply is ignored entirely: no mark is saved, the class
            // table and class ID stay as they are, and event 19 is not dispatched.
            if (res.getIsupdate()) {
                // The new mark is saved before the table is rebuilt. If a later step throws, the
                // next request still carries the new mark.
                SpUtils.put(HFApplication.getContext(), "classListMark", res.getListMark());
                // Stays 0 when the list is empty, and 0 is then stored as the current class ID.
                int classId=0;
                // Every row is deleted first, so classes missing from the reply disappear locally.
                // An empty list leaves the table empty.
                mClassNameDao.deleteClass();
                ClassNameModel sortModel;

                List<ClassNameModel> mClassUsers = new ArrayList<>();
                String[] mPinyinArray = {"className"};
                if (res.getClassListCount()!=0) {
                    for (int i = 0; i < res.getClassListCount(); i++) {
                        sortModel = new ClassNameModel(res.getClassList(i).getClassId(),res.getClassList(i).getClassName());
                        //这里已经做了排序处理
                        mClassUsers.add(sortModel);
                        // The list is re-sorted after every add, so element 0 is the first class
                        // under NameComparator among those seen so far. Example: with server order
                        // "B", "A", classId is B's ID after the first pass and A's ID after the
                        // second.
                        Collections.sort(mClassUsers, new NameComparator(mPinyinArray,
                                1));
                        classId = mClassUsers.get(0).getClassId();
                        // Rows are written in server order. The sort only decides classId.
                        mClassNameDao.updateAndAddClass(sortModel);
                        Log.e(TAG, "getClassName=="+res.getClassList(i).getClassName());
                    }
                }
                //将按名称排序后第一个班级的id保存起来
                MyUserUtil.setClassId(classId);
                saveCurrentClassId(classId);
                Event mEvent  = new Event((short) 19);
                // The event carries the number of classes in the reply, which may be 0.
                mEvent.setObject(res.getClassListCount());
                EventCenter.dispatch(mEvent);

            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }




    public ClassNameDao getClassNameDao() {
        return mClassNameDao;
    }

    //保存本地数据库 认证的班级id
    public void saveCurrentClassId(int classId) {
        // A new UserModel is filled with only the user ID, hasClassId and classId before it is
        // passed to updateUser.
        UserModel user=new UserModel();
        user.setUserId(MyUserUtil.getUserId());
        user.setHasClassId(true);
        user.setClassId(classId);
        AppBaseDaoFactory.getUserDao(HFApplication.getContext()).updateUser(user);
    }
    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case 238:
                getClassListRes(event);
                break;
            default:
                break;
        }

    }

}
