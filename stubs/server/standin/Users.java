/*
 * Part of the server stand-in: the member's users (profiles), nickname, fortune number box, withdrawal,
 * point history, replays and the 1:1 inquiry.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Users {

    static final int PAGE = 10; // rows of a paylist.asp or reviewlist.asp page

    /** Uses of a friend's fortune number, by phone (Shop's fnosend.asp counts them). */
    public static final Map<String, Integer> FNO_USES = new ConcurrentHashMap<>();
    /** The friends' fortune numbers each member entered, by phone (Shop's fnosend.asp adds them). */
    public static final Map<String, List<String>> FNO_SENT = new ConcurrentHashMap<>();
    /** The 1:1 questions, by phone: dt and b (the question), newest first. */
    static final Map<String, List<Map<String, String>>> ASKS = new ConcurrentHashMap<>();

    static void register() {
        StandIn.route("/mapp/user_set.asp", Users::userSet);
        StandIn.route("/mapp/nick.asp", Users::nickCheck);
        StandIn.route("/mapp/user_nick.asp", Users::userNick);
        StandIn.route("/mapp/fnodata.asp", Users::fnoData);
        StandIn.route("/mapp/fnolog.asp", Users::fnoLog);
        StandIn.route("/mapp/user_del.asp", Users::userDel);
        StandIn.route("/mapp/ask/alist.asp", Users::ask);
        StandIn.route("/mapp/paylist.asp", Users::payList);
        StandIn.route("/mapp/reviewlist.asp", Users::reviewList);
        StandIn.route("/mapp/info_s.asp", r -> Pages.page("이용약관", TERMS));
        StandIn.route("/mapp/info_p.asp", r -> Pages.page("개인정보처리방침", PRIVACY));
    }

    /** The member that holds this nickname, or null. */
    static StandIn.Member nickHolder(String nick) {
        for (StandIn.Member m : StandIn.MEMBERS.values()) {
            if (m.nick.equals(nick)) return m;
        }
        return null;
    }

    /** nick.asp (plain): whether the nickname is free for this member. */
    static StandIn.Reply nickCheck(StandIn.Request r) {
        StandIn.Member m = r.member();
        String nk = r.get("nk").trim();
        if (m == null) return StandIn.json("code", "9001", "desc", "회원 정보를 확인할 수 없습니다.");
        if (nk.isEmpty()) return StandIn.json("code", "9003", "desc", "닉네임을 입력해 주세요.");
        StandIn.Member holder = nickHolder(nk);
        if (holder != null && holder != m) return StandIn.json("code", "9004", "desc", "이미 사용 중인 닉네임입니다.");
        return StandIn.json("code", "0000", "desc", "사용할 수 있는 닉네임입니다.");
    }

    /** user_nick.asp (encrypted): registers the nickname unless another member holds it. */
    static StandIn.Reply userNick(StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.text("");
        String nk = r.get("nk").trim();
        synchronized (StandIn.MEMBERS) {
            StandIn.Member holder = nickHolder(nk);
            if (nk.isEmpty()) return m.enc("code", "9003", "desc", "닉네임을 입력해 주세요.", "nn", m.nick);
            if (holder != null && holder != m) {
                return m.enc("code", "9004", "desc", "이미 사용 중인 닉네임입니다.", "nn", m.nick);
            }
            m.nick = nk;
        }
        return m.enc("code", "0000", "desc", "닉네임이 등록되었습니다.", "nn", m.nick);
    }

    /**
     * user_set.asp: m=1 sets the representative profile, m=2 adds or updates another one (same name), and
     * md=R without m makes the sent profile the representative. yun stays 0 (the app then keeps the leap
     * flag the user chose): the stand-in runs on the JDK alone, which has no lunar calendar.
     */
    static StandIn.Reply userSet(StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.json("code", "9001", "desc", "회원 정보를 확인할 수 없습니다.");
        if (r.get("nm").isEmpty() || r.get("bd").length() != 8) {
            return StandIn.json("code", "9002", "desc", "사용자 정보를 확인해 주세요.");
        }
        Map<String, String> u = new LinkedHashMap<>();
        for (String k : new String[] {"nm", "bd", "bt", "bs", "sx", "wd"}) u.put(k, r.get(k));
        synchronized (m) {
            String mode = r.get("m");
            String nk = r.get("nk").trim();
            if (!nk.isEmpty()) {
                StandIn.Member holder = nickHolder(nk);
                if (holder != null && holder != m) return StandIn.json("code", "9004", "desc", "이미 사용 중인 닉네임입니다.");
                m.nick = nk;
            }
            Map<String, String> same = null;
            for (Map<String, String> p : m.profiles) {
                if (p.get("nm").equals(u.get("nm"))) same = p;
            }
            if ("1".equals(mode)) {
                Map<String, String> rep = m.rep();
                if (rep != null) m.profiles.remove(rep);
                if (same != null) m.profiles.remove(same);
                u.put("rep", "1");
                m.profiles.add(0, u);
            } else if ("2".equals(mode)) {
                if (same != null) {
                    u.put("rep", same.getOrDefault("rep", "0"));
                    m.profiles.set(m.profiles.indexOf(same), u);
                } else {
                    u.put("rep", m.profiles.isEmpty() ? "1" : "0");
                    m.profiles.add(u);
                }
            } else {
                for (Map<String, String> p : m.profiles) p.put("rep", "0");
                if (same != null) m.profiles.remove(same);
                u.put("rep", "1");
                m.profiles.add(0, u);
            }
        }
        return StandIn.json("code", "0000", "desc", "저장되었습니다.", "yun", 0);
    }

    /** fnodata.asp (encrypted): sign-up day, own fortune number, the two item levels, uses of a friend's number. */
    static StandIn.Reply fnoData(StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.text("");
        // m3, m4: the attendance and payback levels; no item raises them any more, so they stay 0
        return m.enc("code", "0000", "m1", m.signup, "m2", m.fno, "m3", 0, "m4", 0,
                "m5", FNO_USES.getOrDefault(m.phone, 0));
    }

    /** fnolog.asp (encrypted): m1 the friends' numbers this member entered, m2 those who entered this one's. */
    static StandIn.Reply fnoLog(StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.text("");
        List<String> byMe = FNO_SENT.getOrDefault(m.phone, new ArrayList<>()), me = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : FNO_SENT.entrySet()) {
            StandIn.Member other = StandIn.MEMBERS.get(e.getKey());
            if (other != null && e.getValue().contains(m.fno)) me.add(other.fno);
        }
        return m.enc("code", "0000", "m1", byMe.isEmpty() ? "내역이 없습니다." : String.join("\n", byMe),
                "m2", me.isEmpty() ? "내역이 없습니다." : String.join("\n", me));
    }

    /** user_del.asp (encrypted): fd must be the member's own "fno=phone"; clears all but the fortune number. */
    static StandIn.Reply userDel(StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.text("");
        if (!(m.fno + "=" + m.phone).equals(Crypto.decrypt(m.ek, m.ei, r.get("fd")))) {
            return m.enc("code", "9005", "desc", "회원 정보가 일치하지 않습니다.");
        }
        synchronized (m) {
            m.profiles.clear();
            m.history.clear();
            m.results.clear();
            m.points = 0;
            m.nick = "";
        }
        ASKS.remove(m.phone);
        return m.enc("code", "0000", "desc", "회원 탈퇴가 완료되었습니다.");
    }

    /** ask/alist.asp (a page): m=R registers the question b, then both give the member's questions. */
    static StandIn.Reply ask(StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return Pages.page("1:1 문의", "<p>회원 정보를 확인할 수 없습니다.</p>");
        List<Map<String, String>> asks = ASKS.computeIfAbsent(m.phone, k -> new ArrayList<>());
        StringBuilder b = new StringBuilder();
        synchronized (asks) {
            if ("R".equals(r.get("m")) && !r.get("b").trim().isEmpty()) {
                Map<String, String> q = new LinkedHashMap<>();
                q.put("dt", StandIn.now("yyyy.MM.dd HH:mm"));
                q.put("b", r.get("b").trim());
                asks.add(0, q);
                b.append("<p><b>문의가 등록되었습니다.</b></p>");
            }
            if (asks.isEmpty()) b.append("<p>문의 내역이 없습니다.</p>");
            for (Map<String, String> q : asks) {
                b.append("<div class=\"q\"><p>").append(q.get("dt")).append(" · 답변 대기중</p><p>")
                        .append(StandIn.esc(q.get("b")).replace("\n", "<br>")).append("</p></div>");
            }
        }
        return Pages.page("1:1 문의", b.toString());
    }

    /** paylist.asp (plain): the member's charges ("A") and uses ("D"), newest first, a page at a time. */
    static StandIn.Reply payList(StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.json("code", "9001", "desc", "회원 정보를 확인할 수 없습니다.");
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (m) {
            for (Map<String, Object> h : m.history) {
                Map<String, Object> row = new LinkedHashMap<>(h);
                row.put("dt", String.valueOf(h.get("dt")).replaceAll("[^0-9]", "")); // the app reads yyyyMMdd...
                rows.add(row);
            }
        }
        return pageOf(rows, r.get("pg"));
    }

    /** reviewlist.asp (plain): the member's paid results that may still be seen again, a page at a time. */
    static StandIn.Reply reviewList(StandIn.Request r) throws Exception {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.json("code", "9001", "desc", "회원 정보를 확인할 수 없습니다.");
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (m) {
            for (Map<String, Object> res : m.results) {
                if (Fortunes.daysLeft(res) <= 0) continue; // the replay rule reviewcheck.asp keeps too
                Map<String, Object> row = new LinkedHashMap<>();
                for (String k : new String[] {"no", "dt", "nm", "cd", "ui", "pt"}) row.put(k, res.get(k));
                rows.add(row);
            }
        }
        return pageOf(rows, r.get("pg"));
    }

    static StandIn.Reply pageOf(List<Map<String, Object>> rows, String pg) {
        int cnt = rows.size(), tpg = Math.max(1, (cnt + PAGE - 1) / PAGE);
        int cpg = pg.matches("[0-9]{1,4}") ? Math.max(1, Integer.parseInt(pg)) : 1;
        int from = Math.min(cnt, (cpg - 1) * PAGE);
        return StandIn.json("cnt", cnt, "cpg", cpg, "tpg", tpg, "items", rows.subList(from, Math.min(cnt, from + PAGE)));
    }

    static final String TERMS = "<p>제1조 (목적) 이 약관은 운세 서비스의 이용 조건과 절차를 정합니다.</p>"
            + "<p>제2조 (포인트) 유료 운세는 포인트로 이용하며, 사용한 포인트는 이용내역에서 확인할 수 있습니다.</p>"
            + "<p>제3조 (탈퇴) 회원은 언제든지 탈퇴할 수 있으며, 탈퇴 시 포춘번호를 제외한 정보는 삭제됩니다.</p>";

    static final String PRIVACY = "<p>1. 수집 항목: 휴대폰 번호, 이름, 생년월일시, 성별, 결혼 여부, 닉네임.</p>"
            + "<p>2. 이용 목적: 운세 풀이와 회원 관리.</p>"
            + "<p>3. 보관 기간: 회원 탈퇴 시까지이며, 탈퇴하면 지체 없이 파기합니다.</p>";
}
