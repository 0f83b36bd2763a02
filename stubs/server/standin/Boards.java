/*
 * Part of the server stand-in: the endpoints of one group of the app's jobs: the community board
 * (bbs*.asp), the wish board (hope*.asp) and the fortune cookie with its message list (forkie*.asp).
 * Each board is a list of posts held in memory, newest first.
 */
package standin;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Boards {

    static final int PAGE = 10;
    static final int MAX_BYTES = 80; // the app counts the text in KSC5601 bytes

    /** One post: its number, author, the author's nickname and day at posting, text, and who gave hearts. */
    static final class Post {
        final int id = StandIn.SEQ.incrementAndGet();
        final String phone, nick, body;
        final String dt = StandIn.now("yyyy.MM.dd");
        final Set<String> hearts = new HashSet<>();

        Post(StandIn.Member m, String body) {
            this.phone = m.phone;
            this.nick = m.nick;
            this.body = body;
        }
    }

    static final List<Post> BBS = new ArrayList<>(), HOPE = new ArrayList<>(), FORKIE = new ArrayList<>();

    /** The fortune cookie's messages: one is picked for each member and day. */
    static final String[] COOKIES = {
        "오늘은 작은 친절이 큰 복으로 돌아오는 날입니다.",
        "미뤄 둔 일을 시작하기 좋은 날입니다. 첫걸음이 반입니다.",
        "귀인이 가까이 있습니다. 먼저 인사를 건네 보세요.",
        "서두르지 않으면 원하는 것을 얻습니다.",
        "뜻밖의 소식이 기쁨을 가져다줍니다.",
        "지출을 줄이면 재물이 모이는 하루입니다.",
        "오랜 친구에게 연락하면 좋은 일이 생깁니다.",
        "마음을 비우면 길이 보입니다.",
    };

    static void register() {
        StandIn.route("/mapp/bbslist.asp", r -> list(BBS, r, true));
        StandIn.route("/mapp/bbsadd.asp", r -> add(BBS, r));
        StandIn.route("/mapp/bbshit.asp", r -> hit(BBS, r));
        StandIn.route("/mapp/hopelist.asp", r -> list(HOPE, r, true));
        StandIn.route("/mapp/hopeadd.asp", r -> add(HOPE, r));
        StandIn.route("/mapp/hopehit.asp", r -> hit(HOPE, r));
        StandIn.route("/mapp/forkie.asp", Boards::cookie);
        StandIn.route("/mapp/forkieadd.asp", r -> add(FORKIE, r));
        StandIn.route("/mapp/forkielist.asp", r -> list(FORKIE, r, false));
    }

    /**
     * A page of the board (plain). sm: 0 or 1 newest first, 2 most hearts first, 3 the asker's own posts,
     * 4 the posts the asker gave a heart. cnt counts the posts of the filter, tpg its pages (0 when empty).
     */
    static StandIn.Reply list(List<Post> board, StandIn.Request r, boolean hearts) {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.json("code", "9001", "desc", "회원 정보를 확인할 수 없습니다.");
        int pg = Math.max(1, StandIn.number(r.get("pg")));
        String sm = r.get("sm");
        List<Post> posts = new ArrayList<>();
        synchronized (board) {
            for (Post p : board) {
                if ("3".equals(sm) && !p.phone.equals(m.phone)) continue;
                if ("4".equals(sm) && !p.hearts.contains(m.phone)) continue;
                posts.add(p);
            }
            // most hearts first; the sort is stable, so equal counts stay newest first
            if ("2".equals(sm)) posts.sort(Comparator.comparingInt((Post p) -> -p.hearts.size()));
            List<Map<String, Object>> items = new ArrayList<>();
            for (int i = (pg - 1) * PAGE; i < Math.min(posts.size(), pg * PAGE); i++) {
                Post p = posts.get(i);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", p.id);
                item.put("nm", p.nick);
                item.put("bd", p.body);
                if (hearts) item.put("ht", p.hearts.size());
                item.put("dt", p.dt);
                if (hearts) item.put("rd", p.hearts.contains(m.phone) ? 1 : 0);
                item.put("my", p.phone.equals(m.phone) ? 1 : 0);
                items.add(item);
            }
            int tpg = (posts.size() + PAGE - 1) / PAGE;
            return StandIn.json("cnt", posts.size(), "cpg", pg, "tpg", tpg, "items", items);
        }
    }

    /** A new post (encrypted reply): needs the member's nickname and a text of 1 to 80 bytes. */
    static StandIn.Reply add(List<Post> board, StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.text("");
        String bd = r.get("bd").trim();
        if (m.nick.isEmpty()) return m.enc("code", "9005", "desc", "닉네임을 먼저 등록해 주세요.");
        if (bd.isEmpty()) return m.enc("code", "9003", "desc", "내용을 입력해 주세요.");
        if (bd.getBytes(Charset.forName("EUC-KR")).length > MAX_BYTES) {
            return m.enc("code", "9008", "desc", "80byte 까지 입력할 수 있습니다.");
        }
        synchronized (board) {
            board.add(0, new Post(m, bd));
        }
        return m.enc("code", "0000", "desc", "등록되었습니다.");
    }

    /** A heart (encrypted reply): once per member and post, never on one's own post. */
    static StandIn.Reply hit(List<Post> board, StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.text("");
        int idx = StandIn.number(r.get("idx"));
        synchronized (board) {
            for (Post p : board) {
                if (p.id != idx) continue;
                if (p.phone.equals(m.phone)) {
                    return m.enc("code", "9006", "desc", "내가 쓴 글에는 공감할 수 없습니다.");
                }
                if (!p.hearts.add(m.phone)) return m.enc("code", "9007", "desc", "이미 공감한 글입니다.");
                return m.enc("code", "0000", "desc", "공감하였습니다.");
            }
        }
        return m.enc("code", "9002", "desc", "글을 찾을 수 없습니다.");
    }

    /** forkie.asp (encrypted): the cookie's message for this member and day. */
    static StandIn.Reply cookie(StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return StandIn.text("");
        String data = COOKIES[Math.floorMod((m.phone + StandIn.day(0)).hashCode(), COOKIES.length)];
        return m.enc("code", "0000", "desc", "", "data", data);
    }
}
