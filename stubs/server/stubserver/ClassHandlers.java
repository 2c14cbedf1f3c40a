/*
 * Stand-in server (see StubServer): each user's classes and the classes' photo feeds. Seed key
 * "batches": [{"id": server batch id, "class": .., "sender": user id, "time": seconds, "desc": ..,
 * "photos": [{"photo": resource id, "time": .., "praisers": [user ids]}],
 * "comments": [{"id": .., "sender": .., "content": .., "time": ..}]}]. "feedTimes" {"<class id>":
 * seconds} holds the last change of a class's feed (posts and deletions); its newest value is the
 * last_time the client compares. Class photos uploaded through 416 join the feed when their upload
 * completes (UploadHandlers.onComplete).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evtenor.protocol.HfProtocol.CheckClassPhotoListByTimeReq;
import com.evtenor.protocol.HfProtocol.CheckClassPhotoListByTimeRes;
import com.evtenor.protocol.HfProtocol.CommentPhotoReq;
import com.evtenor.protocol.HfProtocol.CommentPhotoRes;
import com.evtenor.protocol.HfProtocol.DeleteBatchReq;
import com.evtenor.protocol.HfProtocol.DeleteBatchRes;
import com.evtenor.protocol.HfProtocol.GetBatchCommentsReq;
import com.evtenor.protocol.HfProtocol.GetBatchCommentsRes;
import com.evtenor.protocol.HfProtocol.GetBatchPhotosReq;
import com.evtenor.protocol.HfProtocol.GetBatchPhotosRes;
import com.evtenor.protocol.HfProtocol.GetClassBatchsReq;
import com.evtenor.protocol.HfProtocol.GetClassBatchsRes;
import com.evtenor.protocol.HfProtocol.GetClassListReq;
import com.evtenor.protocol.HfProtocol.GetClassListRes;
import com.evtenor.protocol.HfProtocol.GetPraiseCountReq;
import com.evtenor.protocol.HfProtocol.GetPraiseCountRes;
import com.evtenor.protocol.HfProtocol.PraisePhotoReq;
import com.evtenor.protocol.HfProtocol.PraisePhotoRes;
import com.evtenor.protocol.HfProtocol.UploadPortraitReq;
import com.evtenor.protocol.HfProtocol.UploadPortraitRes;

class ClassHandlers {
	static void register(final StubServer s) {
		// A class photo (res_type 1) whose upload completed joins its post; 414 carries the post's id.
		UploadHandlers.onComplete(s, new UploadHandlers.Listener() {
			public void completed(StubServer s, UploadHandlers.Upload u) throws Exception {
				if (u.resType == UploadHandlers.CLASS_PHOTO) {
					u.serverBatchId = addPhoto(s, u.userId, u.classId, u.serverBatchId, u.desc, u.resId);
				}
			}
		});
		// 237 GetClassListReq -> 238: the user's classes (id, name); the list mark follows the content,
		// so isupdate is true exactly when the client's copy differs.
		s.handlers.put(237, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetClassListReq req = GetClassListReq.parseFrom(body);
				GetClassListRes.Builder res = GetClassListRes.newBuilder();
				synchronized (s.data) {
					JSONObject u = user(s, c.userId);
					JSONArray ids = u == null ? new JSONArray() : u.getJSONArray("classes");
					for (int i = 0; i < ids.length(); i++) {
						JSONObject cl = classOf(s, ids.getInt(i));
						if (cl != null) {
							res.addClassList(GetClassListRes.ClassItem.newBuilder().setClassId(cl.getInt("id"))
									.setClassName(cl.getString("name")));
						}
					}
				}
				int h = (c.userId + "/" + res.getClassListList()).hashCode() & 0x7fffffff;
				int mark = h == 0 ? 1 : h;
				if (req.getListMark() == mark) {
					res.clearClassList();
				}
				c.send(238, res.setListMark(mark).setIsupdate(req.getListMark() != mark).build());
			}
		});
		// 360 CheckClassPhotoListByTimeReq -> 361: the class feed's last change; isupdate when it is
		// not the client's.
		s.handlers.put(360, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				CheckClassPhotoListByTimeReq req = CheckClassPhotoListByTimeReq.parseFrom(body);
				int last;
				synchronized (s.data) {
					last = lastTime(s, req.getClassId());
				}
				c.send(361, CheckClassPhotoListByTimeRes.newBuilder().setLastTime(last)
						.setIsupdate(req.getLastTime() != last).build());
			}
		});
		// 235 GetClassBatchsReq -> 236: page `page` (from 1) of items_per_page posts of the class,
		// newest first; empty past the end.
		s.handlers.put(235, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetClassBatchsReq req = GetClassBatchsReq.parseFrom(body);
				GetClassBatchsRes.Builder res = GetClassBatchsRes.newBuilder();
				synchronized (s.data) {
					List<JSONObject> list = feed(s, req.getClassId());
					int per = req.getItemsPerPage(), from = Math.max(0, (req.getPage() - 1) * per);
					for (int i = from; i < Math.min(from + per, list.size()); i++) {
						JSONObject b = list.get(i);
						JSONObject u = user(s, b.getInt("sender"));
						res.addBatchList(GetClassBatchsRes.PhotoBatch.newBuilder().setBatchId(b.getInt("id"))
								.setBatchTime(b.getInt("time")).setDescription(b.optString("desc"))
								.setSenderId(b.getInt("sender")).setSenderName(u == null ? "" : u.getString("name"))
								.setSenderIconUri(u == null ? 0 : u.optInt("icon")));
					}
				}
				c.send(236, res.build());
			}
		});
		// 226 GetBatchCommentsReq -> 227: the post's comments, oldest first.
		s.handlers.put(226, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetBatchCommentsReq req = GetBatchCommentsReq.parseFrom(body);
				GetBatchCommentsRes.Builder res = GetBatchCommentsRes.newBuilder().setBatchId(req.getBatchId());
				synchronized (s.data) {
					JSONObject b = batch(s, req.getBatchId());
					JSONArray a = b == null ? new JSONArray() : b.getJSONArray("comments");
					for (int i = 0; i < a.length(); i++) {
						JSONObject m = a.getJSONObject(i);
						JSONObject u = user(s, m.getInt("sender"));
						res.addCommentList(GetBatchCommentsRes.CommentItem.newBuilder().setCommentId(m.getInt("id"))
								.setContent(m.getString("content")).setSenderId(m.getInt("sender"))
								.setSenderName(u == null ? "" : u.getString("name")).setSendTime(m.getInt("time")));
					}
				}
				c.send(227, res.build());
			}
		});
		// 228 GetBatchPhotosReq -> 229: the post's photos with their likes and the likers' names.
		s.handlers.put(228, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetBatchPhotosReq req = GetBatchPhotosReq.parseFrom(body);
				GetBatchPhotosRes.Builder res = GetBatchPhotosRes.newBuilder().setBatchId(req.getBatchId());
				synchronized (s.data) {
					JSONObject b = batch(s, req.getBatchId());
					JSONArray a = b == null ? new JSONArray() : b.getJSONArray("photos");
					for (int i = 0; i < a.length(); i++) {
						JSONObject p = a.getJSONObject(i);
						JSONArray ps = p.getJSONArray("praisers");
						GetBatchPhotosRes.PhotoInfo.Builder info = GetBatchPhotosRes.PhotoInfo.newBuilder()
								.setPhotoid(p.getInt("photo")).setPraiseCount(ps.length()).setSendTime(p.getInt("time"));
						for (int k = 0; k < ps.length(); k++) {
							JSONObject u = user(s, ps.getInt(k));
							info.addPraiserList(GetBatchPhotosRes.PhotoInfo.Praiser.newBuilder().setPraiserId(ps.getInt(k))
									.setPraiserName(u == null ? "" : u.getString("name")));
						}
						res.addPhotoList(info);
					}
				}
				c.send(229, res.build());
			}
		});
		// 212 CommentPhotoReq -> 213: adds the user's comment to the post; its id and time go back.
		s.handlers.put(212, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				CommentPhotoReq req = CommentPhotoReq.parseFrom(body);
				CommentPhotoRes.Builder res = CommentPhotoRes.newBuilder().setBatchId(req.getBatchId()).setResult(false);
				synchronized (s.data) {
					JSONObject b = batch(s, req.getBatchId());
					if (b != null && c.userId != 0 && req.getContent().trim().length() > 0) {
						int id = next(s, "commentSeq", 700), now = now();
						b.getJSONArray("comments").put(new JSONObject().put("id", id).put("sender", c.userId)
								.put("content", req.getContent()).put("time", now));
						res.setResult(true).setCommentId(id).setCommentTime(now);
					}
				}
				c.send(213, res.build());
			}
		});
		// 218 DeleteBatchReq -> 219: removes the post with its photos and comments, only for its author.
		s.handlers.put(218, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				DeleteBatchReq req = DeleteBatchReq.parseFrom(body);
				boolean ok = false;
				synchronized (s.data) {
					JSONArray a = batches(s);
					for (int i = a.length() - 1; i >= 0; i--) {
						JSONObject b = a.getJSONObject(i);
						if (b.getInt("id") == req.getBatchId() && c.userId != 0 && b.getInt("sender") == c.userId) {
							a.remove(i);
							touch(s, b.getInt("class"));
							ok = true;
						}
					}
				}
				c.send(219, DeleteBatchRes.newBuilder().setResult(ok).setBatchId(req.getBatchId()).build());
			}
		});
		// 293 PraisePhotoReq -> 294: the user likes a feed photo, once; a second like is refused.
		s.handlers.put(293, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				PraisePhotoReq req = PraisePhotoReq.parseFrom(body);
				boolean ok = false;
				synchronized (s.data) {
					JSONObject p = photo(s, req.getPhotoId());
					if (p != null && c.userId != 0 && !contains(p.getJSONArray("praisers"), c.userId)) {
						p.getJSONArray("praisers").put(c.userId);
						ok = true;
					}
				}
				c.send(294, PraisePhotoRes.newBuilder().setResult(ok).setPhotoId(req.getPhotoId()).build());
			}
		});
		// 259 GetPraiseCountReq -> 260: likes the user gave (praise_count) and likes on the user's
		// posts (be_praised_count).
		s.handlers.put(259, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetPraiseCountReq req = GetPraiseCountReq.parseFrom(body);
				int given = 0, got = 0;
				synchronized (s.data) {
					JSONArray a = batches(s);
					for (int i = 0; i < a.length(); i++) {
						JSONObject b = a.getJSONObject(i);
						JSONArray ps = b.getJSONArray("photos");
						for (int k = 0; k < ps.length(); k++) {
							JSONArray praisers = ps.getJSONObject(k).getJSONArray("praisers");
							given += contains(praisers, req.getUserId()) ? 1 : 0;
							got += b.getInt("sender") == req.getUserId() ? praisers.length() : 0;
						}
					}
				}
				c.send(260, GetPraiseCountRes.newBuilder().setPraiseCount(given).setBePraisedCount(got).build());
			}
		});
		// 323 UploadPortraitReq -> 324: the user's icon becomes that stored photo; the user's class
		// groups are pushed again, as the user's mark follows the icon.
		s.handlers.put(323, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				UploadPortraitReq req = UploadPortraitReq.parseFrom(body);
				boolean ok;
				synchronized (s.data) {
					JSONObject u = user(s, c.userId);
					ok = u != null && s.http.files.containsKey(req.getPhotoId());
					if (ok) {
						u.put("icon", req.getPhotoId());
					}
				}
				c.send(324, UploadPortraitRes.newBuilder().setResult(ok).build());
				if (ok) {
					ContactHandlers.notifyUserGroups(s, c.userId);
				}
			}
		});
	}

	/**
	 * A class photo whose upload completed: joins the user's post serverBatchId when there is one,
	 * else starts a new post in the class with that description. Returns the post's id (the server
	 * batch id the client keeps), or 0 when the user is not in that class.
	 */
	static int addPhoto(StubServer s, int userId, int classId, int serverBatchId, String desc, int photoId)
			throws Exception {
		synchronized (s.data) {
			JSONObject u = user(s, userId);
			if (u == null || !contains(u.getJSONArray("classes"), classId)) {
				return 0;
			}
			JSONObject b = batch(s, serverBatchId);
			int now = now();
			if (b == null || b.getInt("sender") != userId || b.getInt("class") != classId) {
				b = new JSONObject().put("id", next(s, "batchSeq", 600)).put("class", classId).put("sender", userId)
						.put("time", now).put("desc", desc == null ? "" : desc).put("photos", new JSONArray())
						.put("comments", new JSONArray());
				batches(s).put(b);
			}
			b.getJSONArray("photos").put(new JSONObject().put("photo", photoId).put("time", now)
					.put("praisers", new JSONArray()));
			touch(s, classId);
			return b.getInt("id");
		}
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	static JSONObject user(StubServer s, int id) throws Exception {
		return AccountHandlers.find(s.data.getJSONArray("users"), "id", id);
	}

	/** The class {"id", "name"} in whichever kindergarten holds it. */
	private static JSONObject classOf(StubServer s, int id) throws Exception {
		JSONArray ks = s.data.getJSONArray("kindergartens");
		for (int i = 0; i < ks.length(); i++) {
			JSONObject cl = AccountHandlers.find(ks.getJSONObject(i).getJSONArray("classes"), "id", id);
			if (cl != null) {
				return cl;
			}
		}
		return null;
	}

	private static JSONArray batches(StubServer s) throws Exception {
		JSONArray a = s.data.optJSONArray("batches");
		if (a == null) {
			s.data.put("batches", a = new JSONArray());
		}
		return a;
	}

	private static JSONObject batch(StubServer s, int id) throws Exception {
		return id == 0 ? null : AccountHandlers.find(batches(s), "id", id);
	}

	/** The feed photo with that resource id (the newest post's, should one be in two posts). */
	private static JSONObject photo(StubServer s, int id) throws Exception {
		JSONArray a = batches(s);
		for (int i = a.length() - 1; i >= 0; i--) {
			JSONObject p = AccountHandlers.find(a.getJSONObject(i).getJSONArray("photos"), "photo", id);
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	/** The class's posts, newest first. */
	private static List<JSONObject> feed(StubServer s, int classId) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = batches(s);
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getInt("class") == classId) {
				list.add(a.getJSONObject(i));
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				int d = y.optInt("time") - x.optInt("time");
				return d != 0 ? d : y.optInt("id") - x.optInt("id");
			}
		});
		return list;
	}

	/** The class feed's last change: its newest post or its last deletion, whichever is later. */
	private static int lastTime(StubServer s, int classId) throws Exception {
		List<JSONObject> list = feed(s, classId);
		JSONObject times = s.data.optJSONObject("feedTimes");
		int t = times == null ? 0 : times.optInt(String.valueOf(classId));
		return Math.max(t, list.isEmpty() ? 0 : list.get(0).getInt("time"));
	}

	/** Marks a change of the class feed, always later than the one before. */
	private static void touch(StubServer s, int classId) throws Exception {
		JSONObject times = s.data.optJSONObject("feedTimes");
		if (times == null) {
			s.data.put("feedTimes", times = new JSONObject());
		}
		times.put(String.valueOf(classId), Math.max(now(), lastTime(s, classId) + 1));
	}

	/** The next id of a sequence: above every id used so far (also of removed items) and above base. */
	private static int next(StubServer s, String key, int base) throws Exception {
		int id = Math.max(base, s.data.optInt(key));
		JSONArray a = batches(s);
		for (int i = 0; i < a.length(); i++) {
			JSONObject b = a.getJSONObject(i);
			JSONArray items = key.equals("batchSeq") ? new JSONArray().put(b) : b.getJSONArray("comments");
			for (int k = 0; k < items.length(); k++) {
				id = Math.max(id, items.getJSONObject(k).getInt("id"));
			}
		}
		s.data.put(key, ++id);
		return id;
	}

	private static boolean contains(JSONArray a, int value) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (a.getInt(i) == value) {
				return true;
			}
		}
		return false;
	}
}
