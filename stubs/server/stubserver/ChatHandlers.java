/*
 * Stand-in server (see StubServer): chat. Every message is kept under the state key "messages":
 * {"id", "audience": 1 single / 2 group / 3 channel, "from" (user or channel id), "to" (user, class
 * group or channel id), "type", "content", "time" (seconds), "users": who may read it, "pending":
 * who has not acked it yet}. A message goes at once to its readers' connections; a reader who was
 * offline (or did not ack) gets it on the next connection once its contacts are synced (see
 * ContactHandlers), and 232 pages back through a conversation.
 */
package stubserver;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evtenor.protocol.HfProtocol.GetChatMessageListByIdReq;
import com.evtenor.protocol.HfProtocol.GetChatMessageListRes;
import com.evtenor.protocol.HfProtocol.HeartbeatRes;
import com.evtenor.protocol.HfProtocol.MulticastMessageReq;
import com.evtenor.protocol.HfProtocol.MulticastMessageRes;
import com.evtenor.protocol.HfProtocol.NotifyChannelMessage;
import com.evtenor.protocol.HfProtocol.NotifyChannelMsgResult;
import com.evtenor.protocol.HfProtocol.NotifyChatHistory;
import com.evtenor.protocol.HfProtocol.NotifyChatMessage;
import com.evtenor.protocol.HfProtocol.NotifyGroupMessage;
import com.evtenor.protocol.HfProtocol.NotifyMessageResult;
import com.evtenor.protocol.HfProtocol.SendChatMessageReq;
import com.evtenor.protocol.HfProtocol.SendChatMessageRes;
import com.evtenor.protocol.HfProtocol.SendGroupMessageReq;

public class ChatHandlers {
	/** Audience types as the client numbers them (AudienceType). */
	public static final int SINGLE = 1, GROUP = 2, CHANNEL = 3;
	/** Records 232 sends when the request names no count. */
	static final int PAGE = 15;
	/** The message ids each connection has been sent, so a held message goes once per connection. */
	private static final Map<StubServer.Conn, Set<Integer>> SENT = Collections
			.synchronizedMap(new WeakHashMap<StubServer.Conn, Set<Integer>>());

	static void register(final StubServer s) {
		// 303 SendChatMessageReq -> 304 with the message's id and time; the recipient gets 276.
		s.handlers.put(303, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				SendChatMessageReq req = SendChatMessageReq.parseFrom(body);
				JSONObject m = keep(s, c.userId, SINGLE, req.getToUserId(), req.getMsgType(), req.getMsgContent());
				c.send(304, result(req.getContextId(), m));
				deliver(s, m, 0);
			}
		});
		// 305 SendGroupMessageReq -> 306 (read as SendChatMessageRes); the group's other members get 280.
		s.handlers.put(305, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				SendGroupMessageReq req = SendGroupMessageReq.parseFrom(body);
				JSONObject m = keep(s, c.userId, GROUP, req.getToGroupId(), req.getMsgType(), req.getMsgContent());
				c.send(306, result(req.getContextId(), m));
				deliver(s, m, 0);
			}
		});
		// 274 MulticastMessageReq -> 275: one single message per recipient, each with its own
		// context id, message id and result; each recipient gets 276.
		s.handlers.put(274, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				MulticastMessageReq req = MulticastMessageReq.parseFrom(body);
				MulticastMessageRes.Builder res = MulticastMessageRes.newBuilder().setContextId(req.getContextId())
						.setMsgTime(now());
				JSONArray sent = new JSONArray();
				synchronized (s.data) {
					for (MulticastMessageReq.ToUser to : req.getToUserListList()) {
						JSONObject m = null;
						if (c.userId != 0 && ContactHandlers.user(s, to.getUserId()) != null) {
							m = store(s, SINGLE, c.userId, to.getUserId(), req.getMsgType(), req.getMsgContent(),
									new JSONArray().put(c.userId).put(to.getUserId()));
							sent.put(m);
						}
						res.addResList(MulticastMessageRes.ResultItem.newBuilder().setContextId(to.getContextId())
								.setMsgId(m == null ? 0 : m.getInt("id")).setResult(m != null));
					}
				}
				c.send(275, res.build());
				for (int i = 0; i < sent.length(); i++) {
					deliver(s, sent.getJSONObject(i), 0);
				}
			}
		});
		// 232 GetChatMessageListByIdReq -> the conversation's messages older than msg_id (all when
		// 0), at most count of the newest, oldest first as 341 NotifyChatHistory, then 234 with
		// their number (the client refreshes from its store on a count other than 0).
		s.handlers.put(232, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetChatMessageListByIdReq req = GetChatMessageListByIdReq.parseFrom(body);
				int count = req.getCount() > 0 ? req.getCount() : PAGE;
				JSONArray page = new JSONArray();
				synchronized (s.data) {
					JSONArray a = messages(s);
					for (int i = a.length() - 1; i >= 0 && page.length() < count; i--) {
						JSONObject m = a.getJSONObject(i);
						if ((req.getMsgId() <= 0 || m.getInt("id") < req.getMsgId())
								&& audienceOf(m, c.userId) == req.getAudienceId() && isIn(m.getJSONArray("users"), c.userId)
								&& m.getInt("audience") == req.getAudienceType()) {
							page.put(m);
						}
					}
				}
				for (int i = page.length() - 1; i >= 0; i--) {
					JSONObject m = page.getJSONObject(i);
					c.send(341, NotifyChatHistory.newBuilder().setMsgId(m.getInt("id")).setFromUserId(m.getInt("from"))
							.setToUserId(m.getInt("audience") == CHANNEL ? c.userId : m.getInt("to"))
							.setAudienceId(req.getAudienceId()).setAudienceType(m.getInt("audience"))
							.setMsgType(m.getInt("type")).setMsgContent(m.getString("content")).setMsgTime(m.getInt("time"))
							.build());
				}
				c.send(234, GetChatMessageListRes.newBuilder().setCount(page.length()).build());
			}
		});
		// 282 NotifyMessageResult (ack of 276/280) and 423 NotifyChannelMsgResult (ack of 342): the
		// message counts as delivered to that user. They have no reply, but the client drops a
		// connection that hears nothing for 10 s after a send, so a 268 follows (the client ignores it).
		s.handlers.put(282, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				NotifyMessageResult req = NotifyMessageResult.parseFrom(body);
				acked(s, req.getMsgId(), c.userId != 0 ? c.userId : req.getUserId(), req.getResult());
				c.send(268, HeartbeatRes.newBuilder().build());
			}
		});
		s.handlers.put(423, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				NotifyChannelMsgResult req = NotifyChannelMsgResult.parseFrom(body);
				acked(s, req.getMsgId(), c.userId != 0 ? c.userId : req.getUserId(), req.getResult());
				c.send(268, HeartbeatRes.newBuilder().build());
			}
		});
	}

	/**
	 * A user's message to another user (SINGLE) or to one of the sender's class groups (GROUP),
	 * as 303/305 take it: kept, then pushed to the readers online (276/280) and held for the
	 * others. Plays the other side of a chat. Returns the message id, or 0 when refused.
	 */
	public static int send(StubServer s, int from, int audience, int to, int msgType, String content) throws Exception {
		JSONObject m = keep(s, from, audience, to, msgType, content);
		deliver(s, m, 0);
		return m == null ? 0 : m.getInt("id");
	}

	/** Keeps a user's single or group message, or null for an unknown reader or a group not the sender's. */
	private static JSONObject keep(StubServer s, int from, int audience, int to, int type, String content)
			throws Exception {
		synchronized (s.data) {
			if (audience == SINGLE) {
				return from != 0 && ContactHandlers.user(s, to) != null
						? store(s, SINGLE, from, to, type, content, new JSONArray().put(from).put(to)) : null;
			}
			JSONObject g = ContactHandlers.group(s, from, to);
			if (g == null || g.getInt("type") != ContactHandlers.GROUP_CLASS) {
				return null;
			}
			JSONArray users = new JSONArray();
			for (JSONObject u : ContactHandlers.members(s, to)) {
				users.put(u.getInt("id"));
			}
			return store(s, GROUP, from, to, type, content, users);
		}
	}

	/**
	 * A message from a kindergarten's channel (seed "channels") to all of that kindergarten's users,
	 * pushed as 342 NotifyChannelMessage to those online and held for the others. msgType as the
	 * client reads it: 1 text, 2 picture (content = resource id), 6 JSON ({"cmd":2,"res":..,
	 * "title":..,"uri":..} a picture with a page, {"cmd":3,"title":..,"content":..} an article).
	 * Returns the message id, or 0 for an unknown channel.
	 */
	public static int pushChannelMessage(StubServer s, int channelId, int msgType, String content) throws Exception {
		JSONObject m;
		synchronized (s.data) {
			JSONObject ch = ContactHandlers.channel(s, channelId);
			if (ch == null) {
				return 0;
			}
			JSONArray users = new JSONArray();
			JSONArray us = s.data.getJSONArray("users");
			for (int i = 0; i < us.length(); i++) {
				if (us.getJSONObject(i).getInt("kindergarten") == ch.getInt("kindergarten")) {
					users.put(us.getJSONObject(i).getInt("id"));
				}
			}
			m = store(s, CHANNEL, channelId, channelId, msgType, content, users);
		}
		deliver(s, m, 0);
		return m.getInt("id");
	}

	/**
	 * Sends the user's connections every message the user has not acked and they were not sent yet
	 * (after login, once the contacts are synced).
	 */
	static void deliverPending(StubServer s, int userId) throws Exception {
		JSONArray list = new JSONArray();
		synchronized (s.data) {
			JSONArray a = messages(s);
			for (int i = 0; userId != 0 && i < a.length(); i++) {
				if (isIn(a.getJSONObject(i).getJSONArray("pending"), userId)) {
					list.put(a.getJSONObject(i));
				}
			}
		}
		for (int i = 0; i < list.length(); i++) {
			deliver(s, list.getJSONObject(i), userId);
		}
	}

	/**
	 * Pushes a message to the connections of its pending readers (only to userId when not 0), each
	 * connection once.
	 */
	private static void deliver(StubServer s, JSONObject m, int userId) throws Exception {
		if (m == null) {
			return;
		}
		JSONArray pending;
		String channelName = "";
		synchronized (s.data) {
			pending = new JSONArray(m.getJSONArray("pending").toString());
			JSONObject ch = m.getInt("audience") == CHANNEL ? ContactHandlers.channel(s, m.getInt("from")) : null;
			channelName = ch == null ? "" : ch.getString("name");
		}
		int id = m.getInt("id"), audience = m.getInt("audience");
		for (int i = 0; i < pending.length(); i++) {
			int to = pending.getInt(i);
			if (userId != 0 && to != userId) {
				continue;
			}
			for (StubServer.Conn c : s.connsOf(to)) {
				synchronized (SENT) {
					if (!SENT.containsKey(c)) {
						SENT.put(c, new HashSet<Integer>());
					}
					if (!SENT.get(c).add(id)) {
						continue;
					}
				}
				if (audience == SINGLE) {
					c.send(276, NotifyChatMessage.newBuilder().setMsgId(id).setFromUserId(m.getInt("from")).setToUserId(to)
							.setAudienceId(m.getInt("from")).setMsgType(m.getInt("type"))
							.setMsgContent(m.getString("content")).setMsgTime(m.getInt("time")).build());
				} else if (audience == GROUP) {
					c.send(280, NotifyGroupMessage.newBuilder().setMsgId(id).setFromUserId(m.getInt("from"))
							.setToGroupId(m.getInt("to")).setAudienceId(m.getInt("to")).setMsgType(m.getInt("type"))
							.setMsgContent(m.getString("content")).setMsgTime(m.getInt("time")).build());
				} else {
					c.send(342, NotifyChannelMessage.newBuilder().setMsgId(id).setChannelId(m.getInt("from"))
							.setChannelName(channelName).setToUserId(to).setMsgType(m.getInt("type"))
							.setMsgContent(m.getString("content")).setMsgTime(m.getInt("time")).build());
				}
			}
		}
	}

	/** Keeps a new message; every reader but the sender is pending. */
	private static JSONObject store(StubServer s, int audience, int from, int to, int type, String content,
			JSONArray users) throws Exception {
		JSONArray a = messages(s);
		int id = a.length() == 0 ? 1 : a.getJSONObject(a.length() - 1).getInt("id") + 1;
		JSONArray pending = new JSONArray();
		for (int i = 0; i < users.length(); i++) {
			if (audience == CHANNEL || users.getInt(i) != from) {
				pending.put(users.getInt(i));
			}
		}
		JSONObject m = new JSONObject().put("id", id).put("audience", audience).put("from", from).put("to", to)
				.put("type", type).put("content", content).put("time", now()).put("users", users).put("pending", pending);
		a.put(m);
		return m;
	}

	private static void acked(StubServer s, int msgId, int userId, boolean ok) throws Exception {
		synchronized (s.data) {
			JSONObject m = AccountHandlers.find(messages(s), "id", msgId);
			if (m == null || !ok) {
				return;
			}
			JSONArray pending = m.getJSONArray("pending");
			for (int i = pending.length() - 1; i >= 0; i--) {
				if (pending.getInt(i) == userId) {
					pending.remove(i);
				}
			}
		}
	}

	/** Reply 304/306: result, the client's context id, and the kept message's id and time. */
	private static SendChatMessageRes result(int contextId, JSONObject m) throws Exception {
		SendChatMessageRes.Builder res = SendChatMessageRes.newBuilder().setResult(m != null).setContextId(contextId)
				.setMsgTime(now());
		if (m != null) {
			res.setMsgId(m.getInt("id")).setMsgTime(m.getInt("time"));
		}
		return res.build();
	}

	/** The conversation a message belongs to for the user: the other person, the group, the channel. */
	private static int audienceOf(JSONObject m, int userId) throws Exception {
		if (m.getInt("audience") == SINGLE) {
			return m.getInt("from") == userId ? m.getInt("to") : m.getInt("from");
		}
		return m.getInt("to");
	}

	private static JSONArray messages(StubServer s) throws Exception {
		JSONArray a = s.data.optJSONArray("messages");
		if (a == null) {
			a = new JSONArray();
			s.data.put("messages", a);
		}
		return a;
	}

	private static boolean isIn(JSONArray a, int id) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (a.getInt(i) == id) {
				return true;
			}
		}
		return false;
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}
