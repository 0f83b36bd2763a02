/*
 * Checks the settings screen (SetList) and the alarm flow for members created through memberStart.
 * The alarm is switched with its two buttons and the time picker, which are kept in the
 * alarmPrefInfo preferences as fgSet and strTime. Each state is checked against the alarm that
 * AlarmManager schedules for AlarmReceiver. Other tests cover the notice and help pages, the
 * notification and AlarmJobService's rescheduling, and three screens opened directly: ARS,
 * AlarmAlert and EventReview.
 */
package com.solnotro.unse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.solnotro.unse.db.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The same application object serves as the preferences file, the alarm and notification
     * services, and the record of started activities and services.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void alarmSwitchesOffAndOnAndTakesThePickedTime() throws Exception {
        SetList set = openSettings(Phone.memberStart(Phone.newNumber(), "최알림", 1));
        TextView state = set.findViewById(R.id.alim_tvState), time = set.findViewById(R.id.alim_tvTime);
        assertEquals("현재 알림이 설정되어 있습니다.", state.getText().toString()); // punse's first start turned it on
        assertEquals("09시 00분", time.getText().toString());
        // The main screen's first started service is run once, so its alarm is among those
        // switched off next.
        Intent job = shadowOf(app).getNextStartedService(); // the main screen's job arms its own alarm (code 111)
        Robolectric.buildService(AlarmJobService.class, job).create().startCommand(0, 1);

        set.findViewById(R.id.alim_ivBtn2).performClick();
        assertEquals("현재 알림이 해지되어 있습니다.", state.getText().toString());
        assertEquals(set.getString(R.string.msg_alram2), ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs().getInt("fgSet", 0));
        // Switching off must leave no alarm at all, the job's included.
        assertNull(alarms().peekNextScheduledAlarm());

        set.findViewById(R.id.alim_ivBtn1).performClick();
        assertEquals("현재 알림이 설정되어 있습니다.", state.getText().toString());
        assertAlarmAt(9, 0, alarms().peekNextScheduledAlarm());

        set.findViewById(R.id.alim_ivBtn2).performClick();
        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        // The picker is used while the alarm is off; confirming stores strTime as "0705" (hour and
        // minute, two digits each). It sets fgSet back to 1 and leaves exactly one alarm, at the
        // picked time.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // picking a time turns it on
        assertEquals("07시 05분", time.getText().toString());
        assertEquals("현재 알림이 설정되어 있습니다.", state.getText().toString());
        assertEquals("0705", prefs().getString("strTime", ""));
        assertEquals(1, prefs().getInt("fgSet", 0));
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertAlarmAt(7, 5, alarms().peekNextScheduledAlarm());
    }

    @Test
    public void noticeAndHelpTabsShowTheirPages() throws Exception {
        SetList set = openSettings(Phone.memberStart(Phone.newNumber(), "정공지", 2));
        ShadowWebView web = shadowOf((WebView) set.findViewById(R.id.wvSet));

        set.findViewById(R.id.tab_layoutTab2).performClick();
        // Both pages arrive through loadDataWithBaseURL once their request returns, so the test
        // waits for the data.
        Phone.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h3>공지사항</h3>"));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("오늘의 운세 알림 안내"));

        set.findViewById(R.id.tab_layoutTab3).performClick();
        Phone.waitFor(() -> web.getLastLoadDataWithBaseURL().data.contains("도움말"));
        DBAdapter db = new DBAdapter(set);
        db.open();
        // The help page carries the member's fno as read from the local config.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("회원님의 운세번호는 " + db.getConfigItem().getFno()));
        db.close();
        // The help page's WebView must also answer a script's confirm, and backing out must give
        // "cancel".
        assertTrue(Phone.confirmCancelledOnBack(set.findViewById(R.id.wvSet)));
    }

    @Test
    public void theFirstStartsAlarmPostsTheNotificationThatOpensTheApp() throws Exception {
        Phone.firstStart(Phone.newNumber());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertAlarmAt(9, 0, alarm);

        alarms().fireAlarm(alarm);
        // The fired alarm's broadcast is delivered only when the main looper runs; then the
        // notification under id 5518 exists. Its channel must be created, since a notification
        // whose channel is missing is not shown.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(5518);
        assertEquals(app.getString(R.string.notification_channel_id), n.getChannelId());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals("오늘의 운세를 확인하세요!", shadowOf(n).getContentText().toString());

        // Sending the notification's content intent starts the launcher.
        n.contentIntent.send();
        assertEquals(punse.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theJobServiceSetsTheNextAlarmOnlyWhileTheAlarmIsOn() throws Exception {
        Intent main = Phone.memberStart(Phone.newNumber(), "한작업", 1);
        // Off with a stored time of 21:30. The main screen is built after this so its job reads
        // these values when it runs.
        prefs().edit().putInt("fgSet", 2).putString("strTime", "2130").commit();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(AlarmJobService.class.getName(), job.getComponent().getClassName());
        int before = alarms().getScheduledAlarms().size();
        Robolectric.buildService(AlarmJobService.class, job).create().startCommand(0, 1);
        // While fgSet is 2 the job adds no alarm.
        assertEquals(before, alarms().getScheduledAlarms().size());

        prefs().edit().putInt("fgSet", 1).commit();
        Robolectric.buildService(AlarmJobService.class, job).create().startCommand(0, 2);
        ShadowAlarmManager.ScheduledAlarm next = null;
        // Several alarms may be scheduled; only the one whose request code is 111 is the job's,
        // and the last such is checked.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (shadowOf(a.operation).getRequestCode() == 111) next = a;
        }
        assertAlarmAt(21, 30, next);
    }

    @Test
    public void screensNothingStartsOpenAndDoWhatTheirCodeDoes() throws Exception {
        Phone.standInUp();
        ARS ars = Robolectric.buildActivity(ARS.class).setup().get();
        WebView web = ars.findViewById(R.id.arswebview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/ars/arslist_app.asp"));
        String page = Phone.post(url);
        // The offset of 6 skips the six characters of href=" so the link starts at "tel:". For
        // href="tel:15880000" the link is tel:15880000.
        int at = page.indexOf("href=\"tel:") + 6;
        String tel = page.substring(at, page.indexOf('"', at));
        // Given a tel link, the WebView client starts a view intent with the same URI and reports
        // it handled.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tel));
        Intent dial = shadowOf(ars).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse(tel), dial.getData());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With no dialer the start fails, yet the link is still reported handled, so the page does
        // not try to load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tel)); // no dialer: the page stays
        // Switched back off because the next screens start activities that nothing resolves here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        AlarmAlert alert = Robolectric.buildActivity(AlarmAlert.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("오늘의 운세를 확인하세요!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(punse.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alert.isFinishing());

        // EventReview finishes during onCreate, before it is started.
        assertTrue(Robolectric.buildActivity(EventReview.class).create().get().isFinishing());
    }

    SetList openSettings(Intent mainIntent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // The fifth bottom button starts SetList, which is built from that exact intent.
        main.findViewById(R.id.ivBottom5).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SetList.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SetList.class, started).setup().get();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("alarmPrefInfo", Context.MODE_PRIVATE);
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm reaches AlarmReceiver at the next hour:minute, today or tomorrow. */
    static void assertAlarmAt(int hour, int minute, ShadowAlarmManager.ScheduledAlarm alarm) {
        assertNotNull(alarm);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        long now = System.currentTimeMillis();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // The time is after now and at most 86,400,000 ms (24 h) later, so it is the next such
        // time, today if still ahead, otherwise tomorrow.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 86400000L);
    }
}
