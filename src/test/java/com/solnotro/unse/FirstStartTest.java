/*
 * Drives the sign-in flows under Robolectric: a first start with a new number, a wrong and then a
 * right SMS code on Login, and leaving Login during its countdown. The first test reads what
 * Phone.firstStart stored through DBAdapter and AppStorage, then relaunches through punse to check
 * the points again. The other two call Phone.standInUp before building Login, and use
 * Phone.askCode to request a code before typing a code or pressing back.
 */
package com.solnotro.unse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.solnotro.unse.db.DBAdapter;
import com.solnotro.unse.util.AppStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void newNumberSignsInStoresConfigAndLaterStartGoesStraightThrough() throws Exception {
        String number = Phone.newNumber();
        Intent main = Phone.firstStart(number);

        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        ConfigItem config = db.getConfigItem();
        assertEquals(number, new AppStorage(RuntimeEnvironment.getApplication()).getConfigPn());
        // The first start must store a 16-character ek and a 6-character fno in the config row.
        assertEquals(16, config.getEk().length());
        assertEquals(6, config.getFno().length());
        assertEquals(1010, config.getMp()); // first visit and attendance points
        assertEquals(0, db.countMember()); // no profile yet: a guest
        // MainActivity built from the intent that firstStart returned must stay open, so the
        // stored config alone is enough to enter the main screen.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertFalse(screen.isFinishing());

        // Relaunches through punse on the same day, and Phone.startedMain carries that launch on
        // before the config is read again.
        punse again = Robolectric.buildActivity(punse.class).setup().get();
        Phone.startedMain(again);
        assertEquals(1010, db.getConfigItem().getMp()); // attendance is given once a day
        // Closes the adapter opened above, after the last read.
        db.close();
    }

    @Test
    public void wrongCodeKeepsLoginOpenAndTheRightOneSignsIn() throws Exception {
        Phone.standInUp();
        String number = Phone.newNumber();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Phone.askCode(login, number);
        String code = Phone.smsCode(number);
        // Picks a six-digit code that is sure to differ from the real one: if the SMS code happens
        // to be 000000, the wrong one becomes 111111.
        String wrong = code.equals("000000") ? "111111" : "000000";

        Phone.typeCode(login, wrong);
        assertFalse(login.isFinishing());
        // A rejected code leaves the confirm button enabled so the user can try again.
        assertTrue(login.findViewById(R.id.tv_auth_next).isEnabled());

        Phone.typeCode(login, code);
        // The right code finishes Login with RESULT_OK and stores the number it signed in with.
        assertTrue(login.isFinishing());
        assertEquals(number, new AppStorage(login).getConfigPn());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void backDuringTheCountdownEndsTheTimer() throws Exception {
        Phone.standInUp();
        // Keeps the controller so the screen can be taken through pause, stop and destroy after
        // back.
        ActivityController<Login> screen = Robolectric.buildActivity(Login.class).setup();
        Phone.askCode(screen.get(), Phone.newNumber());
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // Records the latest dialog before time passes, so any new dialog from the countdown would
        // show up as a change.
        Dialog before = ShadowDialog.getLatestDialog();
        // Advances the main looper by 301 seconds, one past five minutes, so any pending countdown
        // callback gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        assertEquals(before, ShadowDialog.getLatestDialog()); // no time-out alert from the closed screen
    }
}
