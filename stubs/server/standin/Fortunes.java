/*
 * Part of the server stand-in: the fortune menus (mlist.asp, pkglist.asp) and their images, buying a reading
 * (reviewcheck.asp, point/pcheck.asp), the result pages (view/r_<code>.asp, view/review.asp,
 * view/sample.asp), like (okhit.asp) and send by mail (view/mail.asp; nothing is sent, the address is kept).
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class Fortunes {

    /** One menu item: code, name ({y} is the year asked for), descriptions, price, hits, likes, type, form. */
    static final class Item {
        final int c, p, h, o, m, f;
        final String n, d1, d2;

        Item(int c, String n, String d1, String d2, int p, int h, int o, int m, int f) {
            this.c = c;
            this.n = n;
            this.d1 = d1;
            this.d2 = d2;
            this.p = p;
            this.h = h;
            this.o = o;
            this.m = m;
            this.f = f;
        }

        /** The category (top menu 1 to 6) by the code's thousands. */
        int category() {
            int k = c / 1000;
            return k == 1 ? 1 : k == 6 || k == 7 ? 2 : k == 2 ? 3 : k == 3 ? 4 : k == 5 ? 5 : 6;
        }

        /** A package: its items carry its code as their type (m); a tarot item's m is its number of cards. */
        boolean isPackage() {
            return m == c;
        }
    }

    /** The menu: the codes the app's own buttons use, with their prices. */
    static final List<Item> MENU = List.of(
            new Item(1001, "오늘의 운세", "하루의 흐름을 봅니다", "", 0, 950, 120, 0, 1),
            new Item(1002, "오늘의 재물운", "오늘 들어올 재물", "", 0, 400, 51, 0, 1),
            new Item(1003, "오늘의 애정운", "오늘의 사랑", "", 0, 380, 47, 0, 1),
            new Item(1004, "오늘의 건강운", "오늘 조심할 것", "", 0, 210, 20, 0, 1),
            new Item(1005, "오늘의 직장운", "일과 사람", "", 0, 300, 33, 0, 1),
            new Item(1006, "오늘의 행운의 색", "오늘 어울리는 색", "", 0, 150, 12, 0, 1),
            new Item(1007, "오늘의 행운의 방향", "오늘 좋은 방향", "", 0, 140, 10, 0, 1),
            new Item(1008, "오늘의 궁합", "그 사람과 나의 오늘", "", 0, 520, 64, 0, 2),
            new Item(1010, "오늘의 시간대별 운세", "시간마다 달라지는 운", "", 0, 200, 18, 0, 1),
            new Item(1013, "오늘의 금전 조언", "지갑을 열 때와 닫을 때", "", 0, 170, 15, 0, 1),
            new Item(1016, "오늘의 한마디", "오늘 새길 한마디", "", 0, 160, 14, 0, 1),
            new Item(1018, "이달의 운세", "이번 달의 흐름", "", 300, 330, 30, 0, 1),
            new Item(1019, "다음 달 운세", "다음 달을 미리", "", 300, 290, 25, 0, 1),
            new Item(1020, "연인 궁합", "두 사람의 인연", "", 500, 450, 40, 0, 2),
            new Item(7011, "{y}년 명품 신년운세 패키지", "신년운세 전부", "월별운세와 총운", 6800, 800, 90, 7011, 1),
            new Item(7013, "{y}년 명품 월별운세", "열두 달의 흐름", "", 4800, 700, 70, 7011, 1),
            new Item(7014, "{y}년 명품 총운", "한 해의 큰 흐름", "", 2500, 500, 44, 7011, 1),
            new Item(6011, "전통 토정비결 패키지", "토정비결 전부", "", 900, 600, 60, 6011, 1),
            new Item(6012, "전통 토정비결 일년총운", "한 해의 총운", "", 500, 650, 66, 6011, 1),
            new Item(6013, "전통 토정비결 월별운", "달마다의 괘", "", 500, 420, 38, 6011, 1),
            new Item(6001, "{y}년 토정비결", "무료 토정비결", "", 0, 900, 99, 6001, 1),
            new Item(6002, "{y}년 토정비결 총운", "무료 총운", "", 0, 880, 97, 6001, 1),
            new Item(7038, "{y}년 일년운세", "무료 일년운세", "", 0, 870, 85, 7038, 1),
            new Item(7039, "{y}년 일년운세 종합운", "무료 종합운", "", 0, 860, 83, 7038, 1),
            new Item(2063, "재물을 얻는 방법", "재물이 모이는 길", "", 200, 610, 58, 0, 1),
            new Item(2041, "행운의 숫자", "나를 돕는 숫자", "", 100, 350, 29, 0, 1),
            new Item(2010, "{y}년 재물운", "올해의 재물", "", 0, 480, 41, 0, 1),
            new Item(3001, "인연 패키지", "인연의 모든 것", "", 1200, 520, 50, 3001, 1),
            new Item(3006, "{y}년 인연을 만나는 시기", "언제 만날까", "", 1000, 640, 61, 3001, 1),
            new Item(3007, "나의 연애 성향", "나는 어떤 연인일까", "", 500, 330, 27, 3001, 1),
            new Item(3032, "{y}년 인연을 만나는 시기", "짧게 보는 인연", "", 300, 560, 52, 0, 1),
            new Item(3040, "속궁합", "두 사람의 깊은 궁합", "", 800, 470, 43, 0, 2),
            new Item(5001, "타로 한 장 패키지", "한 장의 카드로", "", 1000, 400, 36, 5001, 1),
            new Item(5002, "그 사람 속마음 들여다보기", "한 장의 카드", "", 600, 580, 57, 5001, 1),
            new Item(5003, "오늘의 타로 조언", "한 장의 카드", "", 500, 310, 26, 5001, 1),
            new Item(5010, "무료 타로", "무료 카드", "", 0, 500, 48, 5010, 1),
            new Item(5011, "내 운명의 시작은 어떠한가?", "한 장의 카드", "", 0, 540, 55, 5010, 1),
            new Item(5045, "세 장의 카드로 보는 연애운", "세 장의 카드", "", 500, 450, 39, 3, 1),
            new Item(5046, "다섯 장의 카드로 보는 올해", "다섯 장의 카드", "", 700, 260, 21, 5, 1),
            new Item(4001, "꿈풀이", "꿈이 전하는 말", "", 0, 720, 75, 0, 1),
            new Item(4003, "탄생석 운세", "나의 탄생석", "", 0, 390, 35, 0, 1),
            new Item(4010, "별자리 운세", "나의 별자리", "", 100, 280, 22, 0, 1));

    static final String[] FORTUNES = {
        "막혔던 일이 풀리고 기다리던 소식이 옵니다.",
        "서두르지 말고 한 걸음 물러서면 길이 보입니다.",
        "가까운 사람의 도움으로 뜻을 이룹니다.",
        "작은 지출을 줄이면 큰 재물이 모입니다.",
        "새로운 만남이 좋은 인연으로 이어집니다.",
        "건강을 먼저 돌보면 모든 일이 순조롭습니다.",
        "말을 아끼면 오해가 풀립니다.",
        "꾸준함이 결실을 맺는 때입니다."};

    static final String[] CARDS = {"바보", "마법사", "여사제", "여황제", "황제", "교황", "연인", "전차", "힘", "은둔자",
        "운명의 수레바퀴", "정의", "매달린 사람", "죽음", "절제", "악마", "탑", "별", "달", "태양", "심판", "세계"};

    static final Map<Integer, Integer> HITS = new ConcurrentHashMap<>(), LIKES = new ConcurrentHashMap<>();
    static final Set<String> LIKED = ConcurrentHashMap.newKeySet(); // phone|code|day
    static final Map<String, String> MAIL = new ConcurrentHashMap<>(); // phone -> last address

    static void register() {
        StandIn.route("/mapp/mlist.asp", Fortunes::mlist);
        StandIn.route("/mapp/pkglist.asp", Fortunes::pkglist);
        StandIn.route("/mapp/images/*", Fortunes::image);
        StandIn.route("/mapp/reviewcheck.asp", Fortunes::reviewCheck);
        StandIn.route("/mapp/point/pcheck.asp", Fortunes::pointCheck);
        StandIn.route("/mapp/view/r_*", Fortunes::resultPage);
        StandIn.route("/mapp/view/review.asp", Fortunes::reviewPage);
        StandIn.route("/mapp/view/sample.asp", Fortunes::samplePage);
        StandIn.route("/mapp/okhit.asp", Fortunes::okhit);
        StandIn.route("/mapp/view/mail.asp", Fortunes::mail);
    }

    static Item item(int code) {
        for (Item i : MENU) {
            if (i.c == code) return i;
        }
        return null;
    }

    static String year(StandIn.Request r) {
        return r.get("wy").isEmpty() ? StandIn.now("yyyy") : r.get("wy");
    }

    /** An item as the lists send it, hits and likes counted. */
    static Map<String, Object> row(Item i, String year) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("c", i.c);
        m.put("n", i.n.replace("{y}", year));
        m.put("d1", i.d1);
        m.put("d2", i.d2);
        m.put("p", i.p);
        m.put("h", i.h + HITS.getOrDefault(i.c, 0));
        m.put("o", i.o + LIKES.getOrDefault(i.c, 0));
        m.put("m", i.m);
        m.put("f", i.f);
        m.put("i", String.valueOf(i.c));
        return m;
    }

    /**
     * mlist.asp (plain): category m; option m2 0 or 1 all, 2 by hits, 3 free, 4 packages, 5 newest; in
     * category 1 the sub-tab st 1 is one person's fortunes and 2 the pair fortunes. d is 0 when none fits.
     */
    static StandIn.Reply mlist(StandIn.Request r) {
        if (r.member() == null) return StandIn.json("d", 0, "items", List.of());
        int cat = StandIn.number(r.get("m")), opt = StandIn.number(r.get("m2")), st = StandIn.number(r.get("st"));
        List<Item> found = new ArrayList<>();
        for (Item i : MENU) {
            if (i.category() != cat) continue;
            if (cat == 1 && (st == 2) != (i.f == 2)) continue;
            if (opt == 3 && i.p != 0 || opt == 4 && !i.isPackage()) continue;
            found.add(i);
        }
        if (opt == 2) found.sort(Comparator.comparingInt((Item i) -> i.h + HITS.getOrDefault(i.c, 0)).reversed());
        if (opt == 5) found.sort(Comparator.comparingInt((Item i) -> i.c).reversed());
        List<Object> items = new ArrayList<>();
        for (Item i : found) items.add(row(i, year(r)));
        return StandIn.json("d", items.isEmpty() ? 0 : 1, "items", items);
    }

    /** pkglist.asp (plain): the package c (p1 title .. p6 form) and its items; a single item lists itself. */
    static StandIn.Reply pkglist(StandIn.Request r) {
        Item pkg = item(StandIn.number(r.get("c")));
        if (r.member() == null || pkg == null) return StandIn.json("code", "9001", "desc", "패키지를 찾을 수 없습니다.");
        List<Object> items = new ArrayList<>();
        for (Item i : MENU) {
            if (i.m == pkg.c && i != pkg) items.add(row(i, year(r)));
        }
        if (items.isEmpty()) items.add(row(pkg, year(r)));
        Map<String, Object> head = row(pkg, year(r));
        return StandIn.json("code", "0000", "p1", head.get("n"), "p2", pkg.p, "p3", pkg.d1, "p4", head.get("o"),
                "p5", pkg.m, "p6", pkg.f, "items", items);
    }

    /** Images: a plain placeholder, one colour per name; tarot cards show their direction by a bar. */
    static StandIn.Reply image(StandIn.Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        boolean card = r.path.contains("/tarot/");
        BufferedImage img = new BufferedImage(card ? 85 : 126, card ? 140 : 126, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.DARK_GRAY);
        if (card) g.fillRect(10, name.endsWith("_1.png") ? 120 : 10, 65, 10);
        else g.fillOval(20, 20, 86, 86);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StandIn.Reply("image/png", out.toByteArray());
    }

    /** The request's info (person, partner, v-values), decrypted with the member's keys. */
    static Map<String, String> info(StandIn.Member m, String enc) {
        String plain = Crypto.decrypt(m.ek, m.ei, enc);
        return plain == null ? null : query(plain);
    }

    static Map<String, String> query(String s) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(pair.substring(0, i), pair.substring(i + 1));
        }
        return q;
    }

    /** Days a result can be replayed: 7 for codes from 2000 and 1018, 1019; else the day of purchase. */
    static int daysLeft(Map<String, Object> result) throws Exception {
        int code = StandIn.number(String.valueOf(result.get("cd")));
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        long bought = f.parse(String.valueOf(result.get("dt")).substring(0, 8)).getTime();
        int days = (int) ((f.parse(StandIn.day(0)).getTime() - bought) / 86400000L);
        return (code >= 2000 || code == 1018 || code == 1019 ? 7 : 1) - days;
    }

    /** The member's newest result for this code that can still be replayed, or null. */
    static Map<String, Object> result(StandIn.Member m, String code) throws Exception {
        synchronized (m) {
            for (Map<String, Object> res : m.results) {
                if (code.equals(String.valueOf(res.get("cd"))) && daysLeft(res) > 0) return res;
            }
        }
        return null;
    }

    /** reviewcheck.asp (encrypted): "0000" with the result number (ix) when the member has one for ic. */
    static StandIn.Reply reviewCheck(StandIn.Request r) throws Exception {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.text("");
        Map<String, Object> res = result(m, r.get("ic"));
        if (res == null) return m.enc("code", "1000", "desc", "구매한 내역이 없습니다.", "day", 0, "ix", 0);
        String when = String.valueOf(res.get("dt"));
        String desc = StandIn.number(r.get("ic")) / 1000 == 5
                ? "이미 카드를 뽑으셨습니다.\n새로 카드를 뽑으시겠습니까?"
                : when.substring(0, 4) + "." + when.substring(4, 6) + "." + when.substring(6, 8)
                        + "에 보신 운세입니다.\n다시 보시겠습니까?";
        return m.enc("code", "0000", "desc", desc, "day", daysLeft(res), "ix", res.get("no"));
    }

    /** point/pcheck.asp (encrypted): charges the item's price, records the use and the result; p is the balance. */
    static StandIn.Reply pointCheck(StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.text("");
        Item i = item(StandIn.number(r.get("ic")));
        Map<String, String> in = info(m, r.get("info"));
        if (i == null || in == null) return m.enc("code", "9002", "desc", "판매하지 않는 운세입니다.", "p", m.points);
        String title = r.get("it").isEmpty() ? i.n.replace("{y}", StandIn.now("yyyy")) : r.get("it");
        synchronized (m) {
            if (m.points < i.p) {
                return m.enc("code", "9003", "desc", "포인트가 부족합니다.\n충전 후 이용해 주세요.", "p", m.points);
            }
            if (i.p > 0) m.addPoints(-i.p, title);
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("no", StandIn.SEQ.incrementAndGet());
            res.put("dt", StandIn.now("yyyyMMddHHmm"));
            res.put("nm", title);
            res.put("cd", String.valueOf(i.c));
            res.put("ui", Crypto.decrypt(m.ek, m.ei, r.get("info"))); // nm..wd, nm2..sx2, v1..v5: rebuilds the page
            res.put("pt", i.p);
            m.results.add(0, res);
        }
        return m.enc("code", "0000", "desc", i.p + "포인트가 차감되었습니다.", "p", m.points);
    }

    /** view/r_<code>.asp: the result page for the person, partner and v-values sent; paid items once bought. */
    static StandIn.Reply resultPage(StandIn.Request r) throws Exception {
        StandIn.Member m = r.member();
        int code = StandIn.number(r.path.replaceAll("\\D", ""));
        Item i = item(code);
        if (m == null || i == null) return StandIn.html("");
        if (i.p > 0 && result(m, String.valueOf(code)) == null) {
            return page(i.n.replace("{y}", year(r)), "<p class='err'>구매 후 보실 수 있습니다.</p>");
        }
        HITS.merge(code, 1, Integer::sum);
        return reading(i, i.n.replace("{y}", year(r)), r.p);
    }

    /** view/review.asp: the member's earlier result number no, as it was bought. */
    static StandIn.Reply reviewPage(StandIn.Request r) throws Exception {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.html("");
        Map<String, Object> res = null;
        synchronized (m) {
            for (Map<String, Object> x : m.results) {
                if (String.valueOf(x.get("no")).equals(r.get("no"))) res = x;
            }
        }
        if (res == null || daysLeft(res) <= 0) return page("다시보기", "<p class='err'>다시보기 기간이 지났습니다.</p>");
        return reading(item(StandIn.number(String.valueOf(res.get("cd")))), String.valueOf(res.get("nm")),
                query(String.valueOf(res.get("ui"))));
    }

    /** view/sample.asp: what a reading of item ic looks like, for a made-up person. */
    static StandIn.Reply samplePage(StandIn.Request r) {
        Item i = item(StandIn.number(r.get("ic")));
        if (r.member() == null || i == null) return StandIn.html("");
        Map<String, String> who = new LinkedHashMap<>();
        who.put("nm", "홍길동");
        who.put("bd", "19800101");
        who.put("sx", "1");
        return reading(i, "[샘플] " + i.n.replace("{y}", year(r)), who);
    }

    /** A reading: the person (and partner), a fortune picked from them, the item and the day, the cards. */
    static StandIn.Reply reading(Item i, String title, Map<String, String> q) {
        StringBuilder b = new StringBuilder();
        b.append("<p class='who'>").append(person(q.get("nm"), q.get("bd"), q.get("sx"))).append("</p>");
        String bd = q.getOrDefault("bd", "");
        if (q.containsKey("nm2")) {
            b.append("<p class='who2'>").append(person(q.get("nm2"), q.get("bd2"), q.get("sx2"))).append("</p>");
            int score = 50 + Math.abs((bd + q.get("bd2")).hashCode()) % 51;
            b.append("<p class='score'>궁합 점수 ").append(score).append("점</p>");
        }
        String when = i.c < 2000 ? StandIn.day(0) : q.getOrDefault("v1", "");
        int pick = Math.abs((i.c + "|" + bd + "|" + when).hashCode()) % FORTUNES.length;
        b.append("<p class='text'>").append(FORTUNES[pick]).append("</p>");
        if (i.c / 1000 == 5) b.append(cards(q));
        else if (!q.getOrDefault("v1", "").isEmpty()) {
            b.append("<p class='v'>").append(StandIn.esc(q.get("v1"))).append(q.containsKey("v2") ? "-" + StandIn.esc(q.get("v2")) : "")
                    .append("</p>");
        }
        return page(title, b.toString());
    }

    /** The picked cards: v1 "|3|17|8" with directions v2 "|0|1|0", or one card each in v1..v5. */
    static String cards(Map<String, String> q) {
        List<String> picked = new ArrayList<>(), dirs = new ArrayList<>();
        String v1 = q.getOrDefault("v1", "");
        if (v1.startsWith("|")) {
            for (String s : v1.substring(1).split("\\|")) picked.add(s);
            for (String s : q.getOrDefault("v2", "").replaceFirst("^\\|", "").split("\\|")) dirs.add(s);
        } else {
            for (int k = 1; k <= 5; k++) {
                if (!q.getOrDefault("v" + k, "").isEmpty()) picked.add(q.get("v" + k));
            }
        }
        StringBuilder b = new StringBuilder("<ul class='cards'>");
        for (int k = 0; k < picked.size(); k++) {
            int n = StandIn.number(picked.get(k));
            b.append("<li>").append(n).append(' ').append(n >= 0 && n < CARDS.length ? CARDS[n] : "?");
            if (k < dirs.size()) b.append("1".equals(dirs.get(k)) ? " (역방향)" : " (정방향)");
            b.append("</li>");
        }
        return b.append("</ul>").toString();
    }

    static String person(String nm, String bd, String sx) {
        String d = bd == null || bd.length() < 8 ? "" : bd.substring(0, 4) + "." + bd.substring(4, 6) + "." + bd.substring(6, 8);
        return StandIn.esc(nm == null ? "" : nm) + "님 " + d + ("2".equals(sx) ? " 여" : " 남");
    }

    static StandIn.Reply page(String title, String body) {
        return StandIn.html("<html><head><meta charset='utf-8'><title>" + StandIn.esc(title) + "</title></head><body><h1>"
                + StandIn.esc(title) + "</h1>" + body + "</body></html>");
    }

    /** okhit.asp (encrypted): a like, once a day per item, gives 100 points. */
    static StandIn.Reply okhit(StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.text("");
        int code = StandIn.number(r.get("c"));
        if (!LIKED.add(m.phone + "|" + code + "|" + StandIn.day(0))) {
            return m.enc("code", "9001", "desc", "오늘은 이미 좋아요를 누르셨습니다.");
        }
        LIKES.merge(code, 1, Integer::sum);
        synchronized (m) {
            m.addPoints(100, "좋아요");
        }
        return m.enc("code", "0000", "desc", "좋아요! 100포인트가 적립되었습니다.");
    }

    /** view/mail.asp (encrypted): keeps the address; nothing is sent. */
    static StandIn.Reply mail(StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.text("");
        String email = r.get("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return m.enc("code", "9001", "desc", "메일 주소를 확인해 주세요.");
        }
        MAIL.put(m.phone, email);
        StandIn.log("mail to " + email + ": result " + r.get("ic") + " no " + r.get("no"));
        return m.enc("code", "0000", "desc", email + " 으로 결과를 보냈습니다.");
    }
}
