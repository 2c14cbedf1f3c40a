/*
 * Uploads a locally recorded voice file for a chat message through a publish-then-upload
 * handshake. publishChatPhotoReq sends a publish request (packet 416). parserPublishClassPhotoRes
 * reads the reply, records a PublishPhotoModel and stores the MsgItem under the message's context
 * id, then opens or reuses the upload socket; uploadFileReq then announces the file (419).
 * parserUploadFileRes reads the server's resume point and calls transFileData, which sends the
 * block in pieces of at most 5120 bytes (418), followed by checkBulkReq (421); parserCheckBulkRes
 * then moves to the next block or resends the failed one. NotifyTransComplete returns the resource
 * id on event 56 and drops that upload's entries, while fields such as bulkSize and fileLength are
 * shared by every upload on this singleton.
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
import com.evtenor.dao.model.MsgItem;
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

/** 发送聊天语音消息 
 * @ClassName: SendChatVoiceParse 
 */
@SuppressLint("UseSparseArrays")
public class SendChatVoiceParse implements EventUpdateListener,UploadFileEventUpdateListener{
	private String TAG = getClass().getSimpleName();
	/**
	 * Created once from the first Context passed to getInstance and only handed out through
	 * getPtoDao and getClassBatchDao.
	 */
	private ClassPhotoDao mPtoDao;
	private ClassBatchDao mClassBatchDao;
	//批量上传的图片集合
	private List<String> upLoadPhotos = new ArrayList<String>();
	//待上传的文件队列
	private List<String> fileList = new ArrayList<String>();
	//重上传计数器
	private static int reUpLoadCounts = 0;
	private int index = 0;
	/**
	 * Delay in milliseconds that runnable uses to reschedule itself.
	 */
	private int TIME = 1000;
	//分块大小
	private int bulkSize;
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static SendChatVoiceParse instance;
	/**
	 * Set only in parserPublishClassPhotoRes from the server's address, so initSocket,
	 * reconnection and NotifyTransComplete need a successful publish reply to have run first.
	 */
	private UploadFileSocketConnection mSocketConnetion;
	private int clientBatchId;
	private boolean isMulti;
	private int resType;
	private String desc;
	private static String mStrDescribe = "";
	private List<Long> uploadBatchIdList = new ArrayList<Long>();
	/**
	 * Messages being uploaded, keyed by their context id as a long. Each entry also holds that
	 * upload's block counter and the two byte buffers that transFileData fills and checkBulkReq
	 * reads and resets. Entries are removed in NotifyTransComplete.
	 */
	private Map<Long, MsgItem> uploadMessagePhotoMap = new HashMap<Long, MsgItem>();
	private UploadFileParse mUploadFileParse;
	/**
	 * Length of the file most recently announced or sent; uploadFileReq, parserUploadFileRes and
	 * transFileData all overwrite it, so with several uploads it holds whichever file touched it
	 * last.
	 */
	private int fileLength;
	private int uploadPosition;
	private int uploadBulkId;
	private int uploadBulkSize;
	/**
	 * Uploads that got a successful publish reply and are not yet complete; every one of them is
	 * announced again when the upload connection reports event 49.
	 */
	private List<PublishPhotoModel> publishPhotoModelList = new ArrayList<PublishPhotoModel>();
	private long uploadTime;
	private long completeTime;
	//重连前的文件位移
	private int secondsBeforeuploadPosition;
	//重连前的bulkId
	private int secondsBeforeBulkId;
	//当前文件位移
	private int curBulkPos;
	//当前传输的块序号
	private int bulkCount;
	/**
	 * Byte count returned by the latest read in transFileData's send loop.
	 */
	private int tmpSize;
	//本地文件大小 (单位byte)
	private int locBulkSize;
	
	/**
	 * The message from the latest publishChatPhotoReq. parserPublishClassPhotoRes pairs each
	 * publish reply with this item, so a reply is matched with whatever message was published most
	 * recently.
	 */
	private MsgItem msgItem = new MsgItem();
	
	Handler handler = new Handler();
	//每隔TIME毫秒重复执行一次
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Rescheduling before the rest of the body means the next run is already queued
				// even if a later statement throws.
				handler.postDelayed(this, TIME);
				System.out.println("do...");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};
	
	/**
	 * Registers for event 417 on the main event center and for 420, 415, 414 and 422 on the upload
	 * event center; update only logs 417, and uploadFileUpdate acts only on 49.
	 */
	private SendChatVoiceParse(Context context) {
		mPtoDao = DaoFactory.getBatchPhotoDao(context);
		mClassBatchDao = DaoFactory.getClassBatchDao(context);
		EventCenter.addEventUpdateListener((short) 417, this);
		UploadFileEventCenter.addEventUpdateListener((short) 420, this);
		UploadFileEventCenter.addEventUpdateListener((short) 415, this);
		UploadFileEventCenter.addEventUpdateListener((short) 414, this);
		UploadFileEventCenter.addEventUpdateListener((short) 422, this);
	}
	
	/**
	 * Creates the instance on the first call; the Context given on later calls is ignored, and the
	 * null check runs without a lock.
	 */
	public static SendChatVoiceParse getInstance(Context context){
		if (instance == null) {
			instance = new SendChatVoiceParse(context);
		}
		return instance;
	}
	
	 /** 
     * 方法说明.初始化文件传输socket
     */
	private void initSocket(){
		// Event 49 (upload connection made) makes uploadFileUpdate send an upload request for
		// every pending model; event 48 triggers reconnection.
		UploadFileEventCenter.addEventUpdateListener((short) 48, this);
		UploadFileEventCenter.addEventUpdateListener((short) 49, this);
		mSocketConnetion.setConnectionListener(new ConnectionListener() {
			//socket关闭 
			@Override
			public void connectionClosed() {
				// A closed connection raises the upload network error notice and immediately asks
				// for a new connection.
				Log.e(TAG,"connectionClosed");
				HfEvent.upLoadNetErrorNotify();
				reconnection();
			}
			//socket异常断开,并返回异常
			@Override
			public void connectionClosedOnError(Exception e) {
				Log.e(TAG,"connectionClosedOnError");
				HfEvent.upLoadNetErrorNotify();
				reconnection();
			}
			//连接成功
			@Override
			public void connectionSuccessful() {
				Log.e(TAG, "连接成功");
			}
			//正在重新连接
			@Override
			public void reconnectingIn() {
				Log.e(TAG, "重连中");
			}
			//重连失败
			@Override
			public void reconnectionFailed(Exception e) {
				// A failed reconnect tries again at once; this code keeps no retry count and adds
				// no delay.
				Log.e(TAG, "连接失败");
				reconnection();
			}
			
		});
		// The first connection attempt also goes through reconnection; upload requests are sent
		// only when event 49 arrives.
		reconnection();
	}
	
	/**
	 * Returns 10 for network type 3, 15 for type 4 and 5 for any other type reported by
	 * NetWorkUtil.
	 */
	private int pieceSize(){
		int size = 5;
		int netWorkType = NetWorkUtil.getNetWorkType(HFApplication.getContext());
		switch (netWorkType) {
		case 3:
			size = 10;
			break;
		case 4:
			size = 15;
			break;
		default:
			size = 5;
			break;
		}
		return size;
	}
	/**
	 * Synchronized so calls from the connection callbacks and from event 48 do not run at the same
	 * time; a SocketException is only logged, so the next attempt waits for another callback or
	 * event.
	 */
	private synchronized void reconnection(){
		try {
			mSocketConnetion.reconnection();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Event 48 reconnects the upload socket; 417 is only logged here, and parsing that reply is
	 * left to parserPublishClassPhotoRes.
	 */
	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case 48://断开连接
			reconnection();
			break;
		case 417://发布图片的协议
			Log.e(TAG,"PublishPhotoRes收到了");
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * On event 49 every model still in publishPhotoModelList is announced, including uploads that
	 * were announced before a reconnect.
	 */
	@Override
	public void uploadFileUpdate(Event event) {
		switch (event.getId()) {
    	case 49://上传文件连接成功
    		for (PublishPhotoModel mPublishPhotoModel : publishPhotoModelList) {
    			uploadFileReq(mPublishPhotoModel);
			}
			break;
		default:
			break;
		}
	}
	
	/** 
	* 发送发布资源请求
	* 
	* @param resType 资源类型
	* @param msgItem 待发送的消息
	*/
	public void publishChatPhotoReq(int resType,MsgItem msgItem) {
		// Stored first because parserPublishClassPhotoRes takes the context id from this.msgItem,
		// not from the reply. The request carries only resource type and user id and goes out on
		// the main event center.
		this.resType = resType;
		this.msgItem = msgItem;
		mUploadFileParse = UploadFileParse.getInstance(HFApplication.getContext());
		//用户发布图片请求参数
		HfProtocol.PublishPhotoReq.Builder builder = HfProtocol.PublishPhotoReq.newBuilder();
		builder.setResType(resType);
		builder.setUserId(MyUserUtil.getUserId());
		Packet packet = new Packet((short) 416);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
	
	/** 
	* @Title: parserPublishClassPhotoRes 
	* @Description: 发布请求的回包解析,连接上传服务器
	* @param event
	*/
	public void parserPublishClassPhotoRes(Event event){
		try {
			// A parse failure, an address without a colon or a bad port all land in the catch
			// below, which only prints a trace.
			HfProtocol.PublishPhotoRes mPublishPhotoRes = HfProtocol.PublishPhotoRes.parseFrom(((PacketEvent)event).getPacket().getBody());
			Log.e(TAG, mPublishPhotoRes.getResult() + "/.." + mPublishPhotoRes.getClientBatchId() + "-----" + mPublishPhotoRes.getBnonce() + 
					"type---" + mPublishPhotoRes.getUploadServer().getType() + "addr---" + mPublishPhotoRes.getUploadServer().getAddr() + 
					"maxConnection---" + mPublishPhotoRes.getUploadServer().getMaxConnection());
			int clientBatchId = mPublishPhotoRes.getClientBatchId();
			String bnonce = mPublishPhotoRes.getBnonce();
			PublishPhotoModel mPublishPhotoModel = new PublishPhotoModel();
			mPublishPhotoModel.setClientBatchId(clientBatchId);
			mPublishPhotoModel.setBnonce(bnonce);
			// The context id comes from the most recently published message and is converted to
			// long through its string form.
			mPublishPhotoModel.setClientContext(Long.parseLong(String.valueOf(msgItem.getContextId())));
			if (mPublishPhotoRes.getResult()) {
				// The first item stored for a context id is kept; a repeated reply for the same id
				// does not replace it.
				if (!uploadMessagePhotoMap.containsKey(mPublishPhotoModel.getClientContext())) {
					uploadMessagePhotoMap.put(mPublishPhotoModel.getClientContext(), msgItem);
				}
				PublishPhotoModel.UploadServerInfo serverInfo = mPublishPhotoModel.new UploadServerInfo();
				serverInfo.setType(mPublishPhotoRes.getUploadServer().getType());
				serverInfo.setAddr(mPublishPhotoRes.getUploadServer().getAddr());
				serverInfo.setMaxConnection(mPublishPhotoRes.getUploadServer().getMaxConnection());
				mPublishPhotoModel.setUploadServer(serverInfo);
				// Duplicate detection here depends on PublishPhotoModel.equals, since the model is
				// newly built on each reply.
				if (!publishPhotoModelList.contains(mPublishPhotoModel)) {
					publishPhotoModelList.add(mPublishPhotoModel);
				}
				//地址格式为 host:port
				String host = serverInfo.getAddr().substring(0, serverInfo.getAddr().lastIndexOf(":"));
				int port = Integer.parseInt(serverInfo.getAddr().substring(serverInfo.getAddr().lastIndexOf(":") + 1, serverInfo.getAddr().length()));
				MyUserUtil.setUploadFileHost(host);
				MyUserUtil.setUploadFilePort(port);
				mSocketConnetion = UploadFileSocketConnection.getInstance(host, port);
				Log.e(TAG, "host==" + host + "port==" + port);
				// A new connection defers the upload request until event 49; an existing one sends
				// it now, for this model only.
				if (!mSocketConnetion.isConnection()) {
					initSocket();
				} else {
					Log.e(TAG, "链接之前就存在了,直接发就行");
					uploadFileReq(mPublishPhotoModel);
				}
			} else {
				T.showShort(HFApplication.getContext(), mPublishPhotoRes.getErrorInfo());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	* @Title: uploadFileReq
	* @Description: 上传文件请求
	* @param mPublishPhotoModel
	*/
	@SuppressLint("DefaultLocale")
	public void uploadFileReq(PublishPhotoModel mPublishPhotoModel){
		// The message is looked up by the model's context id, falling back to the most recently
		// published message when none is stored.
		long modelContext = mPublishPhotoModel.getClientContext();
		MsgItem msgItem = uploadMessagePhotoMap.containsKey(modelContext) ? uploadMessagePhotoMap.get(modelContext) : this.msgItem;
		HfProtocol.UploadFileReq.Builder builder = HfProtocol.UploadFileReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		builder.setBnonce(mPublishPhotoModel.getBnonce());
		builder.setClientContext(Long.parseLong(String.valueOf(msgItem.getContextId())));
		// Stores the message under its own context id so later replies, which identify the upload
		// only by that id, can find it.
		if (!uploadMessagePhotoMap.containsKey(Long.parseLong(String.valueOf(msgItem.getContextId())))) {
			uploadMessagePhotoMap.put(Long.parseLong(String.valueOf(msgItem.getContextId())), msgItem);
		}
		HfProtocol.UploadFileReq.FileInfo.Builder fileBuilder = builder.getFileBuilder();
		Log.e(TAG, "voiceLocal===" + msgItem.getVoiceLocalUrl());
	    File file = new File(msgItem.getVoiceLocalUrl());
		// The digest is the MD5 of the whole file, which is read fully into memory for it.
		String md5String = MD5.getMD5String(UploadFileUtil.readFile(msgItem.getVoiceLocalUrl()));
		fileBuilder.setDigest(md5String);
		fileBuilder.setAlgorithm(1);
		// file.length() is a long converted through its string form, so a file over
		// Integer.MAX_VALUE bytes throws NumberFormatException. locBulkSize keeps this length for
		// the log in checkBulkReq.
		locBulkSize = Integer.parseInt(String.valueOf(file.length()));
		// Format is the text after the last dot, lower-cased: "rec.AMR" gives "amr"; a name
		// without a dot is used whole.
		fileBuilder.setFormat(file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase());
		fileLength = locBulkSize;
		fileBuilder.setLength(fileLength);
		builder.setFile(fileBuilder);
		Log.e(TAG, "UploadFileReq:---Format===" + file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()) + "----Length..." + file.length() + "b");
		// Sent on the upload event center, unlike the publish request.
		Packet packet = new Packet((short) 419);
		packet.setBody(builder.build().toByteArray());
		UploadFileEventCenter.dispatch(new PacketEvent(packet));
	}
	
	/**
	 * Result 1 is the only value acted on. The reply's bulkSize is stored in the shared field and
	 * used by every later transFileData call, and the status gives the block index and the offset
	 * the server wants data to resume from.
	 */
	public void parserUploadFileRes(Event event){
		try {
			HfProtocol.UploadFileRes mUploadFileRes = HfProtocol.UploadFileRes.parseFrom(((PacketEvent)event).getPacket().getBody());
			Log.e(TAG, "UploadFileRes:----fnonce..." + mUploadFileRes.getFnonce() + "----bulkSize..." + mUploadFileRes.getBulkSize() + 
					"----CurBulk..." + mUploadFileRes.getStatus().getCurBulk() + "----curBulkPos..." + mUploadFileRes.getStatus().getCurBulkPos() + 
					"----getResult..." + mUploadFileRes.getResult() + "---fileLength===" + fileLength + "---ClientContext===" + mUploadFileRes.getClientContext());
			if (mUploadFileRes.getResult() == 1) {//接收到UploadFileRes成功后再进行上传
				String fnonce = mUploadFileRes.getFnonce();
				bulkSize = mUploadFileRes.getBulkSize();  
				//客户端上下文
				long clientContext = mUploadFileRes.getClientContext();
				FileStatusModel mFileStatusModel = new FileStatusModel();
				mFileStatusModel.setCurBulk(mUploadFileRes.getStatus().getCurBulk());
				mFileStatusModel.setCurBulkPosition(mUploadFileRes.getStatus().getCurBulkPos());
				// Without an entry for this context, fileLength keeps the value left by the last
				// uploadFileReq or transFileData.
				if (uploadMessagePhotoMap.containsKey(clientContext)) {
					fileLength = Integer.parseInt(String.valueOf(new File(uploadMessagePhotoMap.get(clientContext).getVoiceLocalUrl()).length()));
				}
				// The server's position is compared against fileLength, which is set from this
				// clientContext's file when it is known. If the
				// position is below it, the upload resumes; if it is equal, only a check is sent.
				// If it is greater, nothing is sent.
				if (mFileStatusModel.getCurBulkPosition() < fileLength) {//当前文件位移小于file长度
					Log.e(TAG, "位移小于文件大小,uploadMessagePhotoMap.size===" + uploadMessagePhotoMap.size());
					for (Long value : uploadMessagePhotoMap.keySet()) {
						Log.e(TAG, "uploadMessagePhotoMap的key===" + value);
					}
					try {
						// Records the server's block index on the message so checkBulkReq sends
						// the same bulk id; a missing entry throws here and is caught below, so
						// nothing is sent.
						uploadMessagePhotoMap.get(clientContext).setBulkConut(mUploadFileRes.getStatus().getCurBulk());
						transFileData(mFileStatusModel.getCurBulkPosition(),mUploadFileRes.getStatus().getCurBulk(), fnonce, clientContext);//传输数据块
						// The check is dispatched only after transFileData has dispatched every
						// piece of the block.
						checkBulkReq(fnonce,clientContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (mFileStatusModel.getCurBulkPosition() == fileLength) {//当前文件位移等于file长度，发送checkBulkReq
					checkBulkReq(fnonce,clientContext);
				}
			} else {
				mUploadFileRes.getResult();
			}

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
	

	/** 
	* @Title: transFileData
	* @Description: 传输数据块
	* @param bulkPosition 当前块内的位移
	* @param bulkCount 传输的第几块
	* @param fnonce 随机数
	* @param clientContext 客户端上下文
	* @throws Exception
	*/
	public void transFileData(int bulkPosition, int bulkCount,String fnonce,long clientContext) throws Exception {
		// With bulkSize 1000 and a 2500-byte file, blocks 0 and 1 satisfy 1000 < 2500 - 1000·n and
		// take the first branch; block 2 has 500 left and takes the second; the last branch runs
		// only for block 0 of a file no longer than one block. The first two branches put the
		// bytes to send in BulkByte and the block from its start in UploadBulkByte for the
		// checksum; the last streams straight from the file and leaves UploadBulkByte unchanged.
		Log.e(TAG, "传输数据");
		this.bulkCount = bulkCount;
		String voiceLocal = uploadMessagePhotoMap.get(clientContext).getVoiceLocalUrl();
		// The length is re-read so the branch test uses this message's file rather than a value
		// left by another upload.
		fileLength = Integer.parseInt(String.valueOf(new File(voiceLocal).length()));
	    InputStream inputStream;
		InputStream uploadStream = new FileInputStream(voiceLocal);
		inputStream = new FileInputStream(voiceLocal);
		//实际发送数据所读取的流
		InputStream dataStream;
		if (bulkSize < fileLength - bulkSize * bulkCount) {//传输部分块,如果位移不为0，应先跳过已读的位移
			// Example: block 1, offset 200, bulkSize 1000: inputStream skips 1200 and reads 800
			// bytes to send, while uploadStream skips 1000 and reads the full 1000 for the
			// checksum; each buffer is filled by a single read call.
			inputStream.skip(bulkPosition + bulkSize * bulkCount);
			uploadStream.skip(bulkSize * bulkCount);
			uploadMessagePhotoMap.get(clientContext).setBulkByte(new byte[bulkSize - bulkPosition]);
			uploadMessagePhotoMap.get(clientContext).setUploadBulkByte(new byte[bulkSize]);
			inputStream.read(uploadMessagePhotoMap.get(clientContext).getBulkByte());
			uploadStream.read(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte());
			dataStream = UploadFileUtil.byte2Input(uploadMessagePhotoMap.get(clientContext).getBulkByte());
		}else if (bulkCount != 0) {//传输最后一块的后续
			// Example on the 2500-byte file with block 2 and offset 100: skip 2100, leaving 400
			// bytes to send, while the checksum buffer holds the whole 500-byte block.
			inputStream.skip(bulkSize * bulkCount + bulkPosition);
			uploadStream.skip(bulkSize * bulkCount);
			// available() is read after the skip, so it already excludes bulkPosition and equals
			// the bytes left.
			uploadMessagePhotoMap.get(clientContext).setBulkByte(new byte[inputStream.available()]);
			// The checksum buffer is sized from uploadStream, which starts at the block start, so
			// its size includes the bulkPosition bytes skipped within the block.
			uploadMessagePhotoMap.get(clientContext).setUploadBulkByte(new byte[uploadStream.available()]);
			inputStream.read(uploadMessagePhotoMap.get(clientContext).getBulkByte());
			uploadStream.read(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte());
			dataStream = UploadFileUtil.byte2Input(uploadMessagePhotoMap.get(clientContext).getBulkByte());
		}else {//传输第一块后续数据则跳过该块已读的位移
			// dataStream is the file stream itself, so everything after bulkPosition is sent;
			// since UploadBulkByte is not set here, checkBulkReq hashes the whole file.
			inputStream.skip(bulkPosition);
			dataStream = inputStream;
		}
		tmpSize = 0;
		// Pieces are at most 5120 bytes: 12000 bytes sent from offset 0 go out at offsets 0, 5120
		// and 10240 with sizes 5120, 5120 and 1760.
		byte[] fileByte = new byte[5 * 1024];
		Log.e(TAG, bulkPosition + "====bulkPosition--文件剩余长度===" + (fileLength - bulkSize * bulkCount) + "---文件位移===" + bulkSize * bulkCount);
		while ((tmpSize = dataStream.read(fileByte)) != -1) {//分段传输
			Log.e(TAG, "本次可读取的长度为===" + tmpSize);
			HfProtocol.TransFileData.Builder fileDataBuilder = HfProtocol.TransFileData.newBuilder();
			fileDataBuilder.setFnonce(fnonce);
			// Every piece from one call carries the same bulk id, and the offset is the position
			// inside the block before this piece.
			fileDataBuilder.setBulkId(bulkCount);
			fileDataBuilder.setBulkOffset(bulkPosition);
			fileDataBuilder.setPieceSize(tmpSize);
			fileDataBuilder.setPieceCrc(1);
			// A full buffer is sent as it is; a short read is copied to its exact length so no
			// bytes left from an earlier read are sent.
			if (tmpSize == 5 * 1024) {//如果tmpSize的长度等于缓冲区长度
				fileDataBuilder.setData(ByteString.copyFrom(fileByte));
				Log.e(TAG, "transFileData:----uploadLength..." + bulkPosition + "----fileByte.length..." + fileByte.length + "下次可读取的长度为===" + dataStream.available());
			}else {
				byte[] byteData = subBytes(fileByte, 0, tmpSize);
				fileDataBuilder.setData(ByteString.copyFrom(byteData));
				Log.e(TAG, "transFileData:----uploadLength..." + bulkPosition + "----fileByte.length..." + byteData.length + "下次可读取的长度为===" + dataStream.available());
			}
			bulkPosition = bulkPosition + tmpSize;
			Packet packet = new Packet((short) 418);
			packet.setBody(fileDataBuilder.build().toByteArray());
			UploadFileEventCenter.dispatch(new PacketEvent(packet));
		}
		inputStream.close();
		uploadStream.close();
		dataStream.close();
	}
	
	/**
	 * @Title: checkBulkReq
	 * @Description: 分块校验请求
	 * @param fnonce
	 * @param clientContext
	 */
	public void checkBulkReq(String fnonce,long clientContext) {
		// The bulk id comes from the message's counter, set by parserUploadFileRes or
		// parserCheckBulkRes before this call; with no entry for clientContext the lookup throws a
		// NullPointerException out of this method.
		HfProtocol.CheckBulkReq.Builder checkBulkBuilder = HfProtocol.CheckBulkReq.newBuilder();
		checkBulkBuilder.setFnonce(fnonce);
		checkBulkBuilder.setBulkId(uploadMessagePhotoMap.get(clientContext).getBulkConut());
		try {
			// A non-empty UploadBulkByte means transFileData took one of its split branches.
			// Otherwise the whole local file is hashed and its length is sent as the block size.
			if (uploadMessagePhotoMap.get(clientContext).getUploadBulkByte() != null 
					&& uploadMessagePhotoMap.get(clientContext).getUploadBulkByte().length != 0) {
				checkBulkBuilder.setBulkSize(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte().length);
				checkBulkBuilder.setMd5Result(MD5.getMD5String(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte()));
				Log.e(TAG, "CheckBulkReq:----fnonce==" + fnonce + "-----BulkId==" + bulkCount 
						+ "----bulkByte----BulkSize===" + uploadMessagePhotoMap.get(clientContext).getUploadBulkByte().length);
			}else {
				byte[] byteData = UploadFileUtil.readStream(new FileInputStream(uploadMessagePhotoMap.get(clientContext).getVoiceLocalUrl()));
				checkBulkBuilder.setBulkSize(byteData.length);
				checkBulkBuilder.setMd5Result(MD5.getMD5String(byteData));
				Log.e(TAG, "CheckBulkReq:----fnonce==" + fnonce + "-----BulkId==" + bulkCount 
						+ "----locBulkSize----BulkSize===" + locBulkSize);
			}
			// Both buffers are reset to empty so the next check cannot reuse this block's bytes;
			// an empty UploadBulkByte selects the whole-file path above.
			uploadMessagePhotoMap.get(clientContext).setBulkByte(new byte[0]);
			uploadMessagePhotoMap.get(clientContext).setUploadBulkByte(new byte[0]);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The check is dispatched even when hashing threw, carrying whatever fields were set
		// before the failure.
		Packet packet = new Packet((short) 421);
		packet.setBody(checkBulkBuilder.build().toByteArray());
		UploadFileEventCenter.dispatch(new PacketEvent(packet));
	}
	
	/**
	 * @Title: parserCheckBulkRes 
	 * @Description: 数据校验请求的回报协议解析
	 * @param event
	 */
	public void parserCheckBulkRes(Event event){
		// A pass moves the counter to the reply's bulk id plus one: a pass for block 1 sends block
		// 2 from offset 0 and then its check, so each reply drives one block. The counter is
		// converted to int through its string form.
		HfProtocol.CheckBulkRes mCheckBulkRes;
		try {
			mCheckBulkRes = HfProtocol.CheckBulkRes.parseFrom(((PacketEvent)event).getPacket().getBody());
			if (mCheckBulkRes.getResult()) {
				Log.e(TAG, "CheckBulkRes:-----fnonce" + mCheckBulkRes.getFnonce() + "-----bulkId===" + mCheckBulkRes.getBulkId());
				long clientContext = mCheckBulkRes.getClientContext();//客户端ID
				long bulkConut = mCheckBulkRes.getBulkId();//块数计数器
				uploadMessagePhotoMap.get(clientContext).setBulkConut(bulkConut + 1);
				transFileData(0,Integer.parseInt(String.valueOf(uploadMessagePhotoMap.get(clientContext).getBulkConut()))
						,mCheckBulkRes.getFnonce(),clientContext);//传输下一块数据
				checkBulkReq(mCheckBulkRes.getFnonce(),clientContext);
			}else {
				Log.e(TAG, "上传失败了,需要重新传此块");
				// On a failed check the block is resent from offset 0 with the unchanged counter.
				// A checkBulkReq follows the resend.
				transFileData(0,Integer.parseInt(String.valueOf(uploadMessagePhotoMap.get(mCheckBulkRes.getClientContext()).getBulkConut()))
						,mCheckBulkRes.getFnonce(),mCheckBulkRes.getClientContext());//重新传输此块数据
				checkBulkReq(mCheckBulkRes.getFnonce(),mCheckBulkRes.getClientContext());
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	* @Title: NotifyTransComplete 
	* @Description: 上传完毕之后的通知
	* @param event
	*/
	public void NotifyTransComplete(Event event){
		// Event 56 on the main event center carries the message with its content replaced by the
		// server's resource id as text.
		HfProtocol.NotifyTransComplete mNotifyTransComplete;
		try {
			mNotifyTransComplete = HfProtocol.NotifyTransComplete.parseFrom(((PacketEvent)event).getPacket().getBody());
			Log.e(TAG, "NotifyTransComplete:----fnonce..." + mNotifyTransComplete.getFnonce() + 
					"----serverBatchId..." + mNotifyTransComplete.getServerBatchId() + "----ResId..." + mNotifyTransComplete.getResId()+ 
					"----ClientBatchId()..." + mNotifyTransComplete.getClientBatchId() + "----ClientContext()..." + mNotifyTransComplete.getClientContext());
			Event sendEvent = new Event((short) 56);
			// A repeated completion notice for a context already removed from the map is ignored.
			MsgItem msgItem = uploadMessagePhotoMap.get(mNotifyTransComplete.getClientContext());
			if (msgItem == null) {
				return;
			}
			msgItem.setContent(String.valueOf(mNotifyTransComplete.getResId()));
			sendEvent.setObject(msgItem);
			EventCenter.dispatch(sendEvent);
			// Clears the reconnect flag only while the upload connection is still up.
			if (mSocketConnetion.isConnection()) {
				MyUserUtil.setNeedReconnection(false);
			}
			// The last model in the list with this context id wins; if none matches, the new
			// placeholder is what remove is given.
			PublishPhotoModel mPublishPhotoModel = new PublishPhotoModel();
			for (PublishPhotoModel model : publishPhotoModelList) {
				if (model.getClientContext() == mNotifyTransComplete.getClientContext()) {
					mPublishPhotoModel = model;
				}
			}
			Log.e(TAG,"deleteModel,contextID==" + mPublishPhotoModel.getClientContext());
			//移除已完成的上传任务
			publishPhotoModelList.remove(mPublishPhotoModel);
			if (uploadMessagePhotoMap.containsKey(mNotifyTransComplete.getClientContext())) {
				uploadMessagePhotoMap.remove(mNotifyTransComplete.getClientContext());
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses and logs the progress report; no state is changed.
	 */
	public void NotifyTransStatus(Event event){
		HfProtocol.NotifyTransStatus mNotifyTransStatus;
		try {
			mNotifyTransStatus = HfProtocol.NotifyTransStatus.parseFrom(((PacketEvent)event).getPacket().getBody());
			Log.e(TAG, "NotifyTransStatus:----fnonce..." + mNotifyTransStatus.getFnonce() + 
					"----bulkId..." + mNotifyTransStatus.getBulkId() + "----position..." + mNotifyTransStatus.getPosition());
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
	
	/** 
	* @Title: getPtoDao 
	* @Description: 图片Dao对象
	* @return ClassPhotoDao
	*/
	public ClassPhotoDao getPtoDao(){
		return mPtoDao;
	}
	
	/** 
	* @Title: getClassBatchDao 
	* @Description: 批量上传Dao对象
	* @return ClassBatchDao
	*/
	public ClassBatchDao getClassBatchDao(){
		return mClassBatchDao;
	}
	
    /**
     * Copies count bytes starting at begin into a new array: begin 0 and count 1760 gives the
     * first 1760 bytes of the piece buffer. If begin + count is past src.length, it throws
     * ArrayIndexOutOfBoundsException.
     */
    public byte[] subBytes(byte[] src, int begin, int count) {  
        byte[] bs = new byte[count];  
        for (int i=begin; i<begin+count; i++) bs[i-begin] = src[i];  
        return bs;  
    }  
}
