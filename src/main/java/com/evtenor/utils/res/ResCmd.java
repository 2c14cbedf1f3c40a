package com.evtenor.utils.res;

/**
 * 文件缓存命名约束类
 *  
 */
public class ResCmd {

	/** 聊天语音	 */
	public static final int CMD_VOICE = 1;
		/** 群组线程列表	 */
	public static final int CMD_CHANNELS = 2;

		/**	 聊天线程列表--文本*/
		public static final int CMD_CHANNELS_TEXT = 3;
}
