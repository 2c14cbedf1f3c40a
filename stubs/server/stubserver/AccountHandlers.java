/* Stand-in server (see StubServer): areas, kindergartens and their news, login, registration, passwords. */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evtenor.protocol.HfProtocol.ChangePasswordReq;
import com.evtenor.protocol.HfProtocol.ChangePasswordRes;
import com.evtenor.protocol.HfProtocol.CheckChildInfoReq;
import com.evtenor.protocol.HfProtocol.CheckChildInfoRes;
import com.evtenor.protocol.HfProtocol.GetAreaListReq;
import com.evtenor.protocol.HfProtocol.GetAreaListRes;
import com.evtenor.protocol.HfProtocol.GetKindergartenInfoReq;
import com.evtenor.protocol.HfProtocol.GetKindergartenInfoRes;
import com.evtenor.protocol.HfProtocol.GetKindergartenListReq;
import com.evtenor.protocol.HfProtocol.GetKindergartenListRes;
import com.evtenor.protocol.HfProtocol.GetKindergartenNewsListReq;
import com.evtenor.protocol.HfProtocol.GetKindergartenNewsListRes;
import com.evtenor.protocol.HfProtocol.GetKindergartenNewsReq;
import com.evtenor.protocol.HfProtocol.GetKindergartenNewsRes;
import com.evtenor.protocol.HfProtocol.LoginReq;
import com.evtenor.protocol.HfProtocol.LoginRes;
import com.evtenor.protocol.HfProtocol.RegisterUserReq;
import com.evtenor.protocol.HfProtocol.RegisterUserRes;
import com.evtenor.protocol.HfProtocol.ResetPasswordReq;
import com.evtenor.protocol.HfProtocol.ResetPasswordRes;

class AccountHandlers {
	/** LoginRes.error_code as LoginActivity shows it: 1 account not found (in that kindergarten), 2 wrong password. */
	static final int ERR_NO_ACCOUNT = 1, ERR_PASSWORD = 2;

	static void register(final StubServer s) {
		// 224 GetAreaListReq -> 225: the areas, only when the client's list mark is not the server's.
		s.handlers.put(224, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetAreaListReq req = GetAreaListReq.parseFrom(body);
				int mark = s.data.getInt("areaListMark");
				GetAreaListRes.Builder res = GetAreaListRes.newBuilder().setListMark(mark)
						.setIsupdate(req.getListMark() != mark);
				if (res.getIsupdate()) {
					JSONArray areas = s.data.getJSONArray("areas");
					for (int i = 0; i < areas.length(); i++) {
						JSONObject a = areas.getJSONObject(i);
						res.addItems(GetAreaListRes.AreaItem.newBuilder().setAreaCode(a.getString("code"))
								.setAreaName(a.getString("name")).setAreaMark(a.getInt("mark")));
					}
				}
				c.send(225, res.build());
			}
		});
		// 243 GetKindergartenListReq -> 244: ids and marks of the area's kindergartens; the area's mark is the list mark.
		s.handlers.put(243, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetKindergartenListReq req = GetKindergartenListReq.parseFrom(body);
				JSONObject area = find(s.data.getJSONArray("areas"), "code", req.getAreaCode());
				int mark = area == null ? 0 : area.getInt("mark");
				GetKindergartenListRes.Builder res = GetKindergartenListRes.newBuilder().setListMark(mark)
						.setIsupdate(req.getListMark() != mark);
				JSONArray ks = s.data.getJSONArray("kindergartens");
				for (int i = 0; res.getIsupdate() && i < ks.length(); i++) {
					JSONObject k = ks.getJSONObject(i);
					if (k.getString("area").equals(req.getAreaCode())) {
						res.addItemList(GetKindergartenListRes.KindergartenItem.newBuilder()
								.setKindergartenId(k.getInt("id")).setMark(k.getInt("mark")));
					}
				}
				c.send(244, res.build());
			}
		});
		// 241 GetKindergartenInfoReq -> 242: the details when the client's mark is not the kindergarten's.
		// "others" is left unset: the client would store it over the details.
		s.handlers.put(241, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetKindergartenInfoReq req = GetKindergartenInfoReq.parseFrom(body);
				JSONObject k = kindergarten(s, req.getKindergartenId());
				GetKindergartenInfoRes.Builder res = GetKindergartenInfoRes.newBuilder()
						.setKindergartenId(req.getKindergartenId())
						.setIsUpdate(k != null && req.getMark() != k.getInt("mark"));
				if (res.getIsUpdate()) {
					res.setName(k.getString("name")).setPhone(k.getString("phone")).setAddress(k.getString("address"))
							.setLogoUri(k.getInt("logo")).setBannerUri(k.getInt("banner"))
							.setDetails(k.getString("brief")).setKinderMark(k.getInt("mark"));
				}
				c.send(242, res.build());
			}
		});
		// 245 GetKindergartenNewsListReq -> 246: the newest item_count news; the newest time is the list mark.
		s.handlers.put(245, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetKindergartenNewsListReq req = GetKindergartenNewsListReq.parseFrom(body);
				List<JSONObject> news = news(s, req.getKindergartenId());
				int mark = news.isEmpty() ? 0 : news.get(0).getInt("time");
				GetKindergartenNewsListRes.Builder res = GetKindergartenNewsListRes.newBuilder()
						.setIsupdate(req.getListMark() != mark);
				for (int i = 0; res.getIsupdate() && i < Math.min(req.getItemCount(), news.size()); i++) {
					JSONObject n = publish(s, news.get(i));
					res.addNewsList(GetKindergartenNewsListRes.KindergartenNewsItem.newBuilder().setNewsId(n.getInt("id"))
							.setTitle(n.getString("title")).setUpdateTime(n.getInt("time")));
				}
				c.send(246, res.build());
			}
		});
		// 247 GetKindergartenNewsReq -> 248: page `page` (from 1) of items_per_page news, newest first; empty past the end.
		s.handlers.put(247, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetKindergartenNewsReq req = GetKindergartenNewsReq.parseFrom(body);
				List<JSONObject> news = news(s, req.getKindergartenId());
				GetKindergartenNewsRes.Builder res = GetKindergartenNewsRes.newBuilder();
				int per = req.getItemsPerPage();
				for (int i = Math.max(0, (req.getPage() - 1) * per); i < Math.min(req.getPage() * per, news.size()); i++) {
					JSONObject n = publish(s, news.get(i));
					res.addNewsList(GetKindergartenNewsRes.KindergartenNewsItem.newBuilder().setNewsId(n.getInt("id"))
							.setTitle(n.getString("title")).setUpdateTime(n.getInt("time")));
				}
				c.send(248, res.build());
			}
		});
		// 270 LoginReq -> 271. On success the connection belongs to the user and the user's other
		// connections get 281 NotifyKickUser (empty body).
		s.handlers.put(270, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				LoginReq req = LoginReq.parseFrom(body);
				LoginRes.Builder res = LoginRes.newBuilder();
				synchronized (s.data) {
					JSONObject u = find(s.data.getJSONArray("users"), "account", req.getAccount());
					if (u == null || u.getInt("kindergarten") != req.getSchoolId()) {
						res.setResult(false).setErrorCode(ERR_NO_ACCOUNT);
					} else if (!u.getString("password").equalsIgnoreCase(req.getPassword())) {
						res.setResult(false).setErrorCode(ERR_PASSWORD);
					} else {
						int id = u.getInt("id");
						for (StubServer.Conn other : s.connsOf(id)) {
							if (other != c) {
								other.send(281, null);
								other.userId = 0;
							}
						}
						c.userId = id;
						res.setResult(true).setUserId(id).setUserName(u.getString("name")).setUserIcon(u.getInt("icon"))
								.setUserType(u.getInt("type"));
					}
				}
				c.send(271, res.build());
			}
		});
		// 206 CheckChildInfoReq -> 207: the kindergarten's children with that name, birthday and sex,
		// with their class and the relations their parents already have ("爸爸,奶奶").
		s.handlers.put(206, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				CheckChildInfoReq req = CheckChildInfoReq.parseFrom(body);
				CheckChildInfoRes.Builder res = CheckChildInfoRes.newBuilder();
				synchronized (s.data) {
					for (JSONObject ch : children(s, req.getKindergartenId(), req.getBabyName(), req.getBabyBirthday(),
							req.getBabySex())) {
						JSONArray ps = ch.getJSONArray("parents");
						StringBuilder rel = new StringBuilder();
						for (int i = 0; i < ps.length(); i++) {
							rel.append(i == 0 ? "" : ",").append(ps.getJSONObject(i).getString("relation"));
						}
						JSONObject cl = find(kindergarten(s, req.getKindergartenId()).getJSONArray("classes"), "id",
								ch.getInt("class"));
						res.addBabyList(CheckChildInfoRes.BabyItem.newBuilder().setBabyId(ch.getInt("id"))
								.setClassName(cl == null ? "" : cl.getString("name")).setOtherRelations(rel.toString()));
					}
				}
				c.send(207, res.build());
			}
		});
		// 299 RegisterUserReq -> 300: a new parent account of that child (refused when the account is
		// taken or the child is not in that kindergarten); the connection is then logged in as it.
		s.handlers.put(299, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				RegisterUserReq req = RegisterUserReq.parseFrom(body);
				RegisterUserRes.Builder res = RegisterUserRes.newBuilder().setResult(false);
				synchronized (s.data) {
					JSONArray users = s.data.getJSONArray("users");
					JSONObject ch = find(s.data.getJSONArray("children"), "id", req.getBabyId());
					if (find(users, "account", req.getAccount()) == null && ch != null
							&& ch.getInt("kindergarten") == req.getKindergartenId()) {
						int id = 0;
						for (int i = 0; i < users.length(); i++) {
							id = Math.max(id, users.getJSONObject(i).getInt("id"));
						}
						id++;
						String name = ch.getString("name") + req.getRelations();
						users.put(new JSONObject().put("id", id).put("account", req.getAccount())
								.put("password", req.getPassword().toLowerCase()).put("name", name).put("type", 0)
								.put("icon", 0).put("kindergarten", req.getKindergartenId())
								.put("classes", new JSONArray().put(ch.getInt("class"))));
						ch.getJSONArray("parents").put(new JSONObject().put("user", id).put("relation", req.getRelations()));
						c.userId = id;
						res.setResult(true).setUserId(id).setUserName(name).setUserType(0);
					}
				}
				c.send(300, res.build());
				if (res.getResult()) {
					// the classmates' parents and teachers online get the class's new member list
					ContactHandlers.notifyUserGroups(s, res.getUserId());
				}
			}
		});
		// 411 ResetPasswordReq -> 412: true when the account (of that kindergarten) is a parent of a
		// child with that name, birthday and sex; the password is then replaced.
		s.handlers.put(411, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				ResetPasswordReq req = ResetPasswordReq.parseFrom(body);
				boolean ok = false;
				synchronized (s.data) {
					JSONObject u = find(s.data.getJSONArray("users"), "account", req.getAccount());
					if (u != null && u.getInt("kindergarten") == req.getKindergartenId()) {
						for (JSONObject ch : children(s, req.getKindergartenId(), req.getBabyName(), req.getBabyBirthday(),
								req.getBabySex())) {
							ok |= find(ch.getJSONArray("parents"), "user", u.getInt("id")) != null;
						}
					}
					if (ok) {
						u.put("password", req.getNewPassword().toLowerCase());
					}
				}
				c.send(412, ResetPasswordRes.newBuilder().setResult(ok).build());
			}
		});
		// 204 ChangePasswordReq -> 205: true when the old password is that of the connection's user.
		s.handlers.put(204, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				ChangePasswordReq req = ChangePasswordReq.parseFrom(body);
				boolean ok;
				synchronized (s.data) {
					JSONObject u = find(s.data.getJSONArray("users"), "id", c.userId);
					ok = u != null && u.getString("password").equalsIgnoreCase(req.getOldPassword());
					if (ok) {
						u.put("password", req.getNewPassword().toLowerCase());
					}
				}
				c.send(205, ChangePasswordRes.newBuilder().setResult(ok).build());
			}
		});
	}

	/** The first object of the array whose key has that value (compared as text), or null. */
	static JSONObject find(JSONArray a, String key, Object value) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (String.valueOf(value).equals(o.opt(key) == null ? null : String.valueOf(o.opt(key)))) {
				return o;
			}
		}
		return null;
	}

	static JSONObject kindergarten(StubServer s, int id) throws Exception {
		return find(s.data.getJSONArray("kindergartens"), "id", id);
	}

	/** The kindergarten's news, newest first. */
	private static List<JSONObject> news(StubServer s, int kid) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject k = kindergarten(s, kid);
		JSONArray a = k == null ? new JSONArray() : k.getJSONArray("news");
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return y.optInt("time") - x.optInt("time");
			}
		});
		return list;
	}

	/** Puts the news page where the client opens it: <AD_GET base><id>.html. */
	private static JSONObject publish(StubServer s, JSONObject n) throws Exception {
		String title = html(n.getString("title"));
		s.http.pages.put(String.valueOf(n.getInt("id")), "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
				+ title + "</title></head><body><h2>" + title + "</h2><p>" + html(n.getString("content"))
				+ "</p></body></html>");
		return n;
	}

	private static String html(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}

	/** Children of the kindergarten with that name, sex and birthday ("2019-5-1" matches "2019-05-01"). */
	private static List<JSONObject> children(StubServer s, int kid, String name, String birthday, boolean sex)
			throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = s.data.getJSONArray("children");
		for (int i = 0; i < a.length(); i++) {
			JSONObject ch = a.getJSONObject(i);
			if (ch.getInt("kindergarten") == kid && ch.getString("name").equals(name.trim())
					&& ch.getBoolean("sex") == sex && day(ch.getString("birthday")).equals(day(birthday))) {
				list.add(ch);
			}
		}
		return list;
	}

	private static String day(String date) {
		StringBuilder sb = new StringBuilder();
		for (String p : date.trim().split("-")) {
			try {
				sb.append(Integer.parseInt(p.trim())).append('-');
			} catch (NumberFormatException e) {
				sb.append(p).append('-');
			}
		}
		return sb.toString();
	}
}
