/*
 * Stands in for the tracker platform's session-checked web methods: GetDateServices.asmx/GetDate
 * ?method=... and setUserStatus?method=sendCommand (device commands). Each reply is computed from
 * PlatformData and the request, in the shape the app's screens parse.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.PlatformServer.Req;

import static standin.PlatformData.list;
import static standin.PlatformData.num;
import static standin.PlatformData.str;

class PlatformMethods {
	interface Method {
		Object call(Req r);
	}

	/** A refusal: success false with errorCode (CheckMds needs it) and errorDescribe. */
	static class Fail extends RuntimeException {
		final JsonObject reply;

		Fail(String code, String text) {
			super(text);
			reply = fail(code, text);
		}
	}

	private static final Map<String, Method> METHODS = new HashMap<String, Method>();

	static {
		METHODS.put("getDeviceList", PlatformMethods::getDeviceList);
		METHODS.put("getAPPconfgV3", PlatformMethods::getConfig);
		METHODS.put("GetAppHomeTopList", PlatformMethods::getAppHomeTopList);
		METHODS.put("getCarHardWares", r -> hardware(r, false));
		METHODS.put("getCarHardWare", r -> hardware(r, true));
		METHODS.put("getStroke", PlatformMethods::getStroke);
		METHODS.put("getStrokeV3", PlatformMethods::getStrokeV3);
		METHODS.put("getCurrentDefault", PlatformMethods::getCurrentDefault);
		METHODS.put("setOilPrice", PlatformMethods::setOilPrice);
		METHODS.put("getUserAndGpsInfoByIDsUtcNew", PlatformMethods::getGpsInfo);
		METHODS.put("getHistoryMByMUtcNew", PlatformMethods::getHistory);
		METHODS.put("getAlarmCount", PlatformMethods::getAlarmCount);
		METHODS.put("GetAlarmList", PlatformMethods::getAlarmList);
		METHODS.put("setAlarmClassify", PlatformMethods::setAlarmClassify);
		METHODS.put("HandleAlarmByIdAndPtime", PlatformMethods::handleAlarm);
		METHODS.put("getInfoList", PlatformMethods::getInfoList);
		METHODS.put("getUserStatus", PlatformMethods::getUserStatus);
		METHODS.put("gpsOnOff", PlatformMethods::gpsOnOff);
		METHODS.put("setUserStatus.sendCommand", PlatformMethods::sendCommand);
		METHODS.put("getInfo", PlatformMethods::getInfo);
		METHODS.put("setInfo", PlatformMethods::setInfo);
		METHODS.put("modifyEnterprisePwd", PlatformMethods::modifyPassword);
		METHODS.put("getCarLocation", PlatformMethods::getCarLocation);
		METHODS.put("serviceProviders", PlatformMethods::serviceProviders);
		METHODS.put("getBrand", PlatformMethods::getBrand);
		METHODS.put("getModels", PlatformMethods::getModels);
		METHODS.put("getCurCode", PlatformMethods::getCurCode);
		METHODS.put("getCurCodeV3", PlatformMethods::getCurCodeV3);
		METHODS.put("getHelp", PlatformMethods::getHelp);
		METHODS.put("getDispatchLocation", PlatformMethods::getDispatchLocation);
		METHODS.put("submitRescue", PlatformMethods::submitRescue);
		METHODS.put("submitOrder", PlatformMethods::submitOrder);
		METHODS.put("getOrderList", PlatformMethods::getOrderList);
	}

	static Object call(Req r, String method) {
		Method m = METHODS.get(method);
		if (m == null)
			throw new Fail("404", "未知的方法: " + method);
		return m.call(r);
	}

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		return o;
	}

	static JsonObject fail(String code, String text) {
		JsonObject o = new JsonObject();
		o.addProperty("success", false);
		o.addProperty("errorCode", code);
		o.addProperty("errorDescribe", text);
		return o;
	}

	private static JsonObject ok(String field, JsonElement value) {
		JsonObject o = ok();
		o.add(field, value);
		return o;
	}

	private static String f(String pattern, double v) {
		return String.format(Locale.US, pattern, v);
	}

	private static double number(Req r, String name) {
		try {
			return Double.parseDouble(r.p(name));
		} catch (NumberFormatException e) {
			throw new Fail("1", "参数错误: " + name);
		}
	}

	// ---- home ----

	private static Object getDeviceList(Req r) {
		JsonArray rows = new JsonArray();
		for (JsonObject d : r.data.devicesOf(r.user)) {
			JsonObject row = new JsonObject();
			for (String k : new String[] { "fullName", "objectid", "platenumber", "macid" })
				row.addProperty(k, str(d, k));
			row.addProperty("blockdate", PlatformData.format("yyyy/MM/dd HH:mm:ss", d.get("blockdate").getAsLong()));
			row.addProperty("offline", r.data.offline(d) ? "1" : "0");
			row.addProperty("defenceStatus", str(d, "defenceStatus"));
			row.addProperty("speed", num(r.data.fix(d), "speed"));
			row.addProperty("server_time", System.currentTimeMillis());
			rows.add(row);
		}
		return ok("rows", rows);
	}

	private static Object getConfig(Req r) {
		JsonObject o = r.data.root.getAsJsonObject("config").deepCopy();
		o.addProperty("success", true);
		return o;
	}

	private static Object getAppHomeTopList(Req r) {
		JsonArray rows = new JsonArray();
		for (JsonElement url : r.data.root.getAsJsonArray("banners")) {
			JsonObject row = new JsonObject();
			row.addProperty("ImgUrl", url.getAsString());
			rows.add(row);
		}
		return ok("data", rows);
	}

	/** The OBD readings (rows) and, for getCarHardWare, the fault list ending in the score. */
	private static Object hardware(Req r, boolean withFaults) {
		JsonObject d = r.device(), obd = d.getAsJsonObject("obd");
		boolean running = d.get("acc").getAsBoolean() && !r.data.offline(d);
		JsonObject rows = new JsonObject();
		rows.addProperty("fraction", String.valueOf(r.data.fraction(d)));
		rows.addProperty("P1", f("%.0f", running ? num(r.data.fix(d), "speed") : 0));
		String[][] fields = { { "P2", "rpm" }, { "P3", "waterTemp" }, { "P8", "ambientTemp" }, { "P11", "throttle" },
				{ "P12", "engineLoad" }, { "P13", "fuelUse" }, { "P18", "voltage" }, { "P47", "fuelLevel" } };
		for (String[] field : fields)
			rows.addProperty(field[0], str(obd, field[1]));
		rows.addProperty("P9", str(d.getAsJsonObject("maintenance"), "odometerKm"));
		rows.addProperty("CurCodeTime", PlatformData.time(r.data.obdTime(d, "codeMinutesAgo")));
		rows.addProperty("StateTime", PlatformData.format("yyyy/MM/dd HH:mm", r.data.obdTime(d, "stateMinutesAgo")));
		JsonObject reply = ok("rows", rows);
		if (withFaults) {
			JsonArray obdList = new JsonArray();
			for (JsonObject c : faults(r, d)) {
				JsonObject row = new JsonObject();
				row.addProperty("obdcode", str(c, "sysId"));
				row.addProperty("obdcodestr", str(c, "code"));
				row.addProperty("obddescription", str(c, "desc"));
				obdList.add(row);
			}
			JsonObject score = new JsonObject();
			score.addProperty("obdcode", "0");
			score.addProperty("obdcodestr", "健康值");
			score.addProperty("obddescription", String.valueOf(r.data.fraction(d)));
			obdList.add(score);
			reply.add("obdList", obdList);
		}
		return reply;
	}

	/** The dictionary entries of the device's stored fault codes. */
	private static List<JsonObject> faults(Req r, JsonObject d) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement code : d.getAsJsonObject("obd").getAsJsonArray("faults"))
			for (JsonObject c : list(r.data.root, "faultCodes"))
				if (str(c, "code").equals(code.getAsString()))
					found.add(c);
		return found;
	}

	// ---- trips ----

	private static JsonObject tripRow(JsonObject t) {
		JsonObject row = new JsonObject();
		row.addProperty("beginTime", PlatformData.time(t.get("begin").getAsLong()));
		row.addProperty("endTime", PlatformData.time(t.get("end").getAsLong()));
		row.addProperty("mil", f("%.1f", num(t, "mileage")));
		row.addProperty("fuel", f("%.2f", num(t, "fuel")));
		row.addProperty("maxSpeed", f("%.0f", num(t, "maxSpeed")));
		row.addProperty("avgSpeed", f("%.0f", num(t, "avgSpeed")));
		row.addProperty("speedAdd", f("%.0f", num(t, "speedUp")));
		row.addProperty("speedSub", f("%.0f", num(t, "speedDown")));
		return row;
	}

	/** Route: totals of the trips and their rows. */
	private static JsonObject route(List<JsonObject> trips) {
		double seconds = 0, km = 0, fuel = 0;
		JsonArray rows = new JsonArray();
		for (JsonObject t : trips) {
			seconds += (t.get("end").getAsLong() - t.get("begin").getAsLong()) / 1000;
			km += num(t, "mileage");
			fuel += num(t, "fuel");
			rows.add(tripRow(t));
		}
		JsonObject o = ok("rows", rows);
		o.addProperty("totalDriveTime", f("%.0f", seconds));
		o.addProperty("totalmil", f("%.1f", km));
		o.addProperty("totalfuel", f("%.2f", fuel));
		o.addProperty("avgFuel", km > 0 ? f("%.1f", fuel * 100 / km) : "0.0");
		return o;
	}

	/** The latest pageCount trips, newest first; avgFuel is litres per 100 km over them. */
	private static Object getStroke(Req r) {
		List<JsonObject> trips = r.data.trips(r.device());
		int count = (int) Math.min(trips.size(), r.p("pageCount").isEmpty() ? 10 : number(r, "pageCount"));
		List<JsonObject> latest = new ArrayList<JsonObject>(trips.subList(trips.size() - count, trips.size()));
		java.util.Collections.reverse(latest);
		return route(latest);
	}

	/** The trips that start between beginTime and endTime (ms). */
	private static Object getStrokeV3(Req r) {
		double from = number(r, "beginTime"), to = number(r, "endTime");
		List<JsonObject> trips = new ArrayList<JsonObject>();
		for (JsonObject t : r.data.trips(r.device()))
			if (t.get("begin").getAsLong() >= from && t.get("begin").getAsLong() <= to)
				trips.add(t);
		return route(trips);
	}

	private static Object getCurrentDefault(Req r) {
		JsonObject d = r.device(), row = new JsonObject();
		row.addProperty("macid", str(d, "macid"));
		row.addProperty("oilPrice", num(d, "oilPrice"));
		JsonArray rows = new JsonArray();
		rows.add(row);
		return ok("rows", rows);
	}

	private static Object setOilPrice(Req r) {
		JsonObject d = r.device();
		double price = number(r, "oilPrice");
		if (price < 0)
			throw new Fail("1", "油价不能为负数");
		d.addProperty("oilPrice", price);
		return ok();
	}

	// ---- position and track ----

	/** {lat, lon} in the asked map's coordinates (the data holds Baidu ones). */
	private static double[] coords(Req r, double lat, double lon) {
		return r.p("mapType").equalsIgnoreCase("GOOGLE") ? PlatformData.bdToGcj(lat, lon) : new double[] { lat, lon };
	}

	private static final String[] GPS_COLUMNS = { "objectid", "macid", "fullName", "jingdu", "weidu", "sys_time", "datetime",
			"heart_time", "server_time", "su", "hangxiang", "status" };

	/** The current state: `key` gives each column's index in the `records` row. */
	private static Object getGpsInfo(Req r) {
		JsonObject d = r.deviceByObjectid(), fix = r.data.fix(d), key = new JsonObject();
		double[] ll = coords(r, num(fix, "lat"), num(fix, "lon"));
		JsonArray row = new JsonArray();
		for (int i = 0; i < GPS_COLUMNS.length; i++)
			key.addProperty(GPS_COLUMNS[i], i);
		row.add(str(d, "objectid"));
		row.add(str(d, "macid"));
		row.add(str(d, "fullName"));
		row.add(ll[1]);
		row.add(ll[0]);
		row.add(fix.get("time").getAsLong());
		row.add(fix.get("time").getAsLong());
		row.add(r.data.heart(d));
		row.add(System.currentTimeMillis());
		row.add(num(fix, "speed"));
		row.add(num(fix, "course"));
		row.add(d.get("acc").getAsBoolean() ? "1" : "0");
		JsonArray records = new JsonArray();
		records.add(row);
		JsonObject item = new JsonObject();
		item.add("key", key);
		item.add("records", records);
		JsonArray data = new JsonArray();
		data.add(item);
		return ok("data", data);
	}

	/** The track between from and to (ms) as "lon,lat,timeMs,speed,heading;...". */
	private static Object getHistory(Req r) {
		List<JsonObject> track = list(r.deviceByObjectid(), "track");
		double from = number(r, "from"), to = number(r, "to");
		StringBuilder points = new StringBuilder();
		for (int i = 0; i < track.size(); i++) {
			JsonObject p = track.get(i);
			long time = p.get("time").getAsLong();
			if (time < from || time > to)
				continue;
			JsonObject a = track.get(i > 0 ? i - 1 : i), b = track.get(i > 0 ? i : Math.min(i + 1, track.size() - 1));
			double heading = PlatformData.bearing(num(a, "lat"), num(a, "lon"), num(b, "lat"), num(b, "lon"));
			double[] ll = coords(r, num(p, "lat"), num(p, "lon"));
			if (points.length() > 0)
				points.append(';');
			points.append(f("%.6f", ll[1])).append(',').append(f("%.6f", ll[0])).append(',').append(time).append(',')
					.append(f("%.1f", num(p, "speed"))).append(',').append(f("%.0f", heading));
		}
		JsonObject item = new JsonObject();
		item.addProperty("Point", points.toString());
		JsonArray data = new JsonArray();
		data.add(item);
		return ok("data", data);
	}

	private static Object getCarLocation(Req r) {
		JsonObject d = r.device(), fix = r.data.fix(d);
		double[] ll = coords(r, num(fix, "lat"), num(fix, "lon"));
		JsonObject o = ok();
		o.addProperty("lat", ll[0]);
		o.addProperty("lon", ll[1]);
		o.addProperty("ptime", PlatformData.time(fix.get("time").getAsLong()));
		o.addProperty("visited", PlatformData.time(r.data.heart(d)));
		return o;
	}

	/** Providers of the trade ("" = any) within 50 km of lat/lng, nearest first, with distance in km. */
	static List<JsonObject> providers(PlatformData data, String trade, double lat, double lng) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject p : list(data.root, "providers")) {
			double km = PlatformData.km(lat, lng, num(p, "lat"), num(p, "lng"));
			if ((trade.isEmpty() || str(p, "trade").equals(trade)) && km <= 50) {
				JsonObject row = p.deepCopy();
				row.addProperty("lat", str(p, "lat"));
				row.addProperty("lng", str(p, "lng"));
				row.addProperty("distance", Math.round(km * 1000) / 1000.0);
				found.add(row);
			}
		}
		found.sort((a, b) -> Double.compare(num(a, "distance"), num(b, "distance")));
		return found;
	}

	private static Object serviceProviders(Req r) {
		r.device();
		JsonArray rows = new JsonArray();
		for (JsonObject p : providers(r.data, r.p("trade"), number(r, "lat"), number(r, "lng")))
			rows.add(p);
		return ok("data", rows);
	}

	// ---- alarms ----

	private static Object getAlarmCount(Req r) {
		JsonObject d = r.device(), row = new JsonObject();
		for (String code : r.p("classify").split(",")) {
			int n = 0;
			for (JsonObject a : list(d, "alarms"))
				n += str(a, "classify").equals(code) ? 1 : 0;
			if (!code.isEmpty())
				row.addProperty(code, String.valueOf(n));
		}
		return ok("row", row);
	}

	/** One page of the type's alarms older than minTime ("yyyy-M-d" or a ptime), newest first. */
	private static Object getAlarmList(Req r) {
		JsonObject d = r.device();
		long before = parse(r.p("minTime"), "yyyy-M-d HH:mm:ss", "yyyy-M-d");
		int size = r.p("pageSize").isEmpty() ? 10 : (int) number(r, "pageSize");
		List<JsonObject> alarms = list(d, "alarms");
		alarms.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
		JsonArray rows = new JsonArray();
		for (JsonObject a : alarms)
			if (str(a, "classify").equals(r.p("classify")) && a.get("time").getAsLong() / 1000 * 1000 < before && rows.size() < size)
				rows.add(r.data.pushed(d, a));
		return ok("rows", rows);
	}

	private static long parse(String text, String... patterns) {
		for (String pattern : patterns)
			try {
				return new SimpleDateFormat(pattern).parse(text).getTime();
			} catch (ParseException e) {
				// try the next pattern
			}
		throw new Fail("1", "时间格式错误: " + text);
	}

	private static Object setAlarmClassify(Req r) {
		removeAlarms(r.device(), "classify", r.p("classify"));
		return ok();
	}

	private static Object handleAlarm(Req r) {
		if (removeAlarms(r.device(), "id", r.p("id")) == 0)
			throw new Fail("2", "报警不存在");
		return ok();
	}

	private static int removeAlarms(JsonObject d, String field, String value) {
		int removed = 0;
		for (Iterator<JsonElement> it = d.getAsJsonArray("alarms").iterator(); it.hasNext();)
			if (str(it.next().getAsJsonObject(), field).equals(value)) {
				it.remove();
				removed++;
			}
		return removed;
	}

	/** Maintenance (km left, "-" when overdue), days to the insurance and inspection dates, hotline. */
	private static Object getInfoList(Req r) {
		JsonObject d = r.device(), m = d.getAsJsonObject("maintenance"), b = d.getAsJsonObject("basic"), row = new JsonObject();
		row.addProperty("nextMantanceMil", f("%.0f", num(m, "nextKm") - num(m, "odometerKm")));
		row.addProperty("insurance", daysUntil(str(b, "insuranceDate")));
		row.addProperty("annual", daysUntil(str(b, "annualAuditDate")));
		row.addProperty("stel", str(r.data.root.getAsJsonObject("service"), "hotline"));
		JsonArray rows = new JsonArray();
		rows.add(row);
		return ok("rows", rows);
	}

	/** Whole days from today to a "yyyy-M-d" date (MsgCenterAdapter shows "<label>N天"). */
	private static String daysUntil(String date) {
		long today = parse(PlatformData.date(System.currentTimeMillis()), "yyyy-M-d");
		return String.valueOf(Math.round((parse(date, "yyyy-M-d") - today) / (double) PlatformData.DAY));
	}

	// ---- defence and commands ----

	private static Object getUserStatus(Req r) {
		JsonObject d = r.device(), rows = new JsonObject();
		rows.addProperty("defenceStatus", d.get("defenceStatus").getAsInt());
		rows.addProperty("gpsOnOff", d.get("gpsOnOff").getAsInt());
		return ok("rows", rows);
	}

	private static Object gpsOnOff(Req r) {
		JsonObject d = r.device();
		if (!r.p("state").equals("0") && !r.p("state").equals("1"))
			throw new Fail("1", "参数错误: state");
		d.addProperty("gpsOnOff", Integer.parseInt(r.p("state")));
		return ok();
	}

	private static JsonObject command(boolean success, String message, String info) {
		JsonObject o = success ? ok() : fail(message, info);
		o.addProperty("message", message);
		o.addProperty("info", info);
		return o;
	}

	/** A command goes to the device only if it supports it, is reachable and, for the relay, the password matches. */
	private static Object sendCommand(Req r) {
		JsonObject d = r.device();
		String cmd = r.p("cmd");
		boolean supported = false;
		for (JsonElement c : d.getAsJsonArray("commands"))
			supported |= c.getAsString().equals(cmd);
		if (!supported)
			return command(false, "Nonsupport", "设备不支持该指令");
		if (r.data.offline(d))
			return command(false, "DeviceNot", "设备不在线，指令未能下发");
		switch (cmd) {
		case "SAFEON":
		case "SAFEOFF":
			d.addProperty("defenceStatus", cmd.equals("SAFEON") ? 1 : 0);
			return command(true, "SEND_OK", cmd.equals("SAFEON") ? "设防成功" : "撤防成功");
		case "SETALARM":
			String[] param = r.p("param").split(",");
			if (param.length != 3 || !Arrays.asList("1", "2", "3", "4", "5").contains(param[1]))
				return command(false, "Fail", "灵敏度参数错误");
			d.addProperty("alarmLevel", Integer.parseInt(param[1]));
			return command(true, "SEND_OK", "报警灵敏度已设为" + param[1] + "级");
		case "CLOSERELAY":
		case "OPENRELAY":
			if (!str(d, "password").equals(r.p("pwd")))
				return command(false, "PWD_ERROR", "设备密码错误");
			d.addProperty("relay", cmd.equals("CLOSERELAY") ? "closed" : "open");
			return command(true, "SEND_OK", cmd.equals("CLOSERELAY") ? "断油断电指令已发送" : "恢复油电指令已发送");
		default:
			return command(false, "Nonsupport", "设备不支持该指令");
		}
	}

	// ---- vehicle information and account ----

	private static String brandName(Req r, String bid, String modelid) {
		for (JsonObject b : list(r.data.root, "brands"))
			if (str(b, "bid").equals(bid)) {
				if (modelid == null)
					return str(b, "bname");
				for (JsonObject m : list(b, "models"))
					if (str(m, "id").equals(modelid))
						return str(m, "brandmodel");
			}
		return "";
	}

	/** BasicDatas, flat. */
	private static Object getInfo(Req r) {
		JsonObject d = r.device(), b = d.getAsJsonObject("basic"), o = ok();
		o.addProperty("fullName", str(d, "fullName"));
		o.addProperty("platenumber", str(d, "platenumber"));
		for (String k : new String[] { "frameno", "engineNumber", "insuranceDate", "annualAuditDate", "bid", "modelid", "displacement", "era" })
			o.addProperty(k, str(b, k));
		o.addProperty("bname", brandName(r, str(b, "bid"), null));
		o.addProperty("brandmodel", brandName(r, str(b, "bid"), str(b, "modelid")));
		return o;
	}

	private static Object setInfo(Req r) {
		JsonObject d = r.device(), b = d.getAsJsonObject("basic");
		d.addProperty("fullName", r.p("fullName"));
		d.addProperty("platenumber", r.p("platenumber"));
		String[][] fields = { { "iTime", "insuranceDate" }, { "aTime", "annualAuditDate" }, { "engineNumber", "engineNumber" },
				{ "frameno", "frameno" }, { "brand", "bid" }, { "model", "modelid" }, { "displacement", "displacement" }, { "era", "era" } };
		for (String[] field : fields)
			b.addProperty(field[1], r.p(field[0]));
		return ok();
	}

	private static Object modifyPassword(Req r) {
		JsonObject a = r.data.account(r.user);
		if (!str(a, "password").equals(r.p("reg_olbpass")))
			throw new Fail("2", "原密码错误");
		if (r.p("reg_pass").isEmpty())
			throw new Fail("3", "新密码不能为空");
		a.addProperty("password", r.p("reg_pass"));
		JsonObject o = ok();
		o.addProperty("errorDescribe", "密码修改成功");
		return o;
	}

	private static Object getBrand(Req r) {
		JsonArray rows = new JsonArray();
		for (JsonObject b : list(r.data.root, "brands")) {
			JsonObject row = new JsonObject();
			row.addProperty("bid", str(b, "bid"));
			row.addProperty("bname", str(b, "bname"));
			rows.add(row);
		}
		return ok("data", rows);
	}

	private static Object getModels(Req r) {
		JsonArray rows = new JsonArray();
		for (JsonObject b : list(r.data.root, "brands"))
			if (str(b, "bid").equals(r.p("brand")))
				for (JsonObject m : list(b, "models"))
					rows.add(m.deepCopy());
		return ok("data", rows);
	}

	// ---- health check ----

	/** The fault codes the platform knows, which the check runs through. */
	private static Object getCurCode(Req r) {
		JsonArray rows = new JsonArray();
		for (JsonObject c : list(r.data.root, "faultCodes")) {
			JsonObject row = new JsonObject();
			row.addProperty("obdcodestr", str(c, "code"));
			row.addProperty("obddescription", str(c, "desc"));
			rows.add(row);
		}
		return ok("data", rows);
	}

	/** ObsInfor: the score, the device's faults and the fault count of every system. */
	private static Object getCurCodeV3(Req r) {
		JsonObject d = r.device(), o = ok();
		List<JsonObject> faults = faults(r, d);
		JsonArray data = new JsonArray(), systems = new JsonArray();
		for (JsonObject c : faults) {
			JsonObject row = new JsonObject();
			row.addProperty("sysId", str(c, "sysId"));
			row.addProperty("obdcodestr", str(c, "code"));
			row.addProperty("obddescription", str(c, "desc"));
			data.add(row);
		}
		for (JsonObject s : list(r.data.root, "obdSystems")) {
			int n = 0;
			for (JsonObject c : faults)
				n += str(c, "sysId").equals(str(s, "sysId")) ? 1 : 0;
			JsonObject row = s.deepCopy();
			row.addProperty("obdCount", String.valueOf(n));
			systems.add(row);
		}
		o.addProperty("fraction", String.valueOf(r.data.fraction(d)));
		o.add("data", data);
		o.add("obdSys", systems);
		return o;
	}

	// ---- rescue and appointments ----

	private static Object getHelp(Req r) {
		r.device();
		JsonObject s = r.data.root.getAsJsonObject("service"), data = new JsonObject();
		for (String k : new String[] { "factoryPhone", "FirePhone", "safetyPhone", "sorttel" })
			data.addProperty(k, str(s, k));
		return ok("data", data);
	}

	/** The rescues sent for the car (each one is dispatched when submitted). */
	private static Object getDispatchLocation(Req r) {
		JsonArray rows = new JsonArray();
		for (JsonObject rescue : list(r.device(), "rescues")) {
			JsonObject row = rescue.deepCopy();
			double[] ll = coords(r, num(rescue, "lat"), num(rescue, "lon"));
			row.addProperty("lat", ll[0]);
			row.addProperty("lon", ll[1]);
			rows.add(row);
		}
		return ok("dispatchList", rows);
	}

	private static Object submitRescue(Req r) {
		JsonObject d = r.device(), fix = r.data.fix(d), rescue = new JsonObject();
		rescue.addProperty("ptime", PlatformData.time(System.currentTimeMillis()));
		rescue.addProperty("lat", num(fix, "lat"));
		rescue.addProperty("lon", num(fix, "lon"));
		rescue.addProperty("state", "已派车");
		d.getAsJsonArray("rescues").add(rescue);
		JsonObject o = ok();
		o.addProperty("errorDescribe", "救援请求已提交");
		return o;
	}

	/** A booking: orderTime (milliseconds), orderType, contact, tel. */
	private static Object submitOrder(Req r) {
		JsonObject d = r.device(), order = new JsonObject();
		if (r.p("orderType").isEmpty())
			throw new Fail("2", "请选择预约类型");
		order.addProperty("time", (long) number(r, "orderTime"));
		for (String k : new String[] { "orderType", "contact", "tel" })
			order.addProperty(k, r.p(k));
		order.addProperty("handled", false);
		order.addProperty("reply", "");
		d.getAsJsonArray("orders").add(order);
		JsonObject o = ok();
		o.addProperty("errorDescribe", "预约成功");
		return o;
	}

	/** The car's bookings, latest first; orderTime in milliseconds. */
	private static Object getOrderList(Req r) {
		List<JsonObject> orders = list(r.device(), "orders");
		orders.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
		JsonArray rows = new JsonArray();
		for (JsonObject o : orders) {
			JsonObject row = new JsonObject();
			row.addProperty("orderTime", o.get("time").getAsLong());
			for (String k : new String[] { "orderType", "contact", "tel" })
				row.addProperty(k, str(o, k));
			boolean handled = o.get("handled").getAsBoolean();
			row.addProperty("handled", handled);
			row.addProperty("reply", handled ? str(o, "reply") : "等待服务商受理");
			rows.add(row);
		}
		return ok("rows", rows);
	}
}
