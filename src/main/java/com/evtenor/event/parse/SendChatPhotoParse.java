/*
 * Uploads chat photos one at a time over a separate upload socket, with each step driven by a
 * response passed to one of the parser methods. publishChatPhotoReq queues a MsgItem by context id
 * and, when the queue was empty or on a retry, asks for an upload server and bnonce; the publish
 * response either connects the socket or goes straight to uploadFileReq. uploadFileReq announces
 * the head file with its MD5 and length, and parserUploadFileRes resumes at the server's bulk and
 * offset through transFileData. Each bulk is then checked through checkBulkReq and
 * parserCheckBulkRes before the next one is sent. NotifyTransComplete reports the resource id,
 * drops the file and starts the next one, while NotifyTransStatus turns offsets into percent
 * progress; the queue map, contextIdList order and sentList are shared by all these handlers.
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
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.MsgItem;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "UseSparseArrays", "UseValueOf" })
public class SendChatPhotoParse implements EventUpdateListener,UploadFileEventUpdateListener {
	
	private static String mStrDescribe = "";
	private String desc;
	// bnonce comes from the publish response and is kept across files, so after the first file the
	// later uploads skip publishing; uploadFileReq republishes only while it is empty.
	private boolean isMulti;
	private List<String> upLoadPhotos=new ArrayList<String>();
	private List<String> fileList=new ArrayList<String>(); 
	private UploadFileSocketConnection mSocketConnetion;
	private String TAG = getClass().getSimpleName();
	private int index = 0;
	// bulkSize is the server's bulk length from the last UploadFileRes and is shared by every file
	// of this instance; it differs from MsgItem.getBulkSize(), which uploadFileReq fills with the
	// whole file length.
	private int curBulkPos;
	private int bulkSize;
	private int clientBatchId;
	private String bnonce;
	private int bulkCount;
	private static int reUpLoadCounts=0;
	private int resType;
	private List<Long> uploadBatchIdList=new ArrayList<Long>();
	private UploadFileParse mUploadFileParse;
	// Pending photos keyed by context id widened to Long, so lookups with the long clientContext
	// from responses autobox to matching keys; each MsgItem also carries that file's length, bulk
	// count, fnonce and bulk buffers.
	private Map<Long, MsgItem> uploadMessagePhotoMap;
	// Holds the context id whose UploadFileReq is in flight; while it is non-empty uploadFileReq
	// sends nothing, and it is cleared on completion or on upload event 49.
	private List<Long> sentList;
	// Upload order: index 0 is the next file uploadFileReq announces, and ids are removed in
	// NotifyTransComplete.
	private List<Long> contextIdList;
	private String parseId="";
	
	// Registers for event 60 on EventCenter and for events 48 and 49 on UploadFileEventCenter;
	// parseId is used only in log lines.
	public SendChatPhotoParse(Context context,String ii){
		EventCenter.addChatEventUpdateListener((short) 60, this);
		UploadFileEventCenter.addEventUpdateListener((short) 48,this);
		UploadFileEventCenter.addChatEventUpdateListener((short) 49,this);
		mUploadFileParse=UploadFileParse.getInstance(context);
    	uploadMessagePhotoMap = new HashMap<Long, MsgItem>();
    	sentList=new ArrayList<Long>();
    	contextIdList=new ArrayList<Long>();
    	parseId=ii;
	}
	
	private int TIME=1000;
	// A no-argument Handler binds to the Looper of the thread creating this object, so
	// construction must happen on a thread that has one.
	Handler handler = new Handler();
  
	// Once posted, it re-posts itself every TIME milliseconds before printing, so it repeats until
	// removed from the handler.
	Runnable runnable = new Runnable(){
		@Override
		public void run() {
			try {
				//待会要执行的任务  
				handler.postDelayed(this,TIME);
				System.out.println("do...");
				/** 
                 * 每隔1s循环执行run方法  
                 */  
		   }catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
		   }
		}
	};
	
	// isMore forces a publish request even while other photos are queued; the internal retries
	// from uploadFileReq and update pass true.
	public void publishChatPhotoReq(int resType,MsgItem photoMsg,boolean isMore) {
		this.resType=resType;
		Log.e(TAG, "uploadMessagePhotoMap.size==="+uploadMessagePhotoMap.size()+photoMsg.getLocalUrl()+"ii==="+parseId);
		// A publish request goes out only when the queue was empty before this call or on a forced
		// retry, so one publish covers the queue.
		if(uploadMessagePhotoMap.size()!=0 && !isMore){
			// 已有图片在上传,只加入队列
			if(!uploadMessagePhotoMap.containsKey(Long.parseLong(String.valueOf(photoMsg.getContextId())))){
					uploadMessagePhotoMap.put(Long.parseLong(String.valueOf(photoMsg.getContextId())), photoMsg);
				if(!contextIdList.contains(Long.parseLong(String.valueOf(photoMsg.getContextId())))){
					contextIdList.add(Long.parseLong(String.valueOf(photoMsg.getContextId())));
				}
			}
		}else{
			 HfProtocol.PublishPhotoReq.Builder requestBuild = HfProtocol.PublishPhotoReq.newBuilder();
			 if(!uploadMessagePhotoMap.containsKey(Long.parseLong(String.valueOf(photoMsg.getContextId())))){
					uploadMessagePhotoMap.put(Long.parseLong(String.valueOf(photoMsg.getContextId())), photoMsg);
			 }
			 if(!contextIdList.contains(Long.parseLong(String.valueOf(photoMsg.getContextId())))){
					contextIdList.add(Long.parseLong(String.valueOf(photoMsg.getContextId())));
				}
			 // The id stays in the shared pending list until uploadFileReq builds the request for
			 // it, which is what update checks before republishing.
			 if(!MyUserUtil.uploadChatPhotoIdList.contains(photoMsg.getContextId())){
				 MyUserUtil.uploadChatPhotoIdList.add(photoMsg.getContextId());
			 }
			 requestBuild.setResType(resType);
			 requestBuild.setUserId(MyUserUtil.getUserId());
			 // hashCode() is sent as the client batch id and also ends up in chatParseMap keys,
			 // tying responses to this instance.
			 requestBuild.setClientBatchId(hashCode());
			 MyUserUtil.setNeedReconnection(true);
			 Packet req = new Packet((short) 416);
			 req.setBody(requestBuild.build().toByteArray());
			 EventCenter.dispatch(new PacketEvent(req)); 
			 Log.e(TAG, "发出去了============="+photoMsg.getContextId()+"ii==="+parseId);
		}
	}
	

	/***
	 *  班级相册发布列表请求响应报文解析
	 * @param event
	 */
	@SuppressLint("UseValueOf")
	public void parserPublishClassPhotoRes(final Event event) {
		try {
			HfProtocol.PublishPhotoRes res = HfProtocol.PublishPhotoRes
					.parseFrom(((PacketEvent) event).getPacket().getBody());
			// UploadFileParse passes only publish responses whose client batch id is this
			// parser's hashCode(), as sent in publishChatPhotoReq.
			if(res.getResType()==UploadFileResType.CHAT_PHOTO.value()){
				Log.e(TAG, res.getResult()+"/.."+res.getClientBatchId()+"-----"+ res.getBnonce()+ "type---"+res.getUploadServer().getType()+"addr---"+
						res.getUploadServer().getAddr()+"maxConnection---"+res.getUploadServer().getMaxConnection()+"ii==="+parseId);
				 int clientBatchId = res.getClientBatchId();
				 bnonce = res.getBnonce();
				 PublishPhotoModel model = new PublishPhotoModel();
				 model.setClientBatchId(clientBatchId);
				 model.setBnonce(bnonce);
				 if (res.getResult() == true) {
					 PublishPhotoModel.UploadServerInfo info = model.new UploadServerInfo();
					 info.setType(res.getUploadServer().getType());
					 info.setAddr(res.getUploadServer().getAddr());
					 info.setMaxConnection(res.getUploadServer().getMaxConnection());
					 model.setUploadServer(info);
					 // The host is everything before the last colon and the port everything after,
					 // so "a:b:81" gives host "a:b" and port 81; a colon-free addr makes substring
					 // throw, which the catch below only prints.
					 String ipLocate=null; // 缓存主机地址
					 int portLocate=0; // 缓存端口号
					 // 截取ip和端口号
					 ipLocate = info.getAddr().substring(0, info.getAddr().lastIndexOf(":"));
					 portLocate = Integer.parseInt(info.getAddr().substring(
							info.getAddr().lastIndexOf(":") + 1,
							info.getAddr().length()));
					 MyUserUtil.setUploadFileHost(ipLocate);
					 MyUserUtil.setUploadFilePort(portLocate);
					 mSocketConnetion = UploadFileSocketConnection.getInstance(ipLocate, portLocate);
						Log.e(TAG, "host=="+ipLocate+"port=="+portLocate);
					 // With the socket already connected the file request is sent now; otherwise
					 // initSocket starts a connection and this method sends nothing more.
					 if(!mSocketConnetion.isConnection()){
						 initSocket();
					 }else{
						 Log.e(TAG,"链接之前就存在了,直接发就行ii==="+parseId);
						 uploadFileReq();
					 }
				} else {
					// On a refused publish only a toast is shown; the photo stays queued and
					// bnonce keeps its old value.
					T.showShort(HFApplication.getContext(), res.getErrorInfo());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *  初始化连接管理
	 */
	private void initSocket(){
		// connectionSuccessful only logs; in this class the upload after reconnecting is started
		// by the event-49 handler in uploadFileUpdate.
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
			public void connectionClosedOnError(Exception e) {
				Log.e(TAG, "connectionClosedOnError");
				HfEvent.upLoadNetErrorNotify();
				reconnection();
			}
			
			@Override
			public void connectionClosed() {
				Log.e(TAG, "connectionClosed");
				HfEvent.upLoadNetErrorNotify();
				reconnection();
			}
		});
		// Starts the first connection attempt after the listener is set, so failures from it reach
		// the retry callbacks.
		reconnection();
	}
	
	/***
	 *  执行socket重连
	 */
	private synchronized void reconnection(){
		// synchronized keeps listener callbacks and initSocket from running reconnects on this
		// instance at the same time; a SocketException is only printed.
		try {
			mSocketConnetion.reconnection();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 网络检测
	 * @return
	 */
	private int pieceSize(){
		// Network type 3 gives 10, type 4 gives 15 and any other value 5.
		int pieceSize=0;
		switch (NetWorkUtil.getNetWorkType(HFApplication.getContext())) {
			case 3:
				pieceSize=10;
				break;
			case 4:
				pieceSize=15;
				break;
			default:
				pieceSize=5;
				break;
		}
		return pieceSize;
	}
	
	/**
	 *  建立文件数据传输
	 * @param bulkPosition
	 * @param bulk
	 * @param fnonce
	 * @param contextId
	 * @throws Exception
	 */
	private void transFileData(int bulkPosition,int bulk,String fnonce,long contextId) throws Exception{
		// Sends one bulk of the file for contextId, from bulkPosition up to the end of that
		// bulk or of the file. It fills the MsgItem's upload buffer that checkBulkReq hashes next.
		// bulk is the bulk index.
		Log.e(TAG, "传输数据");
		// Stored in the field too, so checkBulkReq's log shows the bulk just sent.
		bulkCount=bulk;
		HfProtocol.TransFileData.Builder dataHead = HfProtocol.TransFileData.newBuilder();
		byte [] fileByte=null;
		String localUrl=uploadMessagePhotoMap.get(contextId).getLocalUrl();
		// Two streams over the same file: inputFile starts at the resume offset and feeds the
		// send, uploadInputFile starts at the bulk start and fills the buffer that checkBulkReq
		// hashes.
		InputStream inputFile=new FileInputStream(localUrl);
		InputStream uploadInputFile=new FileInputStream(localUrl);
		InputStream inputData =null;
			// Slice the current bulk when the bytes left in the file from the bulk's start are more
			// than one bulk. Example: bulkSize 100, file 250, bulk 1, position 30 gives
			// 100 < 150, so 70 bytes are sent.
			if(bulkSize <  uploadMessagePhotoMap.get(contextId).getBulkSize()-(bulkCount*bulkSize)){
					inputFile.skip(bulkSize*bulkCount+ bulkPosition);
					uploadInputFile.skip(bulkSize*bulkCount);
					uploadMessagePhotoMap.get(contextId).setBulkByte(new byte[bulkSize -bulkPosition]);
					uploadMessagePhotoMap.get(contextId).setUploadBulkByte(new byte[bulkSize]);
					// 读取文件
					inputFile.read(uploadMessagePhotoMap.get(contextId).getBulkByte());
					uploadInputFile.read(uploadMessagePhotoMap.get(contextId).getUploadBulkByte());
					inputData=UploadFileUtil.byte2Input(uploadMessagePhotoMap.get(contextId).getBulkByte());
			}else if(bulkCount!=0){
					inputFile.skip(bulkSize*bulkCount+ bulkPosition);
					uploadInputFile.skip(bulkSize*bulkCount);
					// available() is read after the skip, so it gives the bytes left from the
					// resume point. The send buffer holds that remainder, and the upload buffer
					// holds the rest of the file from the bulk start.
					uploadMessagePhotoMap.get(contextId).setBulkByte(new byte[inputFile.available()]);
					uploadMessagePhotoMap.get(contextId).setUploadBulkByte(new byte[uploadInputFile.available()]);
					// 读取文件
					inputFile.read(uploadMessagePhotoMap.get(contextId).getBulkByte());
					uploadInputFile.read(uploadMessagePhotoMap.get(contextId).getUploadBulkByte());
					inputData=UploadFileUtil.byte2Input(uploadMessagePhotoMap.get(contextId).getBulkByte());
			}else{
				inputFile.skip(bulkPosition);
				inputData=inputFile;
			}
		int dataSize=0;
		// Pieces are at most 5120 bytes; reusing the buffer is fine because ByteString.copyFrom
		// copies the bytes before the next read.
		byte [] buffer = new byte [5*1024];
		Log.e(TAG, bulkPosition+"====bulkPosition--"+"文件剩余长度==="+(uploadMessagePhotoMap.get(contextId).getBulkSize()-(bulkCount*bulkSize))+"---文件位移==="+bulkCount*bulkSize);
		// Each piece carries the bulk id and its offset within the bulk; example: a 6120-byte send
		// from offset 0 goes as a 5120-byte piece at offset 0 then a 1000-byte piece at offset
		// 5120.
		while ((dataSize = inputData.read(buffer)) != -1) {  
			Log.e(TAG, "本次可读取的长度为==="+dataSize);
			dataHead.setFnonce(fnonce);
			dataHead.setBulkId(bulkCount);
			dataHead.setBulkOffset(bulkPosition);
			dataHead.setPieceSize(dataSize);
			dataHead.setPieceCrc(1);
			// A full read sends the buffer as is; a short read is trimmed to dataSize so stale
			// bytes from an earlier piece are not sent.
			if(dataSize==5120){
				fileByte=buffer;
				dataHead.setData(ByteString.copyFrom(fileByte));
				Log.e(TAG, "transFileData:----uploadLength..."+ bulkPosition+ "----fileByte.length..." + fileByte.length+"下次可读取的长度为==="+inputData.available()+"---fnonce==="+fnonce);
			}else{
				fileByte=buffer;
				byte[] temp= new byte[dataSize];  
		        System.arraycopy(fileByte, 0, temp, 0, dataSize);  
		        fileByte=temp;
				dataHead.setData(ByteString.copyFrom(fileByte));
				Log.e(TAG, "transFileData:----uploadLength..." + bulkPosition+ "----fileByte.length..." + fileByte.length+"下次可读取的长度为==="+inputData.available()+"---fnonce==="+fnonce);
			}
			bulkPosition+=(dataSize);
			// Pieces go out on UploadFileEventCenter, the upload socket, not the main EventCenter
			// used for publishing.
			Packet fileData = new Packet((short) 418);
			fileData.setBody(dataHead.build().toByteArray());
			UploadFileEventCenter.dispatch(new PacketEvent(fileData));
		} 
		inputFile.close();
		uploadInputFile.close();
		inputData.close();
	}
	
	
	/**
	 *  上传文件纹理值生成请求
	 */
	@SuppressLint("DefaultLocale")
	private void uploadFileReq(){
		// The head id is removed from the shared pending list before any send check, even when
		// sentList blocks this call.
		Log.e(TAG, "sentList.size===="+sentList.size()+"uploadMessagePhotoMap.size()==="+uploadMessagePhotoMap.size()+"ii==="+parseId);
		if(contextIdList.size()!=0){
			if(MyUserUtil.uploadChatPhotoIdList.contains(uploadMessagePhotoMap.get(contextIdList.get(0)).getContextId())){
				MyUserUtil.uploadChatPhotoIdList.remove(new Integer(uploadMessagePhotoMap.get(contextIdList.get(0)).getContextId()));
			}
		}
		// 有数据需要发送、
		if(uploadMessagePhotoMap.size()!=0 && sentList.size()==0){
			// Only the head of contextIdList is announced, so files upload strictly in queue
			// order.
			HfProtocol.UploadFileReq.Builder uploadFileBuilder= HfProtocol.UploadFileReq.newBuilder();
			MsgItem photoMsg=uploadMessagePhotoMap.get(contextIdList.get(0));
				if(TextUtils.isEmpty(bnonce)){
					// 没有bnonce 去拿一个
					publishChatPhotoReq(UploadFileResType.CHAT_PHOTO.value(), uploadMessagePhotoMap.get(contextIdList.get(0)), true);
				}else if(!TextUtils.isEmpty(photoMsg.getLocalUrl())) {
					if(!sentList.contains(Long.parseLong(String.valueOf(photoMsg.getContextId())))){
						sentList.add(Long.parseLong(String.valueOf(photoMsg.getContextId())));
					}
					// The key is the context id digits followed by this instance's hashCode
					// digits, mapping the file to this parser.
					String key=String.valueOf(photoMsg.getContextId())+String.valueOf(hashCode());
					if(!MyUserUtil.chatParseMap.containsKey(key)){
						MyUserUtil.chatParseMap.put(key, hashCode());
					}
					uploadFileBuilder.setUserId(MyUserUtil.getUserId());
					uploadFileBuilder.setBnonce(bnonce);
					uploadFileBuilder.setClientContext(Long.parseLong(String.valueOf(photoMsg.getContextId())));

					HfProtocol.UploadFileReq.FileInfo.Builder fileHead= uploadFileBuilder.getFileBuilder();
					File file=null;
					Log.e(TAG, "photoLocal==="+photoMsg.getLocalUrl());
					file=new File(photoMsg.getLocalUrl());
					// 生成文件数据摘要
					fileHead.setDigest(MD5.getMD5String( UploadFileUtil.readFile(photoMsg.getLocalUrl())));
					// The digest covers the whole file, not a bulk.
					fileHead.setAlgorithm(1);
					// The length goes through String and parseInt, which throws for files over
					// Integer.MAX_VALUE bytes.
					int length=Integer.parseInt(String.valueOf(file.length()));
					// Saving the file length on the MsgItem is what parserUploadFileRes,
					// transFileData and NotifyTransStatus later read as getBulkSize().
					uploadMessagePhotoMap.get(Long.parseLong(String.valueOf(photoMsg.getContextId()))).setBulkSize(length);
					// The format is the lowercased text after the last dot, so "a.JPG" gives
					// "jpg"; a name with no dot yields the whole name.
					fileHead.setFormat(file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase());
					fileHead.setLength(length);
					uploadFileBuilder.setFile(fileHead);
					Log.e(TAG, "UploadFileReq:---Format==="+file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length())+"----Length..." 
							+file.length() + "b---ContextId==="+photoMsg.getContextId());
					Packet req = new Packet((short) 419);
					req.setBody(uploadFileBuilder.build().toByteArray());
					UploadFileEventCenter.dispatch(new PacketEvent(req));
					
					}
		}
	}
	
	/***
	 *  上传服务器响应
	 * @param event
	 */
	public void parserUploadFileRes(Event event) {  
		// Only responses with result 1 for a queued context id are acted on; others are logged and
		// dropped.
		try {
			HfProtocol.UploadFileRes res = HfProtocol.UploadFileRes.parseFrom(((PacketEvent) event).getPacket().getBody());
			if(res.getResType()==UploadFileResType.CHAT_PHOTO.value()){
				Log.e(TAG,"UploadFileRes:----fnonce..." +res.getFnonce()+ "----bulkSize..." +
						 res.getBulkSize()+ "----CurBulk..." + res.getStatus().getCurBulk() +
						 "----curBulkPos..." + res.getStatus().getCurBulkPos()+ "----getResult..." + res.getResult()+"---ClientContext==="+res.getClientContext());
				if(res.getResult()==1 && uploadMessagePhotoMap.containsKey(res.getClientContext())){
					String fnonce=res.getFnonce();
					// The server's bulk length replaces the shared field before transFileData uses
					// it to slice the file.
					bulkSize=res.getBulkSize();
					long contextId=res.getClientContext();
					FileStatusModel model = new FileStatusModel();
					model.setCurBulk(res.getStatus().getCurBulk());
					model.setCurBulkPosition(res.getStatus().getCurBulkPos());
					
					// curBulkPos is compared with the whole file length; an offset short of it
					// resumes sending at the given bulk and offset, then asks for that bulk to be
					// checked.
					if(model.getCurBulkPosition()<uploadMessagePhotoMap.get(res.getClientContext()).getBulkSize()){
						Log.e(TAG, "位移小于文件大小,uploadMessagePhotoMap.size==="+uploadMessagePhotoMap.size());
						for(Long key:uploadMessagePhotoMap.keySet()){
							Log.e(TAG, "uploadMessagePhotoMap的key==="+key);
						}
						// 没传完
						try {
							uploadMessagePhotoMap.get(contextId).setBulkConut(res.getStatus().getCurBulk());
							uploadMessagePhotoMap.get(contextId).setFnonce(res.getFnonce());
							transFileData(model.getCurBulkPosition(),res.getStatus().getCurBulk(),fnonce,contextId);
							checkBulkReq(fnonce, contextId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
					  // An offset larger than the file length leads to no request at all.
					  if(model.getCurBulkPosition()==uploadMessagePhotoMap.get(res.getClientContext()).getBulkSize()){
						// 位移已经等于文件大小,校验整个文件
						checkBulkReq(fnonce, contextId);
					  }
					}
				}
			}
		} catch (InvalidProtocolBufferException e) {
			// 报文解析失败
			e.printStackTrace();
		}
	}
	

	/**
	 *  校验文件数据块
	 * @param fnonce
	 * @param cc
	 */
	private void checkBulkReq(String fnonce,long cc) {
		// The bulk id comes from the MsgItem, set earlier by parserUploadFileRes or
		// parserCheckBulkRes.
		HfProtocol.CheckBulkReq.Builder checkBulkReq= HfProtocol.CheckBulkReq.newBuilder();
		checkBulkReq.setFnonce(fnonce);
		checkBulkReq.setBulkId(uploadMessagePhotoMap.get(cc).getBulkConut());
		try {
			// A null or empty upload buffer means transFileData streamed a single-bulk file or a
			// resume found the file done, so the whole file is read and its full length sent.
			if(uploadMessagePhotoMap.get(cc).getUploadBulkByte() == null ||uploadMessagePhotoMap.get(cc).getUploadBulkByte().length ==0 ){
					// 不存在数据,读取整个文件
					 byte[] fileD= UploadFileUtil.readStream(new FileInputStream(uploadMessagePhotoMap.get(cc).getLocalUrl()));
					 checkBulkReq.setBulkSize(uploadMessagePhotoMap.get(cc).getBulkSize());
					 checkBulkReq.setMd5Result(MD5.getMD5String(fileD));
					 Log.e(TAG, "CheckBulkReq:----fnonce=="+fnonce+"-----BulkId=="+bulkCount+"----locBulkSize----BulkSize==="+uploadMessagePhotoMap.get(cc).getBulkSize()+"-----clientContext=="+cc);
			}else{
					// Otherwise size and MD5 cover the buffered bulk from its start, including
					// bytes sent before a resume.
					checkBulkReq.setBulkSize(uploadMessagePhotoMap.get(cc).getUploadBulkByte().length);
					checkBulkReq.setMd5Result(MD5.getMD5String(uploadMessagePhotoMap.get(cc).getUploadBulkByte()));
					Log.e(TAG, "CheckBulkReq:----fnonce=="+fnonce+"-----BulkId=="+bulkCount+"----bulkByte----BulkSize==="+uploadMessagePhotoMap.get(cc).getUploadBulkByte().length+"-----clientContext=="+cc);
			}
			// Both buffers are emptied after hashing so a later check without a fresh
			// transFileData falls back to the whole file.
			uploadMessagePhotoMap.get(cc).setBulkByte(new byte[0]);
			uploadMessagePhotoMap.get(cc).setUploadBulkByte(new byte[0]);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		Packet reuestPacket = new Packet((short) 421);
		reuestPacket.setBody(checkBulkReq.build().toByteArray());
		UploadFileEventCenter.dispatch(new PacketEvent(reuestPacket));
	}

	
	// Copies count bytes starting at begin into a new array; begin plus count beyond src.length
	// throws ArrayIndexOutOfBoundsException.
	private byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count];
		for (int i=begin; i<begin+count; i++) bs[i-begin] = src[i];
		return bs;
	}
	
	/**
	 *  校验文件块返回
	 * @param event
	 */
	public void parserCheckBulkRes(Event event) {
		com.evtenor.protocol.HfProtocol.CheckBulkRes checkBulkRes=null;
		try {
			// Context ids not in the map make the get below throw a NullPointerException, which
			// the generic catch prints.
			checkBulkRes= HfProtocol.CheckBulkRes.parseFrom((byte[])(((PacketEvent) event).getPacket().getBody()));
			if(checkBulkRes.getResType()==UploadFileResType.CHAT_PHOTO.value()){
				long contextId=checkBulkRes.getClientContext();
				if(checkBulkRes.getResult() ==  true){
					// 数据块上传成功
					Log.e(TAG, "CheckBulkRes:-----fnonce"+checkBulkRes.getFnonce()+"-----bulkId==="+checkBulkRes.getBulkId()+"-----ClientContext==="+contextId);
					// A passed bulk advances the stored count to bulkId+1 and sends that next bulk
					// from offset 0, then requests its check, so each confirmation drives the next
					// bulk.
					uploadMessagePhotoMap.get(contextId).setBulkConut(checkBulkRes.getBulkId()+1L);
					transFileData(0,Integer.parseInt(String.valueOf(uploadMessagePhotoMap.get(checkBulkRes.getClientContext()).getBulkConut())),checkBulkRes.getFnonce(),contextId);
					checkBulkReq(checkBulkRes.getFnonce(), contextId);
				}else{
					// 上传失败了
					Log.e(TAG, "上传失败了,需要重新传此块"+"-----ClientContext==="+contextId);
					// A failed bulk keeps the stored count and resends that bulk from offset 0
					// before checking it again.
					transFileData(0,Integer.parseInt(String.valueOf(uploadMessagePhotoMap.get(checkBulkRes.getClientContext()).getBulkConut())),checkBulkRes.getFnonce(),contextId);
					checkBulkReq(checkBulkRes.getFnonce(), contextId);
				
				}
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	@SuppressLint("UseValueOf")
	public void NotifyTransComplete(Event event) {
		try {
			HfProtocol.NotifyTransComplete res= HfProtocol.NotifyTransComplete.parseFrom((byte[])(((PacketEvent) event).getPacket().getBody()));
			if(res.getResType()==UploadFileResType.CHAT_PHOTO.value() && uploadMessagePhotoMap.containsKey(res.getClientContext())){
				Log.e(TAG, "NotifyTransComplete:----fnonce..."+res.getFnonce()+"----serverBatchId..."+res.getServerBatchId() +"----ResId..."+ res.getResId() + "----ClientBatchId()..." +
						res.getClientBatchId() + "----ClientContext()..." + res.getClientContext());
				// Event 55 carries the MsgItem with its content replaced by the server resource
				// id.
				Event eve = new Event((short) 55);
				MsgItem msgItem=uploadMessagePhotoMap.get(res.getClientContext());
				msgItem.setContent(String.valueOf(res.getResId()));
				eve.setObject(msgItem);
				EventCenter.dispatch(eve);
				// The reconnect flag set in publishChatPhotoReq is cleared only while the upload
				// socket is connected.
				if(mSocketConnetion.isConnection()){
					MyUserUtil.setNeedReconnection(false);
				} 
				if(uploadMessagePhotoMap.containsKey(res.getClientContext())){
					Log.e(TAG, "uploadMessagePhotoMap,contextID=="+res.getClientContext());
					// Group messages of mix type track progress in chatProgressMixMap and all
					// others in chatProgressMsgMap, so the entry is removed from the matching map.
					if(uploadMessagePhotoMap.get(res.getClientContext()).getAudienceType()==AudienceType.GROUP &&
							uploadMessagePhotoMap.get(res.getClientContext()).getGroupType()==GroupType.MIX){
						if(MyUserUtil.chatProgressMixMap.containsKey(res.getClientContext())){
							MyUserUtil.chatProgressMixMap.remove(new Long(res.getClientContext()));
						}
					}else{
						if(MyUserUtil.chatProgressMsgMap.containsKey(res.getClientContext())){
							MyUserUtil.chatProgressMsgMap.remove(new Long(res.getClientContext()));
						}
					}
					uploadMessagePhotoMap.remove(Long.valueOf(res.getClientContext()));	
				}
				// Clearing sentList and dropping the id lets the next call to uploadFileReq
				// announce the new head, reusing the current bnonce.
				sentList.clear();
				if(contextIdList.contains(res.getClientContext())){
					contextIdList.remove(Long.valueOf(res.getClientContext()));
				}
				if(uploadMessagePhotoMap.size()!=0){
					uploadFileReq();
				}
			}
	} catch (InvalidProtocolBufferException e) {
		e.printStackTrace();
	}
	}	

	// Reports progress for a queued photo as event 58; unknown context ids are ignored.
	public void NotifyTransStatus(Event event) {
		try {
		com.evtenor.protocol.HfProtocol.NotifyTransStatus res = HfProtocol.NotifyTransStatus.parseFrom((byte[])(((PacketEvent) event).getPacket().getBody()));
		if(res.getResType()==UploadFileResType.CHAT_PHOTO.value()){
			Log.e(TAG, "NotifyTransStatus:----fnonce..." + res.getFnonce()+ "----bulkId..." + res.getBulkId() + "----position..." + res.getPosition()+ "----ClientContext..." + res.getClientContext());
			if(uploadMessagePhotoMap.containsKey(res.getClientContext())){
			    Event event1 = new Event((short) 58);
			    UploadInfoModel model = new UploadInfoModel();
			    BigDecimal fileLength = new BigDecimal(Double.toString( uploadMessagePhotoMap.get(res.getClientContext()).getBulkSize()));
			    // Progress is (bulkId × bulkSize + position) × 100 over the file length, rounded
			    // half up to two places; example: bulkSize 100, bulk 1, position 50, file 250
			    // gives 15000/250 = 60.00.
			    BigDecimal mProgress = new BigDecimal(Double.toString(((res.getBulkId()*bulkSize+res.getPosition())*100L)));
			    Log.e(TAG, "mProgress========="+mProgress+"fileLength==="+uploadMessagePhotoMap.get(res.getClientContext()).getBulkSize());
			    model.setClientContext(res.getClientContext());
				// A zero-length file leaves the progress unset instead of dividing by zero.
				if(fileLength.compareTo(BigDecimal.ZERO)!=0){
					model.setUploadProgress(mProgress.divide(fileLength, 2, BigDecimal.ROUND_HALF_UP).doubleValue());
			    }
				model.setAudienceType(uploadMessagePhotoMap.get(res.getClientContext()).getAudienceType());
				model.setGroupType(uploadMessagePhotoMap.get(res.getClientContext()).getGroupType());
			    event1.setObject(model);
			    EventCenter.dispatch(event1);
			}
     }
	} catch (InvalidProtocolBufferException e) {
		e.printStackTrace();
	}
  }


    // Event 49 clears sentList so the head file is announced again, letting the server report
    // where to resume.
    @Override
	public void uploadFileUpdate(Event event) {
    	switch (event.getId()) {
		case 49:
			sentList.clear();
			uploadFileReq();
			Log.e(TAG, "断网重连,我传吗............................."+"ii==="+parseId);
			break;
		default:
			break;
		}
	}

	// On event 60 the head file is republished only if its id is still in the shared pending list,
	// meaning uploadFileReq has not yet sent its request.
	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case 60:
			Log.e(TAG, "登陆成功,我传吗............................."+"ii==="+parseId);
			if(contextIdList.size()!=0 && uploadMessagePhotoMap.size()!=0 ){
				if(MyUserUtil.uploadChatPhotoIdList.contains(new Integer(uploadMessagePhotoMap.get(contextIdList.get(0)).getContextId()))){
					publishChatPhotoReq(UploadFileResType.CHAT_PHOTO.value(), uploadMessagePhotoMap.get(contextIdList.get(0)), true);
				}
			}
			break;
		default:
			break;
		}
	}
}
