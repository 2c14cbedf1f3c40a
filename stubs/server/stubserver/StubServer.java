/*
 * Stand-in for the app's socket server, which can't be had: a small working replacement that
 * speaks the same protocol (8-byte little-endian header: cmd, total length, session id; then one
 * HfProtocol message), keeps its state in memory, starts from the seed data in seed.json and
 * serves uploaded and seeded files over its own HTTP server. Main socket on the hf_config port,
 * HTTP on port+1, upload socket on port+2, all on 127.0.0.1.
 */
package stubserver;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import com.google.protobuf.MessageLite;

public class StubServer {
	/** One request handler: the connection it came on and the request body. */
	public interface Handler {
		void handle(Conn conn, byte[] body) throws Exception;
	}

	public static final String HOST = "127.0.0.1";

	public final int port;
	public final int httpPort;
	public final int uploadPort;
	/** Seed data, changed in place as requests change the state. */
	public final JSONObject data;
	public final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
	public final Map<Integer, Handler> uploadHandlers = new HashMap<Integer, Handler>();
	public final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
	/** Every request code received, in order. */
	public final List<Integer> received = new CopyOnWriteArrayList<Integer>();
	public final HttpFiles http;

	private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
	private volatile boolean running = true;

	public StubServer(int port, JSONObject data) throws Exception {
		this.port = port;
		this.httpPort = port + 1;
		this.uploadPort = port + 2;
		this.data = data;
		http = new HttpFiles(this);
		SessionHandlers.register(this);
		AccountHandlers.register(this);
		BabyHandlers.register(this);
		CardHandlers.register(this);
		ContactHandlers.register(this);
		ChatHandlers.register(this);
		UploadHandlers.register(this);
		ClassHandlers.register(this);
		listen(port, false);
		listen(uploadPort, true);
	}

	/** Starts a server on the hf_config port with a fresh copy of the seed data. */
	public static StubServer start(File projectDir) throws Exception {
		Properties config = new Properties();
		InputStream in = new FileInputStream(new File(projectDir, "src/main/res/raw/hf_config"));
		config.load(in);
		in.close();
		String seed = new String(Files.readAllBytes(new File(projectDir, "stubs/server/seed.json").toPath()),
				StandardCharsets.UTF_8);
		return new StubServer(Integer.parseInt(config.getProperty("default_svr_port")), new JSONObject(seed));
	}

	public static void main(String[] args) throws Exception {
		StubServer server = start(new File(args.length > 0 ? args[0] : "."));
		System.out.println("stub server on " + HOST + ":" + server.port + " (http " + server.httpPort
				+ ", upload " + server.uploadPort + ")");
		Thread.currentThread().join();
	}

	public void stop() {
		running = false;
		for (ServerSocket s : listeners) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		for (Conn c : conns) {
			c.close();
		}
		http.stop();
	}

	private void listen(int p, final boolean upload) throws IOException {
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new java.net.InetSocketAddress(InetAddress.getByName(HOST), p));
		listeners.add(ss);
		Thread t = new Thread("stub-accept-" + p) {
			public void run() {
				while (running) {
					try {
						Conn c = new Conn(ss.accept(), upload);
						conns.add(c);
						c.start();
					} catch (IOException e) {
						if (!running) {
							return;
						}
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** The logged-in connections of a user on the main socket. */
	public List<Conn> connsOf(int userId) {
		List<Conn> out = new ArrayList<Conn>();
		for (Conn c : conns) {
			if (!c.upload && c.userId == userId) {
				out.add(c);
			}
		}
		return out;
	}

	/** Sends to every main connection of the user; false when the user is offline. */
	public boolean push(int userId, int cmd, MessageLite msg) {
		boolean sent = false;
		for (Conn c : connsOf(userId)) {
			sent |= c.send(cmd, msg);
		}
		return sent;
	}

	/** A client connection on the main or the upload socket. */
	public class Conn extends Thread {
		public final boolean upload;
		private final Socket socket;
		private final OutputStream out;
		public volatile int userId;
		public volatile boolean authed;
		public String authKey;
		public int sid;

		Conn(Socket socket, boolean upload) throws IOException {
			super("stub-conn");
			setDaemon(true);
			this.socket = socket;
			this.upload = upload;
			this.out = socket.getOutputStream();
		}

		public void run() {
			try {
				// The client waits for ConnectRes before it says anything.
				authKey = java.util.UUID.randomUUID().toString();
				sid = (int) (System.nanoTime() & 0x7fffffff);
				send(217, com.evtenor.protocol.HfProtocol.ConnectRes.newBuilder().setAuthKey(authKey).build());
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] head = new byte[8];
				while (true) {
					in.readFully(head);
					int cmd = (head[0] & 0xff) | (head[1] & 0xff) << 8;
					int len = (short) ((head[2] & 0xff) | (head[3] & 0xff) << 8);
					byte[] body = new byte[Math.max(0, len - 8)];
					in.readFully(body);
					received.add(cmd);
					Handler h = (upload ? uploadHandlers : handlers).get(cmd);
					if (h == null) {
						System.err.println("stub server: no handler for " + cmd);
						continue;
					}
					try {
						h.handle(this, body);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (EOFException e) {
			} catch (IOException e) {
			} finally {
				close();
			}
		}

		public synchronized boolean send(int cmd, MessageLite msg) {
			byte[] body = msg == null ? new byte[0] : msg.toByteArray();
			int len = body.length + 8;
			byte[] p = new byte[len];
			p[0] = (byte) cmd;
			p[1] = (byte) (cmd >> 8);
			p[2] = (byte) len;
			p[3] = (byte) (len >> 8);
			for (int i = 0; i < 4; i++) {
				p[4 + i] = (byte) (sid >> (8 * i));
			}
			System.arraycopy(body, 0, p, 8, body.length);
			try {
				out.write(p);
				out.flush();
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		public void close() {
			conns.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
