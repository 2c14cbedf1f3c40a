/*
 * Keeps a local database of class photo batches, their photos and comments in step with the
 * server, and builds enriched batch lists for the UI from it. The public entry points
 * (checkClassPhotoList, onRefreshData, onLoadMoreData) dispatch request packets through
 * EventCenter. The matching response packets come back through update, which routes them to the
 * *Res methods; these parse the replies and write to the three DAOs, and each stored batch
 * triggers its own comment and photo requests. The lasTime field is shared state: the check-update
 * reply records it, and the batch-list reply stamps and prunes batches with it. Readers then load
 * pages from the DAOs and attach photos, praise totals and sorted comments.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import com.evtenor.dao.ClassBatchDao;
import com.evtenor.dao.ClassCommentDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BatchCommentModel;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.model.ClassCommentListTime;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassBatchsParse implements EventUpdateListener { 

    /**
     * Single shared instance created lazily by getInstance; its constructor registers the event
     * listeners, so creating it is what starts response handling.
     */
    private static ClassBatchsParse instance;
    
    private final String TAG = getClass().getSimpleName();
    
    private ClassPhotoDao mPhotoDao;
    private ClassBatchDao mClassBatchDao;
    private ClassCommentDao mCommentDao;
    
    public ClassCommentDao getCommentDao() {
        return mCommentDao;
    }

    /**
     * Page size sent with every batch-list request made by onRefreshData and onLoadMoreData.
     */
    private final int itemsPerPage = 5;
    
    /**
     * Server page number, starting at 1; reset to 1 by a refresh and by checkClassPhotoList, and
     * advanced by one on each load-more.
     */
    private int currentPage = 1;
    /**
     * Server last-update time from the latest check reply that reported an update; 0 means none
     * has been recorded yet, which turns off pruning in getClassBatchsRes.
     */
    private int lasTime = 0;
    
    /**
     * Set through checkClassPhotoList; when false, a check reply that reports an update also
     * dispatches event 37 carrying the new lasTime.
     */
    private boolean checkClass = true;
    /**
     * Returns the one shared instance, building it with the given context on the first call only;
     * contexts passed on later calls are ignored.
     */
    public static ClassBatchsParse getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ClassBatchsParse(context);
        }
        return instance;
    }
    
    private ClassBatchsParse(Context context)
    {
    	mClassBatchDao = DaoFactory.getClassBatchDao(context);
        mCommentDao = DaoFactory.getBatchCommentDao(context);
        mPhotoDao = DaoFactory.getBatchPhotoDao(context);
        // Subscribes this object to response ids; update acts on 236, 227, 229 and 361.
        EventCenter.addEventUpdateListener((short) 209, this);
        EventCenter.addEventUpdateListener((short) 236, this);
        EventCenter.addEventUpdateListener((short) 227, this);
        EventCenter.addEventUpdateListener((short) 229, this);
        EventCenter.addEventUpdateListener((short) 361, this);
    }
    
    /**
     * Fills each batch in place from the DAOs and returns the same list: photos are looked up by
     * the batch's local id and comments by its server batch id. Synchronized so two readers do not
     * enrich batches at the same time.
     */
    private synchronized List<ClassBatchModel> daoListConvertToUiList(
            List<ClassBatchModel> batchModels) {

        List<ClassPhotoModel> photoList;
        List<BatchCommentModel> BatchList;
        for (ClassBatchModel classBatchModel : batchModels) {
            photoList = mPhotoDao.getPhotoList(classBatchModel.getId());
            
            classBatchModel.setPhotoList(photoList);
            int praiseNumber= 0;
            // Splits photos by send state: failed ones go to the fail list and ones still sending
            // go to the send list, while successful photos appear only in the full list. The
            // praise total sums over every photo regardless of state, so counts 2, 0 and 3 give 5.
            for (ClassPhotoModel classPhotoModel2 : photoList) {
            	if(classPhotoModel2.getSendState() == PhotoState.FAIL.value())
            	{
            		classBatchModel.getFailPhotoList().add(classPhotoModel2);
            	}
            	else if (classPhotoModel2.getSendState() == PhotoState.SENDING.value())
            	{
            		classBatchModel.getSendPhotoList().add(classPhotoModel2);
            	}
                praiseNumber += classPhotoModel2.getPraisesNumber();
    		}
            classBatchModel.setPraiseNumber(praiseNumber);
            
            BatchList = mCommentDao.getBatchCommentList(classBatchModel.getBatchId());
            // Orders the comments with ClassCommentListTime before they reach the UI.
            Collections.sort(BatchList,new ClassCommentListTime());
            classBatchModel.setCommentList(BatchList);
        }
        return batchModels;
    }


    /**
     * 异步发送获取批次评论列表请求
     * @param batchId 
     */
    private void getBatchCommentsReq(int batchId) {
        // Builds the comment-list request for one server batch id and dispatches it as packet 226;
        // the reply arrives as event 227.
        HfProtocol.GetBatchCommentsReq.Builder builder = HfProtocol.GetBatchCommentsReq.newBuilder();
        builder.setBatchId(batchId);
        Packet packet = new Packet((short) 226);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 接收到批次评论列表响应时将其转换为实例并存入数据库
     * 
     * @param packetEvent
     */
    private void getBatchCommentsRes(Event packetEvent) {
        try {
            PacketEvent event = (PacketEvent)packetEvent;
            // Each comment in the reply becomes a model tagged with the reply's batch id, and the
            // whole list goes to the DAO in one call; any parse or DAO error is printed and the
            // reply is dropped.
            HfProtocol.GetBatchCommentsRes batchCommentsRes = HfProtocol.GetBatchCommentsRes
                    .parseFrom(event.getPacket().getBody());
            Log.e(TAG, "GetBatchCommentsRes:" + batchCommentsRes.getCommentListCount());
            List<BatchCommentModel>  commentList = new ArrayList<BatchCommentModel>();
            for (int i = 0; i < batchCommentsRes.getCommentListCount(); i++) {
                BatchCommentModel model = new BatchCommentModel();
                model.setBatchId(batchCommentsRes.getBatchId());
                model.setCommentId(batchCommentsRes.getCommentList(i).getCommentId());
                model.setContent(batchCommentsRes.getCommentList(i).getContent());
                model.setSenderName(batchCommentsRes.getCommentList(i).getSenderName());
                // The 1000L factor makes the product a long, so a large send time cannot overflow
                // int; a value of 12, for example, is stored as "12000".
                model.setSenderTime(String.valueOf(batchCommentsRes.getCommentList(i).getSendTime()*1000L));
                model.setSenderId(batchCommentsRes.getCommentList(i).getSenderId());
                commentList.add(model);
            }
            mCommentDao.addBatchCommentList(commentList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void getBatchPhotosReq(int batchId) {
        HfProtocol.GetBatchPhotosReq.Builder builder = HfProtocol.GetBatchPhotosReq.newBuilder();
        builder.setBatchId(batchId);
        // The reply to this request arrives as event 229.
        Packet packet = new Packet((short) 228);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    private void getBatchPhotosRes(Event packetEvent) {
    	try {
    		PacketEvent event = (PacketEvent)packetEvent;
    		HfProtocol.GetBatchPhotosRes batchPhotosRes = HfProtocol.GetBatchPhotosRes
    				.parseFrom(event.getPacket().getBody());
    		Log.e(TAG, "getBatchPhotosRes:" + batchPhotosRes.getPhotoListCount());
    		// An empty photo list leaves the stored photos untouched.
    		if(batchPhotosRes == null || batchPhotosRes.getPhotoListCount() == 0)
    			return;
    		for (int i = 0; i < batchPhotosRes.getPhotoListCount(); i++) {
    			HfProtocol.GetBatchPhotosRes.PhotoInfo photoInfo = batchPhotosRes.getPhotoList(i);
    			ClassPhotoModel model = new ClassPhotoModel();
    			model.setBatchId(batchPhotosRes.getBatchId());
    			model.setPhotoId(photoInfo.getPhotoid());
    			model.setPraisesNumber(photoInfo.getPraiseCount());

    			model.setSenderTime(String.valueOf(photoInfo.getSendTime()*1000L));
    			
    			// Photos from the server are marked as sent, so when they are read back they land
    			// in neither the fail list nor the send list.
    			model.setSendState(PhotoState.SUCCESS.value());
    			// Links the photo to the local row id of its batch. This needs the batch to be
    			// stored already, which getClassBatchsRes does before it requests the photos.
    			model.setNativeClassBatchId((mClassBatchDao.getClassBatchByBathchId(batchPhotosRes.getBatchId()).getId()));
    			StringBuffer buffer = new StringBuffer();
    			// Joins praiser names with commas and no leading comma, so "A" and "B" give "A,B".
    			// If the current user is among the praisers, the photo is flagged as praised by
    			// me; otherwise the flag keeps the model's default.
    			for (int k = 0; k < photoInfo.getPraiserListCount(); k++) {

    				HfProtocol.GetBatchPhotosRes.PhotoInfo.Praiser praiser = photoInfo.getPraiserList(k);
    				if(k == 0)
    				{
    					buffer.append(praiser.getPraiserName());
    				}
    				else
    				{
    					buffer.append(",").append(praiser.getPraiserName());
    				}
    				if (MyUserUtil.getUserId() == praiser.getPraiserId()) {
    					model.setIsPraised(1); // my id isPraised = 1
    				}
    			}
    			model.setPraisesName(buffer.toString());
    			mPhotoDao.updateAndAddPhotoByPtoId(model);
    		}
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * 获取班级批次列表触发，异步发送请求班级批次想请求
     * @param page 页码，从1开始
     * @param itemsPerPage 一页显示的条数
     */
    private void getClassBatchsReq(int page, int itemsPerPage) {
        // Asks for one page of batches for the current user's class; the reply arrives as event
        // 236.
        HfProtocol.GetClassBatchsReq.Builder builder = HfProtocol.GetClassBatchsReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setClassId(MyUserUtil.getClassId());
        builder.setPage(page);
        builder.setItemsPerPage(itemsPerPage);
        Log.e(TAG, "getClassBatchsReq:"+ MyUserUtil.getUserId()+ "--classId--"
                +MyUserUtil.getClassId() + "--mPages--" + page);
        Packet packet = new Packet((short) 235);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 接收到班级批次列表响应时将其转换为实例并存入数据库
     * 
     * @param packetEvent
     */
    private void getClassBatchsRes(Event packetEvent) {
        try {
            PacketEvent event = (PacketEvent)packetEvent;
            HfProtocol.GetClassBatchsRes classBatchsRes = HfProtocol.GetClassBatchsRes
                    .parseFrom(event.getPacket().getBody());
            Log.e(TAG, "getClassBatchsRes:" + classBatchsRes.getBatchListCount()+"---");
            // An empty page stores and prunes nothing and dispatches event 27 instead.
            if(classBatchsRes.getBatchListCount() > 0)
            {
            for (int i = 0; i < classBatchsRes.getBatchListCount(); i++) {
                HfProtocol.GetClassBatchsRes.PhotoBatch classBatch = classBatchsRes.getBatchList(i);
                Log.e(TAG, "GetClassPhotosRes" + classBatch.getBatchId());
                ClassBatchModel model = new ClassBatchModel();
                model.setBatchId(classBatch.getBatchId());
                model.setBatchTime(String.valueOf(classBatch.getBatchTime()*1000L));
                model.setClassId(MyUserUtil.getClassId());
                model.setDescription(classBatch.getDescription());
                model.setSenderIconUri(String.valueOf(classBatch.getSenderIconUri()));
                model.setSenderId(classBatch.getSenderId());
                model.setSenderName(classBatch.getSenderName());
                // Stamps each batch with the value lasTime holds when the reply is handled; the
                // pruning step below compares against this stamp.
                model.setLasTime(lasTime);
                // Keeps the send state of a batch that is already stored, so a refresh does not
                // reset it; a batch new to the table starts at 0.
                if(mClassBatchDao.isHasIdInTable(classBatch.getBatchId()))
                {
                    int sendState = mClassBatchDao.getClassBatchByBathchId(classBatch.getBatchId()).getSendState();
                    model.setSendState(sendState);
                }
                else
                {
                    model.setSendState(0);
                }
                
                Log.e(TAG, lasTime + "======2我的bitchId是" + "============================" + classBatch.getBatchId());
                // The batch row is written before its comment and photo requests go out, because
                // the photo reply looks up this row to get the local batch id.
                mClassBatchDao.updateAndAddClassBatch(model);
                getBatchCommentsReq(classBatch.getBatchId());
                getBatchPhotosReq(classBatch.getBatchId());
            }
            // Prunes stale rows: a stored batch of this class is deleted by local id when its
            // stamp is nonzero, lasTime is nonzero, and the two differ. With lasTime 500, rows
            // stamped 400 are removed while rows stamped 0 or 500 stay; with lasTime 0 nothing is
            // removed.
            List<ClassBatchModel> classBatchList = mClassBatchDao.getAllClassBatchListByClassId(MyUserUtil.getClassId());
            for(ClassBatchModel oldBatchMode:classBatchList)
            {
                if(oldBatchMode.getLastTime() != 0&&lasTime!=0 && oldBatchMode.getLastTime() != lasTime)
                {
                    Log.e(TAG, "原先List里的数据跟最新一批的LasTime不一样, oldBatchMode.getId====="+oldBatchMode.getId()+"--本地LastTime==="+oldBatchMode.getLastTime()+"--服务器lastTime===="+lasTime);
                    if(mClassBatchDao.isHasIdInTable(oldBatchMode.getBatchId()))
                    {
                        mClassBatchDao.deleteId(oldBatchMode.getId());
                    }
                }
              }
            }
            else
            {
            	EventCenter.dispatch(new Event((short) 27));
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Requests the next server page and notifies the UI at once. The notification goes out before
     * any reply is stored, so the UI sees only what is already in the database; the reply itself
     * is handled later through update.
     */
    public void onLoadMoreData() {
        currentPage += 1;
        getClassBatchsReq(currentPage, itemsPerPage);
        notifyUIDataChanged();
    }
    
    
    /**
     * 刷新数据时调用
     */
    public void onRefreshData() {
        currentPage = 1;
        getClassBatchsReq(currentPage, itemsPerPage);
        notifyUIDataChanged();
    }
    
    /**
     * Dispatches events 25 and 26, in that order and with no payload.
     */
    private void notifyUIDataChanged() {
    	EventCenter.dispatch(new Event((short) 25));
    	EventCenter.dispatch(new Event((short) 26));
	}

	/**
     * 请求检查班级批次带时间戳的是否有更新
     * @param lastTime 
     */
    public void getCheckClassPhotoListByTimeReq(int lastTime) {
        // Sends the given last-update time for the current user and class as packet 360; the
        // answer arrives as event 361.
        HfProtocol.CheckClassPhotoListByTimeReq.Builder builder = HfProtocol.CheckClassPhotoListByTimeReq.newBuilder();
        Log.e(TAG, "getCheckClassPhotoListReq:"+ lastTime + "-------"+ lastTime);
        builder.setUserId(MyUserUtil.getUserId());
        builder.setClassId(MyUserUtil.getClassId());
        builder.setLastTime(lastTime);
        Packet packet = new Packet((short) 360);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }
    /**
     * 接收到检查更新的响应后重新请求班级批次列表，有更新时记录服务器的lastTime
     */
    private void getCheckClassPhotoListByTimeRes(Event packetEvent) {
        try {
            PacketEvent event = (PacketEvent) packetEvent;
            HfProtocol.CheckClassPhotoListByTimeRes classPhotoRes = HfProtocol.CheckClassPhotoListByTimeRes.parseFrom(event.getPacket().getBody());
            Log.e(TAG, "getCheckClassPhotoListRes:" + classPhotoRes.getIsupdate()+classPhotoRes.getLastTime());
            // Both branches refresh page 1, but only a reported update records the server's
            // lastTime. The value is assigned after the refresh request is dispatched, and
            // getClassBatchsRes stamps batches with whatever lasTime holds when its reply is
            // handled.
            if(classPhotoRes.getIsupdate() == true)
            {
                Log.e(TAG, "有新内容,开始更新");
                onRefreshData();
                lasTime = classPhotoRes.getLastTime();
                // Event 37 is dispatched with the new lasTime only when checkClassPhotoList was
                // last called with false.
                if(checkClass == false)
                {
                    Event event2 = new Event((short) 37);
                    event2.setObject(lasTime);
                    EventCenter.dispatch(event2);
                }
                Log.e(TAG, lasTime+"=========1");
            }
            else
            {
            	onRefreshData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过主键加载的批次,List只含有一个元素
     */
    public synchronized List<ClassBatchModel> getClassBatchById(ClassPhotoModel classPhotoModel)
    {
        // Looks up the batch by the photo's local batch id, not the server batch id, and enriches
        // it the same way daoListConvertToUiList does; if no batch is found, the result is an
        // empty list.
        ClassBatchModel classBatchModel = mClassBatchDao.getClassBatchById(classPhotoModel.getNativeClassBatchId());
        List<ClassBatchModel> classBatchModels = new ArrayList<ClassBatchModel>();
        if(null != classBatchModel)
        {
        	 List<ClassPhotoModel> photoList = mPhotoDao.getPhotoList(classBatchModel.getId());
        	 
        	 classBatchModel.setPhotoList(photoList);
        	 int praiseNumber= 0;
        	 for (ClassPhotoModel classPhotoModel2 : photoList) {
        		 if(classPhotoModel2.getSendState() == PhotoState.FAIL.value())
        		 {
        			 classBatchModel.getFailPhotoList().add(classPhotoModel2);
        		 }
        		 else if (classPhotoModel2.getSendState() == PhotoState.SENDING.value())
        		 {
        			 classBatchModel.getSendPhotoList().add(classPhotoModel2);
        		 }
        		 praiseNumber += classPhotoModel2.getPraisesNumber();
        	 }
        	 classBatchModel.setPraiseNumber(praiseNumber);
        	 
        	 List<BatchCommentModel> BatchList = mCommentDao.getBatchCommentList(classBatchModel.getBatchId());
        	 Collections.sort(BatchList,new ClassCommentListTime());
        	 classBatchModel.setCommentList(BatchList);
        	 classBatchModels.add(classBatchModel);
        }
        return classBatchModels;
    }
    /**
     * 加载所有班级批次
     * @param itemsPerPage 
     */
    public List<ClassBatchModel> getAllClassBatchList(int itemsPerPage) {
        // Loads up to itemsPerPage stored batches of the current class and enriches them.
        List<ClassBatchModel> daoLists = mClassBatchDao.getAllClassBatchList(itemsPerPage,MyUserUtil.getClassId());
        List<ClassBatchModel> localBatch = daoListConvertToUiList(daoLists);
        return localBatch;
    }
    /**
     * 从数据库中分页加载本地班级批次
     * @param itemsPerPage 
     */
    public List<ClassBatchModel> getClassBatchList(int startPage,int itemsPerPage) {
        // Loads one stored page for the current class; checkClassPhotoList calls it with (0, 1) to
        // read a single batch.
        List<ClassBatchModel> daoLists = mClassBatchDao.getClassBatchList(startPage,itemsPerPage,MyUserUtil.getClassId());
        return daoListConvertToUiList(daoLists);
    }
    @Override
    public void update(Event event) {
        // Routes response events to their parser; any other id is ignored.
        switch (event.getId()) {
        case 236: {
            getClassBatchsRes(event);
            break;
        }

        case 227: {
            getBatchCommentsRes(event);
            break;
        }
        case 229: {
        	getBatchPhotosRes(event);
        	break;
        }
        case 361: {
            getCheckClassPhotoListByTimeRes(event);
            break;
        }
        default:
            break;
        }
    }
    
    /**
     * Starts an update check from the lastTime of the first stored batch. With no stored batches
     * it skips the check and refreshes page 1 directly; the page counter is reset either way.
     */
    public void checkClassPhotoList(boolean checkClass) {
        
        this.checkClass = checkClass;
        currentPage = 1;
        List<ClassBatchModel> mClassPhotoList = getClassBatchList(0,1);
        if(mClassPhotoList.size() > 0)
        {
            getCheckClassPhotoListByTimeReq(mClassPhotoList.get(0).getLastTime());
        }
        else
        {
        	onRefreshData();
        }
       
    }
    public ClassPhotoDao getPhotoDao() { 
        return mPhotoDao;
    }

	public ClassBatchDao getClassBatchDao() {
		return mClassBatchDao;
	}
}
