/*
 * Handles group chat notifications for event 280. Each packet is parsed into a NotifyGroupMessage,
 * logged, acknowledged with a packet 282 and converted to a MsgItem that is saved with a UI
 * refresh. Unlike the one-to-one handler there is no packet-id check, so a repeated notice is
 * saved again. The listener is registered in the private constructor, so getInstance must run once
 * before group messages arrive.
 */
package com.evtenor.event.parse;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.HfMessageUtil;
import com.evtenor.utils.MyUserUtil;

public class NotifyGroupMessageParse implements EventUpdateListener {

    private String TAG = getClass().getSimpleName();
    private static NotifyGroupMessageParse instance;

    // 初始化所有的监听者
    private NotifyGroupMessageParse() {
        EventCenter.addEventUpdateListener((short) 280, this);
    }

    public static NotifyGroupMessageParse getInstance() {
        if (instance == null) {
            instance = new NotifyGroupMessageParse();
        }
        return instance;
    }

    /**
     * Sends the same NotifyMessageResult acknowledgement, as packet 282, that the one-to-one
     * handler sends: the current user id, this message's id and result true.
     */
    private void receiveServer(HfProtocol.NotifyGroupMessage chatMessage) {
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
            HfProtocol.NotifyGroupMessage chatMessage = HfProtocol.NotifyGroupMessage.parseFrom(event.getPacket().getBody());
            Log.e(TAG, "收到的群聊消息fromId.." + chatMessage.getFromUserId() + "toId" + chatMessage.getToGroupId()
                    + "发送内容" + chatMessage.getMsgContent() + "时间" + chatMessage.getMsgTime() + "头像消息类型" + chatMessage.getMsgType()+" packetid.."+chatMessage.getMsgId());
            // The acknowledgement goes out before conversion and saving, so it has already been
            // dispatched even if a later step throws.
            receiveServer(chatMessage);
            MsgItem msgItem = HfMessageUtil.parseNotifyGroupMessage(chatMessage);
            HfMessageUtil.saveAndNotifyUIChanged(msgItem);
        } catch (InvalidProtocolBufferException e1) {
            e1.printStackTrace();
        }
    }
}
