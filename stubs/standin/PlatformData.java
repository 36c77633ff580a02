/*
 * Stands in for the tracker platform's database: accounts, devices (positions, tracks, trips,
 * alarms, vehicle data) and login sessions, read from platform.json and kept in memory, so that
 * what the app sets is seen by its next request. Times in the file are relative to the moment it
 * is loaded (minutesAgo, daysAgo + a clock time, inDays); an online device keeps a live heartbeat.
 * It is also the account store of the stand-in push server.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlatformData implements PushServer.Accounts {
	public static final String DEFAULT_FILE = "stubs/standin/platform.json";
	static final long MIN = 60000L, DAY = 24 * 60 * MIN;

	final JsonObject root;
	final long loadTime = System.currentTimeMillis();
	private final Map<String, long[]> sessions = new HashMap<String, long[]>();
	private final Map<String, String> sessionUsers = new HashMap<String, String>();
	private int nextId = 1;

	/** Loads stubs/standin/platform.json, relative to the project root (the working directory). */
	public PlatformData() throws IOException {
		this(DEFAULT_FILE);
	}

	public PlatformData(String path) throws IOException {
		this(Files.newInputStream(Paths.get(path)));
	}

	public PlatformData(InputStream in) throws IOException {
		try {
			root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} finally {
			in.close();
		}
		for (JsonObject d : list(root, "devices"))
			resolve(d);
	}

	/** Turns the relative times of one device into epoch milliseconds. */
	private void resolve(JsonObject d) {
		for (JsonObject p : list(d, "track"))
			p.addProperty("time", ago(num(p, "minutesAgo")));
		if (!d.get("online").getAsBoolean())
			d.addProperty("heart", ago(num(d, "heartMinutesAgo")));
		d.addProperty("blockdate", loadTime + (long) (num(d, "expiresInDays") * DAY));
		JsonObject b = d.getAsJsonObject("basic");
		b.addProperty("insuranceDate", date(loadTime + (long) (num(b, "insuranceInDays") * DAY)));
		b.addProperty("annualAuditDate", date(loadTime + (long) (num(b, "annualInDays") * DAY)));
		for (JsonObject t : list(d, "trips")) {
			t.addProperty("begin", dayAt(-(int) num(t, "daysAgo"), str(t, "start")));
			t.addProperty("end", dayAt(-(int) num(t, "daysAgo"), str(t, "end")));
		}
		for (JsonObject v : list(d, "violations"))
			v.addProperty("time", loadTime - (long) (num(v, "daysAgo") * DAY));
		for (JsonObject o : list(d, "orders"))
			o.addProperty("time", dayAt((int) num(o, "inDays"), str(o, "time")));
		JsonArray alarms = new JsonArray();
		for (JsonObject a : list(d, "alarms")) {
			int repeat = a.has("repeat") ? a.get("repeat").getAsInt() : 1;
			for (int i = 0; i < repeat; i++) {
				JsonObject one = a.deepCopy();
				one.remove("repeat");
				one.addProperty("time", ago(num(a, "minutesAgo") + i * num(a, "everyMinutes")));
				one.addProperty("id", String.valueOf(nextId++));
				alarms.add(one);
			}
		}
		d.add("alarms", alarms);
		d.add("rescues", new JsonArray());
	}

	// ---- accounts and sessions ----

	/** The account as stored (live: changes show in later replies). */
	public JsonObject account(String userName) {
		for (JsonObject a : list(root, "accounts"))
			if (str(a, "userName").equals(userName))
				return a;
		return null;
	}

	/** The push server's login check. */
	public synchronized boolean login(String userName, String psw) {
		JsonObject a = account(userName);
		return a != null && str(a, "password").equals(psw);
	}

	/** Opens a session for the account and returns its mds. */
	public synchronized String newSession(String userName) {
		String mds = UUID.randomUUID().toString().replace("-", "");
		sessions.put(mds, new long[] { System.currentTimeMillis() });
		sessionUsers.put(mds, userName);
		return mds;
	}

	/** The account of a live session (and keeps it alive), or null when unknown or stale. */
	public synchronized String sessionUser(String mds) {
		long[] last = mds == null ? null : sessions.get(mds);
		long now = System.currentTimeMillis();
		if (last == null || now - last[0] > num(root, "sessionMinutes") * MIN)
			return null;
		last[0] = now;
		return sessionUsers.get(mds);
	}

	/** Makes every open session stale, as after a platform restart. */
	public synchronized void expireSessions() {
		sessions.clear();
		sessionUsers.clear();
	}

	// ---- devices ----

	/** The device as stored (live: changes show in later replies), or null. */
	public JsonObject device(String macid) {
		for (JsonObject d : list(root, "devices"))
			if (str(d, "macid").equals(macid))
				return d;
		return null;
	}

	List<JsonObject> devicesOf(String userName) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		JsonObject a = account(userName);
		if (a != null)
			for (JsonElement m : a.getAsJsonArray("devices"))
				found.add(device(m.getAsString()));
		return found;
	}

	List<String> ownersOf(String macid) {
		List<String> found = new ArrayList<String>();
		for (JsonObject a : list(root, "accounts"))
			for (JsonElement m : a.getAsJsonArray("devices"))
				if (m.getAsString().equals(macid))
					found.add(str(a, "userName"));
		return found;
	}

	/** Last heartbeat: an online device beats continuously, an offline one kept its last one. */
	long heart(JsonObject d) {
		return d.get("online").getAsBoolean() ? System.currentTimeMillis() - 20000 : d.get("heart").getAsLong();
	}

	boolean offline(JsonObject d) {
		return System.currentTimeMillis() - heart(d) > num(root.getAsJsonObject("config"), "OFF_LINE_TIME") * MIN;
	}

	/** Live OBD readings of an online device are relative to now, an offline one's to the load. */
	long obdTime(JsonObject d, String minutesAgoField) {
		long ref = d.get("online").getAsBoolean() ? System.currentTimeMillis() : loadTime;
		return ref - (long) (num(d.getAsJsonObject("obd"), minutesAgoField) * MIN);
	}

	/** The current fix: the last track point, with its course from the point before. */
	JsonObject fix(JsonObject d) {
		List<JsonObject> track = list(d, "track");
		JsonObject last = track.get(track.size() - 1).deepCopy();
		double course = 0;
		for (int i = track.size() - 2; i >= 0 && course == 0; i--)
			if (km(track.get(i), last) > 0)
				course = bearing(num(track.get(i), "lat"), num(track.get(i), "lon"), num(last, "lat"), num(last, "lon"));
		last.addProperty("course", Math.round(course));
		return last;
	}

	/** The device's trips: those in the data plus those its track shows (a gap over 10 min ends one). */
	List<JsonObject> trips(JsonObject d) {
		List<JsonObject> trips = new ArrayList<JsonObject>();
		for (JsonObject t : list(d, "trips")) {
			JsonObject copy = t.deepCopy();
			copy.addProperty("avgSpeed", num(t, "mileage") * 3600000.0 / Math.max(1, t.get("end").getAsLong() - t.get("begin").getAsLong()));
			trips.add(copy);
		}
		List<JsonObject> track = list(d, "track");
		int from = 0;
		for (int i = 1; i <= track.size(); i++) {
			if (i < track.size() && track.get(i).get("time").getAsLong() - track.get(i - 1).get("time").getAsLong() <= 10 * MIN)
				continue;
			if (i - from > 1)
				trips.add(tripOf(d, track.subList(from, i)));
			from = i;
		}
		trips.sort((a, b) -> Long.compare(a.get("begin").getAsLong(), b.get("begin").getAsLong()));
		return trips;
	}

	private JsonObject tripOf(JsonObject d, List<JsonObject> points) {
		double km = 0, max = 0;
		int up = 0, down = 0;
		for (int i = 1; i < points.size(); i++) {
			km += km(points.get(i - 1), points.get(i));
			double delta = num(points.get(i), "speed") - num(points.get(i - 1), "speed");
			up += delta >= 20 ? 1 : 0;
			down += delta <= -20 ? 1 : 0;
		}
		for (JsonObject p : points)
			max = Math.max(max, num(p, "speed"));
		long begin = points.get(0).get("time").getAsLong(), end = points.get(points.size() - 1).get("time").getAsLong();
		JsonObject t = new JsonObject();
		t.addProperty("begin", begin);
		t.addProperty("end", end);
		t.addProperty("mileage", km);
		t.addProperty("fuel", km * num(d, "fuelPer100") / 100);
		t.addProperty("maxSpeed", max);
		t.addProperty("avgSpeed", km * 3600000.0 / Math.max(1, end - begin));
		t.addProperty("speedUp", up);
		t.addProperty("speedDown", down);
		return t;
	}

	/** Health score: 100 less 10 for each stored fault code. */
	int fraction(JsonObject d) {
		return Math.max(0, 100 - 10 * d.getAsJsonObject("obd").getAsJsonArray("faults").size());
	}

	// ---- changes made by tests or the operator ----

	/** The device reports a new fix now (it goes on the track). */
	public synchronized void setPosition(String macid, double lat, double lon, double speed) {
		JsonObject p = new JsonObject();
		p.addProperty("lat", lat);
		p.addProperty("lon", lon);
		p.addProperty("speed", speed);
		p.addProperty("time", System.currentTimeMillis());
		device(macid).getAsJsonArray("track").add(p);
	}

	/** Online: live heartbeat. Offline: the last heartbeat is just past the offline limit. */
	public synchronized void setOnline(String macid, boolean online) {
		JsonObject d = device(macid);
		d.addProperty("heart", System.currentTimeMillis() - (long) ((num(root.getAsJsonObject("config"), "OFF_LINE_TIME") + 1) * MIN));
		d.addProperty("online", online);
	}

	public synchronized void setAcc(String macid, boolean acc) {
		device(macid).addProperty("acc", acc);
	}

	/** Publishes a new app version (the update check then offers it). */
	public synchronized void setLatestVersion(String version) {
		root.getAsJsonObject("app").addProperty("latestVersion", version);
	}

	/** Records a new alarm of the device now and returns it as the push server sends it. */
	public synchronized JsonObject raiseAlarm(String macid, String classify) {
		JsonObject d = device(macid);
		JsonObject a = new JsonObject();
		a.addProperty("classify", classify);
		a.addProperty("time", System.currentTimeMillis());
		a.addProperty("speed", num(fix(d), "speed"));
		a.addProperty("id", String.valueOf(nextId++));
		d.getAsJsonArray("alarms").add(a);
		return pushed(d, a);
	}

	/** Marks the device's alarm pending, so the account's next push login hands it out. */
	public synchronized void keepPending(String macid, String id) {
		for (JsonObject a : list(device(macid), "alarms"))
			if (str(a, "id").equals(id))
				a.addProperty("pending", true);
	}

	/** The alarms marked pending in the data, each handed out once (at the account's push login). */
	public synchronized List<JsonObject> pendingAlarms(String userName) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject d : devicesOf(userName))
			for (JsonObject a : list(d, "alarms"))
				if (a.has("pending") && a.get("pending").getAsBoolean()) {
					a.addProperty("pending", false);
					found.add(pushed(d, a));
				}
		return found;
	}

	JsonObject pushed(JsonObject d, JsonObject a) {
		JsonObject p = new JsonObject();
		p.addProperty("classify", str(a, "classify"));
		p.addProperty("macid", str(d, "macid"));
		p.addProperty("fullName", str(d, "fullName"));
		p.addProperty("speed", num(a, "speed"));
		p.addProperty("ptime", time(a.get("time").getAsLong()));
		p.addProperty("id", str(a, "id"));
		return p;
	}

	// ---- helpers ----

	static List<JsonObject> list(JsonObject o, String field) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		if (o.has(field))
			for (JsonElement e : o.getAsJsonArray(field))
				found.add(e.getAsJsonObject());
		return found;
	}

	static String str(JsonObject o, String field) {
		return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
	}

	static double num(JsonObject o, String field) {
		return o.has(field) ? o.get(field).getAsDouble() : 0;
	}

	private long ago(double minutes) {
		return loadTime - (long) (minutes * MIN);
	}

	/** The given clock time ("HH:mm") on the day `days` from the load day. */
	private long dayAt(int days, String hhmm) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(loadTime);
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
		c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3, 5)));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static String format(String pattern, long ms) {
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	static String time(long ms) {
		return format("yyyy-MM-dd HH:mm:ss", ms);
	}

	static String date(long ms) {
		return format("yyyy-MM-dd", ms);
	}

	static double km(JsonObject a, JsonObject b) {
		return km(num(a, "lat"), num(a, "lon"), num(b, "lat"), num(b, "lon"));
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	/** Initial bearing from the first point to the second, degrees clockwise from north. */
	static double bearing(double lat1, double lon1, double lat2, double lon2) {
		double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
		double y = Math.sin(dl) * Math.cos(f2);
		double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	private static final double XPI = Math.PI * 3000.0 / 180.0;

	/** Baidu (BD-09) to the Google/GCJ-02 coordinates: {lat, lon}. */
	static double[] bdToGcj(double lat, double lon) {
		double x = lon - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * XPI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * XPI);
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}

	/** GCJ-02 to Baidu: {lat, lon}. */
	static double[] gcjToBd(double lat, double lon) {
		double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * XPI);
		double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * XPI);
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}
}
