/*
 * Listens for event 366, parses each packet body as a NotifyUpdate and logs its command list.
 * Nothing else is done with the parsed result. The listener is registered in the private
 * constructor, so getInstance must be called once before such packets are delivered.
 */
package com.evtenor.event.parse;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

public class NotifyUpdateParse implements EventUpdateListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * Created lazily by getInstance, and creation is what performs the registration for event 366.
     */
    private static NotifyUpdateParse instance;

    // 初始化所有的监听者
    private NotifyUpdateParse() {
        EventCenter.addEventUpdateListener((short) 366, this);
    }

    public static NotifyUpdateParse getInstance() {
        if (instance == null) {
            instance = new NotifyUpdateParse();
        }
        return instance;
    }

    /**
     * Builds a packet 282 acknowledgement with the current user id, the given chat message's id
     * and result true, and dispatches it through EventCenter.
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
            HfProtocol.NotifyUpdate notifyUpdate = HfProtocol.NotifyUpdate.parseFrom(event.getPacket().getBody());
            // getCmdsList returns the repeated cmds field, which is logged in its list form.
            Log.e(TAG, "收到的消息CMDS_FIELD_NUMBER..1..CmdsList.." + notifyUpdate.getCmdsList());
        } catch (InvalidProtocolBufferException e1) {
            e1.printStackTrace();
        }
    }

}
