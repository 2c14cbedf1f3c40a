/*
 * Stand-in server (see StubServer): attendance cards, seed key "cards":
 * [{"card": card number, "label": .., "user": user id, "kindergarten": id}], each card bound to one user.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evtenor.protocol.HfProtocol.BindCardReq;
import com.evtenor.protocol.HfProtocol.BindCardRes;
import com.evtenor.protocol.HfProtocol.GetBindCardListReq;
import com.evtenor.protocol.HfProtocol.GetBindCardListRes;
import com.evtenor.protocol.HfProtocol.UnbindCardReq;
import com.evtenor.protocol.HfProtocol.UnbindCardRes;

class CardHandlers {
	static void register(final StubServer s) {
		// 406 GetBindCardListReq -> 407: the user's cards. result says "here is a new list": false when
		// the client's mark is already that of the list (the mark is taken from the list's content).
		s.handlers.put(406, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetBindCardListReq req = GetBindCardListReq.parseFrom(body);
				GetBindCardListRes.Builder res = GetBindCardListRes.newBuilder();
				synchronized (s.data) {
					JSONArray cards = cards(s);
					for (int i = 0; i < cards.length(); i++) {
						JSONObject card = cards.getJSONObject(i);
						if (card.getInt("user") == c.userId) {
							res.addCardlist(GetBindCardListRes.CardInfo.newBuilder().setCardid(card.getString("card"))
									.setCardLabel(card.getString("label")));
						}
					}
				}
				int mark = (c.userId + "/" + res.getCardlistList()).hashCode() & 0x7fffffff | 1;
				c.send(407, res.setListMark(mark).setResult(c.userId != 0 && req.getListMark() != mark).build());
			}
		});
		// 404 BindCardReq -> 405: binds the card to the user (a new label for the user's own card);
		// refused with err_info when the card is bound to someone else.
		s.handlers.put(404, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				BindCardReq req = BindCardReq.parseFrom(body);
				BindCardRes.Builder res = BindCardRes.newBuilder().setResult(false);
				synchronized (s.data) {
					JSONObject card = AccountHandlers.find(cards(s), "card", req.getCardid().trim());
					if (c.userId == 0 || req.getCardid().trim().isEmpty()) {
						res.setErrInfo("未登录或卡号为空");
					} else if (card != null && card.getInt("user") != c.userId) {
						res.setErrInfo("该卡已被他人绑定");
					} else {
						if (card == null) {
							cards(s).put(card = new JSONObject().put("card", req.getCardid().trim()));
						}
						card.put("label", req.getCardlabel()).put("user", c.userId).put("kindergarten", req.getKId());
						res.setResult(true);
					}
				}
				c.send(405, res.build());
			}
		});
		// 408 UnbindCardReq -> 409: frees a card of this user.
		s.handlers.put(408, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				UnbindCardReq req = UnbindCardReq.parseFrom(body);
				boolean ok = false;
				synchronized (s.data) {
					JSONArray cards = cards(s);
					for (int i = cards.length() - 1; i >= 0; i--) {
						JSONObject card = cards.getJSONObject(i);
						if (card.getString("card").equals(req.getCardid()) && card.getInt("user") == c.userId && c.userId != 0) {
							cards.remove(i);
							ok = true;
						}
					}
				}
				c.send(409, UnbindCardRes.newBuilder().setResult(ok).build());
			}
		});
	}

	private static JSONArray cards(StubServer s) throws Exception {
		JSONArray a = s.data.optJSONArray("cards");
		if (a == null) {
			s.data.put("cards", a = new JSONArray());
		}
		return a;
	}
}
