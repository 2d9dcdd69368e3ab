// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry serves here:
// instead of Google Play services, the jobs are kept here and run on the main looper: a job's JobService is
// created by reflection, attached to this driver's Context and started with the job; a recurring job runs
// again each time its window opens.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayDriver implements Driver {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> mScheduled = new HashMap<>();

    public GooglePlayDriver(Context context) {
        mContext = context;
    }

    @Override
    public synchronized int schedule(final Job job) {
        Runnable current = mScheduled.get(job.mTag);
        if (current != null) {
            if (!job.mReplaceCurrent) {
                return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
            }
            mHandler.removeCallbacks(current);
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (GooglePlayDriver.this) {
                    if (job.mRecurring) {
                        // posted before the run, so a cancelAll during the run drops it too
                        mHandler.postDelayed(this, job.mTrigger.mWindowStart * 1000L);
                    } else {
                        mScheduled.remove(job.mTag);
                    }
                }
                start(job);
            }
        };
        mScheduled.put(job.mTag, run);
        mHandler.postDelayed(run, job.mTrigger.mWindowStart * 1000L);
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    /** Drops the jobs waiting to run; a job already running goes on until it finishes. */
    @Override
    public synchronized void cancelAll() {
        for (Runnable run : mScheduled.values()) {
            mHandler.removeCallbacks(run);
        }
        mScheduled.clear();
    }

    private void start(Job job) {
        JobService service;
        try {
            service = job.mService.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + job.mService, e);
        }
        service.attach(mContext, this);
        service.start(job);
    }
}
