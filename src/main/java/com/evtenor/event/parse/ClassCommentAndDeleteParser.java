/*
 * Sends delete-batch and comment requests for class photo batches and applies the server's answers
 * to the local database. update routes event 219 to the delete handler and event 213 to the
 * comment handler. A successful comment is stored using the server's comment id and time plus the
 * locally kept text, then announced as event 20 carrying the model. A successful delete removes
 * the batch, its comments and its photos by server batch id and announces event 21 with that id. A
 * failed result shows a short toast.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.ClassBatchDao;
import com.evtenor.dao.ClassCommentDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BatchCommentModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

import java.util.ArrayList;
import java.util.List;

public class ClassCommentAndDeleteParser implements EventUpdateListener { 
   
   
    /**
     * Created lazily by getInstance; the constructor registers the two response listeners, and
     * later calls reuse the first context.
     */
    public static ClassCommentAndDeleteParser instance;
    private ClassCommentDao mCommentDao;
	private Context mContext;
	/**
	 * Text of the latest comment request. commentPhotoRes builds the stored comment from it, since
	 * the reply carries only ids and a time, so it reflects the most recent commentPhotoReq call.
	 */
	private String mComment;
	private ClassPhotoDao mPhotoDao;
	private String TAG = this.getClass().getSimpleName();
	private ClassBatchDao mBatchDao;
	public static ClassCommentAndDeleteParser getInstance(Context context)
	{
	    if (instance == null)
        {
            instance = new ClassCommentAndDeleteParser(context);
        }
        return instance;
	}
   
    
    private ClassCommentAndDeleteParser(Context context){
        this.mContext = context;
        mCommentDao = DaoFactory.getBatchCommentDao(context);
        mPhotoDao = DaoFactory.getBatchPhotoDao(context);
        mBatchDao = DaoFactory.getClassBatchDao(context);
        EventCenter.addEventUpdateListener((short) 219, this);
        EventCenter.addEventUpdateListener((short) 213, this);
    }

    /**
     * Sends packet 218 with the batch id and the current user id; the reply arrives as event 219.
     */
    public void DeleteBatchReq(final int batchId) {
        HfProtocol.DeleteBatchReq.Builder builder = HfProtocol.DeleteBatchReq.newBuilder();
        builder.setBatchId(batchId);
        builder.setUserId(MyUserUtil.getUserId());
        Packet packet = new Packet((short) 218);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * Saves the text before sending packet 212 so that the reply handler can store it; the reply
     * arrives as event 213.
     */
    public void commentPhotoReq(final int batchId, final String mComment) {
        this.mComment = mComment;
        HfProtocol.CommentPhotoReq.Builder builder = HfProtocol.CommentPhotoReq.newBuilder();
        builder.setBatchId(batchId);
        builder.setUserId(MyUserUtil.getUserId());
        builder.setContent(mComment);
        Packet packet = new Packet((short) 212);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    private void commentPhotoRes(Event packetEvent) {
        try {
            PacketEvent event = (PacketEvent)packetEvent;
            HfProtocol.CommentPhotoRes commentPhotoRes = HfProtocol.CommentPhotoRes
                    .parseFrom(event.getPacket().getBody());
            Log.e(TAG, "CommentPhotoRes:"+commentPhotoRes.getResult() + "----" +commentPhotoRes.getBatchId()+"--comment--:"+mComment);
            if (commentPhotoRes.getResult()) {
            	List<BatchCommentModel> commentList = new ArrayList<BatchCommentModel>();
            	BatchCommentModel model = new BatchCommentModel();
            	model.setBatchId(commentPhotoRes.getBatchId());
            	model.setCommentId(commentPhotoRes.getCommentId());
            	model.setContent(mComment);
            	// The time is scaled by 1000 as a long, so 7 becomes "7000", the same format
            	// ClassBatchsParse uses for comments it loads.
            	model.setSenderTime(String.valueOf(commentPhotoRes.getCommentTime()*1000L));
            	// The sender is the current user, because the comment came from this client's own
            	// request.
            	model.setSenderName(MyUserUtil.getUserName());
            	model.setSenderId(MyUserUtil.getUserId());
            	commentList.add(model);
            	mCommentDao.addBatchCommentList(commentList);
                Event commentEvent = new Event((short) 20);
                commentEvent.setObject(model);
                EventCenter.dispatch(commentEvent);
            } else {
                T.showShort(mContext, "发送失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void DeleteBatchRes(Event packetEvent) {
        try {
            PacketEvent event = (PacketEvent)packetEvent;
            HfProtocol.DeleteBatchRes commentPhotoRes = HfProtocol.DeleteBatchRes
                    .parseFrom(event.getPacket().getBody());
            Log.e(TAG, "DeleteBatchRes"+ commentPhotoRes.getResult());
            if (commentPhotoRes.getResult()) {
                // Removes the batch row, then its comments and photos, all keyed by the server
                // batch id from the reply; event 21 is dispatched only after all three deletes.
                mBatchDao.deleteBatchByBatchId(commentPhotoRes.getBatchId());
                mCommentDao.deleteBatchCommentByBatchId(commentPhotoRes.getBatchId());
                mPhotoDao.deleteBatchByBatchId(commentPhotoRes.getBatchId());
                Event deletedEvent = new Event((short) 21);
                deletedEvent.setObject(commentPhotoRes.getBatchId());
                EventCenter.dispatch(deletedEvent);
            } else {
                // The failure toast is posted to the UI thread through the application instance.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        T.showShort(mContext, "删除失败");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void update(Event event) {
        // Any other id is ignored.
        switch (event.getId()) {
        case 219: {
            DeleteBatchRes(event);
            break;
        }

        case 213: {
            commentPhotoRes(event);
            break;
        }
        default:
            break;
        }

    }

}
