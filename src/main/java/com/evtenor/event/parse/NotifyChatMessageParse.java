/*
 * Handles incoming one-to-one chat notifications, which arrive as event 276 once the singleton has
 * been created. Each packet is parsed into a NotifyChatMessage and acknowledged to the server with
 * a packet 282 that carries the message id. It is then turned into a MsgItem. The item is enriched
 * with sender info and saved, with the UI notified, only when the chat DAO's packet-id check
 * returns false, so a notice received again is acknowledged again but is not saved a second time.
 */
package com.evtenor.event.parse;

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

public class NotifyChatMessageParse implements EventUpdateListener {
    private static final String TAG = NotifyChatMessageParse.class.getSimpleName();
    /**
     * Created lazily by getInstance. The listener is registered only in the constructor, so
     * getInstance must be called before packets 276 can reach this class.
     */
    private static NotifyChatMessageParse instance;

    // 初始化所有的监听者
    private NotifyChatMessageParse() {
        EventCenter.addEventUpdateListener((short) 276, this);
    }

    public static NotifyChatMessageParse getInstance() {
        if (instance == null) {
            instance = new NotifyChatMessageParse();
        }
        return instance;
    }

    /**
     * Builds the delivery acknowledgement from the current user id, the received message id and
     * result true, encodes it as the body of a packet 282 and dispatches it through EventCenter.
     */
    private void receiveServer(HfProtocol.NotifyChatMessage chatMessage) {
        HfProtocol.NotifyMessageResult.Builder builder = HfProtocol.NotifyMessageResult.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setMsgId(chatMessage.getMsgId());
        builder.setResult(true);

        final Packet packet = new Packet((short) 282);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    @Override
    public void update(Event e) {
        PacketEvent event = (PacketEvent) e;
        try {
            HfProtocol.NotifyChatMessage chatMessage = HfProtocol.NotifyChatMessage.parseFrom(event.getPacket().getBody());
            // The acknowledgement is sent right after parsing and before the duplicate check, so
            // every message that parses is acknowledged, including one that is then skipped.
            receiveServer(chatMessage);
            Log.e(TAG, "收到单聊的消息MsgId.." + chatMessage.getMsgId() + "fromId.." + chatMessage.getFromUserId() + "toId" + chatMessage.getToUserId()
                    + "发送内容" + chatMessage.getMsgContent() + "时间" + chatMessage.getMsgTime() + "头像消息类型" + chatMessage.getMsgType()
                    + "语音长度");
            MsgItem item = HfMessageUtil.parseNotifyChatMessage(chatMessage);
            // The check is keyed on both the packet id and the audience type value. A true result
            // skips the sender lookup and the save.
            boolean chatpacketid = ChatManager.getInstance(HFApplication.getContext()).getChatDao().chatPacketId(item.getPacketID(), item.getAudienceType().value());
            Log.e("packetid", "Chatpacketid。。。。。。。。。。。 " + chatpacketid);
            if (!chatpacketid) {
                HfMessageUtil.getFromUserInfo(item);
                HfMessageUtil.saveAndNotifyUIChanged(item);
            }
        } catch (InvalidProtocolBufferException e1) {
            e1.printStackTrace();
        }
    }

}
