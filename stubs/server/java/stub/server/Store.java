/*
 * Stand-in server data and rules (part of StandInServer, written for this project): the
 * in-memory users, projects, orders, addresses, verifications and the rest, seeded from
 * seed.json, and what each endpoint does with them.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** In-memory data of the stand-in server and the rules of every endpoint. Not thread-safe: the server serialises calls. */
final class Store {

    /** A business failure: answered as {"code":0,"msg":message}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String msg) { super(msg); }
    }

    static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    // ---- records ------------------------------------------------------------------------------
    static final class User {
        String id, mobile, password, username = "", headImgUrl = "", loginToken, gender = "", unionId = "";
        String realName = "", idNumber = "", frontImageUrl = "", backImageUrl = "", holdImageUrl = "";
        String chamberId = "", position = "", chamberName = "", chamberMobile = "";
        double heart;
        int assistCount;
    }
    static final class Area { String id, name, pid; int grade; }
    static final class Chamber { String id, title, summary = "", contact = "", phone = "", img = ""; double createdDaysAgo; long createDate; }
    static final class Friend { String userId = "", name = "", headerImgUrl = "", gender = "", msg = ""; int relationship; }
    static final class Project {
        String id, category, childCategory = "", title, descr = "", province = "", city = "", area = "", street = "", village = "";
        String priceUnit = "", coverImgUrl = "";
        double targetAmount, complateAmount, price, postage, endDays, createdDaysAgo;
        int assistCount;
        boolean recommend;
        long endDate, createDate;
        List<String> photos = new ArrayList<>(), agencies = new ArrayList<>();
        List<Friend> friends = new ArrayList<>(); // newest first
    }
    static final class Track { String id, content; long time; }
    static final class Order {
        String id, orderNo, userId, projectId, category, msg = "", paid, payStatus = "0", payOrderNo = "";
        String name = "", mobile = "", province = "", city = "", district = "", address = "";
        double money, price, postage, integral, ago;
        int num = 1, anonymous, payType, pendingPayType;
        long createDate, payTime, n;
        List<Track> tracks = new ArrayList<>(); // newest first
    }
    static final class Reply { String id, userId, name, content; }
    static final class Donation { String id, orderId; long time; List<Reply> replies = new ArrayList<>(); }
    static final class Favorite { String id, userId, projectId; double ago; long time, n; }
    static final class Address {
        String id, userId, realname = "", mobile = "", province = "", city = "", district = "", address = "";
        int isDefault; long n;
    }
    static final class Banner { String title = "", content = "", url = "", img_url = "", banner_slide_category_id = ""; }
    static final class Article { String id, title, coverImgUrl = "", contentUrl = ""; int recommend; double createdDaysAgo; long createDate; }
    static final class Clue {
        String id, userId, category, city, area, clueDesc, name, mobile;
        List<String[]> photos = new ArrayList<>(); // {photoUrl, isLinkVerify}
    }

    // ---- state --------------------------------------------------------------------------------
    final long start;
    final Random random = new Random();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Area> areas = new ArrayList<>();
    final Map<String, Chamber> chambers = new LinkedHashMap<>();
    final Map<String, Project> projects = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Donation> donations = new ArrayList<>(); // newest first
    final List<Favorite> collections = new ArrayList<>();
    final List<Address> addresses = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();
    final List<Article> articles = new ArrayList<>();
    final Map<String, Clue> clues = new HashMap<>();
    final Map<String, String> sms = new HashMap<>(); // mobile -> code not used yet
    final Map<String, String> lastCode = new HashMap<>();
    final Map<String, List<String>> history = new HashMap<>(); // userId -> projectIds, newest first
    long seq = 100000;

    String nextId() { return String.valueOf(++seq); }

    // ---- seed ---------------------------------------------------------------------------------
    static Store fromSeed() {
        InputStream in = Store.class.getResourceAsStream("seed.json");
        if (in == null) throw new IllegalStateException("stub/server/seed.json not on the classpath");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject(), System.currentTimeMillis());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    Store(JsonObject seed, long start) {
        this.start = start;
        Gson gson = new Gson();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet())
            files.put(e.getKey(), png(80, 60, Integer.parseInt(e.getValue().getAsString(), 16)));
        for (JsonElement e : seed.getAsJsonArray("areas")) addArea(e.getAsJsonObject(), "0", 1);
        for (JsonElement e : seed.getAsJsonArray("chambers")) {
            Chamber c = gson.fromJson(e, Chamber.class);
            c.createDate = start - (long) (c.createdDaysAgo * DAY);
            chambers.put(c.id, c);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = gson.fromJson(e, User.class);
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("projects")) {
            Project p = gson.fromJson(e, Project.class);
            p.endDate = start + (long) (p.endDays * DAY);
            p.createDate = start - (long) (p.createdDaysAgo * DAY);
            projects.put(p.id, p);
        }
        for (JsonElement e : seed.getAsJsonArray("collections")) {
            Favorite c = gson.fromJson(e, Favorite.class);
            c.time = start - (long) (c.ago * HOUR);
            c.n = ++seq;
            collections.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("addresses")) {
            Address a = gson.fromJson(e, Address.class);
            a.n = ++seq;
            addresses.add(a);
        }
        for (JsonElement e : seed.getAsJsonArray("banners")) banners.add(gson.fromJson(e, Banner.class));
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            Article a = gson.fromJson(e, Article.class);
            a.createDate = start - (long) (a.createdDaysAgo * DAY);
            articles.add(a);
        }
        List<Order> paid = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            Order o = gson.fromJson(e, Order.class);
            Project p = projects.get(o.projectId);
            long t = seedTime(o.paid, o.ago);
            o.payStatus = "0";
            o.payOrderNo = "";
            initOrder(o, p, o.paid == null ? t : t - 10 * MINUTE);
            if (o.paid != null) { o.payTime = t; paid.add(o); }
        }
        paid.sort(Comparator.comparingLong(o -> o.payTime));
        for (Order o : paid) markPaid(o, o.payTime);
    }

    private void addArea(JsonObject node, String pid, int grade) {
        Area a = new Area();
        a.id = node.get("id").getAsString();
        a.name = node.get("name").getAsString();
        a.pid = pid;
        a.grade = grade;
        areas.add(a);
        if (node.has("c")) for (JsonElement e : node.getAsJsonArray("c")) addArea(e.getAsJsonObject(), a.id, grade + 1);
    }

    /** A time agoHours before the start (or a year before it for "lastYear") that lies in the named period. */
    long seedTime(String period, double agoHours) {
        long ref = start;
        if ("lastYear".equals(period)) {
            Calendar c = cal(start);
            c.add(Calendar.YEAR, -1);
            ref = c.getTimeInMillis();
        }
        long t = ref - (long) (agoHours * HOUR);
        if (period == null) return t;
        int[] fields = "week".equals(period) ? new int[]{Calendar.YEAR, Calendar.WEEK_OF_YEAR}
                : "month".equals(period) ? new int[]{Calendar.YEAR, Calendar.MONTH} : new int[]{Calendar.YEAR};
        for (long candidate : new long[]{t, ref - MINUTE}) {
            Calendar a = cal(candidate), b = cal(ref);
            boolean same = true;
            for (int f : fields) same &= a.get(f) == b.get(f);
            if (same) return candidate;
        }
        return ref;
    }

    /** Ranking weeks: Monday first, week 1 = the first full week (as the app computes them). */
    static Calendar cal(long t) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(7);
        c.setTimeInMillis(t);
        return c;
    }

    // ---- JSON helpers -------------------------------------------------------------------------
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) continue;
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }
    static JsonObject ok(Object rows) { return obj("code", 1, "msg", "ok", "rows", rows); }
    static JsonObject op(String msg) { return obj("code", 1, "msg", msg); }
    static JsonObject fail(String msg) { return obj("code", 0, "msg", msg); }
    static JsonObject list(List<JsonObject> all) { return page(all, 1, Integer.MAX_VALUE); }
    static JsonObject page(List<JsonObject> all, Map<String, String> p) {
        int rows = num(p, "rows", 10);
        return page(all, Math.max(1, num(p, "page", 1)), rows <= 0 ? 10 : rows);
    }
    static JsonObject page(List<JsonObject> all, int page, int rows) {
        JsonArray a = new JsonArray();
        long from = (long) (page - 1) * rows;
        for (long i = from; i < all.size() && i < from + rows; i++) a.add(all.get((int) i));
        return obj("code", 1, "msg", "ok", "rows", a, "total", all.size());
    }
    static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }
    static int num(Map<String, String> p, String k, int def) {
        try { return Integer.parseInt(s(p, k)); } catch (NumberFormatException e) { return def; }
    }
    static double r2(double x) { return Math.round(x * 100) / 100.0; }
    static String money(double x) { return String.format(Locale.ROOT, "%.2f", x); }
    static boolean has(String text, String key) { return key.isEmpty() || (text != null && text.contains(key)); }

    // ---- lookups ------------------------------------------------------------------------------
    User user(String id) {
        User u = users.get(id);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }
    User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }
    Project project(String cat, String id) {
        Project p = projects.get(id);
        if (p == null || !p.category.equals(cat)) throw new Fail("项目不存在");
        return p;
    }
    String collectId(String userId, String projectId) {
        for (Favorite c : collections) if (c.userId.equals(userId) && c.projectId.equals(projectId)) return c.id;
        return "";
    }
    static String displayName(User u) { return u.username.isEmpty() ? u.mobile.substring(0, 3) + "****" + u.mobile.substring(7) : u.username; }
    String token() { return String.format(Locale.ROOT, "%016x%016x", random.nextLong(), random.nextLong()); }

    // ---- JSON views ---------------------------------------------------------------------------
    static JsonObject userJson(User u) {
        return obj("id", u.id, "mobile", u.mobile, "username", u.username, "headImgUrl", u.headImgUrl, "loginToken", u.loginToken,
                "assistCount", u.assistCount, "gender", u.gender, "heart", r2(u.heart));
    }
    static JsonObject projectJson(Project p, String collectId) {
        JsonArray photos = new JsonArray(), agencies = new JsonArray(), friends = new JsonArray();
        for (String url : p.photos) photos.add(obj("photoUrl", url));
        for (String name : p.agencies) agencies.add(obj("name", name));
        for (Friend f : p.friends)
            friends.add(obj("name", f.name, "headerImgUrl", f.headerImgUrl, "gender", f.gender, "msg", f.msg, "relationship", f.relationship));
        return obj("id", p.id, "category", p.category, "childCategory", p.childCategory, "title", p.title, "descr", p.descr,
                "assistCount", p.assistCount, "targetAmount", p.targetAmount, "complateAmount", r2(p.complateAmount),
                "endDate", p.endDate, "deadline", p.endDate, "createDate", p.createDate, "province", p.province, "city", p.city,
                "area", p.area, "street", p.street, "village", p.village, "price", p.price, "priceUnit", p.priceUnit,
                "postage", p.postage, "coverImgUrl", p.coverImgUrl, "collectId", collectId, "sponsorId", "",
                "isRecommend", p.recommend ? 1 : 0, "photoList", photos, "agencyList", agencies, "friendList", friends);
    }
    JsonObject orderJson(Order o) {
        Project p = projects.get(o.projectId);
        JsonArray tracks = new JsonArray();
        for (Track t : o.tracks) tracks.add(obj("id", t.id, "content", t.content, "createDate", t.time, "indAssistOrderId", o.id));
        JsonObject shipping = !"3".equals(o.category) ? null : obj("name", o.name, "mobile", o.mobile, "province", o.province,
                "city", o.city, "district", o.district, "address", o.address);
        return obj("id", o.id, "orderNo", o.orderNo, "projectId", o.projectId, "payStatus", o.payStatus, "payType", o.payType,
                "title", p.title, "priceUnit", p.priceUnit, "photoUrl", p.coverImgUrl, "city", p.city, "area", p.area,
                "street", p.street, "village", p.village, "createDate", o.createDate, "totalMoney", r2(o.money),
                "price", o.price, "num", o.num, "postage", o.postage, "integral", r2(o.integral), "heart", r2(o.integral),
                "payOrderNo", o.payOrderNo, "targetAmount", p.targetAmount, "completeAmount", r2(p.complateAmount),
                "endDate", p.endDate, "msg", o.msg, "anymous", o.anonymous, "trackInfoList", tracks, "shipping", shipping);
    }
    static JsonObject addressJson(Address a) {
        return obj("id", a.id, "realname", a.realname, "mobile", a.mobile, "province", a.province, "city", a.city,
                "district", a.district, "address", a.address, "isDefault", a.isDefault);
    }

    // ==== users and accounts ===================================================================
    JsonObject sendMobileCode(Map<String, String> p) {
        String mobile = s(p, "mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号码");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        sms.put(mobile, code);
        lastCode.put(mobile, code);
        System.out.println("[stand-in SMS] " + mobile + " code " + code);
        return op("验证码已发送");
    }
    private void useCode(String mobile, String code) {
        if (!code.equals(sms.get(mobile))) throw new Fail("验证码错误或已过期");
        sms.remove(mobile);
    }
    private User newUser(String mobile, String password) {
        User u = new User();
        u.id = nextId();
        u.mobile = mobile;
        u.password = password.toLowerCase(Locale.ROOT);
        u.username = "用户" + mobile.substring(7);
        u.loginToken = token();
        users.put(u.id, u);
        return u;
    }
    JsonObject register(Map<String, String> p) {
        String mobile = s(p, "mobile"), password = s(p, "password");
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号码");
        if (userByMobile(mobile) != null) throw new Fail("该手机号已注册");
        if (password.isEmpty()) throw new Fail("请输入密码");
        useCode(mobile, s(p, "code"));
        return ok(userJson(newUser(mobile, password)));
    }
    JsonObject login(Map<String, String> p) {
        User u = userByMobile(s(p, "mobile"));
        if (u == null || !u.password.equalsIgnoreCase(s(p, "password"))) throw new Fail("手机号或密码错误");
        return ok(userJson(u));
    }
    JsonObject tokenLogin(Map<String, String> p) {
        User u = users.get(s(p, "id"));
        if (u == null || !u.loginToken.equals(s(p, "loginToken"))) throw new Fail("登录已失效，请重新登录");
        return ok(userJson(u));
    }
    JsonObject modifyPassword(Map<String, String> p) {
        String mobile = s(p, "mobile"), password = s(p, "password");
        User u = userByMobile(mobile);
        if (u == null) throw new Fail("该手机号未注册");
        if (password.isEmpty()) throw new Fail("请输入新密码");
        useCode(mobile, s(p, "code"));
        u.password = password.toLowerCase(Locale.ROOT);
        u.loginToken = token();
        return op("密码修改成功");
    }
    JsonObject updateUserInfo(Map<String, String> p) {
        User u = user(s(p, "id"));
        u.username = s(p, "username");
        u.gender = s(p, "gender");
        u.headImgUrl = s(p, "headImgUrl");
        return op("修改成功");
    }
    JsonObject wechatAuth(Map<String, String> p) {
        String code = s(p, "code");
        if (code.isEmpty()) throw new Fail("微信授权失败");
        // On WeChat, the login code is exchanged once with WeChat's OAuth service for an access
        // token and the unionid. This stub makes no such call and builds the unionId from the code
        // itself, so any non-empty code is accepted and the same code always leads to the same
        // account.
        String unionId = "union_" + code;
        for (User u : users.values())
            if (u.unionId.equals(unionId)) return obj("code", 1, "msg", "ok", "userInfo", userJson(u), "unionId", unionId);
        return obj("code", -1, "msg", "请先绑定手机号", "unionId", unionId);
    }
    JsonObject wechatBindMobile(Map<String, String> p) {
        String unionId = s(p, "unionId"), mobile = s(p, "mobile");
        if (unionId.isEmpty()) throw new Fail("微信授权失败");
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号码");
        for (User u : users.values()) if (u.unionId.equals(unionId)) throw new Fail("该微信已绑定手机号");
        User u = userByMobile(mobile);
        if (u != null && !u.unionId.isEmpty()) throw new Fail("该手机号已绑定其他微信");
        useCode(mobile, s(p, "code"));
        if (u == null) u = newUser(mobile, md5(token()));
        u.unionId = unionId;
        return ok(userJson(u));
    }
    JsonObject wechatLogin(Map<String, String> p) {
        String unionId = s(p, "unionId");
        for (User u : users.values()) if (!unionId.isEmpty() && u.unionId.equals(unionId)) return ok(userJson(u));
        throw new Fail("该微信未绑定手机号");
    }

    // ==== verification and chambers ============================================================
    JsonObject addVerify(Map<String, String> p) {
        User u = user(s(p, "userId"));
        if (s(p, "name").isEmpty() || s(p, "number").isEmpty()) throw new Fail("请填写真实姓名和身份证号");
        u.realName = s(p, "name");
        u.idNumber = s(p, "number");
        u.frontImageUrl = s(p, "frontImageUrl");
        u.backImageUrl = s(p, "backImageUrl");
        u.holdImageUrl = s(p, "holdImageUrl");
        return op("提交成功");
    }
    JsonObject queryVerify(Map<String, String> p) {
        User u = user(s(p, "userId"));
        if (u.realName.isEmpty()) throw new Fail("您还未提交过实名认证材料");
        return ok(u.realName);
    }
    JsonObject addChamberVerify(Map<String, String> p) {
        User u = user(s(p, "userId"));
        if (!chambers.containsKey(s(p, "chamberId"))) throw new Fail("商会不存在");
        u.chamberId = s(p, "chamberId");
        u.position = s(p, "position");
        u.chamberName = s(p, "name");
        u.chamberMobile = s(p, "mobile");
        return op("提交成功");
    }
    JsonObject queryChamberVerify(Map<String, String> p) {
        if (user(s(p, "userId")).chamberId.isEmpty()) throw new Fail("您还未进行商会认证");
        return op("已认证");
    }
    JsonObject allChamberCommerce(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        for (Chamber c : chambers.values())
            if (has(c.title, s(p, "title")))
                out.add(obj("id", c.id, "title", c.title, "summary", c.summary, "contact", c.contact, "phone", c.phone,
                        "createDate", c.createDate, "isDelete", 0, "remark", ""));
        return list(out);
    }

    // ==== addresses ============================================================================
    List<Address> addressesOf(String userId) {
        List<Address> out = new ArrayList<>();
        for (Address a : addresses) if (a.userId.equals(userId)) out.add(a);
        out.sort((a, b) -> Long.compare(b.n, a.n));
        return out;
    }
    Address address(String userId, String id) {
        for (Address a : addresses) if (a.userId.equals(userId) && a.id.equals(id)) return a;
        throw new Fail("地址不存在");
    }
    private void makeDefault(String userId, Address chosen) {
        for (Address a : addressesOf(userId)) a.isDefault = a == chosen ? 1 : 0;
    }
    /** Keeps exactly one default address when the user has any. */
    private void ensureDefault(String userId) {
        List<Address> all = addressesOf(userId);
        for (Address a : all) if (a.isDefault == 1) return;
        if (!all.isEmpty()) all.get(0).isDefault = 1;
    }
    JsonObject userAddressList(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        for (Address a : addressesOf(s(p, "userId"))) out.add(addressJson(a));
        return page(out, p);
    }
    JsonObject addUserAddress(Map<String, String> p) {
        User u = user(s(p, "userId"));
        Address a = new Address();
        a.id = nextId();
        a.n = ++seq;
        a.userId = u.id;
        a.realname = s(p, "realname");
        a.mobile = s(p, "mobile");
        a.province = s(p, "province");
        a.city = s(p, "city");
        a.district = s(p, "district");
        a.address = s(p, "address");
        addresses.add(a);
        if ("1".equals(s(p, "isDefault")) || addressesOf(u.id).size() == 1) makeDefault(u.id, a);
        return op("添加成功");
    }
    JsonObject updateUserAddress(Map<String, String> p) {
        Address a = address(s(p, "userId"), s(p, "id"));
        if (p.containsKey("realname")) a.realname = s(p, "realname");
        if (p.containsKey("mobile")) a.mobile = s(p, "mobile");
        if (p.containsKey("province")) a.province = s(p, "province");
        if (p.containsKey("city")) a.city = s(p, "city");
        if (p.containsKey("district")) a.district = s(p, "district");
        if (p.containsKey("address")) a.address = s(p, "address");
        if ("1".equals(s(p, "isDefault"))) makeDefault(a.userId, a);
        else if ("0".equals(s(p, "isDefault")) && a.isDefault == 1) {
            for (Address other : addressesOf(a.userId)) if (other != a) { makeDefault(a.userId, other); break; }
        }
        return op("修改成功");
    }
    JsonObject delUserAddress(Map<String, String> p) {
        Address a = address(s(p, "userId"), s(p, "id"));
        addresses.remove(a);
        ensureDefault(a.userId);
        return op("删除成功");
    }
    JsonObject userAddressDefault(Map<String, String> p) {
        for (Address a : addressesOf(s(p, "userId"))) if (a.isDefault == 1) return ok(addressJson(a));
        throw new Fail("暂无默认地址");
    }

    // ==== base data, content, uploads, clues ===================================================
    JsonObject banners() {
        List<JsonObject> out = new ArrayList<>();
        for (Banner b : banners)
            out.add(obj("title", b.title, "content", b.content, "url", b.url, "img_url", b.img_url, "banner_slide_category_id", b.banner_slide_category_id));
        return list(out);
    }
    JsonObject areas(String pid, int grade) {
        List<JsonObject> out = new ArrayList<>();
        for (Area a : areas)
            if (pid != null ? a.pid.equals(pid) : a.grade == grade) out.add(obj("id", a.id, "name", a.name, "pid", a.pid, "nameEn", ""));
        return list(out);
    }
    JsonObject imageUpload(String fileName, byte[] data) {
        if (data == null) throw new Fail("请选择要上传的文件");
        String ext = "";
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0 && fileName.length() - dot <= 6) ext = fileName.substring(dot).toLowerCase(Locale.ROOT);
        String name = token() + (ext.isEmpty() ? ".png" : ext);
        files.put("upload/" + name, data);
        return ok(obj("savePath", "upload/" + name, "saveFileName", name));
    }
    JsonObject articles(Map<String, String> p, String base) {
        List<Article> sorted = new ArrayList<>(articles);
        sorted.sort((a, b) -> Long.compare(b.createDate, a.createDate));
        List<JsonObject> out = new ArrayList<>();
        boolean onlyRecommended = "1".equals(s(p, "isRecommend"));
        for (Article a : sorted)
            if (!onlyRecommended || a.recommend == 1)
                out.add(obj("id", a.id, "title", a.title, "coverImgUrl", a.coverImgUrl.startsWith("http") ? a.coverImgUrl : base + a.coverImgUrl,
                        "contentUrl", a.contentUrl, "createDate", a.createDate, "updateDate", a.createDate, "isRecommend", a.recommend));
        return page(out, p);
    }
    JsonObject addClue(Map<String, String> p) {
        Clue c = new Clue();
        c.userId = user(s(p, "userId")).id;
        if (s(p, "clueDesc").isEmpty()) throw new Fail("请填写求助说明");
        c.id = nextId();
        c.category = s(p, "category");
        c.city = s(p, "city");
        c.area = s(p, "area");
        c.clueDesc = s(p, "clueDesc");
        c.name = s(p, "name");
        c.mobile = s(p, "mobile");
        clues.put(c.id, c);
        return ok(c.id);
    }
    JsonObject addCluePhoto(Map<String, String> p) {
        Clue c = clues.get(s(p, "clueId"));
        if (c == null) throw new Fail("线索不存在");
        c.photos.add(new String[]{s(p, "photoUrl"), s(p, "isLinkVerify")});
        return op("上传成功");
    }

    // ==== projects =============================================================================
    JsonObject projectList(Map<String, String> p) {
        String cat = s(p, "category"), child = s(p, "childCategory");
        List<Project> found = new ArrayList<>();
        for (Project x : projects.values()) {
            if (!has(x.title, s(p, "searchKey"))) continue;
            if ("1".equals(s(p, "isRecommend")) && !x.recommend) continue;
            if (!cat.isEmpty() && !"0".equals(cat) && !cat.equals(x.category)) continue;
            if (!child.isEmpty() && !"0".equals(child) && !child.equals(x.childCategory)) continue;
            if (!s(p, "province").isEmpty() && !s(p, "province").equals(x.province)) continue;
            if (!s(p, "city").isEmpty() && !s(p, "city").equals(x.city)) continue;
            if (!s(p, "district").isEmpty() && !s(p, "district").equals(x.area)) continue;
            if (!s(p, "street").isEmpty() && !s(p, "street").equals(x.street)) continue;
            found.add(x);
        }
        Comparator<Project> newest = (a, b) -> a.createDate != b.createDate ? Long.compare(b.createDate, a.createDate) : b.id.compareTo(a.id);
        Comparator<Project> progress = Comparator.comparingDouble(x -> x.complateAmount / x.targetAmount);
        Comparator<Project> end = Comparator.comparingLong(x -> x.endDate);
        switch (num(p, "orderType", 0)) {
            case 1: found.sort(progress.reversed().thenComparing(newest)); break;
            case 2: found.sort(progress.thenComparing(newest)); break;
            case 3: found.sort(end.reversed().thenComparing(newest)); break;
            case 4: found.sort(end.thenComparing(newest)); break;
            default: found.sort(newest);
        }
        List<JsonObject> out = new ArrayList<>();
        for (Project x : found) out.add(projectJson(x, ""));
        return page(out, p);
    }
    JsonObject projectHistoryList(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        String userId = s(p, "userId");
        for (String id : history.getOrDefault(userId, Collections.<String>emptyList()))
            if (projects.containsKey(id)) out.add(projectJson(projects.get(id), collectId(userId, id)));
        return page(out, p);
    }
    JsonObject detail(String cat, Map<String, String> p) {
        Project x = project(cat, s(p, "id"));
        String userId = s(p, "userId");
        if (users.containsKey(userId)) {
            List<String> h = history.computeIfAbsent(userId, k -> new ArrayList<>());
            h.remove(x.id);
            h.add(0, x.id);
        }
        return ok(projectJson(x, collectId(userId, x.id)));
    }
    JsonObject collectionList(String cat, Map<String, String> p) {
        List<Favorite> mine = new ArrayList<>();
        for (Favorite c : collections)
            if (c.userId.equals(s(p, "userId")) && projects.containsKey(c.projectId) && projects.get(c.projectId).category.equals(cat)) mine.add(c);
        mine.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.n, a.n));
        List<JsonObject> out = new ArrayList<>();
        for (Favorite c : mine) out.add(projectJson(projects.get(c.projectId), c.id));
        return page(out, p);
    }
    JsonObject addCollection(String cat, Map<String, String> p) {
        Project x = project(cat, s(p, "projectId"));
        User u = user(s(p, "userId"));
        String existing = collectId(u.id, x.id);
        if (!existing.isEmpty()) return ok(existing);
        Favorite c = new Favorite();
        c.id = nextId();
        c.n = ++seq;
        c.userId = u.id;
        c.projectId = x.id;
        c.time = System.currentTimeMillis();
        collections.add(c);
        return ok(c.id);
    }
    JsonObject delCollection(Map<String, String> p) {
        for (Favorite c : collections)
            if (c.id.equals(s(p, "collectId"))) { collections.remove(c); return op("已取消收藏"); }
        throw new Fail("收藏不存在");
    }
    JsonObject verily(String cat, Map<String, String> p) {
        Project x = project(cat, s(p, "id"));
        User u = user(s(p, "userId"));
        Friend f = new Friend();
        f.userId = u.id;
        f.name = u.realName.isEmpty() ? displayName(u) : u.realName;
        f.headerImgUrl = u.headImgUrl;
        f.gender = u.gender;
        f.msg = s(p, "msg");
        f.relationship = num(p, "relationship", 0);
        x.friends.removeIf(old -> old.userId.equals(u.id));
        x.friends.add(0, f);
        return op("证实成功");
    }
    JsonObject comments(String cat, Map<String, String> p) {
        Project x = project(cat, s(p, "projectId"));
        List<JsonObject> out = new ArrayList<>();
        for (Donation d : donations) {
            Order o = orders.get(d.orderId);
            if (!o.projectId.equals(x.id)) continue;
            User u = users.get(o.userId);
            JsonArray replies = new JsonArray();
            for (Reply r : d.replies) replies.add(obj("id", r.id, "name", r.name, "content", r.content));
            boolean anon = o.anonymous == 1;
            out.add(obj("id", d.id, "name", anon ? "" : displayName(u), "headerImgUrl", anon ? "" : u.headImgUrl, "orderNo", o.orderNo,
                    "time", d.time, "message", o.msg, "heart", r2(u.heart), "heartChange", r2(o.money), "helpAmount", r2(o.money), "reply", replies));
        }
        return page(out, p);
    }
    JsonObject addComment(String cat, Map<String, String> p) {
        User u = user(s(p, "userId"));
        if (s(p, "msg").isEmpty()) throw new Fail("请输入回复内容");
        for (Donation d : donations) {
            if (!d.id.equals(s(p, "msgId")) || !orders.get(d.orderId).category.equals(cat)) continue;
            Reply r = new Reply();
            r.id = nextId();
            r.userId = u.id;
            r.name = displayName(u);
            r.content = s(p, "msg");
            d.replies.add(r);
            return op("回复成功");
        }
        throw new Fail("留言不存在");
    }
    JsonObject loveOrder(String cat, Map<String, String> p) {
        Project x = project(cat, s(p, "id"));
        Map<String, Double> sums = new HashMap<>();
        Map<String, Boolean> named = new HashMap<>();
        for (Donation d : donations) {
            Order o = orders.get(d.orderId);
            if (!o.projectId.equals(x.id)) continue;
            sums.merge(o.userId, o.money, Double::sum);
            named.merge(o.userId, o.anonymous != 1, Boolean::logicalOr);
        }
        List<JsonObject> out = new ArrayList<>();
        int rank = 0;
        for (Map.Entry<String, Double> e : ranked(sums)) {
            User u = users.get(e.getKey());
            boolean show = named.get(e.getKey());
            out.add(obj("name", show ? displayName(u) : "匿名爱心人士", "headImgUrl", show ? u.headImgUrl : "", "heart", r2(e.getValue()), "rank", ++rank));
        }
        return page(out, p);
    }

    // ==== orders and payment ===================================================================
    private void initOrder(Order o, Project x, long created) {
        o.category = x.category;
        if ("3".equals(x.category)) {
            o.price = x.price;
            o.postage = x.postage;
            o.money = r2(x.price * o.num + x.postage);
        } else {
            o.money = r2(o.money);
            o.price = o.money;
            o.num = 1;
            o.postage = 0;
        }
        o.createDate = created;
        o.n = ++seq;
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(created)) + o.n;
        orders.put(o.id, o);
        track(o, created, "3".equals(o.category) ? "订单已提交，等待付款" : "捐助订单已提交，等待付款");
    }
    private void track(Order o, long time, String content) {
        Track t = new Track();
        t.id = nextId();
        t.time = time;
        t.content = content;
        o.tracks.add(0, t);
    }
    JsonObject addOrder(String cat, Map<String, String> p) {
        User u = users.get(s(p, "userId"));
        if (u == null || !u.loginToken.equals(s(p, "token"))) throw new Fail("登录已失效，请重新登录");
        Project x = project(cat, s(p, "projectId"));
        Order o = new Order();
        o.id = nextId();
        o.userId = u.id;
        o.projectId = x.id;
        o.msg = s(p, "msg");
        o.anonymous = num(p, "anymous", 0) == 1 ? 1 : 0;
        if ("3".equals(cat)) {
            o.num = num(p, "number", 0);
            if (o.num < 1) throw new Fail("请选择购买数量");
            if (s(p, "name").isEmpty() || s(p, "mobile").isEmpty() || s(p, "address").isEmpty()) throw new Fail("请填写收货地址");
            o.name = s(p, "name");
            o.mobile = s(p, "mobile");
            o.province = s(p, "province");
            o.city = s(p, "city");
            o.district = s(p, "district");
            o.address = s(p, "address");
        } else {
            try { o.money = Double.parseDouble(s(p, "money")); } catch (NumberFormatException e) { o.money = 0; }
            if (!(o.money > 0)) throw new Fail("请输入正确的捐助金额");
        }
        initOrder(o, x, System.currentTimeMillis());
        return obj("code", 1, "msg", "ok", "orderId", o.id, "money", money(o.money));
    }
    JsonObject orderList(String cat, Map<String, String> p) {
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values())
            if (o.userId.equals(s(p, "userId")) && o.category.equals(cat) && has(projects.get(o.projectId).title, s(p, "searchKey"))) mine.add(o);
        mine.sort((a, b) -> a.createDate != b.createDate ? Long.compare(b.createDate, a.createDate) : Long.compare(b.n, a.n));
        List<JsonObject> out = new ArrayList<>();
        for (Order o : mine) out.add(orderJson(o));
        return page(out, p);
    }
    JsonObject orderDetail(String cat, Map<String, String> p) {
        Order o = orders.get(s(p, "orderId"));
        if (o == null || !o.userId.equals(s(p, "userId")) || !o.category.equals(cat)) throw new Fail("订单不存在");
        return ok(orderJson(o));
    }
    private Order payable(Map<String, String> p) {
        Order o = orders.get(s(p, "orderId"));
        if (o == null || (!s(p, "orderType").isEmpty() && !o.category.equals(s(p, "orderType")))) throw new Fail("订单不存在");
        if (!users.get(o.userId).loginToken.equals(s(p, "token"))) throw new Fail("登录已失效，请重新登录");
        if ("1".equals(o.payStatus)) throw new Fail("订单已支付");
        return o;
    }
    JsonObject unifiedOrderAli(Map<String, String> p) {
        Order o = payable(p);
        o.pendingPayType = 1;
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        // Alipay's app-pay order string puts out_trade_no, total_amount and subject inside a
        // URL-encoded biz_content JSON parameter and is signed with the merchant's RSA key, named
        // under sign_type. This stub sends them as plain top-level parameters and signs with an
        // MD5 of the order number, the amount and the timestamp.
        return ok("app_id=standin&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + timestamp
                + "&out_trade_no=" + o.orderNo + "&total_amount=" + money(o.money)
                + "&subject=" + projects.get(o.projectId).title + "&sign=" + md5(o.orderNo + money(o.money) + timestamp));
    }
    JsonObject unifiedOrderWx(Map<String, String> p) {
        Order o = payable(p);
        o.pendingPayType = 2;
        String partnerId = "1900000109", prepayId = "wx" + o.orderNo, nonce = token(), ts = String.valueOf(System.currentTimeMillis() / 1000);
        // WeChat Pay's app-payment sign is an uppercase MD5 over the sorted parameters, which
        // include appid, followed by &key= and the merchant API key. Here appid and the key are
        // left out, and the prepay id is built from the order number rather than returned by
        // WeChat's unified-order call.
        String sign = md5("noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partnerId + "&prepayid=" + prepayId
                + "&timestamp=" + ts).toUpperCase(Locale.ROOT);
        return obj("code", 1, "msg", "ok", "partnerId", partnerId, "prepayId", prepayId, "packageValue", "Sign=WXPay",
                "nonceStr", nonce, "timeStamp", ts, "sign", sign);
    }
    /** What the payment provider's notification would trigger on a real server. */
    void payNotify(String orderId) {
        Order o = orders.get(orderId == null ? "" : orderId.trim());
        if (o == null) throw new Fail("订单不存在");
        if ("1".equals(o.payStatus)) throw new Fail("订单已支付");
        markPaid(o, System.currentTimeMillis());
    }
    private void markPaid(Order o, long time) {
        Project x = projects.get(o.projectId);
        User u = users.get(o.userId);
        o.payStatus = "1";
        o.payTime = time;
        o.payType = o.pendingPayType;
        o.payOrderNo = "PAY" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(time)) + (++seq);
        o.integral = o.money;
        track(o, time, "支付成功，获得爱心值" + money(o.money));
        x.complateAmount = r2(x.complateAmount + o.money);
        x.assistCount++;
        u.heart = r2(u.heart + o.money);
        u.assistCount++;
        Donation d = new Donation();
        d.id = nextId();
        d.orderId = o.id;
        d.time = time;
        donations.add(0, d);
    }

    // ==== love ranking =========================================================================
    /** Heart earned per user from payments inside the requested year/month/week. */
    Map<String, Double> periodHearts(Map<String, String> p) {
        int year = num(p, "year", cal(System.currentTimeMillis()).get(Calendar.YEAR));
        int month = num(p, "month", 0), week = num(p, "week", 0);
        Map<String, Double> sums = new HashMap<>();
        for (Donation d : donations) {
            Calendar c = cal(d.time);
            if ((week > 0 ? c.getWeekYear() : c.get(Calendar.YEAR)) != year) continue; // a week's year may be the one before
            if (month > 0 && c.get(Calendar.MONTH) + 1 != month) continue;
            if (week > 0 && c.get(Calendar.WEEK_OF_YEAR) != week) continue;
            Order o = orders.get(d.orderId);
            sums.merge(o.userId, o.money, Double::sum);
        }
        return sums;
    }
    static List<Map.Entry<String, Double>> ranked(Map<String, Double> sums) {
        List<Map.Entry<String, Double>> list = new ArrayList<>(sums.entrySet());
        list.removeIf(e -> e.getValue() <= 0);
        list.sort((a, b) -> !a.getValue().equals(b.getValue()) ? Double.compare(b.getValue(), a.getValue()) : a.getKey().compareTo(b.getKey()));
        return list;
    }
    JsonObject userRank(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        int rank = 0;
        for (Map.Entry<String, Double> e : ranked(periodHearts(p))) {
            User u = users.get(e.getKey());
            rank++;
            if (has(displayName(u), s(p, "searchKey")))
                out.add(obj("name", displayName(u), "headImgUrl", u.headImgUrl, "heart", r2(e.getValue()), "rank", rank));
        }
        return page(out, p);
    }
    JsonObject chamberRank(Map<String, String> p) {
        Map<String, Double> sums = new HashMap<>();
        for (Map.Entry<String, Double> e : periodHearts(p).entrySet()) {
            String chamberId = users.get(e.getKey()).chamberId;
            if (chambers.containsKey(chamberId)) sums.merge(chamberId, e.getValue(), Double::sum);
        }
        List<JsonObject> out = new ArrayList<>();
        int rank = 0;
        for (Map.Entry<String, Double> e : ranked(sums)) {
            Chamber c = chambers.get(e.getKey());
            rank++;
            if (has(c.title, s(p, "searchKey"))) out.add(obj("name", c.title, "headImgUrl", c.img, "heart", r2(e.getValue()), "rank", rank));
        }
        return page(out, p);
    }
    JsonObject selfRank(Map<String, String> p) {
        User u = user(s(p, "userId"));
        Map<String, Double> sums = periodHearts(p);
        int rank = 0, i = 0;
        for (Map.Entry<String, Double> e : ranked(sums)) {
            i++;
            if (e.getKey().equals(u.id)) rank = i;
        }
        return obj("code", 1, "msg", "ok", "rank", rank, "heart", r2(sums.getOrDefault(u.id, 0.0)));
    }

    // ==== helpers ==============================================================================
    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid-colour RGB PNG, written by hand (signature, IHDR, one zlib IDAT, IEND). */
    static byte[] png(int width, int height, int rgb) {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }
    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
