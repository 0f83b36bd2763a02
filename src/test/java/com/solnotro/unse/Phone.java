package com.solnotro.unse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.solnotro.unse.util.AppStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import javax.net.ssl.HttpsURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Test helper: drives the app as a phone's user would, against the server stand-in. */
public final class Phone {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private Phone() {
    }

    /**
     * Runs the main looper and its clock, 20 ms a step, until the condition holds and no task is due (an
     * animation that posts itself again, such as the banner gallery's slide, has ended): the app's network
     * replies included.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, not the shadow clock, so a condition that never holds
        // fails after 20 s of real time however far the looper's clock was moved.
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Both must hold: a true condition with tasks still due would return while the app is
        // mid-update. waitFor(() -> true) therefore just drains the looper.
        while (!condition.getAsBoolean() || !main.isIdle()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Moving the clock is what makes delayed posts, such as animation frames, become due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            // Running at most 100 tasks before the next clock step keeps a task that reposts
            // itself from holding the loop inside one step.
            for (int i = 0; i < 100 && !main.isIdle(); i++) {
                main.runOneTask(); // a task that posts itself again runs once a step, as once a frame
            }
            try {
                // Real time for the app's network threads to reply and post their results to the
                // main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the stand-in listens, on the address the hosts file gives. */
    public static void standInUp() throws Exception {
        // Takes the address from the first field of the hosts file's first line.
        String ip = Files.readAllLines(Paths.get("target/stand-in/hosts")).get(0).split(" ")[0];
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // A successful connect is enough: the socket closes at once and nothing is sent.
            try (Socket s = new Socket(ip, 443)) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw new AssertionError("no stand-in on 127.0.0.1:443");
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw new AssertionError(ie);
                }
            }
        }
    }

    /**
     * A number starting 010 with eight more digits.
     */
    public static String newNumber() {
        // nextInt(90000000) gives 0..89999999, so the sum is 10000000..99999999. It always has
        // eight digits and never a leading zero, making 11 characters in all.
        return "010" + (10000000 + new Random().nextInt(90000000));
    }

    /** The last sign-in code that the stand-in's log shows as sent to this number, as an SMS brings it. */
    public static String smsCode(String number) throws Exception {
        // Read from the start each time, so call this only after the code was asked for, or an
        // older line, or none, is found.
        List<String> lines = Files.readAllLines(Paths.get("target/stand-in/stand-in.log"), StandardCharsets.UTF_8);
        String code = null;
        // Later lines overwrite earlier ones, so the last code sent to the number wins. The result
        // is null when no line names it.
        for (String l : lines) {
            int i = l.indexOf("SMS to " + number + ": ");
            // Takes the text between the first '[' and the first ']' after the match.
            if (i >= 0) code = l.substring(l.indexOf('[', i) + 1, l.indexOf(']', i));
        }
        return code;
    }

    /** Types the number into Login, asks for the code and waits until the code field opens. */
    public static void askCode(Login login, String number) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(number);
        login.findViewById(R.id.tv_auth_request).performClick();
        waitFor(() -> login.findViewById(R.id.et_authno).isEnabled());
    }

    /** Types a code into Login and presses next, waiting for the stand-in's answer. */
    public static void typeCode(Login login, String code) {
        ((EditText) login.findViewById(R.id.et_authno)).setText(code);
        // Either outcome ends the wait. An accepted code finishes Login, and a rejected one
        // enables next again.
        login.findViewById(R.id.tv_auth_next).performClick();
        waitFor(() -> login.isFinishing() || login.findViewById(R.id.tv_auth_next).isEnabled());
    }

    /** The first start: the launcher, Login with this number and its code, then the main screen's intent. */
    public static Intent firstStart(String number) throws Exception {
        standInUp();
        punse launcher = Robolectric.buildActivity(punse.class).setup().get();
        // The launcher is expected to start Login for a result straight away on a first start.
        ShadowActivity.IntentForResult forLogin = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Login.class.getName(), forLogin.intent.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, forLogin.intent).setup().get();
        askCode(login, number);
        typeCode(login, smsCode(number));
        assertTrue(login.isFinishing());
        // Login finishing does not deliver its result on its own, so the launcher gets RESULT_OK
        // by hand.
        shadowOf(launcher).receiveResult(forLogin.intent, Activity.RESULT_OK, null);
        return startedMain(launcher);
    }

    /** Waits for the launcher to hand on to the main screen, and returns that intent. */
    public static Intent startedMain(punse launcher) {
        // The launcher finishes as it starts the main screen, so its next started activity is that
        // screen.
        waitFor(() -> launcher.isFinishing());
        Intent main = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /** Saves a picture of the activity's window under target/screens/ (needs the native graphics mode). */
    public static File shot(Activity activity, String name) throws Exception {
        View v = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, which an unlaid-out view has. At
        // least 1 × 1 is used.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File("target/screens/" + name + ".png");
        // Creates target/screens/ on first use, before the stream opens.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument of 100 has no effect on it.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * A member with a profile: the first start, the representative profile registered on the stand-in as
     * UserForm registers it, and a second start that brings it into the app. Returns the main screen's intent.
     */
    public static Intent memberStart(String number, String name, int sex) throws Exception {
        firstStart(number);
        // The encoded pn that firstStart left in storage identifies the member to user_set.asp.
        String pn = new AppStorage(RuntimeEnvironment.getApplication()).getConfigPnEnc();
        String reply = post("https://www.app-server.example/mapp/user_set.asp", "nm", name, "bd", "19900101",
                "bt", "0930", "bs", "1", "sx", String.valueOf(sex), "wd", "N", "m", "1", "md", "R", "pn", pn);
        // The reply is shown as the failure message when it lacks "0000".
        assertTrue(reply, reply.contains("\"0000\""));
        // A fresh launcher start is what reads the registered profile into the app. It must come
        // after the post.
        punse again = Robolectric.buildActivity(punse.class).setup().get();
        return startedMain(again);
    }

    /** Has the page's script ask to confirm, backs out of the dialog and tells whether the script had "cancel" for its answer. */
    public static boolean confirmCancelledOnBack(WebView web) {
        // The JsResult is built here so its shadow can report how the dialog resolved it.
        JsResult result = new JsResult(null);
        shadowOf(web).getWebChromeClient().onJsConfirm(web, "", "?", result);
        // cancel() goes through the dialog's cancel path, not a button, which is what the back key
        // and an outside tap take.
        ShadowDialog.getLatestDialog().cancel(); // the back key or a tap outside
        // Lets whatever the cancel posted run before the answer is read.
        waitFor(() -> true);
        return shadowOf(result).wasCancelled();
    }

    /** A form post of the test's own to the stand-in; returns the body. */
    public static String post(String url, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Keys and values are taken in pairs. A trailing key without a value is dropped, and no
        // pairs gives an empty body.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            // Only values are URL-encoded, so keys must already be form-safe.
            form.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        // Asking for output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a failed post fails the test instead
        // of returning a body.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
