/*
 * FeedServer: a small working replacement for the shop's feed server, which can't be had.
 * JDK only, one file: java stubs/FeedServer.java <keystore.p12> <storepass>
 * HTTPS on 127.0.0.1:443 (the hosts of stubs/hosts), plain HTTP on 127.0.0.1:3000 (report host);
 * both ports answer every route below. The catalogue is seed.json beside this file (day offsets
 * become dates at answer time); orders, coupons, gifts, points, flags and pushes live in memory.
 *
 * Requests: GET query string, or POST form body merged with the URL's own query string.
 * Envelope: {"response":{"error":{"code":"00","msg":""},"data":...}}; a wrong request (unknown idx,
 * coupon taken or used, gift received, ...) answers code "01" with a msg; a code this server does
 * not serve answers HTTP 404, a malformed one HTTP 500. Dates "yyyy-MM-dd HH:mm:ss", prices
 * strings of digits. Image fields hold bare file names that the app puts under its own
 * /attach_file/... URL, except app_logo, img_full_url, full_image and the hot-sale image (full URLs).
 *
 * /api/feed/817 by code:
 *  10 REGIST_APP, 80 SEND_NUM: data {}
 *  11 GET_APP_DATA: data.app {app_name, app_logo (URL), product_idx (board idx = PREF_PRODUCT),
 *     notice_idx, event_category, event_title, use_cart, use_coupon, use_quick, use_push_banner
 *     ("Y"/"N"), order_area, order_free_pay, order_min_pay, order_post_pay, order_start_time,
 *     order_end_time ("HH:mm"), order_notice, barcode_type ("0"/"1"/"2"), approve_customer ("Y"/"N")}
 *  21 company: data.profile {name, profile, phone, email, url, address, address_ext, coordinate "lat,lng", photo}
 *  31 notices (idx = notice board): data.articles [{idx, title, content, image, regdate}]
 *  32 categories (idx = board, parent_idx, "0" = top menus): data.categorys [{idx, parent_idx, title,
 *     status ("10" = event list), article_image, article_cnt, start_date, end_date}]
 *  35 all categories (idx = board): data.topmenus [...], data.categorys [second level]
 *  33 articles (idx = category and/or board_idx, q over w = title|name): data.articles [{idx,
 *     category_idx, title, name (barcode), price, bd_price, badge, image, image_tn, start_date, end_date}]
 *  34 one article (idx): data.article {...}
 *  38 hot sale: data.articles [...] with image as a full URL
 *  18 push list (uuid): data.pushs [{idx, message, img_url, full_image_url, category, regdate,
 *     push_type, division_idx}] (the pushes' type, useIdx); "03" with data.pushs [] when none
 *  84 point card (phone; check=1 = state, else request): data.customer_card {status "W"|"A"} ([] = none)
 *  86 gift (phone; check=1 = state, else receive once): data.gift_receive {regdate} ([] = none)
 *  85 marketing (uuid, agree), 191 push registration (uuid, receive): data {agree, receive} as
 *     remembered for the device
 * /api_v2/feed/817: 101 best 1, 102 best 2 (count, page from 0): data.articles; 121 specials:
 *  data.categorys [{idx, title, feed_code, img_full_url}]; 111 NEW_ORDER (phone, delivery_address,
 *  order_product [{"<idx>":"<count>"}], delivery_pay, order_request, sn_no = coupon, marked used):
 *  data {idx}; an order's phone and delivery_address come PBE-encrypted (CryptoUtil) and are kept
 *  decrypted, as the shop reads them; the phone as sent stays the order's key for 112.
 *  112 orders of phone: data [{idx, regdate, status_string, phone, delivery_address, order_request, order_price,
 *  delivery_pay, total_price, store_idx}]; 114 order (idx): data {order, coupon {sn_no,
 *  discount_amount} or null, products [{idx, name, opt_name, price (unit, option
 *  included), count}]}; 113 cancel (idx)
 * /api_coupon/feed/817 (phone): 51 data.coupon_cnfs [{idx, cp (mt|st), type (on|off|onoff), name,
 *  min_order_amt, dc_amt, store_idx, image, image_info, info, exhale_date, expire_date}] (not expired);
 *  53 data.coupons [same + sn_no] (taken, unused); 58 take (cnf_idx) once: data {sn_no}; 59 use (sn_no) once
 * /api_lc_store/feed/817: 97 STORE_CATEGORY: data.lc_store_categorys [{idx, name, image (file under
 *  /attach_file/lc_store_category/<idx>/)}]; 91 stores (sector_idx): data.lc_stores; 92 store (idx):
 *  data.lc_store {idx, sector_idx, name, image, mobile_order, using_category, categorys [{idx, name}],
 *  min_delivery, open_time, close_time ("HH:mm:ss"), address, delivery_area, phone}; 93 products
 *  (idx = store): data.lc_products [{idx, store_idx, category_idx, name, price, image_01, options
 *  [{idx, name, price}]}]; 94 product (idx): data.lc_product; 90 STORE_ORDER (store_idx, phone,
 *  delivery_address, products "idx:opt:count|...", delivery_memo, sn_no): data {idx}, kept as 111's
 * /banner/api/inven: data {count, resp [{idx, scene (P0101 P0401 P0510 P0610 P0710 P0801 P0901),
 *  view_time (ms), full_image, type, type_action}]}; /banner/api/click (ukey): data {ukey, clicks}
 * /terms, /information_collection, /information_provide: {"description": "..."} (no envelope)
 * any path with /attach_file/: a small plain grey placeholder PNG, 4:1 as a banner is
 * /log, /analytics, /bugreport: recorded, answer {"response":{"error":{"code":"00","msg":""}}}
 * GET /received: {"received": [{path, host, params, time}]}
 * Test-only: POST /admin/reset; /admin/push (uuid, message, type, category, useIdx, ...) adds a
 * push for the device; /admin/point (phone, status) sets the point-card status; /admin/app (any
 * app settings field, e.g. use_cart=N) overrides code 11 until reset; /admin/fail (code, msg): the
 * next feed request answers that error (code 00: success with an empty data {}); GET
 * /admin/requests lists the feed and banner requests received [{path, params}].
 */

import com.sun.net.httpserver.*;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class FeedServer {

    static Map<String, Object> seed;
    static byte[] png;

    // in-memory state, emptied by /admin/reset
    static List<Map<String, Object>> orders, received;
    static Map<String, Map<String, Object>> taken;          // sn_no -> {sn_no, phone, cnf_idx, used}
    static Map<String, String> orderPhones;                  // order idx -> phone as sent (the key)
    static Map<String, String> gifts, points, marketing, pushReceive;
    static Map<String, List<Map<String, Object>>> pushes;   // uuid -> pushes
    static Map<String, Integer> clicks;
    static Map<String, String> appSet;                      // /admin/app overrides of seed app
    static List<Map<String, Object>> requests;              // feed and banner requests, for tests
    static Fail failNext;                                   // /admin/fail: the next feed answer
    static int seq;

    static class Fail extends RuntimeException {
        final String code; final int http;
        Fail(String code, String msg) { this(code, msg, 200); }
        Fail(String code, String msg, int http) { super(msg); this.code = code; this.http = http; }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String src = System.getProperty("jdk.launcher.sourcefile");
        Path seedFile = src != null ? Path.of(src).toAbsolutePath().getParent().resolve("seed.json") : Path.of("stubs/seed.json");
        seed = map(Json.parse(Files.readString(seedFile)));
        BufferedImage img = new BufferedImage(32, 8, BufferedImage.TYPE_INT_RGB); // a banner's shape
        for (int x = 0; x < 32; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, 0x9E9E9E);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        png = out.toByteArray();
        reset();

        char[] pass = args[1].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 3000), 0);
        https.createContext("/", FeedServer::handle);
        http.createContext("/", FeedServer::handle);
        https.start();
        http.start();
        System.out.println("FeedServer on https://127.0.0.1:443 and http://127.0.0.1:3000, seed " + seedFile);
    }

    static void reset() {
        orders = new ArrayList<>(); received = new ArrayList<>(); taken = new LinkedHashMap<>(); orderPhones = new HashMap<>();
        gifts = new HashMap<>(); points = new HashMap<>(); marketing = new HashMap<>(); pushReceive = new HashMap<>();
        pushes = new HashMap<>(); clicks = new HashMap<>(); seq = 0;
        appSet = new HashMap<>(); requests = new ArrayList<>(); failNext = null;
    }

    static synchronized void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod())) form(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            if (path.contains("/attach_file/")) { send(ex, 200, "image/png", png); return; }
            int status = 200;
            Object answer;
            if (path.startsWith("/api") || path.startsWith("/banner")) requests.add(m("path", path, "params", new LinkedHashMap<>(p)));
            try {
                answer = route(path, p, ex.getRequestHeaders().getFirst("Host"));
            } catch (Fail f) {
                status = f.http;
                answer = envelope(f.code, f.getMessage(), "00".equals(f.code) ? m() : null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = envelope("99", e.toString(), null);
            }
            System.out.println(ex.getRequestMethod() + " " + path + " " + p + " -> " + status);
            send(ex, status, "application/json; charset=utf-8", Json.write(answer).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void form(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    static Object route(String path, Map<String, String> p, String host) {
        switch (path) {
            case "/api/feed/817": case "/api_v2/feed/817": case "/api_coupon/feed/817": case "/api_lc_store/feed/817":
                if (failNext != null) { Fail f = failNext; failNext = null; throw f; }
                return feed(path.split("/")[1] + ":" + p.getOrDefault("code", ""), p);
            case "/banner/api/inven":
                List<Map<String, Object>> banners = all("banners");
                return ok(m("count", String.valueOf(banners.size()), "resp", banners));
            case "/banner/api/click":
                one("banners", p.get("ukey"), "banner");
                return ok(m("ukey", p.get("ukey"), "clicks", clicks.merge(p.get("ukey"), 1, Integer::sum)));
            case "/terms": case "/information_collection": case "/information_provide":
                return m("description", map(seed.get("documents")).get(path.substring(1)));
            case "/log": case "/analytics": case "/bugreport":
                received.add(m("path", path, "host", host, "params", new LinkedHashMap<>(p), "time", now()));
                return envelope("00", "", null);
            case "/received":
                return m("received", received);
            case "/admin/reset":
                reset();
                return ok(m());
            case "/admin/push":
                Map<String, Object> push = m("idx", String.valueOf(++seq), "message", "", "img_url", "", "full_image_url", "",
                        "category", "0", "type", "", "useIdx", "", "regdate", now());
                push.putAll(p);
                push.remove("uuid");
                pushes.computeIfAbsent(need(p, "uuid"), k -> new ArrayList<>()).add(push);
                return ok(push);
            case "/admin/app":
                appSet.putAll(p);
                return ok(m());
            case "/admin/fail":
                failNext = new Fail(need(p, "code"), p.getOrDefault("msg", ""));
                return ok(m());
            case "/admin/requests":
                return m("requests", requests);
            case "/admin/point":
                points.put(need(p, "phone"), need(p, "status"));
                return ok(m());
        }
        throw new Fail("99", "unknown request " + path, 404);
    }

    static Object feed(String key, Map<String, String> p) {
        Map<String, Object> app = new LinkedHashMap<>(map(seed.get("app")));
        app.putAll(appSet);
        String idx = p.get("idx"), phone = p.get("phone"), uuid = p.get("uuid"), now = now();
        switch (key) {
            case "api:10": case "api:80":
                return ok(m());
            case "api:11":
                return ok(m("app", app));
            case "api:21":
                return ok(m("profile", seed.get("profile")));
            case "api:31":
                if (!app.get("notice_idx").equals(idx)) throw new Fail("01", "unknown notice board " + idx);
                return ok(m("articles", all("notices")));
            case "api:32":
                board(idx);
                return ok(m("categorys", categorys(p.getOrDefault("parent_idx", "0"), true)));
            case "api:35":
                board(idx);
                return ok(m("topmenus", categorys("0", true), "categorys", categorys("0", false)));
            case "api:33": {
                String q = p.getOrDefault("q", "").toLowerCase(), w = p.getOrDefault("w", "title");
                if (p.containsKey("board_idx")) board(p.get("board_idx"));
                if (idx != null) one("categorys", idx, "category");
                return ok(m("articles", all("articles").stream()
                        .filter(a -> idx == null || idx.equals(a.get("category_idx")))
                        .filter(a -> String.valueOf(a.get(w)).toLowerCase().contains(q)).collect(Collectors.toList())));
            }
            case "api:34":
                return ok(m("article", one("articles", idx, "article")));
            case "api:38": {
                List<Map<String, Object>> list = byIdx("hot_sale");
                String base = "https://media.example/attach_file/article/" + app.get("product_idx") + "/";
                for (Map<String, Object> a : list) a.put("image", base + a.get("image"));
                return ok(m("articles", list));
            }
            case "api:18": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> push : pushes.getOrDefault(uuid, List.of())) {
                    Map<String, Object> s = new LinkedHashMap<>(push); // PushServerData's form
                    s.put("push_type", s.remove("type"));
                    s.put("division_idx", s.remove("useIdx"));
                    list.add(s);
                }
                return list.isEmpty() ? envelope("03", "no push messages", m("pushs", list)) : ok(m("pushs", list));
            }
            case "api:84": {
                need(p, "phone");
                if (!"1".equals(p.get("check"))) {
                    if (points.containsKey(phone)) throw new Fail("01", "point card already requested");
                    points.put(phone, "W");
                }
                String status = points.get(phone);
                return ok(m("customer_card", status == null ? List.of() : m("status", status)));
            }
            case "api:86": {
                need(p, "phone");
                if (!"1".equals(p.get("check"))) {
                    if (gifts.containsKey(phone)) throw new Fail("01", "gift already received");
                    gifts.put(phone, now);
                }
                String regdate = gifts.get(phone);
                return ok(m("gift_receive", regdate == null ? List.of() : m("regdate", regdate)));
            }
            case "api:85": case "api:191":
                if (key.equals("api:85")) marketing.put(uuid, need(p, "agree"));
                else pushReceive.put(uuid, need(p, "receive"));
                return ok(m("agree", marketing.getOrDefault(uuid, ""), "receive", pushReceive.getOrDefault(uuid, "")));
            case "api_v2:101":
                return ok(m("articles", byIdx("best1")));
            case "api_v2:102": {
                List<Map<String, Object>> list = byIdx("best2");
                int count = Integer.parseInt(p.getOrDefault("count", "30")), from = Integer.parseInt(p.getOrDefault("page", "0")) * count;
                return ok(m("articles", list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()))));
            }
            case "api_v2:121":
                return ok(m("categorys", all("specials")));
            case "api_v2:111": {
                List<Map<String, Object>> products = new ArrayList<>();
                for (Object o : (List<?>) Json.parse(need(p, "order_product")))
                    for (Map.Entry<String, Object> e : map(o).entrySet()) {
                        Map<String, Object> a = one("articles", e.getKey(), "article");
                        products.add(m("idx", e.getKey(), "name", a.get("title"), "opt_name", "", "price", a.get("price"),
                                "count", String.valueOf(e.getValue())));
                    }
                return ok(m("idx", order(p, "", products, p.getOrDefault("delivery_pay", "0"), p.get("order_request"))));
            }
            case "api_lc_store:90": {
                Map<String, Object> store = one("stores", p.get("store_idx"), "store");
                if (!"Y".equals(store.get("mobile_order"))) throw new Fail("01", "this store takes no mobile orders");
                List<Map<String, Object>> products = new ArrayList<>();
                for (String item : need(p, "products").split("\\|")) {
                    String[] f = item.split(":");
                    Map<String, Object> prd = one("store_products", f[0], "product");
                    if (!store.get("idx").equals(prd.get("store_idx"))) throw new Fail("01", "product " + f[0] + " is not sold here");
                    Map<String, Object> opt = m("name", "", "price", "0");
                    if (!"0".equals(f[1])) opt = ((List<?>) prd.get("options")).stream().map(FeedServer::map)
                            .filter(o -> f[1].equals(o.get("idx"))).findFirst().orElseThrow(() -> new Fail("01", "unknown option " + f[1]));
                    int price = Integer.parseInt((String) prd.get("price")) + Integer.parseInt((String) opt.get("price"));
                    products.add(m("idx", f[0], "name", prd.get("name"), "opt_name", opt.get("name"),
                            "price", String.valueOf(price), "count", f[2]));
                }
                return ok(m("idx", order(p, (String) store.get("idx"), products, "0", p.get("delivery_memo"))));
            }
            case "api_v2:112":
                need(p, "phone");
                return ok(orders.stream().filter(o -> phone.equals(orderPhones.get(map(o.get("order")).get("idx"))))
                        .map(o -> o.get("order")).collect(Collectors.toList()));
            case "api_v2:114":
                return ok(order(idx));
            case "api_v2:113": {
                Map<String, Object> order = map(order(idx).get("order"));
                if ("주문취소".equals(order.get("status_string"))) throw new Fail("01", "order already cancelled");
                order.put("status_string", "주문취소");
                return ok(m());
            }
            case "api_coupon:51":
                return ok(m("coupon_cnfs", all("coupons").stream()
                        .filter(c -> now.compareTo((String) c.get("expire_date")) <= 0).collect(Collectors.toList())));
            case "api_coupon:53": {
                need(p, "phone");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> t : taken.values())
                    if (t.get("phone").equals(phone) && Boolean.FALSE.equals(t.get("used"))) {
                        Map<String, Object> c = one("coupons", (String) t.get("cnf_idx"), "coupon");
                        c.put("sn_no", t.get("sn_no"));
                        list.add(c);
                    }
                return ok(m("coupons", list));
            }
            case "api_coupon:58": {
                Map<String, Object> c = one("coupons", p.get("cnf_idx"), "coupon");
                if (now.compareTo((String) c.get("expire_date")) > 0) throw new Fail("01", "coupon expired");
                need(p, "phone");
                for (Map<String, Object> t : taken.values())
                    if (t.get("phone").equals(phone) && t.get("cnf_idx").equals(c.get("idx"))) throw new Fail("01", "coupon already taken");
                String sn = "SN" + (10000000 + ++seq);
                taken.put(sn, m("sn_no", sn, "phone", phone, "cnf_idx", c.get("idx"), "used", false));
                return ok(m("sn_no", sn));
            }
            case "api_coupon:59": {
                Map<String, Object> t = taken.get(p.get("sn_no"));
                if (t == null || !t.get("phone").equals(phone)) throw new Fail("01", "unknown coupon " + p.get("sn_no"));
                if (Boolean.TRUE.equals(t.get("used"))) throw new Fail("01", "coupon already used");
                t.put("used", true);
                return ok(m());
            }
            case "api_lc_store:97":
                return ok(m("lc_store_categorys", all("store_sectors")));
            case "api_lc_store:91": {
                String sector = p.get("sector_idx");
                if (sector != null) one("store_sectors", sector, "sector");
                return ok(m("lc_stores", sector == null ? all("stores") : where("stores", "sector_idx", sector)));
            }
            case "api_lc_store:92":
                return ok(m("lc_store", one("stores", idx, "store")));
            case "api_lc_store:93":
                one("stores", idx, "store");
                return ok(m("lc_products", where("store_products", "store_idx", idx)));
            case "api_lc_store:94":
                return ok(m("lc_product", one("store_products", idx, "product")));
        }
        throw new Fail("99", "unknown request " + key, 404);
    }

    // records an order; a coupon sn_no (taken before, by anyone's phone key) is marked used
    static String order(Map<String, String> p, String store, List<Map<String, Object>> products, String deliveryPay, String request) {
        String phone = need(p, "phone");
        int orderPrice = 0, discount = 0;
        for (Map<String, Object> prd : products)
            orderPrice += Integer.parseInt((String) prd.get("price")) * Integer.parseInt((String) prd.get("count"));
        Map<String, Object> coupon = null;
        String sn = p.getOrDefault("sn_no", "");
        if (!sn.isEmpty()) {
            Map<String, Object> t = taken.get(sn);
            if (t == null) throw new Fail("01", "unknown coupon " + sn);
            t.put("used", true);
            discount = Integer.parseInt((String) one("coupons", (String) t.get("cnf_idx"), "coupon").get("dc_amt"));
            coupon = m("sn_no", sn, "discount_amount", String.valueOf(discount));
        }
        String idx = String.valueOf(++seq);
        orderPhones.put(idx, phone);
        Map<String, Object> header = m("idx", idx, "regdate", now(), "status_string", "주문접수", "phone", plain(phone),
                "delivery_address", plain(p.getOrDefault("delivery_address", "")), "order_request", request == null ? "" : request,
                "order_price", String.valueOf(orderPrice), "delivery_pay", deliveryPay,
                "total_price", String.valueOf(orderPrice + Integer.parseInt(deliveryPay) - discount), "store_idx", store);
        orders.add(0, m("order", header, "coupon", coupon, "products", products));
        return idx;
    }

    // the shop reads an order's phone and address: CryptoUtil.encryptoPBE's trip encoding undone
    static String plain(String sent) {
        try {
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec("u00817-feed".toCharArray())),
                    new PBEParameterSpec(new byte[]{(byte) 0x81, 0x17, (byte) 0xA3, 0x21, 0x5C, (byte) 0xE0, 0x0F, 0x42}, 19));
            return new String(cipher.doFinal(Base64.getDecoder().decode(sent)), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Fail("01", "unreadable phone or address");
        }
    }

    static Map<String, Object> order(String idx) {
        return orders.stream().filter(o -> map(o.get("order")).get("idx").equals(idx)).findFirst()
                .orElseThrow(() -> new Fail("01", "unknown order " + idx));
    }

    static void board(String idx) {
        if (!map(seed.get("app")).get("product_idx").equals(idx)) throw new Fail("01", "unknown board " + idx);
    }

    // children true: the categories under parent ("0": the top menus); false: all the others
    // ("0": every category below the top)
    static List<Map<String, Object>> categorys(String parent, boolean children) {
        List<Map<String, Object>> cats = all("categorys"), arts = all("articles");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : cats) {
            if (parent.equals(c.get("parent_idx")) != children) continue;
            long n = arts.stream().filter(a -> a.get("category_idx").equals(c.get("idx"))
                    || cats.stream().anyMatch(s -> s.get("idx").equals(a.get("category_idx")) && s.get("parent_idx").equals(c.get("idx")))).count();
            c.put("article_cnt", String.valueOf(n));
            out.add(c);
        }
        return out;
    }

    // seed list with day offsets turned into dates
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> all(String key) {
        return (List<Map<String, Object>>) live(seed.get(key), key);
    }

    static List<Map<String, Object>> where(String key, String field, String value) {
        return all(key).stream().filter(e -> value.equals(e.get(field))).collect(Collectors.toList());
    }

    static Map<String, Object> one(String key, String idx, String what) {
        List<Map<String, Object>> l = where(key, "idx", String.valueOf(idx));
        if (l.isEmpty()) throw new Fail("01", "unknown " + what + " " + idx);
        return l.get(0);
    }

    static List<Map<String, Object>> byIdx(String listKey) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object idx : (List<?>) seed.get(listKey)) out.add(one("articles", (String) idx, "article"));
        return out;
    }

    static Object live(Object o, String key) {
        if (o instanceof Map) {
            Map<String, Object> c = new LinkedHashMap<>();
            map(o).forEach((k, v) -> c.put(k, live(v, k)));
            return c;
        }
        if (o instanceof List) return ((List<?>) o).stream().map(v -> live(v, key)).collect(Collectors.toList());
        if (o instanceof Long && key.endsWith("date"))
            return LocalDate.now().plusDays((Long) o) + (key.startsWith("end") || key.startsWith("expire") ? " 23:59:59" : " 00:00:00");
        return o;
    }

    static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Fail("01", "missing " + key);
        return v;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static Map<String, Object> ok(Object data) {
        return envelope("00", "", data);
    }

    static Map<String, Object> envelope(String code, String msg, Object data) {
        Map<String, Object> response = m("error", m("code", code, "msg", msg));
        if (data != null) response.put("data", data);
        return m("response", response);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    /** A small JSON reader (objects, arrays, strings, numbers as Long/Double, true/false/null) and writer. */
    static class Json {
        final String s; int i;
        Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.ws();
            if (j.i != s.length()) throw new IllegalArgumentException("trailing text at " + j.i);
            return v;
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do { ws(); String k = string(); ws(); expect(':'); m.put(k, value()); ws(); } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("expected } at " + i);
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do { l.add(value()); ws(); } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("expected ] at " + i);
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("unexpected " + c + " at " + i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
        }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(i++);
                switch (c) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(c);
                }
            }
            return b.toString();
        }

        // non-ASCII goes out as \\uXXXX, so any decoder on the client reads the same text
        static String write(Object o) {
            if (o == null) return "null";
            if (o instanceof Map) return map(o).entrySet().stream()
                    .map(e -> write(e.getKey()) + ":" + write(e.getValue())).collect(Collectors.joining(",", "{", "}"));
            if (o instanceof List) return ((List<?>) o).stream().map(Json::write).collect(Collectors.joining(",", "[", "]"));
            if (o instanceof Number || o instanceof Boolean) return o.toString();
            StringBuilder b = new StringBuilder("\"");
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }
}
