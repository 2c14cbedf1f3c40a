/*
 * Sends kindergarten news requests and decodes their replies. getKindergartenNewsListReq sends
 * packet 245 with an item count of 10 and list mark 0. getKindergartenNewsReq sends packet 247 for
 * one page of 10 items. The constructor registers for reply events 246 and 248, and update routes
 * them to the two parsers. Each parser decodes the protobuf body and writes part of it to the log.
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

/**
 *  幼儿园资讯和列表解析
 */
public class KindergartentNewsListAndInfoParse implements EventUpdateListener {

    private static KindergartentNewsListAndInfoParse instance;

    private final String TAG = getClass().getSimpleName();

    private KindergartentNewsListAndInfoParse() {

        //注册监听
        EventCenter.addEventUpdateListener((short) 246, this);// 幼儿园新闻列表
        EventCenter.addEventUpdateListener((short) 248, this); // 幼儿园新闻
    }

    public static KindergartentNewsListAndInfoParse getInstance() {

        if (instance == null) {
            instance = new KindergartentNewsListAndInfoParse();
        }
        return instance;
    }

    public void getKindergartenNewsListReq(int kid){
        HfProtocol.GetKindergartenNewsListReq.Builder mListBuilder = HfProtocol.GetKindergartenNewsListReq.newBuilder();
        mListBuilder.setItemCount(10);
        // The list mark is always 0 here, unlike the class list request, which sends a saved mark.
        mListBuilder.setListMark(0);
        mListBuilder.setKindergartenId(kid);
        final Packet mNewsListPacket = new Packet((short) 245);
        mNewsListPacket.setBody(mListBuilder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(mNewsListPacket));
    }

    public void getKindergartenNewsReq(int page,int kid){
        HfProtocol.GetKindergartenNewsReq.Builder mNewsReqBuilder = HfProtocol.GetKindergartenNewsReq.newBuilder();

        mNewsReqBuilder.setItemsPerPage(10);//每页多少条
        // The page value is passed through as given, with no range check.
        mNewsReqBuilder.setPage(page);//当前页数
        mNewsReqBuilder.setKindergartenId(kid);//幼儿园id
        final Packet mKindergartenNewsPacket = new Packet((short) 247);
        mKindergartenNewsPacket.setBody(mNewsReqBuilder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(mKindergartenNewsPacket));
    }

    private void parserKindergartenNews(Event event) {
        PacketEvent p=(PacketEvent)event;
        HfProtocol.GetKindergartenNewsRes res;
        try {
            res= HfProtocol.GetKindergartenNewsRes.parseFrom(p.getPacket().getBody());
            // Logs only the number of news items in the decoded reply.
            Log.e(TAG,""+res.getNewsListCount());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

    }
    private void parserKindergartenNewsListRes(Event event) {

        PacketEvent p=(PacketEvent)event;
        HfProtocol.GetKindergartenNewsListRes res;
        try {
            res= HfProtocol.GetKindergartenNewsListRes.parseFrom(p.getPacket().getBody());
            // The guard is needed because getNewsList(0) on an empty repeated field throws
            // IndexOutOfBoundsException.
            if (res.getNewsListCount() > 0) {
                Log.e(TAG,""+res.getNewsList(0).getTitle());
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(Event event) {

        // 246 goes to the list parser and 248 to the single-page parser. Unregistered IDs fall
        // through to default.
        switch (event.getId()){

            case 246:
                parserKindergartenNewsListRes(event);
                break;

            case 248:
                parserKindergartenNews(event);
                break;

            default:
                break;
        }
    }
}
