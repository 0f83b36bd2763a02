package com.solnotro.unse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command (see README): starts the app as a phone would, against the stand-in, and saves a
 * picture of each screen it reaches. Run only by name (-Dtest=PhoneStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    @Test
    public void start() throws Exception {
        Phone.standInUp();
        String number = Phone.newNumber();
        punse launcher = Robolectric.buildActivity(punse.class).setup().get();
        show(launcher, "1-intro");
        ShadowActivity.IntentForResult forLogin = shadowOf(launcher).getNextStartedActivityForResult();
        Login login = Robolectric.buildActivity(Login.class, forLogin.intent).setup().get();
        Phone.askCode(login, number);
        show(login, "2-login");
        String code = Phone.smsCode(number);
        System.out.println("phone " + number + ", code from the stand-in's log: " + code);
        Phone.typeCode(login, code);
        // Robolectric does not deliver Login's result by itself; without this the launcher never
        // finishes and startedMain times out.
        shadowOf(launcher).receiveResult(forLogin.intent, Activity.RESULT_OK, null);
        Intent main = Phone.startedMain(launcher);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Runs the looper until nothing is due, so network replies and the banner's slide settle
        // before the picture is taken.
        Phone.waitFor(() -> true);
        show(screen, "3-main");
    }

    private static void show(Activity a, String name) throws Exception {
        System.out.println("screen " + a.getClass().getSimpleName() + ": " + Phone.shot(a, name).getAbsolutePath());
    }
}
