/*
 * Requests older chat messages for a conversation and handles two kinds of server reply.
 * getHistoryMessageByMsgId builds a protobuf request anchored on a message's packet ID and
 * dispatches it through EventCenter as packet 232. The private constructor registers for events
 * 234 and 341, and update routes each one to its parser. A 341 reply carries one history message,
 * which is converted to a MsgItem and stored through ChatManager. A 234 reply with a nonzero count
 * dispatches event 12. A body that fails to parse is printed and the reply is dropped.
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

/**
 *  请求、解析并保存历史消息
 */
public class GetChatMessageListByIdParse implements EventUpdateListener {

    /**
     * Created lazily by getInstance. Only the constructor registers listeners, so replies are
     * handled only after the first getInstance call.
     */
    private static GetChatMessageListByIdParse instance;
    private String TAG = getClass().getSimpleName();


    public static GetChatMessageListByIdParse getInstance() {
        if (instance == null) {
            instance = new GetChatMessageListByIdParse();
        }
        return instance;
    }

    private GetChatMessageListByIdParse() {
        EventCenter.addEventUpdateListener((short) 234, this);
        EventCenter.addEventUpdateListener((short) 341, this);

    }




    //解析聊天记录列表的返回
    public void getChatMessageListRes(Event event) {
        PacketEvent mPacketEvent = (PacketEvent) event;
        HfProtocol.GetChatMessageListRes mChatMessageListRes;

        try {
            mChatMessageListRes = HfProtocol.GetChatMessageListRes.parseFrom(mPacketEvent.getPacket().getBody());

            // When the count is zero nothing is dispatched, so listeners of event 12 hear only
            // about replies that report at least one message.
            if (mChatMessageListRes.getCount() != 0) {
                Log.e(TAG, "getChatMessageList的个数为============================="+mChatMessageListRes.getCount());
                Event mEvent = new Event((short) 12);//历史消息收取完成
                EventCenter.dispatch(mEvent);

            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

    }

    public void getHistoryMessageByMsgId(MsgItem msgItem) {
        //根据MsgID 去拿到之前的历史消息
        HfProtocol.GetChatMessageListByIdReq.Builder mReqBuilder = HfProtocol.GetChatMessageListByIdReq.newBuilder();
        mReqBuilder.setMsgId(msgItem.getPacketID());
        mReqBuilder.setUserId(MyUserUtil.getUserId());
        // The audience ID string must be numeric. Integer.parseInt throws NumberFormatException
        // otherwise, nothing here catches it, and the request is not dispatched.
        mReqBuilder.setAudienceId(Integer.parseInt(msgItem.getAudienceId()));//会话对象id
        mReqBuilder.setCount(15);//拿15条数据
        mReqBuilder.setAudienceType(msgItem.getAudienceType().value());

        Log.e(TAG, "item.getPacketID()..哈哈哈"+msgItem.getPacketID()+"UserId==="+MyUserUtil.getUserId()+"AudienceId==="+Integer.parseInt(msgItem.getAudienceId())+"AudienceType==="+msgItem.getAudienceType().value());
        // The request is not written to a socket here. It is wrapped in a PacketEvent and handed
        // to EventCenter.dispatch.
        Packet mPacket = new Packet((short) 232);
        mPacket.setBody(mReqBuilder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(mPacket));
    }

    private void parseRosterGroupInfoRes(Event event) {
        //解析历史聊天消息
        PacketEvent mPacketEvent = (PacketEvent) event;
        HfProtocol.NotifyChatHistory res;
        try {
            res = HfProtocol.NotifyChatHistory.parseFrom(mPacketEvent.getPacket().getBody());
            Log.e(TAG, "历史消息取回结果res.getAudienceId()"+res.getAudienceId()+
                    "res.getMsgContent()"+res.getMsgContent()+"消息id"+res.getMsgId());
            // Each 341 event yields exactly one MsgItem. Any exception from decoding, conversion
            // or saving is caught below, so one failed message does not stop later events.
            MsgItem mChatMsg = HfMessageUtil.parseHistoryChatMessageSingle(res);
            ChatManager.getInstance(HFApplication.getContext()).saveSendMsg(mChatMsg);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    @Override
    public void update(Event event) {
        // Only 341 and 234 are handled, matching the two registrations in the constructor. Other
        // IDs fall through to default and are ignored.
        switch (event.getId()) {
            case 341:

                parseRosterGroupInfoRes(event);
                break;
            case 234:
                getChatMessageListRes(event);
                break;
            default:
                break;
        }
    }
}
