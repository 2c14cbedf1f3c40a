/*
 * Sends a class album batch's photos through PublishPtoParse2 and writes photo failure states
 * through the class photo DAO. publicPhotos fills a shared list with either the batch's failed
 * photos (on resend) or all its photos, keeps the description and multi flag, updates the batch's
 * send state in ClassBatchDao, then asks PublishPtoParse2 to publish by batch id. The single
 * instance is built on the first getInstance call, and its DAOs come from that call's context.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import com.evtenor.dao.ClassBatchDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.event.Event;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级相册照片分享功能
 * <p>
 * 班级状态信息
 */
public class PublishClassPtoParse implements EventUpdateListener, SharedPrefConstant {

    private String TAG = getClass().getSimpleName();
    private PublishPtoParse2 mPublishParse;
    /**
     * Holds only the photos chosen by the latest publicPhotos call, because the list is cleared
     * and refilled on each call.
     */
    private List<ClassPhotoModel> mBatchPtoList = new ArrayList<ClassPhotoModel>();
    private ClassBatchDao mClassBatchDao;
    private ClassPhotoDao mPtoDao;

    private static PublishClassPtoParse instance;

    /**
     * The instance is created only when none exists, so the context passed to later calls is not
     * used.
     */
    public static PublishClassPtoParse getInstance(Context context) {
        if (instance == null) {
            instance = new PublishClassPtoParse(context);
        }
        return instance;
    }

    private PublishClassPtoParse(Context context) {
        mPublishParse = PublishPtoParse2.getInstance(context);
        mPtoDao = DaoFactory.getBatchPhotoDao(context);
        mClassBatchDao = DaoFactory.getClassBatchDao(context);
    }

    public ClassBatchDao getClassBatchDao() {
        return mClassBatchDao;
    }

    public ClassPhotoDao getPtoDao() {
        return mPtoDao;
    }

    private boolean isMulti;
    private static String mStrDescribe = "";

    //index 当按一张照片重发时,标识发送第index张照片,否则可不用
    //isResend 是否重发班级相册协议
    //传进来的未发送成功的班级相册
    public void publicPhotos(ClassBatchModel batchModel, boolean isMulti,
                             int index, boolean isResend, int shareType) {
        Log.e(TAG, "22222");
        // A null batch or null photo list returns before the list, fields, batch state or request
        // are touched.
        if (batchModel == null || batchModel.getPhotoList() == null) {
            return;
        }
        // 非群发重发时取被点击的那张
        if (isResend && !isMulti) {
            batchModel.getPhotoList().get(index);
        }

        //发送的照片
        mBatchPtoList.clear();
        // A resend takes only the batch's failed photos, while a first send takes the whole photo
        // list.
        if (isResend) {
            mBatchPtoList.addAll(batchModel.getFailPhotoList());
        } else {
            mBatchPtoList.addAll(batchModel.getPhotoList());
        }

        // Description and multi flag are stored before the batch state is updated and the publish
        // request is made.
        mStrDescribe = batchModel.getDescription();
        this.isMulti = isMulti;

        //更新相册发送状态
        mClassBatchDao.updateBatchSendState(batchModel.getId(), 3);
        //发送协议
        mPublishParse.publishClassPhotoReq(index, shareType, batchModel.getId(), isResend, false);
    }

    @Override
    public void update(Event event) {
        event.getId();
    }

    /**
     * Sets the send state to FAIL, marks the state as present and writes the model back keyed by
     * its id; updatePtoFailStateByPtoId does the same but writes by photo id, so pick the method
     * that matches the identifier the model carries.
     */
    public void updatePhotoFailStateById(ClassPhotoModel model) {
        model.setSendState(PhotoState.FAIL.value());
        model.setHasSendState(true);
        mPtoDao.updatePhotoInfoById(model);
    }

    public void updatePtoFailStateByPtoId(ClassPhotoModel model) {
        model.setSendState(PhotoState.FAIL.value());
        model.setHasSendState(true);
        mPtoDao.updatePhotoInfoByPtoId(model);
    }

}
