/*
 * Keeps the local pictorial month and photo tables in step with the server. The month-list,
 * month-photos and photo-info request methods send their packets through EventCenter, each
 * carrying the user id, and update routes the replies by event id to the parse methods. A
 * month-list reply rewrites one year's months and requests cover photos that are not yet stored. A
 * month-photos reply prunes one month's photos and requests info on new or changed ones, and each
 * photo-info reply stores one photo. Deletion removes the photo locally only after the server's
 * reply reports success.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.dao.BabyMonthDao;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.HFTimeUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BabyMonthAndPhotoParser implements EventUpdateListener ,SharedPrefConstant{

    private static BabyMonthAndPhotoParser instance;
    private BabyMonthDao mMonthDao;
    private BabyPhotoInfoDao mPhotoInfoDao;
    /**
     * Kept for the failure message in deletePhotoFromPictorialRes; it is the context passed to the
     * first getInstance call.
     */
    private Context mContext;
    private String TAG = getClass().getSimpleName();

    private BabyMonthAndPhotoParser(Context context)
    {
        mContext = context;
        mMonthDao = DaoFactory.getBabyMonthDao(context);
        mPhotoInfoDao = DaoFactory.getBabyPhoto(context);
        EventCenter.addEventUpdateListener((short) 252, this);
        EventCenter.addEventUpdateListener((short) 256, this);
        EventCenter.addEventUpdateListener((short) 254, this);
        EventCenter.addEventUpdateListener((short) 363,this);
    }
    /**
     * Only the first call creates the instance, registers the four listeners and creates both
     * DAOs; contexts passed on later calls are ignored.
     */
    public static BabyMonthAndPhotoParser getInstance(Context context)
    {
        if(instance==null)
        {
            instance = new BabyMonthAndPhotoParser(context);
        }
        return instance;
    }
    @Override
    public void update(Event event) {
        short id = event.getId();
        Log.e(TAG,""+id);
        // Only the four ids registered in the constructor are expected here; any other id matches
        // no case and does nothing.
        switch (id)
        {
            case 252:
                parseGetMonthListRes(event);
                break;
            case  254:
                parserGetPictorialMonthPhotosRes(event);
                break;
            case 256:
                parseGetPhotoInfoRes(event);
                break;
            case  363:
                Log.e(TAG,"CMD_DeletePhotoFromPictorialRes走了吗走了吗走了吗");
                deletePhotoFromPictorialRes(event);
                break;

        }
    }



    /**
     * Rewrites the stored months of the response's year, but only when the server flags the list
     * as updated.
     */
    private void	parseGetMonthListRes(Event event)
    {
        PacketEvent packetEvent =(PacketEvent)event;
        try {
            HfProtocol.GetPictorialMonthListRes  mRes =HfProtocol.GetPictorialMonthListRes.parseFrom(packetEvent.getPacket().getBody());
            Log.e(TAG,mRes.getIsUpdate() +"parseGetMonthListRes=="+mRes.getMonthListList().size() +"getMonthListCount()====="+mRes.getMonthListCount());
            if(mRes.getIsUpdate())
            {
                List<BabyMonthModel>  list = new ArrayList<BabyMonthModel>();
                // The list mark is saved before the local rows change, so the next
                // getPictorialMonthListReq sends this mark even if the rewrite below does not
                // complete.
                SpUtils.put(HFApplication.getContext(),"babyPicMonthList",mRes.getListMark());
                int year =mRes.getYear();
                Log.e(TAG, "" + mRes.getMonthListList().size());
                List<BabyMonthModel> localMonthList = mMonthDao.getMonthList(year);
                // An empty month list clears every stored month of that year and dispatches event
                // 38 instead of 46 or 13.
                if(mRes.getMonthListList().size()==0)
                {
                    for (BabyMonthModel model:localMonthList) {
                        mMonthDao.delePhotoMonth(model.getMonth());
                    }
                    EventCenter.dispatch(new Event((short) 38));
                }else{
                    // Local months absent from the response are deleted. For example, stored
                    // months 3, 5 and 7 against server months 5, 7 and 8 delete month 3, and
                    // months 5, 7 and 8 are then written by updateAndAddMonth.
                    for (BabyMonthModel model:localMonthList) {
                        boolean onServer = false;
                        for (HfProtocol.GetPictorialMonthListRes.Month month:mRes.getMonthListList()) {
                            if (month.getMonth() == model.getMonth()) {
                                onServer = true;
                                break;
                            }
                        }
                        if (!onServer) {
                            mMonthDao.delePhotoMonth(model.getMonth());
                        }
                    }
                    for (HfProtocol.GetPictorialMonthListRes.Month month:mRes.getMonthListList()) {
                        BabyMonthModel  model= new  BabyMonthModel();
                        model.setMonth(month.getMonth());
                        int photoId = month.getCoverPhotoId();
                        model.setCoverPhotoId(photoId);
                        // A cover photo that is not yet in the photo table is requested now; its
                        // details come back under id 256 and are stored by parseGetPhotoInfoRes.
                        if(!mPhotoInfoDao.isInPhotoTable(photoId))
                            getPictorialPhotoInfoReq(photoId);
                        model.setYear(year);
                        // Every month in the response is marked new, including months that were
                        // already stored.
                        model.setNew(true);
                        list.add(model);
                    }
                    mMonthDao.updateAndAddMonth(list);
                    // The response year is compared with the current year from the device clock: a
                    // different year dispatches event 46 and the current year dispatches event 13.
                    String now = new SimpleDateFormat("yyyy").format(new Date());
                    int nowyear = Integer.valueOf(now);
                    if (nowyear != year) {
                        EventCenter.dispatch(new Event((short) 46));
                    } else {
                        EventCenter.dispatch(new Event((short) 13));
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one photo's details only when the server flags them as updated, then dispatches event
     * 14.
     */
    private void parseGetPhotoInfoRes(Event event)
    {
        PacketEvent packetEvent =(PacketEvent)event;
        try {
            HfProtocol.GetPictorialPhotoInfoRes  mResult = HfProtocol.GetPictorialPhotoInfoRes.parseFrom(packetEvent.getPacket().getBody());
            Log.e(TAG, mResult.getIsupdate() + " 图片详细 +parseGetPhotoInfoRes" + mResult.getPhotoId() + "时间" + mResult.getPhotoTime() + "详情----" + mResult.getComment());
            if(mResult.getIsupdate())
            {
                BabyPhotoInfoModel mPhotoModel = new BabyPhotoInfoModel();
                mPhotoModel.setPhotoId(mResult.getPhotoId());
                mPhotoModel.setComment(mResult.getComment());
                mPhotoModel.setMark(mResult.getPhotoMark());
                mPhotoModel.setPhotoHeight(mResult.getPhotoHeight());
                mPhotoModel.setPhotoWidth(mResult.getPhotoWidth());
                // The server time is multiplied from seconds to milliseconds. Casting 1000 to long
                // makes the product long even if getPhotoTime returns an int: 3,000,000 seconds
                // gives 3,000,000,000 ms, which is above Integer.MAX_VALUE.
                mPhotoModel.setPhotoTime(mResult.getPhotoTime() * (long)1000);
                mPhotoModel.setRead(false);
                // Month and year are derived from the millisecond time set just above, so
                // setPhotoTime must run before these two lines.
                mPhotoModel.setMonth(HFTimeUtil.getMonth(mPhotoModel.getPhotoTime())+1);
                mPhotoModel.setYear(HFTimeUtil.getYear(mPhotoModel.getPhotoTime()));
                mPhotoInfoDao.updateAndAddPhoto(mPhotoModel);
                EventCenter.dispatch(new Event((short) 14));
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * For one month, deletes local photos that are absent from the response. For each listed
     * photo, it requests the photo's info if the photo is missing locally or its mark differs.
     * This method dispatches no event itself; changes show up through event 14 as the requested
     * photo info arrives.
     */
    private void parserGetPictorialMonthPhotosRes(Event event)
    {
        PacketEvent packetEvent =(PacketEvent)event;
        try {
            HfProtocol.GetPictorialMonthPhotosRes mRes = HfProtocol.GetPictorialMonthPhotosRes.parseFrom(packetEvent.getPacket().getBody());
            Log.e(TAG, mRes.getIsUpdate() + "GetPictorialMonthPhotosRes" + mRes.getPhotoListList().size() + " 月 " + mRes.getMonth() + " 年 " + mRes.getYear());
            if (mRes.getIsUpdate())
            {
                List<HfProtocol.GetPictorialMonthPhotosRes.Photo> photoList = mRes.getPhotoListList();
                int year = mRes.getYear();
                int month =mRes.getMonth();
                // Counts listed photos whose stored mark matches the server's. With three listed
                // photos that all match, the count reaches 3 on the last one and the month mark is
                // updated. If any photo is missing or changed, the count stays below 3 and the
                // month mark is left as it was.
                int monthMarkCount = 0;
                List<BabyPhotoInfoModel> localList = mPhotoInfoDao.getPhotoListByDate(year,month);
                // An empty photo list instead deletes every stored photo of that month.
                if (photoList.size()!=0) {
                    for (BabyPhotoInfoModel model:localList) {
                        boolean onServer = false;
                        for (HfProtocol.GetPictorialMonthPhotosRes.Photo photo : photoList) {
                            if (photo.getPhotoId() == model.getPhotoId()) {
                                onServer = true;
                                break;
                            }
                        }
                        if (!onServer){
                            mPhotoInfoDao.delePhotoId(model.getPhotoId());
                        }
                    }
                    for (HfProtocol.GetPictorialMonthPhotosRes.Photo photo : photoList)
                    {
                        BabyPhotoInfoModel oldModel = mPhotoInfoDao.getPhotoInfoById(photo.getPhotoId());
                        if (oldModel ==null)
                        {
                            getPictorialPhotoInfoReq(photo.getPhotoId());
                        } else
                        {
                            if(oldModel.getMark()==photo.getPhotoMark())
                            {
                                monthMarkCount++;
                                // every photo of the month is up to date
                                if(monthMarkCount==photoList.size())
                                {
                                    BabyMonthModel compileMonth = new BabyMonthModel();
                                    compileMonth.setYear(year);
                                    compileMonth.setMonth(month);
                                    mMonthDao.updateMonthMark(compileMonth);
                                    break;
                                }

                            }else{
                                getPictorialPhotoInfoReq(photo.getPhotoId());
                            }
                        }
                    }
                } else {
                    for (BabyPhotoInfoModel model:localList) {
                        mPhotoInfoDao.delePhotoId(model.getPhotoId());
                    }
                }

            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    // 获取图片详细
    public void getPictorialPhotoInfoReq(int photoId) {
        HfProtocol.GetPictorialPhotoInfoReq.Builder getPhotoReq = HfProtocol.GetPictorialPhotoInfoReq.newBuilder();
        getPhotoReq.setUserId(MyUserUtil.getUserId());
        getPhotoReq.setPhotoId(photoId);
        getPhotoReq.setPhotoMark(0);
        Packet packet = new Packet((short) 255);
        packet.setBody(getPhotoReq.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    //    检测月中的照片变化
    public void getGetPictorialMonthPhotosReq(BabyMonthModel month) {
        HfProtocol.GetPictorialMonthPhotosReq.Builder monthPhotosReq = HfProtocol.GetPictorialMonthPhotosReq.newBuilder();
        monthPhotosReq.setMonth(month.getMonth());
        monthPhotosReq.setYear(month.getYear());
        monthPhotosReq.setMonthMark(month.getMonthMark());
        monthPhotosReq.setUserId(MyUserUtil.getUserId());
        Packet packet = new Packet((short) 253);
        packet.setBody(monthPhotosReq.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    // 获取图片月列表

    public void getPictorialMonthListReq(int year) {
        HfProtocol.GetPictorialMonthListReq.Builder monthListReq = HfProtocol.GetPictorialMonthListReq.newBuilder();
        int listMark = (Integer)SpUtils.get(HFApplication.getContext(), "babyPicMonthList", 0);
        monthListReq.setListMark(listMark);
        monthListReq.setUserId(MyUserUtil.getUserId());
        monthListReq.setYear(year);
        Log.e(TAG,"getPictorialMonthListReq"+MyUserUtil.getUserId());
        Packet packet = new Packet((short) 251);
        packet.setBody(monthListReq.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }


    // 宝宝 删除  相册 图片
    public void deletePhotoFromPictorialReq(int photoId){


        HfProtocol.DeletePhotoFromPictorialReq.Builder builders= HfProtocol.DeletePhotoFromPictorialReq.newBuilder();
        builders.setPhotoUri(photoId);
        builders.setUserid(MyUserUtil.getUserId());
        builders.setContextid(photoId);
        Log.e(TAG,"photoId？"+photoId);
        Packet packet = new Packet((short) 362);
        packet.setBody(builders.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));


    }
    /**
     * On success, the photo is removed from both the photo and month tables and event 36, carrying
     * the photo id, is dispatched from the UI thread. Otherwise a retry message is shown with
     * mContext. Any exception is printed and dropped.
     */
    public  void deletePhotoFromPictorialRes(Event event)
    {
        PacketEvent packetEvent =(PacketEvent)event;
        try {
            // Declared final so that both UI-thread runnables can read it.
            final HfProtocol.DeletePhotoFromPictorialRes mDelPhoRes = HfProtocol.DeletePhotoFromPictorialRes.parseFrom(packetEvent.getPacket().getBody());
            Log.e(TAG,"回来没？"+mDelPhoRes.getResult()+"photoId:"+mDelPhoRes.getContextid());
            if(mDelPhoRes.getResult())
            {


                mPhotoInfoDao.delePhotoId(mDelPhoRes.getContextid());
                mMonthDao.delePhotoId(mDelPhoRes.getContextid());
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Event event = new Event((short) 36);
                        event.setObject(mDelPhoRes.getContextid());
                        EventCenter.dispatch(event);
                    }
                });
            }else {
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(mContext, "删除失败,请重新删除");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




}
