/*
 * Runs paid readings end to end: the charge dialog from the main screen's best items, the balance
 * after the charge, the result page fetched from the WebActivity intent, the replay offer once a
 * result exists, and the shop when points run short. It also covers a charge the server refuses
 * when the local balance is out of date, and the Tarot draw, including how the picked cards and
 * their directions reach the page. Each test starts a new member through MainScreenTest.member.
 * confirm is the shared step: it presses the dialog's first button and waits for the result page's
 * intent.
 */
package com.solnotro.unse;

import static com.solnotro.unse.MainScreenTest.dialogAfter;
import static com.solnotro.unse.MainScreenTest.member;
import static com.solnotro.unse.MainScreenTest.open;
import static com.solnotro.unse.MainScreenTest.page;
import static com.solnotro.unse.MainScreenTest.points;
import static com.solnotro.unse.MainScreenTest.started;
import static com.solnotro.unse.MainScreenTest.text;
import static com.solnotro.unse.MainScreenTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.androidquery.util.Constants;
import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.util.AppStorage;
import com.solnotro.unse.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Buying a reading: the review check, the point charge or the point shop, the replay, and Tarot. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    /** Confirms the charge dialog and returns the result page it opens. */
    static Intent confirm(Dialog ask, Activity from) {
        ask.findViewById(R.id.pop_layoutBtn1).performClick();
        // The charge is a network request, so the result page starts only after it returns.
        Phone.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return started(from, WebActivity.class);
    }

    @Test
    public void bestItemIsChargedOpensItsPageAndIsThenReplayed() throws Exception {
        MainActivity main = member();
        main.findViewById(R.id.ivBestitem21).performClick(); // free: opens at once
        // The free item opens with no dialog, carrying mcode 6002.
        assertEquals(6002, started(main, WebActivity.class).getIntExtra("mcode", 0));

        Dialog ask = dialogAfter(main.findViewById(R.id.ivBestitem12)::performClick);
        assertEquals("500포인트가 차감됩니다.\n이용하시겠습니까?", text(ask, R.id.pop_tvMsg));
        Intent result = confirm(ask, main);
        assertEquals(6012, result.getIntExtra("mcode", 0));
        // 1,010 points minus the 500 charged leaves 510.
        assertEquals(510, points());
        String html = page(result);
        // The page holds the reading's title and the member's name, birth date and sex as given at
        // sign-in.
        assertTrue(html, html.contains("<h1>전통 토정비결 일년총운</h1>") && html.contains("홍길동님 1990.01.01 남"));

        Dialog replay = dialogAfter(main.findViewById(R.id.ivBestitem12)::performClick); // a result exists now
        assertEquals("다시보기", text(replay, R.id.pop_tvBtn1));
        Intent again = confirm(replay, main);
        // The replay intent carries the stored result's rno.
        assertTrue(again.getIntExtra("rno", 0) > 0);
        assertEquals(html, page(again)); // review.asp rebuilds the same page
        // Replaying charges nothing, so the balance stays at 510.
        assertEquals(510, points());
    }

    @Test
    public void shortBalanceSendsToTheShopAndTheStandInRefusesACharge() throws Exception {
        MainActivity main = member();
        Dialog shop = dialogAfter(main.findViewById(R.id.ivBestitem11)::performClick); // 4,800 points of 1,010
        assertEquals("포인트가 부족합니다.\n포인트 충전을 하시겠습니까?", text(shop, R.id.pop_tvMsg));
        // The first button of the shortfall dialog opens AddList.
        shop.findViewById(R.id.pop_layoutBtn1).performClick();
        started(main, AddList.class);

        // the member spends 1,000 points on another phone; this one still shows 1,010
        DBAdapter db = new DBAdapter(main).open();
        ConfigItem c = db.getConfigItem();
        db.close();
        Common common = new Common(main);
        // Spends points on the server directly: the info field is encrypted with mode 0 and the
        // reply decrypted with mode 1, showing 1,010 − 1,000 = 10 left.
        String reply = Phone.post("https://www.service.example/mapp/point/pcheck.asp", "pn", new AppStorage(main).getConfigPnEnc(),
                "ic", "3006", "info", common.setFortune82(0, c.getEk(), c.getEi(), "nm=홍길동&bd=19900101"));
        assertTrue(common.setFortune82(1, c.getEk(), c.getEi(), reply).contains("\"p\":10"));

        // Locally 500 still looks affordable against the stale 1,010, so the dialog asks; the
        // server refuses the charge, shows a toast and starts nothing.
        Dialog ask = dialogAfter(main.findViewById(R.id.ivBestitem12)::performClick);
        assertEquals("포인트가 부족합니다.\n충전 후 이용해 주세요.", toastAfter(ask.findViewById(R.id.pop_layoutBtn1)::performClick));
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void tarotDrawSendsThePickedCardsAndIsOfferedAgain() throws Exception {
        MainActivity main = member();
        main.findViewById(R.id.ivTopMenu5).performClick();
        MainSub sub = open(main, MainSub.class);
        // Row 5045 is a three-card draw; mtype carries the number of cards.
        MenuTest.tapRow(sub, 5045); // three cards, 500 points
        Intent draw = started(sub, Tarot.class);
        assertEquals(3, draw.getIntExtra("mtype", 0));
        Tarot tarot = Robolectric.buildActivity(Tarot.class, draw).setup().get();
        tarot.findViewById(R.id.tarot_ivCard3).performClick();
        // Tapping an already picked card only shows a toast; it does not count as a second pick.
        assertEquals("선택한 카드입니다.", toastAfter(tarot.findViewById(R.id.tarot_ivCard3)::performClick));
        tarot.findViewById(R.id.tarot_ivCard7).performClick();
        Dialog ask = dialogAfter(tarot.findViewById(R.id.tarot_ivCard12)::performClick); // the third asks for the charge
        assertEquals("타로결과보기", text(ask, R.id.pop_tvBtn1));
        for (int id : new int[] {R.id.tarot_ivBack1, R.id.tarot_ivBack2, R.id.tarot_ivBack3}) {
            // Waits for the three picked cards' images before confirming.
            Phone.waitFor(() -> ((ImageView) tarot.findViewById(id)).getDrawable() != null); // the card images
        }
        Intent result = confirm(ask, tarot);
        assertEquals(510, points());
        Fortune82App app = (Fortune82App) tarot.getApplication();
        // Drops each value's first character, then splits on "|"; there is one part per picked
        // card.
        String[] cards = app.getV1().substring(1).split("\\|"), ups = app.getV2().substring(1).split("\\|");
        assertEquals(3, cards.length);
        String html = page(result);
        for (int i = 0; i < 3; i++) {
            // A direction of "1" must show as reversed (역) and anything else as upright (정), after
            // the card number and its name.
            String card = "<li>" + cards[i] + " [^<]+ \\(" + ("1".equals(ups[i]) ? "역" : "정") + "방향\\)</li>";
            assertTrue(html, Pattern.compile(card).matcher(html).find()); // the card, its name and direction
        }

        // Once a draw exists, the same row offers a new draw instead of a replay.
        MenuTest.tapRow(sub, 5045); // drawn before: a new draw is offered
        assertEquals("새로보기", text(getLatestDialog(), R.id.pop_tvBtn1));
        getLatestDialog().findViewById(R.id.pop_layoutBtn1).performClick();
        started(sub, Tarot.class);
    }

    @Test
    public void tarotDirectionsAreShuffledApartFromTheCards() throws Exception {
        Intent toMenu = new Intent(RuntimeEnvironment.getApplication(), MainSub.class).putExtra("stm", 5); // the top bar's tarot tab
        Phone.memberStart(Phone.newNumber(), "홍길동", 1);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Login and the main screen, not built here: the banner slides would hang the loop's setups
        }
        MainSub sub = Robolectric.buildActivity(MainSub.class, toMenu).setup().get();
        // The menu loads over the network, so it waits for row 5045 before tapping.
        Phone.waitFor(() -> MenuTest.codes(sub).contains(5045));
        MenuTest.tapRow(sub, 5045);
        Intent draw = started(sub, Tarot.class);
        // Each image URL looks like card_N_D.png. A pick counts when D differs from N % 2; for
        // example card_7_0 counts, since 7 % 2 = 1. Any count above zero over twenty picks shows
        // the direction is not derived from the card number.
        int apart = 0; // picked cards whose direction is not their number's parity, over ten draws
        for (int n = 0; n < 10; n++) {
            Tarot again = Robolectric.buildActivity(Tarot.class, draw).setup().get();
            again.findViewById(R.id.tarot_ivCard1).performClick();
            again.findViewById(R.id.tarot_ivCard2).performClick();
            for (int id : new int[] {R.id.tarot_ivBack1, R.id.tarot_ivBack2}) {
                String url = (String) again.findViewById(id).getTag(Constants.TAG_URL);
                Matcher m = Pattern.compile("card_(\\d+)_(\\d)\\.png").matcher(url);
                assertTrue(m.find());
                if (Integer.parseInt(m.group(1)) % 2 != Integer.parseInt(m.group(2))) apart++;
            }
        }
        assertTrue(apart > 0);
    }
}
