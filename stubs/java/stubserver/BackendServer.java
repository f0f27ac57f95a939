// Stands in for the app's HTTP backend (every http://….example/ path it calls, reached as an HTTP proxy),
// answering from a data file (stubs/backend-data.json) and from what earlier calls stored.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Each request merges its query parameters and its form-urlencoded body parameters into one map,
 * with body values winning on a repeated name. answer() then runs under the instance lock. A null
 * answer becomes a 404 and an exception becomes a 500. All stored state lives in memory, in the
 * public maps and the parsed data file, and is gone once the server stops.
 */
public class BackendServer {

	private final JSONObject data;
	private final long started = new Date().getTime(); // wall time, as the app's new Date() sees it
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private int seq;

	// what the calls stored; codes are also printed, since no SMS can be sent
	public final Map<String, JSONObject> tokens = new HashMap<>();
	public final Map<String, String> codes = new HashMap<>();
	public final Map<String, JSONObject> orders = new HashMap<>();
	public final Map<String, List<JSONObject>> orderMessages = new HashMap<>();
	public final Map<String, JSONObject> realAuths = new HashMap<>();
	public final Map<String, byte[]> uploads = new HashMap<>();
	public final Map<String, JSONObject> channels = new HashMap<>();

	private BackendServer(int port, File dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	public static BackendServer start(int port, File dataFile) throws IOException, JSONException {
		BackendServer b = new BackendServer(port, dataFile);
		b.server.start();
		return b;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String out;
		try {
			URI uri = ex.getRequestURI();
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Map<String, String> p = new HashMap<>();
			parse(uri.getRawQuery(), p);
			if (type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.ISO_8859_1), p);
			}
			String path = uri.getRawPath().replaceAll("/+$", "");
			Object answer;
			synchronized (this) {
				answer = answer(path, p, body, type);
			}
			if (answer == null) {
				code = 404;
				answer = fail("no such path");
			}
			out = answer.toString();
			System.out.println("BackendServer: " + ex.getRequestMethod() + " " + uri + " -> " + out);
		} catch (Exception e) {
			code = 500;
			out = "{\"status\":0,\"message\":\"" + e + "\"}";
			e.printStackTrace();
		}
		byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private Object answer(String path, Map<String, String> p, byte[] body, String type) throws Exception {
		switch (path) {
		case "/mobile/android/AXEgoCar.txt":
			return new JSONArray().put(new JSONObject().put("verCode", data.getInt("latestVersionCode")));
		case "/app/mobile/login": {
			JSONObject u = user(p.get("mobile"));
			if (u == null || !u.getString("password").equals(p.get("password"))) {
				return fail("手机号或密码错误");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, u);
			return ok(new JSONObject().put("appLoginData", new JSONObject().put("token", token)
					.put("userID", u.getString("userID")).put("userName", u.getString("userName"))
					.put("trueName", u.getString("trueName")).put("mobile", u.getString("mobile"))));
		}
		case "/app/validatecode/send": {
			if (user(p.get("mobile")) == null) {
				return fail("手机号未注册");
			}
			// The code is six random digits, zero-padded. A later send for the same mobile
			// replaces it, and only a successful reset removes it.
			String code = String.format("%06d", new SecureRandom().nextInt(1000000));
			codes.put(p.get("mobile"), code);
			System.out.println("BackendServer: validate code for " + p.get("mobile") + ": " + code);
			return ok(new JSONObject());
		}
		case "/app/password/reset": {
			String code = codes.get(p.get("mobile"));
			if (code == null || !code.equals(p.get("validateCode"))) {
				return fail("验证码错误");
			}
			if (empty(p.get("newPassword"))) {
				return fail("新密码不能为空");
			}
			user(p.get("mobile")).put("password", p.get("newPassword"));
			codes.remove(p.get("mobile"));
			return ok(new JSONObject());
		}
		case "/upload/5": {
			byte[] file = part(body, type, "myfile");
			if (file == null) {
				return fail("没有上传文件");
			}
			String id = "AT" + (++seq);
			uploads.put(id, file);
			return ok(new JSONObject().put("AttachmentID", id));
		}
		}
		// Tokens are kept in memory with no expiry, so a token stays valid until the server stops.
		// An unknown token gets a re-login failure on /app/ paths and a 404 elsewhere.
		JSONObject u = tokens.get(p.get("token"));
		if (u == null) {
			return path.startsWith("/app/") ? fail("登录已失效，请重新登录") : null;
		}
		String uid = u.getString("userID");
		switch (path) {
		case "/app/mobile/device/getlist": {
			JSONArray list = new JSONArray();
			JSONArray devices = u.getJSONArray("devices");
			for (int i = 0; i < devices.length(); i++) {
				JSONObject d = devices.getJSONObject(i);
				list.put(new JSONObject().put("deviceID", d.getString("deviceID")).put("deviceName", d.getString("deviceName"))
						.put("deviceNO", d.getString("deviceNO")).put("alarmMobile", d.getString("alarmMobile"))
						.put("simCode", d.getString("simCode")));
			}
			return ok(new JSONObject().put("devices", list));
		}
		case "/app/device/currloc/get": {
			JSONObject d = null;
			JSONArray devices = u.getJSONArray("devices");
			for (int i = 0; i < devices.length(); i++) {
				if (devices.getJSONObject(i).getString("deviceID").equals(p.get("deviceID"))) {
					d = devices.getJSONObject(i);
					break;
				}
			}
			JSONObject pos = d == null ? null : d.optJSONObject("position");
			if (pos == null) {
				return fail("没有找到位置信息");
			}
			return ok(new JSONObject().put("currPosition", new JSONObject().put("isDefence", pos.getInt("isDefence"))
					.put("isOnline", pos.getInt("isOnline")).put("latitude", pos.getDouble("latitude"))
					.put("longitude", pos.getDouble("longitude")).put("speed", pos.getDouble("speed"))
					.put("reportingTime", time(started - pos.getLong("minutesAgo") * 60000))));
		}
		case "/app/device/alarm/getlist": {
			String since = empty(p.get("beginTime")) ? "1970-01-01" : p.get("beginTime");
			long begin = new SimpleDateFormat("yyyy-MM-dd").parse(since).getTime();
			List<JSONObject> all = new ArrayList<>();
			JSONArray devices = u.getJSONArray("devices");
			for (int i = 0; i < devices.length(); i++) {
				JSONObject d = devices.getJSONObject(i);
				String name = d.getString("deviceName").isEmpty() ? d.getString("deviceNO") : d.getString("deviceName");
				JSONArray alarms = d.getJSONArray("alarms");
				for (int j = 0; j < alarms.length(); j++) {
					JSONObject a = alarms.getJSONObject(j);
					// Times count back from server start, so minutesAgo 30 gives a moment 30
					// minutes before the server came up, and the data file's ages stay fixed
					// relative to that start.
					long at = started - a.getLong("minutesAgo") * 60000;
					if (at >= begin) {
						all.add(new JSONObject().put("DeviceName", name).put("AlarmType", a.getInt("type"))
								.put("Content", a.getString("content")).put("ReportingTime", time(at))
								.put("Latitude", a.getDouble("lat")).put("Longitude", a.getDouble("lng")));
					}
				}
			}
			all.sort((a, b) -> b.optString("ReportingTime").compareTo(a.optString("ReportingTime")));
			return page(all, p, "deviceAlarms");
		}
		case "/app/sim/product/getlist": {
			JSONArray list = new JSONArray();
			JSONArray products = data.getJSONArray("products");
			for (int i = 0; i < products.length(); i++) {
				JSONObject pr = products.getJSONObject(i);
				if (String.valueOf(pr.getInt("type")).equals(p.get("productType"))
						&& String.valueOf(pr.getInt("operator")).equals(p.get("mobileOperator"))) {
					list.put(new JSONObject().put("ProductID", pr.getString("id")).put("ProductName", pr.getString("name"))
							.put("Price", pr.getDouble("price")));
				}
			}
			return ok(new JSONObject().put("simProducts", list));
		}
		case "/app/sim/phone/exists":
			return sim(p.get("mobileOperator"), p.get("mobile")) ? ok(new JSONObject()) : fail("号码不存在");
		case "/app/sim/order/add": {
			JSONObject pr = null;
			JSONArray products = data.getJSONArray("products");
			for (int i = 0; i < products.length(); i++) {
				if (products.getJSONObject(i).getString("id").equals(p.get("productID"))) {
					pr = products.getJSONObject(i);
				}
			}
			if (pr == null) {
				return fail("套餐不存在");
			}
			JSONObject ra = realAuths.get(p.get("realAuthID"));
			if (pr.getInt("type") == 1 && !sim(String.valueOf(pr.getInt("operator")), p.get("mobile"))) {
				return fail("充值号码不存在");
			}
			if (pr.getInt("type") == 2 && (ra == null || !ra.getString("userID").equals(uid))) {
				return fail("实名资料不存在");
			}
			String orderID = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq);
			orders.put(orderID, new JSONObject().put("orderID", orderID).put("userID", uid).put("productID", pr.getString("id"))
					.put("productName", pr.getString("name")).put("mobileOperator", pr.getInt("operator"))
					.put("mobile", str(p, "mobile")).put("address", str(p, "address")).put("phone", str(p, "phone"))
					.put("realAuthID", str(p, "realAuthID")).put("payType", 1).put("amount", pr.getDouble("price"))
					.put("stringA", str(p, "stringA")));
			if (ra != null) {
				ra.put("orderID", orderID);
			}
			// The returned Sign is the MD5 of the client's stringA, with its ORDERID placeholder
			// replaced by the new id and signed with the data file's signKey.
			return ok(new JSONObject().put("orderID", orderID).put("Sign", sign(str(p, "stringA").replace("ORDERID", orderID))));
		}
		case "/app/sim/order/get": {
			JSONObject o = orders.get(p.get("orderID"));
			if (o == null || !o.getString("userID").equals(uid)) {
				return fail("订单不存在");
			}
			return ok(new JSONObject().put("mobileOperator", o.getInt("mobileOperator")).put("simOrder", new JSONObject()
					.put("productName", o.getString("productName")).put("address", o.getString("address"))
					.put("phone", o.getString("phone")).put("payType", o.getInt("payType")).put("amount", o.getDouble("amount"))));
		}
		case "/app/sim/wxpay/sign":
			return empty(p.get("stringA")) ? fail("stringA不能为空") : ok(new JSONObject().put("sign", sign(p.get("stringA"))));
		case "/app/sim/ordermessage/add": {
			JSONObject o = orders.get(p.get("orderID"));
			if (o == null || !o.getString("userID").equals(uid)) {
				return fail("订单不存在");
			}
			try {
				new JSONObject(str(p, "content"));
			} catch (JSONException e) {
				return fail("content格式错误");
			}
			orderMessages.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, new JSONObject().put("OrderID", o.getString("orderID"))
					.put("CreateTime", time(new Date().getTime())).put("Content", p.get("content"))
					.put("MessageType", Integer.parseInt(p.get("messageType"))).put("ProductName", o.getString("productName")));
			return ok(new JSONObject());
		}
		case "/app/sim/ordermessage/getlist":
			return page(orderMessages.getOrDefault(uid, new ArrayList<>()), p, "simOrderMessages");
		case "/app/sim/realauth/add": {
			if (!uploads.containsKey(p.get("iDCardPositive")) || !uploads.containsKey(p.get("iDCardNegative"))) {
				return fail("请上传身份证图片");
			}
			JSONObject ra = null;
			for (JSONObject r : realAuths.values()) {
				if (r.getString("userID").equals(uid) && !empty(p.get("orderID")) && r.getString("orderID").equals(p.get("orderID"))) {
					ra = r;
				}
			}
			if (ra == null) {
				ra = new JSONObject().put("realAuthID", "RA" + (++seq)).put("userID", uid).put("orderID", str(p, "orderID"));
				realAuths.put(ra.getString("realAuthID"), ra);
			}
			ra.put("realName", str(p, "realName")).put("iDNumber", str(p, "iDNumber")).put("phone", str(p, "phone"))
					.put("iDCardPositive", p.get("iDCardPositive")).put("iDCardNegative", p.get("iDCardNegative"));
			return ok(new JSONObject().put("realAuthID", ra.getString("realAuthID")));
		}
		case "/app/sim/realauth/get": {
			JSONObject ra = realAuths.get(p.get("realAuthID"));
			if (ra == null || !ra.getString("userID").equals(uid)) {
				return fail("实名资料不存在");
			}
			return ok(new JSONObject().put("personalRealAuth", new JSONObject().put("realName", ra.getString("realName"))
					.put("iDNumber", ra.getString("iDNumber")).put("phone", ra.getString("phone")).put("orderID", ra.getString("orderID"))));
		}
		case "/app/userchannel/set":
			if (empty(p.get("channelID"))) {
				return fail("channelID不能为空");
			}
			channels.put(uid, new JSONObject().put("channelType", str(p, "channelType")).put("channelID", p.get("channelID")));
			return ok(new JSONObject());
		default:
			return null;
		}
	}

	private JSONObject user(String mobile) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("mobile").equals(mobile)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private boolean sim(String operator, String mobile) throws JSONException {
		JSONArray list = data.getJSONObject("sims").optJSONArray(String.valueOf(operator));
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.getString(i).equals(mobile)) {
				return true;
			}
		}
		return false;
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	private String sign(String stringA) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest((stringA + "&key=" + data.getString("signKey")).getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : md5) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	private static JSONObject page(List<JSONObject> all, Map<String, String> p, String key) throws JSONException {
		int size = empty(p.get("pageSize")) ? 10 : Integer.parseInt(p.get("pageSize"));
		int index = empty(p.get("pageIndex")) ? 1 : Integer.parseInt(p.get("pageIndex"));
		JSONArray list = new JSONArray();
		// With pageIndex 2 and pageSize 10 over 25 items, this yields items 10 to 19 and totalPage
		// 3. A page past the end yields an empty list.
		for (int i = Math.max(0, (index - 1) * size); i < Math.min(all.size(), index * size); i++) {
			list.put(all.get(i));
		}
		return ok(new JSONObject().put("pageList", new JSONObject().put("totalPage", (all.size() + size - 1) / size)).put(key, list));
	}

	/**
	 * Splits the body on the boundary and returns the first part carrying this name, minus its
	 * trailing CRLF. ISO-8859-1 maps each byte to one char, so the file bytes round-trip
	 * unchanged.
	 */
	private static byte[] part(byte[] body, String type, String name) {
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h > 0 && part.substring(0, h).contains("name=\"" + name + "\"")) {
				String v = part.substring(h + 4);
				return (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	private static void parse(String query, Map<String, String> p) throws IOException {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static String str(Map<String, String> p, String key) {
		return p.get(key) == null ? "" : p.get(key);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		return new JSONObject().put("status", 1).put("message", "成功").put("data", data);
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("status", 0).put("message", message);
	}
}
