/*
 * Builds a Firebase JobDispatcher on the Google Play driver and schedules AlarmJobService under
 * the fixed tag "AlarmJobService". No trigger is set, so the builder's defaults apply, and
 * mustSchedule throws rather than returning a result code.
 */
package com.solnotro.unse;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

/**
 * Schedules AlarmJobService, which sets the next daily alarm.
 */
public class AlarmJobSchedulerStart {

    public static void start(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        dispatcher.mustSchedule(dispatcher.newJobBuilder()
                .setService(AlarmJobService.class)
                .setTag("AlarmJobService")
                .build());
    }
}
