/*
 * Serves HTTP on the loopback address from one JSON data file: /mserver and /xfgc on port 8088,
 * plus a relay on port 4128 that fetches the absolute address of each request. /mserver answers
 * JSON objects of rc, rm and ro, tied to sessions kept in a map keyed by the MSESSION cookie.
 * /xfgc answers text, HTML or 404 from the same data. The two data handlers share one lock on the
 * instance, so session changes and password edits made in the loaded data happen one request at a
 * time; the relay runs outside that lock.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app talks to, which cannot be had here: the app's own server
 * ("MServer", under /mserver, the app's url setting), the xfgc servlets (NoLoadUrl, xfgcImg,
 * AudioPlay, VideoParse) on port 8088, and the agent proxy on port 4128. It works from the data
 * file stubs/server-data.json: passwords are checked, one party asks an auth code drawn as a PNG,
 * sessions end on logout, member-only apps refuse guests, guest-only apps are left out for members,
 * records are paged, password changes stick until the server stops, and each party has its client
 * version for the update check.
 *
 * Start: mvn -q compile exec:java [-Dexec.args=DATA_FILE]
 */
public class StubServer {

	public static final int PORT = 8088;
	public static final int PROXY_PORT = 4128;
	public static final String SESSION_COOKIE = "MSESSION";

	private static StubServer running;

	private final JSONObject data;
	private final String base;
	private final Map<String, Map<String, Object>> sessions = new HashMap<String, Map<String, Object>>();
	private final Random random = new Random();

	private StubServer(JSONObject data) {
		this.data = data;
		this.base = "http://" + System.getProperty("mclient.host", "127.0.0.1") + ":" + PORT;
	}

	/**
	 * Starts the server once per JVM; a server already listening on the port is left to serve.
	 */
	public static synchronized void start(String dataFile) throws Exception {
		if (running != null) {
			return;
		}
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		StubServer stub = new StubServer(data);
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			server.createContext("/mserver/", stub.handler("mserver"));
			server.createContext("/xfgc/", stub.handler("xfgc"));
			server.start();
			HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PROXY_PORT), 0);
			proxy.createContext("/", stub.handler("proxy"));
			proxy.start();
		} catch (BindException e) {
			System.out.println("stub server: port in use, a stub server is already running");
		}
		running = stub;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "stubs/server-data.json");
		System.out.println("stub server on 127.0.0.1:" + PORT + " (proxy " + PROXY_PORT + ")");
		Thread.currentThread().join();
	}

	private HttpHandler handler(final String part) {
		return new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					if (part.equals("proxy")) {
						proxy(exchange);
					} else {
						synchronized (StubServer.this) {
							if (part.equals("mserver")) {
								mserver(exchange);
							} else {
								xfgc(exchange);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					exchange.close();
				}
			}
		};
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void sendText(HttpExchange exchange, String text) throws Exception {
		send(exchange, 200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Query string and form body parameters. */
	private static Map<String, String> params(HttpExchange exchange) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
		// Query and body are joined with '&', so a body key overwrites a query key of the same
		// name, and parts with no name or no '=' are dropped. Reading the body uses it up, which
		// is why mserver calls this only on the version path, before it would read the body
		// itself.
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	// ---------------------------------------------------------------- MServer

	private void mserver(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/mserver/download/mclient.apk")) {
			send(exchange, 200, "application/vnd.android.package-archive", data.getString("download").getBytes(StandardCharsets.UTF_8));
			return;
		}
		String action = path.substring(path.lastIndexOf('/') + 1);
		if (action.equals("version")) {
			JSONObject party = data.getJSONObject("parties").optJSONObject(params(exchange).get("partyId"));
			if (party == null) {
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			sendText(exchange, new JSONObject().put("version", party.getString("version"))
					.put("url", base + "/mserver/download/mclient.apk").toString());
			return;
		}
		String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
		JSONObject params = body.length() > 0 ? new JSONObject(body) : new JSONObject();
		String sessionId = sessionId(exchange);
		Map<String, Object> session = sessionId == null ? null : sessions.get(sessionId);
		if (action.equals("authcode")) {
			if (session == null) {
				sessionId = newSession(exchange);
				session = sessions.get(sessionId);
			}
			String code = String.format("%04d", random.nextInt(10000));
			session.put("authCode", code);
			send(exchange, 200, "image/png", drawCode(code));
			return;
		}
		JSONObject answer;
		if (action.equals("login")) {
			answer = login(exchange, params, session);
		} else if (session == null || session.get("userId") == null) {
			answer = answer(3, "会话已结束，请重新登录", null);
		} else {
			answer = sessionAction(action, params, session, sessionId);
		}
		send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject answer(int code, String message, Object object) throws Exception {
		return new JSONObject().put("rc", code).put("rm", message).put("ro", object == null ? JSONObject.NULL : object);
	}

	private String sessionId(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.containsKey(pair[1])) {
					return pair[1];
				}
			}
		}
		return null;
	}

	private String newSession(HttpExchange exchange) {
		String id = UUID.randomUUID().toString();
		sessions.put(id, new HashMap<String, Object>());
		exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/");
		return id;
	}

	private JSONObject login(HttpExchange exchange, JSONObject params, Map<String, Object> session) throws Exception {
		JSONObject party = data.getJSONObject("parties").optJSONObject(params.optString("partyId"));
		if (party == null) {
			return answer(1, "会员不存在", null);
		}
		JSONObject user = party.getJSONObject("users").optJSONObject(params.optString("userId"));
		if (user == null || !user.getString("password").equals(params.optString("password"))) {
			return answer(1, "用户名或密码错误", null);
		}
		if (party.getBoolean("authCode")) {
			String authCode = params.optString("authCode");
			if (authCode.length() == 0) {
				return answer(0, "", new JSONObject().put("nck", "1"));
			}
			if (session == null || !authCode.equals(session.get("authCode"))) {
				return answer(1, "授权码错误", null);
			}
		}
		Map<String, Object> newSession = sessions.get(newSession(exchange));
		newSession.put("partyId", params.optString("partyId"));
		newSession.put("userId", params.optString("userId"));
		newSession.put("member", user.getBoolean("member"));
		JSONArray apps = new JSONArray();
		for (int i = 0; i < data.getJSONArray("apps").length(); i++) {
			JSONObject app = data.getJSONArray("apps").getJSONObject(i);
			if (!(app.optBoolean("guest") && user.getBoolean("member"))) {
				apps.put(app);
			}
		}
		return answer(0, "", new JSONObject().put("app", apps).put("sct", data.getJSONArray("shortcuts"))
				.put("ldt", data.getString("ldt")));
	}

	private JSONObject sessionAction(String action, JSONObject params, Map<String, Object> session, String sessionId) throws Exception {
		if (action.equals("logout")) {
			sessions.remove(sessionId);
			return answer(0, "", null);
		} else if (action.equals("appmenu") || action.equals("submenu")) {
			String id = params.optString("id");
			if (action.equals("appmenu")) {
				JSONArray apps = data.getJSONArray("apps");
				for (int i = 0; i < apps.length(); i++) {
					JSONObject app = apps.getJSONObject(i);
					if (app.getString("id").equals(id) && app.optBoolean("member") && !(Boolean) session.get("member")) {
						return answer(4, "需要登录", null);
					}
				}
			}
			JSONArray menu = data.getJSONObject("menus").optJSONArray(id);
			return answer(0, "", menu == null ? new JSONArray() : menu);
		} else if (action.equals("listsize")) {
			return answer(0, "", String.valueOf(records(params).length()));
		} else if (action.equals("listdata")) {
			JSONArray records = records(params);
			int size = data.getInt("pageSize");
			int page = params.optInt("page", 1);
			// Pages are counted by ceiling division, with at least one page. With a page size of
			// 5, 7 records give (7 + 4) / 5 = 2 pages, and page 2 lists indices 5 and 6. No
			// records give one empty page, and any other page number is refused.
			int pages = Math.max(1, (records.length() + size - 1) / size);
			if (page < 1 || page > pages) {
				return answer(1, "指定页不存在", null);
			}
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(records.length(), page * size); i++) {
				list.put(records.get(i));
			}
			return answer(0, "", new JSONObject().put("rl", list).put("tp", pages));
		} else if (action.equals("modifypwd")) {
			JSONObject user = data.getJSONObject("parties").getJSONObject((String) session.get("partyId"))
					.getJSONObject("users").getJSONObject((String) session.get("userId"));
			if (!user.getString("password").equals(params.optString("opwd"))) {
				return answer(1, "原密码错误", null);
			}
			user.put("password", params.optString("npwd"));
			return answer(0, "", null);
		} else if (action.equals("logininfo")) {
			session.put("loginInfo", params.toString());
			return answer(0, "", null);
		}
		return answer(1, "未知请求: " + action, null);
	}

	private JSONArray records(JSONObject params) throws Exception {
		JSONArray records = data.getJSONObject("records").optJSONArray(params.optString("dto"));
		return records == null ? new JSONArray() : records;
	}

	/** Draws the digits as seven-segment bars, no fonts needed. */
	private static byte[] drawCode(String code) throws Exception {
		// segments a..g as rectangles (x, y, width, height) in a 12 x 20 cell
		int[][] bars = { { 2, 0, 8, 2 }, { 10, 2, 2, 7 }, { 10, 11, 2, 7 }, { 2, 18, 8, 2 }, { 0, 11, 2, 7 }, { 0, 2, 2, 7 }, { 2, 9, 8, 2 } };
		String[] digits = { "abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg" };
		BufferedImage image = new BufferedImage(code.length() * 16 + 4, 24, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(new java.awt.Color(0x20, 0x40, 0x90));
		for (int i = 0; i < code.length(); i++) {
			for (char segment : digits[code.charAt(i) - '0'].toCharArray()) {
				int[] bar = bars[segment - 'a'];
				g.fillRect(4 + i * 16 + bar[0], 2 + bar[1], bar[2], bar[3]);
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- xfgc servlets

	private void xfgc(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange);
		if (path.equals("/xfgc/servlet/NoLoadUrl")) {
			sendText(exchange, data.getString("noLoad"));
		} else if (path.equals("/xfgc/servlet/xfgcImg")) {
			sendText(exchange, new JSONObject().put("img", data.getJSONArray("carousel").toString()).toString());
		} else if (path.equals("/xfgc/AudioPlay")) {
			String site = params.get("webSit");
			if ("2".equals(params.get("type"))) {
				// an error report: "00000" when the site is one the server has a script for
				sendText(exchange, data.getJSONObject("scripts").has(site) ? "00000" : "10001");
			} else {
				sendText(exchange, data.getJSONObject("scripts").optString(site));
			}
		} else if (path.equals("/xfgc/VideoParse")) {
			String file = data.getJSONObject("videos").optString(params.get("url"));
			sendText(exchange, file.length() == 0 ? "" : base + "/xfgc/video/" + file);
		} else if (path.startsWith("/xfgc/page/")) {
			String page = data.getJSONObject("pages").optString(path.substring("/xfgc/page/".length()));
			send(exchange, page.length() == 0 ? 404 : 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	// ---------------------------------------------------------------- agent proxy

	/** Fetches the absolute address of a proxy request and relays the answer. */
	private void proxy(HttpExchange exchange) throws Exception {
		URL target = exchange.getRequestURI().toURL();
		HttpURLConnection conn = (HttpURLConnection) target.openConnection(Proxy.NO_PROXY);
		conn.setConnectTimeout(5000);
		int status = conn.getResponseCode();
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		byte[] body = in == null ? new byte[0] : read(in);
		send(exchange, status, String.valueOf(conn.getContentType()), body);
	}
}
