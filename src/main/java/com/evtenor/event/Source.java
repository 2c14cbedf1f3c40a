/*
 * Short ids that key the listener maps in EventCenter and UploadFileEventCenter. Values run from 1
 * to 60 with no repeats. Because the maps are keyed by value, two constants sharing a number would
 * share one listener list. A PacketEvent whose packet command equals one of these values also
 * reaches that constant's listeners. Zero is left unused, which matches the id of an Event made
 * with no arguments.
 */
package com.evtenor.event;

/*
* 所有模块的更新通知
*/
public class Source {
	/**
	 * Ids 1 to 5 cover the login result, starting, stopping and pausing the heartbeat, and
	 * reconnect requests.
	 */
	public static final short LOGIN_RESULT = 1;
	public static final short SEND_HEATBEAT = 2;// 发送心跳包
	public static final short STOP_HEATBEAT = 3;// 心跳包没收到回执，停止发送心跳包
	public static final short RECONNECT = 4;// 通知重连
	public static final short PAUSE_HEATBEAT = 5;// 退出聊天时需要停止发送心跳包
	public static final short KINDERGARDENT_LIST_REFRESH = 6;// 幼儿园列表刷新
	public static final short CONTACTS_LIST_CHANGED = 7;// 数据库有改变
	/**
	 * HfEvent.onMessageSendStateNotify dispatches this id through EventCenter.
	 */
	public static final short MSG_SEND_NOTIFY = 8;// 通知消息的状态
	public static final short MSG_RECEIVE_NOTIFY = 9;// 通知收到消息
	public static final short MSG_READ_STATE = 10;// 通知刷新已读状态
	public static final short NOTIFY_UNREAD_MSG = 11;// 通知未读消息
	public static final short MSG_HISTORY_REFRESH_FINISH = 12;// 消息历史记录刷新完成
	public static final short BABY_MONTH_LIST = 13;// 按月查看宝贝信息
	public static final short BABY_MONTH_PHOTO_REFRESH = 14;// 刷新查看按月查看的图片
	public static final short BABY_MONTH_UPDATE_DESCRIPTION = 15;// 无图刷新查看按月查看的图片描述
	public static final short BABY_MONTH_UPDATE_HOME_BY_MONTH = 16;// 按月查看时通知家长端更新展示的图片
	public static final short BABY_CLOSE_SlIDING_LAYER = 17;// 通知关闭宝贝界面滑动的那层
	public static final short CLASS_TITLE_CLICK = 18;// 班级的titel的点击事件
	public static final short CLASS_NAME_CHANGE = 19;// 班级名称改变
	public static final short CLASS_BATCH_COMMENT = 20;// 班级模块界面数据评论了
	public static final short CLASS_BATCH_DELETE = 21;// 班级模块界面数据删除了
	public static final short CLASS_BATCH_PRAISER = 22;// 班级模块界面数据点赞或取消赞
	public static final short CLASS_BATCH_PUBLIC_REFRESH = 23;// 班级模块界面数据公共区更新了
	public static final short CLASS_BATCH_PUBLIC_ADD = 24;// 班级模块界面数据公共休有添加了

	/**
	 * Ids 25 to 28 report how a class list load ended: refresh done, load-more done, no further
	 * load-more possible, or a photo saved to the album.
	 */
	public static final short ClASS_REFRESH_COMPLETE = 25; // 班级列表界面更新完成
	public static final short CLASS_LOADMORE_COMPLETE = 26;// 班级模块点击中间像片，或者edit类型的，正常网络加载完成数据(非缓存,点击完成加载,点击完成加载)
	public static final short ClASS_CAN_NOT_LOADMORE = 27; // 界面存在缓存，或者没有更多数据，或者只有本地数据,不能上拉加载
	public static final short ClASS_SAVE_PHOTO_TO_PICTORIAL = 28; // 班级模块点击中间像片，转入到电子像册成功，刷新相册列表。(点击完成加载)
	public static final short MY_INFO_NOTIFY = 29;
	// 网络状态监控
	public static final short NET_ERROR = 30;
	/**
	 * NET_ERROR above is raised by HfEvent.netErrorNotify and CONNECTION_SUCCESSFUL below by
	 * HfEvent.connectionSuccessful, both through EventCenter.
	 */
	public static final short NET_GOOD = 31;
	public static final short CONNECTION_SUCCESSFUL = 32;
	public static final short CALCULATE_TIME_OUT = 33;
	public static final short CONTACTS_LIST_ON_REFRESH = 34;
	public static final short AREA_LIST_REFRESH = 35;

	public static final short BABY_PHOTO_DELETE = 36;// 删除宝贝图片
	public static final short CLASS_REFRESH_NEW_DATA = 37;// 宝贝刷新的包退给刷新进来的，没有把班级的事件丢给班级保持同一
	public static final short BABY_PHOTO_NO_DATA = 38;// 宝贝按年没有数据
	public static final short GET_INTO_BABY = 39;// 按月查看的图片进入可查看的宝贝
	public static final short GET_USER_DETAIL = 40;// 获取个人信息
	public static final short PLUS_MIX_ROSTER = 41;// 合并用户
	public static final short DELETE_PUBLIC_PHOTO = 42;// 删除像册图片
	public static final short CARD_LIST = 43;// 卡列表更新
	public static final short BIND_CARD_SUCCESS = 44;// 绑定卡成功
	public static final short BABY_PHOTO_THUM = 45;// 宝贝图片的缩略图
	public static final short BABY_PHOTO_CHANGE = 46;// 宝贝头像改变
	public static final short BABY_PHOTO_UPLOAD = 47;// 保存宝贝图片到服务器

	/**
	 * Ids 48 to 57 concern the file-transfer socket. Of these, HfEvent sends
	 * CONNECTION_UPLOAD_SERVER_SUCCESSFUL through UploadFileEventCenter but UPLOAD_NET_ERROR
	 * through EventCenter.
	 */
	public static final short RECONNECT_UPLOAD_SOCKET = 48;// 重连文件传输socket
	public static final short CONNECTION_UPLOAD_SERVER_SUCCESSFUL = 49;// 链接上文件服务器
	public static final short UPLOAD_TRANS_STATUS = 50;
	public static final short UPLOAD_TRANS_COMPLETE = 51;// 文件传输完成
	public static final short UPLOAD_PROGRESS = 52;// 上传文件进度条|下载文件进度条
	public static final short UPLOAD_NET_ERROR = 53;// 文件传输网络出错
	public static final short UPLOAD_TIME_OUT = 54;// 文件传输超时
	public static final short UPLOAD_CHAT_PHOTO_COMPLETE = 55;// 文件传输:上传/下载图片完成
	public static final short UPLOAD_CHAT_VOICE_COMPLETE = 56;// 文件传输:上传/下载语音完成
	public static final short UPLOAD_BABY_PHOTO_COMPLETE = 57;// 文件传输:上传/下载图片-（宝贝-相册）完成

	/**
	 * New ids should continue after 60 so that no existing listener list is shared by accident.
	 */
	public static final short UPLOAD_CHAT_PHOTO_PROGRESS = 58;// 聊天文件传输:上传/下载图片进度
	public static final short REFRESH_CHAT_LIST_UI = 59;// 刷新聊天列表UI
	public static final short RESEND_FILE = 60;// 重新发送文件
}
