/*
 * Part of the server stand-in: dream interpretation. dream.asp lists a group's categories (deep 1), a
 * category's entries or the entries whose titles hold every typed word (deep 2), and gives an entry's
 * interpretation (deep 100, encrypted). DreamView's like and mail go to Fortunes' okhit.asp and view/mail.asp.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Dreams {

    static final int PAGE = 10;

    /** Per group (1 식물·자연, 2 동물, 3 행동·감정, 4 사물·물건, 5 사람·신체, 6 기타): its categories, each with "title=interpretation" entries. */
    static final String[][][] DATA = {
        {{"꽃·나무", "꽃이 활짝 피는 꿈=하는 일이 무르익어 좋은 결실을 보게 됩니다.",
                "큰 나무에 오르는 꿈=지위가 오르고 윗사람의 도움을 받게 됩니다.",
                "나무를 심는 꿈=새로 시작한 일이 오래도록 뿌리를 내립니다."},
            {"하늘·물", "맑은 물을 마시는 꿈=몸과 마음이 맑아지고 건강이 좋아집니다.",
                "해가 떠오르는 꿈=새로운 기회가 찾아오고 이름이 알려집니다.",
                "비를 맞는 꿈=묵은 걱정이 씻겨 나가고 마음이 가벼워집니다."}},
        {{"뱀·용", "뱀이 몸을 감는 꿈=귀한 인연이 가까이 다가옵니다.",
                "용이 하늘로 오르는 꿈=큰 뜻을 이루고 크게 성공합니다.",
                "흰 뱀을 보는 꿈=뜻밖의 재물이 들어옵니다.",
                "뱀을 잡는 꿈=어려운 일을 스스로 이겨 냅니다."},
            {"집짐승", "돼지가 집에 들어오는 꿈=재물이 들어오고 살림이 넉넉해집니다.",
                "개가 짖는 꿈=주변에서 다툼이 생기니 말을 아끼십시오.",
                "소를 끌고 오는 꿈=꾸준한 노력으로 재산을 모읍니다.",
                "고양이를 안는 꿈=가까운 사람과 정이 깊어집니다."},
            {"새·물고기", "새가 날아드는 꿈=반가운 소식이 들려옵니다.",
                "물고기를 잡는 꿈=노력한 만큼 소득이 생깁니다.",
                "잉어가 뛰어오르는 꿈=시험이나 승진에 좋은 결과가 있습니다."}},
        {{"행동", "하늘을 나는 꿈=답답하던 일이 풀리고 뜻이 높아집니다.",
                "물에 빠지는 꿈=일에 깊이 빠져들게 되니 쉬어 가십시오.",
                "쫓기는 꿈=미뤄 둔 일이 마음을 누르고 있습니다."},
            {"감정", "크게 웃는 꿈=오히려 작은 일에 마음이 상할 수 있습니다.",
                "슬피 우는 꿈=응어리가 풀리고 기쁜 일이 생깁니다."}},
        {{"돈·보석", "돈을 줍는 꿈=작은 행운이 찾아옵니다.",
                "금반지를 받는 꿈=약속이나 혼담이 이루어집니다."},
            {"집·탈것", "새 집으로 이사하는 꿈=생활에 새로운 변화가 찾아옵니다.",
                "차를 타고 달리는 꿈=일이 빠르게 진행됩니다."}},
        {{"사람", "돌아가신 조상을 만나는 꿈=집안에 도움이 될 소식이 옵니다.",
                "아기를 안는 꿈=새로운 일이나 재물이 생깁니다.",
                "연예인을 만나는 꿈=주목받을 일이 생깁니다."},
            {"신체", "이가 빠지는 꿈=가까운 사람의 건강을 살피십시오.",
                "머리카락을 자르는 꿈=묵은 일을 정리하고 새로 시작합니다."}},
        {{"기타", "불이 나는 꿈=일이 크게 번성합니다.",
                "시험을 보는 꿈=평가를 앞두고 마음이 쓰이고 있습니다."}},
    };

    /** One row of the dream tree: a category (gr_ref 0) or an entry (gr_ref its category's idx). */
    static final class Row {
        final int idx, grIdx, grRef;
        final String title, text;

        Row(int idx, int grIdx, int grRef, String title, String text) {
            this.idx = idx;
            this.grIdx = grIdx;
            this.grRef = grRef;
            this.title = title;
            this.text = text;
        }
    }

    static final List<Row> CATEGORIES = new ArrayList<>(), ENTRIES = new ArrayList<>();

    static {
        int entry = 1000;
        for (int g = 0; g < DATA.length; g++) {
            for (int c = 0; c < DATA[g].length; c++) {
                int cat = 100 + 10 * g + c;
                CATEGORIES.add(new Row(cat, g + 1, 0, DATA[g][c][0], ""));
                for (String e : Arrays.copyOfRange(DATA[g][c], 1, DATA[g][c].length)) {
                    String[] te = e.split("=", 2);
                    ENTRIES.add(new Row(entry++, g + 1, cat, te[0], te[1]));
                }
            }
        }
    }

    static void register() {
        StandIn.route("/mapp/dream.asp", Dreams::dream);
    }

    /** dream.asp: deep 1 and 2 a plain page of rows, deep 100 the entry's interpretation (encrypted). */
    static StandIn.Reply dream(StandIn.Request r) {
        int deep = StandIn.number(r.get("deep")), idx = StandIn.number(r.get("idx"));
        if (deep == 100) {
            StandIn.Member m = r.member();
            if (m == null) return StandIn.text("");
            for (Row e : ENTRIES) {
                if (e.idx == idx) return m.enc("code", "0000", "desc", e.title, "data1", e.text);
            }
            return m.enc("code", "9002", "desc", "해몽 내용을 찾을 수 없습니다.");
        }
        List<Row> rows = new ArrayList<>();
        String[] words = r.get("dreamtxt").trim().split("\\s+");
        if (deep == 1) {
            for (Row c : CATEGORIES) {
                if (c.grIdx == StandIn.number(r.get("gr_idx"))) rows.add(c);
            }
        } else if (deep == 2) {
            for (Row e : ENTRIES) {
                boolean all = true;
                for (String w : words) all &= e.title.contains(w);
                if (words[0].isEmpty() ? e.grRef == idx : all) rows.add(e);
            }
        }
        int tpg = (rows.size() + PAGE - 1) / PAGE, cpg = Math.max(1, StandIn.number(r.get("pg")));
        List<Object> results = new ArrayList<>();
        for (Row row : rows.subList(Math.min(rows.size(), (cpg - 1) * PAGE), Math.min(rows.size(), cpg * PAGE))) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("idx", row.idx);
            o.put("gr_idx", row.grIdx);
            o.put("gr_ref", row.grRef);
            o.put("title", row.title);
            results.add(o);
        }
        return StandIn.json("cnt", rows.size(), "cpg", cpg, "tpg", tpg, "results", results);
    }

}
