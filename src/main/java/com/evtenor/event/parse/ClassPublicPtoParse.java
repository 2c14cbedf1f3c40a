/*
 * Publishes class photos in two stages. Each photo's file is first uploaded over HTTP through
 * HfFileStorage. On completion, the returned content and resource ids are saved and a publish
 * request is dispatched as packet 295, and the server's reply comes back as event 296. The single
 * instance holds the current batch in mBatchPtoList, plus the description and multi flag that the
 * upload callbacks and the reply handler share. For a batch with no batch id yet, one photo goes
 * first; when its publish succeeds, the returned batch id is written to the rest, which are then
 * uploaded with it. Failures mark photos FAIL in the photo table so the user can resend.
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
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HfFileStorage;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.res.ResUrlType;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 班级照片发布，以及发送失败后的重新发送
 */
public class ClassPublicPtoParse implements EventUpdateListener {

	/**
	 * Created on the first getInstance call; any Context passed on later calls is ignored.
	 */
	private static ClassPublicPtoParse instance;

	private ClassPhotoDao mPtoDao;
	private ClassBatchDao mClassBatchDao;
	private String TAG = getClass().getSimpleName();
	/**
	 * Description of the batch being published, set by publicPhotos and passed to every upload so
	 * each publish request carries it.
	 */
	private static String mStrDescribe = "";
	/**
	 * When true and more than one photo remains, a successful reply goes on to upload the
	 * remaining photos.
	 */
	private boolean isMulti;
	/**
	 * Retry counter shared by all uploads rather than kept per photo. It is reset to 0 on any
	 * successful upload or after the last retry. Starting at 0, failures one to five each retry,
	 * and the sixth marks the photo failed, so there are six attempts in all.
	 */
	private static int reUpLoadCounts = 0;
	/**
	 * Photos of the current publish: either the whole photo list or only the failed ones,
	 * depending on isReUpLoad.
	 */
	private List<ClassPhotoModel> mBatchPtoList = new ArrayList<ClassPhotoModel>();
	/**
	 * Local paths already handed to upLoadImg; entries are removed only after an upload fails for
	 * good, so a path that uploaded once is skipped by later multi-photo publishes.
	 */
	private List<String> upLoadPhotos = new ArrayList<String>();

	/*
	 * 事件监听
	 */
	private ClassPublicPtoParse(Context mContext) {
		// The constructor runs only from getInstance, so the listener for event 296 is registered
		// once for the life of the instance.
		mPtoDao = DaoFactory.getBatchPhotoDao(mContext);
		mClassBatchDao = DaoFactory.getClassBatchDao(mContext);
		EventCenter.addEventUpdateListener((short) 296,
				ClassPublicPtoParse.this);
	}

	/*
	 * 获取对象
	 */
	public static ClassPublicPtoParse getInstance(Context mContext) {
		if (null == instance) {
			instance = new ClassPublicPtoParse(mContext);
		}
		return instance;
	}

	/*
	 * 解析上传照片回调
	 */
	private ClassPhotoModel parserJsonResult(ClassPhotoModel photoModel,
			String jsonResult) {
		// Mutates and returns the same model that was passed in. If the text is not JSON or a key
		// is missing, the exception is only printed and the model keeps whatever was set before
		// the failure.
		ClassPhotoModel photoInstance = photoModel;
		try {
			JSONObject object = new JSONObject(jsonResult);
			int contentId = object.getInt("content_id");
			int resourceId = object.getInt("resource_id");

			photoInstance.setId(contentId);
			photoInstance.setPhotoId(resourceId);
			photoInstance.setBatchId(photoInstance.getBatchId());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return photoInstance;
	}

	/*
	 * 解析 推送班级照片 回调 这张照片到底成功没成功？如果没成功，请让用户进行重发
	 */
	private void parserPublishClassPhotoRes(Event event) {
		try {
			// Any exception here, including a failed cast or parse, is printed at the end and the
			// list is then not cleared.
			byte[] body = ((PacketEvent) event).getPacket().getBody();
			HfProtocol.PublishClassPhotoRes photoRes = HfProtocol.PublishClassPhotoRes
					.parseFrom(body);
			Log.e(TAG, photoRes.getResult() + "/.."+photoRes.getBatchId() + "-----" + photoRes.getPhotoId());
			// A fresh model carrying only the batch id and photo id, which the updates by photo id
			// use to find the row.
			ClassPhotoModel photoModel = new ClassPhotoModel();

			int resultBatchId = photoRes.getBatchId();
			int resultPhotoId = photoRes.getPhotoId();

			photoModel.setBatchId(resultBatchId);
			photoModel.setPhotoId(resultPhotoId);

			if (photoRes.getResult()) {
				/*
				 * 成功：将 batch_id 和照片ID 更新到班级相册表，并更新班级分组表
				 */

				// 更新班级相册
				photoModel.setSendState(PhotoState.SUCCESS.value());
				photoModel.setHasSendState(true);
				mPtoDao.updatePhotoInfoByPtoId(photoModel);

				// The saved row supplies its local batch row id, which links the batch table row
				// to the server's batch id.
				ClassPhotoModel savedPhoto = mPtoDao.getPhotoByPhotoId(resultPhotoId);

				// 更新班级分组
				ClassBatchModel model = new ClassBatchModel();
				model.setBatchId(resultBatchId);
				model.setId(savedPhoto.getNativeClassBatchId());
				mClassBatchDao.updateBatchId(model);

				// 更新所有相同批次ID
				updateAllBatch(mBatchPtoList, resultBatchId);

				// Example: with three photos and a reply for photo 57, the entry with photo id 57
				// is removed and the other two are uploaded with the new batch id.
				if (isMulti && mBatchPtoList.size() > 1) {

					// 删除已发布的这一张
					for (int i = 0; i < mBatchPtoList.size(); i++) {
						if (mBatchPtoList.get(i).getPhotoId() == resultPhotoId) {
							mBatchPtoList.remove(i);
							break;
						}
					}

					// 用返回的批次ID上传其余照片
					upLoadOtherPictures(mBatchPtoList, resultBatchId);
				}

			} else {

				// A batch id of 0 in a failed reply means no batch exists, so every photo in the
				// list fails. Otherwise only the replied photo fails.
				if (resultBatchId == 0) {

					/*
					 * 没有批次ID时，所有照片都置为失败，请用户重新发送
					 */

					for (int i = 0; i < mBatchPtoList.size(); i++) {

						updatePtoFailStateByPtoId(mBatchPtoList.get(i));
					}

				} else {
					
					/*
					 * 批次ID不为空，只将这张置为失败，等用户重新发送
					 */
					updatePtoFailStateByPtoId(photoModel);
				}
			}

			// Runs after the other uploads have been started; those uploads keep their own model
			// references.
			mBatchPtoList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 上传图片，失败时最多重试 5 次，之后置为失败等用户重发
	 */
	private void upLoadImg(final ClassPhotoModel model,
			final String strDiscribe) {
		try {
			// The form sends content_id from the model id, r_format from the file extension, and
			// the file itself under "fils[]".
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams
					.put("content_id", String.valueOf(model.getId()));
			ajaxParams.put("r_format",
					HFUtil.getExtensionName(model.getLocalUrl()));
			File localFile = new File(model.getLocalUrl());
			Log.e(TAG, "上传前图片大小" + localFile.length() / 1024 + "k");
			ajaxParams.put("fils[]", new File(model.getLocalUrl()));
			HfFileStorage.upLoadFile(ResUrlType.CLASS_PUT, ajaxParams,
					new HfFileStorage.UploadStatusListener() {

						@Override
						public void onFailed(String result) {
							Log.e(TAG, "上传照片失败！");

							// Without a batch id there is no retry: the path is released and every
							// photo in the current list is marked failed by row id.
							if (model.getBatchId() == 0) {

								// 直接显示失败，让用户点重试
								upLoadPhotos.remove(model.getLocalUrl());
								for (int i = 0; i < mBatchPtoList.size(); i++) {

									updatePhotoFailStateById(mBatchPtoList
											.get(i));
								}

							} else {

								// With a batch id, the same model and description are uploaded
								// again until the shared counter reaches 5.
								if (reUpLoadCounts < 5) {

									reUpLoadCounts++;

									upLoadImg(model, strDiscribe);

								} else {
									// Resets the counter and releases the path so a later
									// multi-photo publish can upload this file again.
									reUpLoadCounts = 0;

									if (upLoadPhotos.contains(model
											.getLocalUrl())) {
										upLoadPhotos.remove(model.getLocalUrl());
									}

									updatePhotoFailStateById(model);
								}
							}
						}

						@Override
						public void onCompleted(String result) {
							Log.e(TAG, "上传照片成功！");
							reUpLoadCounts = 0;

							try {
								// parserJsonResult sets fields on model itself, so
								// model.getPhotoId() passed to the publish request below is the
								// resource_id just returned.
								ClassPhotoModel resultmodel = parserJsonResult(
										model, result);
								mPtoDao.updateAndAddPhoto(resultmodel);
								publishClassPhotoReq(model.getBatchId(),
										model.getPhotoId(), strDiscribe);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 上传其他照片
	 */
	private void upLoadOtherPictures(List<ClassPhotoModel> otherPhotos,
			int localBatchId) {

		// Photos whose path is already in upLoadPhotos are skipped. Each of the others gets the
		// batch id, is recorded, and is uploaded.
		for (ClassPhotoModel photoModel2 : otherPhotos) {

			if (upLoadPhotos.contains(photoModel2.getLocalUrl())) {
				// 说明已经上传过

			} else {
				photoModel2.setBatchId(localBatchId);
				upLoadPhotos.add(photoModel2.getLocalUrl());
				upLoadImg(photoModel2, mStrDescribe);
			}
		}
	}

	/*
	 * 更新所有照片的批次ID
	 */
	private void updateAllBatch(List<ClassPhotoModel> allPhotoModels,
			int resultBatchId) {

		// Sets the batch id and batch flag on each model, clears its send-state flag, and writes
		// it through updatePhotoInfoById.
		for (ClassPhotoModel classPhotoModel : allPhotoModels) {
			classPhotoModel.setBatchId(resultBatchId);
			classPhotoModel.setHasClassBatchId(true);
			classPhotoModel.setHasSendState(false);
			mPtoDao.updatePhotoInfoById(classPhotoModel);
		}

	}

	/*
	 * 根据 id 更新发送状态为失败
	 */
	private void updatePhotoFailStateById(ClassPhotoModel classPhotoModel) {

		// Used by the upload failure paths; it writes through updatePhotoInfoById, while the
		// socket paths use updatePhotoInfoByPtoId.
		classPhotoModel.setSendState(PhotoState.FAIL.value());
		classPhotoModel.setHasSendState(true);
		mPtoDao.updatePhotoInfoById(classPhotoModel);
	}

	/*
	 * 根据 photoId 更新发送状态为失败
	 */
	private void updatePtoFailStateByPtoId(ClassPhotoModel classPhotoModel) {

		// Used on the reply and disconnect paths, where the model carries the server photo id.
		classPhotoModel.setSendState(PhotoState.FAIL.value());
		classPhotoModel.setHasSendState(true);
		/*
		 * 更新图片表
		 */
		mPtoDao.updatePhotoInfoByPtoId(classPhotoModel);

	}

	/*
	 * 获取班级表操作对象
	 */
	public ClassBatchDao getClassBatchDao() {
		return mClassBatchDao;
	}

	/*
	 * 获取相册表操作对象
	 */
	public ClassPhotoDao getPtoDao() {
		return mPtoDao;
	}

	/*
	 * <pre> 功能描述::发布班级照片 是否成功还要通过照片表才可以判断 </pre>
	 * 
	 * @param model
	 * 
	 * @param isMulti
	 * 
	 * @param position
	 * 
	 * @param isReUpLoad
	 */
	public void publicPhotos(ClassBatchModel model, boolean isMulti,
			int position, boolean isReUpLoad) {

		// A null model or photo list returns before any shared state is touched.
		if (null == model || null == model.getPhotoList()) {
			return;
		}
		ClassPhotoModel photoModel = null;
		// For a single send or resend, position indexes the full photo list, not the failed-photo
		// list that fills mBatchPtoList.
		if (!isMulti) {
			
			// 单张重新发送
			photoModel = model.getPhotoList().get(position);
		}

		// 主数据源
		mBatchPtoList.clear();
		if (isReUpLoad) {

			// A resend works only on photos that failed before.
			mBatchPtoList.addAll(model.getFailPhotoList());

		} else {

			mBatchPtoList.addAll(model.getPhotoList());
		}

		// 上传描述
		mStrDescribe = model.getDescription();
		// Stored on the instance so the later reply handler knows whether to continue with the
		// remaining photos.
		this.isMulti = isMulti;

		// An empty list returns here; by then the list, description and multi flag have already
		// been replaced.
		if (mBatchPtoList.size() == 0) {
			return;
		}

		// When the socket is disconnected, nothing is uploaded and every photo in the list is
		// marked failed.
		if (SocketConnection.getInstance().isConnection()) {

			// With no batch id, only one photo is uploaded now and the rest wait for its reply. In
			// this multi path, position indexes mBatchPtoList, which may be the failed-photo list.
			if (model.getBatchId() == 0) {
				Log.e(TAG, "没有批次ID");

				if (isMulti) {

					if (upLoadPhotos.contains(mBatchPtoList.get(position)
							.getLocalUrl())) {
						// 说明已经上传过

					} else {
						upLoadPhotos.add(mBatchPtoList.get(position)
								.getLocalUrl());
						upLoadImg(mBatchPtoList.get(position), mStrDescribe);
					}

				} else {

					// photoModel is the photo at position in the full photo list.
					upLoadImg(photoModel, mStrDescribe);
				}

			} else {

				Log.e(TAG, "有批次ID");
				if (isMulti) {
					Log.e(TAG, "多张");
					// An existing batch id lets every photo that has not yet been uploaded start
					// at once.
					upLoadOtherPictures(mBatchPtoList, model.getBatchId());
				} else {
					Log.e(TAG, "单张");
					upLoadImg(photoModel, mStrDescribe);
				}
			}

		} else {

			/*
			 * 连接失败，将照片置为failed
			 */
			for (int i = 0; i < mBatchPtoList.size(); i++) {

				updatePtoFailStateByPtoId(mBatchPtoList.get(i));
			}
		}
	}

	/*
	 * <pre> 功能描述::发布班级照片 </pre>
	 * 
	 * @param localBatchId
	 * 
	 * @param classPhotoId
	 * 
	 * @param discribe
	 */
	public void publishClassPhotoReq(int localBatchId, int classPhotoId,
			String discribe) {
		// The user id and class id come from MyUserUtil at call time; the reply is expected as
		// event 296.
		HfProtocol.PublishClassPhotoReq.Builder builder = HfProtocol.PublishClassPhotoReq
				.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		builder.setBatchId(localBatchId);
		builder.setPhotoId(classPhotoId);
		builder.setClassId(MyUserUtil.getClassId());
		builder.setDesc(discribe);

		Log.e(TAG, "publishClassPhotoReq:" + classPhotoId + "----" + localBatchId + "..." + MyUserUtil.getUserId() + "-----" + MyUserUtil.getClassId() + "-----" + discribe);
		Packet packet = new Packet((short) 295);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));

	}

	@Override
	public void update(Event event) {
		// Only event 296 is handled; any other id is ignored.
		switch (event.getId()) {

		case 296:
			parserPublishClassPhotoRes(event);

			break;

		default:
			break;
		}
	}
}
