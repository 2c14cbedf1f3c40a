/*
 * Drives the client side of a photo upload. A PublishPhotoReq is sent for one photo of a batch,
 * and its response supplies a nonce and an upload server address; the socket to that server is
 * opened or reused, and an UploadFileReq announces the file's MD5, format and length. The
 * UploadFileRes gives a bulk size and resume position, after which each bulk is streamed in pieces
 * of up to 5120 bytes and followed by a CheckBulkReq that either advances to the next bulk or
 * resends the same one. Per-photo state lives in uploadPhotoMap, keyed by the photo id that
 * travels as the clientContext, while bulkSize is one field shared by all photos.
 * NotifyTransComplete stores the server ids and, for multi-photo sends, requests the next photo of
 * the batch.
 */
package com.evtenor.event.parse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 当网络连接成功后，手机端根据当前在“我的班级”里的项去发送图片及描述(包括成功及失败的项),
 * 一次只发一个,多个的时候轮询.
 * 
 */
@SuppressLint("UseSparseArrays")
public class PublishPtoParse implements EventUpdateListener,
		UploadFileEventUpdateListener {

	private String TAG = getClass().getSimpleName();
	/**
	 * Created on the first getInstance call; the context passed to any later call is not used.
	 */
	private static PublishPtoParse instance = null;
	private static String mStrDescribe = "";

	private ClassBatchDao mClassBatchDao;
	private ClassPhotoDao mPtoDao;

	private static int reUpLoadCounts = 0;

	private List<String> upLoadPhotos = new ArrayList<String>();
	private List<String> fileList = new ArrayList<String>();

	/**
	 * Assigned only in parserPublishClassPhotoRes, so NotifyTransComplete, initSocket and
	 * reconnection depend on a PublishPhotoRes having been handled first.
	 */
	private UploadFileSocketConnection mSocketConnetion;
	private UploadFileParse mUploadFileParse;

	/**
	 * Delay in milliseconds between runs of runnable.
	 */
	private int TIME = 1000;// 1秒

	

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	@SuppressWarnings("static-access")
	private PublishPtoParse(Context context) {
		mPtoDao = DaoFactory.getBatchPhotoDao(context);
		mClassBatchDao = DaoFactory.getClassBatchDao(context);
		// Event 417 goes to the main EventCenter and 420, 415, 414 and 422 to the upload-file
		// center; the listener methods here act only on 417, 48 and 49.
		EventCenter.addEventUpdateListener((short) 417, this);
		UploadFileEventCenter.addEventUpdateListener(
				(short) 420, this);
		UploadFileEventCenter.addEventUpdateListener(
				(short) 415, this);
		UploadFileEventCenter.addEventUpdateListener(
				(short) 414, this);
		UploadFileEventCenter.addEventUpdateListener(
				(short) 422, this);

	}

	/**
	 * Builds the instance with the given context on the first call and returns that same object
	 * afterwards.
	 */
	public static PublishPtoParse getInstance(Context context) {
		if (instance == null) {
			instance = new PublishPtoParse(context);
		}
		return instance;
	}

	/**
	 * Set by every publishClassPhotoReq call; NotifyTransComplete passes it on when it chains the
	 * next photo.
	 */
	private boolean isMulti; // 是否为多张发送

	private int clientBatchId;
	private int curBulkPos;// 上次丢包到的位置(文件长度)

	/**
	 * Bulk length in bytes from the latest UploadFileRes; used for file offsets (bulk * bulkSize)
	 * and for progress, whichever photo is involved.
	 */
	private int bulkSize;// 每个包的长度
	private int uploadPosition;// 上传文件的包的位置(偏移量)
	private int secondsBeforeuploadPosition;// 上两次小包偏移几个字节

	private int secondsBeforeBulkId;// 上两次的大包id

	private int uploadBulkId;// 当前上传的包的id
	private int uploadBulkSize;// 当前上传的包的大小

	private int resType;// 发表班级风采的类别
	/**
	 * Last bulk index given to transFileData; used only in checkBulkReq's log lines.
	 */
	private int bulkCount;// 当前大包序号
	private String desc;// 照片描述
	private long completeTime;
	private long uploadTime;
	private List<Long> uploadBatchIdList = new ArrayList<Long>();

	/**
	 * Ids of photos whose UploadFileReq was dispatched; uploadFileReq skips any id listed here.
	 */
	private List<Long> sentList = new ArrayList<Long>();

	/**
	 * Successful PublishPhotoRes results, replayed as UploadFileReqs on each event 49; the
	 * contains check relies on PublishPhotoModel equality.
	 */
	private List<PublishPhotoModel> publishPhotoModelList = new ArrayList<PublishPhotoModel>();

	/**
	 * Photo chosen by the latest publishClassPhotoReq.
	 */
	private ClassPhotoModel uploadPtoModel = new ClassPhotoModel();/*
																	 * 正在上传的实体Model
																	 */
	private Map<Long, ClassPhotoModel> uploadPhotoMap = new HashMap<Long, ClassPhotoModel>();

	@Override
	public void update(Event event) {
		// Event 48 reconnects the upload socket; 417 is only logged.
		switch (event.getId()) {
		case 417:
			Log.e(TAG, "PublishPhotoRes收到了");
			break;
		case 48:
			reconnection();
			break;
		}
	}

	@Override
	public void uploadFileUpdate(Event event) {
		// On event 49 each stored publish result goes back through uploadFileReq, so each batch's
		// next pending photo is announced again; nothing happens while either collection is empty.
		switch (event.getId()) {
		case 49:
			if (uploadPhotoMap.size()==0||publishPhotoModelList.size() == 0) {
				return;
			}
			
			// Emptied first so photos announced before event 49 pass uploadFileReq's duplicate
			// check and are requested again.
			sentList.clear();
			Iterator<PublishPhotoModel> ptIte = publishPhotoModelList
					.iterator();
			while (ptIte.hasNext()) {
				uploadFileReq(ptIte.next());
			}
			break;
		}
	}

	/**
	 * 拆大包，小包
	 * 
	 * @param piece
	 *            大包内的偏移量
	 * @param bulk
	 *            大包序号,从0开始
	 * @param fnonce
	 *            传输块随机数
	 * @param clientContext
	 *            客户端上下文
	 * @throws Exception
	 */
	public void transFileData(int piece, int bulk, String fnonce,
			long clientContext) throws Exception {
		Log.e(TAG, "传输数据");
		bulkCount = bulk;

		int len = -1; // 文件中读取的数据长度,读完了len就为-1

		int fileLength = bulkSize;// 每个包的大小
		// clientContext must be a key of uploadPhotoMap, otherwise get returns null and the call
		// throws NullPointerException.
		String localUrl = uploadPhotoMap.get(clientContext).getLocalUrl();
		// Two streams on the same file: inputStream starts at the resume offset piece inside the
		// bulk and supplies the data sent, while uploadInputStrem starts at the bulk's beginning
		// so the whole bulk can be hashed in checkBulkReq.
		InputStream inputStream = new FileInputStream(
				localUrl);
		InputStream uploadInputStrem = new FileInputStream(
				localUrl);
		// 实际用来读取并发送数据的流
		InputStream sendInputStream;
		// The right side is the photo's file length (its getBulkSize, set by uploadFileReq) minus
		// the bytes before this bulk. Example: file 250000, bulkSize 100000, bulk 1 leaves 150000
		// > 100000, so one full bulk is read; for bulk 2 only 50000 remain and the second branch
		// reads to the end; bulk 0 of a file no larger than one bulk takes the last branch.
		if (fileLength < uploadPhotoMap.get(clientContext).getBulkSize() -  bulkSize
				* bulk) {
			inputStream.skip(bulkSize * bulk + piece);
			uploadInputStrem.skip(bulkSize * bulk);

			// bulkByte holds the unsent part of the bulk from offset piece, uploadBulkByte the
			// whole bulk; with piece 4000 and bulkSize 100000 they get 96000 and 100000 bytes.
			uploadPhotoMap.get(clientContext).setBulkByte(new byte[fileLength - piece]);
			uploadPhotoMap.get(clientContext).setUploadBulkByte(new byte[fileLength]);
			inputStream.read(uploadPhotoMap.get(clientContext).
					getBulkByte());
			uploadInputStrem.read(uploadPhotoMap.get(clientContext).
					getUploadBulkByte());
			sendInputStream = UploadFileUtil.byte2Input(uploadPhotoMap
					.get(clientContext).getBulkByte());
		} else if (bulk != 0) {

			inputStream.skip(bulkSize * bulk + piece);
			uploadInputStrem.skip(bulkSize * bulk);

			// On a file stream, available() here gives the bytes left to the end of the file, so
			// the last bulk's arrays are sized to what remains.
			uploadPhotoMap.get(clientContext).setBulkByte(new byte[inputStream.available()]);
			uploadPhotoMap.get(clientContext).setUploadBulkByte(new byte[uploadInputStrem.available()]);
			inputStream.read(uploadPhotoMap.get(clientContext).
					getBulkByte());
			uploadInputStrem.read(uploadPhotoMap.get(clientContext).
					getUploadBulkByte());
			sendInputStream = UploadFileUtil.byte2Input(uploadPhotoMap
					.get(clientContext).getBulkByte());
		} else {
			// Bulk 0 is streamed straight from the file after skipping the resume offset, and the
			// bulk arrays are left as they were.
			inputStream.skip(piece);
			sendInputStream = inputStream;
		}

		// Each TransFileData piece carries at most 5120 bytes.
		byte[] buffer = new byte[5120];// 每次读取的长度,以byte传输

		Log.e(TAG, piece + "====bulkPosition--文件剩余长度==="
				+ (uploadPhotoMap.get(clientContext).getBulkSize() - bulkSize * bulk)
				+ "---文件位移===" + bulkSize * bulk);
		// Each read becomes one packet 418 whose offset is the running position inside the bulk; a
		// fresh bulk sends offsets 0, 5120, 10240 and so on.
		while ((len = sendInputStream.read(buffer)) != -1) {
			Log.e(TAG, "本次可读取的长度为===" + len);
			HfProtocol.TransFileData.Builder builder = HfProtocol.TransFileData
					.newBuilder();
			builder.setFnonce(fnonce);
			builder.setBulkId(bulk);
			builder.setBulkOffset(piece);
			builder.setPieceSize(len);
			builder.setPieceCrc(1);
			// A full read sends the whole buffer; a shorter final read is trimmed with subBytes so
			// bytes left in the buffer from the previous read are not sent.
			if (len == buffer.length) {
				builder.setData(ByteString.copyFrom(buffer));
				Log.e(TAG, "transFileData:----uploadLength..." + piece
						+ "----fileByte.length..." + buffer.length + "下次可读取的长度为==="
						+ sendInputStream.available());
			} else {
				byte[] bytes = subBytes(buffer, 0, len);
				builder.setData(ByteString.copyFrom(bytes));
				Log.e(TAG, "transFileData:----uploadLength..." + piece
						+ "----fileByte.length..." + bytes.length + "下次可读取的长度为==="
						+ sendInputStream.available());
			}
			piece += len;

			Packet packet = new Packet((short) 418);
			packet.setBody(builder.build().toByteArray());
			UploadFileEventCenter.dispatch(new PacketEvent(packet));
		}

		inputStream.close();

		uploadInputStrem.close();
		sendInputStream.close();

	}

	/**
	 * 检查上传块
	 * 
	 * @param fnonce
	 * @param clientContext
	 */
	// 需要在拆大包，小包之后添加
	public void checkBulkReq(String fnonce, long clientContext) {

		// Builds packet 421 for the bulk index stored on the photo, which callers set before
		// calling transFileData.
		HfProtocol.CheckBulkReq.Builder builder = HfProtocol.CheckBulkReq.newBuilder();
		builder.setFnonce(fnonce);
		builder.setBulkId(uploadPhotoMap.get(clientContext).getBulkConut());
		InputStream inputStream;
		try {
			// An absent or empty whole-bulk array occurs after transFileData's bulk-0 path, which
			// leaves the arrays untouched, so the whole file is read and hashed and the file
			// length is sent as the size.
			if (uploadPhotoMap.get(clientContext).getUploadBulkByte() == null
					|| uploadPhotoMap.get(clientContext).getUploadBulkByte().length == 0) {
				inputStream = new FileInputStream(
						uploadPhotoMap.get(clientContext).getLocalUrl());
				byte[] bytes = UploadFileUtil.readStream(inputStream);
				builder.setBulkSize(uploadPhotoMap.get(clientContext).getBulkSize());
				builder.setMd5Result(MD5.getMD5String(bytes));
				Log.e(TAG, "CheckBulkReq:----fnonce==" + fnonce
						+ "-----BulkId==" + bulkCount + "----locBulkSize----BulkSize==="
						+ uploadPhotoMap.get(clientContext).getBulkSize());
			} else {
				builder.setBulkSize(uploadPhotoMap.get(clientContext).getUploadBulkByte().length);
				builder.setMd5Result(MD5.getMD5String(uploadPhotoMap.get(
						clientContext).getUploadBulkByte()));
				Log.e(TAG, "CheckBulkReq:----fnonce==" + fnonce
						+ "-----BulkId==" + bulkCount + "----bulkByte----BulkSize==="
						+ uploadPhotoMap.get(clientContext).getUploadBulkByte().length);
			}
			// Both arrays are emptied after hashing, so a later check after the bulk-0 path hashes
			// the file instead of reusing an earlier bulk.
			uploadPhotoMap.get(clientContext).setBulkByte(new byte[0]);
			uploadPhotoMap.get(clientContext).setUploadBulkByte(new byte[0]);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Dispatch comes after the try block, so it also runs when reading or hashing threw.
		Packet packet = new Packet((short) 421);
		packet.setBody(builder.build().toByteArray());
		UploadFileEventCenter.dispatch(new PacketEvent(packet));
	}

	public ClassBatchDao getClassBatchDao() {
		return mClassBatchDao;
	}

	public ClassPhotoDao getPtoDao() {
		return mPtoDao;
	}

	/**
	 * 处理统一批次发图片
	 * 
	 * @param isMulti
	 * @param countPto
	 * @param type
	 * @param classBatchId
	 * @param isReSend
	 */
	public void publishClassPhotoReq(boolean isMulti, int countPto, int type,
			long classBatchId, boolean isReSend) {

		// Picks one photo of the batch and sends packet 416 (PublishPhotoReq) for it on the main
		// EventCenter.
		this.isMulti = isMulti;
		mUploadFileParse = UploadFileParse.getInstance(HFApplication
				.getContext());

		// An empty photo list makes get throw IndexOutOfBoundsException, which ends the call with
		// nothing sent; this is how NotifyTransComplete's chaining stops once a batch has no photo
		// left.
		try {

			HfProtocol.PublishPhotoReq.Builder builder = HfProtocol.PublishPhotoReq.newBuilder();
				// In multi mode the head of the pending list is taken, or the head of the failed
				// list when resending; otherwise countPto indexes the batch's full photo list.
				if (isMulti) {
					Log.e(TAG, "当前批次未成功上传的照片数量"
							+ mPtoDao.get2BeSendPhotoList(classBatchId).size());
					if (isReSend) {
						uploadPtoModel = mPtoDao.getSendFailPhotoList(
								classBatchId).get(0);
					} else {
						uploadPtoModel = mPtoDao.get2BeSendPhotoList(
								classBatchId).get(0);
					}
				} else {
					uploadPtoModel = mPtoDao.getPhotoList(classBatchId).get(
							countPto);
				}

				uploadPtoModel.setMulti(isMulti);
				uploadPtoModel.setFail(isReSend);
				// An existing entry for this id is kept, so the flags just set on uploadPtoModel
				// reach the map only for a photo not yet tracked.
				if (!uploadPhotoMap.containsKey(uploadPtoModel.getId())) {
					uploadPhotoMap.put(uploadPtoModel.getId(), uploadPtoModel);
				}

				builder.setClientBatchId(Integer.parseInt(String
						.valueOf(uploadPtoModel.getNativeClassBatchId())));
				builder.setClassId(MyUserUtil.getClassId());
				// A server batch id of 0 is treated as none and the field is left unset.
				if (uploadPtoModel.getBatchId() != 0) {
					builder.setServerBatchId(uploadPtoModel.getBatchId());
				}
				builder.setDesc(mClassBatchDao.getClassBatchById(classBatchId)
						.getDescription());
				Log.e(TAG, "publishClassPhotoReq:..." + MyUserUtil.getUserId()
						+ "-----" + MyUserUtil.getClassId() + "-----"
						+ mClassBatchDao.getClassBatchById(classBatchId)
								.getDescription() + "---batchID==="
						+ uploadPtoModel.getBatchId());
				// Asks the upload socket to reconnect if it closes; NotifyTransComplete clears the
				// flag once an upload finishes while the socket is connected.
				MyUserUtil.setNeedReconnection(true);
				builder.setResType(type);
				builder.setUserId(MyUserUtil.getUserId());

				Packet packet = new Packet((short) 416);
				packet.setBody(builder.build().toByteArray());
				EventCenter.dispatch(new PacketEvent(packet));
		} catch (IndexOutOfBoundsException e) {}

	}

	/**
	 * 从字节数组中指定的位置读取指定长度的字节组
	 * 
	 * @param src
	 * @param begin
	 *            开始位置(包含该位置)
	 * @param count
	 *            字节数
	 * @return
	 */
	public byte[] subBytes(byte[] src, int begin, int count) {
		// Copies count bytes starting at begin; begin + count must not exceed src.length. Example:
		// begin 0, count 312 returns the first 312 bytes of a 5120-byte buffer.
		byte[] bs = new byte[count];
		for (int i = begin; i < begin + count; i++) {
			bs[i - begin] = src[i];
		}
		return bs;
	}

	/**
	 * new Handler() binds to the looper of the thread that builds the instance, so that thread
	 * must have a looper.
	 */
	Handler handler=new Handler();
	/**
	 * Each run posts itself again after TIME milliseconds, so once posted it keeps repeating until
	 * removed from handler.
	 */
	Runnable runnable=new Runnable() {
	 
	@Override
	public void run() {
	 try {
	 handler.postDelayed(this, TIME);
	 System.out.println("do...");
	 } catch (Exception e) {
	 e.printStackTrace();
	 System.out.println("exception...");
	 }
	}
	};

	@SuppressLint("DefaultLocale")
	public void uploadFileReq(PublishPhotoModel model) {
		// Announces the batch's next pending photo with packet 419, at most once per photo until
		// sentList is cleared.
		boolean containsSend = false;
		// Only the first to-be-sent photo of the batch is considered; an empty list sends nothing.
		if (mPtoDao.get2BeSendPhotoList(
				Long.parseLong(String.valueOf(model.getClientBatchId()))).size() != 0) {
			ClassPhotoModel uploadFileModel = mPtoDao.get2BeSendPhotoList(
					Long.parseLong(String.valueOf(model.getClientBatchId()))).get(0);
			// A photo already marked SUCCESS in storage, or already in sentList, is skipped.
			if (mPtoDao.getPhotoById(uploadFileModel.getId()).getSendState() == PhotoState.SUCCESS
					.value()) {
				containsSend = true;
			}
			containsSend = containsSend | sentList.contains(uploadFileModel.getId());
			if (!containsSend) {
				HfProtocol.UploadFileReq.Builder builder = HfProtocol.UploadFileReq.newBuilder();
				builder.setUserId(MyUserUtil.getUserId());
				builder.setBnonce(model.getBnonce());
				builder.setClientContext(uploadFileModel.getId());
				if (!sentList.contains(uploadFileModel.getId())) {
					sentList.add(uploadFileModel.getId());
				}
				HfProtocol.UploadFileReq.FileInfo.Builder fBuilder = builder.getFileBuilder();
				File file = new File(uploadFileModel.getLocalUrl());
				// The digest is the MD5 of the whole file contents.
				fBuilder.setDigest(MD5.getMD5String(UploadFileUtil
						.readFile(uploadFileModel.getLocalUrl())));
				fBuilder.setAlgorithm(1);
				int fileLength = Integer.parseInt(String.valueOf(file.length()));
				// The file length becomes the tracked photo's bulk size, which transFileData,
				// checkBulkReq and progress use as the total length; the id must already be in
				// uploadPhotoMap.
				uploadPhotoMap.get(uploadFileModel.getId()).setBulkSize(fileLength);
				// Format is the lowercased text after the last dot, so IMG_1.JPG gives jpg; a name
				// without a dot yields the whole name.
				fBuilder.setFormat(file.getName().substring(
						file.getName().lastIndexOf(".") + 1,
						file.getName().length()).toLowerCase());
				fBuilder.setLength(fileLength);
				builder.setFile(fBuilder);
				Log.e(TAG,
						"UploadFileReq:---Format==="
								+ file.getName().substring(
										file.getName().lastIndexOf(".") + 1,
										file.getName().length())
								+ "----Length..." + file.length() + "b");

				Packet packet = new Packet((short) 419);

				packet.setBody(builder.build().toByteArray());
				UploadFileEventCenter.dispatch(new PacketEvent(packet));
			}
		}
	}

	// 保存返回的平台上的batchId
	public void NotifyTransComplete(Event event) {
		com.evtenor.protocol.HfProtocol.NotifyTransComplete ntc;
		try {

			ntc = com.evtenor.protocol.HfProtocol.NotifyTransComplete
					.parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG,
					"NotifyTransComplete:----fnonce..." + ntc.getFnonce()
							+ "----serverBatchId..." + ntc.getServerBatchId()
							+ "----ResId..." + ntc.getResId() + "----ClientBatchId()..." + ntc.getClientBatchId());
			ClassPhotoModel classPhotoModel = new ClassPhotoModel();
			int serverBatchId = ntc.getServerBatchId();
			int resId = ntc.getResId();
			
			// The tracked photo gets the server batch id and resource id and is saved through
			// updateAndAddPhoto.
			uploadPhotoMap.get(ntc.getClientContext()).setBatchId(serverBatchId);
			uploadPhotoMap.get(ntc.getClientContext()).setPhotoId(resId);
			mPtoDao.updateAndAddPhoto(uploadPhotoMap.get(ntc.getClientContext()));
			
			// A second model carrying only the ids and the SUCCESS state goes to
			// updatePhotoInfoByPtoId.
			classPhotoModel.setBatchId(serverBatchId);
			classPhotoModel.setPhotoId(resId);
			classPhotoModel.setSendState(PhotoState.SUCCESS.value());
			classPhotoModel.setHasSendState(true);
			mPtoDao.updatePhotoInfoByPtoId(classPhotoModel);

			// The photo is read back by resource id to find its local batch, whose record then
			// gets the server batch id.
			ClassPhotoModel classPhoto = mPtoDao.getPhotoByPhotoId(resId);
			ClassBatchModel classBatch = new ClassBatchModel();
			classBatch.setBatchId(serverBatchId);
			classBatch.setId(classPhoto.getNativeClassBatchId());
			mClassBatchDao.updateBatchId(classBatch);

			List<ClassPhotoModel> 
				classPhotoModels = mPtoDao.getPhotoList(ntc.getClientBatchId());
			updateAllBatch(classPhotoModels, serverBatchId);

			// Reconnect-on-close is switched off only if the upload socket is still connected.
			if (mSocketConnetion.isConnection()) {
				MyUserUtil.setNeedReconnection(false);
			}

			// For multi sends the next photo of the same batch is requested in the resend mode
			// this photo was started with; the entry is removed only afterwards because this call
			// still reads its flags.
			if (uploadPhotoMap.get(ntc.getClientContext()).isMulti()) {
				publishClassPhotoReq(isMulti, 0, ntc.getResType(),
						ntc.getClientBatchId(), uploadPhotoMap.get(ntc.getClientContext()).isFail());
			}
			if (uploadPhotoMap.containsKey(ntc.getClientContext())) {
				uploadPhotoMap.remove(ntc.getClientContext());
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 成功以后，设置serverBatchId，成功标识为true
	 * 
	 * @param classPhotoModels
	 * @param serverBatchId
	 */
	private void updateAllBatch(List<ClassPhotoModel> classPhotoModels,
			int serverBatchId) {
		// Each photo of the batch gets the server batch id, has its has-batch-id flag set and its
		// has-send-state flag cleared, and is saved through updatePhotoInfoById.
		Iterator<ClassPhotoModel> iterator = classPhotoModels.iterator();
		while (iterator.hasNext()) {
			ClassPhotoModel classPhotoModel = iterator.next();
			classPhotoModel.setBatchId(serverBatchId);
			classPhotoModel.setHasClassBatchId(true);
			classPhotoModel.setHasSendState(false);
			mPtoDao.updatePhotoInfoById(classPhotoModel);
		}
	}

	/**
	 * 根据TransFileData传输状态分发上传进度
	 * 
	 * @param event
	 */
	public void NotifyTransStatus(Event event) {
		com.evtenor.protocol.HfProtocol.NotifyTransStatus nts;
		try {
			nts = com.evtenor.protocol.HfProtocol.NotifyTransStatus
					.parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG, "NotifyTransStatus:----fnonce..." + nts.getFnonce()
					+ "----bulkId..." + nts.getBulkId() + "----position..."
					+ nts.getPosition() + "----getClientContext..." + nts.getClientContext());
			// Progress is (bulkId * bulkSize + position) * 100 divided by the file length, rounded
			// to 2 decimals with rounding mode 4 (HALF_UP). Example: bulkSize 100000, bulkId 1,
			// position 50000 and a 250000-byte file give 15000000 / 250000 = 60.00, sent as event
			// 52.
			Event event1 = new Event((short) 52);
			UploadInfoModel uploadInfoModel = new UploadInfoModel();
			BigDecimal filesize = new BigDecimal(Double.toString(uploadPhotoMap.get(nts.getClientContext()).getBulkSize()));
			BigDecimal processsize = new BigDecimal(Double.toString((nts.getBulkId() * bulkSize + nts.getPosition()) * 100L));
			Log.e(TAG,
					"mProgress=========" + processsize + "fileLength==="
							+ uploadPhotoMap.get(nts.getClientContext()).getBulkSize());
			uploadInfoModel.setClientContext(nts.getClientContext());
			uploadInfoModel.setUploadProgress(processsize
					.divide(filesize, 2, 4).doubleValue());
			event1.setObject(uploadInfoModel);
			EventCenter.dispatch(event1);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析curBulkPosition,bulkSize
	 * 
	 * @param event
	 */
	public void parserUploadFileRes(Event event) {
		com.evtenor.protocol.HfProtocol.UploadFileRes ufr;
		try {
			ufr = com.evtenor.protocol.HfProtocol.UploadFileRes
					.parseFrom(((PacketEvent) event).getPacket().getBody());

			Log.e(TAG,
					"UploadFileRes:----fnonce..." + ufr.getFnonce()
							+ "----bulkSize..." + ufr.getBulkSize()
							+ "----CurBulk..." + ufr.getStatus().getCurBulk()
							+ "----curBulkPos..."
							+ ufr.getStatus().getCurBulkPos()
							+ "----getResult..." + ufr.getResult());
			// Only result 1 starts the transfer; -1 and every other result do nothing.
			if (ufr.getResult() == 1) {
				// 1,则直接发TransFileData
				String fnonce = ufr.getFnonce();
				// Overwrites the shared bulkSize with the value for this file.
				bulkSize = ufr.getBulkSize();
				long clientContext = ufr.getClientContext();
				FileStatusModel statusModel = new FileStatusModel();
				statusModel.setCurBulk(ufr.getStatus().getCurBulk());
				statusModel.setCurBulkPosition(ufr.getStatus().getCurBulkPos());
				int bulkPosition = statusModel.getCurBulkPosition();
				// The resume position must be below the file length; otherwise a toast asks for a
				// resend and nothing is sent.
				if (bulkPosition < uploadPhotoMap.get(ufr.getClientContext()).getBulkSize()) {
					Log.e(TAG, "位移小于文件大小");
					try {
						// The bulk index is stored on the photo first so that checkBulkReq reports
						// the same bulk that transFileData sends.
						uploadPhotoMap.get(ufr.getClientContext()).setBulkConut(ufr.getStatus().getCurBulk());
							transFileData(bulkPosition, ufr.getStatus().getCurBulk(),
									fnonce, clientContext);
						checkBulkReq(fnonce, clientContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					T.showShort(HFApplication.getContext(),
							"当前文件传的不对,需要重传");
				}
			} else if (ufr.getResult() == -1) {

			} else {

			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	public void parserCheckBulkRes(Event event) {
		// 返回false的话需要重发此块,否则发下一块并校验
		HfProtocol.CheckBulkRes cbr;
		try {
			cbr = HfProtocol.CheckBulkRes.parseFrom(((PacketEvent) event)
					.getPacket().getBody());

			// On a passed check the counter moves to the next bulk and that bulk is sent and
			// checked; on failure the same bulk is resent from offset 0 and checked again.
			if (cbr.getResult()) {
				Log.e(TAG, "CheckBulkRes:-----fnonce" + cbr.getFnonce()
						+ "-----bulkId===" + cbr.getBulkId());
					// The stored counter feeds both transFileData's bulk index and checkBulkReq's
					// bulk id, so it is set before either call.
					uploadPhotoMap.get(cbr.getClientContext()).setBulkConut(cbr.getBulkId() + 1L);
					transFileData(0, Integer.parseInt(String.valueOf(uploadPhotoMap.get(cbr.getClientContext()).getBulkConut())),
							cbr.getFnonce(), cbr.getClientContext());
					checkBulkReq(cbr.getFnonce(), cbr.getClientContext());
			} else {
				Log.e(TAG, "上传失败了,需要重新传此块");
				// Offset 0 resends the whole bulk even if the first attempt resumed partway into
				// it.
				transFileData(0, Integer.parseInt(String.valueOf(uploadPhotoMap.get(cbr.getClientContext()).getBulkConut())),
						cbr.getFnonce(), cbr.getClientContext());
				checkBulkReq(cbr.getFnonce(), cbr.getClientContext());
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 解析PublishPhotoRes;
	 */
	public void parserPublishClassPhotoRes(Event event) {
		com.evtenor.protocol.HfProtocol.PublishPhotoRes ppr;
		try {
			ppr = com.evtenor.protocol.HfProtocol.PublishPhotoRes
					.parseFrom(((PacketEvent) event).getPacket().getBody());

			Log.e(TAG, ppr.getResult()+ "/.."
					+ ppr.getClientBatchId() + "-----" + ppr.getBnonce()
					+ "type---" + ppr.getUploadServer().getType()
					+ "addr---" + ppr.getUploadServer().getAddr()
					+ "maxConnection---" + ppr.getUploadServer().getMaxConnection());

			int clientBatchId = ppr.getClientBatchId();
			String bnonce = ppr.getBnonce();
			PublishPhotoModel publishPhotoModel = new PublishPhotoModel();
			publishPhotoModel.setClientBatchId(clientBatchId);
			publishPhotoModel.setBnonce(bnonce);
			// On success the result is kept for replay on event 49, and the nonce is saved for the
			// batch's photos.
			if (ppr.getResult()) {
				PublishPhotoModel.UploadServerInfo uploadServerInfo = publishPhotoModel.new UploadServerInfo();
				uploadServerInfo.setType(ppr.getUploadServer().getType());
				uploadServerInfo.setAddr(ppr.getUploadServer().getAddr());
				uploadServerInfo.setMaxConnection(ppr.getUploadServer().getMaxConnection());
				publishPhotoModel.setUploadServer(uploadServerInfo);
				if (!publishPhotoModelList.contains(publishPhotoModel)) {
					publishPhotoModelList.add(publishPhotoModel);
				}
				mPtoDao.updatePhotoBnonce(clientBatchId, bnonce);
				String addr = uploadServerInfo.getAddr();

				// addr is split at its last colon, so host:9000 yields host "host" and port 9000;
				// an addr with no colon makes substring throw, and the outer catch only prints it.
				String host = addr.substring(0,
						uploadServerInfo.getAddr().lastIndexOf(":"));
				int port = Integer.parseInt(uploadServerInfo.getAddr()
						.substring(uploadServerInfo.getAddr().lastIndexOf(":") + 1,
								uploadServerInfo.getAddr().length()));
				MyUserUtil.setUploadFileHost(host);
				MyUserUtil.setUploadFilePort(port);
				mSocketConnetion = UploadFileSocketConnection.getInstance(host,
						port);
				Log.e(TAG, "host==" + host + "port==" + port);
				// A socket that is not yet connected goes through initSocket, and its
				// UploadFileReq is then sent from the event-49 handler; a connected socket gets
				// the request at once.
				if (!mSocketConnetion.isConnection()) {
					initSocket();
				} else {
					Log.e(TAG, "链接之前就存在了,直接发就行");
					uploadFileReq(publishPhotoModel);
				}

			} else {
				T.showShort(HFApplication.getContext(), ppr.getErrorInfo());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 连接服务器
	private void initSocket() {
		// Registers for 48 and 49, installs a listener that reconnects after a failed reconnect,
		// after a close on error, or after a normal close while the reconnect flag is set, and
		// then starts connecting.
		UploadFileEventCenter.addEventUpdateListener(
				(short) 48, this);
		UploadFileEventCenter.addEventUpdateListener(
				(short) 49, this);
		mSocketConnetion.setConnectionListener(new ConnectionListener() {

			@Override
			public void reconnectionFailed(Exception e) {
				Log.e(TAG, "连接失败");
				reconnection();
			}

			@Override
			public void reconnectingIn() {
				Log.e(TAG, "重连中");
			}

			@Override
			public void connectionSuccessful() {
				Log.e(TAG, "连接成功");
			}

			@Override
			public void connectionClosedOnError(Exception arg0) {
				Log.e(TAG, "connectionClosedOnError");
				HfEvent.upLoadNetErrorNotify();
				reconnection();
			}

			@Override
			public void connectionClosed() {
				Log.e(TAG, "connectionClosed");
				HfEvent.upLoadNetErrorNotify();
				if (MyUserUtil.isNeedReconnection()) {
					reconnection();
				}
			}
		});
		reconnection();
	}

	/**
	 * 根据不同网络状态下分图片大小
	 * 
	 * @return pieceSize 分片大小
	 */

	private int pieceSize() {
		int pieceSize;
		int netWorkType = NetWorkUtil.getNetWorkType(HFApplication
				.getContext());
		switch (netWorkType) {
		case 3:
			pieceSize = 10;
			break;
		case 4:
			pieceSize = 15;
			break;
		default:
			pieceSize = 5;
		}
		return pieceSize;
	}

	/**
	 * 重新连接
	 */
	private synchronized void reconnection() {
		// synchronized so concurrent calls on this instance run one at a time; a SocketException
		// is only printed.
		try {
			mSocketConnetion.reconnection();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

}
