/*
 * Runs a resumable, bulk-by-bulk upload of locally queued class photos: first a publish step, then
 * a separate file socket. publishClassPhotoReq picks the first unsent photo of a batch and sends a
 * publish request. A successful publish response stores the bnonce and connects the file socket
 * from the returned address, which leads to uploadFileReq sending the file's length and MD5. The
 * upload-file response gives a resume point, from which transFileData streams 5 KB pieces of one
 * bulk and checkBulkReq sends that bulk's MD5; each check response sends the next bulk or the same
 * one again, and a completion notice stores the server ids and publishes the next photo or batch.
 * sentList and uploadPhotoMap together act as a busy flag: publishClassPhotoReq does nothing
 * unless both are empty, so every path in this class that restarts the chain clears both first.
 */
package com.evtenor.event.parse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.dao.ClassBatchDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.HfEvent;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.UploadFileEventCenter;
import com.evtenor.event.UploadFileEventUpdateListener;
import com.evtenor.model.FileStatusModel;
import com.evtenor.model.PublishPhotoModel;
import com.evtenor.model.UploadInfoModel;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.ConnectionListener;
import com.evtenor.socket.Packet;
import com.evtenor.socket.UploadFileSocketConnection;
import com.evtenor.socket.exception.SocketException;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetWorkUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.UploadFileUtil;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that listens on two event centers, but its update and uploadFileUpdate methods act
 * only on ids 60 and 49; the other registered ids are only logged or ignored there.
 */
@SuppressLint("UseSparseArrays")
public class PublishPtoParse2 implements EventUpdateListener, UploadFileEventUpdateListener, SharedPrefConstant {
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static PublishPtoParse2 instance;
	/**
	 * Delay in milliseconds between runs of the self-reposting runnable below.
	 */
	private int TIME = 1000;

	/** uploadFileReq，CheckBulkReq协议,transFileData数据传输前需要 做判断,防止客户端重发 */
	private List<Long> sentList = new ArrayList<Long>();

	/** 已发表的批次信息 */
	private List<PublishPhotoModel> publishPhotoModelList = new ArrayList<PublishPhotoModel>();
	private static String mStrDescribe = "";
	/**
	 * bulkSize is the bulk length from the latest upload-file response and is shared by every
	 * photo; bulkCount keeps the bulk index from the latest transFileData call and is read only by
	 * checkBulkReq's log lines.
	 */
	private int bulkSize, bulkCount; // 文件每一个块的大小(bulk,piece)

	/** 图片数据库表的帮助类 */
	private ClassPhotoDao mPtoDao;
	private ClassBatchDao mClassBatchDao;
	/**
	 * Null until the first successful publish response sets it, so initSocket and reconnection
	 * must not run before that.
	 */
	private UploadFileSocketConnection mSocketConnetion;
	private ClassPhotoModel uploadPtoModel; // 将要上传的Model
	private UploadFileParse mUploadFileParse;
	
	/**
	 * Keyed by the photo's local id, which also travels as clientContext in every request, so
	 * responses find their photo through it. publishClassPhotoReq adds an entry only when the map
	 * is empty, so it holds at most one photo.
	 */
	private Map<Long, ClassPhotoModel> uploadPhotoMap = new HashMap<Long, ClassPhotoModel>();

	/**
	 * Runs once because of the singleton, so the DAOs come from the first caller's context and
	 * each listener is registered once here.
	 */
	private PublishPtoParse2(Context context) {
		mPtoDao = DaoFactory.getBatchPhotoDao(context);
		mClassBatchDao = DaoFactory.getClassBatchDao(context);
		EventCenter.addEventUpdateListener((short) 417, this);
		EventCenter.addEventUpdateListener((short) 60, this);
		UploadFileEventCenter.addEventUpdateListener((short) 420, this);
		UploadFileEventCenter.addEventUpdateListener((short) 415, this);
		UploadFileEventCenter.addEventUpdateListener((short) 414, this);
		UploadFileEventCenter.addEventUpdateListener((short) 422, this);

	}

	/**
	 * Not synchronized; any context passed after the first call is ignored.
	 */
	public static PublishPtoParse2 getInstance(Context context) {
		if (instance == null) {
			instance = new PublishPtoParse2(context);
		}
		return instance;
	}
	
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that constructs
	 * this singleton.
	 */
	Handler handler = new Handler();
	
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				// Reposting before the work means the task keeps repeating every TIME milliseconds
				// even if the rest of run throws.
				handler.postDelayed(this, TIME);
				
				System.out.println("do...");

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};

	/**
	 * 初始化socket
	 */
	private void initSocket() {
		// Registers for upload-socket ids 48 and 49 before connecting; uploadFileUpdate answers 49
		// by sending the file request again.
		UploadFileEventCenter.addEventUpdateListener((short) 48, this);
		UploadFileEventCenter.addEventUpdateListener((short) 49, this);
		mSocketConnetion.setConnectionListener(new ConnectionListener() {
			
			@Override
			public void connectionSuccessful() {
				Log.e(TAG, "连接成功");
			}
			
			@Override
			public void reconnectionFailed(Exception e) {
				Log.e(TAG, "连接失败");
				// A failed reconnect starts another one at once; this code sets no delay and no
				// retry limit.
				reconnection();
			}
			
			@Override
			public void reconnectingIn() {
				Log.e(TAG, "重连中");
			}
			
			@Override
			public void connectionClosedOnError(Exception e) {
				Log.e(TAG, "connectionClosedOnError");
				HfEvent.upLoadNetErrorNotify();
				// Both kinds of closure broadcast a network error and then try to reconnect.
				reconnection();
			}
			
			@Override
			public void connectionClosed() {
				Log.e(TAG, "connectionClosed");
				HfEvent.upLoadNetErrorNotify();
				reconnection();
			}
		});
		// The connection starts through reconnection(); the file request is not sent here but from
		// uploadFileUpdate when event 49 arrives.
		reconnection();
	}
	
	/**
	 * Chooses a piece count from the network type: 3 gives 10, 4 gives 15, and any other value
	 * keeps 5.
	 */
	private int pieceSize() {
		int pieceSize = 5;
		switch (NetWorkUtil.getNetWorkType(HFApplication.getContext())) {
		case 3:
			pieceSize = 10;
			break;
		case 4:
			pieceSize = 15;
			break;
		default:
			break;
		}
		
		return pieceSize;
	}
	
	/**
	 * Synchronized on this instance, so it shares one lock with uploadFileReq,
	 * publishClassPhotoReq and transFileData; a SocketException is only printed.
	 */
	private synchronized void reconnection() {
		try {
			mSocketConnetion.reconnection();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/** 把该批次所有照片的批次号更新为服务器批次号 */
	private void updateAllBatch(List<ClassPhotoModel> list, int serverBatchId) {
		// Each photo is written back on its own, with the server batch id, hasClassBatchId set to
		// true and hasSendState cleared.
		for (ClassPhotoModel classPhotoModel : list) {
			classPhotoModel.setBatchId(serverBatchId);
			classPhotoModel.setHasClassBatchId(true);
			classPhotoModel.setHasSendState(false);
			mPtoDao.updatePhotoInfoById(classPhotoModel);
		}
	}
	
	/** 发表云班图片协议响应*/
	@SuppressLint("UseValueOf")
	public void parserPublishClassPhotoRes(Event event) {
		try {
			// Any exception in this method, including a failed parse or a non-PacketEvent
			// argument, is caught at the end and only printed.
			HfProtocol.PublishPhotoRes publishPhotoRes = HfProtocol.PublishPhotoRes.parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG, publishPhotoRes.getResult() + "/.." + publishPhotoRes.getClientBatchId() + "-----" + publishPhotoRes.getBnonce() + "type---"
							+ publishPhotoRes.getUploadServer().getType() + "addr---" + publishPhotoRes.getUploadServer().getAddr() + "maxConnection---"
							+ publishPhotoRes.getUploadServer().getMaxConnection());
			if (publishPhotoRes.getResult()) {
				
				// 发送完成的话移除此id
				if (MyUserUtil.uploadImageIdList.contains(uploadPtoModel.getId())) {
					// Passing a Long object makes the call match remove(Object), so the id is
					// removed by value and never taken as an index.
					MyUserUtil.uploadImageIdList.remove(new Long(uploadPtoModel.getId()));
				}

				// 本地保存该批次的所有临时UUID。
				int clientBatchId = publishPhotoRes.getClientBatchId();
				String bnonce = publishPhotoRes.getBnonce();

				PublishPhotoModel publishPhotoModel = new PublishPhotoModel();
				publishPhotoModel.setClientBatchId(clientBatchId);
				publishPhotoModel.setBnonce(bnonce);
				uploadPtoModel.setbNonce(bnonce);

				PublishPhotoModel.UploadServerInfo uploadServerInfo = publishPhotoModel.new UploadServerInfo();
				uploadServerInfo.setType(publishPhotoRes.getUploadServer().getType());
				uploadServerInfo.setAddr(publishPhotoRes.getUploadServer().getAddr());
				uploadServerInfo.setMaxConnection(publishPhotoRes.getUploadServer().getMaxConnection());
				publishPhotoModel.setUploadServer(uploadServerInfo);
				
		
				if (!publishPhotoModelList.contains(publishPhotoModel)) {
					publishPhotoModelList.add(publishPhotoModel);
				}
				mPtoDao.updatePhotoBnonce(clientBatchId, bnonce);// 把bnonce更新到图片表中
				
				// 把上传文件的地址和端口号保存下来
				String mUploadFileHost = uploadServerInfo.getAddr().substring(0, uploadServerInfo.getAddr().lastIndexOf(":"));// 截取字符串IP
				int mUploadFilePort = Integer.parseInt(uploadServerInfo.getAddr().substring(uploadServerInfo.getAddr().lastIndexOf(":") + 1, uploadServerInfo.getAddr().length()));
				// The host and port are also kept in MyUserUtil for other code.
				MyUserUtil.setUploadFileHost(mUploadFileHost);
				MyUserUtil.setUploadFilePort(mUploadFilePort);
				mSocketConnetion = UploadFileSocketConnection.getInstance(mUploadFileHost, mUploadFilePort);
				Log.e(TAG, "host==" + mUploadFileHost + "port==" + mUploadFilePort);
				// On a fresh connection the file request waits for event 49; on a connection that
				// is already open, it goes out at once.
				if (!mSocketConnetion.isConnection()) {
					initSocket();
				} else {
					Log.e(TAG, "链接之前就存在了,直接发就行");
					uploadFileReq();
				}

			} else {
				// Clearing both guards lets publishClassPhotoReq run again; the same client batch
				// is re-published with remBnonce true, so no bnonce is sent, and the server's
				// error text is shown as a toast.
				sentList.clear();
				uploadPhotoMap.clear();
				publishClassPhotoReq(0, publishPhotoRes.getResType(), publishPhotoRes.getClientBatchId(), true, true);
				T.showShort(HFApplication.getContext(), publishPhotoRes.getErrorInfo());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 服务器响应 UploadFileRes */
	public void parserUploadFileRes(Event event) {
		try {
			HfProtocol.UploadFileRes uploadFileRes = HfProtocol.UploadFileRes.parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG, "UploadFileRes:----fnonce..." + uploadFileRes.getFnonce() + "----bulkSize..." + uploadFileRes.getBulkSize() + "----CurBulk..."
							+ uploadFileRes.getStatus().getCurBulk() + "----curBulkPos..." + uploadFileRes.getStatus().getCurBulkPos() + "----getResult..."
							+ uploadFileRes.getResult());
			// Results other than 1 stop here and send nothing more.
			if (uploadFileRes.getResult() == 1) {
				String fnonce = uploadFileRes.getFnonce();
				// Overwrites the shared bulk length used by transFileData and NotifyTransStatus
				// for every photo.
				bulkSize = uploadFileRes.getBulkSize();
				long clientContext = uploadFileRes.getClientContext();
				FileStatusModel fileStatusModel = new FileStatusModel();
				fileStatusModel.setCurBulk(uploadFileRes.getStatus().getCurBulk());
				fileStatusModel.setCurBulkPosition(uploadFileRes.getStatus().getCurBulkPos());

				// 位移小于文件大小
				if (fileStatusModel.getCurBulkPosition() < uploadPhotoMap.get(uploadFileRes.getClientContext()).getBulkSize()) {
					Log.e(TAG, "位移小于文件大小");
					try {
						// 断点续传，获得上次上传到的bulk块数，传输文件
						uploadPhotoMap.get(uploadFileRes.getClientContext()).setBulkConut(uploadFileRes.getStatus().getCurBulk());
						// Order matters: transFileData fills the photo's bulk buffers, which
						// checkBulkReq then hashes and clears.
						transFileData(fileStatusModel.getCurBulkPosition(), uploadFileRes.getStatus().getCurBulk(), fnonce, clientContext);
						checkBulkReq(fnonce, clientContext);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (fileStatusModel.getCurBulkPosition() == uploadPhotoMap.get(uploadFileRes.getClientContext()).getBulkSize()) {// 位移等于文件大小
					// 传完数据了给服务器发个校验
					checkBulkReq(fnonce, clientContext);
				} else {
					// 位移大于文件大小，要重新传
					sentList.clear();
					// sentList must be cleared first, otherwise uploadFileReq sees the photo as
					// already requested and sends nothing.
					uploadFileReq();
				}
			} else {
				uploadFileRes.getResult();
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
	
	/** 2.服务器收到请求后，与本地数据进行校验查找bulk块位置 */
	public void parserCheckBulkRes(Event event) {
		try {
			HfProtocol.CheckBulkRes checkBulkRes = HfProtocol.CheckBulkRes.parseFrom(((PacketEvent) event).getPacket().getBody());
			if (checkBulkRes.getResult()) {
				Log.e(TAG, "CheckBulkRes:-----fnonce" + checkBulkRes.getFnonce() + "-----bulkId===" + checkBulkRes.getBulkId());
				// 如果成功 则继续传输下一块
				uploadPhotoMap.get(checkBulkRes.getClientContext()).setBulkConut(checkBulkRes.getBulkId() + 1L);
				// Integer.parseInt(String.valueOf(...)) narrows the long index to int and throws
				// NumberFormatException outside int range; the second catch only prints it.
				transFileData(0, Integer.parseInt(String.valueOf(uploadPhotoMap.get(checkBulkRes.getClientContext()).getBulkConut())), checkBulkRes.getFnonce(),
						checkBulkRes.getClientContext());
				checkBulkReq(checkBulkRes.getFnonce(), checkBulkRes.getClientContext());
			} else {
				Log.e(TAG, "上传失败了,需要重新传此块");
				transFileData(0, Integer.parseInt(String.valueOf(uploadPhotoMap.get(checkBulkRes.getClientContext()).getBulkConut())), checkBulkRes.getFnonce(),
						checkBulkRes.getClientContext());
				checkBulkReq(checkBulkRes.getFnonce(), checkBulkRes.getClientContext());
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 3.服务器收到bulk的传输大小"size",文件传输信息更新发该协议给客户端 */
	public void NotifyTransStatus(Event event) {
		try {
			HfProtocol.NotifyTransStatus notifyTransStatus = HfProtocol.NotifyTransStatus.parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG, "NotifyTransStatus:----fnonce..." + notifyTransStatus.getFnonce() + "----bulkId..." + notifyTransStatus.getBulkId() + "----position..."
							+ notifyTransStatus.getPosition() + "----getClientContext..." + notifyTransStatus.getClientContext());
			
			// A progress event is sent only while the photo is both the one in flight and still in
			// the photo table.
			if (uploadPhotoMap.containsKey(notifyTransStatus.getClientContext()) && mPtoDao.isHasIdInTable(notifyTransStatus.getClientContext())) {
				Event event1 = new Event((short) 52);
				UploadInfoModel uploadInfoModel = new UploadInfoModel();
				BigDecimal bd1 = new BigDecimal(Double.toString(uploadPhotoMap.get(notifyTransStatus.getClientContext()).getBulkSize()));
				// Bytes done are bulkId * bulkSize + position, times 100, divided by the file
				// length to 2 places, rounding half up. Example: bulkSize 100,000, bulkId 1,
				// position 50,000, file 250,000 gives 15,000,000 / 250,000 = 60.00.
				BigDecimal bd2 = new BigDecimal(Double.toString((notifyTransStatus.getBulkId() * bulkSize + notifyTransStatus.getPosition()) * 100L));
				Log.e(TAG, "mProgress=========" + bd2 + "fileLength===" + uploadPhotoMap.get(notifyTransStatus.getClientContext()).getBulkSize());
				uploadInfoModel.setClientContext(notifyTransStatus.getClientContext());
				// For an empty file the progress is left unset instead of dividing by zero.
				if (bd1.compareTo(BigDecimal.ZERO) != 0) {
					uploadInfoModel.setUploadProgress(bd2.divide(bd1, 2, BigDecimal.ROUND_HALF_UP).doubleValue());
				}
				event1.setObject(uploadInfoModel);
				EventCenter.dispatch(event1);
			}
			
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
	
	/** 4.服务器通知文件传输完成 */
	public void NotifyTransComplete(Event event) {
		try {
			HfProtocol.NotifyTransComplete notifyTransComplete = HfProtocol.NotifyTransComplete.parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG, "NotifyTransComplete:----fnonce..." + notifyTransComplete.getFnonce() + "----serverBatchId..." + notifyTransComplete.getServerBatchId() + "----ResId..."
							+ notifyTransComplete.getResId() + "----ClientBatchId()..." + notifyTransComplete.getClientBatchId());
			
			// Needs both the photo row and its client batch row; otherwise the else branch drops
			// the current photo and moves to the first batch from getAllSentClassBatchList.
			if (mPtoDao.isHasIdInTable(notifyTransComplete.getClientContext()) && mClassBatchDao.isHasInTable(notifyTransComplete.getClientBatchId())) {// 存在
				ClassPhotoModel tempModel = new ClassPhotoModel();
				int serverBatchId = notifyTransComplete.getServerBatchId();
				int resId = notifyTransComplete.getResId();

				// 事例本地数据,更新服务器批次号
				uploadPhotoMap.get(notifyTransComplete.getClientContext()).setBatchId(serverBatchId);
				uploadPhotoMap.get(notifyTransComplete.getClientContext()).setPhotoId(resId);
				mPtoDao.updateAndAddPhoto(uploadPhotoMap.get(notifyTransComplete.getClientContext()));

				// The temporary model carries only the server ids and the success state, and
				// updatePhotoInfoByPtoId matches rows by that photo id.
				tempModel.setBatchId(serverBatchId);
				tempModel.setPhotoId(resId);
				tempModel.setSendState(PhotoState.SUCCESS.value());// 云端已经上传成功
				tempModel.setHasSendState(true);// 更新状态

				// 本地数据
				mPtoDao.updatePhotoInfoByPtoId(tempModel);// 根据photoId更新照片信息

				// 更新批次的批次号
				ClassPhotoModel uploadPhotoModel = mPtoDao.getPhotoByPhotoId(resId);
				ClassBatchModel model = new ClassBatchModel();
				model.setBatchId(serverBatchId);
				model.setId(uploadPhotoModel.getNativeClassBatchId());
				
				mClassBatchDao.updateBatchId(model);

				updateAllBatch(mPtoDao.getPhotoList(notifyTransComplete.getClientBatchId()), serverBatchId);
				
				// Both guards are cleared before publishClassPhotoReq below, which would otherwise
				// only log.
				sentList.clear();	
				uploadPhotoMap.clear();

				// When no unsent photos are left in this client batch, the batch is marked with
				// send state 1 and the first batch from getAllSentClassBatchList is published;
				// otherwise the same batch continues.
				if (mPtoDao.get2BeSendPhotoList(notifyTransComplete.getClientBatchId()).size() == 0) {
					mClassBatchDao.updateBatchSendState(uploadPtoModel.getNativeClassBatchId(), 1);
					List<Long> sentClassBatchList = mClassBatchDao.getAllSentClassBatchList();
					if(sentClassBatchList.size()!=0){
						publishClassPhotoReq(0, notifyTransComplete.getResType(), sentClassBatchList.get(0), true, false);
					}
				} else {
					publishClassPhotoReq(0, notifyTransComplete.getResType(), notifyTransComplete.getClientBatchId(), true, false);
				}
				
			} else {// 不存在
				sentList.clear();	
				uploadPhotoMap.clear();
				List<Long> sentClassBatchList = mClassBatchDao.getAllSentClassBatchList();
				if(sentClassBatchList.size()!=0){
					publishClassPhotoReq(0, notifyTransComplete.getResType(), sentClassBatchList.get(0), true, false);
				}
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/** 断点续传 ，开始传之前先请求位移 */
	@SuppressLint("DefaultLocale")
	public synchronized void uploadFileReq() {
		// Gets the photo DAO again from the application context on each call.
		mPtoDao = DaoFactory.getBatchPhotoDao(HFApplication.getContext());
		
		// 没有待上传的照片或数据库中已不存在，则去扫下一个批次
		if (uploadPtoModel == null || mPtoDao.getPhotoById(uploadPtoModel.getId()) == null) {
			List<Long> sentClassBatchList = mClassBatchDao.getAllSentClassBatchList();
			if(sentClassBatchList.size()!=0){
				sentList.clear();	
				uploadPhotoMap.clear();
				publishClassPhotoReq(0, UploadFileResType.CLASS_PHOTO.value(), sentClassBatchList.get(0), true, false);
			}
			return;
		}

		// 判断该照片是否已经发送过上传请求
		if (!sentList.contains(uploadPtoModel.getId())) {
			// A photo already marked SUCCESS is not uploaded again; the method picks the next work
			// instead.
			if (mPtoDao.getPhotoById(uploadPtoModel.getId()).getSendState() == PhotoState.SUCCESS.value()) {
				// 根据批次ID查询该批次的照片集合
				if (mPtoDao.get2BeSendPhotoList(uploadPtoModel.getNativeClassBatchId()).size() == 0) {
					mClassBatchDao.updateBatchSendState(uploadPtoModel.getNativeClassBatchId(), 1);
					//批量检测。看是否有未成功发送的batch
					List<Long> sentClassBatchList = mClassBatchDao.getAllSentClassBatchList();
					if(sentClassBatchList.size()!=0){
						sentList.clear();	
						uploadPhotoMap.clear();
						publishClassPhotoReq(0, UploadFileResType.CLASS_PHOTO.value(), sentClassBatchList.get(0), true, false);
					}
				} else {
					sentList.clear();	
					uploadPhotoMap.clear();
					publishClassPhotoReq(0, UploadFileResType.CLASS_PHOTO.value(), uploadPtoModel.getNativeClassBatchId(), true, false);
				}
				return;
			} else {

				// The bnonce is set from a successful publish response (see
				// parserPublishClassPhotoRes); when it is empty, the batch is published again
				// instead.
				if (TextUtils.isEmpty(uploadPtoModel.getbNonce())) {
					sentList.clear();	
					uploadPhotoMap.clear();
					publishClassPhotoReq(0, UploadFileResType.CLASS_PHOTO.value(), uploadPtoModel.getNativeClassBatchId(), true, false);
					return;
				}
				HfProtocol.UploadFileReq.Builder mBuilder = HfProtocol.UploadFileReq.newBuilder();
				mBuilder.setUserId(MyUserUtil.getUserId());
				mBuilder.setBnonce(uploadPtoModel.getbNonce());
				mBuilder.setClientContext(uploadPtoModel.getId());

				if (!sentList.contains(uploadPtoModel.getId())) {
					// Added before sending, so a second call made before the response sees the
					// photo as requested.
					sentList.add(uploadPtoModel.getId());
				}
				HfProtocol.UploadFileReq.FileInfo.Builder fileInfoBuilder = mBuilder.getFileBuilder();
				File file = new File(uploadPtoModel.getLocalUrl());// 本地路径

				// The digest is the MD5 of the whole file read into memory, with algorithm code 1.
				fileInfoBuilder.setDigest(MD5.getMD5String(UploadFileUtil.readFile(uploadPtoModel.getLocalUrl())));
				fileInfoBuilder.setAlgorithm(1);

				// A file longer than Integer.MAX_VALUE bytes makes parseInt throw here, and this
				// method does not catch it.
				int fileLength = Integer.parseInt(String.valueOf(file.length()));
				// The map entry is the same photo that publishClassPhotoReq stored; its bulkSize
				// field now means the whole file length.
				uploadPhotoMap.get(uploadPtoModel.getId()).setBulkSize(fileLength);

				// The format is the text after the last dot, in lower case: "IMG_1.JPG" gives
				// "jpg". With no dot, lastIndexOf gives -1, so the whole name is used.
				fileInfoBuilder.setFormat(file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase());
				fileInfoBuilder.setLength(fileLength);
				mBuilder.setFile(fileInfoBuilder);
				Log.e(
						TAG,
						"UploadFileReq:---Format===" + file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()) + "----Length..." + file.length()
								+ "b");

				Packet packet = new Packet((short) 419);
				packet.setBody(mBuilder.build().toByteArray());
				UploadFileEventCenter.dispatch(new PacketEvent(packet));
			}
		}
	}
	
	/**
	 * The bulk id comes from the photo's stored count, and the size and MD5 come from the bulk
	 * buffer transFileData kept. After the check, both buffers are emptied.
	 */
	public void checkBulkReq(String fnonce, long clientContext) {
		HfProtocol.CheckBulkReq.Builder checkBuilder = HfProtocol.CheckBulkReq.newBuilder();
		checkBuilder.setFnonce(fnonce);
		checkBuilder.setBulkId(uploadPhotoMap.get(clientContext).getBulkConut());
		try {
			// The buffer is empty for bulk 0 of a file no larger than bulkSize, because
			// transFileData then streams the file without buffering; in that case the whole file
			// is the bulk, so its length and MD5 are sent.
			if (uploadPhotoMap.get(clientContext).getUploadBulkByte() == null || uploadPhotoMap.get(clientContext).getUploadBulkByte().length == 0) {// 断点的时候
				byte[] bulkBytes = UploadFileUtil.readStream(new FileInputStream(uploadPhotoMap.get(clientContext).getLocalUrl()));
				checkBuilder.setBulkSize(uploadPhotoMap.get(clientContext).getBulkSize());
				checkBuilder.setMd5Result(MD5.getMD5String(bulkBytes));
				Log.e(TAG, "CheckBulkReq:----fnonce==" + fnonce + "-----BulkId==" + bulkCount + "----locBulkSize----BulkSize===" + uploadPhotoMap.get(clientContext).getBulkSize());
			} else {
				checkBuilder.setBulkSize(uploadPhotoMap.get(clientContext).getUploadBulkByte().length);
				checkBuilder.setMd5Result(MD5.getMD5String(uploadPhotoMap.get(clientContext).getUploadBulkByte()));
				Log.e(TAG, "CheckBulkReq:----fnonce==" + fnonce + "-----BulkId==" + bulkCount + "----bulkByte----BulkSize===" + uploadPhotoMap.get(clientContext).getUploadBulkByte().length);
			}
			uploadPhotoMap.get(clientContext).setBulkByte(new byte[0]);
			uploadPhotoMap.get(clientContext).setUploadBulkByte(new byte[0]);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The packet is sent even when reading the file failed above, carrying only the fields
		// already set.
		Packet packet = new Packet((short) 421);
		packet.setBody(checkBuilder.build().toByteArray());
		UploadFileEventCenter.dispatch(new PacketEvent(packet));
	}

	/** 发表云班图片协议请求 */
	public synchronized void publishClassPhotoReq(int classId, int resType, long clientBatchId, boolean isFail, boolean remBnonce) {
		// Both collections are empty only when no photo is in flight; otherwise the call just logs
		// their sizes.
		if (sentList.size() == 0 && uploadPhotoMap.size() == 0) {
			mUploadFileParse = UploadFileParse.getInstance(HFApplication.getContext());

			try {
				// 找到第一个未成功发送过的图片
				HfProtocol.PublishPhotoReq.Builder builder = HfProtocol.PublishPhotoReq.newBuilder();
				Log.e(TAG, "当前批次未成功上传的照片数量" + mPtoDao.get2BeSendPhotoList(clientBatchId).size() + "clintBatchId====" + clientBatchId);
				// When the batch has no unsent photos, get(0) throws IndexOutOfBoundsException,
				// which is caught below so that nothing is sent and no state changes.
				uploadPtoModel = mPtoDao.get2BeSendPhotoList(clientBatchId).get(0);
				uploadPtoModel.setFail(isFail);
				if (!uploadPhotoMap.containsKey(uploadPtoModel.getId())) {
					uploadPhotoMap.put(uploadPtoModel.getId(), uploadPtoModel);
					Log.e(TAG, "3333333");
				}
				if (!MyUserUtil.uploadImageIdList.contains(uploadPtoModel.getId())) {
					MyUserUtil.uploadImageIdList.add(uploadPtoModel.getId());
				}
				builder.setClientBatchId(Integer.parseInt(String.valueOf(uploadPtoModel.getNativeClassBatchId())));
				
				builder.setClassId(mClassBatchDao.getClassBatchById(clientBatchId).getClassId());
				// A server batch id is sent only once it is known (non-zero), which happens after
				// updateAllBatch runs for an earlier photo of the batch.
				if (uploadPtoModel.getBatchId() != 0) {
					builder.setServerBatchId(uploadPtoModel.getBatchId());
				}
				if (!remBnonce && !TextUtils.isEmpty(uploadPtoModel.getbNonce())) {// 有些时候 需要用到发我的，系统中消息图片上传的时候 不传bnonce
					builder.setBnonce(uploadPtoModel.getbNonce());
				}
				
				// 设置批次详情
				builder.setDesc(mClassBatchDao.getClassBatchById(clientBatchId).getDescription());
				Log.e(TAG, "publishClassPhotoReq:..." + MyUserUtil.getUserId() + "-----" + MyUserUtil.getClassId() + "-----" + mClassBatchDao.getClassBatchById(clientBatchId).getDescription() + "---batchID==="
						+ uploadPtoModel.getBatchId());
				// resType is passed through from the caller; most callers here use the class-photo
				// type.
				builder.setResType(resType);
				builder.setUserId(MyUserUtil.getUserId());
				Packet packet = new Packet((short) 416);
				packet.setBody(builder.build().toByteArray());
				EventCenter.dispatch(new PacketEvent(packet));
			} catch (IndexOutOfBoundsException e) {
			}
		} else {
			Log.e(TAG, "sentList.size()===" + sentList.size() + "uploadPhotoMap.size()====" + uploadPhotoMap.size());
		}
	}

	/** 传输文件数据切割文件 返回byte数组 */
	public byte[] subBytes(byte[] src, int begin, int count) {
		// Copies count bytes starting at begin; for example, begin 0 and count 3,440 take the used
		// part of a short final read. It throws if begin + count goes past src.
		byte[] bs = new byte[count];
		for (int i=begin; i<begin+count; i++) {
			bs[i-begin] = src[i];
		}
		return bs;
	}

	/** 传输文件数据 */
	public synchronized void transFileData(int bulkPosition, int bulkCount, String fnonce, long clientContext) throws Exception {
		Log.e(TAG, "传输数据");
		// Kept only so that checkBulkReq's log lines can show the bulk index.
		this.bulkCount = bulkCount;
		String spath = uploadPhotoMap.get(clientContext).getLocalUrl();
		// Two streams on the same file: the first gives the bytes still to send from the resume
		// point, and the second gives the whole bulk for the checksum.
		InputStream inSream = new FileInputStream(spath);
		InputStream inSream1 = new FileInputStream(spath);
		InputStream inSream2;
		
		// The first branch is taken when the bytes left after this bulk's start exceed one bulk.
		// It reads both the remainder of the bulk from bulkPosition and the whole bulk from its
		// start. Example: file 250,000, bulkSize 100,000, bulkCount 1, bulkPosition 30,000:
		// 100,000 < 150,000, so 70,000 bytes are sent and 100,000
		// are kept for the check.
		if (bulkSize < (uploadPhotoMap.get(clientContext).getBulkSize() - bulkSize * bulkCount)) {// 当前块之后还有数据
			inSream.skip(bulkSize * bulkCount + bulkPosition);
			inSream1.skip(bulkSize * bulkCount);
			uploadPhotoMap.get(clientContext).setBulkByte(new byte[bulkSize - bulkPosition]);
			uploadPhotoMap.get(clientContext).setUploadBulkByte(new byte[bulkSize]);
			inSream.read(uploadPhotoMap.get(clientContext).getBulkByte());
			inSream1.read(uploadPhotoMap.get(clientContext).getUploadBulkByte());
			inSream2 = UploadFileUtil.byte2Input(uploadPhotoMap.get(clientContext).getBulkByte());
		} else if (bulkCount != 0){ // 最后一块单独处理
			inSream.skip(bulkSize * bulkCount + bulkPosition);
			inSream1.skip(bulkSize * bulkCount);
			// The skip already includes bulkPosition, so available() here is counted from the
			// resume offset. The check buffer is sized from inSream1, which starts at the bulk's first byte.
			uploadPhotoMap.get(clientContext).setBulkByte(new byte[inSream.available()]);
			uploadPhotoMap.get(clientContext).setUploadBulkByte(new byte[inSream1.available()]);
			inSream.read(uploadPhotoMap.get(clientContext).getBulkByte());
			inSream1.read(uploadPhotoMap.get(clientContext).getUploadBulkByte());
			inSream2 = UploadFileUtil.byte2Input(uploadPhotoMap.get(clientContext).getBulkByte());
		} else {
			// Only bulk 0 of a file no larger than bulkSize reaches here; the file itself is
			// streamed from the resume offset with no bulk buffers.
			inSream.skip(bulkPosition);
			inSream2 = inSream;
		}
		
		// Pieces are at most 5,120 bytes. Example: 70,000 bytes go out as 13 full pieces (66,560
		// bytes) and a last piece of 3,440.
		byte[] fileByte = new byte[5 * 1024];// 每次传的数据 5K
		int length;
		Log.e(TAG, bulkPosition + "====bulkPosition--文件剩余长度===" + (uploadPhotoMap.get(clientContext).getBulkSize() - bulkSize * bulkCount) + "---文件位移===" + bulkSize * bulkCount);
		while ((length = inSream2.read(fileByte)) != -1) {
			Log.e(TAG, "本次可读取的长度为===" + length);
			HfProtocol.TransFileData.Builder transFileDataBuilder = HfProtocol.TransFileData.newBuilder();
			transFileDataBuilder.setFnonce(fnonce);
			transFileDataBuilder.setBulkId(bulkCount);
			// bulkPosition is the offset before this piece, because it moves forward only after
			// the message is built.
			transFileDataBuilder.setBulkOffset(bulkPosition);
			transFileDataBuilder.setPieceSize(length);
			transFileDataBuilder.setPieceCrc(1);
			
			// A full buffer is sent as it is; a short read is first cut to its real length so that
			// no stale bytes from an earlier read go out.
			if (length == fileByte.length) {
				transFileDataBuilder.setData(ByteString.copyFrom(fileByte));
				Log.e(TAG, "transFileData:----uploadLength..." + bulkPosition + "----fileByte.length..." + fileByte.length + "下次可读取的长度为===" + inSream2.available());
			} else {
				byte[] bs = subBytes(fileByte, 0, length);
				transFileDataBuilder.setData(ByteString.copyFrom(bs));
				Log.e(TAG, "transFileData:----uploadLength..." + bulkPosition + "----fileByte.length..." + bs.length + "下次可读取的长度为===" + inSream2.available());
			}
			bulkPosition = bulkPosition + length;

			Packet packet = new Packet((short) 418);
			packet.setBody(transFileDataBuilder.build().toByteArray());
			UploadFileEventCenter.dispatch(new PacketEvent(packet));
		}
		// All three streams are closed; in the last branch inSream2 and inSream are the same
		// object.
		inSream.close();
		inSream1.close();
		inSream2.close();
	}
	
	@Override
	public void update(Event event) {
		// Id 417 is only logged here; the publish response itself is handled by
		// parserPublishClassPhotoRes.
		switch (event.getId()) {
			case 417:// 发表云班图片协议响应
				Log.e(TAG, "PublishPhotoRes收到了");
				break;
			case 60:// 网络连接断开
				if (uploadPtoModel != null) {
					// In this class, an id is added to uploadImageIdList when its publish request
					// is sent and removed by a successful publish response.
					if (MyUserUtil.uploadImageIdList.contains(uploadPtoModel.getId())) {
						
						if (mClassBatchDao.isHasInTable(Integer.parseInt(String.valueOf(uploadPtoModel.getId())))) {// 是否有此批次标识
							// Both guards are cleared so publishClassPhotoReq restarts either the
							// current photo's batch or the first pending batch.
							sentList.clear();	
							uploadPhotoMap.clear();
							publishClassPhotoReq(0, UploadFileResType.CLASS_PHOTO.value(), uploadPtoModel.getNativeClassBatchId(), true, false);
						} else {// 批次标识已经删除。 则去扫下一个批次或者图片
							sentList.clear();	
							uploadPhotoMap.clear();
							List<Long> sentClassBatchList = mClassBatchDao.getAllSentClassBatchList();
							if(sentClassBatchList.size()!=0){
								publishClassPhotoReq(0, UploadFileResType.CLASS_PHOTO.value(), sentClassBatchList.get(0), true, false);
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void uploadFileUpdate(Event event) {
		switch (event.getId()) {
			case 49:
				// Only sentList is cleared, so the current photo stays in uploadPhotoMap and gets
				// a new file request; the response then reports the server's resume point.
				sentList.clear();
				uploadFileReq();
				break;
			default:
				break;
		}
	}
}
