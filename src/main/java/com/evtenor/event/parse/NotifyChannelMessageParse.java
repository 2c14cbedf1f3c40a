/*
 * Handles channel message notifications that arrive as packet event 342. Each notification is
 * first acknowledged to the server with a result packet carrying its message id and is then
 * converted to a MsgItem. The message is saved only when chatPacketId returns false for its packet
 * id and audience type value. Before saving, a missing sender name is filled from the contact
 * table or from the channel info path, and the UI is then notified.
 */
package com.evtenor.event.parse;

import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.HfMessageUtil;
import com.evtenor.utils.MyUserUtil;

/**
 * 这是频道消息通知类
 *
 */
public class NotifyChannelMessageParse implements EventUpdateListener {

    /** log标签 */
    private final String TAG = getClass().getSimpleName();
    /** 实例化 */
    private static NotifyChannelMessageParse instance = null;

    /**
     * 构造函数
     */
    private NotifyChannelMessageParse() {
        // Registers a single time, since getInstance creates only one instance.
        EventCenter.addEventUpdateListener((short) 342, this);
    }

    /**
     * 返回实例
     *
     * @return
     */
    public static NotifyChannelMessageParse getInstance() {
        if (instance == null) {
            instance = new NotifyChannelMessageParse();
        }

        return instance;
    }

    /**
     * 收到服务器的响应
     *
     * @param result
     */
    private void receiveServer(HfProtocol.NotifyChannelMessage result) {
        // The acknowledgement always reports success and is sent before the message is checked or
        // stored, so messages that are not saved are acknowledged as well.
        HfProtocol.NotifyChannelMsgResult.Builder notifyMsgResult = HfProtocol.NotifyChannelMsgResult.newBuilder();
        notifyMsgResult.setUserId(MyUserUtil.getUserId());
        notifyMsgResult.setMsgId(result.getMsgId());
        notifyMsgResult.setResult(true);
        Packet packet = new Packet((short) 423);
        packet.setBody(notifyMsgResult.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    @Override
    public void update(Event evt) {
        // Only InvalidProtocolBufferException is caught; other exceptions thrown while converting
        // or storing reach the caller of update.
        PacketEvent res = (PacketEvent) evt;
        HfProtocol.NotifyChannelMessage notifyChannelMessage;
        try {
            notifyChannelMessage = HfProtocol.NotifyChannelMessage.parseFrom(res.getPacket().getBody());
            if (notifyChannelMessage != null) {
                // 收到服务器的响应
                receiveServer(notifyChannelMessage);

                Log.e(TAG, "收到的消息频道消息fromId.." + notifyChannelMessage.getChannelId() + "toId" + notifyChannelMessage.getToUserId() + "发送内容" + notifyChannelMessage.getMsgContent() + "时间"
                        + notifyChannelMessage.getMsgTime() + "头像消息类型" + notifyChannelMessage.getMsgType() + "语音长度" + notifyChannelMessage.getChannelName());
                MsgItem chatMessageInfo = HfMessageUtil.parserNotifyChannelMessage(notifyChannelMessage);

                boolean packetid = ChatManager.getInstance(HFApplication.getContext()).getChatDao().chatPacketId(chatMessageInfo.getPacketID(), chatMessageInfo.getAudienceType().value());
                Log.e("packetid", "Channelpacketid。。。。。。。。。。。 " + packetid);
                if (!packetid) {
                    // 获取频道发送信息
                    if (TextUtils.isEmpty(chatMessageInfo.getName())) {
                        String userName = ChatManager.getInstance(HFApplication.getContext()).getContactDao()
                                .getContactUserModelByUserId(notifyChannelMessage.getChannelId()).getUserName();
                        if (!TextUtils.isEmpty(userName)) {
                            chatMessageInfo.setName(userName);
                        } else {
                            HfMessageUtil.getFromChannelInfo(chatMessageInfo);
                        }
                    }
                    HfMessageUtil.saveAndNotifyUIChanged(chatMessageInfo);
                }

            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

    }

}
