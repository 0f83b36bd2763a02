/*
 * Part of the server stand-in: the member's users (profiles), nickname, fortune number box, withdrawal,
 * point history, replays and the 1:1 inquiry.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

final class Users {

    static void register() {
        StandIn.route("/mapp/user_set.asp", Users::userSet);
        StandIn.route("/mapp/nick.asp", Users::nickCheck);
        StandIn.route("/mapp/user_nick.asp", Users::userNick);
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
     * md=R without m makes the sent profile the representative. yun stays 0: no served package gives the
     * lunar leap months, so the app keeps the leap flag the user chose.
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
            if (!r.get("nk").isEmpty()) m.nick = r.get("nk");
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
}
