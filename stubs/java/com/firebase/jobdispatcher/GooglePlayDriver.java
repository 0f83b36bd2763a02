/*
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver (Google Play services are not here): it starts
 * the job's service at once.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    /**
     * Starts the service at once, unlike the real driver.
     */
    void schedule(Job job) {
        context.startService(new Intent(context, job.service).putExtra(Job.EXTRA_TAG, job.tag));
    }
}
