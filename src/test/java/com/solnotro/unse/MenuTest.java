/*
 * Tests the fortune menu MainSub, the package screen MainPack and the result page WebActivity for
 * a signed-in member. Rows are found by item code: codes reads the Item codes from the activity's
 * list, row waits until a code appears and builds its view through the adapter, and tapRow clicks
 * it and waits for a new dialog or started activity. find walks the view tree for a view of a
 * given class and text, and color maps a TextView's color to yellow or white so that tab selection
 * can be compared. Balances are checked with points and the other helpers imported from
 * MainScreenTest.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnotro.unse.adapter.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The fortune menu (MainSub), the package (MainPack) and the result page (WebActivity). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    static ListView list(Activity a) {
        // MainPack keeps its items in pack_lvList; every other activity here uses sm_lvList.
        return a.findViewById(a instanceof MainPack ? R.id.pack_lvList : R.id.sm_lvList);
    }

    /** The codes of the items the list shows. */
    static List<Integer> codes(Activity a) {
        List<Integer> codes = new ArrayList<>();
        // A list with no adapter yet gives an empty result, so waits on codes can start before
        // loading is done.
        for (int i = 0; list(a).getAdapter() != null && i < list(a).getAdapter().getCount(); i++) {
            codes.add(((Item) list(a).getAdapter().getItem(i)).getCode());
        }
        return codes;
    }

    /** The row of this code, once the list shows it. */
    static View row(Activity a, int code) {
        Phone.waitFor(() -> codes(a).contains(code));
        int pos = codes(a).indexOf(code);
        // getView with no recycled view builds a new row, so views found in it can be clicked even
        // when the ListView has not laid it out.
        return list(a).getAdapter().getView(pos, null, list(a));
    }

    /** Taps the row of this code and waits for the dialog or screen that the tap brings. */
    static void tapRow(Activity a, int code) {
        View row = row(a, code);
        Dialog before = getLatestDialog();
        int pos = codes(a).indexOf(code);
        list(a).performItemClick(row, pos, pos);
        // Done once the latest dialog changes or an activity is waiting; peek leaves the intent in
        // place for started to read.
        Phone.waitFor(() -> getLatestDialog() != before || shadowOf(a).peekNextStartedActivity() != null);
    }

    /** The first view under root of this class that shows this text (null: any text). */
    static <T extends View> T find(View root, Class<T> cls, String text) {
        // Depth-first, the parent before its children, returning the first match in child order.
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return cls.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T v = find(((ViewGroup) root).getChildAt(i), cls, text);
            if (v != null) return v;
        }
        return null;
    }

    static int color(TextView v) {
        // Any color other than yellow counts as white.
        return v.getCurrentTextColor() == v.getResources().getColor(R.color.yellow) ? R.color.yellow : R.color.white;
    }

    @Test
    public void categoriesOptionsAndSubTabsListTheirItems() throws Exception {
        MainActivity main = member();
        int[] tabs = {R.id.ivTopMenu1, R.id.ivTopMenu2, R.id.ivTopMenu3, R.id.ivTopMenu4, R.id.ivTopMenu5, R.id.ivTopMenu6};
        for (int stm = 1; stm <= 6; stm++) { // by code: 1xxx today, 6-7xxx new year, 2xxx, 3xxx, 5xxx tarot, 4xxx
            main.findViewById(tabs[stm - 1]).performClick();
            MainSub sub = open(main, MainSub.class);
            Phone.waitFor(() -> !codes(sub).isEmpty());
            // code / 1000 picks the expected menu from this table: 6012 / 1000 = 6 gives menu 2,
            // and a 4xxx code gives menu 6.
            for (int code : codes(sub)) assertEquals(new int[] {0, 1, 3, 4, 6, 5, 2, 2}[code / 1000], stm);
            // The sm_ivTitle4 option is hidden only on menus 1 and 6.
            assertEquals(stm == 1 || stm == 6 ? View.GONE : View.VISIBLE, sub.findViewById(R.id.sm_ivTitle4).getVisibility());
        }

        main.findViewById(R.id.ivTopMenu1).performClick();
        MainSub today = open(main, MainSub.class);
        ImageView icon = row(today, 1018).findViewById(R.id.sm_ivIcon);
        Phone.waitFor(() -> icon.getDrawable() != null); // the icon from the stand-in
        TextView tab1 = today.findViewById(R.id.tv_subTab1), tab2 = today.findViewById(R.id.tv_subTab2);
        // The first sub-tab starts selected, in yellow.
        assertEquals(R.color.yellow, color(tab1));
        today.findViewById(R.id.layout_subTab2).performClick();
        // Sub-tab 2 lists exactly 1008 and 1020 and takes the yellow color from tab 1.
        Phone.waitFor(() -> codes(today).equals(List.of(1008, 1020)));
        assertEquals(R.color.white, color(tab1));
        assertEquals(R.color.yellow, color(tab2));
        today.findViewById(R.id.sm_ivTitle3).performClick(); // free ones only
        Phone.waitFor(() -> codes(today).equals(List.of(1008)));
        today.findViewById(R.id.layout_subTab1).performClick();
        // 1018, listed before the free-only filter was pressed, is gone, so the filter stays on
        // across the sub-tab change.
        Phone.waitFor(() -> codes(today).contains(1001));
        assertTrue(codes(today).toString(), !codes(today).contains(1018) && !codes(today).contains(1008));

        main.findViewById(R.id.ivTopMenu2).performClick();
        MainSub year = open(main, MainSub.class);
        year.findViewById(R.id.sm_ivOpt4).performClick(); // packages
        // Option 4 lists the four packages in this order.
        Phone.waitFor(() -> codes(year).equals(List.of(7011, 6011, 6001, 7038)));
        year.findViewById(R.id.sm_ivOpt5).performClick(); // newest first
        // Option 5 sorts newest first: ten rows starting with 7039.
        Phone.waitFor(() -> codes(year).size() == 10 && codes(year).get(0) == 7039);
        row(year, 6012).findViewById(R.id.sm_ivBtnAll).performClick(); // the row's package
        // The package button on 6012 opens MainPack for 6011, the package that lists 6012 and
        // 6013.
        assertEquals(6011, started(year, MainPack.class).getIntExtra("cd", 0));
    }

    @Test
    public void packageListsItsItemsBuysAllAndShowsTheSample() throws Exception {
        MainActivity main = member();
        main.findViewById(R.id.ivTopMenu2).performClick();
        MainSub sub = open(main, MainSub.class);
        row(sub, 6011).findViewById(R.id.sm_ivBtnAll).performClick();
        MainPack pack = open(sub, MainPack.class);
        Phone.waitFor(() -> codes(pack).equals(List.of(6012, 6013)));
        assertEquals("전통 토정비결 패키지", ((TextView) pack.findViewById(R.id.pack_tvTitle)).getText().toString());
        // The package price; buying below leaves 1010 - 900 = 110 points.
        assertEquals("900", ((TextView) pack.findViewById(R.id.pack_tvPay)).getText().toString());

        Dialog ask = dialogAfter(pack.findViewById(R.id.pack_ivBtnAll)::performClick);
        assertEquals("900포인트가 차감됩니다.\n이용하시겠습니까?", text(ask, R.id.pop_tvMsg));
        // Confirms the purchase dialog and takes the intent that the purchase started.
        Intent all = BuyTest.confirm(ask, pack);
        assertEquals(6011, all.getIntExtra("mcode", 0));
        assertEquals(110, points());
        assertTrue(page(all).contains("<h1>전통 토정비결 패키지</h1>"));

        pack.findViewById(R.id.pack_ivBtnSample).performClick();
        WebActivity sample = open(pack, WebActivity.class);
        assertTrue(page(sample.getIntent()).contains("<h1>[샘플] 전통 토정비결 패키지</h1>"));
        // The sample page answers the like button with the msg_sample toast instead of a like.
        assertEquals(sample.getString(R.string.msg_sample), toastAfter(sample.findViewById(R.id.ivBottom2)::performClick));
    }

    @Test
    public void resultPageLikesMailsAndItsBottomButtons() throws Exception {
        MainActivity main = member();
        main.findViewById(R.id.main_ivToday1).performClick();
        WebActivity web = open(main, WebActivity.class);
        // The first like of the day adds 100, so 1010 becomes 1110; a second like only toasts and
        // adds nothing.
        Dialog liked = dialogAfter(web.findViewById(R.id.ivBottom2)::performClick);
        assertEquals("좋아요! 100포인트가 적립되었습니다.", text(liked, R.id.pop_tvMsg));
        assertEquals(1110, points());
        assertEquals("오늘은 이미 좋아요를 누르셨습니다.", toastAfter(web.findViewById(R.id.ivBottom2)::performClick));
        assertEquals(1110, points());

        web.findViewById(R.id.ivBottom3).performClick();
        Dialog mail = getLatestDialog();
        // Fills the first EditText in the mail dialog, since a null text matches any.
        find(mail.getWindow().getDecorView(), EditText.class, null).setText("gildong@example.com");
        assertEquals("gildong@example.com 으로 결과를 보냈습니다.", toastAfter(mail.findViewById(R.id.pop_layoutBtn1)::performClick));
        web.findViewById(R.id.ivBottom3).performClick(); // the address is kept
        assertEquals("gildong@example.com",
                find(getLatestDialog().getWindow().getDecorView(), EditText.class, null).getText().toString());

        assertEquals("친구추천 서비스는 준비중입니다.", toastAfter(web.findViewById(R.id.ivBottom4)::performClick));
        web.findViewById(R.id.ivBottom1).performClick();
        started(web, UserList.class);
        web.findViewById(R.id.ivBottom5).performClick();
        assertEquals(5, started(web, SetList.class).getIntExtra("stb", 0));

        WebView page = web.findViewById(R.id.webkit);
        assertTrue(Phone.confirmCancelledOnBack(page));
        // With checkActivities on, starting an activity that nothing resolves throws, as on a
        // phone without a dialer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:0212345678")); // no phone app: the page stays
        // A failed load must show err_page and finish WebActivity.
        assertEquals(web.getString(R.string.err_page), toastAfter(() -> // no server answers there
                web.new WebAsyncTask(web, new HashMap<>()).execute("https://www.service.example:1/mapp/view/r_1001.asp")));
        assertTrue(web.isFinishing());
    }
}
