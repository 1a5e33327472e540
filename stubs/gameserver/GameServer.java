/*
 * Stand-in for the game's server (Config.DOMAIN, WEB_DOMAIN and PUSH_DOMAIN): a small HTTP server
 * (JDK com.sun.net.httpserver) on 127.0.0.1, ephemeral port, answering the paths the SDK's jobs
 * call. Answers are JSON {"code","message","data"} with HTTP 200 and code "00000000"; a refusal is
 * HTTP 400 {"code":"00000008","message":...}. Pages (index.php, moregame.php, adpage.php) are tiny
 * HTML; /apk/<name> is a file for ApkDownloadService.
 *
 * State, all in memory: users (SDO accounts from the session id the SDO stand-in issues
 * "sdo.<hex>.<account>", UC users one per UC session id, Lewan accounts it registered), sessions
 * it issued (a new sid per login; logout.php ends the one in the SID header), activations,
 * committed UC orders, queued push notices. It records every request for the tests.
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nornetia.gameplus.config.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

public class GameServer {

	public static final String OK = "00000000";
	public static final String FAILED = "00000008";

	/** Keys of the pushconfig answer; values settable by tests through pushConfig. */
	public static final String SHOW_AD_AFTER_LOGIN = "showadafterlogin";
	public static final String AD_AFTER_LOGIN_URL = "adwebaddressafterlogin";
	public static final String SHOW_AD_BEFORE_EXIT = "showadbeforeexitgame";
	public static final String AD_BEFORE_EXIT_URL = "adwebaddressbeforeexitgame";
	public static final String AD_SHOWING_TIME = "adshowingtime";
	public static final String AD_SHOWING_INTERVAL = "adshowinginterval";

	private static GameServer shared;

	/** One request as received, with the answer sent back. */
	public static class Request {
		public String method;
		public String path;
		public String uri;
		public Map<String, String> query;
		public Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		public Map<String, String> form;
		public int status;
		public String answer;

		public String header(String name) {
			return headers.get(name);
		}

		public String toString() {
			return method + " " + uri;
		}
	}

	private static class User {
		String userid, account, password, nickname, ucid, lwid;
	}

	private static class Answer {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
	}

	/** The pushconfig answer's data; tests may change it (reset() restores the defaults). */
	public final Map<String, Object> pushConfig = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
	/** The URL pushadv answers; null = adpage.php on this server, "" = no ad. */
	public volatile String pushAdUrl;
	/** Paths (e.g. "/autologin.php") that tests make answer the refusal; reset() empties it. */
	public final Set<String> refused = Collections.synchronizedSet(new HashSet<String>());

	private final HttpServer http;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final List<Request> received = new ArrayList<Request>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Set<String> activations = new HashSet<String>();
	private final Set<String> orders = new HashSet<String>();
	private final Map<String, LinkedList<Map<String, String>>> notices = new HashMap<String, LinkedList<Map<String, String>>>();
	private int nextId = 10001;

	public static synchronized GameServer shared() {
		if (shared == null) {
			shared = new GameServer();
		}
		return shared;
	}

	public GameServer() {
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "game-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		reset();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Points Config.DOMAIN, WEB_DOMAIN and PUSH_DOMAIN at this server. */
	public void pointConfig() {
		Config.DOMAIN = url();
		Config.WEB_DOMAIN = url();
		Config.PUSH_DOMAIN = url();
	}

	/** Forgets requests, users, sessions, activations, orders and notices; default push config. */
	public synchronized void reset() {
		received.clear();
		users.clear();
		sessions.clear();
		activations.clear();
		orders.clear();
		notices.clear();
		pushAdUrl = null;
		refused.clear();
		pushConfig.clear();
		pushConfig.put(SHOW_AD_AFTER_LOGIN, 1);
		pushConfig.put(AD_AFTER_LOGIN_URL, url() + "/adpage.php?pos=afterlogin");
		pushConfig.put(SHOW_AD_BEFORE_EXIT, 1);
		pushConfig.put(AD_BEFORE_EXIT_URL, url() + "/adpage.php?pos=exit");
		pushConfig.put(AD_SHOWING_TIME, 5);
		pushConfig.put(AD_SHOWING_INTERVAL, 30);
	}

	/** "METHOD path?query" of every request so far, oldest first. */
	public synchronized List<String> requests() {
		List<String> list = new ArrayList<String>();
		for (Request r : received) {
			list.add(r.toString());
		}
		return list;
	}

	public synchronized List<Request> received() {
		return new ArrayList<Request>(received);
	}

	/** The last request to the path (e.g. "/hz.php"), or null. */
	public synchronized Request last(String path) {
		for (int i = received.size() - 1; i >= 0; i--) {
			if (received.get(i).path.equals(path)) {
				return received.get(i);
			}
		}
		return null;
	}

	/** Waits up to timeoutMillis for a request to the path; the last one, or null. */
	public synchronized Request await(String path, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		Request r;
		while ((r = last(path)) == null && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return r;
	}

	/** Queues a push notice that fetch.php hands to that user (type: "0" url, "1" game, "2" community). */
	public synchronized void addNotice(String userId, String type, String title, String message, String packageName) {
		Map<String, String> n = new LinkedHashMap<String, String>();
		n.put("type", type);
		n.put("title", title);
		n.put("message", message);
		n.put("packagename", packageName);
		LinkedList<Map<String, String>> queue = notices.get(userId);
		if (queue == null) {
			queue = new LinkedList<Map<String, String>>();
			notices.put(userId, queue);
		}
		queue.add(n);
	}

	/** True while the session is open. */
	public synchronized boolean hasSession(String sid) {
		return sessions.containsKey(sid);
	}

	private void handle(HttpExchange ex) throws IOException {
		Request req = new Request();
		req.method = ex.getRequestMethod();
		req.path = ex.getRequestURI().getPath();
		String rawQuery = ex.getRequestURI().getRawQuery();
		req.uri = req.path + (rawQuery == null ? "" : "?" + rawQuery);
		req.query = parse(rawQuery);
		for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
			req.headers.put(h.getKey(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
		}
		req.form = parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		Answer a;
		synchronized (this) {
			a = answer(req);
			req.status = a.status;
			req.answer = a.type.startsWith("application/json") ? new String(a.body, StandardCharsets.UTF_8) : null;
			received.add(req);
			notifyAll();
		}
		ex.getResponseHeaders().set("Content-Type", a.type);
		ex.sendResponseHeaders(a.status, a.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(a.body);
		out.close();
	}

	private Answer answer(Request r) {
		Map<String, String> q = r.query;
		String action = q.get("action");
		String p = r.path;
		if (refused.contains(p)) {
			return fail("refused: " + p);
		}
		if (p.equals("/hz.php") && "active".equals(action)) {
			if (blank(q.get("gameid")) || blank(q.get("phoneid"))) {
				return fail("gameid and phoneid are required");
			}
			boolean first = activations.add(q.get("gameid") + "|" + q.get("phoneid"));
			return ok(first ? "activated" : "already active", map("gameid", q.get("gameid"), "phoneid", q.get("phoneid"),
					"channelid", q.get("channelid")));
		}
		if (p.equals("/logout.php")) {
			String userid = sessions.remove(String.valueOf(r.header("SID")));
			return userid == null ? fail("not signed in") : ok("signed out", map("userid", userid));
		}
		if (p.equals("/autologin.php")) {
			String token = q.get("oa_sessionid");
			String[] parts = token == null ? new String[0] : token.split("\\.", 3);
			if (parts.length < 3 || !parts[0].equals("sdo") || blank(parts[2])) {
				return fail("invalid SDO session");
			}
			User u = user("sdo:" + parts[2], parts[2]);
			Map<String, Object> auth = auth(u, parts[2]);
			auth.put("ptaccount", parts[2]);
			auth.put("token", token);
			return ok("login success", auth);
		}
		if (p.equals("/uclogin.php")) {
			String ucsid = q.get("ucsid");
			if (blank(ucsid)) {
				return fail("invalid UC session");
			}
			User u = users.get("uc:" + ucsid);
			if (u == null) {
				u = user("uc:" + ucsid, null);
				u.ucid = String.valueOf(40000 + Integer.parseInt(u.userid));
				u.nickname = "uc" + u.ucid;
			}
			Map<String, Object> auth = auth(u, u.nickname);
			auth.put("ucid", u.ucid);
			auth.put("ucnickname", u.nickname);
			return ok("login success", auth);
		}
		if (p.equals("/lewanreg.php")) {
			String name = r.form.get("username"), pwd = r.form.get("password");
			if (blank(name) || blank(pwd)) {
				return fail("username and password are required");
			}
			if (users.containsKey("lw:" + name)) {
				return fail("account " + name + " is taken");
			}
			User u = user("lw:" + name, name);
			u.password = pwd;
			u.lwid = "lw" + u.userid;
			return ok("account " + name + " registered", map("lwid", u.lwid, "lwusername", name));
		}
		if (p.equals("/lewanlogin.php")) {
			User u = users.get("lw:" + r.form.get("username"));
			if (u == null || !u.password.equals(r.form.get("password"))) {
				return fail("wrong account or password");
			}
			Map<String, Object> auth = auth(u, u.account);
			auth.put("lwid", u.lwid);
			auth.put("lwusername", u.account);
			return ok("login success", auth);
		}
		if (p.equals("/user.php") && "profile".equals(action)) {
			String userid = q.containsKey("userid") ? q.get("userid") : sessions.get(String.valueOf(r.header("SID")));
			User u = byId(userid);
			return u == null ? fail("no such user") : ok("", map("userid", u.userid, "nickname", u.nickname));
		}
		if (p.equals("/misc.php") && ("thirdlog".equals(action) || "log_login".equals(action))) {
			return ok("logged", map("action", action));
		}
		if (p.equals("/push.php") && "pushconfig".equals(action)) {
			synchronized (pushConfig) {
				return ok("", new LinkedHashMap<String, Object>(pushConfig));
			}
		}
		if (p.equals("/push.php") && "pushadv".equals(action)) {
			String url = pushAdUrl != null ? pushAdUrl
					: url() + "/adpage.php?pos=push&gameid=" + q.get("gameid") + "&userid=" + q.get("userid");
			return ok("", map("url", url));
		}
		if (p.equals("/fetch.php")) {
			LinkedList<Map<String, String>> queue = notices.get(q.get("userid"));
			return ok("", queue == null || queue.isEmpty() ? "" : queue.removeFirst());
		}
		if (p.equals("/ucweborder.php")) {
			String userid = sessions.get(String.valueOf(q.get("sid")));
			if (userid == null || blank(q.get("ordersn"))) {
				return fail("not signed in or no order");
			}
			if (!orders.add(q.get("ordersn"))) {
				return fail("order " + q.get("ordersn") + " already committed");
			}
			return ok("order committed", map("ordersn", q.get("ordersn"), "gameid", q.get("gameid"), "userid", userid));
		}
		if (p.equals("/index.php") || p.equals("/moregame.php") || p.equals("/adpage.php")) {
			String title = p.equals("/moregame.php") ? "More games"
					: p.equals("/adpage.php") ? "Ad " + q.get("pos") : "GamePlus " + (q.containsKey("c") ? q.get("c") : "home");
			Answer a = new Answer();
			a.type = "text/html; charset=utf-8";
			a.body = ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
					+ escape(r.uri) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
			return a;
		}
		if (p.startsWith("/apk/") && p.length() > 5) {
			Answer a = new Answer();
			a.type = "application/vnd.android.package-archive";
			StringBuilder sb = new StringBuilder();
			while (sb.length() < 8192) {
				sb.append("stand-in apk ").append(p.substring(5)).append('\n');
			}
			a.body = sb.toString().getBytes(StandardCharsets.UTF_8);
			return a;
		}
		Answer a = fail("no such page: " + p);
		a.status = 404;
		return a;
	}

	/** The user under the key, made on first use, with a new session. */
	private User user(String key, String account) {
		User u = users.get(key);
		if (u == null) {
			u = new User();
			u.userid = String.valueOf(nextId++);
			u.account = account;
			u.nickname = account;
			users.put(key, u);
		}
		return u;
	}

	private User byId(String userid) {
		for (User u : users.values()) {
			if (u.userid.equals(userid)) {
				return u;
			}
		}
		return null;
	}

	/** Auth data with a new session for the user. */
	private Map<String, Object> auth(User u, String loginname) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.userid);
		Map<String, Object> auth = map("userid", u.userid, "sid", sid, "loginname", loginname);
		auth.put("isband", "0");
		auth.put("startguide", "0");
		auth.put("resultcode", 0);
		return auth;
	}

	private Answer ok(String message, Object data) {
		Map<String, Object> m = map("code", OK, "message", message);
		m.put("data", data);
		return json(200, m);
	}

	private Answer fail(String message) {
		return json(400, map("code", FAILED, "message", message));
	}

	private Answer json(int status, Map<String, Object> m) {
		Answer a = new Answer();
		a.status = status;
		a.body = gson.toJson(m).getBytes(StandardCharsets.UTF_8);
		return a;
	}

	private static Map<String, Object> map(String... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** name=value pairs of a query or form body, URL-decoded as UTF-8; the first value wins. */
	private static Map<String, String> parse(String s) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!m.containsKey(k)) {
				m.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
