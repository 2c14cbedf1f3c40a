/*
 * Uploads photos to an upload server over a socket protocol. publishBabyPhotoReq queues a
 * BabyPhotoInfoModel under its id and sends a publish request. parserPublishClassPhotoRes reads
 * the reply, keeps a PublishPhotoModel and parses host:port, then either opens the upload
 * connection through initSocket or sends an UploadFileReq at once. uploadFileReq claims the first
 * queued photo not yet in sentList; parserUploadFileRes and parserCheckBulkRes then alternate
 * transFileData, which streams one bulk in 5120-byte pieces, with checkBulkReq, which asks the
 * server to verify that bulk. NotifyTransComplete dispatches event 57 with the photo's resource id
 * and drops the photo from the shared maps and lists, all held by one lazily created instance.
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
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.HfEvent;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.UploadFileEventCenter;
import com.evtenor.event.UploadFileEventUpdateListener;
import com.evtenor.model.FileStatusModel;
import com.evtenor.model.PublishPhotoModel;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class PublishBabyPhotoParse implements EventUpdateListener, UploadFileEventUpdateListener {
	private String TAG = getClass().getSimpleName();
	/**
	 * Set only in parserPublishClassPhotoRes from the parsed server address; initSocket,
	 * reconnection and NotifyTransComplete dereference it, so a successful publish reply must come
	 * first.
	 */
	private UploadFileSocketConnection mSocketConnetion;
	private int resType;
	private boolean isMulti;
	private int uploadBulkId;
	private int uploadPosition;
	private List<String> upLoadPhotos = new ArrayList<String>();
	private List<String> fileList = new ArrayList<String>();
	private String desc;
	/**
	 * Last bulk index passed to transFileData; checkBulkReq only writes it into its log lines.
	 */
	private int bulkCount;
	/**
	 * Bulk length from the latest UploadFileRes; transFileData builds every file offset as
	 * bulkSize * bulkCount + position from it.
	 */
	private int bulkSize;
	private int clientBatchId;
	private int index = 0;
	private int TIME = 1000;
	private int curBulkPos;
	private List<Long> uploadBatchIdList = new ArrayList<Long>();
	/**
	 * Photos awaiting upload, keyed by model id; that id is also sent as clientContext, so each
	 * server reply that carries clientContext finds the same entry here. Entries are added in
	 * publishBabyPhotoReq and removed in NotifyTransComplete.
	 */
	private Map<Long, BabyPhotoInfoModel> uploadBabyPhotoMap = new HashMap<Long, BabyPhotoInfoModel>();
	private int uploadBulkSize;
	/**
	 * One entry per successful PublishPhotoRes, holding its bnonce and server info; on event 49
	 * each entry triggers one uploadFileReq.
	 */
	private List<PublishPhotoModel> publishPhotoModelList = new ArrayList<PublishPhotoModel>();
	/**
	 * Ids of photos that already got an UploadFileReq; uploadFileReq picks the first map key not
	 * listed here.
	 */
	private List<Long> sentList = new ArrayList<Long>();
	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that creates the
	 * singleton.
	 */
	Handler handler = new Handler();
	/**
	 * Each run posts itself again with a TIME-millisecond delay, so once started it repeats until
	 * it is removed from the handler.
	 */
	Runnable runnable = new Runnable() {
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
	private long uploadTime;
	private long completeTime;
	private int secondsBeforeuploadPosition;
	private int secondsBeforeBulkId;
	private static int reUpLoadCounts = 0;
	private static String mStrDescribe = "";
	private UploadFileParse mUploadFileParse;
	private static PublishBabyPhotoParse instance;
	private ClassPhotoDao mPtoDao;
	private ClassBatchDao mClassBatchDao;

	/**
	 * Listens for event 417 on EventCenter and for 420, 415, 414 and 422 on UploadFileEventCenter;
	 * only getInstance calls this constructor.
	 */
	private PublishBabyPhotoParse(Context context) {
		mPtoDao = DaoFactory.getBatchPhotoDao(context);
		mClassBatchDao = DaoFactory.getClassBatchDao(context);
		// 普通事件
		EventCenter.addEventUpdateListener((short) 417,
				this);
		// uploadFile相关
		UploadFileEventCenter.addEventUpdateListener(
				(short) 420, this);
		UploadFileEventCenter.addEventUpdateListener(
				(short) 415, this);
		UploadFileEventCenter.addEventUpdateListener(
				(short) 414, this);
		// check相关
		UploadFileEventCenter.addEventUpdateListener(
				(short) 422, this);
	}

	/**
	 * The context matters only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static PublishBabyPhotoParse getInstance(Context context) {
		if (instance == null) {
			instance = new PublishBabyPhotoParse(context);
		}
		return instance;
	}

	/**
	 * 初始化Socket链接
	 */
	private void initSocket() {
		// Ids 48 and 49 are registered only when a new upload connection is needed, not in the
		// constructor.
		UploadFileEventCenter.addEventUpdateListener(
				(short) 48, this);
		UploadFileEventCenter.addEventUpdateListener(
				(short) 49, this);
		// Closing, closing on error and a failed reconnect each call reconnection again, so the
		// connection keeps retrying; the two close paths also post upLoadNetErrorNotify first.
		mSocketConnetion
				.setConnectionListener(new ConnectionListener() {

					@Override
					public void reconnectingIn() {
						Log.e(TAG, "\u91cd\u8fde\u4e2d");

					}

					@Override
					public void reconnectionFailed(Exception e) {
						Log.e(TAG, "\u8fde\u63a5\u5931\u8d25");
						reconnection();
					}

					@Override
					public void connectionSuccessful() {
						Log.e(TAG, "\u8fde\u63a5\u6210\u529f");
					}

					@Override
					public void connectionClosedOnError(Exception e) {
						Log.e(TAG, "connectionClosedOnError");
						HfEvent.upLoadNetErrorNotify();
						reconnection();
					}

					@Override
					public void connectionClosed() {
						// closed时,尝试重连
						Log.e(TAG, "connectionClosed");
						HfEvent.upLoadNetErrorNotify();
						reconnection();

					}
				});
		// Starts the first connect; uploading then resumes when event 49 reaches uploadFileUpdate.
		reconnection();

	}

	/**
	 * 分片大小 根据网络状态选取不同的分片大小
	 */
	private int pieceSize() {
		int pieceSize = 5;
		int netWorkType = NetWorkUtil
				.getNetWorkType(HFApplication.getContext());
		// Any network type other than 3 or 4, including an unknown one, keeps the default of 5.
		switch (netWorkType) {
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
	 * 重连上上传服务器
	 */
	private synchronized void reconnection() {
		try {
			mSocketConnetion.reconnection();
		} catch (SocketException se) {
			se.printStackTrace();
		}
	}
	
	/**
	 * update 普通事件的回调
	 */
	@Override
	public void update(Event event) {
		switch (event.getId()) {
		// 收到发布班级相册请求成功
		case 417:
			Log.e(TAG, "PublishPhotoRes\u6536\u5230\u4e86");
			break;
		case 48:
			reconnection();
			break;
		default:
			break;
		}
		
	}

	/**
	 * update 回调 socket相关事件
	 */
	@Override
	public void uploadFileUpdate(Event event) {
		// Only 49 is acted on; the other ids registered on UploadFileEventCenter fall through with
		// no effect here.
		switch (event.getId()) {
		// 登陆上传服务器成功
		case 49:
			// 拼uploadfileReq消息，并发送
			if (publishPhotoModelList.size() != 0) {
				if (uploadBabyPhotoMap.size() != 0) {
					sentList.clear();
					for (PublishPhotoModel publishPhotoModel : publishPhotoModelList) {
						uploadFileReq(publishPhotoModel);
					}
				}
			}
			break;
		}
	}

	/**
	 * 班级相册
	 * 
	 * @param event
	 */
	public void parserPublishClassPhotoRes(Event event) {
		try {
			// Every failure here, including an event that is not a PacketEvent, an address with no
			// ':' or a non-numeric port, ends in the catch below and is only printed.
			HfProtocol.PublishPhotoRes parser = HfProtocol.PublishPhotoRes.parseFrom(((PacketEvent) event).getPacket()
					.getBody());
			Log.e(TAG, parser.getResult() + "/.." + parser.getClientBatchId()
					+ "-----" + parser.getBnonce() + "type---"
					+ parser.getUploadServer().getType() + "addr---"
					+ parser.getUploadServer().getAddr() + "maxConnection---"
					+ parser.getUploadServer().getMaxConnection());
			// 服务器返回的客户端相册ID
			int resultClientBatchId = parser.getClientBatchId();
			// 服务器返回的班级相册绑定随机数bnonce
			String bnonce = parser.getBnonce();
			PublishPhotoModel publishPhotoModel = new PublishPhotoModel();
			publishPhotoModel.setClientBatchId(resultClientBatchId);
			publishPhotoModel.setBnonce(bnonce);
			if (parser.getResult()) {
				// UpLoadServerInfo封装到PublishPhotoModel中
				PublishPhotoModel.UploadServerInfo upLoadServerInfo = publishPhotoModel.new UploadServerInfo();
				upLoadServerInfo.setType(parser.getUploadServer().getType());
				upLoadServerInfo.setAddr(parser.getUploadServer().getAddr());
				upLoadServerInfo.setMaxConnection(parser.getUploadServer()
						.getMaxConnection());
				publishPhotoModel.setUploadServer(upLoadServerInfo);
				if (!publishPhotoModelList.contains(publishPhotoModel)) {
					publishPhotoModelList.add(publishPhotoModel);
				}// 设置服务器信息
				// For an addr of the form host:9000 the port is 9000 and the host is everything
				// before the last colon, so inner colons stay in the host.
				String host = upLoadServerInfo.getAddr().substring(0,
						upLoadServerInfo.getAddr().lastIndexOf(":"));
				int port = Integer
						.parseInt(upLoadServerInfo.getAddr().substring(
								upLoadServerInfo.getAddr().lastIndexOf(":") + 1,
								upLoadServerInfo.getAddr().length()));
				MyUserUtil.setUploadFileHost(host);
				MyUserUtil.setUploadFilePort(port);
				mSocketConnetion = UploadFileSocketConnection.getInstance(host,
						port);
				Log.e(TAG, "host==" + host + "port==" + port);
				// A new connection goes through initSocket and uploads start on event 49; an
				// existing one sends the request for this reply at once.
				if (!mSocketConnetion.isConnection()) {
					// 初始化socket连接
					initSocket();
				} else {
					// 链接之前就存在了,直接发就行
					Log.e(TAG, "\u94fe\u63a5\u4e4b\u524d\u5c31\u5b58\u5728\u4e86,\u76f4\u63a5\u53d1\u5c31\u884c");
					uploadFileReq(publishPhotoModel);
				}
			} else {
				T.showShort(HFApplication.getContext(), parser.getErrorInfo());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析上传文件应答
	 * 
	 * @param event
	 */
	public void parserUploadFileRes(Event event) {
		try {
			HfProtocol.UploadFileRes parser = HfProtocol.UploadFileRes.parseFrom(((PacketEvent) event).getPacket()
					.getBody());
			Log.e(TAG, "UploadFileRes:----fnonce..." + parser.getFnonce()
					+ "----bulkSize..." + parser.getBulkSize() + "----CurBulk..."
					+ parser.getStatus().getCurBulk() + "----curBulkPos..."
					+ parser.getStatus().getCurBulkPos() + "----getResult..."
					+ parser.getResult() + "---fileLength===" +
					uploadBabyPhotoMap.get(parser.getClientContext()).getBulkSize()
					 + "---ClientContext===" + parser.getClientContext());
			
			// 更新分块大小
			if (parser.getResult() == 1) {
				String fnonce = parser.getFnonce();
				bulkSize = parser.getBulkSize();
				long clientContext = parser.getClientContext();
				FileStatusModel fileStatusModel = new FileStatusModel();
				fileStatusModel.setCurBulk(parser.getStatus().getCurBulk());
				fileStatusModel.setCurBulkPosition(parser.getStatus()
						.getCurBulkPos());

				// The model's getBulkSize holds the whole file length set in uploadFileReq. A
				// smaller server position means the rest of the bulk is sent and then checked, an
				// equal one means only the check is sent, and a larger one only shows a toast.
				if (fileStatusModel.getCurBulkPosition() < uploadBabyPhotoMap
						.get(parser.getClientContext()).getBulkSize()) {
					Log.e(TAG, "\u4f4d\u79fb\u5c0f\u4e8e\u6587\u4ef6\u5927\u5c0f,uploadBabyPhotoMap.size===" + uploadBabyPhotoMap.size());
					for (Long key: uploadBabyPhotoMap.keySet()){
						Log.e(TAG,"uploadBabyPhotoMap\u7684key===" + key);
					}
					try {
						// The server's bulk index and fnonce are stored before sending, because
						// checkBulkReq reads the bulk id from the model.
						uploadBabyPhotoMap.get(clientContext)
								.setBulkConut(parser.getStatus().getCurBulk());
						uploadBabyPhotoMap.get(clientContext)
								.setFnonce(fnonce);
						transFileData(
								fileStatusModel.getCurBulkPosition(), parser
										.getStatus().getCurBulk(), parser
										.getFnonce(), clientContext);
						// If transFileData throws, for example on an offset past the file end,
						// this check is skipped as well.
						checkBulkReq(parser.getFnonce(), clientContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (fileStatusModel.getCurBulkPosition() == uploadBabyPhotoMap
						.get(parser.getClientContext()).getBulkSize()) {
					checkBulkReq(parser.getFnonce(), clientContext);
				} else {
					T.showShort(HFApplication.getContext(), "\u5f53\u524d\u6587\u4ef6\u4f20\u7684\u4e0d\u5bf9,\u9700\u8981\u91cd\u4f20");
				}
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析checkBulkRes result = true,服务器返回的文件块部分校验通过，客户端应调整块起始偏移和开始发送的块
	 * result = false,服务器端校验失败， 客户端应丢弃该块并重传，bulkId和clientBatchId与服务器校验返回的一致
	 * 
	 * @param event
	 */
	public void parserCheckBulkRes(Event event) {
		try {
			HfProtocol.CheckBulkRes parser = HfProtocol.CheckBulkRes.parseFrom((((PacketEvent) event).getPacket()
					.getBody()));
			// On success the next bulk, bulkId + 1, is sent from offset 0; on failure the stored
			// index is kept, so the same bulk is resent from 0. Once bulkSize * (bulkId + 1) is
			// larger than the file length, transFileData throws, the catch skips checkBulkReq, and
			// the chain stops.
			if (parser.getResult()) {
				Log.e(TAG, "CheckBulkRes:-----fnonce" + parser.getFnonce()
						+ "-----bulkId===" + parser.getBulkId());
				/** 加1表示当前这次已经传完了 **/
				uploadBabyPhotoMap.get(parser.getClientContext()).setBulkConut(parser.getBulkId() + 1);
				transFileData(0,
						Integer.parseInt(uploadBabyPhotoMap.get(parser.getClientContext()).getBulkConut() + ""),
						parser.getFnonce(), parser.getClientContext());
				checkBulkReq(parser.getFnonce(), parser.getClientContext());
			} else {
				Log.e(TAG, "\u4e0a\u4f20\u5931\u8d25\u4e86,\u9700\u8981\u91cd\u65b0\u4f20\u6b64\u5757");
				transFileData(0,
						Integer.parseInt(uploadBabyPhotoMap.get(parser.getClientContext()).getBulkConut() + ""),
						parser.getFnonce(), parser.getClientContext());
				checkBulkReq(parser.getFnonce(), parser.getClientContext());
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析传输文件完成通知 解析的是服务器返回给客户端的,告诉客户端文件传完了
	 * 
	 * @param event
	 */
	public void NotifyTransComplete(Event event) {
		try {
			HfProtocol.NotifyTransComplete parser = HfProtocol.NotifyTransComplete
					.parseFrom((((PacketEvent) event).getPacket()
							.getBody()));
			Log.e(TAG, "NotifyTransComplete:----fnonce..."
					+ parser.getFnonce() + "----serverBatchId..."
					+ parser.getServerBatchId() + "----ResId..."
					+ parser.getResId() + "----ClientBatchId()..."
					+ parser.getClientBatchId() + "----ClientContext()..." +
					parser.getClientContext());
			Event eventUpdate = new Event((short) 57);
			BabyPhotoInfoModel babyPhotoInfoModel = uploadBabyPhotoMap.get(parser.getClientContext());
			// An unknown or already finished context returns before any event is dispatched.
			if (babyPhotoInfoModel == null) {
				return;
			}
			babyPhotoInfoModel.setPhotoId(parser.getResId());
			eventUpdate.setObject(babyPhotoInfoModel);
			EventCenter.dispatch(eventUpdate);
			// The reconnection flag set in publishBabyPhotoReq is cleared only while the socket is
			// still connected.
			if (mSocketConnetion.isConnection()) {
				MyUserUtil.setNeedReconnection(false);
			}
			// If no entry matches, this fresh placeholder is what gets passed to remove; if
			// several match, the last one found is removed.
			PublishPhotoModel deleteModel = new PublishPhotoModel();
			for (PublishPhotoModel p : publishPhotoModelList) {
				if (p.getClientContext() == parser.getClientContext()) {
					deleteModel = p;
				}
			}
			Log.e(TAG, "deleteModel,contextID==" + deleteModel.getClientContext());
			publishPhotoModelList.remove(deleteModel);
			if (uploadBabyPhotoMap.containsKey(parser.getClientContext())){
				uploadBabyPhotoMap.remove(parser.getClientContext());
			}
			if (sentList.contains(parser.getClientContext())){
				Log.e(TAG, "sentList,contextID==" + parser.getClientContext());
				// The long is boxed to Long, so List.remove(Object) is chosen, not remove(int
				// index).
				sentList.remove(parser.getClientContext());
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析服务器端传输失败和转
	 * 
	 * @param event
	 */
	public void NotifyTransStatus(Event event) {
		// Only logs the reported bulk and position; no upload state changes.
		try {
			HfProtocol.NotifyTransStatus parser = HfProtocol.NotifyTransStatus.parseFrom((((PacketEvent) event)
					.getPacket().getBody()));
			Log.e(TAG,
					"NotifyTransStatus:----fnonce..." + parser.getFnonce()
							+ "----bulkId..." + parser.getBulkId()
							+ "----position..." + parser.getPosition());
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拼个publishClassPhotoReq 实体对象
	 * 
	 * @param resType
	 */
	public void publishBabyPhotoReq(int resType,
			BabyPhotoInfoModel babyPhotoInfoModel) {
		// The photo is queued under its id unless that id is present already, in which case the
		// first model stays. The request carries only resType and user id; the bnonce in the reply
		// later binds the files to it.
		this.resType = resType;
		mUploadFileParse = UploadFileParse.getInstance(HFApplication.getContext());
		HfProtocol.PublishPhotoReq.Builder PublishPhotoReqBuilder = HfProtocol.PublishPhotoReq
				.newBuilder();
		if (!uploadBabyPhotoMap.containsKey(babyPhotoInfoModel.getId())){
			uploadBabyPhotoMap.put(babyPhotoInfoModel.getId(), babyPhotoInfoModel);
		}
		PublishPhotoReqBuilder.setResType(resType);
		PublishPhotoReqBuilder.setUserId(MyUserUtil.getUserId());
		// Stays true until NotifyTransComplete clears it on a live connection.
		MyUserUtil.setNeedReconnection(true);
		// 将组装好的对象传递进socket发送出去
		Packet packet = new Packet((short) 416);
		packet.setBody(PublishPhotoReqBuilder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	/**
	 * The bulk id comes from the model's stored count, so callers must set it first.
	 */
	public void checkBulkReq(String fnonce, long clientContext) {
		HfProtocol.CheckBulkReq.Builder builder = HfProtocol.CheckBulkReq.newBuilder();
		builder.setFnonce(fnonce);
		builder.setBulkId(uploadBabyPhotoMap.get(clientContext).getBulkConut());
		try {
			// With no bulk bytes kept, which happens for bulk 0 of a file no longer than one bulk,
			// the digest and size cover the whole file read from disk. Otherwise they cover the
			// full current bulk that transFileData kept.
			if (uploadBabyPhotoMap.get(clientContext).getUploadBulkByte() == null || uploadBabyPhotoMap.get(clientContext).getUploadBulkByte().length == 0) {
				String bulkUrl = uploadBabyPhotoMap.get(clientContext).getLocalUrl();
				InputStream in = new FileInputStream(bulkUrl);
				byte[] bulkByte = UploadFileUtil.readStream(in);
				builder.setBulkSize(uploadBabyPhotoMap.get(clientContext).getBulkSize());
				builder.setMd5Result(MD5.getMD5String(bulkByte));
				Log.e(TAG, "CheckBulkReq:----fnonce=="
						+ fnonce + "-----BulkId==" + bulkCount + "----locBulkSize----BulkSize===" + uploadBabyPhotoMap.get(clientContext).getBulkSize());
			} else {
				builder.setBulkSize(uploadBabyPhotoMap.get(clientContext).getUploadBulkByte().length);
				builder.setMd5Result(MD5.getMD5String(uploadBabyPhotoMap.get(clientContext).getUploadBulkByte()));
				Log.e(TAG, "CheckBulkReq:----fnonce=="
						+ fnonce + "-----BulkId==" + bulkCount + "----bulkByte----BulkSize===" + uploadBabyPhotoMap.get(clientContext).getUploadBulkByte().length);
			}
			// Both buffers are emptied so the next bulk's check can't reuse them. The packet is
			// still sent if hashing failed, then with no size or digest.
			uploadBabyPhotoMap.get(clientContext).setBulkByte(new byte[0]);
			uploadBabyPhotoMap.get(clientContext).setUploadBulkByte(new byte[0]);
					
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Packet packet = null;
		packet = new Packet((short) 421);
			
		packet.setBody(builder.build().toByteArray());
		UploadFileEventCenter.dispatch(new PacketEvent(packet));
	}

	/**
	 * 获取ClassBatchDao
	 * 
	 * @return
	 */
	public ClassBatchDao getClassBatchDao() {
		return mClassBatchDao;
	}

	/**
	 * 获取PhotoDao
	 * 
	 * @return
	 */
	public ClassPhotoDao getPtoDao() {
		return mPtoDao;
	}

	/**
	 * 当没有用到的数据进行更新操作
	 * 
	 * @param list
	 * @param val
	 */
	private void updateAllBatch(List<ClassPhotoModel> list, int val) {
		// Each model gets the new batch id and flags and is written back through the DAO one at a
		// time.
		for (ClassPhotoModel model : list) {
			model.setBatchId(val);
			model.setHasClassBatchId(true);
			model.setHasSendState(false);
			mPtoDao.updatePhotoInfoById(model);
		}
	}

	/**
	 * 上传文件请求
	 */
	@SuppressLint("DefaultLocale")
	public void uploadFileReq(PublishPhotoModel publishPhotoModel) {
		// The model starts empty, so when every key is already in sentList the local url is empty
		// and nothing is sent. The argument only supplies the bnonce; which photo goes is decided
		// by HashMap iteration order.
		BabyPhotoInfoModel babyPhotoInfoModel = new BabyPhotoInfoModel();
		Set<Long> keySet = uploadBabyPhotoMap.keySet();
		for (Long key : keySet) {
			if (!sentList.contains(key)){
				babyPhotoInfoModel = uploadBabyPhotoMap.get(key);
				sentList.add(key);
				break;
			}
		}
		HfProtocol.UploadFileReq.Builder uploadFileReqBuilder = null;
		if (!TextUtils.isEmpty(babyPhotoInfoModel.getLocalUrl())){
			uploadFileReqBuilder = HfProtocol.UploadFileReq.newBuilder();
			uploadFileReqBuilder.setUserId(MyUserUtil.getUserId());
			uploadFileReqBuilder.setBnonce(publishPhotoModel.getBnonce());
			uploadFileReqBuilder.setClientContext(babyPhotoInfoModel.getId());
			HfProtocol.UploadFileReq.FileInfo.Builder fileInfoBuilder = uploadFileReqBuilder
					.getFileBuilder();
			File file = new File(babyPhotoInfoModel.getLocalUrl());
			fileInfoBuilder.setDigest(MD5.getMD5String(
					UploadFileUtil.readFile(babyPhotoInfoModel.getLocalUrl())));
			fileInfoBuilder.setAlgorithm(1);
			// A file longer than Integer.MAX_VALUE bytes makes parseInt throw here.
			int fileLength = Integer.parseInt(file.length() + "");
			// The full file length is stored in the model's bulk size, and later server positions
			// are compared against it.
			uploadBabyPhotoMap.get(babyPhotoInfoModel.getId()).setBulkSize(fileLength);
			// The format is the lower-cased text after the last dot, for example "IMG.JPG" gives
			// "jpg"; a name with no dot gives the whole name, because lastIndexOf returns -1 and
			// the substring starts at 0.
			fileInfoBuilder
					.setFormat(
							file.getName().substring(
									file.getName().lastIndexOf(".") + 1,
									file.getName().length()).toLowerCase());
			fileInfoBuilder.setLength(fileLength);
			uploadFileReqBuilder.setFile(fileInfoBuilder);
			Log.e(TAG,
					"UploadFileReq:---Format==="
							+ file.getName().substring(
									file.getName().lastIndexOf(".") + 1,
									file.getName().length()) + "----Length..."
							+ file.length() + "b");
			Packet packet = new Packet(
					(short) 419);
			packet.setBody(uploadFileReqBuilder.build().toByteArray());
			// 传给socket长链接
			UploadFileEventCenter.dispatch(new PacketEvent(packet));
		}
	}

	/**
	 * 传输数据
	 * 
	 * @param position
	 * @param bulkCount
	 * @param fnonce
	 * @param clientContext
	 * @throws Exception
	 */
	public void transFileData(int position,
			int bulkCount, String fnonce, long clientContext) throws Exception {
		InputStream in = null;
		InputStream upLoadIn = null;
		InputStream dataStream = null;
		Log.e(TAG, "\u4f20\u8f93\u6570\u636e");
		// Kept only for the log lines in checkBulkReq.
		this.bulkCount = bulkCount;
		String bulkUrl = uploadBabyPhotoMap.get(clientContext).getLocalUrl(); 
		long fileLength = uploadBabyPhotoMap.get(clientContext).getBulkSize();
		// The long cast keeps the product from overflowing int. Example: a file of 2500 bytes with
		// bulkSize 1000, bulkCount 3 and position 0 gives 3000 > 2500 and throws.
		if (bulkSize < 0 || position < 0 || bulkCount < 0
				|| (long) bulkSize * bulkCount + position > fileLength) {
			throw new IllegalArgumentException("bulk offset out of range: bulkSize="
					+ bulkSize + ", bulkCount=" + bulkCount + ", position=" + position);
		}
		in = new FileInputStream(bulkUrl);
		// A second stream reads the whole bulk from its start, for the digest in checkBulkReq,
		// while in reads only the unsent part.
		upLoadIn  = new FileInputStream(bulkUrl);
		dataStream = in;
		// Takes this branch when more than one bulk remains from the current bulk start. Example: a
		// file of 2500 bytes with bulkSize 1000, bulkCount 1 and position 200 gives 1000 < 1500.
		// bulkByte then gets the 800 unsent bytes from offset 1200, and uploadBulkByte gets the
		// whole 1000-byte bulk from offset 1000.
		if (bulkSize < uploadBabyPhotoMap.get(clientContext).getBulkSize() - bulkSize * bulkCount) {
			in.skip(bulkSize * bulkCount + position);
			upLoadIn.skip(bulkSize * bulkCount);
			/** 将读出来的文件存进bulkByte里 **/
			uploadBabyPhotoMap.get(clientContext).setBulkByte(new byte[bulkSize - position]);
			uploadBabyPhotoMap.get(clientContext).setUploadBulkByte(new byte[bulkSize]);
			in.read(uploadBabyPhotoMap.get(clientContext).getBulkByte());
			upLoadIn.read(uploadBabyPhotoMap.get(clientContext).getUploadBulkByte());
			dataStream = UploadFileUtil.byte2Input(uploadBabyPhotoMap.get(clientContext).getBulkByte());
		} else if (bulkCount != 0) {
			in.skip(bulkSize * bulkCount + position);
			upLoadIn.skip(bulkSize * bulkCount);
			/** 将读出来的文件存进bulkByte里 **/
			uploadBabyPhotoMap.get(clientContext).setBulkByte(new byte[in.available()]);
			uploadBabyPhotoMap.get(clientContext).setUploadBulkByte(new byte[upLoadIn.available()]);
			in.read(uploadBabyPhotoMap.get(clientContext).getBulkByte());
			upLoadIn.read(uploadBabyPhotoMap.get(clientContext).getUploadBulkByte());
			dataStream = UploadFileUtil.byte2Input(uploadBabyPhotoMap.get(clientContext).getBulkByte());
		} else {
			in.skip(position);
		}
		/** buff用于存放循环读取的临时数据 **/
		byte[] buff = new byte[5 * 1024];
		int rc;
		Log.e(TAG, "" + position + "====bulkPosition--\u6587\u4ef6\u5269\u4f59\u957f\u5ea6===" + (uploadBabyPhotoMap.get(clientContext).getBulkSize() - bulkSize * bulkCount)
				+ "---\u6587\u4ef6\u4f4d\u79fb==="+bulkSize * bulkCount);
		// Each read becomes one packet 418 whose bulk offset is the position before this piece.
		// Example: a 12000-byte bulk from 0 is sent as pieces of 5120 at 0, 5120 at 5120 and 1760
		// at 10240.
		while ((rc = dataStream.read(buff)) != -1) {
			Log.e(TAG, "\u672c\u6b21\u53ef\u8bfb\u53d6\u7684\u957f\u5ea6\u4e3a===" + rc);
			// 实例化builder
			HfProtocol.TransFileData.Builder builder = HfProtocol.TransFileData.newBuilder();
			builder.setFnonce(fnonce);
			builder.setBulkId(bulkCount);
			builder.setBulkOffset(position);
			builder.setPieceSize(rc);
			builder.setPieceCrc(1);
			// A full read sends the whole buffer; a short one copies only rc bytes, so bytes left
			// from an earlier read are not sent.
			if (rc == 5120) {
				builder.setData(ByteString.copyFrom(buff));
				Log.e(TAG, "transFileData:----uploadLength..."
						+ position + "----fileByte.length..."
						+ buff.length + "\u4e0b\u6b21\u53ef\u8bfb\u53d6\u7684\u957f\u5ea6\u4e3a===" + dataStream.available());
			} else {
				byte[] rcByte = subBytes(buff, 0, rc);
				builder.setData(ByteString.copyFrom(rcByte));
				Log.e(TAG, "transFileData:----uploadLength..."
						+ position + "----fileByte.length..."
						+ rcByte.length + "\u4e0b\u6b21\u53ef\u8bfb\u53d6\u7684\u957f\u5ea6\u4e3a===" + dataStream.available());
			}
			// 每次循环结束，修改当前文件偏移量
			position += rc;
			Packet packet = new Packet(
					(short) 418);
			packet.setBody(builder.build().toByteArray());
			// 将文件的每一块发到后台socket连接
			UploadFileEventCenter.dispatch(new PacketEvent(packet));
		}
		in.close();
		upLoadIn.close();
		dataStream.close();
	}

	/**
	 * 将一个byte型的复制出一部分来组成新的byte;
	 * 
	 * @param src
	 *            源数据
	 * @param begin
	 *            从第几个字节开始
	 * @param count
	 *            截取长度
	 * @return
	 */
	public byte[] subBytes(byte[] src, int begin, int count) {
		// Copies count bytes starting at begin; a count of 0 gives an empty array, and a range
		// past the end of src throws ArrayIndexOutOfBoundsException.
		byte[] bs = new byte[count];
		for (int i = begin; i < begin + count; i++)
			bs[i - begin] = src[i];
		return bs;
	}

}
