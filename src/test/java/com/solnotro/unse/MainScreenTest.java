/*
 * Tests the main screen with its banners, menus and today buttons, the register prompt for guests
 * and the permission screen, and holds static helpers that MenuTest and HistoryTest use. member
 * and main bring a signed-in member or any start intent to a ready MainActivity with the
 * permissions granted. started and open check and follow the intent an activity launched.
 * dialogAfter, toastAfter and page wait through Phone.waitFor until a dialog, toast or loaded page
 * appears, and points reads the balance from the config row.
 */
package com.solnotro.unse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solnotro.unse.adapter.User;
import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.gallery.InfiniteGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, today's fortunes and the permission screen; and the helpers the other screen tests share. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The three permissions the permission screen requests; main grants them in advance, and once
     * they are granted MainActivity does not ask.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
        Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** A signed-in member with 1010 points on the main screen. */
    static MainActivity member() throws Exception {
        return main(Phone.memberStart(Phone.newNumber(), "홍길동", 1));
    }

    /** The main screen with the permissions granted, the screens the start opened taken off the list. */
    static MainActivity main(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Drains the queue of started activities so that later started calls see only what this
        // screen launches.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Login and the main screen
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The intent the activity started last, checked to open cls. */
    static Intent started(Activity from, Class<?> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Fails with the class name when nothing was started.
        assertNotNull(cls.getSimpleName() + " not started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Follows the intent checked by started into a fully set-up activity of class cls.
     */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** Waits for the dialog that the action (a tap) brings. */
    static Dialog dialogAfter(Runnable action) {
        // Keeps the dialog from before the action so the wait can tell a new one from it.
        Dialog before = getLatestDialog();
        action.run();
        // The wait ends only on a different dialog that is showing.
        Phone.waitFor(() -> getLatestDialog() != before && getLatestDialog().isShowing());
        return getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The page the result screen loaded from the stand-in. */
    static String page(Intent intent) {
        // Builds a separate WebActivity for the intent and waits until it has loaded HTML through
        // loadDataWithBaseURL; that HTML is returned.
        WebView web = Robolectric.buildActivity(WebActivity.class, intent).setup().get().findViewById(R.id.webkit);
        Phone.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    static String toastAfter(Runnable action) {
        // Clears the toast record so that an older toast cannot end the wait.
        ShadowToast.reset();
        action.run();
        Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    static int points() {
        // Opens and closes its own DBAdapter, so callers need no open database.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        int mp = db.getConfigItem().getMp();
        db.close();
        return mp;
    }

    @Test
    public void bannersAndMenusOpenTheirScreens() throws Exception {
        MainActivity main = member();
        InfiniteGallery gallery = main.findViewById(R.id.gallery);
        int at = gallery.getSelectedItemPosition();
        // Banners are told apart by their view tag.
        assertEquals(4, gallery.getSelectedView().getTag()); // the Unsebang_ad banner shows first
        for (int i = 0; i < 2; i++) { // its close button, then the back key
            gallery.performItemClick(gallery.getSelectedView(), at, at);
            Unsebang_ad ad = open(main, Unsebang_ad.class);
            if (i == 0) ad.findViewById(R.id.ivSn_btn_close).performClick();
            else ad.onBackPressed();
            // Either way of leaving must finish the ad screen.
            assertTrue(ad.isFinishing());
        }
        Phone.waitFor(() -> gallery.getSelectedItemPosition() == at + 1); // the timer brings the next banner
        gallery.performItemClick(gallery.getSelectedView(), at + 1, at + 1);
        // The next banner opens MainSub on menu 2 with option 4.
        Intent sub = started(main, MainSub.class);
        assertEquals(2, sub.getIntExtra("stm", 0));
        assertEquals(4, sub.getIntExtra("opt", 0));

        // Top menu 3 opens MainSub with stm 3, bottom 2 opens UserList on tab 2, and bottom 4
        // opens AddList.
        main.findViewById(R.id.ivTopMenu3).performClick();
        assertEquals(3, started(main, MainSub.class).getIntExtra("stm", 0));
        main.findViewById(R.id.ivBottom2).performClick();
        assertEquals(2, started(main, UserList.class).getIntExtra("seltab", 0));
        main.findViewById(R.id.ivBottom4).performClick();
        started(main, AddList.class);
    }

    @Test
    public void guestTapsGetTheRegisterPrompt() throws Exception {
        // A guest: firstStart without memberStart leaves no profile, so member-only taps bring the
        // err_nouser prompt.
        MainActivity main = main(Phone.firstStart(Phone.newNumber()));
        InfiniteGallery gallery = main.findViewById(R.id.gallery);
        // Four taps: a best item, a top menu, a bottom button, and the banner at position 0.
        for (Runnable tap : new Runnable[] {main.findViewById(R.id.ivBestitem11)::performClick,
            main.findViewById(R.id.ivTopMenu1)::performClick, main.findViewById(R.id.ivBottom3)::performClick,
            () -> gallery.performItemClick(gallery.getSelectedView(), 0, 0)}) {
            Dialog prompt = dialogAfter(tap);
            assertEquals(main.getString(R.string.err_nouser), text(prompt, R.id.pop_tvMsg));
            assertEquals("사용자 등록", text(prompt, R.id.pop_tvBtn1));
            // The register button opens UserList with seltab 0.
            prompt.findViewById(R.id.pop_layoutBtn1).performClick();
            assertEquals(0, started(main, UserList.class).getIntExtra("seltab", -1));
        }
        // the fortune menu checks on create and on resume, and asks once
        Robolectric.buildActivity(MainSub.class, new Intent(main, MainSub.class).putExtra("stm", 2)).setup();
        // Counts only the showing err_nouser dialogs, so the checks on create and on resume must
        // leave exactly one.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
            .filter(d -> d.isShowing() && main.getString(R.string.err_nouser).equals(text(d, R.id.pop_tvMsg))).count());
    }

    @Test
    public void todayButtonsOpenTheirPagesAndThePairOneAsksForAPartner() throws Exception {
        MainActivity main = member();
        main.findViewById(R.id.main_ivToday1).performClick();
        String html = page(started(main, WebActivity.class));
        // Today's fortune page must carry its heading and the member's name, birth date and sex.
        assertTrue(html, html.contains("<h1>오늘의 운세</h1>") && html.contains("홍길동님 1990.01.01 남"));
        for (int id : new int[] {R.id.main_ivToday2, R.id.main_ivToday3}) { // these two rotate with the date
            main.findViewById(id).performClick();
            Intent i = shadowOf(main).getNextStartedActivity();
            if (i == null) { // code 1008: the partner picker; no woman stored, so the prompt to add one
                assertEquals(main.getString(R.string.err_uinfo), text(getLatestDialog(), R.id.pop_tvMsg));
                getLatestDialog().findViewById(R.id.pop_layoutBtn1).performClick();
                started(main, UserList.class);
            } else {
                // Any other code must be above 1001 and not 1008, and its page must hold a text
                // paragraph.
                assertTrue(i.getIntExtra("mcode", 0) > 1001 && i.getIntExtra("mcode", 0) != 1008);
                assertTrue(page(i).contains("<p class='text'>"));
            }
        }

        // 1008 in the menu's pair tab, with a partner stored as UserForm stores one
        User u = new User();
        u.setName("김영희");
        u.setSex(2);
        u.setBymd("19920505");
        u.setBtime("1200");
        u.setMarried("N");
        DBAdapter db = new DBAdapter(main).open();
        db.insertUser(u);
        db.close();
        main.findViewById(R.id.ivTopMenu1).performClick();
        MainSub sub = open(main, MainSub.class);
        sub.findViewById(R.id.layout_subTab2).performClick();
        // Tapping 1008 in the pair tab brings a picker titled with the member's name, which lists
        // the stored partner.
        MenuTest.tapRow(sub, 1008);
        assertEquals("홍길동님의 이성정보", text(getLatestDialog(), R.id.pop_tvTitle));
        MenuTest.find(getLatestDialog().getWindow().getDecorView(), TextView.class, "김영희 (여, 미혼, 1992.05.05)").performClick();
        Intent pair = started(sub, WebActivity.class);
        // ftype 2 marks the pair result, whose page shows the partner and a score.
        assertEquals(2, pair.getIntExtra("ftype", 0));
        html = page(pair);
        assertTrue(html, html.contains("<h1>오늘의 궁합</h1>") && html.contains("김영희님 1992.05.05 여") && html.contains("궁합 점수"));
    }

    @Test
    public void permissionScreenIsAskedForAndAnswers() throws Exception {
        Intent mainIntent = Phone.firstStart(Phone.newNumber());
        // Drains the activities the start opened for result, so the first one read below is
        // MainActivity's request.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult() != null) {
            // the start's screens
        }
        // First the user declines and then accepts; each round builds a fresh MainActivity, which
        // asks again while the permissions are missing.
        for (int answer : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
            ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(Permission.class.getName(), ask.intent.getComponent().getClassName());
            Permission screen = Robolectric.buildActivity(Permission.class, ask.intent).setup().get();
            if (answer == Activity.RESULT_CANCELED) {
                // The end button answers RESULT_CANCELED.
                screen.findViewById(R.id.llPM_btnEnd).performClick();
            } else {
                screen.findViewById(R.id.llPM_btnNext).performClick();
                ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
                assertEquals(3, asked.requestedPermissions.length);
                // Grants the permissions on the application before the result is replayed; new
                // int[3] holds zeros, and zero is PERMISSION_GRANTED.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS); // the user allows them
                screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
                shadowOf(main).getNextStartedActivityForResult(); // the system's dialog
            }
            assertEquals(answer, shadowOf(screen).getResultCode());
            assertTrue(screen.isFinishing());
            // Hands the answer back to MainActivity: a cancel must finish it and an OK must keep
            // it open.
            shadowOf(main).receiveResult(ask.intent, answer, null);
            assertEquals(answer == Activity.RESULT_CANCELED, main.isFinishing());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        assertNull(shadowOf(main).getNextStartedActivityForResult()); // granted: not asked again
        assertFalse(main.isFinishing());
    }
}
