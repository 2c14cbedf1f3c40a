/*
 * Handles the attendance card list, binding and unbinding over the socket. Each request method
 * dispatches a packet (406, 404 or 408), and the single instance, registered for 407, 405 and 409,
 * routes the replies through update. A successful list reply replaces every stored card with the
 * server's list and saves its list mark, which the next list request sends back. Bind and unbind
 * requests keep the card id and label in fields so the matching reply can add or delete that card
 * locally; each new request overwrites them.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.dao.CardInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.CardInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtilsPublic;

import java.util.ArrayList;
import java.util.List;

public class GetCardListParse implements EventUpdateListener, SharedPrefConstant {

	private String TAG = this.getClass().getSimpleName();

	private static GetCardListParse instance;

	/**
	 * Static, yet assigned in the constructor, which runs only once from getInstance.
	 */
	private static CardInfoDao cardInfoDao;

	/**
	 * The Context from the first getInstance call, used for the toasts.
	 */
	private Context mcontext;
	/**
	 * Set by getBindCardReq and read when the bind reply arrives.
	 */
	private String cardid;
	private String cardlabel;
	/**
	 * Set by getUnBindCardReq and read when the unbind reply arrives; a separate field from
	 * cardid.
	 */
	private String cardId;

	private GetCardListParse(Context context) {
		this.mcontext = context;
		cardInfoDao = DaoFactory.getCardInfoDao(context);
		EventCenter.addEventUpdateListener((short) 407, GetCardListParse.this);
		EventCenter.addEventUpdateListener((short) 409, GetCardListParse.this);
		EventCenter.addEventUpdateListener((short) 405, GetCardListParse.this);
	}

	/**
	 * 考勤卡列表
	 * 
	 * @param event
	 */
	private void getBindCardListRes(Event event) {
		PacketEvent packetEvent = (PacketEvent) event;
		try {
			HfProtocol.GetBindCardListRes getBindCardListRes = HfProtocol.GetBindCardListRes.parseFrom(packetEvent
					.getPacket().getBody());
			Log.e(TAG, "考勤列表返回是什么" + getBindCardListRes.getResult() + "返回的List=="
					+ getBindCardListRes.getCardlistList().size());
			List<CardInfoModel> cardList = new ArrayList<CardInfoModel>();
			// A failed result leaves the stored cards and the list mark unchanged.
			if (getBindCardListRes.getResult()) {
				// Clearing first means cards missing from the server's list also disappear
				// locally.
				cardInfoDao.deleteAllCard();
				SpUtilsPublic.put(HFApplication.getContext(), "cardListMark", getBindCardListRes.getListMark());
				List<HfProtocol.GetBindCardListRes.CardInfo> cardlistList = getBindCardListRes.getCardlistList();
				for (HfProtocol.GetBindCardListRes.CardInfo cardInfo : cardlistList) {
					CardInfoModel cardInfoModel = new CardInfoModel();
					cardInfoModel.setUserId(MyUserUtil.getUserId());
					cardInfoModel.setCardId(cardInfo.getCardid());
					cardInfoModel.setCardLabel(cardInfo.getCardLabel());

					cardList.add(cardInfoModel);

					Log.e(TAG, "考勤的列表" + cardInfoModel.getCardId() + " " + cardInfoModel.getCardLabel() + " "
							+ cardlistList.size() + " " + cardList.size());
				}
				// The whole rebuilt list is saved in one call after the loop.
				cardInfoDao.updateAndAddCard(cardList);

			}

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 绑定考勤卡
	 * 
	 * @param event
	 */
	private void getBindCardRes(Event event) {

		PacketEvent packetEvent = (PacketEvent) event;

		try {
			final HfProtocol.BindCardRes bindCardRes = HfProtocol.BindCardRes.parseFrom(packetEvent.getPacket().getBody());
			Log.e(TAG, "绑定返回是什么" + bindCardRes.getResult());
			if (bindCardRes.getResult()) {

				// The card saved is the one from the most recent bind request, not one read from
				// the reply.
				CardInfoModel cardInfoModel = new CardInfoModel();
				cardInfoModel.setUserId(MyUserUtil.getUserId());
				cardInfoModel.setCardId(cardid);
				cardInfoModel.setCardLabel(cardlabel);
				Log.e(TAG, "绑定返回的值是什么 " + cardlabel);
				// 插入此考勤卡所对应的ID和 标签
				cardInfoDao.addCardt(cardInfoModel);
				// Event id 44 lets other listeners learn that a card was bound.
				EventCenter.dispatch(new Event((short) 44));
				// Shown on the calling thread, while the failure branch posts its toast to the UI
				// thread.
				T.showShort(mcontext, "绑定成功");

			} else {
				HFApplication.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Log.e(TAG, "绑定失败" + bindCardRes.getErrInfo());
						T.showShort(mcontext, "绑定失败，" + bindCardRes.getErrInfo());
					}

				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static GetCardListParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetCardListParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {

		switch (event.getId()) {
		case 407:
			getBindCardListRes(event);
			break;
		case 405:
			getBindCardRes(event);
			break;
		case 409:
			getUnBindCardRes(event);
			break;

		default:
			break;
		}
	}

	// 从考勤列表跳转过来的发送请求
	public void getBindCardListReq() {
		HfProtocol.GetBindCardListReq.Builder builder = HfProtocol.GetBindCardListReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		// The saved mark is cast to Integer; before any list reply has been stored, the default 0
		// is sent.
		builder.setListMark((Integer) SpUtilsPublic.get(HFApplication.getContext(), "cardListMark", 0));
		Packet packet = new Packet((short) 406);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	// 绑定考勤的时候需要用到的请求
	public void getBindCardReq(CardInfoModel cardInfoModel) {
		
		HfProtocol.BindCardReq.Builder builder = HfProtocol.BindCardReq.newBuilder();
		builder.setKId(MyUserUtil.getKindergartenId());
		builder.setUserId(MyUserUtil.getUserId());
		builder.setCardid(String.valueOf(cardInfoModel.getCardId()));
		builder.setCardlabel(cardInfoModel.getCardLabel());

		Log.e(TAG, "绑定请求的值是什么" + cardInfoModel.getCardId() + " " + cardInfoModel.getCardLabel() + " "
				+ builder.getCardid() + " " + builder.getCardlabel());

		// Remembered so that a successful reply stores this same card id and label.
		cardid = cardInfoModel.getCardId();
		cardlabel =cardInfoModel.getCardLabel();

		Packet packet = new Packet((short) 404);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	// 解绑的请求
	public void getUnBindCardReq(String cardId) {
		HfProtocol.UnbindCardReq.Builder builder = HfProtocol.UnbindCardReq.newBuilder();
		builder.setKid(MyUserUtil.getKindergartenId());
		builder.setCardid(cardId);
		builder.setUserId(MyUserUtil.getUserId());
		// Kept so the unbind reply knows which stored card to delete.
		this.cardId = cardId;

		Packet packet = new Packet((short) 408);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

	/**
	 * 解绑考勤卡的返回
	 * 
	 * @param event
	 */
	public void getUnBindCardRes(Event event) {
		PacketEvent packetEvent = (PacketEvent) event;
		try {
			final HfProtocol.UnbindCardRes unbindCardRes = HfProtocol.UnbindCardRes.parseFrom(packetEvent
					.getPacket().getBody());
			Log.e(TAG, "解绑返回是什么" + unbindCardRes.getResult());
			if (unbindCardRes.getResult()) {
				// Deletes by the id from the most recent unbind request.
				cardInfoDao.deleteCard(cardId);
				T.showShort(mcontext, "解绑成功");
			} else {
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e(TAG, "解绑失败");
						T.showShort(mcontext, "解绑失败");
					}
				});

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
