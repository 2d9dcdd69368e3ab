/*
 * Runs the app from start to finish with native graphics. It installs the item apps and a weather
 * app, turns the master switch on in settings, supplies a weather row and a battery level, and
 * closes the cover with a hall broadcast. It then runs the service that broadcast asked for and
 * captures the settings screen and each overlay page as PNG files. The static helpers that install
 * apps, write the hall file, wait for service starts, drain the main looper and render views are
 * also used by AppJobsTest and ConfigRulesTest.
 */
package com.bravimex.folio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import com.bravimex.folio.helper.FolioWindowManagerHelper;
import com.bravimex.folio.service.FullScreenServiceNoTracking;
import com.bravimex.folio.view.UIFullScreen.FolioViewPager;
import com.bravimex.folio.view.UIFullScreen.FullScreen;
import com.bravimex.folio.view.UIMainSettings.BaseSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host's part (device, installer, hall sensor, user's taps) around the app that Robolectric
 * creates, and saves what the overlay and the settings screen show under target/.
 * Run alone with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launch {
    /**
     * The five packages that installItemApps installs; battery.manager is not among them.
     */
    static final String[] ITEM_APPS = {"com.android.deskclock", "com.android.calendar", "com.android.dialer",
            "com.android.mms", "com.android.email"};
    /**
     * The same string is also the authority that RowsProvider is registered under further down.
     */
    static final String WEATHER_APP = "com.bravimex.weather";

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("App created: " + app.getClass().getName());
        installItemApps(app);
        installApp(app, WEATHER_APP);
        idle(500);
        System.out.println("Installed and announced " + (ITEM_APPS.length + 1) + " item apps");

        // setup runs create, start, resume and visible, so the settings views exist and have been
        // laid out.
        ActivityController<BaseSettingActivity> settings = Robolectric.buildActivity(BaseSettingActivity.class).setup();
        Activity activity = settings.get();
        Switch master = activity.findViewById(R.id.switch_enable);
        // Clicks only when the switch is off, because a click on a checked switch would turn it
        // off.
        if (!master.isChecked()) {
            master.performClick();
        }
        idle(2000);
        save(activity.getWindow().getDecorView(), "target/settings-first-run.png");
        activity.findViewById(R.id.skip_app_bt).performClick();
        idle(2000);
        save(activity.getWindow().getDecorView(), "target/settings.png");
        settings.pause().stop().destroy();

        // RowsProvider serves columns and one row from static fields, which must be set before
        // setupContentProvider: current city 1, 21 degrees, Rain.
        PanelJobsTest.RowsProvider.sColumns = new String[]{"isCurrentCity", "tempC", "condition"};
        PanelJobsTest.RowsProvider.sRow = new Object[]{1, 21, "Rain"};
        Robolectric.setupContentProvider(PanelJobsTest.RowsProvider.class, WEATHER_APP);
        System.out.println("Weather app serves 21 degrees, Rain");
        // A sticky broadcast reaches receivers registered later too, giving them level 85 out of
        // scale 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 85)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        writeHallState("0");
        app.sendBroadcast(new Intent("com.tinno.leather.action.HALL_CHANGE").putExtra("hall_state", 0));
        // Waits until the hall receiver has called startService; the recorded intent then drives
        // the real service lifecycle.
        Intent started = waitForStartedService();
        System.out.println("Cover closed: hall-change broadcast sent, service asked for: " + started.getComponent());
        Robolectric.buildService(FullScreenServiceNoTracking.class, started).create().startCommand(0, 1);
        idle(2000);
        FullScreen fullScreen = FolioWindowManagerHelper.getInstance().getFullScreen();
        FolioViewPager pager = fullScreen.findViewById(R.id.view_pager);
        System.out.println("Overlay attached: " + fullScreen.isAttachedToWindow() + ", panels: "
                + pager.getAdapter().getCount());
        // Each of pages 0 to 3 is selected without animation and given one second of looper time
        // before it is captured.
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page, false);
            idle(1000);
            save(fullScreen, "target/overlay-" + page + ".png");
        }
    }

    /**
     * idle runs once after all installs, so the app handles the five PACKAGE_ADDED broadcasts
     * before the caller continues.
     */
    static void installItemApps(Context app) {
        for (String pkg : ITEM_APPS) {
            installApp(app, pkg);
        }
        idle(500);
    }

    /** Installs a launchable app and announces it as the installer would. */
    static void installApp(Context app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label is the last dot-separated part of the name, so com.android.mms is labelled
        // mms.
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        shadowOf(app.getPackageManager()).installPackage(info);
        // A MAIN and LAUNCHER activity named pkg plus .Main lets launcher queries and launch
        // intents resolve to the package.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        // No idle runs here, so the broadcast is handled at the caller's next idle.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    /**
     * The path is relative, so the file lands under the working directory; the state is written
     * with a trailing newline.
     */
    static void writeHallState(String state) throws Exception {
        File file = new File("sys/bus/platform/drivers/hall/hall_state");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((state + "\n").getBytes("UTF-8"));
        }
    }

    /**
     * Tries up to 100 times, each time draining 10 ms of looper time and then sleeping 50 ms of
     * real time, so it gives up after about 5 s of sleep and 1 s of looper time.
     */
    static Intent waitForStartedService() throws InterruptedException {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100; i++) {
            idle(10);
            Intent intent = shadowApp.getNextStartedService();
            if (intent != null) {
                return intent;
            }
            // The real sleep gives work on other threads time to post back to the main looper
            // before the next drain.
            Thread.sleep(50);
        }
        throw new AssertionError("no service started");
    }

    /**
     * Moves the paused main looper's clock forward by millis and runs every task that falls due in
     * that window.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    static void save(View view, String path) throws Exception {
        // 1080 by 1920 pixels equals the configured 360 by 640 dp at xxhdpi, where the density is
        // 3.
        int width = 1080;
        int height = 1920;
        // Measure and layout are forced to exactly this size, so the image does not depend on any
        // earlier layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create it;
        // PNG is lossless, so the quality value 100 is ignored.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}
