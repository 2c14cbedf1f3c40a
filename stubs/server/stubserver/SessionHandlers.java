/* Stand-in server (see StubServer): connection, auth, heartbeat and resource URLs. */
package stubserver;

import com.evtenor.protocol.HfProtocol.AuthReq;
import com.evtenor.protocol.HfProtocol.AuthRes;
import com.evtenor.protocol.HfProtocol.HeartbeatRes;
import com.evtenor.protocol.HfProtocol.UpdateResourceReq;
import com.evtenor.protocol.HfProtocol.UpdateResourceRes;

class SessionHandlers {
	/** Resource types 1-15 (ResUrlType): odd ones are uploads (PUT), even ones and 15 downloads. */
	static final int MAX_RES_TYPE = 15;

	static void register(final StubServer s) {
		// 202 AuthReq -> 203 AuthRes: true only for the key this connection was given.
		s.handlers.put(202, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				AuthReq req = AuthReq.parseFrom(body);
				c.authed = c.authKey.equals(req.getAuthValue());
				c.send(203, AuthRes.newBuilder().setResult(c.authed).build());
			}
		});
		// 267 HeartbeatReq (no body) -> 268.
		s.handlers.put(267, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) {
				c.send(268, HeartbeatRes.newBuilder().build());
			}
		});
		// 319 UpdateResourceReq -> 320 with the base URL of that type on the HTTP server.
		s.handlers.put(319, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) throws Exception {
				UpdateResourceReq req = UpdateResourceReq.parseFrom(body);
				int type = req.getResourceType();
				boolean known = type >= 1 && type <= MAX_RES_TYPE;
				UpdateResourceRes.Builder res = UpdateResourceRes.newBuilder().setType(type)
						.setIsupdate(known && req.getResourceMark() != 1);
				if (known) {
					res.setKey(String.valueOf(type)).setMark(1).setResource(s.http.baseUrl(type));
				}
				c.send(320, res.build());
			}
		});
	}
}
