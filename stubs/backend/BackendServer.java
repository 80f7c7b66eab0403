// Stand-in for the app's backend (http://203.0.113.x/.../api/Controller/action) and the Baidu geocoder: in memory, seeded from /backend/seed.json.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

public class BackendServer {
	static final Map<Integer, BackendServer> RUNNING = new HashMap<Integer, BackendServer>();
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Charset U = StandardCharsets.UTF_8;
	final int port;
	final Random rnd = new Random();
	HttpServer http;
	ExecutorService pool;
	JsonObject st;
	byte[] png;
	Map<String, String> p;
	Map<String, byte[]> files;

	public static synchronized BackendServer start(int port) {
		BackendServer b = RUNNING.get(port);
		if (b == null) RUNNING.put(port, b = new BackendServer(port));
		return b;
	}

	BackendServer(int port) {
		this.port = port;
		reset();
		try {
			png = readAll(BackendServer.class.getResourceAsStream("/backend/placeholder.png"));
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-" + port); t.setDaemon(true); return t; });
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		synchronized (BackendServer.class) { RUNNING.remove(port); }
		http.stop(0);
		pool.shutdownNow();
	}

	// 重新载入种子数据
	public synchronized void reset() {
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
			st = JsonParser.parseReader(new InputStreamReader(in, U)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// 测试用：整个状态（活对象，可读可改）
	public synchronized JsonObject state() { return st; }

	// 测试用：发到手机上的验证码（回复里不带）
	public synchronized String lastCode(String usernum) {
		JsonElement e = st.getAsJsonObject("codes").get(usernum);
		return e == null ? null : e.getAsString();
	}

	// 测试用：退款中(71)的订单全部变为已退款(72)
	public synchronized void finishRefunds() {
		for (JsonObject o : list("orders")) if (i(o, "paystatus") == 71) o.addProperty("paystatus", 72);
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("backend stand-in on http://127.0.0.1:" + (args.length > 0 ? args[0] : "18080"));
		Thread.sleep(Long.MAX_VALUE);
	}

	// ---------- HTTP ----------
	void handle(HttpExchange ex) throws IOException {
		int code = 200;
		JsonObject r;
		try {
			String path = ex.getRequestURI().getPath();
			if (path.toLowerCase().startsWith("/uploads/")) {
				send(ex, 200, "image/png", png);
				return;
			}
			Map<String, String> q = new HashMap<String, String>();
			Map<String, byte[]> f = new HashMap<String, byte[]>();
			form(ex.getRequestURI().getRawQuery(), q);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) multipart(body, ct, q, f);
			else form(new String(body, U), q);
			List<String> seg = new ArrayList<String>();
			for (String s : path.split("/")) if (s.length() > 0) seg.add(s.toLowerCase());
			int n = seg.size();
			synchronized (this) {
				p = q;
				files = f;
				r = n == 0 ? null : seg.get(n - 1).equals("geocoder") ? geocoder() : n < 2 ? null : call(seg.get(n - 2) + "/" + seg.get(n - 1));
			}
			if (r == null) { code = 404; r = err("接口不存在"); }
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			r = err("服务器错误");
		}
		send(ex, code, "application/json; charset=utf-8", GSON.toJson(r).getBytes(U));
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(b); }
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int k; (k = in.read(buf)) > 0; ) bo.write(buf, 0, k);
		return bo.toByteArray();
	}

	static void form(String s, Map<String, String> m) throws UnsupportedEncodingException {
		if (s == null) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
		}
	}

	static void multipart(byte[] b, String ct, Map<String, String> m, Map<String, byte[]> f) {
		String bd = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		String all = new String(b, StandardCharsets.ISO_8859_1);
		if (!all.contains("--" + bd + "--")) throw new IllegalArgumentException("multipart body without its close delimiter");
		for (String part : all.split("--" + java.util.regex.Pattern.quote(bd))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), name = attr(head, "name");
			String val = part.substring(h + 4);
			if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
			byte[] v = val.getBytes(StandardCharsets.ISO_8859_1);
			if (name == null) continue;
			if (attr(head, "filename") != null) f.put(name, v);
			else m.put(name, new String(v, U));
		}
	}

	static String attr(String head, String a) {
		java.util.regex.Matcher mt = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
		return mt.find() ? mt.group(1) : null;
	}

	// ---------- helpers ----------
	static class Err extends RuntimeException {
		Err(String m) { super(m, null, false, false); }
	}

	static JsonObject err(String m) { return o("status", 0, "message", m); }

	static JsonObject ok(String m, JsonElement d) { return o("status", 1, "message", m, "data", d == null ? new JsonObject() : d); }

	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int n = 0; n < kv.length; n += 2) {
			Object v = kv[n + 1];
			String k = (String) kv[n];
			if (v instanceof JsonElement) o.add(k, (JsonElement) v);
			else if (v instanceof Number) o.addProperty(k, num(((Number) v).doubleValue()));
			else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
			else if (v != null) o.addProperty(k, v.toString());
		}
		return o;
	}

	static Number num(double v) { return v == Math.rint(v) && Math.abs(v) < 1e15 ? (Number) Long.valueOf((long) v) : (Number) Double.valueOf(v); }

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static double d(JsonObject o, String k) { String v = s(o, k); return v.isEmpty() ? 0 : Double.parseDouble(v); }

	static int i(JsonObject o, String k) { return (int) d(o, k); }

	static JsonObject copy(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) if (src.has(k)) o.add(k, src.get(k));
		return o;
	}

	static JsonArray arr(Collection<JsonObject> l) { JsonArray a = new JsonArray(); for (JsonObject x : l) a.add(x); return a; }

	static String[] split(String s) {
		List<String> l = new ArrayList<String>();
		for (String x : s.split(",")) if (x.trim().length() > 0) l.add(x.trim());
		return l.toArray(new String[0]);
	}

	static String now(String f) { return new SimpleDateFormat(f).format(new Date()); }

	String g(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

	JsonArray a(String k) { if (!st.has(k)) st.add(k, new JsonArray()); return st.getAsJsonArray(k); }

	List<JsonObject> list(String k) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : a(k)) l.add(e.getAsJsonObject());
		return l;
	}

	List<JsonObject> where(String k, String f, String v) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject x : list(k)) if (s(x, f).equals(v)) l.add(x);
		return l;
	}

	JsonObject find(String k, String f, String v) { List<JsonObject> l = where(k, f, v); return l.isEmpty() ? null : l.get(0); }

	void remove(String k, JsonObject x) { a(k).remove(x); }

	int nid() { int n = st.has("nextid") ? st.get("nextid").getAsInt() : 1000; st.addProperty("nextid", n + 1); return n; }

	JsonObject me() {
		String t = g("userid");
		JsonObject u = t.isEmpty() ? null : find("users", "token", t);
		if (u == null) throw new Err("请先登录");
		return u;
	}

	JsonObject mine(String k, String idf, String id, JsonObject u, String msg) {
		for (JsonObject x : where(k, idf, id)) if (s(x, "uid").equals(s(u, "id"))) return x;
		throw new Err(msg);
	}

	static double dist(double la1, double ln1, double la2, double ln2) {
		double r = Math.PI / 180, a = Math.sin((la2 - la1) * r / 2), b = Math.sin((ln2 - ln1) * r / 2);
		return 12742 * Math.asin(Math.sqrt(a * a + Math.cos(la1 * r) * Math.cos(la2 * r) * b * b));
	}

	static String juli(double km) { return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km); }

	double[] pos() { return g("lat").isEmpty() || g("lng").isEmpty() ? null : new double[] { Double.parseDouble(g("lat")), Double.parseDouble(g("lng")) }; }

	static List<JsonObject> sort(List<JsonObject> l, final String key, String dir) {
		final int sg = "1".equals(dir) ? 1 : -1;
		Collections.sort(l, (x, y) -> sg * Double.compare(d(x, key), d(y, key)));
		return l;
	}

	static List<JsonObject> page(List<JsonObject> l, String pg) {
		int n = pg.isEmpty() ? 0 : Integer.parseInt(pg);
		return n <= 0 ? l : l.subList(Math.min(l.size(), (n - 1) * 10), Math.min(l.size(), n * 10));
	}

	// ---------- dispatch ----------
	JsonObject call(String k) {
		try {
			switch (k) {
			case "user/userlogin": return login();
			case "user/register": return register();
			case "user/findpwd": return findpwd();
			case "user/sendcode": return sendcode();
			case "user/updatename": return upd("username", "修改成功");
			case "user/updatepwd": return updatepwd();
			case "user/updatetel": return upd("usertel", "修改成功");
			case "user/updatenote": return upd("note", "修改签名成功");
			case "user/updatecard": return updatecard();
			case "user/updatephoto": return updatephoto();
			case "user/updatecoor": return updatecoor();
			case "user/upmystatus": return upmystatus();
			case "user/allcity": return allcity();
			case "user/upmycity": return upmycity();
			case "user/systemlist": return ok("查询成功", a("system"));
			case "user/aboutus": return ok("查询成功", o("content", s(st, "about")));
			case "user/addresslist": return addresslist();
			case "user/createaddress": return saveaddress(true);
			case "user/saveaddress": return saveaddress(false);
			case "user/deladdress": return deladdress();
			case "user/setaddress": return setaddress();
			case "user/mycollection": return mycollection();
			case "user/myjfenlist": return myjfenlist();
			case "index/piclist": return ok("查询成功", a("banners"));
			case "index/goodlist": return goodlist();
			case "index/sendprice": return ok("查询成功", st.get("sendprice"));
			case "index/everydaysign": return everydaysign();
			case "index/foodlist": return foodlist();
			case "index/catepiclist": return catepiclist();
			case "index/pricerank": return rank("price");
			case "index/soldrank": return rank("soldnumber");
			case "index/starrank": return rank("star");
			case "index/foodinfo": return foodinfo();
			case "index/collectionfood": return collectionfood();
			case "index/delfood": return delfood();
			case "index/companylist": return companylist();
			case "index/companyfood": return ok("查询成功", foods(where("foods", "companyid", g("companyid"))));
			case "index/hotpotlist": return hotpotlist();
			case "index/useraddress": return useraddress();
			case "index/share": addPoints(me(), "分享", "分享订单", 2); return ok("分享成功", null);
			case "shopcart/addshop": return addshop();
			case "shopcart/mycartlist": return mycartlist();
			case "shopcart/deletenum": return deletenum();
			case "shopcart/updatenum": return updatenum();
			case "shopcart/carmiddle": return carmiddle();
			case "shopcart/paymiddle": me(); return middle(g("companyid").isEmpty() ? "0" : g("companyid"));
			case "shopcart/cartopay": return cartopay(false);
			case "shopcart/topayorders": return topayorders(false);
			case "shopcart/ordertopay": return ordertopay(false);
			case "wechat/cartopay": return cartopay(true);
			case "wechat/topayorders": return topayorders(true);
			case "wechat/ordertopay": return ordertopay(true);
			case "orders/myorderlist": return myorderlist();
			case "orders/orderinfo": return orderinfo();
			case "orders/delorder": return delorder();
			case "orders/confirmorder": return setOrder(52, 63, "确认收货成功");
			case "orders/refundorder": return setOrder(52, 71, "申请退款成功");
			case "orders/commentorder": return commentorder();
			case "friend/usernuminfo": return usernuminfo();
			case "friend/applylist": return applylist();
			case "friend/myfriendlist": return myfriendlist();
			case "friend/nearuser": return nearuser();
			case "friend/addfriend": return addfriend();
			case "friend/updateapply": return updateapply();
			case "friend/updatealias": return updatealias();
			}
			return null;
		} catch (Err e) {
			return err(e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return err("请求参数有误");
		}
	}

	/**
	 * Unlike the Baidu geocoder, this stub never resolves the address itself. It only looks for a
	 * seeded city name, with 市 removed, inside the address text and returns that city's
	 * coordinates. When no city matches, it falls back to the seeded defaultpos instead of
	 * reporting a failure.
	 */
	JsonObject geocoder() {
		String ad = g("address");
		double la = d(st.getAsJsonObject("defaultpos"), "lat"), ln = d(st.getAsJsonObject("defaultpos"), "lng");
		for (JsonObject c : list("cities"))
			if (ad.contains(s(c, "cityname").replace("市", ""))) { la = d(c, "lat"); ln = d(c, "lng"); break; }
		JsonObject loc = new JsonObject();
		loc.addProperty("lng", Double.valueOf(ln));
		loc.addProperty("lat", Double.valueOf(la));
		// The reply is fixed apart from the coordinates: status is always 0, precise is always 1,
		// confidence is always 80 and level is always 城市. The Baidu geocoder returns a non-zero
		// status on failure and varies precision, confidence and level with how well the address
		// matched.
		return o("status", 0, "result", o("location", loc, "precise", 1, "confidence", 80, "level", "城市"));
	}

	// ---------- User ----------
	JsonObject userView(JsonObject u) {
		return copy(u, "id", "token", "usernum", "username", "usersex", "photo", "usertel", "note", "cardid", "cardname", "cardstatus", "nearstatus", "atcity", "cityid");
	}

	JsonObject login() {
		JsonObject u = find("users", "usernum", g("usernum"));
		if (u == null) throw new Err("该账号不存在");
		if (!s(u, "userpwd").equals(g("userpwd"))) throw new Err("密码错误");
		if (s(u, "token").isEmpty()) u.addProperty("token", "tk" + s(u, "id") + Long.toHexString(rnd.nextLong()));
		u.addProperty("jpushcode", g("jpushcode"));
		return ok("登录成功", userView(u));
	}

	void checkCode() {
		JsonElement c = st.getAsJsonObject("codes").get(g("usernum"));
		if (c == null || !c.getAsString().equals(g("code"))) throw new Err("验证码错误");
		if (g("userpwd").isEmpty()) throw new Err("请输入密码");
		st.getAsJsonObject("codes").remove(g("usernum"));
	}

	JsonObject register() {
		if (g("usernum").isEmpty()) throw new Err("请输入手机号");
		if (find("users", "usernum", g("usernum")) != null) throw new Err("该手机号已注册");
		checkCode();
		String n = g("usernum");
		a("users").add(o("id", nid(), "usernum", n, "userpwd", g("userpwd"), "username", g("username").isEmpty() ? n : g("username"),
				"usersex", Integer.parseInt(g("usersex").isEmpty() ? "19" : g("usersex")), "photo", "/Uploads/avatar.jpg", "usertel", "", "note", "",
				"cardid", "", "cardname", "", "nearstatus", 0, "createtime", now("yyyy-MM-dd HH:mm:ss")));
		return ok("注册成功", null);
	}

	JsonObject findpwd() {
		JsonObject u = find("users", "usernum", g("usernum"));
		if (u == null) throw new Err("该手机号未注册");
		checkCode();
		u.addProperty("userpwd", g("userpwd"));
		return ok("密码已重置", null);
	}

	JsonObject sendcode() {
		if (g("usernum").isEmpty()) throw new Err("请输入手机号");
		String c = String.valueOf(1000 + rnd.nextInt(9000));
		st.getAsJsonObject("codes").addProperty(g("usernum"), c);
		return ok("验证码已发送", null);
	}

	JsonObject upd(String k, String msg) {
		JsonObject u = me();
		if (k.equals("username") && g(k).isEmpty()) throw new Err("昵称不能为空");
		u.addProperty(k, g(k));
		return ok(msg, copy(u, k));
	}

	JsonObject updatepwd() {
		JsonObject u = me();
		if (!s(u, "userpwd").equals(g("userpwd"))) throw new Err("原密码错误");
		if (g("newpwd").isEmpty()) throw new Err("新密码不能为空");
		if (!g("newpwd").equals(g("isnewpwd"))) throw new Err("两次输入的密码不一致");
		u.addProperty("userpwd", g("newpwd"));
		return ok("修改密码成功", null);
	}

	JsonObject updatecard() {
		JsonObject u = me();
		u.addProperty("cardid", g("cardid"));
		u.addProperty("cardname", g("cardname"));
		u.addProperty("cardstatus", 0);
		return ok("提交成功，等待审核", copy(u, "cardid", "cardname", "cardstatus"));
	}

	JsonObject updatephoto() {
		JsonObject u = me();
		if (files.get("photo") == null) throw new Err("请选择头像");
		u.addProperty("photo", "/Uploads/photo/" + s(u, "id") + "_" + nid() + ".jpg");
		return ok("上传成功", copy(u, "photo"));
	}

	JsonObject updatecoor() {
		JsonObject u = me();
		double[] at = pos();
		if (at == null) throw new Err("缺少位置");
		u.addProperty("lat", at[0]);
		u.addProperty("lng", at[1]);
		return ok("更新成功", null);
	}

	JsonObject upmystatus() {
		JsonObject u = me();
		u.addProperty("nearstatus", i(u, "nearstatus") == 1 ? 0 : 1);
		return ok("设置成功", copy(u, "nearstatus"));
	}

	JsonObject allcity() {
		String key = g("key").toLowerCase();
		TreeMap<String, JsonArray> gr = new TreeMap<String, JsonArray>();
		JsonArray hot = new JsonArray();
		for (JsonObject c : list("cities")) {
			JsonObject v = copy(c, "cityid", "cityname", "enword");
			if (i(c, "hot") == 1) hot.add(v);
			if (key.isEmpty() || s(c, "cityname").contains(key) || s(c, "pinyin").startsWith(key)) {
				if (!gr.containsKey(s(c, "enword"))) gr.put(s(c, "enword"), new JsonArray());
				gr.get(s(c, "enword")).add(v);
			}
		}
		JsonArray out = new JsonArray();
		for (JsonArray x : gr.values()) out.add(x);
		out.add(hot);
		return ok("查询成功", out);
	}

	JsonObject upmycity() {
		JsonObject u = me(), c = find("cities", "cityid", g("cityid"));
		if (c == null) throw new Err("城市不存在");
		u.add("cityid", c.get("cityid"));
		u.add("atcity", c.get("cityname"));
		return ok("设置成功", null);
	}

	List<JsonObject> addrs(JsonObject u) { return where("addresses", "uid", s(u, "id")); }

	void setDefault(JsonObject u, JsonObject x) {
		for (JsonObject y : addrs(u)) y.addProperty("status", y == x ? 1 : 0);
	}

	JsonObject defaultAddr(JsonObject u) {
		for (JsonObject y : addrs(u)) if (i(y, "status") == 1) return y;
		return null;
	}

	void fixDefault(JsonObject u) {
		List<JsonObject> l = addrs(u);
		if (defaultAddr(u) == null && !l.isEmpty()) setDefault(u, l.get(0));
	}

	JsonObject addresslist() {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject x : addrs(me())) l.add(copy(x, "id", "username", "usertel", "info", "detail", "postcode", "status", "city", "area"));
		return ok("查询成功", arr(l));
	}

	JsonObject saveaddress(boolean isNew) {
		JsonObject u = me(), x;
		if (isNew) a("addresses").add(x = o("id", nid(), "uid", u.get("id"), "status", 0));
		else x = mine("addresses", "id", g("addressid"), u, "地址不存在");
		for (String k : new String[] { "username", "usertel", "city", "area", "detail", "postcode", "lat", "lng" }) if (p.containsKey(k)) x.addProperty(k, g(k));
		x.addProperty("info", s(x, "city") + " " + s(x, "area"));
		if ("1".equals(g("status"))) setDefault(u, x);
		else x.addProperty("status", 0);
		fixDefault(u);
		return ok("保存成功", null);
	}

	JsonObject deladdress() {
		JsonObject u = me();
		remove("addresses", mine("addresses", "id", g("addressid"), u, "地址不存在"));
		fixDefault(u);
		return ok("删除成功", null);
	}

	JsonObject setaddress() {
		JsonObject u = me();
		setDefault(u, mine("addresses", "id", g("addressid"), u, "地址不存在"));
		return ok("设置成功", null);
	}

	JsonObject mycollection() {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject f : where("favs", "uid", s(me(), "id"))) {
			JsonObject x = find("foods", "id", s(f, "foodid"));
			if (x != null) l.add(food(x));
		}
		return ok("查询成功", arr(l));
	}

	void addPoints(JsonObject u, String type, String title, int n) {
		a("points").add(o("id", nid(), "uid", u.get("id"), "status", 10, "type", type, "title", title, "number", n, "createtime", now("yyyy-MM-dd HH:mm:ss")));
	}

	JsonObject myjfenlist() {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject x : where("points", "uid", s(me(), "id")))
			if (s(x, "status").equals(g("status"))) l.add(0, copy(x, "type", "title", "createtime", "number"));
		return ok("查询成功", arr(l));
	}

	// ---------- Index ----------
	static JsonObject food(JsonObject f) {
		JsonObject o = copy(f, "id", "classid", "companyid", "title", "price", "oldprice", "soldnumber", "star", "info", "reason", "newinfo");
		o.addProperty("picture", s(f, "picture").split(",")[0]);
		return o;
	}

	static JsonArray foods(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject f : l) a.add(food(f));
		return a;
	}

	JsonObject foodById(String id) {
		JsonObject f = find("foods", "id", id);
		if (f == null) throw new Err("菜品不存在");
		return f;
	}

	JsonObject goodlist() {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : a("recommend")) l.add(foodById(e.getAsString()));
		return ok("查询成功", foods(l));
	}

	JsonObject everydaysign() {
		JsonObject u = me();
		String today = now("yyyy-MM-dd");
		for (JsonObject x : where("points", "uid", s(u, "id")))
			if (s(x, "type").equals("签到") && s(x, "createtime").startsWith(today)) throw new Err("今天已经签到过了");
		addPoints(u, "签到", "每日签到", 5);
		return ok("签到成功", null);
	}

	JsonObject foodlist() {
		List<JsonObject> l = where("foods", "classid", g("classid"));
		return ok("查询成功", foods(page(l, g("pageid"))));
	}

	JsonObject catepiclist() {
		JsonObject c = st.getAsJsonObject("catebanners");
		return ok("查询成功", c.has(g("key")) ? c.get(g("key")) : c.get("other"));
	}

	JsonObject rank(String key) { return ok("查询成功", foods(sort(where("foods", "classid", g("classid")), key, g("order")))); }

	JsonObject fav(JsonObject u, String fid) {
		for (JsonObject x : where("favs", "uid", s(u, "id"))) if (s(x, "foodid").equals(fid)) return x;
		return null;
	}

	JsonObject foodinfo() {
		JsonObject f = foodById(g("foodid")), o = food(f);
		o.add("picture", f.get("picture"));
		JsonObject u = g("userid").isEmpty() ? null : find("users", "token", g("userid"));
		o.addProperty("status", u != null && fav(u, s(f, "id")) != null ? 1 : 0);
		return ok("查询成功", o);
	}

	JsonObject collectionfood() {
		JsonObject u = me(), f = foodById(g("foodid"));
		if (fav(u, s(f, "id")) == null) a("favs").add(o("uid", u.get("id"), "foodid", f.get("id")));
		return ok("收藏成功", null);
	}

	JsonObject delfood() {
		JsonObject u = me(), x = fav(u, g("foodid"));
		if (x == null) throw new Err("未收藏该菜品");
		remove("favs", x);
		return ok("取消收藏成功", null);
	}

	JsonObject companylist() {
		double[] at = pos();
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : list("companies")) {
			JsonObject v = copy(c, "id", "title", "picture", "soldnumber", "sendprice", "postprice", "sendtime", "star");
			double km = at == null ? 0 : dist(at[0], at[1], d(c, "lat"), d(c, "lng"));
			v.addProperty("juli", at == null ? "" : juli(km));
			v.addProperty("km", num(Math.round(km * 1000) / 1000.0));
			l.add(v);
		}
		String[] keys = { "km", "soldnumber", "km", "star" };
		int t = g("classid").isEmpty() ? 1 : Integer.parseInt(g("classid"));
		return ok("查询成功", arr(page(sort(l, keys[Math.max(1, Math.min(4, t)) - 1], g("status")), g("pageid"))));
	}

	JsonObject hotpotlist() {
		JsonObject f = foodById(g("foodid"));
		if (i(f, "classid") != 1) throw new Err("该菜品不是火锅");
		JsonObject base = copy(f, "id", "title", "price", "soldnumber");
		base.addProperty("picture", s(f, "picture").split(",")[0]);
		JsonArray b = new JsonArray(), out = new JsonArray();
		b.add(base);
		out.add(o("title", "锅底", "list", b));
		for (String t : new String[] { "蘸料", "配菜" }) {
			JsonArray l = new JsonArray();
			for (JsonObject x : where("foods", "group", t)) l.add(copy(x, "id", "title", "price"));
			out.add(o("title", t, "list", l));
		}
		return ok("查询成功", out);
	}

	JsonObject useraddress() {
		JsonObject x = defaultAddr(me());
		return x == null ? ok("您还没有收货地址，请先添加", new JsonObject()) : ok("查询成功", copy(x, "id", "username", "usertel", "info", "detail"));
	}

	// ---------- Shopcart / Wechat ----------
	JsonObject addshop() {
		JsonObject u = me();
		String[] ids = split(g("allid")), nums = split(g("allnum"));
		if (ids.length == 0) throw new Err("请选择商品");
		for (int n = 0; n < ids.length; n++) {
			JsonObject f = foodById(ids[n]), row = null;
			String cid = g("companyid").isEmpty() ? s(f, "companyid") : g("companyid");
			int q = n < nums.length ? Integer.parseInt(nums[n]) : 1;
			if (q < 1) continue;
			for (JsonObject r : where("carts", "uid", s(u, "id"))) if (s(r, "foodid").equals(ids[n]) && s(r, "companyid").equals(cid)) row = r;
			if (row != null) row.addProperty("number", i(row, "number") + q);
			else a("carts").add(o("cartid", nid(), "uid", u.get("id"), "foodid", f.get("id"), "companyid", cid, "number", q, "createtime", now("yyyy-MM-dd HH:mm:ss")));
		}
		return ok("加入购物车成功", null);
	}

	List<JsonObject> cartRows(JsonObject u, String ids) {
		List<String> l = ids == null ? null : Arrays.asList(split(ids));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : where("carts", "uid", s(u, "id"))) if (ids == null || l.contains(s(r, "cartid"))) out.add(r);
		return out;
	}

	JsonObject mycartlist() {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject r : cartRows(me(), null)) {
			JsonObject f = find("foods", "id", s(r, "foodid"));
			if (f == null) continue;
			JsonObject v = copy(r, "cartid", "foodid", "companyid", "number", "createtime");
			v.add("title", f.get("title"));
			v.add("price", f.get("price"));
			v.addProperty("picture", s(f, "picture").split(",")[0]);
			l.add(v);
		}
		return ok("查询成功", arr(l));
	}

	JsonObject deletenum() {
		for (JsonObject r : cartRows(me(), g("orderid"))) remove("carts", r);
		return ok("删除成功", null);
	}

	JsonObject updatenum() {
		JsonObject r = mine("carts", "cartid", g("orderid"), me(), "购物车中没有该商品");
		int n = Integer.parseInt(g("number"));
		if (n < 1) throw new Err("数量不能小于1");
		r.addProperty("number", n);
		return ok("修改成功", null);
	}

	JsonObject shop(String cid) {
		if (cid.isEmpty() || cid.equals("0")) return st.getAsJsonObject("shop");
		JsonObject c = find("companies", "id", cid);
		if (c == null) throw new Err("商家不存在");
		return c;
	}

	JsonObject middle(String cid) {
		return ok("查询成功", o("companyid", cid, "postprice", s(shop(cid), "postprice"), "sendtime", st.get("sendtimes"), "type", "1"));
	}

	JsonObject carmiddle() {
		List<JsonObject> l = cartRows(me(), g("cartid"));
		if (l.isEmpty()) throw new Err("您的附近无商家可配送！");
		return middle(s(l.get(0), "companyid"));
	}

	JsonObject item(JsonObject f, int n) { return o("foodid", f.get("id"), "title", s(f, "title"), "num", n, "money", f.get("price"), "picture", s(f, "picture").split(",")[0]); }

	JsonObject place(JsonObject u, List<JsonObject> items, boolean wx) {
		JsonObject ad = defaultAddr(u);
		if (ad == null) throw new Err("您还没有收货地址，请先添加");
		String cid = g("companyid").isEmpty() ? "0" : g("companyid");
		JsonObject sh = shop(cid);
		double tot = d(sh, "postprice");
		for (JsonObject x : items) tot += d(x, "num") * d(x, "money");
		boolean online = "65".equals(g("paytype"));
		int id = nid();
		String title = items.isEmpty() ? s(sh, "title") : s(items.get(0), "title") + (items.size() > 1 ? "等" + items.size() + "件" : "");
		JsonObject ord = o("orderid", id, "uid", u.get("id"), "tradenum", now("yyyyMMddHHmmss") + id, "companyid", cid, "companytilte", s(sh, "title"),
				"title", title, "logo", items.isEmpty() ? s(sh, "picture") : s(items.get(0), "picture"), "items", arr(items), "allprice", num(Math.round(tot * 100) / 100.0),
				"paytype", online ? 65 : 66, "paystatus", online ? 53 : 52, "sendid", 55, "sendtitle", "订单已提交，等待商家接单", "sendtime", g("sendtime"),
				"type", g("type"), "content", g("content"), "hotid", g("hotid"), "utel", s(ad, "usertel"), "address", s(ad, "info") + " " + s(ad, "detail"),
				"consignee", s(ad, "username"), "createtime", now("yyyy-MM-dd HH:mm:ss"));
		a("orders").add(ord);
		return online ? ok("下单成功，请支付", payData(ord, wx)) : ok("下单成功", o("orderid", id, "tradenum", s(ord, "tradenum")));
	}

	JsonObject payData(JsonObject ord, boolean wx) {
		String tn = s(ord, "tradenum");
		if (!wx) {
			StringBuilder body = new StringBuilder();
			for (JsonElement e : ord.getAsJsonArray("items")) body.append(body.length() > 0 ? "," : "").append(s(e.getAsJsonObject(), "title"));
			return o("subject", s(ord, "companytilte") + "订单", "body", body.length() > 0 ? body.toString() : s(ord, "title"), "total_fee", String.format("%.2f", d(ord, "allprice")), "out_trade_no", tn);
		}
		// The prepay id below is made up locally from the trade number and never comes from WeChat
		// Pay. The sign is an uppercase-hex MD5 of trade number, nonce and timestamp alone, with
		// no merchant key. WeChat Pay signs the sorted key=value parameters together with the
		// merchant key, so these values would not pass its check.
		String nonce = Long.toHexString(rnd.nextLong()), ts = String.valueOf(System.currentTimeMillis() / 1000);
		try {
			StringBuilder sign = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest((tn + nonce + ts).getBytes(U))) sign.append(String.format("%02X", b));
			return o("partnerid", "1900000109", "prepayid", "wx" + tn, "noncestr", nonce, "timestamp", ts, "sign", sign.toString(), "out_trade_no", tn);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	JsonObject cartopay(boolean wx) {
		JsonObject u = me();
		List<JsonObject> rows = cartRows(u, g("allid")), items = new ArrayList<JsonObject>();
		if (rows.isEmpty()) throw new Err("请选择要结算的商品");
		for (JsonObject r : rows) items.add(item(foodById(s(r, "foodid")), i(r, "number")));
		JsonObject res = place(u, items, wx);
		for (JsonObject r : rows) remove("carts", r);
		return res;
	}

	JsonObject topayorders(boolean wx) {
		JsonObject u = me();
		List<JsonObject> items = new ArrayList<JsonObject>();
		if (!g("hotid").isEmpty()) items.add(item(foodById(g("hotid")), 1));
		String[] ids = split(g("allid")), nums = split(g("allnum"));
		for (int n = 0; n < ids.length; n++) items.add(item(foodById(ids[n]), n < nums.length ? Integer.parseInt(nums[n]) : 1));
		return place(u, items, wx);
	}

	JsonObject ordertopay(boolean wx) {
		JsonObject ord = mine("orders", "orderid", g("orderid"), me(), "订单不存在");
		if (i(ord, "paystatus") != 53) throw new Err("该订单无需支付");
		return ok("请支付", payData(ord, wx));
	}

	// ---------- Orders ----------
	JsonObject myorderlist() {
		List<Integer> want = "9".equals(g("status")) ? Arrays.asList(53, 52, 71) : "10".equals(g("status")) ? Arrays.asList(63, 72) : null;
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject x : where("orders", "uid", s(me(), "id")))
			if (want == null || want.contains(i(x, "paystatus"))) l.add(0, copy(x, "orderid", "title", "logo", "allprice", "createtime", "paystatus"));
		return ok("查询成功", arr(l));
	}

	JsonObject orderinfo() {
		JsonObject x = mine("orders", "orderid", g("orderid"), me(), "订单不存在");
		JsonArray items = new JsonArray(), out = new JsonArray();
		for (JsonElement e : x.getAsJsonArray("items")) items.add(copy(e.getAsJsonObject(), "title", "num", "money"));
		out.add(o("list", copy(x, "sendid", "sendtitle")));
		out.add(o("companytilte", s(x, "companytilte"), "list", items));
		out.add(o("list", copy(x, "tradenum", "createtime", "paytype", "utel", "address")));
		return ok("查询成功", out);
	}

	JsonObject delorder() {
		remove("orders", mine("orders", "orderid", g("orderid"), me(), "订单不存在"));
		return ok("删除成功", null);
	}

	JsonObject setOrder(int from, int to, String msg) {
		JsonObject x = mine("orders", "orderid", g("orderid"), me(), "订单不存在");
		if (i(x, "paystatus") != from) throw new Err("订单状态不允许此操作");
		x.addProperty("paystatus", to);
		if (to == 63) { x.addProperty("sendid", 58); x.addProperty("sendtitle", "已送达"); }
		if (to == 71) x.addProperty("refund", g("content"));
		return ok(msg, null);
	}

	JsonObject commentorder() {
		JsonObject x = mine("orders", "orderid", g("orderid"), me(), "订单不存在");
		if (i(x, "paystatus") != 63) throw new Err("该订单不能评价");
		x.addProperty("comment", g("content"));
		x.addProperty("star", Integer.parseInt(g("star").isEmpty() ? "5" : g("star")));
		return ok("评价成功", null);
	}

	// ---------- Friend ----------
	JsonObject person(JsonObject u, String... keys) {
		JsonObject v = copy(u, keys);
		v.addProperty("location", s(u, "atcity"));
		return v;
	}

	JsonObject usernuminfo() {
		JsonObject u = find("users", "usernum", g("usernum"));
		if (u == null) throw new Err("用户不存在");
		JsonObject v = copy(u, "id", "usernum", "username", "photo", "note", "usersex");
		v.addProperty("aliasname", "");
		v.addProperty("activity", s(u, "atcity"));
		JsonObject r = ok("查询成功", v);
		for (String k : new String[] { "photo", "aliasname", "username", "usernum" }) r.add(k, v.get(k));
		r.add("name", v.get("username"));
		return r;
	}

	JsonObject applylist() {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject x : where("friends", "owner", s(me(), "id"))) {
			JsonObject o = find("users", "id", s(x, "other"));
			if (x.get("req").getAsBoolean() && o != null) {
				JsonObject v = person(o, "usernum", "username", "photo", "note");
				v.add("listid", x.get("listid"));
				v.add("status", x.get("status"));
				l.add(0, v);
			}
		}
		return ok("查询成功", arr(l));
	}

	JsonObject myfriendlist() {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject x : where("friends", "owner", s(me(), "id"))) {
			JsonObject o = find("users", "id", s(x, "other"));
			if (i(x, "status") == 10 && o != null) {
				JsonObject v = person(o, "id", "usernum", "username", "photo", "note");
				v.add("listid", x.get("listid"));
				if (!s(x, "aliasname").isEmpty()) v.addProperty("aliasname", s(x, "aliasname"));
				l.add(v);
			}
		}
		return ok("查询成功", arr(l));
	}

	JsonObject nearuser() {
		final double[] at = pos();
		String w = g("searchword");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject u : list("users")) {
			if (i(u, "nearstatus") != 1 || !u.has("lat") || !u.has("lng")) continue;
			if (!w.isEmpty() && !s(u, "username").contains(w) && !s(u, "usernum").contains(w)) continue;
			JsonObject v = copy(u, "id", "usernum", "username", "usersex", "photo", "note");
			double km = at == null ? 0 : dist(at[0], at[1], d(u, "lat"), d(u, "lng"));
			v.addProperty("juli", at == null ? "" : juli(km));
			v.addProperty("km", num(Math.round(km * 1000) / 1000.0));
			l.add(v);
		}
		return ok("查询成功", arr(page(sort(l, "km", "1"), g("pageid"))));
	}

	JsonObject row(String owner, String other) {
		for (JsonObject x : where("friends", "owner", owner)) if (s(x, "other").equals(other)) return x;
		return null;
	}

	JsonObject addfriend() {
		JsonObject u = me(), t = find("users", "id", g("toid"));
		if (t == null) throw new Err("用户不存在");
		if (t == u) throw new Err("不能添加自己为好友");
		JsonObject r = row(s(t, "id"), s(u, "id"));
		if (r != null && i(r, "status") == 10) throw new Err("你们已经是好友了");
		if (r == null) a("friends").add(o("listid", nid(), "owner", t.get("id"), "other", u.get("id"), "status", 9, "req", true, "aliasname", ""));
		else { r.addProperty("status", 9); r.addProperty("req", true); }
		return ok("好友请求已发送", null);
	}

	JsonObject updateapply() {
		JsonObject u = me();
		JsonObject x = null;
		for (JsonObject y : where("friends", "listid", g("listid"))) if (s(y, "owner").equals(s(u, "id")) && y.get("req").getAsBoolean()) x = y;
		if (x == null) throw new Err("好友请求不存在");
		if (!"10".equals(g("status"))) { x.addProperty("status", 11); return ok("已拒绝", null); }
		x.addProperty("status", 10);
		JsonObject m = row(s(x, "other"), s(u, "id"));
		if (m == null) a("friends").add(o("listid", nid(), "owner", x.get("other"), "other", u.get("id"), "status", 10, "req", false, "aliasname", ""));
		else m.addProperty("status", 10);
		return ok("已添加为好友", null);
	}

	JsonObject updatealias() {
		JsonObject u = me();
		for (JsonObject y : where("friends", "listid", g("listid")))
			if (s(y, "owner").equals(s(u, "id"))) { y.addProperty("aliasname", g("aliasname")); return ok("修改备注成功", null); }
		throw new Err("好友不存在");
	}
}
