/*
 * Stand-in server (see StubServer): its HTTP side. GET <base><id> serves a stored file (uploads and
 * the seed's files), <id>.html a news or channel page; POST <base> takes a multipart upload
 * (content_id, r_format, fils[]) and answers {"content_id":..,"resource_id":..}; /version answers
 * the app's version check and /report takes crash reports.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpFiles {
	/** Stored files by resource id. */
	public final Map<Integer, byte[]> files = new ConcurrentHashMap<Integer, byte[]>();
	/** Pages by id, served as <id>.html. */
	public final Map<String, String> pages = new ConcurrentHashMap<String, String>();
	public final List<String> reports = new CopyOnWriteArrayList<String>();
	private final StubServer server;
	private final HttpServer http;
	private int nextId = 1000;

	HttpFiles(StubServer server) throws Exception {
		this.server = server;
		JSONObject seedFiles = server.data.optJSONObject("files");
		if (seedFiles != null) {
			for (Iterator<String> it = seedFiles.keys(); it.hasNext();) {
				String id = it.next();
				File f = new File(server.data.optString("dir", "stubs/server"), seedFiles.getString(id));
				files.put(Integer.valueOf(id), Files.readAllBytes(f.toPath()));
			}
		}
		http = HttpServer.create(new InetSocketAddress(StubServer.HOST, server.httpPort), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
					reply(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		http.start();
	}

	void stop() {
		http.stop(0);
	}

	/** Base URL of a resource type, ending in "/" as the client appends the id directly. */
	public String baseUrl(int type) {
		return "http://" + StubServer.HOST + ":" + server.httpPort + "/res/" + type + "/";
	}

	public synchronized int store(byte[] bytes) {
		int id = nextId++;
		files.put(id, bytes);
		return id;
	}

	private void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		byte[] body = readAll(ex.getRequestBody());
		if (path.equals("/version")) {
			JSONObject v = server.data.getJSONObject("version");
			String text = "versionCode=" + v.getInt("versionCode") + "\nversionName=" + v.getString("versionName")
					+ "\nurl=" + v.getString("url") + "\n";
			reply(ex, 200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/report")) {
			reports.add(new String(body, StandardCharsets.UTF_8));
			reply(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/res/") && ex.getRequestMethod().equals("POST")) {
			Map<String, byte[]> parts = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), body);
			int id = store(parts.get("fils[]"));
			JSONObject res = new JSONObject();
			res.put("content_id", new String(parts.get("content_id"), StandardCharsets.UTF_8));
			res.put("resource_id", String.valueOf(id));
			reply(ex, 200, "application/json", res.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/res/")) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (name.endsWith(".html")) {
				String page = pages.get(name.substring(0, name.length() - 5));
				if (page == null) {
					reply(ex, 404, "text/plain", new byte[0]);
				} else {
					reply(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			byte[] file = name.matches("\\d+") ? files.get(Integer.valueOf(name)) : null;
			if (file == null) {
				reply(ex, 404, "text/plain", new byte[0]);
			} else {
				reply(ex, 200, "application/octet-stream", file);
			}
		} else {
			reply(ex, 404, "text/plain", new byte[0]);
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
