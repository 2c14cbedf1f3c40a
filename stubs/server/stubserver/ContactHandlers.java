/*
 * Stand-in server (see StubServer): contacts. A user sees one group per class of theirs (type 1, id =
 * class id, name = class name) holding the other teachers and parents of that class, and, when the
 * kindergarten has channels (seed key "channels": [{"id", "kindergarten", "name"}]), the channel group
 * (id 0, type 4: NewRosterParse asks a member of group 0 for channel info). A group with nobody else
 * in it is left out, as the client drops a group whose member list comes back empty. Marks are taken
 * from the content they stand for (users: name, icon, type, scope; groups: their items; the list: its
 * groups), so they change exactly when it does.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evtenor.protocol.HfProtocol.GetChannelInfoReq;
import com.evtenor.protocol.HfProtocol.GetChannelInfoRes;
import com.evtenor.protocol.HfProtocol.GetGroupItemsReq;
import com.evtenor.protocol.HfProtocol.GetGroupItemsRes;
import com.evtenor.protocol.HfProtocol.GetGroupListReq;
import com.evtenor.protocol.HfProtocol.GetGroupListRes;
import com.evtenor.protocol.HfProtocol.GetRosterGroupInfoReq;
import com.evtenor.protocol.HfProtocol.GetRosterGroupInfoRes;
import com.evtenor.protocol.HfProtocol.GetRosterInfoReq;
import com.evtenor.protocol.HfProtocol.GetRosterInfoRes;
import com.evtenor.protocol.HfProtocol.GetUserDetailsReq;
import com.evtenor.protocol.HfProtocol.GetUserDetailsRes;
import com.evtenor.protocol.HfProtocol.GetUserInfoReq;
import com.evtenor.protocol.HfProtocol.GetUserInfoRes;
import com.evtenor.protocol.HfProtocol.NotifyGroupItems;

public class ContactHandlers {
	/** Group types as the client reads them (GroupType.getType): 1 class group, 4 channels (AD). */
	static final int GROUP_CLASS = 1, GROUP_CHANNEL = 4;
	static final int CHANNEL_GROUP_ID = 0;
	/** A channel's user type / roster type (AudienceType.AUDIENCE_AD). */
	static final int TYPE_CHANNEL = 3;
	static final String CHANNEL_GROUP_NAME = "园所频道";

	static void register(final StubServer s) {
		// 346 GetGroupListReq -> 347: the groups of the connection's user; is_update false when the
		// client's list_mark is the current one. With nothing to sync, held messages follow at once.
		s.handlers.put(346, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetGroupListReq req = GetGroupListReq.parseFrom(body);
				GetGroupListRes.Builder res = GetGroupListRes.newBuilder();
				synchronized (s.data) {
					for (JSONObject g : groups(s, c.userId)) {
						res.addGroupList(GetGroupListRes.GroupItem.newBuilder().setGroupId(g.getInt("id"))
								.setGroupName(g.getString("name")).setGroupType(g.getInt("type"))
								.setGroupMark(groupMark(s, g, c.userId)));
					}
				}
				int mark = mark(c.userId + "/" + res.getGroupListList());
				boolean update = req.getListMark() != mark;
				c.send(347, res.setListMark(mark).setIsUpdate(update).build());
				if (!update) {
					ChatHandlers.deliverPending(s, c.userId);
				}
			}
		});
		// 344 GetGroupItemsReq -> 345: the group's members as the user sees them (empty for a group
		// the user does not have), with the request's context echoed (true marks the last group).
		s.handlers.put(344, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetGroupItemsReq req = GetGroupItemsReq.parseFrom(body);
				GetGroupItemsRes.Builder res = GetGroupItemsRes.newBuilder().setGroupId(req.getGroupId())
						.setGroupType(req.getGroupType()).setContext(req.getContext());
				synchronized (s.data) {
					JSONObject g = group(s, c.userId, req.getGroupId());
					if (g != null) {
						res.setGroupType(g.getInt("type")).setGroupMark(groupMark(s, g, c.userId));
						for (int[] it : items(s, g, c.userId)) {
							res.addItems(GetGroupItemsRes.UserItem.newBuilder().setUserId(it[0]).setUserType(it[1])
									.setUserMark(it[2]));
						}
					}
				}
				c.send(345, res.build());
			}
		});
		// 349 GetUserInfoReq -> 350: the known users among the ids, context echoed (true ends the
		// client's sync pass, after which the user's held messages are delivered).
		s.handlers.put(349, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetUserInfoReq req = GetUserInfoReq.parseFrom(body);
				GetUserInfoRes.Builder res = GetUserInfoRes.newBuilder().setContext(req.getContext());
				synchronized (s.data) {
					for (int id : req.getUserIdList()) {
						JSONObject u = user(s, id);
						if (u != null) {
							res.addItems(GetUserInfoRes.User.newBuilder().setUserId(id).setUserName(u.getString("name"))
									.setUserIconUri(u.getInt("icon")).setUserType(u.getInt("type"))
									.setUserMark(userMark(s, u)).setUserScope(scope(s, u)));
						}
					}
				}
				c.send(350, res.build());
				if (req.getContext()) {
					ChatHandlers.deliverPending(s, c.userId);
				}
			}
		});
		// 356 GetChannelInfoReq -> 357: the channel's name, context echoed as for 349.
		s.handlers.put(356, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetChannelInfoReq req = GetChannelInfoReq.parseFrom(body);
				GetChannelInfoRes.Builder res = GetChannelInfoRes.newBuilder().setChanId(req.getChanId())
						.setContext(req.getContext());
				synchronized (s.data) {
					JSONObject ch = channel(s, req.getChanId());
					if (ch != null) {
						res.setChanName(ch.getString("name"));
					}
				}
				c.send(357, res.build());
				if (req.getContext()) {
					ChatHandlers.deliverPending(s, c.userId);
				}
			}
		});
		// 261 GetRosterGroupInfoReq -> 262 (older roster): name, type and mark of one of the user's
		// groups; result false for any other id.
		s.handlers.put(261, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetRosterGroupInfoReq req = GetRosterGroupInfoReq.parseFrom(body);
				GetRosterGroupInfoRes.Builder res = GetRosterGroupInfoRes.newBuilder().setResult(false);
				synchronized (s.data) {
					JSONObject g = group(s, c.userId, req.getGroupId());
					if (g != null) {
						res.setResult(true).setRosterGroupId(g.getInt("id")).setRosterGroupName(g.getString("name"))
								.setRosterGroupType(g.getInt("type")).setRosterGroupMark(groupMark(s, g, c.userId));
					}
				}
				c.send(262, res.build());
			}
		});
		// 263 GetRosterInfoReq -> 264 (older roster, roster id = user or channel id, type 3 a
		// channel): name, icon, mark and the group it is listed in for the user.
		s.handlers.put(263, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetRosterInfoReq req = GetRosterInfoReq.parseFrom(body);
				int id = req.getRosterId();
				GetRosterInfoRes.Builder res = GetRosterInfoRes.newBuilder().setResult(false);
				synchronized (s.data) {
					JSONObject ch = req.getRosterType() == TYPE_CHANNEL ? channel(s, id) : null;
					JSONObject u = ch == null ? user(s, id) : null;
					if (ch != null) {
						res.setResult(true).setRosterId(id).setRosterType(TYPE_CHANNEL).setUserId(id)
								.setRosterName(ch.getString("name")).setRosterIconUri(0)
								.setRosterGroupId(CHANNEL_GROUP_ID).setRosterMark(mark(ch.getString("name")));
					} else if (u != null) {
						int groupId = 0;
						for (JSONObject g : groups(s, c.userId)) {
							if (g.getInt("type") == GROUP_CLASS && isIn(classes(u), g.getInt("id"))) {
								groupId = g.getInt("id");
								break;
							}
						}
						res.setResult(true).setRosterId(id).setRosterType(req.getRosterType()).setUserId(id)
								.setRosterName(u.getString("name")).setRosterIconUri(u.getInt("icon"))
								.setRosterGroupId(groupId).setRosterMark(userMark(s, u));
					}
				}
				c.send(264, res.build());
			}
		});
		// 398 GetUserDetailsReq -> 399: name, icon, type, scope and a line on the user's children
		// (parents) or classes (teachers).
		s.handlers.put(398, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetUserDetailsReq req = GetUserDetailsReq.parseFrom(body);
				GetUserDetailsRes.Builder res = GetUserDetailsRes.newBuilder().setUserId(req.getUserId());
				synchronized (s.data) {
					JSONObject u = user(s, req.getUserId());
					if (u != null) {
						res.setUserName(u.getString("name")).setUserIconUri(u.getInt("icon")).setUserType(u.getInt("type"))
								.setUserScope(scope(s, u)).setUserDetails(details(s, u));
					}
				}
				c.send(399, res.build());
			}
		});
	}

	/**
	 * Pushes 348 NotifyGroupItems of a class group to each of its members who is online, each with
	 * the members they see and the group's new mark: call it when the class's members change (e.g. a
	 * new account joined it).
	 */
	public static void notifyGroupItems(StubServer s, int classId) throws Exception {
		Map<Integer, NotifyGroupItems> out = new LinkedHashMap<Integer, NotifyGroupItems>();
		synchronized (s.data) {
			for (JSONObject m : members(s, classId)) {
				int viewer = m.getInt("id");
				JSONObject g = group(s, viewer, classId);
				if (g == null || s.connsOf(viewer).isEmpty()) {
					continue;
				}
				NotifyGroupItems.Builder n = NotifyGroupItems.newBuilder().setGroupId(classId).setGroupType(GROUP_CLASS)
						.setGroupMark(groupMark(s, g, viewer));
				for (int[] it : items(s, g, viewer)) {
					n.addItems(NotifyGroupItems.UserItem.newBuilder().setUserId(it[0]).setUserType(it[1]).setUserMark(it[2]));
				}
				out.put(viewer, n.build());
			}
		}
		for (Map.Entry<Integer, NotifyGroupItems> e : out.entrySet()) {
			s.push(e.getKey(), 348, e.getValue());
		}
	}

	/** notifyGroupItems for every class of the user (e.g. just after the account was made). */
	static void notifyUserGroups(StubServer s, int userId) throws Exception {
		List<Integer> cs;
		synchronized (s.data) {
			JSONObject u = user(s, userId);
			cs = u == null ? new ArrayList<Integer>() : classes(u);
		}
		for (int classId : cs) {
			notifyGroupItems(s, classId);
		}
	}

	/** The groups the user sees, each {"id", "type", "name"}: the channel group first, then the classes. */
	static List<JSONObject> groups(StubServer s, int userId) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject u = user(s, userId);
		if (u == null) {
			return list;
		}
		JSONObject k = AccountHandlers.kindergarten(s, u.getInt("kindergarten"));
		List<JSONObject> gs = new ArrayList<JSONObject>();
		gs.add(new JSONObject().put("id", CHANNEL_GROUP_ID).put("type", GROUP_CHANNEL).put("name", CHANNEL_GROUP_NAME)
				.put("kindergarten", u.getInt("kindergarten")));
		JSONArray cs = k == null ? new JSONArray() : k.getJSONArray("classes");
		for (int i = 0; i < cs.length(); i++) {
			if (isIn(classes(u), cs.getJSONObject(i).getInt("id"))) {
				gs.add(new JSONObject().put("id", cs.getJSONObject(i).getInt("id")).put("type", GROUP_CLASS)
						.put("name", cs.getJSONObject(i).getString("name")).put("kindergarten", u.getInt("kindergarten")));
			}
		}
		for (JSONObject g : gs) {
			if (!items(s, g, userId).isEmpty()) {
				list.add(g);
			}
		}
		return list;
	}

	/** One of the user's groups by id, or null. */
	static JSONObject group(StubServer s, int userId, int groupId) throws Exception {
		for (JSONObject g : groups(s, userId)) {
			if (g.getInt("id") == groupId) {
				return g;
			}
		}
		return null;
	}

	/** A group's members as the viewer sees them: {id, user type, mark}, the viewer left out. */
	static List<int[]> items(StubServer s, JSONObject g, int viewer) throws Exception {
		List<int[]> list = new ArrayList<int[]>();
		if (g.getInt("type") == GROUP_CHANNEL) {
			for (JSONObject ch : channels(s, g.getInt("kindergarten"))) {
				list.add(new int[] { ch.getInt("id"), TYPE_CHANNEL, mark(ch.getString("name")) });
			}
		} else {
			for (JSONObject m : members(s, g.getInt("id"))) {
				if (m.getInt("id") != viewer) {
					list.add(new int[] { m.getInt("id"), m.getInt("type"), userMark(s, m) });
				}
			}
		}
		return list;
	}

	static int groupMark(StubServer s, JSONObject g, int viewer) throws Exception {
		StringBuilder b = new StringBuilder(g.toString());
		for (int[] it : items(s, g, viewer)) {
			b.append('/').append(it[0]).append(',').append(it[1]).append(',').append(it[2]);
		}
		return mark(b.toString());
	}

	static int userMark(StubServer s, JSONObject u) throws Exception {
		return mark(u.getString("name") + "/" + u.getInt("icon") + "/" + u.getInt("type") + "/" + scope(s, u));
	}

	/** The teachers and parents of a class (users of its kindergarten who have the class). */
	static List<JSONObject> members(StubServer s, int classId) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		int kid = kindergartenOf(s, classId);
		JSONArray us = s.data.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject u = us.getJSONObject(i);
			if (u.getInt("kindergarten") == kid && isIn(classes(u), classId)) {
				list.add(u);
			}
		}
		return list;
	}

	/** The kindergarten a class belongs to, or 0. */
	static int kindergartenOf(StubServer s, int classId) throws Exception {
		JSONArray ks = s.data.getJSONArray("kindergartens");
		for (int i = 0; i < ks.length(); i++) {
			if (AccountHandlers.find(ks.getJSONObject(i).getJSONArray("classes"), "id", classId) != null) {
				return ks.getJSONObject(i).getInt("id");
			}
		}
		return 0;
	}

	static List<JSONObject> channels(StubServer s, int kid) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = s.data.optJSONArray("channels");
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.getJSONObject(i).getInt("kindergarten") == kid) {
				list.add(a.getJSONObject(i));
			}
		}
		return list;
	}

	static JSONObject channel(StubServer s, int id) throws Exception {
		JSONArray a = s.data.optJSONArray("channels");
		return a == null ? null : AccountHandlers.find(a, "id", id);
	}

	static JSONObject user(StubServer s, int id) throws Exception {
		return AccountHandlers.find(s.data.getJSONArray("users"), "id", id);
	}

	static List<Integer> classes(JSONObject u) throws Exception {
		List<Integer> list = new ArrayList<Integer>();
		JSONArray a = u.optJSONArray("classes");
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.getInt(i));
		}
		return list;
	}

	/** Where a user belongs, as UserDetailActivity shows it: "阳光幼儿园 大一班、中二班". */
	static String scope(StubServer s, JSONObject u) throws Exception {
		JSONObject k = AccountHandlers.kindergarten(s, u.getInt("kindergarten"));
		if (k == null) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		for (int id : classes(u)) {
			JSONObject cl = AccountHandlers.find(k.getJSONArray("classes"), "id", id);
			if (cl != null) {
				b.append(b.length() == 0 ? " " : "、").append(cl.getString("name"));
			}
		}
		return k.getString("name") + b;
	}

	/** A parent's children ("小明的爸爸") or a teacher's classes ("大一班、中二班的老师"). */
	static String details(StubServer s, JSONObject u) throws Exception {
		StringBuilder b = new StringBuilder();
		JSONArray chs = s.data.getJSONArray("children");
		for (int i = 0; i < chs.length(); i++) {
			JSONObject p = AccountHandlers.find(chs.getJSONObject(i).getJSONArray("parents"), "user", u.getInt("id"));
			if (p != null) {
				b.append(b.length() == 0 ? "" : "，").append(chs.getJSONObject(i).getString("name")).append("的")
						.append(p.getString("relation"));
			}
		}
		if (b.length() == 0 && u.getInt("type") != 0) {
			String sc = scope(s, u);
			b.append(sc.substring(sc.indexOf(' ') + 1)).append("的老师");
		}
		return b.toString();
	}

	static boolean isIn(List<Integer> list, int id) {
		return list.contains(Integer.valueOf(id));
	}

	/** A mark for some content, never 0 (0 is what the client sends when it has none). */
	static int mark(String content) {
		int h = content.hashCode() & 0x7fffffff;
		return h == 0 ? 1 : h;
	}
}
