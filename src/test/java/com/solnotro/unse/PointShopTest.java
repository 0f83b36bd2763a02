package com.solnotro.unse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.util.AppStorage;
import com.solnotro.unse.util.Common;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class PointShopTest {

    @Test
    public void topBarPointsOpenTheShopWithBalanceTabsNumberAndLevels() throws Exception {
        AddList shop = openShop(Phone.memberStart(Phone.newNumber(), "홍길동", 1));
        ConfigItem config = config();

        String mp = String.valueOf(config.getMp());
        LinearLayout balance = shop.findViewById(R.id.use_layoutPoint);
        // The balance is one image per digit of mp plus a closing "p" image; for mp 2700 that is
        // four digit images and the "p", five children.
        assertEquals(mp.length() + 1, balance.getChildCount()); // the digits, then "p"
        for (int i = 0; i < mp.length(); i++) {
            assertEquals(mipmap(shop, "use_no_" + mp.charAt(i)), resOf(balance.getChildAt(i)));
        }
        assertEquals(R.mipmap.use_no_p, resOf(balance.getChildAt(mp.length())));

        // Tabs and sections pair by index: pressing tab t must leave section t visible and the
        // other three gone.
        int[] tabs = {R.id.tab_ivTabMenu1, R.id.tab_ivTabMenu2, R.id.tab_ivTabMenu3, R.id.tab_ivTabMenu4};
        int[] sections = {R.id.llAddMenu1, R.id.llAddMenu2, R.id.llAddMenu3, R.id.llAddMenu4};
        for (int t = 0; t < 4; t++) {
            shop.findViewById(tabs[t]).performClick();
            for (int s = 0; s < 4; s++) {
                assertEquals(s == t ? View.VISIBLE : View.GONE, shop.findViewById(sections[s]).getVisibility());
            }
        }

        JSONObject data = fnoData(config);
        assertEquals(config.getFno(), text(shop, R.id.ulist_tvFno1));
        // Up to three registrations are allowed and m5 counts those used, so an m5 of 1 shows 2
        // remaining.
        assertEquals("(" + (3 - data.getInt("m5")) + "회남음)", text(shop, R.id.add_tvFnoCount));
        // The levels in the data start at 0 while the image names start at 1, so an m3 of 0
        // expects force_level1.
        assertEquals(mipmap(shop, "force_level" + (data.getInt("m3") + 1)), resOf(shop.findViewById(R.id.add_ivAttend)));
        assertEquals(mipmap(shop, "force_level" + (data.getInt("m4") + 1)), resOf(shop.findViewById(R.id.add_ivPayback)));
    }

    @Test
    public void storeAnsweringUnpaidClosesTheShopAndLeavesTheBalance() throws Exception {
        AddList shop = openShop(Phone.memberStart(Phone.newNumber(), "홍길동", 1));
        int before = config().getMp();
        // "G" is the store billing branch, unlike the "D" that the next test writes to choose the
        // external page.
        assertEquals("G", config().getPt());

        charge(shop, R.id.add_ivBtn2, "2,700 포인트를 충전하시겠습니까?\n현금 2,500원 결제가 진행 됩니다.");
        Phone.waitFor(shop::isFinishing); // BILLING_UNAVAILABLE: the item query fails and the shop closes
        // No toast is expected here: the other failure branch would show one.
        assertEquals(null, ShadowToast.getTextOfLatestToast()); // not the disconnected branch, which tells
        assertEquals(before, config().getMp());
        assertEquals(before, pointsOnStandIn());
    }

    @Test
    public void paymentPageUnpaidClosesNothingAndAnOrderMarkedPaidCreditsOnce() throws Exception {
        Intent main = Phone.memberStart(Phone.newNumber(), "홍길동", 1);
        ConfigItem config = config();
        config.setPt("D"); // the external payment branch
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        // The edited config is saved before the shop opens, so the shop reads "D" when the charge
        // is pressed.
        db.updateConfig(config);
        db.close();
        AddList shop = openShop(main);
        int before = config.getMp();

        // the page answers unpaid: PayForm closes cancelled, the shop stays, no points
        String question = "3,800 포인트를 충전하시겠습니까?\n현금 3,500원 결제가 진행 됩니다.";
        // The third button's item is expected in the extras as mp "f82item_2003" and mt 3.
        PayForm pay = payForm(shop, R.id.add_ivBtn3, question, "f82item_2003", 3);
        WebView page = pay.findViewById(R.id.webview);
        // Backing out of the page's confirm must reach the script as "cancel", not "ok".
        assertTrue(Phone.confirmCancelledOnBack(page));
        // With this on, a start of an activity that nothing can handle fails as on a phone, so the
        // ispmobile link finds no app. The handler still reports the URL as handled, so the
        // WebView does not load it and PayForm stays open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ispmobile://pay")); // no app takes it: the page stays
        assertFalse(pay.isFinishing());
        // Loaded without an oid, the page answers with the unpaid call; running it closes PayForm
        // and toasts the same text.
        assertEquals("setErrorDisplay('결제가 완료되지 않았습니다.')", bridgeCall(pay, load(pay, "")));
        assertTrue(pay.isFinishing());
        assertEquals("결제가 완료되지 않았습니다.", ShadowToast.getTextOfLatestToast());
        // Receiving PayForm's cancelled result must leave the shop open and the balance as it was.
        returnTo(shop, pay);
        assertFalse(shop.isFinishing());
        assertEquals(before, config().getMp());
        assertEquals(before, pointsOnStandIn());

        // a new order, marked paid by the test's own call: the page hands it to setAmtLog, the shop closes
        PayForm paid = payForm(shop, R.id.add_ivBtn3, question, "f82item_2003", 3);
        // Each load of the page starts a new order; its number is taken from the page before the
        // order is marked paid.
        String oid = orderNo(load(paid, ""));
        assertEquals("paid", Phone.post("https://www.paysite.example/stand-in/paid", "oid", oid));
        // Loaded again with that oid, the now-paid order makes the page call setAmtLog with it,
        // and running that credits 3800 points.
        assertEquals("setAmtLog('" + oid + "')", bridgeCall(paid, load(paid, "?oid=" + oid)));
        Phone.waitFor(paid::isFinishing);
        assertEquals("ok", shadowOf(paid).getResultIntent().getStringExtra("pay"));
        assertEquals(before + 3800, config().getMp());
        assertEquals(before + 3800, pointsOnStandIn());
        // Receiving the "ok" result from PayForm closes the shop.
        returnTo(shop, paid);
        assertTrue(shop.isFinishing());

        // the same order once more credits nothing
        PayForm again = Robolectric.buildActivity(PayForm.class, paid.getIntent()).setup().get();
        callBridge(again, "setAmtLog", oid);
        Phone.waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals("이미 충전된 주문입니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 3800, pointsOnStandIn());
    }

    @Test
    public void friendsFortuneNumberRules() throws Exception {
        String friendNumber = Phone.newNumber();
        Phone.standInUp();
        String friendFno = intro(friendNumber).getString("fno"); // another member, made as the launcher makes one
        int friendBefore = pointsOnStandIn(friendNumber);
        AddList shop = openShop(Phone.memberStart(Phone.newNumber(), "홍길동", 1));
        String own = config().getFno();
        int before = config().getMp();
        // A thread posting to the main queue must take this queue's lock, so while it is held here
        // the fnodata.asp reply cannot arrive. The new shop's press is therefore handled before
        // its data, and it answers err_wait; waitFor runs queued tasks on this same thread, which
        // already holds the lock.
        synchronized (Looper.getMainLooper().getQueue()) { // fnodata.asp's answer cannot be queued yet: send comes first
            AddList early = Robolectric.buildActivity(AddList.class, shop.getIntent()).setup().get();
            assertEquals(shop.getString(R.string.err_wait), send(early, R.id.add_etFno, friendFno, R.id.add_btnFno));
        }

        // Five digits fail the length check before any request; the member's own number fails
        // next.
        assertEquals(shop.getString(R.string.err_fno_len6), send(shop, R.id.add_etFno, "12345", R.id.add_btnFno));
        assertEquals(shop.getString(R.string.err_fno_my), send(shop, R.id.add_etFno, own, R.id.add_btnFno));
        assertEquals("없는 포춘번호입니다.", send(shop, R.id.add_etFno, "000000", R.id.add_btnFno));
        // Each of the three registrations pays 500 to both members and lowers the count, 2, 1,
        // then 0. The fourth is refused with msg_fno_use, so each side gains 3 × 500 = 1500.
        for (int i = 1; i <= 3; i++) {
            assertEquals("포춘번호가 등록되어 500포인트가 지급되었습니다.",
                    send(shop, R.id.add_etFno, friendFno, R.id.add_btnFno));
            assertEquals("(" + (3 - i) + "회남음)", text(shop, R.id.add_tvFnoCount));
        }
        assertEquals(shop.getString(R.string.msg_fno_use), send(shop, R.id.add_etFno, friendFno, R.id.add_btnFno));
        assertEquals(before + 1500, config().getMp());
        assertEquals(before + 1500, pointsOnStandIn());
        assertEquals(friendBefore + 1500, pointsOnStandIn(friendNumber));
    }

    @Test
    public void couponRules() throws Exception {
        AddList shop = openShop(Phone.memberStart(Phone.newNumber(), "홍길동", 1));
        int before = config().getMp();

        // Seven digits are refused locally with msg_coupon_input. Eight-digit numbers reach the
        // server: an unknown one is refused, and 11112222 pays 1000 once, then is refused as used.
        assertEquals(shop.getString(R.string.msg_coupon_input), send(shop, R.id.add_etCoupon, "1111222", R.id.add_btnCoupon));
        assertEquals("없는 쿠폰번호입니다.", send(shop, R.id.add_etCoupon, "99990000", R.id.add_btnCoupon));
        assertEquals("쿠폰이 등록되어 1000포인트가 지급되었습니다.", send(shop, R.id.add_etCoupon, "11112222", R.id.add_btnCoupon));
        assertEquals("이미 사용한 쿠폰입니다.", send(shop, R.id.add_etCoupon, "11112222", R.id.add_btnCoupon));
        assertEquals(before + 1000, config().getMp());
        assertEquals(before + 1000, pointsOnStandIn());
    }

    /** The main screen, its top bar's points, and the shop they start, once fnodata.asp has answered. */
    private AddList openShop(Intent main) {
        // The top bar's point view starts AddList. The shop is built from that exact intent and
        // returned only once the fortune count is visible, which is what the fnodata.asp reply
        // shows.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        screen.findViewById(R.id.tvPoint).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddList.class.getName(), started.getComponent().getClassName());
        AddList shop = Robolectric.buildActivity(AddList.class, started).setup().get();
        Phone.waitFor(() -> shop.findViewById(R.id.add_tvFnoCount).getVisibility() == View.VISIBLE);
        return shop;
    }

    /** A charge button and its confirmation, confirmed. */
    private void charge(AddList shop, int button, String question) {
        // The press opens the confirmation dialog; its message must match the question before the
        // first button confirms it.
        shop.findViewById(button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) confirm.findViewById(R.id.pop_tvMsg)).getText().toString());
        confirm.findViewById(R.id.pop_layoutBtn1).performClick();
    }

    /** A charge on the external payment branch: the PayForm it starts for the item, built. */
    private PayForm payForm(AddList shop, int button, String question, String pid, int type) {
        charge(shop, button, question);
        // PayForm is started for a result, so the intent is taken from the for-result queue; mp
        // and mt are compared joined, as "pid=type".
        Intent started = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals(PayForm.class.getName(), started.getComponent().getClassName());
        assertEquals(pid + "=" + type, started.getStringExtra("mp") + "=" + started.getIntExtra("mt", 0));
        return Robolectric.buildActivity(PayForm.class, started).setup().get();
    }

    /** Hands PayForm's result back to the shop, as the system does when PayForm closes. */
    private static void returnTo(AddList shop, PayForm pay) {
        // Receives the result code and intent PayForm set, as onActivityResult would get them.
        shadowOf(shop).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    /** Types into a field, presses its button and returns the message of the dialog that answers. */
    private String send(AddList shop, int field, String value, int button) {
        // The dialog that was latest before the press is kept, so the wait ends only on a new
        // dialog. It is dismissed after reading, so a later send cannot read it again.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) shop.findViewById(field)).setText(value);
        shop.findViewById(button).performClick();
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog d = ShadowDialog.getLatestDialog();
        String msg = ((TextView) d.findViewById(R.id.pop_tvMsg)).getText().toString();
        d.dismiss();
        return msg;
    }

    /** Loads the payment page as PayForm's WebView does: its URL (plus a query) with the headers it set. */
    private String load(PayForm pay, String query) throws Exception {
        ShadowWebView web = shadowOf((WebView) pay.findViewById(R.id.webview));
        assertEquals("https://www.paysite.example/mapp/danal/ready.asp", web.getLastLoadedUrl());
        HttpsURLConnection c = (HttpsURLConnection) new URL(web.getLastLoadedUrl() + query).openConnection();
        for (Map.Entry<String, String> h : web.getLastAdditionalHttpHeaders().entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Does what the page's script does: calls the bridge method it names with its argument. */
    private static String bridgeCall(PayForm pay, String page) throws Exception {
        // Group 1 is the whole call, group 2 the method and group 3 the quoted argument. For
        // Fortune82Bridge.setAmtLog('123') this gives setAmtLog('123'), setAmtLog and 123.
        Matcher m = Pattern.compile("Fortune82Bridge\\.((\\w+)\\('([^']*)'\\))").matcher(page);
        assertTrue(page, m.find());
        callBridge(pay, m.group(2), m.group(3));
        return m.group(1);
    }

    /** A call of the page's script to the object PayForm registered on its WebView as Fortune82Bridge. */
    private static void callBridge(PayForm pay, String method, String arg) throws Exception {
        Object bridge = shadowOf((WebView) pay.findViewById(R.id.webview)).getJavascriptInterface("Fortune82Bridge");
        assertNotNull("no Fortune82Bridge on the WebView", bridge);
        // getMethod finds only a public method taking one String. setAccessible lets the call go
        // through when the bridge's class is not public.
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, arg);
    }

    private static String orderNo(String page) {
        // The order number is the digits inside the element whose id is oid; a page without one
        // fails with the page as the message.
        Matcher m = Pattern.compile("id=\"oid\">(\\d+)<").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    /** fnodata.asp asked with the member's pn, decrypted with its keys: what the shop was given. */
    private JSONObject fnoData(ConfigItem config) throws Exception {
        Common common = new Common();
        // The request carries the stored encoded pn, as the app sends it. setFortune82 with mode 1
        // and the config's ek and ei turns the reply into the JSON.
        String reply = Phone.post("https://api.service-host.example/mapp/fnodata.asp", "pn",
                new AppStorage(RuntimeEnvironment.getApplication()).getConfigPnEnc());
        return new JSONObject(common.setFortune82(1, config.getEk(), config.getEi(), reply));
    }

    /** mintro.asp asked for this number as the launcher asks it, decrypted. */
    private static JSONObject intro(String number) throws Exception {
        Common common = new Common();
        // The number is encoded with mode 0 and the reply decoded with mode 1, both with the fixed
        // key pair the launcher uses, so any number can be looked up.
        String reply = Phone.post("https://www.unse-app.example/mapp/mintro.asp", "pn",
                common.setFortune82(0, "YOUR_KEY", "YOUR_IV_16_CHARS", number));
        return new JSONObject(common.setFortune82(1, "YOUR_KEY", "YOUR_IV_16_CHARS", reply));
    }

    /** The member's points as the stand-in holds them. */
    private static int pointsOnStandIn(String number) throws Exception {
        return intro(number).getInt("mp");
    }

    private static int pointsOnStandIn() throws Exception {
        // mintro.asp takes the plain stored number here, not the encoded pn.
        return pointsOnStandIn(new AppStorage(RuntimeEnvironment.getApplication()).getConfigPn());
    }

    private static ConfigItem config() {
        // The database is opened for every read, so each call sees what the app has written since.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        ConfigItem c = db.getConfigItem();
        db.close();
        return c;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int mipmap(Activity a, String name) {
        // getIdentifier returns 0 for a missing name, so a missing image fails the comparison
        // rather than throwing.
        return a.getResources().getIdentifier(name, "mipmap", a.getPackageName());
    }

    private static int resOf(View v) {
        // The shadow records the resource the drawable was made from, so images are compared by
        // resource id.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }
}
