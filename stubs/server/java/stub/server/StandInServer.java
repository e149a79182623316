/*
 * Stand-in for the app's server, written for this project so that the app can be run and tested
 * without the real one. It keeps all data in memory (seeded from stub/server/seed.json) and
 * computes every reply from that state and the request. Left out on purpose:
 *  - real SMS: codes are printed to stdout and returned by smsCodeFor(mobile);
 *  - real payment providers: the pay endpoints only build order-info strings / parameters, so
 *    orders stay unpaid; only a test's own payNotify() call stands for the provider's notice;
 *  - review of verifications: real-name and chamber verifications are approved at once.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    private interface Route { JsonObject call(Req r); }

    /** One parsed request: query + form (or multipart text) fields, the uploaded file, and the base URL the client used. */
    private static final class Req {
        final Map<String, String> p = new HashMap<>();
        String fileName;
        byte[] file;
        String base;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> failing = new HashSet<>();
    private Store store = Store.fromSeed();

    private StandInServer(int port) throws IOException {
        // Bound to the loopback address only, so unlike the app's real server it accepts
        // connections from this machine alone.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        registerRoutes();
    }

    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + getPort() + "/cgw/"; }

    /** Drops all state (users, orders, uploads, SMS codes ...) and reseeds from the seed file. */
    public synchronized void reset() { store = Store.fromSeed(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Makes the next call to this API path (e.g. "AppBaseDataController/projectList.do") fail with HTTP 500, as a broken network would. */
    public synchronized void failNext(String apiPath) { failing.add(apiPath); }

    /** The last SMS code "sent" to this mobile, or null. */
    public synchronized String smsCodeFor(String mobile) { return store.lastCode.get(mobile); }

    /** Marks an order paid, as the payment provider's notification would. */
    public synchronized void payNotify(String orderId) {
        try {
            store.payNotify(orderId);
        } catch (Store.Fail f) {
            throw new IllegalArgumentException(f.getMessage());
        }
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server running at " + server.baseUrl());
    }

    // ---- routing ------------------------------------------------------------------------------
    private void on(String path, Route route) { routes.put(path, route); }

    private void registerRoutes() {
        on("AppBannerSlideController/appList.do", r -> store.banners());
        on("AppBaseDataController/projectList.do", r -> store.projectList(r.p));
        on("AppBaseDataController/projectHistoryList.do", r -> store.projectHistoryList(r.p));
        on("AppBaseDataController/provinceList.do", r -> store.areas(null, 1));
        on("AppBaseDataController/areaList.do", r -> store.areas(null, Store.num(r.p, "grade", 1)));
        on("AppBaseDataController/childAreaList.do", r -> store.areas(Store.s(r.p, "pid"), 0));
        on("AppBaseDataController/imageUpload.do", r -> store.imageUpload(r.fileName, r.file));
        on("AppCmsAtricleController/atricleList.do", r -> store.articles(r.p, r.base));
        on("AppClueController/addClue.do", r -> store.addClue(r.p));
        on("AppCluePhotoController/addCluePhoto.do", r -> store.addCluePhoto(r.p));

        String[][] assist = {
                {"AppEducationAssistController", "1", "AppEducationAssistList.do"},
                {"AppMedicalAssistController", "2", "AppMedicalAssistList.do"},
                {"AppIndustryAssistController", "3", "AppIndustryAssistList.do"}};
        for (String[] a : assist) {
            String c = a[0] + "/", cat = a[1];
            on(c + a[2], r -> store.detail(cat, r.p));
            on(c + "CommentList.do", r -> store.comments(cat, r.p));
            on(c + "addComment.do", r -> store.addComment(cat, r.p));
            on(c + "verily.do", r -> store.verily(cat, r.p));
            on(c + "addCollection.do", r -> store.addCollection(cat, r.p));
            on(c + "delCollection.do", r -> store.delCollection(r.p));
            on(c + "collectionList.do", r -> store.collectionList(cat, r.p));
            on(c + "loveOrder.do", r -> store.loveOrder(cat, r.p));
            on(c + "addOrder.do", r -> store.addOrder(cat, r.p));
        }
        on("AppEducationAssistController/unifiedorderZfb.do", r -> store.unifiedOrderAli(r.p));
        on("AppEducationAssistController/unifiedorder.do", r -> store.unifiedOrderWx(r.p));

        String[][] orderControllers = {
                {"AppEducationOrderController/userEdu", "1"},
                {"AppMedicalOrderController/userMed", "2"},
                {"AppIndustryOrderController/userInd", "3"}};
        for (String[] o : orderControllers) {
            String cat = o[1];
            on(o[0] + "OrderList.do", r -> store.orderList(cat, r.p));
            on(o[0] + "OrderDetail.do", r -> store.orderDetail(cat, r.p));
        }

        on("AppUserVerifyController/addVerify.do", r -> store.addVerify(r.p));
        on("AppUserVerifyController/queryVerify.do", r -> store.queryVerify(r.p));
        on("AppChamberCommerceVerifyController/addVerify.do", r -> store.addChamberVerify(r.p));
        on("AppChamberCommerceVerifyController/queryVerify.do", r -> store.queryChamberVerify(r.p));
        on("AppChamberCommerceController/allChamberCommerce.do", r -> store.allChamberCommerce(r.p));

        on("AppUserlistController/sendMobileCode.do", r -> store.sendMobileCode(r.p));
        on("AppUserlistController/regist.do", r -> store.register(r.p));
        on("AppUserlistController/login.do", r -> store.login(r.p));
        on("AppUserlistController/tokenLogin.do", r -> store.tokenLogin(r.p));
        on("AppUserlistController/modifyPassword.do", r -> store.modifyPassword(r.p));
        on("AppUserlistController/updateUserInfo.do", r -> store.updateUserInfo(r.p));
        on("AppUserWechatController/wechatAuth.do", r -> store.wechatAuth(r.p));
        on("AppUserWechatController/wechatBindMobile.do", r -> store.wechatBindMobile(r.p));
        on("AppUserWechatController/wechatLogin.do", r -> store.wechatLogin(r.p));

        on("AppIntegralRecordController/userIntegralRank.do", r -> store.userRank(r.p));
        on("AppIntegralRecordController/chamberIntegralRank.do", r -> store.chamberRank(r.p));
        on("AppIntegralRecordController/userIntegralPersonalRank.do", r -> store.selfRank(r.p));

        on("AppUserAddressController/userAddressList.do", r -> store.userAddressList(r.p));
        on("AppUserAddressController/addUserAddress.do", r -> store.addUserAddress(r.p));
        on("AppUserAddressController/updateUserAddress.do", r -> store.updateUserAddress(r.p));
        on("AppUserAddressController/delUserAddress.do", r -> store.delUserAddress(r.p));
        on("AppUserAddressController/userAddressisDefault.do", r -> store.userAddressDefault(r.p));
    }

    // ---- HTTP ---------------------------------------------------------------------------------
    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            path = path == null ? "" : path.trim();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/cgw/api/")) {
                String apiPath = path.substring("/cgw/api/".length()).trim();
                Route route = routes.get(apiPath);
                boolean fail;
                synchronized (this) { fail = failing.remove(apiPath); }
                if (fail) {
                    send(ex, 500, "text/plain; charset=UTF-8", "failing on purpose".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (route == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Req req = parse(ex, body);
                JsonObject out;
                synchronized (this) {
                    try {
                        out = route.call(req);
                    } catch (Store.Fail f) {
                        out = Store.fail(f.getMessage());
                    }
                }
                send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] data = null;
                if (path.startsWith("/cgw/")) synchronized (this) { data = store.files.get(path.substring("/cgw/".length())); }
                if (data == null) send(ex, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(path), data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the response was already started
            }
        } finally {
            ex.close();
        }
    }

    private Req parse(HttpExchange ex, byte[] body) throws UnsupportedEncodingException {
        Req req = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        req.base = host == null || host.isEmpty() ? baseUrl() : "http://" + host + "/cgw/";
        decodeForm(ex.getRequestURI().getRawQuery(), req.p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) parseMultipart(type, body, req);
        else if (body.length > 0) decodeForm(new String(body, StandardCharsets.UTF_8), req.p);
        return req;
    }

    private static void decodeForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Text parts become fields; the part named "file" (or else the first part with a filename) is the upload. */
    private static void parseMultipart(String type, byte[] body, Req req) {
        Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
        if (!m.find()) return;
        String delim = "--" + m.group(1);
        String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes match
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (s.startsWith("--", start)) break;
            start = s.indexOf("\r\n", start) + 2;
            int headerEnd = s.indexOf("\r\n\r\n", start);
            int next = s.indexOf("\r\n" + delim, start);
            if (start < 2 || headerEnd < 0 || next < 0 || headerEnd > next) break;
            String headers = new String(s.substring(start, headerEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next);
            Matcher name = NAME.matcher(headers), file = FILENAME.matcher(headers);
            String partName = name.find() ? name.group(1) : "";
            if (file.find()) {
                if (req.file == null || "file".equals(partName)) {
                    req.fileName = file.group(1);
                    req.file = content;
                }
            } else {
                req.p.put(partName, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }
}
