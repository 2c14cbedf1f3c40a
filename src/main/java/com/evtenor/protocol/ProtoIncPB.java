package com.evtenor.protocol;

/**
 * Command codes for the protocol, each a 16-bit value. Codes must stay unique because a code alone
 * tells which message is meant. Most requests are paired with a response whose code is the request
 * code plus one, for example 0x00CA and 0x00CB.
 */
public class ProtoIncPB {
	
		public static final short CMD_AuthReq = 0x00CA;	/* 登录 请求 */
		public static final short CMD_AuthRes = 0x00CB;	/* 登录 应答 */
		public static final short CMD_ChangePasswordReq = 0x00CC;	/* 修改用户登录密码 请求 */
		public static final short CMD_ChangePasswordRes = 0x00CD;	/* 修改用户登录密码 应答 */
		public static final short CMD_CheckChildInfoReq = 0x00CE;	/* 获取孩子信息 请求 */
		public static final short CMD_CheckChildInfoRes = 0x00CF;	/* 获取孩子信息 应答 */
		public static final short CMD_CheckClassPhotoListReq = 0x00D0;	/* Deprecated */
		public static final short CMD_CheckClassPhotoListRes = 0x00D1;	/* Deprecated */
		public static final short CMD_CheckNewVersionReq = 0x00D2;	/* 获取最新版本信息 请求 */
		public static final short CMD_CheckNewVersionRes = 0x00D3;	/* 获取最新版本信息 应答 */
		public static final short CMD_CommentPhotoReq = 0x00D4;	/* 评论孩子的照片 请求 */
		public static final short CMD_CommentPhotoRes = 0x00D5;	/* 评论孩子的照片 应答 */
		public static final short CMD_CommentPictorialPhotoReq = 0x00D6;	/* 评论全景照片 请求 */
		public static final short CMD_CommentPictorialPhotoRes = 0x00D7;	/* 评论全景照片 应答 */
		public static final short CMD_ConnectReq = 0x00D8;	/* 连接外域 请求 */
		public static final short CMD_ConnectRes = 0x00D9;	/* 连接外域 应答 */
		public static final short CMD_DeleteBatchReq = 0x00DA;	/* 删除上传的照片 请求 */
		public static final short CMD_DeleteBatchRes = 0x00DB;	/* 删除上传的照片 应答 */
		public static final short CMD_DeleteCommentsReq = 0x00DC;	/* 删除评论 请求 */
		public static final short CMD_DeleteCommentsRes = 0x00DD;	/* 删除评论 应答 */
		/**
		 * Placed alphabetically but numbered 0x016A/0x016B, so the numbers in this class do not
		 * run in order. Check the whole class for collisions before choosing a new code.
		 */
		public static final short CMD_DeletePhotoFromPictorialReq = 0x016A;	/* 删除全景照片下的照片 请求 */
		public static final short CMD_DeletePhotoFromPictorialRes = 0x016B;	/* 删除全景照片下的照片 应答 */
		public static final short CMD_DeletePhotoReq = 0x00DE;	/* 删除照片 请求 */
		public static final short CMD_DeletePhotoRes = 0x00DF;	/* 删除照片 应答 */
		public static final short CMD_GetAreaListReq = 0x00E0;	/* 根据lastid 获取城市列表 请求 */
		public static final short CMD_GetAreaListRes = 0x00E1;	/* 根据lastid 获取城市列表 应答 */
		public static final short CMD_GetBatchCommentsReq = 0x00E2;	/* 获取照片评论 请求 */
		public static final short CMD_GetBatchCommentsRes = 0x00E3;	/* 获取照片评论 应答 */
		public static final short CMD_GetBatchPhotosReq = 0x00E4;	/* 获取单次上传照片列表 请求 */
		public static final short CMD_GetBatchPhotosRes = 0x00E5;	/* 获取单次上传照片列表 应答 */
		public static final short CMD_GetChannelInfoReq = 0x0164;	/* 获取频道共享信息 请求 */
		public static final short CMD_GetChannelInfoRes = 0x0165;	/* 获取频道共享信息 应答 */
		/**
		 * Three list requests (0x00E8 by id, 0x0154 by page, 0x00E9 by time) share one response
		 * code, CMD_GetChatMessageListRes. The code therefore does not show which request the
		 * response answers.
		 */
		public static final short CMD_GetChatMessageListByIdReq = 0x00E8;	/* 根据MessageId拉取离线消息 请求 */
		/**
		 * This request sits far from its siblings (0x0154). Like the other two chat-message list
		 * requests, it is answered by the single shared response 0x00EA, so there is no ByPage
		 * response code.
		 */
		public static final short CMD_GetChatMessageListByPageReq = 0x0154;	/* 根据pageid拉取离线消息 请求 */
		public static final short CMD_GetChatMessageListByTimeReq = 0x00E9;	/* 根据时间拉取离线消息 请求 */
		public static final short CMD_GetChatMessageListRes = 0x00EA;	/* 拉取离线消息 应答 */
		public static final short CMD_GetClassBatchsReq = 0x00EB;	/* 获取班级照片 请求 */
		public static final short CMD_GetClassBatchsRes = 0x00EC;	/* 获取班级照片 应答 */
		public static final short CMD_GetClassListReq = 0x00ED;	/* 获取用户的班级列表 请求 */
		public static final short CMD_GetClassListRes = 0x00EE;	/* 获取用户的班级列表 应答 */
		public static final short CMD_GetClientOptionsReq = 0x00EF;	/* 获取客户端设置 请求 */
		public static final short CMD_GetClientOptionsRes = 0x00F0;	/* 获取客户端设置 应答 */
		public static final short CMD_GetGroupItemsReq = 0x0158;	/* 获取服务组成员 请求 */
		public static final short CMD_GetGroupItemsRes = 0x0159;	/* 获取服务组成员 应答 */
		public static final short CMD_GetGroupListReq = 0x015A;	/* 获取服务组列表 请求 */
		public static final short CMD_GetGroupListRes = 0x015B;	/* 获取服务组列表 应答 */
		public static final short CMD_GetKindergartenInfoReq = 0x00F1;	/* 获取幼儿园信息 请求 */
		public static final short CMD_GetKindergartenInfoRes = 0x00F2;	/* 获取幼儿园信息 应答 */
		public static final short CMD_GetKindergartenListReq = 0x00F3;	/* 获取用户的幼儿园列表 请求 */
		public static final short CMD_GetKindergartenListRes = 0x00F4;	/* 获取用户的幼儿园列表 应答 */
		public static final short CMD_GetKindergartenNewsListReq = 0x00F5;	/* 获取幼儿园新闻列表 请求 */
		public static final short CMD_GetKindergartenNewsListRes = 0x00F6;	/* 获取幼儿园新闻列表 应答 */
		public static final short CMD_GetKindergartenNewsReq = 0x00F7;	/* 获取幼儿园新闻 请求 */
		public static final short CMD_GetKindergartenNewsRes = 0x00F8;	/* 获取幼儿园新闻 应答 */
		public static final short CMD_GetPersonBatchsReq = 0x00F9;	/* 获取老师或者孩子设置的照片 请求 */
		public static final short CMD_GetPersonBatchsRes = 0x00FA;	/* 获取老师或者孩子设置的照片 应答 */
		public static final short CMD_GetPictorialMonthListReq = 0x00FB;	/* 获取全景照片集的月份列表 请求 */
		public static final short CMD_GetPictorialMonthListRes = 0x00FC;	/* 获取全景照片集的月份列表 应答 */
		public static final short CMD_GetPictorialMonthPhotosReq = 0x00FD;	/* 获取特定全景照片集中某月的照片 请求 */
		public static final short CMD_GetPictorialMonthPhotosRes = 0x00FE;	/* 获取特定全景照片集中某月的照片 应答 */
		public static final short CMD_GetPictorialPhotoInfoReq = 0x00FF;	/* 获取全景照片集较详细信息 请求 */
		public static final short CMD_GetPictorialPhotoInfoRes = 0x0100;	/* 获取全景照片集较详细信息 应答 */
		public static final short CMD_GetPictorialPhotoListReq = 0x0101;	/* 获取全景照片集简要信息列表 请求 */
		public static final short CMD_GetPictorialPhotoListRes = 0x0102;	/* 获取全景照片集简要信息列表 应答 */
		public static final short CMD_GetPraiseCountReq = 0x0103;	/* 获取赞人数 请求 */
		public static final short CMD_GetPraiseCountRes = 0x0104;	/* 获取赞人数 应答 */
		public static final short CMD_GetRosterGroupInfoReq = 0x0105;	/* 获取通讯录群组 请求 */
		public static final short CMD_GetRosterGroupInfoRes = 0x0106;	/* 获取通讯录群组 应答 */
		public static final short CMD_GetRosterInfoReq = 0x0107;	/* 获取成员的详细信息 请求 */
		public static final short CMD_GetRosterInfoRes = 0x0108;	/* 获取成员的详细信息 应答 */
		public static final short CMD_GetRosterReq = 0x0109;	/* 获取通讯录 请求 */
		public static final short CMD_GetRosterRes = 0x010A;	/* 获取通讯录 应答 */
		public static final short CMD_GetUserInfoReq = 0x015D;	/* 获取用户信息 请求 */
		public static final short CMD_GetUserInfoRes = 0x015E;	/* 获取用户信息 应答 */
		/**
		 * The heartbeat pair is 0x010B/0x010C. Codes from 0x010B through 0x010F are all taken,
		 * including CMD_HfConst at 0x010D.
		 */
		public static final short CMD_HeartbeatReq = 0x010B;	/* 心跳 请求 */
		public static final short CMD_HeartbeatRes = 0x010C;	/* 心跳 应答 */
		public static final short CMD_KqAuthReq = 0x0166;	/* 考勤鉴权 请求 */
		public static final short CMD_KqAuthRes = 0x0167;	/* 考勤鉴权 应答 */
		public static final short CMD_LoginReq = 0x010E;	/* 用户登录 请求 */
		public static final short CMD_LoginRes = 0x010F;	/* 用户登录 应答 */
		public static final short CMD_LogoffReq = 0x0110;	/* 用户登出 请求 */
		public static final short CMD_LogoffRes = 0x0111;	/* 用户登出 应答 */
		public static final short CMD_MulticastMessageReq = 0x0112;	/* 微信群消息 请求 */
		public static final short CMD_MulticastMessageRes = 0x0113;	/* 微信群消息 应答 */
		/**
		 * Notify codes are one-way messages and have no matching response code.
		 */
		public static final short CMD_Notify = 0x011D;	/* 通知 */
		public static final short CMD_NotifyChannelMessage = 0x0156;	/* 频道消息broadcast */
		public static final short CMD_NotifyChatHistory = 0x0155;	/* 服务聊天消息broadcast */
		public static final short CMD_NotifyChatMessage = 0x0114;	/* 聊天消息broadcast */
		public static final short CMD_NotifyCommentPhoto = 0x0115;	/* 评论照片broadcast */
		public static final short CMD_NotifyDeleteComment = 0x0116;	/* 删除评论broadcast */
		public static final short CMD_NotifyDeletePhoto = 0x0117;	/* 删除照片broadcast */
		public static final short CMD_NotifyGroupItems = 0x015C;	/* 服务组成员广播 */
		public static final short CMD_NotifyGroupMessage = 0x0118;	/* 服务组广播 */
		public static final short CMD_NotifyKickUser = 0x0119;	/* 踢走用户广播 */
		public static final short CMD_NotifyMessageResult = 0x011A;	/* 消息结果广播 */
		public static final short CMD_NotifyNewVersion = 0x011B;	/* 新版本通知 */
		public static final short CMD_NotifyPraisePhoto = 0x011C;	/* 为照片赞广播 */
		public static final short CMD_NotifyPublishPhoto = 0x011E;	/* 发布图片广播 */
		public static final short CMD_NotifyRosterItemChanged = 0x011F;	/* Deprecated */
		public static final short CMD_NotifySessionError = 0x0120;	/* 会话出错 */
		public static final short CMD_NotifyUserChangeClass = 0x0121;	/* 用户变换班级广播 */
		public static final short CMD_NotifyUserDeleted = 0x0157;	/* 用户被删除广播 */
		public static final short CMD_NotifyUserLogoff = 0x0123;	/* 通知用户退出 */
		public static final short CMD_NotifyWebChatMessage = 0x0124;	/* 网页消息广播 */
		public static final short CMD_PraisePhotoReq = 0x0125;	/* 为照片点赞 请求 */
		public static final short CMD_PraisePhotoRes = 0x0126;	/* 为照片点赞 应答 */
		public static final short CMD_PublishClassPhotoReq = 0x0127;	/* Deprecated */
		public static final short CMD_PublishClassPhotoRes = 0x0128;	/* Deprecated */
		public static final short CMD_PutClientOptionsReq = 0x0129;	/* 保存客户端设置 请求 */
		public static final short CMD_PutClientOptionsRes = 0x012A;	/* 保存客户端设置 应答 */
		/**
		 * The register request and response carry the same description. Only the Req/Res suffix
		 * and the code (0x012B vs 0x012C) tell them apart.
		 */
		public static final short CMD_RegisterUserReq = 0x012B;	/* 注册用户 */
		public static final short CMD_RegisterUserRes = 0x012C;	/* 注册用户 */
		public static final short CMD_SavePhotoToPictorialReq = 0x012D;	/* 更新全景照片组 请求 */
		public static final short CMD_SavePhotoToPictorialRes = 0x012E;	/* 更新全景照片组 应答 */
		public static final short CMD_SendChatMessageReq = 0x012F;	/* 发送聊天消息 请求 */
		public static final short CMD_SendChatMessageRes = 0x0130;	/* 发送聊天消息 应答 */
		public static final short CMD_SendGroupMessageReq = 0x0131;	/* 发送群组消息 请求 */
		public static final short CMD_SendGroupMessageRes = 0x0132;	/* 发送群组消息 应答 */
		public static final short CMD_SvrAuthReq = 0x0133;	/* 服务器登录 请求 */
		public static final short CMD_SvrAuthRes = 0x0134;	/* 服务器登录 应答 */
		public static final short CMD_SvrBrocastMessageReq = 0x0135;	/* 广播消息 请求 */
		public static final short CMD_SvrBrocastMessageRes = 0x0136;	/* 广播消息 应答 */
		public static final short CMD_SvrGetGroupInfoReq = 0x014E;	/* 获取服务组信息 请求 */
		public static final short CMD_SvrGetGroupInfoRes = 0x014F;	/* 获取服务组信息 应答 */
		public static final short CMD_SvrGetGroupListReq = 0x0150;	/* 获取服务组列表 请求 */
		public static final short CMD_SvrGetGroupListRes = 0x0151;	/* 获取服务组列表 应答 */
		public static final short CMD_SvrGetServiceChannelInfoReq = 0x014B;	/* 获取服务方频道信息 请求 */
		public static final short CMD_SvrGetServiceChannelInfoRes = 0x014C;	/* 获取服务方频道信息 应答 */
		public static final short CMD_SvrGetUserInfoReq = 0x0152;	/* 获取责任人信息 请求 */
		public static final short CMD_SvrGetUserInfoRes = 0x0153;	/* 获取责任人信息 应答 */
		public static final short CMD_SvrNotifyGroupInfo = 0x0163;	/* 群信息更改通知 */
		/**
		 * Server notifications such as this one are single codes with no paired response.
		 */
		public static final short CMD_SvrNotifyLastMsgId = 0x015F;	/* 最后一条会话消息的ID */
		public static final short CMD_SvrNotifyPortraitChanged = 0x013D;	/* 通知头像更改 */
		public static final short CMD_SvrNotifyUserLogin = 0x0122;	/* 用户登录通知 */
		/**
		 * A single code with no response constant.
		 */
		public static final short CMD_SvrSaveChatMessage = 0x0161;	/* 保存Server发送的消息 请求 */
		public static final short CMD_SvrTransLoginUser = 0x014D;	/* 转发用户登录信息 请求 */
		public static final short CMD_UpdateResourceReq = 0x013F;	/* 更新资源 请求 */
		public static final short CMD_UpdateResourceRes = 0x0140;	/* 更新资源 应答 */
		public static final short CMD_UploadPhotoToPictorialReq = 0x0141;	/* 上传照片到全景照片组 请求 */
		public static final short CMD_UploadPhotoToPictorialRes = 0x0142;	/* 上传照片到全景照片组 应答 */
		public static final short CMD_UploadPortraitReq = 0x0143;	/* 上传头像 请求 */
		public static final short CMD_UploadPortraitRes = 0x0144;	/* 上传头像 应答 */
		public static final short CMD_WebDeleteUserReq = 0x0145;	/* 删除用户 请求 */
		public static final short CMD_WebDeleteUserRes = 0x0146;	/* 删除用户 应答 */

		/**
		 * As with registration, login request and response share a description and differ only by
		 * code (0x0147 vs 0x0148).
		 */
		public static final short CMD_WebLoginReq = 0x0147;	/* Web登录 */
		public static final short CMD_WebLoginRes = 0x0148;	/* Web登录 */
		public static final short CMD_WebRegisterUserReq = 0x0149;	/* Web注册用户 请求 */
		public static final short CMD_WebRegisterUserRes = 0x014A;	/* Web注册用户 应答 */

		/**
		 * 0x010D lies between the heartbeat response (0x010C) and the login request (0x010E). It
		 * is reserved by this constant and must not be reused.
		 */
		public static final short CMD_HfConst 							= 0x010D; 

		public static final short CMD_CheckClassPhotoListByTimeReq		= 0x0168;
		public static final short CMD_CheckClassPhotoListByTimeRes		= 0x0169;

		public static final short CMD_SvrGetLastMsgIdReq				= 0x016C;
		public static final short CMD_SvrGetLastMsgIdRes				= 0x016D;


		public static final short CMD_NotifyUpdate						= 0x016E; /// 通知客户端消息更新

		/**
		 * The card and attendance codes from 0x016F onward follow the request-plus-one pairing,
		 * except where a notify code stands alone.
		 */
		public static final short CMD_AddCardReq						= 0x016F; ///卡号向服务添加用户请求
		public static final short CMD_AddCardRes						= 0x0170; ///卡号向服务添加用户响应

		public static final short CMD_ClearCardListReq					= 0x0171; ///清空服务的卡号
		public static final short CMD_ClearCardListRes					= 0x0172;
		public static final short CMD_ClearKqRecorderReq				= 0x0173; ///从中心服务清空考勤记录
		public static final short CMD_ClearKqRecorderRes				= 0x0174;
		public static final short CMD_DeleteCardReq						= 0x0175; ///删除服务中的卡号
		public static final short CMD_DeleteCardRes						= 0x0176;
		public static final short CMD_GetCardListReq					= 0x0177; ///获取服务中的卡号列表
		public static final short CMD_GetCardListRes					= 0x0178;
		public static final short CMD_GetKqInfoReq						= 0x0179; ///获取考勤信息
		public static final short CMD_GetKqInfoRes						= 0x017A;
		public static final short CMD_GetKqRecorderReq					= 0x017D; ///获取考勤记录
		public static final short CMD_GetKqRecorderRes					= 0x017E;


		/**
		 * The count pair is numbered below CMD_GetKqRecorderReq (0x017D) even though it is
		 * declared after it. 0x017B through 0x017E are all taken.
		 */
		public static final short CMD_GetKqRecorderCountReq				= 0x017B; ///获取考勤记录条数
		public static final short CMD_GetKqRecorderCountRes				= 0x017C;

		public static final short CMD_KqGetUpdateDataReq				= 0x017F;	/* 获取考勤更新数据 请求 */
		public static final short CMD_KqGetUpdateDataRes				= 0x0180;	/* 获取考勤更新数据 应答 */

		public static final short CMD_ModifyCardReq						= 0x0181;	/// 修改服务中的卡号
		public static final short CMD_ModifyCardRes						= 0x0182;

		public static final short CMD_NotifyCardList					= 0x0183;	/// 通知卡列表信息
		public static final short CMD_NotifyKqRecorder					= 0x0184; ///通知增量的考勤信息
		public static final short CMD_NotifyKqUpdate					= 0x0185; ///通知增量的考勤配置

		public static final short CMD_RebootReq							= 0x0186;	/// 重启
		public static final short CMD_RebootRes							= 0x0187;

		public static final short CMD_SwingCardReq						= 0x0188;	/// 刷卡
		public static final short CMD_SwingCardRes						= 0x0189;

		public static final short CMD_GetKqOptionsReq					= 0x018A;
		public static final short CMD_GetKqOptionsRes					= 0x018B;
		public static final short CMD_PutKqOptionsReq					= 0x018C;
		public static final short CMD_PutKqOptionsRes					= 0x018D;

		public static final short CMD_GetUserDetailsReq					= 0x018E;
		public static final short CMD_GetUserDetailsRes					= 0x018F;


		/**
		 * 0x0190 and 0x0191 are not used by any constant in this class.
		 */
		public static final short CMD_PutKqLabelReq						= 0x0192;	/// 保存考勤标签
		public static final short CMD_PutKqLabelRes						= 0x0193;

		public static final short CMD_BindCardReq						= 0x0194;	///绑定到用户
		public static final short CMD_BindCardRes						= 0x0195;
		public static final short CMD_GetBindCardListReq				= 0x0196;	///获取卡绑定列表
		public static final short CMD_GetBindCardListRes				= 0x0197;
		public static final short CMD_UnbindCardReq						= 0x0198;	///解除绑定
		public static final short CMD_UnbindCardRes						= 0x0199;
		
		public static final short CMD_ResetPasswordReq = 0x019B;
		public static final short CMD_ResetPasswordRes = 0x019C;

		/**
		 * 0x19A is the same value as 0x019A. It fills the gap between CMD_BindCard/Unbind (up to
		 * 0x0199) and CMD_ResetPasswordReq (0x019B).
		 */
		public static final short CMD_SvrNotifyKqTask = 0x19A;

		public static final short CMD_SvrNotifyResetPassword = 0x019D; ///修改密码通知

		/**
		 * The publish pair (0x01A0/0x01A1) is declared before the notify codes 0x019F and 0x019E,
		 * which are numbered below it.
		 */
		public static final short CMD_PublishPhotoReq = 0x01A0;
		public static final short CMD_PublishPhotoRes = 0x01A1;
		public static final short CMD_NotifyTransStatus = 0x019F;	/* 传输状态 */
		public static final short CMD_NotifyTransComplete = 0x019E;	/* 传输完成 */

		public static final short CMD_UploadFileReq = 0x01A3;	/* 上传文件 */
		public static final short CMD_UploadFileRes = 0x01A4;	/* 上传文件 */

		/**
		 * If a code read off the wire is held as an int, mask it with 0xFFFF before comparing.
		 * Otherwise a short above 0x7FFF, sign-extended, would not match.
		 */
		public static final short CMD_CheckBulkReq						= 0x01A5;	/* 获取Bulk标记 */
		public static final short CMD_CheckBulkRes						= 0x01A6;	/* 获取Bulk标记 */
		public static final short CMD_NotifyChannelMsgResult			= 0x01A7;	/* 通知频道消息广播处理结果 */
		public static final short CMD_PLoginReq			= 0x01A8;
		public static final short CMD_PLoginRes			= 0x01A9;

		/**
		 * A one-way transfer code with no response. It takes 0x01AA, right after the CMD_PLogin
		 * pair.
		 */
		public static final short CMD_SvrTransPLoginUser	= 0x01AA;

		/**
		 * 0x01A2 fills the slot between CMD_PublishPhotoRes (0x01A1) and CMD_UploadFileReq
		 * (0x01A3). This is the highest value below 0x01A3 that the class uses.
		 */
		public static final short CMD_TransFileData = 0x01A2;	/* 传输文件数据 */
		


}
