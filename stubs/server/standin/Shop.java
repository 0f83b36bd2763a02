/*
 * Part of the server stand-in: the point shop. A friend's fortune number (fnosend.asp), coupons
 * (couponsend.asp), the external payment page (danal/ready.asp) and the two charge logs. No payment is ever
 * taken here: the payment page answers unpaid, a store purchase cannot be checked, and only a test's own call
 * to /stand-in/paid marks an order of the payment page paid; the logs credit such an order once.
 */
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Shop {

    static final int FNO_POINTS = 500, FNO_MAX_USES = 3, FNO_DAYS = 30;
    /** The charge items: product id, price in won, bonus points (the price is given as points too). */
    static final Object[][] PRODUCTS = {
            {"f82item_2001", 1000, 0}, {"f82item_2002", 2500, 200}, {"f82item_2003", 3500, 300},
            {"f82item_2004", 5500, 600}, {"f82item_2005", 9900, 1500}, {"f82item_2006", 19900, 4000},
            {"f82item_2007", 39900, 10000}, {"f82item_2008", 59900, 18000}};
    /** The coupons and their points; each member can use each once. */
    static final Map<String, Integer> COUPONS = Map.of("20240501", 500, "11112222", 1000, "55557777", 300);

    static final Map<String, Set<String>> COUPONS_USED = new ConcurrentHashMap<>();
    static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();

    /** An order of the payment page: whose, which item, the module ("DN"), and whether paid and credited. */
    static final class Order {
        final String phone, pid, mk;
        volatile boolean paid, credited;

        Order(String phone, String pid, String mk) {
            this.phone = phone;
            this.pid = pid;
            this.mk = mk;
        }
    }

    static void register() {
        StandIn.route("/mapp/fnosend.asp", Shop::fnoSend);
        StandIn.route("/mapp/couponsend.asp", Shop::couponSend);
        StandIn.route("/mapp/danal/ready.asp", Shop::ready);
        StandIn.route("/mapp/gm220920141000_log.asp", Shop::chargeLog);
        StandIn.route("/mapp/gm230020181107_log.asp", Shop::chargeLog);
        // Only tests call this: it stands for the payment the stand-in never takes, and marks one order paid.
        StandIn.route("/stand-in/paid", Shop::markPaid);
    }

    static Object[] product(String pid) {
        for (Object[] p : PRODUCTS) {
            if (p[0].equals(pid)) return p;
        }
        return null;
    }

    /** fnosend.asp: fd = enc(own number "=" friend's number); both members get FNO_POINTS. */
    static StandIn.Reply fnoSend(StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.text("");
        String fd = Crypto.decrypt(m.ek, m.ei, r.get("fd"));
        String[] nos = fd == null ? new String[0] : fd.split("=", -1);
        StandIn.Member friend = nos.length == 2 ? StandIn.byFno(nos[1]) : null;
        synchronized (Shop.class) {
            int uses = Users.FNO_USES.getOrDefault(m.phone, 0);
            if (nos.length != 2 || !nos[0].equals(m.fno)) {
                return m.enc("code", "9301", "desc", "포춘번호를 확인할 수 없습니다.", "m1", uses, "p", 0);
            }
            if (nos[1].equals(m.fno)) {
                return m.enc("code", "9302", "desc", "본인의 포춘번호는 입력하실 수 없습니다.", "m1", uses, "p", 0);
            }
            if (friend == null) {
                return m.enc("code", "9303", "desc", "없는 포춘번호입니다.", "m1", uses, "p", 0);
            }
            if (uses >= FNO_MAX_USES) {
                return m.enc("code", "9304", "desc", "포춘번호는 더 이상 입력하실 수 없습니다.", "m1", uses, "p", 0);
            }
            if (m.signup.compareTo(StandIn.day(-FNO_DAYS)) <= 0) {
                return m.enc("code", "9305", "desc", "포춘번호는 가입 후 30일 이내에만 입력하실 수 있습니다.",
                        "m1", uses, "p", 0);
            }
            Users.FNO_USES.put(m.phone, ++uses);
            Users.FNO_SENT.computeIfAbsent(m.phone, k -> new ArrayList<>()).add(friend.fno);
        }
        synchronized (m) {
            m.addPoints(FNO_POINTS, "포춘번호 입력");
        }
        synchronized (friend) {
            friend.addPoints(FNO_POINTS, "포춘번호 추천");
        }
        return m.enc("code", "0000", "desc", "포춘번호가 등록되어 " + FNO_POINTS + "포인트가 지급되었습니다.",
                "m1", Users.FNO_USES.get(m.phone), "p", FNO_POINTS);
    }

    /** couponsend.asp: cno = enc(coupon); a known coupon gives its points, once for each member. */
    static StandIn.Reply couponSend(StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.text("");
        String cno = Crypto.decrypt(m.ek, m.ei, r.get("cno"));
        Integer points = cno == null ? null : COUPONS.get(cno);
        if (points == null) return m.enc("code", "9401", "desc", "없는 쿠폰번호입니다.", "p", 0);
        if (!COUPONS_USED.computeIfAbsent(m.phone, k -> new HashSet<>()).add(cno)) {
            return m.enc("code", "9402", "desc", "이미 사용한 쿠폰입니다.", "p", 0);
        }
        synchronized (m) {
            m.addPoints(points, "쿠폰");
        }
        return m.enc("code", "0000", "desc", "쿠폰이 등록되어 " + points + "포인트가 지급되었습니다.", "p", points);
    }

    /**
     * danal/ready.asp (GET, pn/ak/mpt as headers): a new order for the item mpt = enc(pid "=" type) names.
     * The stand-in takes no payment, so the page reports it as not done through the app's bridge. Asked
     * again with oid of an order marked paid, the page hands the order to the app's log (setAmtLog).
     */
    static StandIn.Reply ready(StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return page("", "회원 정보를 확인할 수 없습니다.", "setErrorDisplay('회원 정보를 확인할 수 없습니다.')");
        Order done = ORDERS.get(r.get("oid"));
        if (done != null && done.phone.equals(m.phone) && done.paid) {
            return page("주문번호 " + r.get("oid"), "결제가 완료되었습니다.", "setAmtLog('" + r.get("oid") + "')");
        }
        String mpt = Crypto.decrypt(m.ek, m.ei, r.get("mpt"));
        Object[] p = mpt == null ? null : product(mpt.split("=")[0]);
        if (p == null) return page("", "상품 정보를 확인할 수 없습니다.", "setErrorDisplay('상품 정보를 확인할 수 없습니다.')");
        String oid = String.valueOf(StandIn.SEQ.incrementAndGet());
        ORDERS.put(oid, new Order(m.phone, (String) p[0], "DN"));
        return page("주문번호 <b id=\"oid\">" + oid + "</b>",
                (int) p[1] + (int) p[2] + "포인트 / " + p[1] + "원<br>결제가 완료되지 않았습니다.",
                "setErrorDisplay('결제가 완료되지 않았습니다.')");
    }

    static StandIn.Reply page(String head, String body, String bridgeCall) {
        return StandIn.html("<html><head><meta charset=\"utf-8\"><title>포인트 충전</title></head><body>"
                + "<p>" + head + "</p><p>" + body + "</p>"
                + "<script>Fortune82Bridge." + bridgeCall + ";</script></body></html>");
    }

    /** Test-only: marks an order of the payment page paid (oid); the payment itself is never taken. */
    static StandIn.Reply markPaid(StandIn.Request r) {
        Order o = ORDERS.get(r.get("oid"));
        if (o == null) return StandIn.text("no order");
        o.paid = true;
        return StandIn.text("paid");
    }

    /**
     * gm220920141000_log.asp (payment page, mk DN) and gm230020181107_log.asp (store, mk GM): oe =
     * enc(oid//pid//pay//type//phone). Credits an order of this member, module and item once, only when marked
     * paid; a store order is never known here, so the store log credits nothing.
     */
    static StandIn.Reply chargeLog(StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.text("");
        String oe = Crypto.decrypt(m.ek, m.ei, r.get("oe"));
        String[] f = oe == null ? new String[0] : oe.split("//", -1);
        Order o = f.length == 5 ? ORDERS.get(f[0]) : null;
        Object[] p = o == null ? null : product(o.pid);
        if (o == null || !o.paid || !o.phone.equals(m.phone) || !o.phone.equals(f[4]) || !o.mk.equals(r.get("mk"))
                || !o.pid.equals(f[1]) || !String.valueOf(p[1]).equals(f[2])) {
            return m.enc("code", "9501", "desc", "결제가 확인되지 않았습니다.", "p", 0);
        }
        synchronized (m) {
            if (o.credited) return m.enc("code", "9502", "desc", "이미 충전된 주문입니다.", "p", 0);
            o.credited = true;
            int points = (int) p[1] + (int) p[2];
            m.addPoints(points, "포인트 충전");
            return m.enc("code", "0000", "desc", points + "포인트가 충전되었습니다.", "p", m.points);
        }
    }
}
