/*
 * Stands in for the tracker platform the app talks to: its web service (GetDateServices.asmx:
 * server list, login, registration, the session-checked GetDate methods and device commands),
 * the version file, update package and web pages of its web host and the address lookup (o.jsp), all answered
 * from PlatformData; plus the push server (PushServer) on XNTCPClient's port. Requests are
 * answered by path whatever host they name, since runs point the app's fixed hosts here with
 * the JVM proxy setting (http.proxyHost / http.proxyPort).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class PlatformServer {
	public static final int DEFAULT_PORT = 8099;

	final PlatformData data;
	private final HttpServer http;
	private PushServer push;
	private final Map<String, PlatformMethods.Method> routes = new HashMap<String, PlatformMethods.Method>();
	/** Every request's path and query as received, oldest first (tests read what the app asked). */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private PlatformServer(int port, PlatformData data) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "PlatformServer");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::handle);
		routes.put("getAppUrl", this::getAppUrl);
		routes.put("loginSystem", this::loginSystem);
		routes.put("RegisterNew", this::registerNew);
		routes.put("macActivatings", this::macActivatings);
		routes.put("getIsLastAppVersion", this::getIsLastAppVersion);
		routes.put("downloadadr.txt", this::downloadAddr);
		String packagePath = URI.create(PlatformData.str(data.root.getAsJsonObject("app"), "downloadAddr")).getPath();
		routes.put(packagePath.substring(packagePath.lastIndexOf('/') + 1), this::appPackage);
		routes.put("o.jsp", this::address);
		routes.put("illegal.htm", this::illegalPage);
		routes.put("nearby.htm", this::nearbyPage);
		routes.put("GetDate", r -> PlatformMethods.call(r, r.p("method")));
		routes.put("setUserStatus", r -> PlatformMethods.call(r, "setUserStatus." + r.p("method")));
	}

	/**
	 * Starts the web service on httpPort (0 = any free port) on 127.0.0.1, and the push server on
	 * XNTCPClient.PORT when that port can be had.
	 */
	public static PlatformServer start(int httpPort, PlatformData data) throws IOException {
		PlatformServer server = new PlatformServer(httpPort, data);
		server.http.start();
		try {
			int pushPort = Class.forName("com.zg118.service.XNTCPClient").getField("PORT").getInt(null);
			PushServer push = new PushServer(pushPort, data);
			push.start();
			server.push = push;
		} catch (Throwable e) {
			System.err.println("PlatformServer: push server not started: " + e);
		}
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The serverURL under which the platform lists itself: http://127.0.0.1:<port>/ */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public PlatformData getData() {
		return data;
	}

	/** The push server, or null when it could not be started. */
	public PushServer getPushServer() {
		return push;
	}

	/**
	 * Records a new alarm of the device and pushes it to every account that holds the device; when
	 * no push session takes it, it stays pending for the next push login.
	 */
	public JsonObject pushAlarm(String macid, String classify) {
		JsonObject alarm = data.raiseAlarm(macid, classify);
		int sent = 0;
		if (push != null)
			for (String user : data.ownersOf(macid))
				sent += push.push(user, alarm);
		if (sent == 0)
			data.keepPending(macid, alarm.get("id").getAsString());
		return alarm;
	}

	public void stop() {
		if (push != null)
			push.stop();
		http.stop(0);
	}

	/** java standin.PlatformServer [httpPort [dataFile]] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		PlatformData data = new PlatformData(args.length > 1 ? args[1] : PlatformData.DEFAULT_FILE);
		PlatformServer server = start(port, data);
		System.out.println("Stand-in platform: HTTP " + server.getUrl() + " (proxy 127.0.0.1:" + server.getPort()
				+ "), push " + (server.push != null ? "port 7799" : "not running") + ", data "
				+ (args.length > 1 ? args[1] : PlatformData.DEFAULT_FILE));
	}

	// ---- HTTP ----

	/** One request: its query values (decoded), the session's account and the platform data. */
	static class Req {
		final Map<String, String> q = new HashMap<String, String>();
		final PlatformData data;
		final PlatformServer server;
		String user;

		Req(PlatformServer server) {
			this.server = server;
			this.data = server.data;
		}

		String p(String name) {
			String v = q.get(name);
			return v == null ? "" : v;
		}

		/** The `macid` device, which must belong to the session's account. */
		JsonObject device() {
			return own(data.device(p("macid")));
		}

		/** The device named by objectid (school_id / custid / user_id / userID). */
		JsonObject deviceByObjectid() {
			String id = !p("school_id").isEmpty() ? p("school_id") : !p("custid").isEmpty() ? p("custid") : p("userID");
			for (JsonObject d : data.devicesOf(user))
				if (PlatformData.str(d, "objectid").equals(id) || PlatformData.str(d, "objectid").equals(p("user_id")))
					return d;
			throw new PlatformMethods.Fail("5", "设备不存在");
		}

		JsonObject own(JsonObject d) {
			if (d == null || !data.ownersOf(PlatformData.str(d, "macid")).contains(user))
				throw new PlatformMethods.Fail("5", "设备不存在");
			return d;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String raw = ex.getRequestURI().toString();
		// absolute-form requests (through the proxy setting) name the host: answer by path
		if (raw.startsWith("http://") || raw.startsWith("https://")) {
			int slash = raw.indexOf('/', raw.indexOf("//") + 2);
			raw = slash < 0 ? "/" : raw.substring(slash);
		}
		requests.add(raw);
		int mark = raw.indexOf('?');
		String path = (mark < 0 ? raw : raw.substring(0, mark)).replaceAll("/+", "/");
		Req r = new Req(this);
		if (mark >= 0)
			for (String pair : raw.substring(mark + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty())
					r.q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		String name = path.substring(path.lastIndexOf('/') + 1);
		PlatformMethods.Method route = routes.get(name);
		Object reply;
		int status = 200;
		try {
			synchronized (data) {
				if (route == null) {
					status = 404;
					reply = "not found: " + path;
				} else if (name.equals("GetDate") || name.equals("setUserStatus")) {
					// the session rule: an unknown or stale mds is refused with 403
					r.user = data.sessionUser(r.q.get("mds"));
					reply = r.user == null ? PlatformMethods.fail("403", "登录已过期，请重新登录") : route.call(r);
				} else {
					reply = route.call(r);
				}
			}
		} catch (PlatformMethods.Fail f) {
			reply = f.reply;
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			reply = "error: " + e;
		}
		String type = name.endsWith(".htm") ? "text/html; charset=utf-8" : reply instanceof JsonObject ? "application/json; charset=utf-8"
				: reply instanceof byte[] ? "application/vnd.android.package-archive" : "text/plain; charset=utf-8";
		byte[] body = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Percent-decodes as UTF-8; raw UTF-8 bytes that arrived as Latin-1 characters are re-read. */
	static String decode(String v) {
		boolean high = false;
		for (char c : v.toCharArray())
			high |= c > 0x7f && c <= 0xff;
		if (high)
			v = new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		try {
			return URLDecoder.decode(v, "UTF-8");
		} catch (Exception e) {
			return v;
		}
	}

	// ---- asmx methods outside the session ----

	private Object getAppUrl(Req r) {
		JsonArray rows = new JsonArray();
		for (JsonObject s : PlatformData.list(data.root, "servers")) {
			JsonObject row = s.deepCopy();
			if (PlatformData.str(s, "serverURL").equals("self"))
				row.addProperty("serverURL", getUrl());
			rows.add(row);
		}
		JsonObject reply = PlatformMethods.ok();
		reply.add("rows", rows);
		return reply;
	}

	private Object loginSystem(Req r) {
		String user = r.p("LoginName");
		if (!data.login(user, r.p("LoginPassword")))
			return PlatformMethods.fail("1", "用户名或密码错误");
		JsonObject reply = PlatformMethods.ok();
		reply.addProperty("mds", data.newSession(user));
		reply.addProperty("id", PlatformData.str(data.account(user), "id"));
		return reply;
	}

	/** A new account with its first device; errorCode numbers as RegisterNewUtil maps them. */
	private Object registerNew(Req r) {
		JsonObject d = data.device(r.p("Macid"));
		if (data.account(r.p("UserName")) != null)
			return PlatformMethods.fail("11", "用户名已存在");
		if (d == null)
			return PlatformMethods.fail("12", "设备号不存在");
		if (!data.ownersOf(r.p("Macid")).isEmpty())
			return PlatformMethods.fail("15", "设备已被注册");
		int id = 0;
		for (JsonObject a : PlatformData.list(data.root, "accounts"))
			id = Math.max(id, Integer.parseInt(PlatformData.str(a, "id")));
		JsonObject a = new JsonObject();
		a.addProperty("id", String.valueOf(id + 1));
		a.addProperty("userName", r.p("UserName"));
		a.addProperty("password", r.p("Password"));
		JsonArray devices = new JsonArray();
		devices.add(r.p("Macid"));
		a.add("devices", devices);
		data.root.getAsJsonArray("accounts").add(a);
		d.addProperty("platenumber", r.p("PlaterNumber"));
		if (PlatformData.str(d, "fullName").isEmpty())
			d.addProperty("fullName", r.p("PlaterNumber"));
		return PlatformMethods.ok();
	}

	/** Binds a device, checked by its password, to the account login_id (the app never calls it). */
	private Object macActivatings(Req r) {
		JsonObject d = data.device(r.p("macid"));
		if (d == null || !PlatformData.str(d, "password").equals(r.p("password")))
			return PlatformMethods.fail("10", "设备号或密码错误");
		if (!data.ownersOf(r.p("macid")).isEmpty())
			return PlatformMethods.fail("15", "设备已被注册");
		for (JsonObject a : PlatformData.list(data.root, "accounts"))
			if (PlatformData.str(a, "id").equals(r.p("login_id"))) {
				a.getAsJsonArray("devices").add(r.p("macid"));
				d.addProperty("platenumber", r.p("reg_num"));
				JsonObject reply = PlatformMethods.ok();
				reply.addProperty("errorDescribe", "激活成功");
				return reply;
			}
		return PlatformMethods.fail("7", "用户不存在");
	}

	private Object getIsLastAppVersion(Req r) {
		JsonObject app = data.root.getAsJsonObject("app");
		if (!PlatformData.str(app, "appName").equals(r.p("appName")))
			return PlatformMethods.fail("1", "没有该应用");
		long latest = Long.parseLong(PlatformData.str(app, "latestVersion"));
		JsonObject v = new JsonObject();
		v.addProperty("isLastest", version(r.p("version")) < latest ? 1 : 0);
		v.addProperty("version", String.valueOf(latest));
		v.addProperty("downloadUrl", PlatformData.str(app, "downloadAddr"));
		v.addProperty("shareLink", PlatformData.str(app, "shareLink"));
		v.addProperty("shareQcode", PlatformData.str(app, "shareQcode"));
		JsonArray rows = new JsonArray();
		rows.add(v);
		JsonObject reply = PlatformMethods.ok();
		reply.add("data", rows);
		return reply;
	}

	private static long version(String v) {
		try {
			return (long) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- web host ----

	/** app/xiake/downloadadr.txt: the newest version and where to get it. */
	private Object downloadAddr(Req r) {
		JsonObject app = data.root.getAsJsonObject("app");
		JsonObject reply = new JsonObject();
		reply.addProperty("success", "true");
		reply.addProperty("Version_number", PlatformData.str(app, "latestVersion"));
		reply.addProperty("Download_Addr", PlatformData.str(app, "downloadAddr"));
		return reply.toString();
	}

	/**
	 * The package at the version file's download address: a file made here for the newest version,
	 * standing in for its apk.
	 */
	private Object appPackage(Req r) {
		JsonObject app = data.root.getAsJsonObject("app");
		return ("stand-in package: " + PlatformData.str(app, "appName") + " version " + PlatformData.str(app, "latestVersion") + "\n")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	/** o.jsp?i=<lng>,<lat>,..&map=BAIDU|GOOGLE: the nearest named place, or the coordinates. */
	private Object address(Req r) {
		String[] i = r.p("i").split(",");
		double lat, lon;
		try {
			lon = Double.parseDouble(i[0]);
			lat = Double.parseDouble(i[1]);
		} catch (RuntimeException e) {
			return "find error";
		}
		double[] bd = r.p("map").equalsIgnoreCase("GOOGLE") ? PlatformData.gcjToBd(lat, lon) : new double[] { lat, lon };
		JsonObject near = null;
		double best = 3;
		for (JsonObject p : PlatformData.list(data.root, "places")) {
			double km = PlatformData.km(PlatformData.num(p, "lat"), PlatformData.num(p, "lon"), bd[0], bd[1]);
			if (km <= best) {
				best = km;
				near = p;
			}
		}
		if (near == null)
			return String.format(java.util.Locale.US, "北纬%.5f,东经%.5f", lat, lon);
		if (best < 0.05)
			return PlatformData.str(near, "name");
		double b = PlatformData.bearing(PlatformData.num(near, "lat"), PlatformData.num(near, "lon"), bd[0], bd[1]);
		return PlatformData.str(near, "name") + DIRECTIONS[(int) Math.round(b / 45) % 8] + "约" + Math.round(best * 1000) + "米";
	}

	/** utils/illegal.htm?mds=&macid=: the car's stored traffic violations. */
	private Object illegalPage(Req r) {
		StringBuilder rows = new StringBuilder();
		JsonObject d = pageDevice(r, rows);
		if (d != null) {
			rows.append("<tr><th>时间</th><th>地点</th><th>违法行为</th><th>罚款(元)</th><th>扣分</th><th>状态</th></tr>");
			for (JsonObject v : PlatformData.list(d, "violations"))
				rows.append("<tr><td>").append(PlatformData.date(v.get("time").getAsLong())).append("</td><td>")
						.append(PlatformData.str(v, "place")).append("</td><td>").append(PlatformData.str(v, "act"))
						.append("</td><td>").append(v.get("fine").getAsInt()).append("</td><td>").append(v.get("points").getAsInt())
						.append("</td><td>").append(v.get("handled").getAsBoolean() ? "已处理" : "未处理").append("</td></tr>");
			if (PlatformData.list(d, "violations").isEmpty())
				rows.append("<tr><td colspan=\"6\">没有违章记录</td></tr>");
		}
		return page("违章查询", d, rows);
	}

	/** utils/nearby.htm?mds=&macid=: the service providers nearest to the car. */
	private Object nearbyPage(Req r) {
		StringBuilder rows = new StringBuilder();
		JsonObject d = pageDevice(r, rows);
		if (d != null) {
			JsonObject fix = data.fix(d);
			rows.append("<tr><th>名称</th><th>类型</th><th>地址</th><th>电话</th><th>距离(公里)</th></tr>");
			for (JsonObject p : PlatformMethods.providers(data, "", PlatformData.num(fix, "lat"), PlatformData.num(fix, "lon")))
				rows.append("<tr><td>").append(PlatformData.str(p, "deptname")).append("</td><td>").append(PlatformData.str(p, "trade"))
						.append("</td><td>").append(PlatformData.str(p, "addr")).append("</td><td>").append(PlatformData.str(p, "tel"))
						.append("</td><td>").append(p.get("distance").getAsDouble()).append("</td></tr>");
		}
		return page("周边信息", d, rows);
	}

	/** The page's car from its mds and macid, or null with the reason written into rows. */
	private JsonObject pageDevice(Req r, StringBuilder rows) {
		r.user = data.sessionUser(r.q.get("mds"));
		if (r.user == null) {
			rows.append("<tr><td>登录已过期，请重新登录</td></tr>");
			return null;
		}
		try {
			return r.device();
		} catch (PlatformMethods.Fail e) {
			rows.append("<tr><td>没有该车辆</td></tr>");
			return null;
		}
	}

	private static String page(String title, JsonObject d, StringBuilder rows) {
		String car = d == null ? "" : PlatformData.str(d, "platenumber") + " ";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + car + title
				+ "</h3><table border=\"1\">" + rows + "</table></body></html>";
	}
}
