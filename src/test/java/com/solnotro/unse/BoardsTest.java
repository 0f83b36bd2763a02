/*
 * Drives the community board, the wish board and the fortune cookie list under Robolectric. It
 * checks paging of ten posts under a "더보기" footer, the byte cap on the input box, the nickname
 * popup before a member's first post, and hearts that count once per member. Each test signs a new
 * number in with Phone.memberStart, and switchTo clears the stored config so a second member can
 * sign in on the same device. Data from other members is seeded by post(), which sends the
 * signed-in member's encrypted number through Phone.post. Rows and the footer are read by building
 * adapter views; the footer is always the adapter's last position.
 */
package com.solnotro.unse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnotro.unse.adapter.BbsItem;
import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.util.AppStorage;
import com.solnotro.unse.util.Common;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The community board, the wish board and the fortune cookie, each used by one test only (boards start empty). */
@RunWith(RobolectricTestRunner.class)
public class BoardsTest {

    @Test
    public void boardAsksNicknameBeforeFirstPostAndTakesOneHeartPerMemberNeverOnOwnPost() throws Exception {
        // The nickname takes the number's tail from index 7, so it changes with each new number
        // and cannot clash with an earlier run's.
        String a = Phone.newNumber();
        BbsList board = open(main(Phone.memberStart(a, "김하나", 1)), R.id.ivUseBbs, BbsList.class);
        ListView lv = board.findViewById(R.id.bbs_lvList);
        // Waits until the first page has arrived; on an empty board the footer then carries the
        // empty message instead of the loading text.
        loaded(lv);
        assertEquals("내용이 없습니다.", footerText(lv));
        typePastLimit(board, R.id.bbs_etInput);

        ((EditText) board.findViewById(R.id.bbs_etInput)).setText("첫 글입니다");
        // Without a nickname, pressing 등록 opens the popup and posts nothing.
        board.findViewById(R.id.bbs_ivBtnInput).performClick(); // no nickname yet: the popup, no post
        Dialog backedOut = ShadowDialog.getLatestDialog();
        backedOut.onBackPressed(); // the back key closes it; 등록 asks again
        // Idling the main looper lets the dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backedOut.isShowing());
        board.findViewById(R.id.bbs_ivBtnInput).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Asking again builds a new popup rather than showing the closed one a second time.
        assertNotSame(backedOut, popup);
        assertTrue(popup.isShowing());
        nickname(popup, "하나" + a.substring(7));
        // The popup closes only once the nickname is accepted, so this wait also covers the server
        // round trip.
        Phone.waitFor(() -> !popup.isShowing());
        ((EditText) board.findViewById(R.id.bbs_etInput)).setText("  ");
        // Text made only of spaces counts as empty.
        board.findViewById(R.id.bbs_ivBtnInput).performClick(); // an empty post: an alert, no post
        assertEquals("입력 또는 요청이 올바르지 않습니다. 다시 확인해 주세요.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) board.findViewById(R.id.bbs_etInput)).setText("첫 글입니다");
        board.findViewById(R.id.bbs_ivBtnInput).performClick();
        Phone.waitFor(() -> bodies(lv).equals(List.of("첫 글입니다")));
        assertEquals("하나" + a.substring(7), text(row(lv, 0), R.id.bbs_tvNickname));
        // One post fits on one page, so the footer is removed entirely: there is no "more" row and
        // no empty message.
        assertEquals(0, lv.getFooterViewsCount()); // the only page: no "more"
        assertFalse(row(lv, 0).findViewById(R.id.bbs_layoutHeart).hasOnClickListeners()); // own post
        int id = ((BbsItem) lv.getAdapter().getItem(0)).getId();
        // A heart sent straight to the server for one's own post comes back with code 9006; the
        // reply is decrypted with the member's keys.
        assertEquals("9006", code(board, post("www.board-app.example", "bbshit.asp", "idx", "" + id)));

        // another member: a heart counts once; a second screen still showing no heart is refused
        MainActivity other = main(switchTo(Phone.newNumber(), "이두리", 2));
        // Both screens are opened before any heart is given, so each renders the post with zero
        // hearts and a clickable heart.
        BbsList stale = open(other, R.id.ivUseBbs, BbsList.class);
        BbsList fresh = open(other, R.id.ivUseBbs, BbsList.class);
        ListView staleList = stale.findViewById(R.id.bbs_lvList), freshList = fresh.findViewById(R.id.bbs_lvList);
        loaded(staleList);
        loaded(freshList);
        row(freshList, 0).findViewById(R.id.bbs_layoutHeart).performClick();
        Phone.waitFor(() -> text(row(freshList, 0), R.id.bbs_tvHit).equals("1"));
        // After the heart is counted, that row no longer takes clicks.
        assertFalse(row(freshList, 0).findViewById(R.id.bbs_layoutHeart).hasOnClickListeners());
        // The stale row still has its listener, so the request reaches the server; the refusal
        // shows as a toast and the count stays at 0.
        row(staleList, 0).findViewById(R.id.bbs_layoutHeart).performClick();
        Phone.waitFor(() -> "이미 공감한 글입니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(row(staleList, 0), R.id.bbs_tvHit));
    }

    @Test
    public void wishBoardPagesFiltersAndHeartsAndPostsOnTop() throws Exception {
        // The second member writes one wish and the first writes eleven, so the first member sees
        // twelve: ten on page one and two on page two.
        String b = Phone.newNumber(), a = Phone.newNumber();
        Phone.memberStart(b, "박세나", 2);
        post("www.service.example", "user_nick.asp", "nk", "세나" + b.substring(7));
        post("www.service.example", "hopeadd.asp", "bd", "세나의 소망");
        switchTo(a, "최하늘", 1);
        post("www.service.example", "user_nick.asp", "nk", "하늘" + a.substring(7));
        for (int i = 1; i <= 11; i++) post("www.service.example", "hopeadd.asp", "bd", "소망 " + i);
        // Starts the main screen through punse with the first member's stored sign-in, not through
        // memberStart.
        MainActivity main = main(Phone.startedMain(Robolectric.buildActivity(punse.class).setup().get()));

        HopeList wishes = open(main, R.id.main_ivHope, HopeList.class);
        ListView lv = wishes.findViewById(R.id.hope_lvList);
        // Sorting is newest first, so the last of the eleven, "소망 11", heads the list.
        loaded(lv); // newest first, ten a page
        assertEquals("더보기", footerText(lv));
        assertEquals(10, bodies(lv).size());
        assertEquals("소망 11", bodies(lv).get(0));
        typePastLimit(wishes, R.id.hope_etInput);
        footer(lv).findViewById(R.id.llFooterMore).performClick();
        loaded(lv);
        assertEquals(12, bodies(lv).size());
        assertEquals(0, lv.getFooterViewsCount());
        // Row 11 is the oldest post, the other member's wish written before the eleven. This is
        // the heart that makes it rank first by hearts and be the only entry in the filter at 257.
        row(lv, 11).findViewById(R.id.bbs_layoutHeart).performClick();
        Phone.waitFor(() -> text(row(lv, 11), R.id.bbs_tvHit).equals("1"));

        wishes.findViewById(R.id.hope_ivTitle2).performClick(); // most hearts first
        loaded(lv);
        assertEquals("세나의 소망", bodies(lv).get(0));
        assertEquals("더보기", footerText(lv));
        wishes.findViewById(R.id.hope_ivTitle4).performClick(); // the ones given a heart
        loaded(lv);
        assertEquals(List.of("세나의 소망"), bodies(lv));
        assertEquals(0, lv.getFooterViewsCount());
        // The second tab is clicked and the third at once; the wait proves the list ends on the
        // third tab's result: ten of the member's own eleven, without the other member's wish.
        wishes.findViewById(R.id.hope_ivTitle2).performClick(); // a quick change of mind: one's own
        wishes.findViewById(R.id.hope_ivTitle3).performClick();
        Phone.waitFor(() -> bodies(lv).size() == 10 && !bodies(lv).contains("세나의 소망"));
        // The member has eleven own posts, so one more page remains and the footer stays.
        assertEquals(1, lv.getFooterViewsCount());

        ((EditText) wishes.findViewById(R.id.hope_etInput)).setText("새 소망");
        // After a new post the list reloads with the post on top; twelve own posts still leave a
        // second page.
        wishes.findViewById(R.id.hope_ivBtnInput).performClick();
        Phone.waitFor(() -> bodies(lv).size() > 0 && bodies(lv).get(0).equals("새 소망"));
        assertEquals(1, lv.getFooterViewsCount());
        assertEquals("더보기", footerText(lv));
    }

    @Test
    public void cookieGivesTheDaysFortuneAndItsListTakesANicknameFirstPostAndPages() throws Exception {
        String b = Phone.newNumber(), a = Phone.newNumber();
        Phone.memberStart(b, "정다온", 2);
        // The second member's encrypted number is read before switching, so the loop at 306 can
        // post as that member later.
        String pnB = new AppStorage(RuntimeEnvironment.getApplication()).getConfigPnEnc();
        String held = "다온" + b.substring(7);
        // The second member takes this nickname first, so the first member's later attempt to use
        // it is refused.
        post("www.sample-host.example", "user_nick.asp", "nk", held);
        MainActivity main = main(switchTo(a, "한별", 1));

        ForkieList cookie = open(main, R.id.main_ivCookie, ForkieList.class);
        ListView lv = cookie.findViewById(R.id.forkie_lvList);
        loaded(lv);
        assertEquals("내용이 없습니다.", footerText(lv));
        // The post box stays hidden until the cookie is opened.
        assertEquals(View.GONE, cookie.findViewById(R.id.forkie_layoutInput).getVisibility());
        cookie.findViewById(R.id.forkie_ivForkie).performClick();
        Phone.waitFor(() -> cookie.findViewById(R.id.forkie_layoutResult).getVisibility() == View.VISIBLE);
        String fortune = text(cookie.getWindow().getDecorView(), R.id.forkie_tvResult);
        assertNotEquals("", fortune);
        assertEquals(View.VISIBLE, cookie.findViewById(R.id.forkie_layoutInput).getVisibility());
        typePastLimit(cookie, R.id.forkie_etInput);

        ((EditText) cookie.findViewById(R.id.forkie_etInput)).setText("좋은 하루!");
        cookie.findViewById(R.id.forkie_ivBtnInput).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // The server refuses the nickname with a toast, and the popup stays open for another try.
        nickname(popup, held); // another member's nickname: refused, the popup stays
        Phone.waitFor(() -> "이미 사용 중인 닉네임입니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(popup.isShowing());
        nickname(popup, "별" + a.substring(7));
        Phone.waitFor(() -> !popup.isShowing());
        // With a nickname set, the same button now posts directly.
        cookie.findViewById(R.id.forkie_ivBtnInput).performClick();
        Phone.waitFor(() -> bodies(lv).equals(List.of("좋은 하루!")));
        assertEquals(0, lv.getFooterViewsCount());

        // Ten posts from the other member plus the two below give twelve: the newest ten on page
        // one, with the first post, "좋은 하루!", landing last at position 11 on page two.
        for (int i = 1; i <= 10; i++) {
            Phone.post("https://www.sample-host.example/mapp/forkieadd.asp", "pn", pnB, "ak", "", "bd", "말 " + i);
        }
        ((EditText) cookie.findViewById(R.id.forkie_etInput)).setText("또 왔어요");
        cookie.findViewById(R.id.forkie_ivBtnInput).performClick();
        Phone.waitFor(() -> bodies(lv).size() > 0 && bodies(lv).get(0).equals("또 왔어요"));
        assertEquals(10, bodies(lv).size());
        assertEquals("더보기", footerText(lv));
        footer(lv).findViewById(R.id.llFooterMore).performClick();
        loaded(lv);
        assertEquals(12, bodies(lv).size());
        assertEquals("좋은 하루!", bodies(lv).get(11));
        assertEquals(0, lv.getFooterViewsCount());

        // Reopening the cookie for the same member on the same day must give the same fortune
        // text.
        ForkieList again = open(main, R.id.main_ivCookie, ForkieList.class); // same member, same day
        again.findViewById(R.id.forkie_ivForkie).performClick();
        Phone.waitFor(() -> again.findViewById(R.id.forkie_layoutResult).getVisibility() == View.VISIBLE);
        assertEquals(fortune, text(again.getWindow().getDecorView(), R.id.forkie_tvResult));
    }

    /** Another member on this phone: the stored number cleared, then signed in with that number. */
    private static Intent switchTo(String number, String name, int sex) throws Exception {
        // Empties the stored config values first, so memberStart signs the new number in rather
        // than reusing the stored one.
        new AppStorage(RuntimeEnvironment.getApplication()).setConfigData("", "", "");
        return Phone.memberStart(number, name, sex);
    }

    /**
     * Builds MainActivity from the intent that memberStart returns.
     */
    private static MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Clicks the view and builds the screen it starts. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        Intent next;
        // Skips other activities started along the way until the requested screen's intent
        // appears; assertNotNull fails if none was started.
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && !screen.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Types 79 bytes and then a Hangul syllable (2 bytes): the syllable just typed is the one taken off. */
    private static void typePastLimit(Activity screen, int inputId) {
        EditText input = screen.findViewById(inputId);
        String bytes79 = "a".repeat(79);
        input.setText(bytes79);
        // 79 + 2 = 81 bytes passes the cap, and the assert shows the input was put back to the 79
        // letters.
        input.getText().append("가");
        assertEquals(bytes79, input.getText().toString());
        // Clears the box so later typing starts empty.
        input.setText("");
    }

    private static void nickname(Dialog popup, String nick) {
        ((EditText) popup.findViewById(R.id.popn_etNickname)).setText(nick);
        // The popup's first button submits the nickname.
        popup.findViewById(R.id.popn_layoutBtn1).performClick();
    }

    /** Waits for the list's page: the footer shows the result or is gone. */
    private static void loaded(ListView lv) {
        // The list counts as loaded once the footer is gone or no longer shows the loading text
        // "불러오는중".
        Phone.waitFor(() -> lv.getFooterViewsCount() == 0 || !"불러오는중".equals(footerText(lv)));
    }

    private static View footer(ListView lv) {
        // Footer views sit after the data rows, so the last adapter position is the footer.
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    private static String footerText(ListView lv) {
        return text(footer(lv), R.id.tvfootermore);
    }

    private static View row(ListView lv, int i) {
        // A null convertView makes the adapter build a new view from its current data, so text and
        // listeners match the latest state.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** The posts' texts as the rows show them. */
    private static List<String> bodies(ListView lv) {
        List<String> out = new ArrayList<>();
        // Subtracting the footer count keeps the footer row out of the post texts.
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            out.add(text(row(lv, i), R.id.bbs_tvBody));
        }
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A form post of the test's own as the signed-in member; returns the (encrypted) reply. */
    private static String post(String host, String page, String... keyValues) throws Exception {
        String pn = new AppStorage(RuntimeEnvironment.getApplication()).getConfigPnEnc();
        // Phone.post takes alternating keys and values: the member's encrypted number and an empty
        // ak first, then the caller's pairs.
        List<String> kv = new ArrayList<>(List.of("pn", pn, "ak", ""));
        kv.addAll(List.of(keyValues));
        return Phone.post("https://" + host + "/mapp/" + page, kv.toArray(new String[0]));
    }

    /** The code of an encrypted reply, decrypted with the signed-in member's keys as the app does. */
    private static String code(Activity screen, String reply) throws Exception {
        DBAdapter db = new DBAdapter(screen);
        db.open();
        ConfigItem c = db.getConfigItem();
        db.close();
        // setFortune82 with 1 decrypts here; BuyTest passes 0 to encrypt.
        return new JSONObject(new Common(screen).setFortune82(1, c.getEk(), c.getEi(), reply)).getString("code");
    }
}
