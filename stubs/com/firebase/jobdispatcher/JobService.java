// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry serves here:
// the service that runs a job. The driver stand-in creates it, attaches its Context and calls start; it
// runs until onStartJob returns false or jobFinished is called.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    private Driver mDriver;
    private boolean mRunning;

    void attach(Context base, Driver driver) {
        attachBaseContext(base);
        mDriver = driver;
    }

    void start(Job job) {
        mRunning = true;
        onCreate();
        if (!onStartJob(job)) {
            jobFinished(job, false);
        }
    }

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /** Ends the job (a second call for the same run is ignored); needsReschedule schedules it again. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        onDestroy();
        if (needsReschedule) {
            mDriver.schedule((Job) job);
        }
    }

    /** Jobs are started in this process, never bound. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
