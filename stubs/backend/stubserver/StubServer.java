/*
 * Stand-in backend for the app's /shundao/* API (the real server is not available): a JDK-only HTTP server that keeps
 * users, cars, trips, requests, orders, mileage, red packets, messages and chat posts in memory. Car catalogue:
 * stubs/backend/cars.tsv. Run: java stubserver.StubServer (-Dport=8080); tests: StubServer.start(0).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class StubServer implements HttpHandler {
	static final String[] LABEL = { "已接单", "乘客已上车", "乘客请求取消", "车主请求取消", "乘客同意取消", "车主同意取消", "乘客不同意取消", "车主不同意取消",
			"车主申诉乘客爽约", "乘客已申诉", "乘客申诉车主爽约", "车主已申诉", "车主爽约", "乘客爽约", "已结算" };
	// {from, to, role}: role 1 = driver, 0 = passenger
	static final int[][] MOVES = { { 0, 1, 0 }, { 0, 2, 0 }, { 0, 3, 1 }, { 1, 14, 1 }, { 2, 5, 1 }, { 2, 7, 1 }, { 3, 4, 0 }, { 3, 6, 0 } };
	static final int[][] MISS = { { 0, 8, 1 }, { 8, 9, 0 }, { 0, 10, 0 }, { 10, 11, 1 } };
	static final List<String> NEED_USER = Arrays.asList("report", "getnewslist", "getaccount", "sendgift", "payrecord", "querycredit",
			"querygift", "opengift", "news_history", "travelrecord", "carryrecord", "news_orders", "modify_news_status", "passengerorder",
			"driverorder", "query_carinfo", "add_carinfo", "modify_drivecard", "car_orderinfo", "person_orderinfo", "modify_orderstatus",
			"release_car", "release_person", "sign", "sendchat", "feedback", "miss");
	/**
	 * Read on every request: androidversion, androidlimitversion, androidurl, description, updatetime, vcodeseconds, autoverify;
	 * delay.NAME (ms) holds back the next reply to /shundao/NAME once, as a slow network would, while other requests go on.
	 */
	public final Properties settings = new Properties();
	final HttpServer http;
	final List<Map<String, Object>> brands = new ArrayList<>(), bills = new ArrayList<>(), credits = new ArrayList<>(), gifts = new ArrayList<>(),
			news = new ArrayList<>(), chats = new ArrayList<>(), reports = new ArrayList<>();
	final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>(), cars = new LinkedHashMap<>(), msgs = new LinkedHashMap<>(),
			orders = new LinkedHashMap<>();
	final Map<String, Object[]> vcodes = new HashMap<>(); // phone -> {code, expiry ms, type, tested}
	final Map<String, String> sms = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Random rnd = new Random();
	final byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAE0lEQVR4XmMwnvkfK2LAFBrMEgCjXHLBn0XY1AAAAABJRU5ErkJggg==");
	int seq; // car ids

	StubServer(int port) throws IOException {
		String upd = "";
		for (String line : Files.readAllLines(Paths.get("stubs/backend/cars.tsv"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f[0].equals("updatetime")) upd = f[1];
			else if (f[0].equals("B")) brands.add(map("id", Integer.valueOf(f[1]), "name", f[2], "carlog", f[3], "indexletter", f[4], "childmode", new ArrayList<Object>()));
			else if (f[0].equals("M")) {
				Map<String, Object> b = brands.get(brands.size() - 1);
				list(b, "childmode").add(map("id", Integer.valueOf(f[1]), "brandid", b.get("id"), "series", f[2], "name", f[3], "output", Double.valueOf(f[4]), "price", Double.valueOf(f[5])));
			}
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		String[] defs = { "androidversion", "1.0.0", "androidlimitversion", "1.0.0", "androidurl", url() + "/download/shundao.apk", "description",
				"", "updatetime", upd, "vcodeseconds", "300", "autoverify", "false" };
		for (int i = 0; i < defs.length; i += 2) settings.setProperty(defs[i], System.getProperty(defs[i], defs[i + 1]));
		http.start();
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] a) {
		System.out.println("Stand-in backend listening at " + start(Integer.getInteger("port", 8080)).url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public synchronized String smsCode(String phone) {
		return sms.get(phone);
	}

	public void stop() {
		http.stop(0);
	}

	/** Stands in for the administrator's review: the user's cars become verified (2) and the identity verified. */
	public synchronized void verifyCars(int userid) {
		Map<String, Object> u = users.get(userid);
		if (u == null) return;
		boolean was = isDriver(u);
		for (Map<String, Object> c : cars.values())
			if (num(c, "userid") == userid) c.put("status", 2);
		if (!was && isDriver(u)) credit(u, 100, "完善车辆信息");
		if (!text(u, "cardno").isEmpty() && !(Boolean) u.get("verified")) {
			u.put("verified", true);
			credit(u, 70, "身份认证");
		}
	}

	/** Stands in for the administrator's ruling on a no-show (order in 8..11): status 12 DRIVER_FAULT or 13 PASSENGER_FAULT. */
	public synchronized void judge(int orderid, int status) {
		Map<String, Object> o = orders.get(orderid);
		if (o == null || num(o, "status") < 8 || num(o, "status") > 11 || (status != 12 && status != 13)) throw new IllegalStateException("not allowed");
		move(o, status, 0);
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] b = new byte[8192];
		for (int r; (r = in.read(b)) > 0;) buf.write(b, 0, r);
		byte[] out;
		int code = 200;
		String delay = null;
		synchronized (this) {
			if (path.startsWith("/shundao/")) {
				delay = (String) settings.remove("delay." + path.substring(9));
				Map<String, String> q = new HashMap<>();
				form(ex.getRequestURI().getRawQuery(), q);
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				byte[] file = null;
				if (ct != null && ct.startsWith("multipart/")) {
					String s = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
					for (String part : s.split(Pattern.quote("--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "")))) {
						int h = part.indexOf("\r\n\r\n"), nm = part.indexOf("name=\"");
						if (h < 0 || nm < 0) continue;
						String name = part.substring(nm + 6, part.indexOf('"', nm + 6)), v = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
						if (name.equals("file")) file = v.getBytes(StandardCharsets.ISO_8859_1);
						else q.put(name, new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
					}
				} else form(new String(buf.toByteArray(), StandardCharsets.UTF_8), q);
				Map<String, Object> r;
				try {
					r = api(path.substring(9), q, file);
				} catch (RuntimeException e) {
					r = err("参数错误: " + e.getMessage());
				}
				if (r == null) code = 404;
				out = json(r == null ? err("未知接口") : r).getBytes(StandardCharsets.UTF_8);
			} else if (files.containsKey(path)) {
				out = files.get(path);
				type = "image/jpeg";
			} else if (path.startsWith("/logo/")) {
				out = png;
				type = "image/png";
			} else if (path.startsWith("/download/")) {
				out = "stand-in apk".getBytes(StandardCharsets.UTF_8);
				type = "application/vnd.android.package-archive";
			} else {
				out = "not found".getBytes(StandardCharsets.UTF_8);
				code = 404;
				type = "text/plain";
			}
		}
		try {
			Thread.sleep(delay == null ? 0 : Long.parseLong(delay));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	Map<String, Object> api(String name, Map<String, String> q, byte[] file) {
		Map<String, Object> u = users.get(intParam(q, q.containsKey("sid") ? "sid" : "userid", -1)), mm = msgs.get(intParam(q, "messageid", -1)),
				o = orders.get(intParam(q, "orderid", -1));
		if (NEED_USER.contains(name) && u == null) return map("code", 2, "message", "未登录或登录已失效");
		int uid = u == null ? -1 : num(u, "id");
		long now = System.currentTimeMillis();
		String ph = param(q, "phone").replace(" ", "");
		switch (name) {
		case "version":
			Map<String, Object> v = map();
			for (String k : new String[] { "androidlimitversion", "androidversion", "androidurl", "description", "updatetime" })
				v.put(k, settings.getProperty(k));
			return ok("data", v);
		case "query_car":
			return ok("list", brands);
		case "getvcode": {
			int type = intParam(q, "type", 0);
			if (!ph.matches("\\d{11}")) return err("手机号格式不正确");
			if (type == 0 && byPhone(ph) != null) return err("该手机号已注册");
			if (type == 1 && byPhone(ph) == null) return err("该手机号未注册");
			String c = String.format("%06d", rnd.nextInt(1000000));
			vcodes.put(ph, new Object[] { c, now + 1000 * Long.parseLong(settings.getProperty("vcodeseconds")), type, false });
			sms.put(ph, c);
			System.out.println("SMS to " + ph + ": " + c);
			return ok();
		}
		case "testvcode": {
			String e = vcode(ph, param(q, "vcode"), 0);
			if (e != null) return err(e);
			vcodes.get(ph)[3] = true;
			return ok();
		}
		case "regist": {
			ph = param(q, "umobile").replace(" ", "");
			String pw = param(q, "password");
			boolean full = !param(q, "surname").isEmpty();
			u = byPhone(ph);
			if (pw.length() < 6 || pw.length() > 20) return err("密码长度应为6-20位");
			if (u != null && !(full && text(u, "surname").isEmpty() && pw.equals(u.get("password")))) return err("该手机号已注册");
			if (u == null) {
				Object[] vc = vcodes.get(ph);
				if (vc == null || !(Boolean) vc[3]) return err("请先验证手机号");
				vcodes.remove(ph);
				u = map("id", users.size() + 1, "umobile", ph, "password", pw, "token", "", "surname", "", "name", "", "sex", "", "headurl", "", "cardno", "",
						"refmobile", "", "driverdate", "", "cardimg", "", "verified", false, "shareddraft", 0, "systemgift", 3, "overdraft", 0,
						"carrytimes", 0, "ridetimes", 0, "returntimes", 0, "judgenum", 0, "startnum", 0, "signday", "");
				users.put(num(u, "id"), u);
				pay(u, 100, "新用户赠送");
				credit(u, 30, "手机验证");
				tell(num(u, "id"), 1, "欢迎注册，已获赠100里程");
			}
			if (full) {
				for (String k : new String[] { "surname", "name", "sex", "cardno", "refmobile" })
					u.put(k, param(q, k));
				u.put("headurl", param(q, "imgurl"));
				if (on("autoverify")) verifyCars(num(u, "id"));
			}
			return ok("data", map("usernum", String.valueOf(100000 + num(u, "id")), "userid", u.get("id")));
		}
		case "login":
			u = byPhone(ph);
			if (u == null || !u.get("password").equals(param(q, "password"))) return map("code", 1, "message", "手机号或密码错误");
			u.put("token", UUID.randomUUID().toString());
			return ok("data", map("id", u.get("id"), "judgenum", u.get("judgenum"), "startnum", u.get("startnum"), "isuser", !text(u, "surname").isEmpty(),
					"isdriver", isDriver(u), "name", u.get("name"), "surname", u.get("surname"), "headurl", u.get("headurl"), "starlevel", star(u),
					"sex", u.get("sex"), "token", u.get("token"), "carrytimes", u.get("carrytimes"), "ridetimes", u.get("ridetimes"),
					"returntimes", u.get("returntimes")));
		case "forgetpassword": {
			String e = vcode(ph, param(q, "vcode"), 1);
			if (e != null) return err(e);
			e = newPassword(q);
			if (e != null) return err(e);
			vcodes.remove(ph);
			byPhone(ph).put("password", param(q, "newpassword"));
			return ok();
		}
		case "modifypassword": {
			u = byPhone(ph);
			if (u == null) return map("code", 2, "message", "未登录或登录已失效");
			if (!u.get("password").equals(param(q, "oldpassword"))) return err("原密码错误");
			String e = newPassword(q);
			if (e != null) return err(e);
			u.put("password", param(q, "newpassword"));
			u.put("token", "");
			return ok();
		}
		case "report":
		case "feedback":
			if (param(q, "content").trim().isEmpty() || param(q, "content").length() > 200) return err("请输入1-200字的内容");
			if (name.equals("report") && users.get(intParam(q, "complainedid", -1)) == null) return err("被投诉的用户不存在");
			reports.add(map("kind", name, "userid", uid, "complainedid", intParam(q, "complainedid", -1), "content", param(q, "content"), "createtime", now));
			return ok();
		case "getnewslist":
			return page(select(news, x -> num(x, "userid") == uid && num(x, "type") == intParam(q, "type", 0)), q, "totalnum");
		case "chatlist":
			return page(select(chats, x -> num(x, "type") == intParam(q, "type", 0)), q, "totalnum");
		case "sendchat": {
			int type = intParam(q, "type", 0);
			if (param(q, "content").trim().isEmpty()) return err("内容不能为空");
			if (type == 0 && !isDriver(u)) return err("您尚未认证司机，请尽快认证");
			chats.add(map("id", chats.size() + 1, "type", type, "userid", uid, "name", nick(u), "umobile", u.get("umobile"), "imgurl", u.get("headurl"), "content",
					param(q, "content"), "replyname", param(q, "replyname"), "replycontent", param(q, "replycontent"), "createtime", now));
			return ok();
		}
		case "getaccount":
			return ok("data", map("shareddraft", u.get("shareddraft"), "systemgift", u.get("systemgift"), "overdraft", u.get("overdraft")));
		case "sendgift": {
			Map<String, Object> to = byPhone(ph);
			int cost = intParam(q, "cost", 0);
			if (to == null) return err("该手机号未注册");
			if (to == u) return err("不能给自己发红包");
			if (intParam(q, "type", 0) == 1) {
				if (num(u, "systemgift") <= 0) return err("系统红包已用完");
				u.put("systemgift", num(u, "systemgift") - 1);
				cost = 30;
			} else {
				if (cost < 1) return err("最低1里程");
				if (cost > num(u, "shareddraft")) return err("可用里程不足");
				pay(u, -cost, "发红包给" + to.get("umobile"));
			}
			gift(num(to, "id"), nick(u), cost);
			return ok("data", map("money", String.valueOf(cost)));
		}
		case "payrecord":
			return page(select(bills, x -> num(x, "userid") == uid), q, "totalnum");
		case "querycredit":
			return page(select(credits, x -> num(x, "userid") == uid), q, "totalnum");
		case "querygift":
			return page(select(gifts, x -> num(x, "userid") == uid), q, "totalnum");
		case "opengift":
			for (Map<String, Object> g : gifts)
				if (num(g, "id") == intParam(q, "gid", -1) && num(g, "userid") == uid) {
					if (num(g, "status") != 0) return err("红包已领取");
					g.put("status", 1);
					pay(u, num(g, "cost"), "领取" + g.get("fromname") + "的红包");
					return ok();
				}
			return err("红包不存在");
		case "sign": {
			if (fmt(now, "yyyy-MM-dd").equals(u.get("signday"))) return err("今天已经签到过了");
			u.put("signday", fmt(now, "yyyy-MM-dd"));
			int cost = 1 + rnd.nextInt(10);
			gift(uid, "系统", cost);
			return ok("data", map("cost", cost));
		}
		case "release_car":
		case "release_person": {
			int seats = intParam(q, "seatnum", 0), type = name.equals("release_car") ? 1 : 0;
			Map<String, Object> car = cars.get(intParam(q, "carid", -1));
			String out = "";
			if (type == 1 && (car == null || num(car, "userid") != uid || num(car, "status") != 2)) return err("请选择已认证的车辆");
			if (param(q, "startaddr").isEmpty() || param(q, "endaddr").isEmpty()) return err("请选择起点和终点");
			if (param(q, "startdate").isEmpty()) return err("请选择出发时间");
			if (seats < 1 || seats > 3) return err("座位数应为1-3");
			if (type == 0 && param(q, "output").trim().isEmpty()) return err("请选择车型");
			if (type == 1) out = text(car, "output");
			else for (String x : param(q, "output").split(","))
				out += (out.isEmpty() ? "" : ",") + Float.parseFloat(x.trim());
			mm = map("id", msgs.size() + 1, "type", type, "userid", uid, "carid", type == 1 ? car.get("id") : -1, "areaid", param(q, "areaid"), "startdate",
					Long.parseLong(param(q, "startdate")), "totalseats", seats, "free", seats, "output", out, "ralacost", intParam(q, "ralacost", 0), "status", 0);
			for (String k : new String[] { "startaddr", "endaddr" })
				mm.put(k, param(q, k));
			for (String k : new String[] { "startlatitude", "startlongitude", "endlatitude", "endlongitude", "kilometer", "money" })
				mm.put(k, param(q, k).isEmpty() ? 0.0 : Double.parseDouble(param(q, k)));
			msgs.put(num(mm, "id"), mm);
			return ok("data", map("id", mm.get("id")));
		}
		case "carlist":
		case "personlist": {
			int type = name.equals("carlist") ? 1 : 0;
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> x : select(new ArrayList<>(msgs.values()), x -> num(x, "type") == type && num(x, "status") == 0 && num(x, "free") > 0
					&& (param(q, "areaid").isEmpty() || param(q, "areaid").equals(x.get("areaid")))))
				l.add(msgJson(x));
			return page(l, q, "totalnum");
		}
		case "news_history": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> x : select(new ArrayList<>(msgs.values()), x -> num(x, "userid") == uid && num(x, "status") == (intParam(q, "stat", 0) == 0 ? 0 : 1))) {
				Map<String, Object> r = msgJson(x);
				String[] outs = text(x, "output").split(",");
				r.put("output", Double.valueOf(outs[outs.length - 1]));
				l.add(r);
			}
			return page(l, q, "totalnum");
		}
		case "searchcarinfo":
		case "searchpersoninfo":
			mm = msgs.get(intParam(q, "id", -1));
			if (mm == null || num(mm, "type") != (name.equals("searchcarinfo") ? 1 : 0)) return err("消息不存在");
			return ok("data", msgJson(mm));
		case "modify_news_status":
			if (mm == null || num(mm, "userid") != uid) return err("消息不存在");
			if (num(mm, "status") != 0) return err("该消息已结束发布");
			mm.put("status", 1);
			return ok();
		case "passengerorder": {
			int seats = intParam(q, "seatnum", 0);
			if (mm == null || num(mm, "type") != 1) return err("行程不存在");
			if (num(mm, "status") != 0) return err("该行程已结束发布");
			if (num(mm, "userid") == uid) return err("不能抢自己发布的行程");
			if (seats < 1 || seats > num(mm, "free")) return err("剩余座位不足");
			return order(mm, num(mm, "userid"), u, cars.get(num(mm, "carid")), seats, text(mm, "output"));
		}
		case "driverorder": {
			Map<String, Object> car = cars.get(intParam(q, "carid", -1));
			if (mm == null || num(mm, "type") != 0) return err("需求不存在");
			if (num(mm, "status") != 0) return err("该需求已结束发布");
			if (num(mm, "free") <= 0) return err("该需求已被接单");
			if (num(mm, "userid") == uid) return err("不能接自己发布的需求");
			if (car == null || num(car, "userid") != uid || num(car, "status") != 2) return err("请选择已认证的车辆");
			if (!Arrays.asList(text(mm, "output").split(",")).contains(text(car, "output"))) return err("车型不符合乘客要求");
			return order(mm, uid, users.get(num(mm, "userid")), car, num(mm, "free"), text(car, "output"));
		}
		case "news_orders": {
			List<Map<String, Object>> l = new ArrayList<>();
			boolean driver = intParam(q, "isdriver", 0) == 1;
			for (Map<String, Object> x : select(new ArrayList<>(orders.values()), x -> num(x, "messageid") == intParam(q, "messageid", -1)
					&& num(x, driver ? "driverid" : "passengerid") == uid))
				l.add(orderJson(x, driver));
			return ok("list", l);
		}
		case "travelrecord":
		case "carryrecord": {
			List<Map<String, Object>> l = new ArrayList<>();
			boolean driver = name.equals("carryrecord");
			for (Map<String, Object> x : select(new ArrayList<>(orders.values()), x -> num(x, driver ? "driverid" : "passengerid") == uid
					&& closed(num(x, "status")) == (intParam(q, "type", 1) == 0)))
				l.add(orderJson(x, driver));
			return page(l, q, "totalcount");
		}
		case "car_orderinfo":
		case "person_orderinfo": {
			boolean driver = name.equals("person_orderinfo");
			if (o == null || num(o, driver ? "driverid" : "passengerid") != uid) return err("订单不存在");
			return ok("data", orderJson(o, driver));
		}
		case "pollingorderstatus":
			if (o == null) return err("订单不存在");
			return ok("data", map("status", o.get("status"), "updateuserid", o.get("updateuserid")));
		case "modify_orderstatus":
		case "miss": {
			if (o == null || (num(o, "driverid") != uid && num(o, "passengerid") != uid)) return err("订单不存在");
			boolean miss = name.equals("miss");
			int role = num(o, "driverid") == uid ? 1 : 0, from = num(o, "status"), to = intParam(q, "status", -1);
			for (int[] mv : miss ? MISS : MOVES)
				if (mv[0] == from && mv[2] == role && (miss || mv[1] == to)) {
					if (miss) reports.add(map("kind", name, "userid", uid, "orderid", o.get("id"), "content", param(q, "content"), "imgurl",
							param(q, "imgurl"), "createtime", now));
					move(o, mv[1], uid);
					return ok("data", map("status", mv[1]));
				}
			return err("订单当前状态（" + LABEL[from] + "）不允许此操作");
		}
		case "query_carinfo": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : cars.values())
				if (num(c, "userid") == uid) {
					Map<String, Object> r = new LinkedHashMap<>(c);
					r.put("carimgs", logo(c));
					r.put("faildesc", "");
					l.add(r);
				}
			return ok("list", l);
		}
		case "add_carinfo": {
			int mine = 0;
			for (Map<String, Object> c : cars.values()) {
				if (num(c, "userid") == uid) mine++;
				if (c.get("carnum").equals(param(q, "carnum"))) return err("该车牌号已添加");
			}
			if (mine >= 3) return err("最多添加3辆车");
			if (param(q, "carnum").isEmpty() || param(q, "enginecode").isEmpty() || param(q, "output").isEmpty()) return err("请完善车辆信息");
			cars.put(++seq, map("id", seq, "userid", uid, "carnum", param(q, "carnum"), "enginecode", param(q, "enginecode"), "carlog", param(q, "carlog"), "output",
					String.valueOf(Float.parseFloat(param(q, "output"))), "brandid", intParam(q, "brandid", -1), "seriesid", intParam(q, "seriesid", -1), "status", 1));
			if (on("autoverify")) verifyCars(uid);
			return ok();
		}
		case "delete_car": {
			Map<String, Object> c = cars.get(intParam(q, "carid", -1));
			if (q.containsKey("userid") && u == null) return map("code", 2, "message", "未登录或登录已失效");
			if (c == null || (u != null && num(c, "userid") != uid)) return err("车辆不存在");
			cars.remove(num(c, "id"));
			return ok();
		}
		case "uploadimg":
			if (file == null || file.length == 0) return err("没有收到图片");
			String url = "/upload/img" + (files.size() + 1) + ".jpg";
			files.put(url, file);
			return ok("url", url);
		case "modify_drivecard":
			date(param(q, "driverdate"));
			u.put("driverdate", param(q, "driverdate"));
			u.put("cardimg", param(q, "cardimg"));
			return ok();
		default:
			return null;
		}
	}

	Map<String, Object> order(Map<String, Object> mm, int d, Map<String, Object> p, Map<String, Object> car, int seats, String output) {
		int cost = rala(Float.parseFloat(output), seats, (float) (double) (Double) mm.get("kilometer")), pid = num(p, "id");
		if (num(p, "shareddraft") < cost) return err((num(mm, "type") == 1 ? "里程不足，需要" : "乘客里程不足，需要") + cost + "里程");
		for (Map<String, Object> x : orders.values())
			if (num(x, "messageid") == num(mm, "id") && num(x, "passengerid") == pid && !closed(num(x, "status"))) return err("您已有此行程的订单");
		int id = orders.size() + 1;
		orders.put(id, map("id", id, "messageid", mm.get("id"), "driverid", d, "passengerid", pid, "carid", car == null ? -1 : car.get("id"),
				"seatnum", seats, "output", output, "ralacost", cost, "status", 0, "updateuserid", num(mm, "type") == 1 ? pid : d));
		mm.put("free", num(mm, "free") - seats);
		pay(p, -cost, "搭车支付");
		tell(num(mm, "userid"), 0, (num(mm, "type") == 1 ? "有乘客抢了您的行程：" : "有车主接了您的需求：") + mm.get("startaddr") + "→" + mm.get("endaddr"));
		return ok("data", map("orderid", id));
	}

	void move(Map<String, Object> o, int to, int by) {
		Map<String, Object> d = users.get(num(o, "driverid")), p = users.get(num(o, "passengerid")), mm = msgs.get(num(o, "messageid"));
		o.put("status", to);
		o.put("updateuserid", by);
		if (to >= 4 && to <= 7 || to == 12 || to == 13) pay(p, num(o, "ralacost"), "订单退还支付");
		if (to >= 4 && to <= 7) mm.put("free", num(mm, "free") + num(o, "seatnum"));
		if (to == 6 || to == 12) transfer(d, p, to == 6 ? 10 : 20, to == 6 ? "取消订单赔付" : "爽约赔付");
		if (to == 7 || to == 13) transfer(p, d, to == 7 ? 10 : 20, to == 7 ? "取消订单赔付" : "爽约赔付");
		if (to == 12 || to == 13) {
			Map<String, Object> x = to == 12 ? d : p;
			credit(x, -10, "爽约");
			x.put("returntimes", num(x, "returntimes") + 1);
		}
		if (to == 14) {
			pay(d, num(o, "ralacost"), "行程收入");
			d.put("carrytimes", num(d, "carrytimes") + 1);
			p.put("ridetimes", num(p, "ridetimes") + 1);
		}
		for (Map<String, Object> x : Arrays.asList(d, p))
			if (num(x, "id") != by) tell(num(x, "id"), 0, "订单" + o.get("id") + "（" + mm.get("startaddr") + "→" + mm.get("endaddr") + "）：" + LABEL[to]);
	}

	Map<String, Object> msgJson(Map<String, Object> mm) {
		Map<String, Object> r = new LinkedHashMap<>(mm), car = cars.get(num(mm, "carid"));
		r.putAll(who(users.get(num(mm, "userid"))));
		r.put("seatnum", num(mm, "type") == 1 ? mm.get("free") : mm.get("totalseats"));
		if (car != null) {
			r.put("carlogo", logo(car));
			r.put("carnum", car.get("carnum"));
		}
		return r;
	}

	Map<String, Object> orderJson(Map<String, Object> o, boolean driverView) {
		Map<String, Object> r = msgJson(msgs.get(num(o, "messageid"))), car = cars.get(num(o, "carid"));
		r.putAll(who(users.get(num(o, driverView ? "passengerid" : "driverid"))));
		r.putAll(o);
		r.put("carlogo", car == null ? "" : logo(car));
		r.put("carplate", car == null ? "" : car.get("carnum"));
		r.put("cancelable", num(o, "status") == 0);
		return r;
	}

	Map<String, Object> who(Map<String, Object> u) {
		int age = text(u, "driverdate").isEmpty() ? 0 : Period.between(date(text(u, "driverdate")), LocalDate.now()).getYears();
		return map("umobile", u.get("umobile"), "drivername", text(u, "surname") + text(u, "name"), "imgurl", u.get("headurl"), "starlevel", star(u), "startnum",
				u.get("startnum"), "carrynum", u.get("carrytimes"), "pingnum", u.get("ridetimes"), "judgement", u.get("ridetimes"), "isdriver",
				isDriver(u), "isverify", u.get("verified"), "driverage", age);
	}

	boolean isDriver(Map<String, Object> u) {
		for (Map<String, Object> c : cars.values())
			if (num(c, "userid") == num(u, "id") && num(c, "status") == 2) return true;
		return false;
	}

	int star(Map<String, Object> u) {
		int s = 0;
		for (int t : new int[] { 30, 120, 270, 480, 750 })
			if (num(u, "overdraft") > t) s++;
		return s;
	}

	String vcode(String phone, String code, int type) {
		Object[] v = vcodes.get(phone);
		if (v == null || (Integer) v[2] != type || !v[0].equals(code)) return "验证码错误";
		return (Long) v[1] < System.currentTimeMillis() ? "验证码已过期" : null;
	}

	String newPassword(Map<String, String> q) {
		String p = param(q, "newpassword");
		if (p.length() < 6 || p.length() > 20) return "密码长度应为6-20位";
		return p.equals(param(q, "surepassword")) ? null : "两次输入的密码不一致";
	}

	Map<String, Object> byPhone(String phone) {
		for (Map<String, Object> u : users.values())
			if (u.get("umobile").equals(phone)) return u;
		return null;
	}

	void pay(Map<String, Object> u, int amount, String desc) {
		u.put("shareddraft", num(u, "shareddraft") + amount);
		bills.add(map("id", bills.size() + 1, "userid", u.get("id"), "recorddesc", desc, "money", amount, "createtime", System.currentTimeMillis()));
	}

	void credit(Map<String, Object> u, int amount, String desc) {
		u.put("overdraft", num(u, "overdraft") + amount);
		credits.add(map("id", credits.size() + 1, "userid", u.get("id"), "recorddesc", desc, "money", amount, "createtime", System.currentTimeMillis()));
	}

	void transfer(Map<String, Object> from, Map<String, Object> to, int amount, String desc) {
		pay(from, -amount, desc);
		pay(to, amount, desc);
	}

	void gift(int to, String from, int cost) {
		gifts.add(map("id", gifts.size() + 1, "userid", to, "fromname", from, "cost", cost, "status", 0, "createtime", System.currentTimeMillis()));
		tell(to, 1, "收到来自" + from + "的" + cost + "里程红包");
	}

	void tell(int userid, int type, String content) {
		news.add(map("id", news.size() + 1, "userid", userid, "type", type, "title", type == 0 ? "订单消息" : "系统消息", "content", content, "createtime",
				System.currentTimeMillis()));
	}

	static String nick(Map<String, Object> u) {
		return (text(u, "surname") + text(u, "name")).isEmpty() ? text(u, "umobile") : text(u, "surname") + text(u, "name");
	}

	boolean on(String key) {
		return "true".equals(settings.getProperty(key));
	}

	static boolean closed(int status) {
		return status >= 4 && status <= 7 || status >= 12;
	}

	static int rala(float rate, int seats, float km) {
		return (int) Math.rint((km - 2 > 0 ? km - 2 : 0) * rate * seats * 2 + 10.0f);
	}

	static String logo(Map<String, Object> car) {
		String l = text(car, "carlog");
		return l.startsWith("/") ? l : "/" + l;
	}

	static List<Map<String, Object>> select(List<Map<String, Object>> all, Predicate<Map<String, Object>> p) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (int k = all.size() - 1; k >= 0; k--)
			if (p.test(all.get(k))) l.add(all.get(k));
		return l;
	}

	static Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> q, String totalKey) {
		int size = Math.max(1, intParam(q, "pagesize", 10)), from = Math.min(all.size(), (Math.max(1, intParam(q, "pagenum", 1)) - 1) * size);
		return ok("list", all.subList(from, Math.min(all.size(), from + size)), totalKey, all.size());
	}

	static void form(String body, Map<String, String> q) {
		if (body == null || body.isEmpty()) return;
		try {
			for (String kv : body.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0) q.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static LocalDate date(String ymd) {
		String[] p = ymd.split("-");
		return LocalDate.of(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
	}

	static String fmt(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Map<String, Object> m, String k) {
		return (List<Object>) m.get(k);
	}

	static int num(Map<String, ?> m, String k) {
		Object v = m.get(k);
		return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
	}

	static String text(Map<String, Object> m, String k) {
		return m.get(k) == null ? "" : m.get(k).toString();
	}

	static String param(Map<String, String> q, String k) {
		return q.get(k) == null ? "" : q.get(k);
	}

	static int intParam(Map<String, String> q, String k, int def) {
		return param(q, k).isEmpty() ? def : Integer.parseInt(param(q, k).trim());
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2)
			r.put((String) kv[k], kv[k + 1]);
		return r;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> r = map("code", 0, "message", "成功");
		r.putAll(map(kv));
		return r;
	}

	static Map<String, Object> err(String message) {
		return map("code", 3, "message", message);
	}

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof Collection) {
			for (Object x : (Collection<?>) o)
				b.append(b.length() == 0 ? "[" : ",").append(json(x));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
		for (char c : o.toString().toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return "\"" + b + "\"";
	}
}
