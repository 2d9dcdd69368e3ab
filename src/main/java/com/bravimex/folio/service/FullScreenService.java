/*
 * Shows a full-screen overlay view above the lock screen and watches the hall sensor until the
 * service is destroyed. Each start command reuses or creates the FullScreen view shared through
 * FolioWindowManagerHelper, builds its window parameters and adds it to the window manager. It
 * then begins a status check that repeats every two seconds on a private handler thread, and calls
 * the tracking hook. The check calls SystemUtils.killApp once the view is attached while the hall
 * state is Off. onDestroy detaches the view, clears the shared reference, stops the handler thread
 * and calls the stop hook, which subclasses override.
 */
package com.bravimex.folio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bravimex.folio.helper.FolioWindowManagerHelper;
import com.bravimex.folio.helper.TrackingHelper;
import com.bravimex.folio.view.UIFullScreen.FullScreen;
import com.telmera.foliolibrary.manager.HallManager;
import com.telmera.foliolibrary.utils.SystemUtils;
import com.telmera.utils.LogUtil;

public class FullScreenService extends Service {

    private static final String TAG = "FullScreenService";
    protected WindowManager mWindowManager;
    protected WindowManager.LayoutParams mLockViewParams;
    protected FullScreen fullScreen;
    /**
     * Delay in milliseconds between two status checks.
     */
    protected int mInterval = 2000;
    protected Handler mHandler;
    protected HandlerThread mHandlerThread = null;

    /* The status checker */
    protected Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if(fullScreen != null && fullScreen.isAttachedToWindow() && HallManager.isHallActive(getApplicationContext()) == HallManager.HallState.Off) {
                    SystemUtils.killApp(!"prod".equals("monkey"));
                }
            } finally{
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate()");

        // The checker runs on this dedicated thread so the polling does not occupy the main
        // looper, and mHandler must exist before onStartCommand triggers the first repost.
        mHandlerThread = new HandlerThread("FSS-HandlerThread");
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand() called with: intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");
        // Order matters: the view must exist before createFloatView styles and adds it.
        initFullScreen();
        createFloatView();
        startRepeatingTask();
        startTracking();
        // Not sticky: after the process is killed, the overlay is not recreated until the service
        // is started again.
        return START_NOT_STICKY;
    }

    protected void initFullScreen() {
        // Reusing the shared instance avoids creating a second view when one already exists from
        // an earlier start.
        fullScreen = FolioWindowManagerHelper.getInstance().getFullScreen();
            if (fullScreen == null) {
            fullScreen = new FullScreen(getApplicationContext());
            FolioWindowManagerHelper.getInstance().setFullScreen(fullScreen);
        }
    }

    /**
     * Create the full screen view and set its style
     */
    protected void createFloatView() {
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        initViewParameter();
        // System UI visibility flags hiding the bars and disabling gestures
        fullScreen.setSystemUiVisibility(23070470);
        addFullScreen();
    }

    /**
     * Initilization of all parameter for the view
     */
    protected void initViewParameter() {
        mLockViewParams = new WindowManager.LayoutParams();
        mLockViewParams.x = 0;
        mLockViewParams.y = 0;
        mLockViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mLockViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mLockViewParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        mLockViewParams.format = PixelFormat.RGBA_8888;
        mLockViewParams.setTitle("FullScreen");
        mLockViewParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        mLockViewParams.gravity = Gravity.CENTER;
        mLockViewParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    }

    protected void addFullScreen() {
        try{
            // A non-null window token means the view is already attached, so a repeated start
            // command skips addView.
            if (fullScreen != null && fullScreen.getWindowToken() == null) {
                mWindowManager.addView(fullScreen, mLockViewParams);
                FolioWindowManagerHelper.getInstance().setFullScreen(fullScreen);
            }
        } catch (IllegalStateException illegalStateException) {
            // On failure the view and its shared reference are dropped so the next start builds a
            // new one.
            removeView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
        removeView();
        stopRepeatingTask();
        stopTracking();
    }

    private void removeView() {
        // Visibility flags are reset before removal, and the shared reference is cleared even when
        // the view was never attached.
        if(fullScreen != null && fullScreen.getWindowToken() != null) {
            fullScreen.setSystemUiVisibility(0);
            mWindowManager.removeView(fullScreen);
        }
        fullScreen = null;
        FolioWindowManagerHelper.getInstance().setFullScreen(fullScreen);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.d(TAG, "onConfigurationChanged");
        if(fullScreen!=null) {
            fullScreen.setSystemUiVisibility(23076614);
        }
    }

    /**
     * Starting the periodic check
     */
    protected void startRepeatingTask() {
        // The first check runs synchronously on the calling thread, and later checks run on the
        // handler thread after mInterval.
        mStatusChecker.run();
    }

    protected void stopRepeatingTask() {
        if(mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
        if(mHandlerThread != null) {
            // The field is cleared before quitting, and join blocks until the handler thread has
            // left its loop before onDestroy continues.
            HandlerThread tmp = mHandlerThread;
            mHandlerThread = null;
            tmp.quit();
            try {
                tmp.join();
            } catch (InterruptedException e) {
                TrackingHelper.getInstance().logException(e);
                tmp.interrupt();
            }
        }
    }

    /**
     * These hooks are empty here, and the subclasses start and stop TrackingHelper in them.
     */
    protected void startTracking() {
    }

    protected void stopTracking() {
    }
}
