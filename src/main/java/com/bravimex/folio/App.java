/*
 * Sets up the application process. onCreate builds a shared CompositeDisposable, configures
 * logging and tracking, loads the player whitelist, and registers call, screen and package
 * broadcast receivers. It then creates singletons for missed calls, home-key watching, the torch
 * callback and system utilities. The receivers and the disposable are kept in fields so
 * onTerminate can unregister and dispose them. A private AsyncTask reads whether tracking was
 * accepted off the main thread and applies the result back on it.
 */
package com.bravimex.folio;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.helper.FolioWindowManagerHelper;
import com.bravimex.folio.helper.TrackingHelper;
import com.bravimex.folio.receiver.FolioCallStateReceiver;
import com.bravimex.folio.receiver.FolioPackageChangeReceiver;
import com.bravimex.folio.receiver.FolioScreenReceiver;
import com.bravimex.folio.view.UIFullScreen.FullScreen;
import com.telmera.foliolibrary.PlayerParserHelper;
import com.telmera.foliolibrary.manager.DatabaseHelper;
import com.telmera.foliolibrary.manager.HomeWatcher.HomeWatcher;
import com.telmera.foliolibrary.manager.HomeWatcher.OnHomePressedListener;
import com.telmera.foliolibrary.manager.MissedCallManager;
import com.telmera.foliolibrary.manager.settings.SettingsManagerTorch;
import com.telmera.foliolibrary.receiver.CallStateReceiver;
import com.telmera.foliolibrary.utils.SystemUtils;
import com.telmera.sharedpreferencesprovider.SharedPreferencesProvider;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

public class App extends Application {
    private static final String TAG = App.class.getSimpleName();
    /**
     * Each receiver field stays null until its register method runs, and onTerminate checks for
     * that before unregistering.
     */
    private FolioCallStateReceiver mCallStateReceiver;
    private FolioPackageChangeReceiver mFolioPackageChangeReceiver;
    private FolioScreenReceiver mScreenReceiver;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Flattened component name in package/class form, handed to SystemUtils together with this
     * app's package name.
     */
    private static final String FOLIO_NOTIFICATION_SERVICE = "com.bravimex.folio/com.bravimex.folio.service" +
            ".FolioNotificationListenerService";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be created before initPlayerWhiteList, which hands it to PlayerParserHelper so the
        // whitelist load can be disposed in onTerminate.
        mCompositeDisposable = new CompositeDisposable();
        LogUtil.setBuildConfigDebug(false);
        TrackingUtils.getInstance().init(this);
        initConfig();
        initPlayerWhiteList();
        registerCallReceiver();
        registerScreenReceiver();
        registerPackageChangesReceiver();
        // Runs after TrackingUtils.init above, because TrackingAsyncTask later calls setHasEnabled
        // on that same instance.
        initTrackingHelper();
        // Called only to create the singleton with the application context; the returned instance
        // is discarded.
        MissedCallManager.getInstance(getApplicationContext());
        initHomeWatch();
        SettingsManagerTorch.getInstance().registerTorchCallback(getApplicationContext());

        SystemUtils.getInstance(FOLIO_NOTIFICATION_SERVICE, "", getPackageName()).init
                (getApplicationContext());

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Each receiver is unregistered only if it was created, since unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        if (mCallStateReceiver != null) {
            unregisterReceiver(mCallStateReceiver);
        }
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }
        if (mFolioPackageChangeReceiver != null) {
            unregisterReceiver(mFolioPackageChangeReceiver);
        }
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
        // Closes the database through a fresh DatabaseHelper built on the application context.
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        databaseHelper.close();
    }

    private void initConfig() {
        FolioConfigurationHelper.getmInstance().init(getApplicationContext());
    }


    private void registerCallReceiver() {
        mCallStateReceiver = new FolioCallStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The ringer-silent action is a custom string, not an Intent constant; it must match the
        // sender's spelling exactly.
        intentFilter.addAction(CallStateReceiver.ACTION_CALL_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction("android.intent.action.ACTION_PHONE_RINGER_SILENT");
        registerReceiver(mCallStateReceiver, intentFilter);
    }

    private void registerScreenReceiver() {
        mScreenReceiver = new FolioScreenReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenReceiver, intentFilter);
    }

    private void registerPackageChangesReceiver() {
        mFolioPackageChangeReceiver = new FolioPackageChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI as their data, so without this scheme the filter
        // would match none of the three actions.
        intentFilter.addDataScheme("package");
        registerReceiver(mFolioPackageChangeReceiver, intentFilter);
    }

    private void initTrackingHelper() {
        TrackingUtils.getInstance().setDebugMode(false);
        TrackingHelper.getInstance().init();
        // execute() runs doInBackground on a background thread and onPostExecute back on the main
        // thread, so tracking is enabled or disabled shortly after onCreate returns.
        new TrackingAsyncTask(getApplicationContext()).execute();
    }

    private void initHomeWatch() {
        HomeWatcher homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                WindowManager windowManager = (WindowManager) getSystemService
                        (Context.WINDOW_SERVICE);
                FullScreen fullScreen = FolioWindowManagerHelper.getInstance().getFullScreen();
                // removeView throws if the view is not attached, so the window token check makes
                // sure the full-screen overlay is actually showing before Home removes it.
                if (fullScreen != null && fullScreen.getWindowToken() != null && !"prod"
                        .equals
                        ("monkey") && windowManager != null) {
                    windowManager.removeView(fullScreen);
                }
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        homeWatcher.startWatch();
    }

    private void initPlayerWhiteList() {
        // Loads the whitelist only if none is held yet, so a second call does not start another
        // load.
        if (PlayerParserHelper.getInstance().getmWhiteListedApps().isEmpty()) {
            PlayerParserHelper.getInstance().initWhiteListApp(mCompositeDisposable, new
                    WeakReference<>(getApplicationContext()).get());
        }
    }


    /**
     * Decides whether tracking is active, applies that to TrackingUtils, then sends the user
     * property.
     */
    private class TrackingAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private final SharedPreferencesProvider mPreferencesProvider;
        private final Context mContext;

        TrackingAsyncTask(Context context) {
            mPreferencesProvider = SharedPreferencesProvider.getInstance(context);
            this.mContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // If the services check fails, tracking counts as active (true). Otherwise the stored
            // acceptance flag decides, and it defaults to false when it was never written.
            if (!mPreferencesProvider.isWikoServicesAvailable(mContext,
                    "WIKO_SERVICES_ACCEPTED", "com.telmera.wikosetupwizard")) {
                return true;
            }
            return mPreferencesProvider.getBoolean("WIKO_SERVICES_ACCEPTED",
                    false, "com.telmera.wikosetupwizard");
        }

        @Override
        protected void onPostExecute(Boolean active) {
            super.onPostExecute(active);
            LogUtil.d(TAG, "active tracking " + active);
            // Runs on the main thread, and sendUserProperty is called only after setHasEnabled has
            // applied the result.
            TrackingUtils.getInstance().setHasEnabled(active);
            TrackingHelper.getInstance().sendUserProperty(getApplicationContext());
        }
    }

}
