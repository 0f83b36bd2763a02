/*
 * Runs as a dispatcher job that re-arms the daily fortune alarm. When the stored flag is 1, it
 * computes the next occurrence of the stored HHMM time. It then sets a wake-up alarm that
 * broadcasts to AlarmReceiver, choosing the AlarmManager call by API level.
 */
package com.solnotro.unse;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.solnotro.unse.util.LOG;

import java.util.Calendar;

public class AlarmJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d("AlarmJobService", "onStartJob");
        AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        // The fixed request code 111 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each
        // run replaces the earlier alarm instead of adding one.
        PendingIntent pi = PendingIntent.getBroadcast(this, 111, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        SharedPreferences pref = getSharedPreferences("alarmPrefInfo", MODE_PRIVATE);
        int fgSet = pref.getInt("fgSet", 0);
        // strTime must hold at least four digits as HHMM, because a shorter value makes substring
        // throw.
        String strTime = pref.getString("strTime", "0900");

        if(fgSet==1) {
            int Hour = Integer.parseInt(strTime.substring(0, 2));
            int Min = Integer.parseInt((strTime.substring(2, 4)));

            Calendar calendar = Calendar.getInstance();
            Long currentTime = calendar.getTimeInMillis();
            // Seconds and milliseconds keep their current values. Example: with strTime "0730", a
            // run at 08:10 finds today's 07:30 already past and moves the alarm to 07:30 tomorrow.
            // Because the check is >=, a run at 07:30 itself also moves it.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), Hour, Min);
            if (currentTime >= (calendar.getTimeInMillis())) {
                //1일 더해서 설정( 내일 으로 )
                calendar.add(Calendar.DATE, 1);
            }
            calendar.setTimeInMillis(calendar.getTimeInMillis());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //Android 6.0(23) 이상
                LOG.d("AlarmJobService", "=========================1111");
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //Android 4.4(19) 이상
                LOG.d("AlarmJobService", "=========================2222");
                am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
            } else {
                //Android 4.3(18) 이하
                LOG.d("AlarmJobService", "=========================3333");
                // Below API 19 the alarm repeats every 24 hours on its own, while the exact calls
                // above fire once.
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), (1000 * 3600 * 24), pi);
            }
        }

        // false tells the dispatcher that no work continues in the background, so the job ends
        // here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // false means a stopped job is not rescheduled.
        return false;
    }
}
