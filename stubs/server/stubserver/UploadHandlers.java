/*
 * Stand-in server (see StubServer): file uploads. 416 PublishPhotoReq on the main socket opens a
 * publish named by its bnonce and points the client at the upload socket; there 419 UploadFileReq
 * opens one file (fnonce) of a publish, 418 TransFileData pieces fill it bulk by bulk, and 421
 * CheckBulkReq checks a bulk's MD5: 422 for a bulk before the last, 414 NotifyTransComplete with the
 * stored file's id (HttpFiles, so GET <base><id> serves it for every resource type) for the last.
 * Other areas learn of completed uploads through onComplete (class photos become posts).
 */
package stubserver;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import com.evtenor.protocol.HfProtocol.CheckBulkReq;
import com.evtenor.protocol.HfProtocol.CheckBulkRes;
import com.evtenor.protocol.HfProtocol.NotifyTransComplete;
import com.evtenor.protocol.HfProtocol.NotifyTransStatus;
import com.evtenor.protocol.HfProtocol.PublishPhotoReq;
import com.evtenor.protocol.HfProtocol.PublishPhotoRes;
import com.evtenor.protocol.HfProtocol.TransFileData;
import com.evtenor.protocol.HfProtocol.UploadFileReq;
import com.evtenor.protocol.HfProtocol.UploadFileRes;

class UploadHandlers {
	/** Bytes per bulk; pieces within a bulk are at most 5 KiB (client side). */
	static final int BULK_SIZE = 64 * 1024;
	/** UploadFileRes.result: 1 go on, -1 unknown bnonce. */
	static final int OK = 1, NO_PUBLISH = -1;
	/** UploadFileResType of class photos, the one type whose uploads form batches. */
	static final int CLASS_PHOTO = 1;

	/** A completed upload as the other areas see it. */
	static class Upload {
		int userId, resType, classId, clientBatchId, resId;
		/** The publish's server batch id (0 for a new batch); a listener may set it (class photos). */
		int serverBatchId;
		String desc, format;
		long clientContext;
		byte[] bytes;
	}

	/** Told of each completed upload before 414 goes out. */
	interface Listener {
		void completed(StubServer s, Upload u) throws Exception;
	}

	private static final Map<StubServer, List<Listener>> LISTENERS = Collections
			.synchronizedMap(new WeakHashMap<StubServer, List<Listener>>());

	/** Adds a listener for the uploads completed on this server. */
	static void onComplete(StubServer s, Listener l) {
		synchronized (LISTENERS) {
			List<Listener> list = LISTENERS.get(s);
			if (list == null) {
				list = new ArrayList<Listener>();
				LISTENERS.put(s, list);
			}
			list.add(l);
		}
	}

	/** One publish (416): who sends what, named by its bnonce. */
	private static class Publish {
		int userId, resType, classId, clientBatchId, serverBatchId;
		String desc;
	}

	/** One file being received (419), named by its fnonce. */
	private static class Receiving {
		Publish publish;
		String bnonce, digest, format;
		long clientContext;
		byte[] data;
		/** Bulks already checked. */
		int bulks;
	}

	static void register(final StubServer s) {
		final Map<String, Publish> publishes = new ConcurrentHashMap<String, Publish>();
		final Map<String, Receiving> files = new ConcurrentHashMap<String, Receiving>();
		// 416 PublishPhotoReq -> 417 (main socket): a new bnonce, or the one sent when it is known,
		// the echoed client batch id and res type, and the upload socket's address.
		s.handlers.put(416, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				PublishPhotoReq req = PublishPhotoReq.parseFrom(body);
				String bnonce = req.hasBnonce() && publishes.containsKey(req.getBnonce()) ? req.getBnonce()
						: UUID.randomUUID().toString();
				Publish p = publishes.containsKey(bnonce) ? publishes.get(bnonce) : new Publish();
				p.userId = c.userId != 0 ? c.userId : req.getUserId();
				p.resType = req.getResType();
				p.classId = req.getClassId();
				p.clientBatchId = req.getClientBatchId();
				p.desc = req.getDesc();
				if (req.getServerBatchId() != 0) {
					p.serverBatchId = req.getServerBatchId();
				}
				publishes.put(bnonce, p);
				c.send(417, PublishPhotoRes.newBuilder().setResult(true).setResType(req.getResType())
						.setClientBatchId(req.getClientBatchId()).setBnonce(bnonce)
						.setUploadServer(PublishPhotoRes.UploadServer.newBuilder().setType(req.getResType())
								.setAddr(StubServer.HOST + ":" + s.uploadPort).setMaxConnection(1))
						.build());
			}
		});
		// 419 UploadFileReq -> 420 (upload socket): an fnonce and the bulk size; status 0/0 for a
		// new file, or the first unchecked bulk when the same file of the same publish was begun.
		s.uploadHandlers.put(419, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				UploadFileReq req = UploadFileReq.parseFrom(body);
				Publish p = publishes.get(req.getBnonce());
				UploadFileRes.Builder res = UploadFileRes.newBuilder().setClientContext(req.getClientContext())
						.setBulkSize(BULK_SIZE).setResult(p == null ? NO_PUBLISH : OK);
				if (p != null) {
					String fnonce = null;
					for (Map.Entry<String, Receiving> e : files.entrySet()) {
						Receiving r = e.getValue();
						if (r.bnonce.equals(req.getBnonce()) && r.clientContext == req.getClientContext()
								&& r.digest.equalsIgnoreCase(req.getFile().getDigest())
								&& r.data.length == req.getFile().getLength()) {
							fnonce = e.getKey();
						}
					}
					if (fnonce == null) {
						Receiving r = new Receiving();
						r.publish = p;
						r.bnonce = req.getBnonce();
						r.digest = req.getFile().getDigest();
						r.format = req.getFile().getFormat();
						r.clientContext = req.getClientContext();
						r.data = new byte[Math.max(0, req.getFile().getLength())];
						fnonce = UUID.randomUUID().toString();
						files.put(fnonce, r);
					}
					res.setResType(p.resType).setFnonce(fnonce).setStatus(
							UploadFileRes.FileStatus.newBuilder().setCurBulk(files.get(fnonce).bulks).setCurBulkPos(0));
				}
				c.send(420, res.build());
			}
		});
		// 418 TransFileData (no reply): a piece at bulk_offset within bulk bulk_id.
		s.uploadHandlers.put(418, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				TransFileData req = TransFileData.parseFrom(body);
				Receiving r = files.get(req.getFnonce());
				if (r != null) {
					long at = (long) req.getBulkId() * BULK_SIZE + req.getBulkOffset();
					byte[] d = req.getData().toByteArray();
					int n = (int) Math.max(0, Math.min(d.length, r.data.length - at));
					if (at >= 0 && n > 0) {
						System.arraycopy(d, 0, r.data, (int) at, n);
					}
				}
			}
		});
		// 421 CheckBulkReq: the MD5 of the bulk (of the whole file when bulk_size is the file's
		// length) against md5_result. A bad bulk -> 422 false; a good one -> 415 progress, then 422
		// true, or for the last bulk 414 with the stored file's id.
		s.uploadHandlers.put(421, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				CheckBulkReq req = CheckBulkReq.parseFrom(body);
				Receiving r = files.get(req.getFnonce());
				if (r == null) {
					return;
				}
				long start = req.getBulkSize() == r.data.length ? 0 : req.getBulkId() * BULK_SIZE;
				long end = start + req.getBulkSize();
				boolean ok = start >= 0 && end <= r.data.length && req.getBulkSize() > 0
						&& md5(r.data, (int) start, req.getBulkSize()).equalsIgnoreCase(req.getMd5Result());
				if (ok) {
					r.bulks = (int) (end == r.data.length ? (r.data.length + BULK_SIZE - 1) / BULK_SIZE : req.getBulkId() + 1);
					c.send(415, NotifyTransStatus.newBuilder().setResType(r.publish.resType).setFnonce(req.getFnonce())
							.setBulkId((int) req.getBulkId()).setPosition(req.getBulkSize())
							.setClientContext(r.clientContext).build());
				}
				if (ok && end == r.data.length) {
					files.remove(req.getFnonce());
					Upload u = complete(s, r);
					c.send(414, NotifyTransComplete.newBuilder().setResType(u.resType).setFnonce(req.getFnonce())
							.setServerBatchId(u.serverBatchId).setResId(u.resId).setClientBatchId(u.clientBatchId)
							.setClientContext(u.clientContext).build());
				} else {
					c.send(422, CheckBulkRes.newBuilder().setResult(ok).setResType(r.publish.resType)
							.setFnonce(req.getFnonce()).setBulkId(req.getBulkId()).setClientContext(r.clientContext)
							.build());
				}
			}
		});
	}

	/**
	 * Stores the file and tells the listeners. A class photo's batch is the one the listener names,
	 * else the publish's, else a new one named by its first photo's id; later publishes of the same
	 * bnonce keep it.
	 */
	private static Upload complete(StubServer s, Receiving r) throws Exception {
		Upload u = new Upload();
		Publish p = r.publish;
		u.bytes = r.data;
		u.resId = s.http.store(r.data);
		u.userId = p.userId;
		u.resType = p.resType;
		u.classId = p.classId;
		u.clientBatchId = p.clientBatchId;
		u.serverBatchId = p.serverBatchId;
		u.desc = p.desc;
		u.format = r.format;
		u.clientContext = r.clientContext;
		List<Listener> list;
		synchronized (LISTENERS) {
			list = LISTENERS.containsKey(s) ? new ArrayList<Listener>(LISTENERS.get(s)) : new ArrayList<Listener>();
		}
		for (Listener l : list) {
			l.completed(s, u);
		}
		if (u.resType == CLASS_PHOTO && u.serverBatchId == 0) {
			u.serverBatchId = u.resId;
		}
		p.serverBatchId = u.serverBatchId;
		return u;
	}

	static String md5(byte[] data, int off, int len) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(data, off, len);
		StringBuilder b = new StringBuilder();
		for (byte x : md.digest()) {
			b.append(String.format("%02x", x & 0xff));
		}
		return b.toString();
	}
}
