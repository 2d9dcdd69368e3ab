/*
 * Runs the Remote Config fetch jobs queued by RemoteConfig, for both the one-off tag and the
 * recurring tag. It picks a cache age from the job's ORDER_TYPE extra, fetches, and on success
 * activates the values, refreshes RemoteConfig's ratio and frequency and, if either changed,
 * reruns its sampling strategy. Each outcome ends the job without asking for a retry.
 */
package com.telmera.wikotracking;

import android.support.annotation.NonNull;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

public class RemoteConfigFetch extends JobService {

    private static final String TAG = "RemoteConfigFetch";

    @Override
    public boolean onStartJob(final JobParameters job) {
        Log.d(TAG, "start job RemoteConfigFetch");
        long cacheExpiration;


        // Stays null when the job has no extras or no ORDER_TYPE, which leads to the
        // frequency-based cache age.
        String orderType = null;
        if (job.getExtras() != null && job.getExtras().getString(RemoteConfig.ORDER_TYPE) != null) {
            orderType = job.getExtras().getString(RemoteConfig.ORDER_TYPE);
            Log.d(TAG, orderType);
        }

        // Cache age is in seconds: 0 forces a network fetch in developer mode or for the initial
        // job; otherwise it equals the fetch period, e.g. 24 hours gives 86400.
        if (RemoteConfig.getFireBaseRemoteConfig().getInfo().getConfigSettings().isDeveloperModeEnabled() || RemoteConfig.JOB_FETCH_FIREBASE_REMOTE_CONFIG_INITIAL_FETCH.equals(orderType)) {
            cacheExpiration = 0;
        } else {
            cacheExpiration = 3600 * RemoteConfig.getFrequency();
        }
        Log.d(TAG, "cache expiration : " + cacheExpiration);

        // cached parameter values older than cacheExpiration seconds are fetched again
        // from the Remote Config service.
        RemoteConfig.getFireBaseRemoteConfig().fetch(cacheExpiration)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        TrackingUtils.getInstance().logException(exception);
                        if (exception.getMessage() != null) {
                            Log.e(TAG, exception.getMessage());
                        } else {
                            Log.e(TAG, "exception sans message");
                        }
                        // false tells the dispatcher not to retry this run.
                        jobFinished(job, false);
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.d(TAG, "fetch return success : " + task.isSuccessful());
                        if (task.isSuccessful()) {

                            // Activating before updateConstantStrategy makes getLong read the
                            // newly fetched values.
                            RemoteConfig.getFireBaseRemoteConfig().activateFetched();
                            // The draw is redone only when ratio or frequency actually changed,
                            // and only while Firebase tracking is enabled.
                            if (RemoteConfig.updateConstantStrategy()) {
                                if (TrackingUtils.isFirebaseEnabled()) RemoteConfig.startStrategy();
                            }

                        } else {
                            Log.d(TAG, "fetch failed ");
                            if (task.getException() != null) {
                                TrackingUtils.getInstance().logException(task.getException());
                                if (task.getException().getMessage() != null) {
                                    Log.e(TAG, task.getException().getMessage());
                                } else {
                                    Log.e(TAG, "exception sans message");
                                }
                            }
                        }
                        // Reached for success and failure alike, ending the job that onStartJob
                        // left running.
                        jobFinished(job, false);
                    }
                });

        // true keeps the job open until a listener calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // false means a job stopped early is not rescheduled.
        return false;
    }
}
