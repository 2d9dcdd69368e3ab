/*
 * Holds the process-wide tracking settings, a sampling ratio and a fetch frequency in hours,
 * backed by Firebase Remote Config, and schedules the jobs that refresh them. The static block
 * sets up the Remote Config client and the starting values, while the constructor, reached through
 * getInstance, creates the shared dispatcher that orderInitialFetch, orderPeriodicFetch and
 * clearPeriodic use, so getInstance must run before them. initRemote loads defaults, copies them
 * into the static fields, then queues a one-off and a recurring fetch job handled by
 * RemoteConfigFetch. startStrategy then switches logs and analytics collection on or off by a
 * random draw against the ratio.
 */
package com.telmera.wikotracking;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Map;
import java.util.Random;

class RemoteConfig {

  private static final String TAG = RemoteConfig.class.getName();
  /**
   * Remote Config key whose value reaches ratio through updateConstantStrategy; setRatio ignores
   * values outside 0 to 100.
   */
  static final String ANALYTICS_RATIO = "analytics_ratio";    // set percent from 0 to 100
  /**
   * Remote Config key for frequency; setFrequency keeps only values above 1.
   */
  static final String FETCH_FREQUENCY = "fetch_frequency";// hours
  private static final String JOB_FETCH_FIREBASE_REMOTE_CONFIG = "job-fetch-firebase-remote-config";
  public static boolean isEnabled;
  private static RemoteConfig mInstance;
  /**
   * Used until a fetched value of 2 or more replaces it; it also sets the periodic job window and
   * the fetch cache age.
   */
  private static int frequency = 24; // hours
  private static int ratio;         // percent from 0 to 100
  /**
   * Set by setFirebaseEventActivated and returned by randomActivate as the outcome of the draw.
   */
  private static boolean activatedLogs;

  private static FirebaseJobDispatcher sDispatcher;
  private static FirebaseRemoteConfig sFirebaseRemoteConfig;


  static {
    // Errors are logged and swallowed so class loading finishes and the starting values below are
    // still set.
    try {
      Log.d(TAG, "initializing RemoteConfig ");
      sFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

      sFirebaseRemoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder()
              .setDeveloperModeEnabled(TrackingUtils.mIsDebug)
              .build());

    } catch (Exception e) {
      Log.w(TAG, " trouble with firebase RemoteConfig: " + e.getMessage());

    }

    // Full sampling with logs on until a fetched ratio overrides them.
    ratio = 100;
    activatedLogs = true;

  }

  /**
   * Each call replaces the shared static dispatcher; getInstance calls this only once.
   */
  public RemoteConfig(Context context) {

    // Create a new dispatcher using the GooglePlay driver.
    sDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
  }

  public static int getFrequency() {
    return frequency;
  }
  public static int getRatio() {
    return ratio;
  }

  public static RemoteConfig getInstance(Context context) {

    // Lazily creates the single instance, so only the context of the first call is used.
    if (mInstance == null) {
      mInstance = new RemoteConfig(context);
    }
    return mInstance;
  }

  public static FirebaseRemoteConfig getFireBaseRemoteConfig() {
    return sFirebaseRemoteConfig;
  }
  /**
   * Returns true only when the stored ratio actually changes: an equal value or one outside 0 to
   * 100 leaves it unchanged and returns false.
   */
  public static boolean setRatio(int newRatio) {

    if (ratio == newRatio) return false;

    if (newRatio >= 0 && newRatio <= 100) {
      ratio = newRatio;
      return true;
    } else {
      return false;
    }
  }

  public static boolean isActivatedLogs() {
    return activatedLogs;
  }

  public static void setActivatedLogs(boolean activated) {
    activatedLogs = activated;
  }

  /**
   * set logs and firebase analytics collection according to boolean
   * @param activated
   */
  public static void setFirebaseEventActivated(boolean activated) {

    setActivatedLogs(activated);
    // The logs flag always changes, but analytics collection changes only once TrackingUtils has
    // an analytics instance.
    if (TrackingUtils.mFirebaseAnalytics != null) TrackingUtils.mFirebaseAnalytics.setAnalyticsCollectionEnabled(activated);
  }

  /**
   * initialize Remote Configuration with the xml defaults
   */
  public void initRemote() {
    initRemote(null);
  }

  /**
   * initialize Remote Configuration with custom defaults, or the xml defaults if null
   */
  public void initRemote(Map defaults) {

    // Defaults go in first so updateConstantStrategy below reads them when nothing has been
    // fetched yet.
    if (defaults == null) {
      sFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
    } else {
      sFirebaseRemoteConfig.setDefaults(defaults);
    }

    updateConstantStrategy();
    orderInitialFetch();
    // The periodic job is scheduled again even if updateConstantStrategy just rescheduled it;
    // setReplaceCurrent makes this replace the job under the same tag.
    orderPeriodicFetch();

  }

  protected static final String JOB_FETCH_FIREBASE_REMOTE_CONFIG_INITIAL_FETCH = "job-initialfetch-firebase-remote-config";
  public static final String ORDER_TYPE = "ORDER_TYPE";

  /**
   * start Setting Config with initial Fetch
   */
  public static void orderInitialFetch() {
    Log.w(TAG, "send request job scheduled" + JOB_FETCH_FIREBASE_REMOTE_CONFIG_INITIAL_FETCH);

    Bundle jobExtras = new Bundle();
    // This tag as ORDER_TYPE makes RemoteConfigFetch use a zero cache age for this run.
    jobExtras.putString(ORDER_TYPE, JOB_FETCH_FIREBASE_REMOTE_CONFIG_INITIAL_FETCH);

    Job job = sDispatcher.newJobBuilder()
            .setExtras(jobExtras)
            .setConstraints(Constraint.ON_ANY_NETWORK)
            .setReplaceCurrent(true)
            .setService(RemoteConfigFetch.class)
            .setTag(JOB_FETCH_FIREBASE_REMOTE_CONFIG_INITIAL_FETCH)
            .build();

    // Schedule the Job with the dispatcher
    int result = sDispatcher.schedule(job);

    // Check if Job was scheduled properly
    if (result != FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS) {
      Log.d(TAG, "Remote Config Job Scheduled Error, result code : " + result);
      // An error occurred scheduling the job
    }
  }

  /**
   * start periodical Setting Config
   */
  public static void orderPeriodicFetch() {
    int min;
    int max;

    Bundle jobExtras = new Bundle();
    jobExtras.putString(ORDER_TYPE, JOB_FETCH_FIREBASE_REMOTE_CONFIG);

    Log.d(TAG, "send request job scheduled" + JOB_FETCH_FIREBASE_REMOTE_CONFIG);
    // Window bounds are seconds: in debug the job runs every 15 to 28 seconds, otherwise between
    // one and just under two periods, e.g. frequency 24 gives 86400 to 172799.
    if (TrackingUtils.mIsDebug) {
      min = 15;
      max = 28;
    } else {
      min = frequency * 60 * 60;
      max = 60 * 60 * frequency * 2 - 1;
    }

    if (sDispatcher == null) return;
    Job job = sDispatcher.newJobBuilder()
            .setConstraints(Constraint.ON_ANY_NETWORK)
            .setExtras(jobExtras)
            .setRecurring(true)
            .setReplaceCurrent(true)
            .setTrigger(Trigger.executionWindow(min, max))
            .setService(RemoteConfigFetch.class)
            .setLifetime(Lifetime.FOREVER)
            .setTag(JOB_FETCH_FIREBASE_REMOTE_CONFIG)
            .build();

    // Schedule the Job with the dispatcher
    int result = sDispatcher.schedule(job);

    // Check if Job was scheduled properly
    if (result != FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS) {
      Log.d(TAG, "Remote Config Job Scheduled Error, result code : " + result);
      // An error occurred scheduling the job
    }
  }

  /**
   * update ratio and frequency from the remote config values
   *
   * @return boolean isChanged
   */
  static public boolean updateConstantStrategy() {

    boolean isRatioChanged;
    boolean isFrequencyChanged;
    // The long values are narrowed to int before validation.
    isRatioChanged = setRatio((int) getFireBaseRemoteConfig().getLong(RemoteConfig.ANALYTICS_RATIO));
    isFrequencyChanged = setFrequency((int) getFireBaseRemoteConfig().getLong(RemoteConfig.FETCH_FREQUENCY));

    // A new frequency changes the execution window, so the recurring job is cancelled and
    // scheduled again; a ratio change alone needs no rescheduling.
    if (isFrequencyChanged) {
      clearPeriodic();
      orderPeriodicFetch();
    }

    return isFrequencyChanged || isRatioChanged;
  }


  /**
   * check change before setting frequency
   *
   * @param newFrequency in hours
   * @return boolean isChanged
   */
  private static boolean setFrequency(int newFrequency) {

    // Values of 1 or below are rejected and report no change.
    if (frequency == newFrequency) return false;

    if (newFrequency > 1) {
      frequency = newFrequency;
      return true;
    }
    return false;
  }

  /**
   * start logs/log strategy according rules
   */
  public static boolean startStrategy() {

    Log.d(TAG, "startStrategy with ratio " + ratio);

    // Ratio 0 turns collection off without a draw.
    if (ratio == 0) {
      setFirebaseEventActivated(false);
      return false;
    } else {
      return randomActivate();
    }
  }

  /**
   * set Firebase logs according randomize activated config
   */
  private static boolean randomActivate() {
    // nextInt(100) gives 0 to 99, so collection turns on with a probability of ratio percent:
    // ratio 30 activates on draws 0 to 29, and ratio 100 on every draw.
    setFirebaseEventActivated(new Random().nextInt(100) < ratio ? true : false);
    Log.d(TAG, "reandom result => ratio :" + ratio + " // activated : " + activatedLogs);
    return activatedLogs;
  }

  /**
   * clear periodical remote config request
   */
  public static void clearPeriodic() {
    Log.d(TAG, "clear periodic fetching");
    // cancelAll removes every job of this dispatcher, including a pending initial fetch, not only
    // the periodic one.
    if (sDispatcher != null) sDispatcher.cancelAll();
  }
}
