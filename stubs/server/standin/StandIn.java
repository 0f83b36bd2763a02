/*
 * The server stand-in (not the app's code): one small HTTPS server on 127.0.0.1:443 that answers every host
 * the app names, one path set for all. It keeps its members and what they do in memory while it runs,
 * computes each answer from the request and that state, and encrypts and decrypts where the app does
 * (util.StringEncrypter's scheme, written again in Crypto). The sign-in service is a plain stand-in: the
 * code it sends is written to the log, as an SMS would bring it.
 *
 * Usage: java standin.StandIn <folder with server.p12> [loopback address]   (writes stand-in.log there)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {

    /** The literals the app encrypts mintro.asp and the stored phone number with. */
    static final String INTRO_KEY = "YOUR_KEY", INTRO_IV = "YOUR_IV_16_CHARS";
    static final String PN_KEY = "YOUR_PN_KEY", PN_IV = "YOUR_PN_IV";
    static final int VERSION_CODE = 55;
    static final int FIRST_VISIT_POINTS = 1000, ATTEND_POINTS = 10;

    static final SecureRandom RANDOM = new SecureRandom();
    static final AtomicInteger SEQ = new AtomicInteger(1000); // numbers of results, posts and orders
    static final Map<String, Member> MEMBERS = new ConcurrentHashMap<>();
    static final Map<String, String> AUTH_CODES = new ConcurrentHashMap<>();
    static final Map<String, Handler> ROUTES = new HashMap<>();
    static PrintWriter log;

    /** One answer: its body and content type. */
    static final class Reply {
        final String type;
        final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    interface Handler {
        Reply handle(Request r) throws Exception;
    }

    /** One request: its path, its form and query values, and the member its pn names. */
    static final class Request {
        final String path;
        final Map<String, String> p;

        Request(String path, Map<String, String> p) {
            this.path = path;
            this.p = p;
        }

        String get(String name) {
            String v = p.get(name);
            return v == null ? "" : v;
        }

        /** The member whose stored, encrypted phone number comes as pn. */
        Member member() {
            String phone = Crypto.decrypt(PN_KEY, PN_IV, get("pn"));
            return phone == null ? null : MEMBERS.get(phone);
        }
    }

    /** A member: a phone number with its profiles, keys, points and what it did. */
    static final class Member {
        final String phone;
        final String ek = randomText(16), ei = randomText(16);
        final String fno;
        final String signup = day(0);
        final List<Map<String, String>> profiles = new ArrayList<>();
        final List<Map<String, Object>> history = new ArrayList<>(); // charges ("A") and uses ("D")
        // paid results, newest first: no (SEQ), dt (yyyyMMddHHmm), nm (title), cd (code), ui, pt (price), ...
        final List<Map<String, Object>> results = new ArrayList<>();
        String pt = "G";
        String nick = "";
        int points;
        boolean firstVisitGiven;
        String lastAttend = "";

        Member(String phone, String fno) {
            this.phone = phone;
            this.fno = fno;
        }

        /** The representative profile: the one marked "rep", else the first; null while there is none. */
        Map<String, String> rep() {
            for (Map<String, String> u : profiles) {
                if ("1".equals(u.get("rep"))) return u;
            }
            return profiles.isEmpty() ? null : profiles.get(0);
        }

        /** Adds (or, with a negative amount, takes) points and records it for the point history. */
        void addPoints(int amount, String what) {
            points += amount;
            Map<String, Object> h = new LinkedHashMap<>();
            h.put("dt", now("yyyy.MM.dd HH:mm"));
            h.put("t1", amount >= 0 ? "A" : "D");
            h.put("t2", what + " " + Math.abs(amount) + "P");
            history.add(0, h);
        }

        /** Encrypts a reply with this member's own keys, as the app decrypts it. */
        Reply enc(Object... keyValues) {
            return text(Crypto.encrypt(ek, ei, Json.obj(keyValues)));
        }
    }

    public static void main(String[] args) throws Exception {
        String dir = args.length > 0 ? args[0] : "target/stand-in";
        log = new PrintWriter(new FileWriter(dir + "/stand-in.log", true), true);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir + "/server.p12")) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        route("/mapp/mintro.asp", StandIn::intro);
        route("/cp/unsebang/auth.html", StandIn::auth);
        Fortunes.register();
        Users.register();
        Shop.register();
        Boards.register();
        Dreams.register();
        Pages.register();

        String ip = args.length > 1 ? args[1] : "127.0.0.1";
        HttpsServer server = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandIn::serve);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        log("stand-in listening on https://" + ip + ":443");
    }

    static void route(String path, Handler h) {
        ROUTES.put(path, h);
    }

    static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        int status = 200;
        String path = ex.getRequestURI().getPath();
        try {
            Map<String, String> p = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            for (String h : new String[] {"pn", "ak", "mpt"}) { // PayForm sends its values as headers
                String v = ex.getRequestHeaders().getFirst(h);
                if (v != null && !p.containsKey(h)) p.put(h, v);
            }
            Handler h = ROUTES.get(path);
            if (h == null) h = prefixRoute(path);
            if (h == null) {
                status = 404;
                reply = html("<html><body>404 " + path + "</body></html>");
            } else {
                reply = h.handle(new Request(path, p));
            }
            log(ex.getRequestHeaders().getFirst("Host") + path + " " + status);
        } catch (Exception e) {
            status = 500;
            reply = text("error " + e);
            log(path + " failed: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(status, reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Routes ending in "*" serve every path under them (images, r_<code>.asp). */
    static Handler prefixRoute(String path) {
        for (Map.Entry<String, Handler> e : ROUTES.entrySet()) {
            String k = e.getKey();
            if (k.endsWith("*") && path.startsWith(k.substring(0, k.length() - 1))) return e.getValue();
        }
        return null;
    }

    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /* ---------------- first start ---------------- */

    /** mintro.asp: the member's config, in and out with the app's intro literals. */
    static Reply intro(Request r) {
        String phone = Crypto.decrypt(INTRO_KEY, INTRO_IV, r.get("pn"));
        if (phone == null || !phone.matches("[0-9]{10,11}")) {
            return text(Crypto.encrypt(INTRO_KEY, INTRO_IV, Json.obj("code", "9001", "desc", "회원 정보를 확인할 수 없습니다.")));
        }
        Member m = member(phone);
        int fp = 0, ap = 0;
        synchronized (m) {
            if (!m.firstVisitGiven) {
                m.firstVisitGiven = true;
                fp = FIRST_VISIT_POINTS;
                m.addPoints(fp, "첫 방문");
            }
            if (!m.lastAttend.equals(day(0))) {
                m.lastAttend = day(0);
                ap = ATTEND_POINTS;
                m.addPoints(ap, "출석");
            }
        }
        Map<String, String> u = m.rep();
        String json = Json.obj("code", "0000",
                "bn", u == null ? "nomem" : u.get("nm"),
                "by", u == null ? "" : u.get("bd"),
                "bt", u == null ? "" : u.get("bt"),
                "bl", u == null ? 0 : Integer.parseInt(u.get("bs")),
                "bg", u == null ? 0 : Integer.parseInt(u.get("sx")),
                "bm", u == null ? "" : u.get("wd"),
                "ek", m.ek, "ei", m.ei, "pt", m.pt, "mp", m.points, "ap", ap, "fp", fp,
                "vc", VERSION_CODE, "ing", "N", "pkg", "com.solnotro.unse", "nn", m.nick, "fno", m.fno);
        return text(Crypto.encrypt(INTRO_KEY, INTRO_IV, json));
    }

    /** The member with this phone number, made on first sight with a fortune number no other holds. */
    static Member member(String phone) {
        return MEMBERS.computeIfAbsent(phone, k -> {
            String fno;
            do {
                fno = String.valueOf(100000 + RANDOM.nextInt(900000));
            } while (byFno(fno) != null);
            return new Member(k, fno);
        });
    }

    static Member byFno(String fno) {
        for (Member m : MEMBERS.values()) {
            if (m.fno.equals(fno)) return m;
        }
        return null;
    }

    /** The sign-in service: authsend sends a six-digit code (to the log), authcheck takes that code only. */
    static Reply auth(Request r) {
        String pn = r.get("pn");
        if ("authsend".equals(r.get("pg"))) {
            if (!pn.matches("[0-9]{10,11}")) return json("code", "1", "message", "휴대폰 번호를 확인해 주세요.");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            AUTH_CODES.put(pn, code);
            log("SMS to " + pn + ": 인증번호 [" + code + "]");
            return json("code", "0", "message", "인증번호를 보냈습니다.");
        }
        if ("authcheck".equals(r.get("pg"))) {
            String code = AUTH_CODES.get(pn);
            if (code != null && code.equals(r.get("anum"))) {
                AUTH_CODES.remove(pn);
                return json("code", "0", "message", "인증되었습니다.");
            }
            return json("code", "1", "message", "인증번호가 일치하지 않습니다.");
        }
        return json("code", "9", "message", "잘못된 요청입니다.");
    }

    /* ---------------- helpers ---------------- */

    static Reply text(String s) {
        return new Reply("text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(Object... keyValues) {
        return new Reply("application/json; charset=utf-8", Json.obj(keyValues).getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String s) {
        return new Reply("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static String day(int plusDays) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + plusDays * 86400000L));
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The number a request value holds, or 0. */
    static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Text made safe inside an HTML page. */
    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String randomText(int n) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return b.toString();
    }

    static synchronized void log(String line) {
        String s = now("HH:mm:ss") + " " + line;
        System.out.println("[stand-in] " + s);
        if (log != null) log.println(s);
    }
}
