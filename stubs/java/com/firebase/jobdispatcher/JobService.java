/*
 * Stand-in for Firebase JobDispatcher's JobService (the library is served in no version): a plain Service
 * that runs onStartJob once for each start that the dispatcher stand-in makes.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String tag = intent == null ? null : intent.getStringExtra(Job.EXTRA_TAG);
        onStartJob(new JobParameters() {
            @Override
            public String getTag() {
                return tag;
            }
        });
        // Stops right away, ignoring onStartJob's result and jobFinished, unlike the library.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
