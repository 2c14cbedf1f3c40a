/*
 * Stand-in server (see StubServer): the baby album ("pictorial") of each parent, seed key
 * "pictorial": {"<user id>": [{"photo": resource id, "time": seconds, "comment": .., "mark": ..}]},
 * shown by year and month. A photo's mark grows with each change of its comment; the list and
 * month marks are taken from what the reply carries, so they change exactly when it does.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evtenor.protocol.HfProtocol.CommentPictorialPhotoReq;
import com.evtenor.protocol.HfProtocol.CommentPictorialPhotoRes;
import com.evtenor.protocol.HfProtocol.DeletePhotoFromPictorialReq;
import com.evtenor.protocol.HfProtocol.DeletePhotoFromPictorialRes;
import com.evtenor.protocol.HfProtocol.GetPictorialMonthListReq;
import com.evtenor.protocol.HfProtocol.GetPictorialMonthListRes;
import com.evtenor.protocol.HfProtocol.GetPictorialMonthPhotosReq;
import com.evtenor.protocol.HfProtocol.GetPictorialMonthPhotosRes;
import com.evtenor.protocol.HfProtocol.GetPictorialPhotoInfoReq;
import com.evtenor.protocol.HfProtocol.GetPictorialPhotoInfoRes;
import com.evtenor.protocol.HfProtocol.SavePhotoToPictorialReq;
import com.evtenor.protocol.HfProtocol.SavePhotoToPictorialRes;

class BabyHandlers {
	/** SavePhotoToPictorialRes.error_no: 1 no such stored photo, 2 already in the album. */
	static final int ERR_NO_PHOTO = 1, ERR_SAVED = 2;

	static void register(final StubServer s) {
		// 251 GetPictorialMonthListReq -> 252: the months of the year that hold photos, each with its
		// newest photo as cover.
		s.handlers.put(251, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetPictorialMonthListReq req = GetPictorialMonthListReq.parseFrom(body);
				GetPictorialMonthListRes.Builder res = GetPictorialMonthListRes.newBuilder().setYear(req.getYear());
				synchronized (s.data) {
					Map<Integer, JSONObject> covers = new TreeMap<Integer, JSONObject>();
					for (JSONObject p : photos(s, c.userId, req.getYear(), 0)) {
						JSONObject cover = covers.get(month(p)[1]);
						if (cover == null || p.getLong("time") >= cover.getLong("time")) {
							covers.put(month(p)[1], p);
						}
					}
					for (Map.Entry<Integer, JSONObject> e : covers.entrySet()) {
						res.addMonthList(GetPictorialMonthListRes.Month.newBuilder().setMonth(e.getKey())
								.setCoverPhotoId(e.getValue().getInt("photo")));
					}
				}
				int mark = mark(c.userId + "/" + res.getYear() + res.getMonthListList());
				c.send(252, res.setListMark(mark).setIsUpdate(req.getListMark() != mark).build());
			}
		});
		// 253 GetPictorialMonthPhotosReq -> 254: the month's photos (id and mark), oldest first.
		s.handlers.put(253, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetPictorialMonthPhotosReq req = GetPictorialMonthPhotosReq.parseFrom(body);
				GetPictorialMonthPhotosRes.Builder res = GetPictorialMonthPhotosRes.newBuilder().setYear(req.getYear())
						.setMonth(req.getMonth());
				synchronized (s.data) {
					for (JSONObject p : photos(s, c.userId, req.getYear(), req.getMonth())) {
						res.addPhotoList(GetPictorialMonthPhotosRes.Photo.newBuilder().setPhotoId(p.getInt("photo"))
								.setPhotoMark(p.getInt("mark")));
					}
				}
				int mark = mark(c.userId + "/" + req.getYear() + "/" + req.getMonth() + res.getPhotoListList());
				c.send(254, res.setIsUpdate(req.getMonthMark() != mark).build());
			}
		});
		// 255 GetPictorialPhotoInfoReq -> 256: comment, time and size of one album photo, when the
		// client's mark is not the photo's.
		s.handlers.put(255, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				GetPictorialPhotoInfoReq req = GetPictorialPhotoInfoReq.parseFrom(body);
				GetPictorialPhotoInfoRes.Builder res = GetPictorialPhotoInfoRes.newBuilder().setPhotoId(req.getPhotoId());
				synchronized (s.data) {
					JSONObject p = AccountHandlers.find(album(s, c.userId), "photo", req.getPhotoId());
					res.setIsupdate(p != null && p.getInt("mark") != req.getPhotoMark());
					if (res.getIsupdate()) {
						res.setPhotoMark(p.getInt("mark")).setComment(p.optString("comment"))
								.setPhotoTime(p.getInt("time"));
					}
				}
				BufferedImage im = res.getIsupdate() ? image(s.http.files.get(req.getPhotoId())) : null;
				if (im != null) {
					res.setPhotoWidth(im.getWidth()).setPhotoHeight(im.getHeight());
				}
				c.send(256, res.build());
			}
		});
		// 362 DeletePhotoFromPictorialReq -> 363: takes the photo out of the album; contextid echoed.
		s.handlers.put(362, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				DeletePhotoFromPictorialReq req = DeletePhotoFromPictorialReq.parseFrom(body);
				boolean ok = false;
				synchronized (s.data) {
					JSONArray a = album(s, c.userId);
					for (int i = a.length() - 1; i >= 0; i--) {
						if (a.getJSONObject(i).getInt("photo") == req.getPhotoUri()) {
							a.remove(i);
							ok = true;
						}
					}
				}
				c.send(363, DeletePhotoFromPictorialRes.newBuilder().setResult(ok).setContextid(req.getContextid()).build());
			}
		});
		// 214 CommentPictorialPhotoReq -> 215: new description of an album photo (its mark grows).
		s.handlers.put(214, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				CommentPictorialPhotoReq req = CommentPictorialPhotoReq.parseFrom(body);
				boolean ok;
				synchronized (s.data) {
					JSONObject p = AccountHandlers.find(album(s, c.userId), "photo", req.getPhotoId());
					ok = p != null;
					if (ok) {
						p.put("comment", req.getComment()).put("mark", p.getInt("mark") + 1);
					}
				}
				c.send(215, CommentPictorialPhotoRes.newBuilder().setResult(ok).setPhotoId(req.getPhotoId()).build());
			}
		});
		// 301 SavePhotoToPictorialReq -> 302: puts a stored photo into the user's album, in the month
		// it is saved in; error_no 2 when it is there already.
		s.handlers.put(301, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				SavePhotoToPictorialReq req = SavePhotoToPictorialReq.parseFrom(body);
				SavePhotoToPictorialRes.Builder res = SavePhotoToPictorialRes.newBuilder().setPhotoId(req.getPhotoId())
						.setResult(false);
				synchronized (s.data) {
					JSONArray a = album(s, c.userId);
					if (c.userId == 0 || !s.http.files.containsKey(req.getPhotoId())) {
						res.setErrorNo(ERR_NO_PHOTO);
					} else if (AccountHandlers.find(a, "photo", req.getPhotoId()) != null) {
						res.setErrorNo(ERR_SAVED);
					} else {
						a.put(new JSONObject().put("photo", req.getPhotoId()).put("time", System.currentTimeMillis() / 1000)
								.put("comment", req.getComment()).put("mark", 1));
						res.setResult(true);
					}
				}
				c.send(302, res.build());
			}
		});
	}

	/** The user's album, created empty on first use. */
	private static JSONArray album(StubServer s, int userId) throws Exception {
		JSONObject all = s.data.optJSONObject("pictorial");
		if (all == null) {
			s.data.put("pictorial", all = new JSONObject());
		}
		JSONArray a = all.optJSONArray(String.valueOf(userId));
		if (a == null) {
			all.put(String.valueOf(userId), a = new JSONArray());
		}
		return a;
	}

	/** The user's photos of that year (and month, unless 0), oldest first. */
	private static List<JSONObject> photos(StubServer s, int userId, int year, int month) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = album(s, userId);
		for (int i = 0; i < a.length(); i++) {
			JSONObject p = a.getJSONObject(i);
			if (month(p)[0] == year && (month == 0 || month(p)[1] == month)) {
				int at = list.size();
				while (at > 0 && list.get(at - 1).getLong("time") > p.getLong("time")) {
					at--;
				}
				list.add(at, p);
			}
		}
		return list;
	}

	/** Year and month (1-12) of the photo's time, in local time as the client counts them. */
	private static int[] month(JSONObject p) throws Exception {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(p.getLong("time") * 1000);
		return new int[] { cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1 };
	}

	/** A mark for a reply's content, never 0 (0 is what the client sends when it has none). */
	private static int mark(String content) {
		int h = content.hashCode() & 0x7fffffff;
		return h == 0 ? 1 : h;
	}

	private static BufferedImage image(byte[] bytes) {
		try {
			return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (Exception e) {
			return null;
		}
	}
}
