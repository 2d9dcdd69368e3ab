/*
 * Reacts to cover sensor events from the base hall receiver. On open, once the folio-open status
 * emits, it either starts the no-tracking full-screen service and wakes the screen, or turns the
 * screen off when battery optimisation is set. On close, it launches the configured app, and once
 * the folio-close status emits it logs an event and stops all three full-screen services.
 * getLaunchApp decides whether there is a launch target, and onLaunchApp turns that target into an
 * activity intent.
 */
package com.bravimex.folio.receiver;

import android.content.Context;
import android.content.Intent;

import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.helper.TrackingHelper;
import com.bravimex.folio.service.FullScreenService;
import com.bravimex.folio.service.FullScreenServiceNoTracking;
import com.bravimex.folio.service.FullScreenServiceWithTracking;
import com.bravimex.folio.utils.SystemPropertiesHelper;
import com.telmera.foliolibrary.receiver.HallReceiver;
import com.telmera.foliolibrary.utils.DeviceAdminUtil;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

public class FolioHallReceiver extends HallReceiver {

    private static final String TAG = FolioHallReceiver.class.getSimpleName();

    @Override
    protected void onLaunchApp(final Context context) {

        // The lookup is observed on an IO thread, so the activity is also started from that
        // thread.
        Observable<String> launchApp = getLaunchApp(context);
        launchApp.subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {

                LogUtil.d(TAG, "onLaunchApp " + s);

                // There are three targets: the battery usage summary for "battery.manager", the
                // dialer opened on its call-log view for "com.android.dialer", and otherwise the
                // package's own launch intent. The last two branches read the package name again
                // from the configuration rather than using s.
                Intent intent = null;
                if (s.equals("battery.manager")) {
                    intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                } else if (s.equals("com.android.dialer")) {
                    intent = context.getPackageManager().getLaunchIntentForPackage(FolioConfigurationHelper.getmInstance().getmOpenAppPkgName());
                    if (intent != null) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setType("vnd.android.cursor.dir/calls");
                    }
                } else {
                    intent = context.getPackageManager().getLaunchIntentForPackage(FolioConfigurationHelper.getmInstance().getmOpenAppPkgName());
                }
                if (intent != null) {
                    // NEW_TASK is needed because the activity is started from a receiver context,
                    // not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // Launch failures are reported to the tracking exception log instead of being
                // thrown.
                TrackingUtils.getInstance().logException(new Exception(throwable));
            }
        });

    }

    /**
     * Emits the configured package name only if it is non-empty and either has a launch intent or
     * is "battery.manager"; otherwise the observable completes empty and nothing is launched. A
     * null name becomes "" because Observable.just rejects null items.
     */
    @Override
    protected Observable<String> getLaunchApp(final Context context) {
        String app = FolioConfigurationHelper.getmInstance().getmOpenAppPkgName();
        if (app == null) {
            app = "";
        }


        Observable<String> launchApp = Observable.just(app)
            .observeOn(Schedulers.io())
            .filter(new Predicate<String>() {
                @Override
                public boolean test(@NonNull String s) throws Exception {
                    return s != null && !s.isEmpty();
                }
            })
            .filter(new Predicate<String>() {

                @Override
                public boolean test(@NonNull String s) throws Exception {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(s);
                    return (intent != null || s.equals("battery.manager"));
                }
            }).doOnError(new Consumer<Throwable>() {
                @Override public void accept(@NonNull Throwable throwable) throws Exception {
                    TrackingUtils.getInstance().logException(new Exception(throwable));
                }
            });

        return launchApp;
    }


    @Override
    protected void open() {
        super.open();

        // The emitted boolean is not read; the body runs whenever the status observable emits.
        Observable<Boolean> folioStatus = SystemPropertiesHelper.getObservableFolioStatusOpen(mContext);
        folioStatus.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {
                // With battery optimisation off, the no-tracking full-screen service is started
                // and the screen is marked as turned on manually before it is woken. With it on,
                // the screen is turned off instead.
                if (!FolioConfigurationHelper.getmInstance().isBatteryOpti()) {
                    Intent intent = new Intent(mContext, FullScreenServiceNoTracking.class);
                    mContext.startService(intent);
                    TrackingHelper.getInstance().setManuallyScreenOn(true);
                    DeviceAdminUtil.getInstance(mContext).turnOnScreen();
                } else {
                    DeviceAdminUtil.getInstance(mContext).turnOffScreen();
                }
            }
        });
    }

    @Override
    protected void close() {
        super.close();
        if (!"prod".equals("monkey")) {

            // The app launch does not wait for the close status.
            onLaunchApp(mContext);

            Observable<Boolean> folioStatus = SystemPropertiesHelper.getObservableFolioStatusClose(mContext);
            folioStatus.subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(@NonNull Boolean aBoolean) throws Exception {
                    // All three full-screen variants are stopped, because the one running may have
                    // been started here or by the screen receiver.
                    TrackingHelper.getInstance().logEventOpenFolio();
                    Intent i = new Intent(mContext, FullScreenService.class);
                    mContext.stopService(i);
                    Intent j = new Intent(mContext, FullScreenServiceNoTracking.class);
                    mContext.stopService(j);
                    Intent k = new Intent(mContext, FullScreenServiceWithTracking.class);
                    mContext.stopService(k);
                }
            });
        }
    }

}
