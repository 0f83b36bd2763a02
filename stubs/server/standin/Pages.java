/*
 * Part of the server stand-in: the plain pages of the settings screen (notices, help) and the ARS consult
 * page, built as HTML.
 */
package standin;

final class Pages {

    /** Notices: days before today, title, text. */
    static final String[][] NOTICES = {
        {"3", "꿈해몽 서비스 안내", "상단 검색창에 꿈 내용을 입력하면 꿈해몽을 볼 수 있습니다."},
        {"10", "오늘의 운세 알림 안내", "설정의 알림 탭에서 매일 받을 알림 시간을 정할 수 있습니다."},
        {"30", "운세방 이용 안내", "포인트로 원하는 운세를 보고 지난 결과를 다시 볼 수 있습니다."},
    };

    /** Help: question, answer ("%s" is the member's fortune number). */
    static final String[][] HELP = {
        {"포인트는 어떻게 충전하나요?", "하단 메뉴의 포인트 충전에서 충전할 수 있습니다."},
        {"운세번호는 무엇인가요?", "친구에게 알려 주면 함께 포인트를 받는 번호입니다. 회원님의 운세번호는 %s 입니다."},
        {"알림이 오지 않아요.", "설정의 알림 탭에서 알림이 설정되어 있는지와 알림 시간을 확인해 주세요."},
    };

    /** ARS counsellors: name, field, line. */
    static final String[][] COUNSELLORS = {
        {"청명", "사주·궁합", "0600000101"},
        {"해월", "신년운세·택일", "0600000102"},
        {"묘음", "타로·연애", "0600000103"},
    };

    static void register() {
        StandIn.route("/mapp/notice/nlist.asp", Pages::notices);
        StandIn.route("/mapp/help/hlist.asp", Pages::help);
        StandIn.route("/ars/arslist_app.asp", Pages::ars);
    }

    static StandIn.Reply notices(StandIn.Request r) {
        if (r.member() == null) return page("공지사항", "<p>회원 정보를 확인할 수 없습니다.</p>");
        StringBuilder b = new StringBuilder("<ul>");
        for (String[] n : NOTICES) {
            String day = StandIn.day(-Integer.parseInt(n[0]));
            b.append("<li><b>").append(n[1]).append("</b> <small>").append(day, 0, 4).append('.')
                    .append(day, 4, 6).append('.').append(day, 6, 8).append("</small><p>").append(n[2]).append("</p></li>");
        }
        return page("공지사항", b.append("</ul>").toString());
    }

    static StandIn.Reply help(StandIn.Request r) {
        StandIn.Member m = r.member();
        if (m == null) return page("도움말", "<p>회원 정보를 확인할 수 없습니다.</p>");
        StringBuilder b = new StringBuilder("<dl>");
        for (String[] h : HELP) {
            b.append("<dt>Q. ").append(h[0]).append("</dt><dd>A. ").append(String.format(h[1], m.fno)).append("</dd>");
        }
        return page("도움말", b.append("</dl>").toString());
    }

    static StandIn.Reply ars(StandIn.Request r) {
        StringBuilder b = new StringBuilder("<ul>");
        for (String[] c : COUNSELLORS) {
            b.append("<li>").append(c[0]).append(" 선생님 (").append(c[1]).append(") <a href=\"tel:").append(c[2])
                    .append("\">전화 상담</a></li>");
        }
        return page("ARS 상담", b.append("</ul>").toString());
    }

    static StandIn.Reply page(String title, String body) {
        return StandIn.html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>");
    }
}
