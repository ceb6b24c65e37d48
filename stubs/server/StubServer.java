package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Small working replacement for the app's server, the car-brand, series and city lists, the short
 * link service and the web pages, on this machine. It serves the data of seed.json beside it and
 * keeps what the app writes while it runs. The SMS gateway is a device: a login code is printed on
 * the console. Start: java server.StubServer [port]; tests call start(port).
 */
public class StubServer {
	HttpServer http;
	String base;
	public JSONObject db;
	Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	Random random = new Random();

	public static void main(String[] args) throws Exception {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("server at " + server.base + " ; run the app with -Dnorlafen.server=" + server.base);
	}

	public static StubServer start(int port) throws Exception {
		StubServer server = new StubServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// The port is read back from the bound socket, so with port 0 base holds the port the
		// system chose. seed() runs after this line because it substitutes base into the data.
		server.base = "http://127.0.0.1:" + server.http.getAddress().getPort();
		server.seed();
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	/**
	 * Loads the seed data, dropping what was written since.
	 */
	public void seed() throws Exception {
		// The path is relative to the working directory, so the server must be started from the
		// folder that holds stubs. Each "{base}" in the file becomes this server's address.
		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
		db = new JSONObject(seed.replace("{base}", base));
	}

	public String getBase() {
		return base;
	}

	public void stop() {
		http.stop(0);
	}

	synchronized void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = read(exchange.getRequestBody());
			Map<String, String> p = new HashMap<String, String>();
			parse(exchange.getRequestURI().getRawQuery(), p);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				// The boundary is everything after "boundary=" in the header, nine characters on,
				// and it is later used to find the end of the file part.
				p.put("file", upload(body, type.substring(type.indexOf("boundary=") + 9)));
			} else {
				parse(new String(body, StandardCharsets.UTF_8), p);
			}
			Object answer;
			String contentType = "application/json;charset=UTF-8";
			if (path.endsWith(".action")) {
				// For example, "/x/login.action" gives "login": the name starts after the last
				// slash, and the seven characters of ".action" are dropped.
				String action = path.substring(path.lastIndexOf('/') + 1, path.length() - 7);
				try {
					answer = action(action, p);
				} catch (TokenException e) {
					answer = new JSONObject().put("res", "fail").put("code", 1000).put("msg", "身份验证失败");
				}
			} else if (path.equals("/carzone/car/brand/list")) {
				answer = new JSONObject().put("error_code", 0).put("result", db.getJSONArray("brands"));
			} else if (path.equals("/carzone/car/series/list")) {
				answer = new JSONObject().put("error_code", 0).put("result", where("series", "brand_id", p.get("brandid")));
			} else if (path.equals("/wz/citys")) {
				answer = new JSONObject().put("resultcode", "200").put("result", db.getJSONObject("cities"));
			} else if (path.equals("/c/g")) {
				JSONObject link = find("shortlinks", "tinyurl", p.get("tinyurl"));
				answer = link == null ? new JSONObject().put("msg", "无效的链接")
						: new JSONObject().put("longurl", base + "/chebaojianserver/bindNuocheCard.action?cardcode="
								+ link.getString("cardcode"));
			} else if (uploads.containsKey(path) || path.endsWith(".png") || path.endsWith(".jpg")) {
				answer = uploads.containsKey(path) ? uploads.get(path) : PNG;
				contentType = "image/png";
			} else {
				answer = "<html><head><meta charset=\"utf-8\"></head><body><p>" + path + "</p></body></html>";
				contentType = "text/html;charset=UTF-8";
			}
			byte[] out = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Headers may already have been sent when the failure came, so a second send can
				// throw, and that is ignored before the exchange is closed.
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
			exchange.close();
		}
	}

	static class TokenException extends Exception {
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void parse(String query, Map<String, String> p) throws Exception {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	/**
	 * Keeps the file part of a multipart body and answers its path; the text parts are ignored.
	 */
	String upload(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("filename=");
		// A path is only known after the part is stored: the first upload becomes "upload/1.jpg"
		// and is served back at "/upload/1.jpg".
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.indexOf("\r\n--" + boundary, start);
		String path = "upload/" + (uploads.size() + 1) + ".jpg";
		uploads.put("/" + path, text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
		return path;
	}

	public JSONArray where(String table, String key, String value) throws JSONException {
		return filter(db.getJSONArray(table), key, value);
	}

	public JSONObject find(String table, String key, String value) throws JSONException {
		JSONArray rows = where(table, key, value);
		return rows.length() > 0 ? rows.getJSONObject(0) : null;
	}

	static JSONObject ok(String msg, Object data) throws JSONException {
		return new JSONObject().put("res", "success").put("code", 0).put("msg", msg).put("data", data);
	}

	static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("res", "fail").put("code", 1).put("msg", msg);
	}

	static JSONArray page(JSONArray rows, Map<String, String> p) throws JSONException {
		int size = Integer.parseInt(p.getOrDefault("pagesize", "6"));
		// The index counts from 1. With the defaults of pagesize 6 and index 1, rows 0 to 5 come
		// back, and with index 2 rows 6 to 11. An index past the end gives an empty array.
		int from = (Integer.parseInt(p.getOrDefault("index", "1")) - 1) * size;
		JSONArray found = new JSONArray();
		for (int i = from; i < rows.length() && i < from + size; i++) {
			found.put(rows.get(i));
		}
		return found;
	}

	String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	String newid() {
		return String.valueOf(100000 + random.nextInt(900000));
	}

	/**
	 * The signed-in user named by user_id or userid; a token that is not the user's answers 1000.
	 */
	JSONObject user(Map<String, String> p) throws Exception {
		String id = p.containsKey("user_id") ? p.get("user_id") : p.get("userid");
		JSONObject user = find("users", "userid", id);
		// A request that carries no token is accepted for any existing user. Only a token that is
		// present and differs from the user's raises TokenException, which handle answers with
		// code 1000.
		if (user == null || (p.containsKey("token") && !user.getString("token").equals(p.get("token")))) {
			throw new TokenException();
		}
		return user;
	}

	JSONObject car(String id) throws JSONException {
		return find("cars", "id", id);
	}

	JSONObject order(String id) throws JSONException {
		JSONObject order = find("orders", "orders_id", id);
		return order != null ? order : find("orders", "order_number", id);
	}

	/**
	 * The price difference a store charges for a car type, 0 when none.
	 */
	double chae(JSONObject store, String cartype) {
		return store.optJSONObject("chae") == null ? 0 : store.optJSONObject("chae").optDouble(cartype, 0);
	}

	JSONObject withstore(JSONObject order) throws JSONException {
		JSONObject row = new JSONObject(order.toString());
		JSONObject store = find("stores", "storeid", order.optString("store_id"));
		JSONObject user = find("users", "userid", order.getString("order_userid"));
		JSONObject car = car(order.optString("car_id"));
		row.put("store_name", store == null ? "null" : store.getString("storeName"));
		row.put("address", store == null ? "" : store.getString("address"));
		row.put("location", store == null ? "" : store.getString("location"));
		row.put("opentime", store == null ? "" : store.getString("opentime"));
		row.put("phone", store == null ? "" : store.getString("phone"));
		row.put("user_phonenum", user.getString("account"));
		row.put("carNum", car == null ? "" : car.getString("carNum"));
		return row;
	}

	/**
	 * The user's unused coupons of a wash kind that fit the car's type.
	 */
	JSONArray cards(JSONObject user, String carid, String washtype) throws JSONException {
		JSONObject car = car(carid);
		JSONArray rows = where("cards", "userid", user.getString("userid")), found = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject card = rows.getJSONObject(i);
			String cartype = card.optString("cartype");
			if (card.getString("state").equals("0") && card.getString("washtype").equals(washtype)
					&& (cartype.isEmpty() || car != null && cartype.equals(car.getString("carType")))) {
				found.put(card);
			}
		}
		return found;
	}

	JSONObject givecard(JSONObject template, String userid) throws JSONException {
		JSONObject card = new JSONObject(template.toString());
		card.put("id", newid()).put("userid", userid).put("state", "0").put("createtime", now());
		db.getJSONArray("cards").put(card);
		return card;
	}

	JSONObject loginanswer(JSONObject user) throws JSONException {
		JSONObject car = car(user.getString("bindcarid"));
		return new JSONObject().put("userid", user.getString("userid")).put("token", user.getString("token"))
				.put("bindcarid", user.getString("bindcarid")).put("cartype", car == null ? "" : car.getString("carType"))
				.put("tags", user.optJSONArray("tags") == null ? new JSONArray() : user.getJSONArray("tags"));
	}

	Object action(String action, Map<String, String> p) throws Exception {
		switch (action) {
		case "getVerificationCode": {
			JSONObject user = find("users", "account", p.get("account"));
			if (user == null) {
				user = new JSONObject().put("userid", newid()).put("account", p.get("account")).put("token", "")
						.put("bindcarid", "0").put("nickname", p.get("account")).put("userheadimg", "");
				db.getJSONArray("users").put(user);
			}
			user.put("pending", String.valueOf(1000 + random.nextInt(9000)));
			System.out.println("SMS to " + p.get("account") + ": " + user.getString("pending"));
			return ok("验证码已发送", "");
		}
		case "login": {
			JSONObject user = find("users", "account", p.get("account"));
			// Type "1" checks the code just sent by SMS. Any other type checks the code kept from
			// the last successful login, so signing in again with a stored code works.
			String code = user == null ? null : user.optString("1".equals(p.get("type")) ? "pending" : "code", null);
			if (code == null || !code.equals(p.get("code"))) {
				return fail("验证码错误");
			}
			user.put("code", code).remove("pending");
			user.put("token", Long.toHexString(random.nextLong()));
			return ok("登录成功", loginanswer(user));
		}
		case "getAllCars":
			return ok("", where("cars", "userId", user(p).getString("userid")));
		case "getCarInfor": {
			JSONObject car = car(user(p).getString("bindcarid"));
			return car == null ? fail("您还没有绑定车辆") : ok("", car);
		}
		case "setDefaultCar": {
			JSONObject user = user(p), car = car(p.get("id"));
			if (car == null || !car.getString("userId").equals(user.getString("userid"))) {
				return fail("车辆不存在");
			}
			user.put("bindcarid", car.getString("id"));
			return ok("设置成功", loginanswer(user));
		}
		case "addCar":
		case "editCar": {
			JSONObject user = user(p), car;
			if (action.equals("addCar")) {
				if (where("cars", "userId", user.getString("userid")).length() >= 3) {
					return fail("每个用户最多只能添加三辆车");
				}
				JSONObject series = find("series", "id", p.get("seriesid"));
				JSONObject type = db.getJSONObject("cartypes").getJSONObject(series.getString("cartype"));
				car = new JSONObject().put("id", newid()).put("userId", user.getString("userid"))
						.put("carName", p.get("carName")).put("carImg", p.get("carImg")).put("bindTime", now())
						.put("carType", series.getString("cartype")).put("typeName", type.getString("typeName"))
						.put("containersNum", type.getString("containersNum"));
				db.getJSONArray("cars").put(car);
				if (car(user.getString("bindcarid")) == null) {
					user.put("bindcarid", car.getString("id"));
				}
				if ("2".equals(p.get("cardtype"))) {
					givecard(find("templates", "kind", "hongbao"), user.getString("userid"));
				}
			} else {
				car = car(p.get("id"));
				if (car == null || !car.getString("userId").equals(user.getString("userid"))) {
					return fail("车辆不存在");
				}
			}
			for (String key : new String[] { "carNum", "carFrameNumber", "carMileage", "carBuyTime" }) {
				car.put(key, p.getOrDefault(key, ""));
			}
			return ok("保存成功", loginanswer(user));
		}
		case "getUserInfor": {
			JSONObject user = user(p);
			return ok("", new JSONObject().put("nickname", user.getString("nickname"))
					.put("userheadimg", user.getString("userheadimg")).put("phone", user.getString("account")));
		}
		case "getOrderNum": {
			JSONArray orders = where("orders", "order_userid", user(p).getString("userid"));
			int[] count = new int[6];
			for (int i = 0; i < orders.length(); i++) {
				// order_state indexes an array of six counters, so it must lie between 0 and 5.
				count[orders.getJSONObject(i).getInt("order_state")]++;
			}
			return ok("", new JSONObject().put("service", count[2]).put("evaluate", count[4]).put("over", count[5]));
		}
		case "getOrders": {
			JSONArray orders = where("orders", "order_userid", user(p).getString("userid")), found = new JSONArray();
			for (int i = orders.length() - 1; i >= 0; i--) {
				if (p.get("state").equals("0") || orders.getJSONObject(i).getString("order_state").equals(p.get("state"))) {
					found.put(withstore(orders.getJSONObject(i)));
				}
			}
			return ok("", page(found, p));
		}
		case "getOrderInfor": {
			user(p);
			JSONObject order = order(p.get("orderid"));
			return order == null ? fail("订单不存在") : ok("", new JSONArray().put(withstore(order)));
		}
		case "createQRCode": {
			user(p);
			JSONObject order = order(p.get("orderid"));
			return ok("", new JSONObject().put("code", order.getString("code"))
					.put("url", base + "/qrcode/" + order.getString("code") + ".png"));
		}
		case "orderIsHeXiao": {
			JSONObject order = order(p.get("orderid"));
			return ok("", order != null && order.getInt("order_state") >= 3);
		}
		case "getFuWuShuoMing": {
			JSONObject store = find("stores", "storeid", p.get("type"));
			return ok("", store == null ? db.getString("shuoming") : store.optString("shuoming", db.getString("shuoming")));
		}
		case "getStoreInfor": {
			user(p);
			JSONObject store = find("stores", "storeid", p.get("storeid"));
			return ok("", new JSONObject().put("id", store.getString("storeid")).put("name", store.getString("storeName"))
					.put("img", store.getString("storeImg")).put("address", store.getString("address"))
					.put("grade", store.getString("grade")).put("location", store.getString("location"))
					.put("opentime", store.getString("opentime")).put("phone", store.getString("phone"))
					.put("ordernum", where("orders", "store_id", store.getString("storeid")).length()));
		}
		case "getStoreList": {
			user(p);
			JSONObject order = p.containsKey("orderid") ? order(p.get("orderid")) : null;
			JSONObject car = car(order != null ? order.getString("car_id") : p.get("carid"));
			JSONArray stores = db.getJSONArray("stores"), found = new JSONArray();
			for (int i = 0; i < stores.length(); i++) {
				JSONObject store = new JSONObject(stores.getJSONObject(i).toString());
				if (order == null && filter(where("services", "storeid", store.getString("storeid")), "type",
						p.get("goodstype")).length() == 0) {
					continue;
				}
				store.put("chaevalue", String.valueOf(car == null ? 0 : chae(store, car.getString("carType"))));
				found.put(store);
			}
			return ok("", found);
		}
		case "getGoToService": {
			user(p);
			JSONArray services = where("services", "storeid", p.get("storeid")), found = new JSONArray();
			for (int i = 0; i < services.length(); i++) {
				JSONObject service = new JSONObject(services.getJSONObject(i).toString());
				if (service.getString("type").equals(p.get("goodstype"))) {
					service.put("price", service.getJSONObject("prices").getString(p.get("cartype")));
					found.put(service);
				}
			}
			return ok("", found);
		}
		case "getStandardCarWash":
			return ok("", cards(user(p), p.get("carid"), "1"));
		case "getElaborationCarWash":
			return ok("", cards(user(p), p.get("carid"), "2"));
		case "getExtraValue": {
			JSONObject user = user(p);
			return ok("", cards(user, user.getString("bindcarid"), "3"));
		}
		case "getGoosListByType":
			return ok("", filter(where("goods", "car_typeid", p.get("car_typeid")), "goods_type", p.get("goods_type")));
		case "getValuePackages":
		case "getProductInfor": {
			user(p);
			JSONArray packages = action.equals("getValuePackages") ? db.getJSONArray("packages")
					: where("packages", "goodId", p.get("goodid"));
			JSONArray found = new JSONArray();
			for (int i = 0; i < packages.length(); i++) {
				JSONObject row = new JSONObject(packages.getJSONObject(i).toString());
				JSONObject store = find("stores", "storeid", row.getString("storeId"));
				row.put("storeName", store.getString("storeName")).put("storeAddress", store.getString("address"))
						.put("storeLocation", store.getString("location")).put("openTime", store.getString("opentime"))
						.put("phone", store.getString("phone")).put("grade", store.getString("grade"))
						.put("receiveordertime", store.getString("receiveordertime"));
				row.remove("service");
				found.put(row);
			}
			JSONObject answer = ok("", found);
			if (action.equals("getProductInfor") && packages.length() > 0) {
				answer.put("service", packages.getJSONObject(0).getJSONArray("service"));
			}
			return answer;
		}
		case "createOrder": {
			JSONObject user = user(p);
			double price = Double.parseDouble(p.get("servicepriceString"));
			double discount = Double.parseDouble(p.getOrDefault("discountpriceString", "0"));
			JSONArray tehuilist = new JSONArray();
			for (String goodid : p.getOrDefault("goodids", "").split(",")) {
				JSONObject tehui = find("services", "goodid", goodid);
				if (tehui != null) {
					tehuilist.put(new JSONObject().put("name", tehui.getString("serviceName")).put("price",
							tehui.getJSONObject("prices").optString(car(p.get("car_id")).getString("carType"))));
				}
			}
			JSONObject order = new JSONObject().put("orders_id", newid()).put("order_number", "NO" + newid())
					.put("order_userid", user.getString("userid")).put("car_id", p.get("car_id"))
					.put("orders_name", p.get("goodsname")).put("orders_price", String.valueOf(price))
					.put("discount_price", String.valueOf(discount)).put("total", String.valueOf(price + discount))
					.put("order_createtime", now()).put("order_type", p.get("order_type")).put("order_state", "0")
					.put("store_id", p.getOrDefault("storeid", "")).put("cardid", p.getOrDefault("cardid", ""))
					.put("ordericonurl", base + "/img/type" + p.get("order_type") + ".png").put("tehuilist", tehuilist)
					.put("code", String.valueOf(10000000 + random.nextInt(90000000)));
			db.getJSONArray("orders").put(order);
			return ok("下单成功", order);
		}
		case "paySuccess": {
			user(p);
			JSONObject order = order(p.get("orderid"));
			if (order.getString("order_state").equals("0")) {
				order.put("order_state", "2");
				JSONObject card = find("cards", "id", order.getString("cardid"));
				if (card != null) {
					card.put("state", "1").put("time", now());
				}
			} else {
				order.put("chaepaid", p.get("price"));
			}
			return ok("支付成功", "");
		}
		case "CustomerUserSelectOrders": {
			JSONObject user = user(p), order = order(p.get("orderid"));
			JSONObject store = find("stores", "storeid", p.get("storeid"));
			if (order == null || store == null || !order.getString("order_userid").equals(user.getString("userid"))
					|| !order.getString("order_state").equals("2") || !order.getString("store_id").isEmpty()) {
				return fail("该订单不能预约");
			}
			if (chae(store, car(order.getString("car_id")).getString("carType")) > 0 && !order.has("chaepaid")) {
				return fail("请先支付差价");
			}
			order.put("store_id", store.getString("storeid"));
			return ok("预约成功", "");
		}
		case "addComent": {
			JSONObject user = user(p), order = order(p.get("orderid"));
			if (order == null || !order.getString("order_userid").equals(user.getString("userid"))
					|| !order.getString("order_state").equals("4")) {
				return ok("该订单不能评论", "").put("code", "10001");
			}
			JSONObject store = find("stores", "storeid", order.getString("store_id"));
			int service = Integer.parseInt(p.get("service")), execution = Integer.parseInt(p.get("execution")),
					performance = Integer.parseInt(p.get("performance"));
			db.getJSONArray("comments").put(new JSONObject().put("id", newid()).put("storeId", store.getString("storeid"))
					.put("userId", user.getString("userid")).put("orderNum", order.getString("order_number"))
					.put("orderType", order.getString("order_type")).put("content", p.getOrDefault("content", ""))
					.put("createtime", now()).put("service", service).put("execution", execution)
					.put("performance", performance).put("s", String.valueOf((service + execution + performance) / 3.0)));
			JSONArray comments = where("comments", "storeId", store.getString("storeid"));
			double sum = 0;
			for (int i = 0; i < comments.length(); i++) {
				sum += comments.getJSONObject(i).getDouble("s");
			}
			store.put("grade", String.valueOf(sum / comments.length()));
			order.put("order_state", "5");
			JSONObject voucher = find("templates", "kind", "pinglun");
			if (voucher == null) {
				return ok("分享给好友，还能再得代金券", "").put("code", "10002");
			}
			givecard(voucher, user.getString("userid"));
			return ok("评论成功，已为您派发代金券", "").put("code", order.getString("order_type").equals("1") ? "10004" : "10000");
		}
		case "getBusesComment": {
			JSONArray comments = where("comments", "storeId", p.get("storeid")), found = new JSONArray();
			for (int i = comments.length() - 1; i >= 0; i--) {
				if (p.get("type").equals("0") || comments.getJSONObject(i).getString("orderType").equals(p.get("type"))) {
					found.put(comments.getJSONObject(i));
				}
			}
			return ok("", page(found, p));
		}
		case "getAdvertisement":
			return ok("", where("ads", "adtype", p.get("type")));
		case "ifhasbindCard":
			return ok(String.valueOf(find("nuochecards", "bindcarid", p.get("carid")) != null), "");
		case "getNuocheCardListByuser": {
			JSONObject user = find("users", "userid", p.get("userid"));
			return new JSONObject().put("res", "success").put("msg", where("nuochecards", "useraccount", user.getString("account")));
		}
		case "bindNuocheCard": {
			JSONObject card = find("nuochecards", "cardcode", p.get("cardcode")), car = car(p.get("carid"));
			if (card == null || car == null || !card.optString("bindcarid").isEmpty()) {
				return new JSONObject().put("result", "fail").put("msg", "该挪车卡无效或已被绑定");
			}
			JSONObject user = find("users", "userid", car.getString("userId"));
			card.put("bindcarid", car.getString("id")).put("carnum", car.getString("carNum"))
					.put("typename", car.getString("typeName")).put("useraccount", user.getString("account"));
			return new JSONObject().put("result", "success").put("msg", "挪车卡绑定成功");
		}
		case "ifhadYiyuanquan": {
			JSONArray cards = where("cards", "userid", p.get("userid"));
			return ok(filter(cards, "code", "1001").length() > 0 ? "1" : "0", "");
		}
		case "ifhaduploadlicense":
			return ok(find("licenses", "userid", p.get("userid")) != null ? "1" : "0", "");
		case "addUserlicense": {
			String[] urls = p.getOrDefault("url", "").split(",");
			if (find("users", "userid", p.get("userid")) == null || urls.length != 2 || urls[0].isEmpty()) {
				return fail("请完善您的资料");
			}
			db.getJSONArray("licenses").put(new JSONObject().put("userid", p.get("userid")).put("url", p.get("url"))
					.put("carid", p.get("carid")));
			return ok("上传成功", "");
		}
		case "uploadImage":
			return ok("上传成功", new JSONObject().put("imgpath", p.get("file")));
		case "bonus": {
			JSONObject user = user(p), template = find("templates", "cardid", p.get("cardid"));
			if (template == null) {
				return fail("红包不存在");
			}
			JSONArray cards = where("cards", "userid", user.getString("userid"));
			if (filter(cards, "cardid", p.get("cardid")).length() > 0) {
				return fail("您已经领取过该红包");
			}
			givecard(template, user.getString("userid"));
			return ok("领取成功，请在我的红包中查看", "");
		}
		case "exchangeCard": {
			JSONObject user = user(p), code = find("exchangecodes", "code", p.get("code"));
			if (code == null || code.optBoolean("used")) {
				return fail("兑换码无效或已被使用");
			}
			code.put("used", true);
			givecard(find("templates", "cardid", code.getString("cardid")), user.getString("userid"));
			return ok("兑换成功", "");
		}
		case "getAllCard":
			return ok("", page(filter(where("cards", "userid", user(p).getString("userid")), "state", p.get("state")), p));
		case "getMyCollect":
			return ok("", page(where("collects", "userid", user(p).getString("userid")), p));
		case "QueryTraffic": {
			JSONObject record = find("traffic", "carnum", p.get("carnum"));
			JSONObject data = record != null && record.getString("classno").endsWith(p.getOrDefault("classno", "-"))
					&& record.getString("citycode").equals(p.get("citycode"))
							? new JSONObject().put("resultcode", "200").put("result", new JSONObject().put("lists", record.getJSONArray("lists")))
							: new JSONObject().put("resultcode", "201").put("reason", "车辆信息有误");
			return ok("", data.toString());
		}
		}
		return fail("未知接口");
	}

	static JSONArray filter(JSONArray rows, String key, String value) throws JSONException {
		JSONArray found = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			// optString gives "" for a missing key, so a row without the key matches only an empty
			// value.
			if (rows.getJSONObject(i).optString(key).equals(value)) {
				found.put(rows.getJSONObject(i));
			}
		}
		return found;
	}

	static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
}
