/*
 * Checks the UserList tabs of signed-in members: the balance drawn as digit images with its charge
 * history, the replay list of paid results, and the inquiry page. Each test starts a member with
 * Phone.memberStart, opens UserList through tab, and waits with loaded until the rows of a page
 * have arrived. more presses the list's footer to fetch the next page, and footer reads that
 * footer's text. Paid results are made by posting to the service with values built by
 * Common.setFortune82 from the stored config.
 */
package com.solnotro.unse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solnotro.unse.util.AppStorage;
import com.solnotro.unse.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Jobs 11 and 12: point history (UserList tab 1), replays (tab 2) and the 1:1 inquiry (tab 3). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void pointHistoryDrawsTheBalanceAndListsTheCharges() throws Exception {
        UserList list = tab(UsersTest.main(Phone.memberStart(Phone.newNumber(), "윤서준", 1)).get(), R.id.tab_layoutTab2);
        LinearLayout digits = list.findViewById(R.id.use_layoutPoint);
        // One image for each digit of the balance plus one for the suffix; the leftmost must come
        // from use_no_1 because the balance starts with 1.
        assertEquals(5, digits.getChildCount()); // 1010 and "p"
        assertEquals(R.mipmap.use_no_1, shadowOf(((ImageView) digits.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // Two rows, the 1000-point first visit and the 10-point attendance, with the newer
        // attendance charge as row 0.
        ListView rows = loaded(list, R.id.lvPaylist, 2);
        // Row titles carry the charge date in this pattern, and both charges happen during the
        // test, so today's date is expected.
        String today = new SimpleDateFormat("yyyy년 MM월 dd일").format(new Date());
        assertEquals("[충전] " + today, UsersTest.rowText(list, R.id.lvPaylist, 0, R.id.tvPL_title1));
        assertEquals("출석 10P", UsersTest.rowText(list, R.id.lvPaylist, 0, R.id.tvPL_title2));
        assertEquals("첫 방문 1000P", UsersTest.rowText(list, R.id.lvPaylist, 1, R.id.tvPL_title2));
        assertEquals(0, rows.getFooterViewsCount()); // one page: no "more"
    }

    @Test
    public void replaysShowTheEmptyStateWithoutPaidResults() throws Exception {
        UserList list = tab(UsersTest.main(Phone.memberStart(Phone.newNumber(), "강하린", 2)).get(), R.id.tab_layoutTab3);
        ListView rows = list.findViewById(R.id.lvReviewlist);
        // Waits on the footer text, because the empty-state message is shown in the footer and not
        // as a row.
        Phone.waitFor(() -> "다시보기 내역이 없습니다.".equals(footer(rows)));
        assertEquals(1, rows.getAdapter().getCount()); // the footer alone
    }

    @Test
    public void paidResultsPageWithMoreAndOneReopensItsPage() throws Exception {
        MainActivity main = UsersTest.main(Phone.memberStart(Phone.newNumber(), "이도윤", 1)).get();
        ConfigItem c = UsersTest.db().getConfigItem();
        Common common = new Common(main);
        // ak is the domain with its dots swapped for # and =5518 appended, and info is the
        // member's birth data; both are passed through setFortune82 with the config's ek and ei.
        String ak = common.setFortune82(0, c.getEk(), c.getEi(), main.getString(R.string.domain).replace(".", "#") + "=5518");
        String info = common.setFortune82(0, c.getEk(), c.getEi(), "nm=이도윤&bd=19900101&bt=0930&bs=1&sx=1&wd=N");
        String pn = new AppStorage(main).getConfigPnEnc();
        // The like raises the balance so that the eleven 100-point uses below can be paid: 1110 -
        // 1100 leaves 10.
        Phone.post("https://www.service.example/mapp/okhit.asp", "pn", pn, "ak", ak, "c", "2041"); // +100: 1110 points
        for (int i = 0; i < 11; i++) { // 11 x 100 of them
            Phone.post("https://www.service.example/mapp/point/pcheck.asp", "pn", pn,
                    "ak", ak, "info", info, "it", "재물을 부르는 습관", "ic", "2041", "ip", "100");
        }

        UserList list = tab(main, R.id.tab_layoutTab3);
        // The first page holds ten rows and a more footer; pressing it must bring in the eleventh.
        more(loaded(list, R.id.lvReviewlist, 10));
        loaded(list, R.id.lvReviewlist, 11);
        assertEquals("[사용]재물을 부르는 습관(100p)", UsersTest.rowText(list, R.id.lvReviewlist, 0, R.id.review_tvTitle2));
        // A result bought during the test shows seven days left.
        assertEquals("7일 남았습니다.", UsersTest.rowText(list, R.id.lvReviewlist, 0, R.id.review_tvPeriod));
        // The replay button reopens the result in WebActivity with its menu code and a positive
        // rno, and the page must load with content.
        UsersTest.rowView(list, R.id.lvReviewlist, 0, R.id.review_ivBtnReview).performClick();
        Intent again = shadowOf(list).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(2041, again.getIntExtra("mcode", 0));
        assertTrue(again.getIntExtra("rno", 0) > 0);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, again).setup().get();
        assertTrue(UsersTest.page(page, R.id.webkit, "").length() > 0);

        // Back on the point history, which now pages as well: ten rows, then more for the rest.
        list.findViewById(R.id.tab_layoutTab2).performClick();
        more(loaded(list, R.id.lvPaylist, 10));
        ListView uses = loaded(list, R.id.lvPaylist, 14); // 11 uses, a like, attendance, first visit
        // All fourteen fit after one more, so no footer is left.
        assertEquals(0, uses.getFooterViewsCount());
        // Newest first: the last use is row 0, titled with its item name and price.
        assertTrue(UsersTest.rowText(list, R.id.lvPaylist, 0, R.id.tvPL_title1).startsWith("[사용] "));
        assertEquals("재물을 부르는 습관 100P", UsersTest.rowText(list, R.id.lvPaylist, 0, R.id.tvPL_title2));
    }

    @Test
    public void inquirySendsAQuestionListsItAndKeepsTheByteLimit() throws Exception {
        UserList list = tab(UsersTest.main(Phone.memberStart(Phone.newNumber(), "서지안", 2)).get(), R.id.tab_layoutTab4);
        // Waits for the inquiry page to show its empty message before anything is sent.
        UsersTest.page(list, R.id.wvAsk, "문의 내역이 없습니다.");
        assertTrue(Phone.confirmCancelledOnBack(list.findViewById(R.id.wvAsk)));
        // An empty question is refused with an alert and not sent.
        list.findViewById(R.id.ivAskConfirm).performClick();
        assertEquals("문의 내용을 입력해 주세요.", UsersTest.alertMessage());

        EditText ask = list.findViewById(R.id.etAsk);
        ask.setText("포인트 <내역> 문의");
        // The counter counts two bytes for each Hangul syllable and one for each ASCII character:
        // seven syllables and four ASCII characters give 18.
        assertEquals("18/1000", UsersTest.text(list, R.id.tvAskLetter));
        list.findViewById(R.id.ivAskConfirm).performClick();
        String page = UsersTest.page(list, R.id.wvAsk, "문의가 등록되었습니다.");
        // The listed question must show < and > escaped as HTML entities.
        assertTrue(page.contains("포인트 &lt;내역&gt; 문의"));
        // Sending clears the input.
        assertEquals("", ask.getText().toString());

        String full = "가".repeat(500); // 1000 bytes
        ask.setText(full);
        // One more syllable would make 1002 bytes, which is over the limit.
        ask.append("나");
        assertEquals(full, ask.getText().toString()); // the character just typed is the one dropped
        assertEquals("1000바이트까지 입력하실 수 있습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("1000/1000", UsersTest.text(list, R.id.tvAskLetter));
    }

    /** Opens the user list from the main screen and picks a tab. */
    static UserList tab(MainActivity main, int tab) {
        UserList list = UsersTest.openUserList(main);
        list.findViewById(tab).performClick();
        return list;
    }

    /** Waits until the list holds this many rows and its page has come (the footer gone or showing "more"). */
    static ListView loaded(UserList list, int id, int rows) {
        ListView lv = list.findViewById(id);
        // Leaves the footer out of the row count, and treats the 불러오는중 footer text as a page still
        // loading. A page is done once the count matches and that text has gone.
        Phone.waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == rows && !"불러오는중".equals(footer(lv)));
        return lv;
    }

    /** Presses the list's "more" footer. */
    static void more(ListView lv) {
        assertEquals("더보기", footer(lv));
        lv.findViewById(R.id.llFooterMore).performClick();
    }

    /**
     * Returns the footer's text, or null when the list has no footer view. populateItems has
     * Robolectric lay out the rows so that findViewById can reach the footer.
     */
    static String footer(ListView lv) {
        shadowOf(lv).populateItems();
        android.widget.TextView t = lv.findViewById(R.id.tvfootermore);
        return t == null ? null : t.getText().toString();
    }
}
