/*
 * Robolectric tests that drive the app through broadcasts and service starts the way the device
 * would, then check which services started or stopped, the overlay window, the item lists and the
 * analytics events. setUp sends RxJava io work to the calling thread and drains the main looper,
 * so each job finishes before its assertions run. tearDown undoes that routing and clears the
 * chosen open-app package and the hall-state file that tests write. The helpers wrap the hall
 * broadcast, the preference store and the open_folio count; packages and item are static so
 * ConfigRulesTest can reuse them.
 */
package com.bravimex.folio;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Process;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.helper.FolioWindowManagerHelper;
import com.bravimex.folio.module.telephone.InCallServiceImpl;
import com.bravimex.folio.service.FolioNotificationListenerService;
import com.bravimex.folio.service.FullScreenService;
import com.bravimex.folio.service.FullScreenServiceNoTracking;
import com.bravimex.folio.service.FullScreenServiceWithTracking;
import com.bravimex.folio.view.UICamera.CameraPanel;
import com.bravimex.folio.view.UIFullScreen.FolioPageAdapter;
import com.bravimex.folio.view.UIFullScreen.FolioViewPager;
import com.bravimex.folio.view.UIFullScreen.FullScreen;
import com.bravimex.folio.view.UIGeneralSettings.GeneralSettings;
import com.bravimex.folio.view.UIMainSettings.BaseSettingActivity;
import com.bravimex.folio.view.UINotification.NotificationPanel;
import com.bravimex.folio.view.UISystemSettings.SystemSettingsPanel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telmera.foliolibrary.manager.DatabaseHelper;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.receiver.AdminReceiver;
import com.telmera.foliolibrary.utils.DeviceAdminUtil;
import com.telmera.wikotracking.TrackingUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.bravimex.folio.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start, cover, screen, overlay, package and boot jobs run the way the device runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppJobsTest {
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Schedulers.trampoline runs each io task on the subscribing thread, so work the app sends
        // to the io pool completes inside idle and the assertions see its results;
        // RxJavaPlugins.reset in tearDown removes this hook.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The window-manager helper is a getInstance singleton shared by every test in the run, so
        // any overlay view left by an earlier test is dropped first.
        FolioWindowManagerHelper.getInstance().setFullScreen(null);
        idle(100);
        // Start-up work has just run and may have started services; clearing the record leaves
        // each test reading only the services it causes itself.
        shadowApp.clearStartedServices();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // The open-app package lives in the configuration singleton, so a pick left over from one
        // test would steer the next hall broadcast.
        FolioConfigurationHelper.getmInstance().setmOpenAppPkgName(null);
        // writeHallState writes this relative path under the working directory; deleting it stops
        // a later test from reading a stale state.
        new File("sys/bus/platform/drivers/hall/hall_state").delete();
    }

    @Test
    public void appStartLoadsConfigurationAndRegistersReceivers() {
        FolioConfigurationHelper config = FolioConfigurationHelper.getmInstance();
        // A fresh install seeds 10 item rows, 8 settings entries and 3 themes, and the theme named
        // Original is active.
        assertEquals(10, new DatabaseHelper(app).getNumberCurrentItems());
        assertEquals(10, config.getmFolioItems().size());
        assertEquals(8, config.getmFolioSettingsItems().size());
        assertEquals(3, config.getmFolioThemes().size());
        assertEquals("Original", config.getmActiveTheme().getName());
        // nothing but the battery pseudo-app is installed yet
        assertEquals(Collections.singletonList("battery.manager"), packages(config.getmActiveFolioItems()));
        // Each of these four actions must already have a receiver registered at app start, because
        // the tests below depend on it.
        for (Intent intent : new Intent[]{new Intent(Intent.ACTION_SCREEN_ON),
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x")),
                new Intent("com.bravimex.CALL_STATE_CHANGED"), new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)}) {
            assertTrue(intent.getAction(), shadowApp.hasReceiverForIntent(intent));
        }
    }

    @Test
    public void coverClosesStartsOverlayWithPanelsUnlessBatteryOpti() throws Exception {
        Launch.installItemApps(app);
        // folio_status is set in folio_data before the hall broadcast; with the hall file at 0 as
        // well, the overlay variant without tracking is the service that gets started.
        prefs().edit().putBoolean("folio_status", true).commit();
        Launch.writeHallState("0");
        hall(0);
        Intent started = shadowApp.getNextStartedService();
        assertEquals(FullScreenServiceNoTracking.class.getName(), started.getComponent().getClassName());
        // ShadowApplication only records startService calls, so the recorded intent is passed to
        // buildService to run the real create and onStartCommand.
        ServiceController<FullScreenServiceNoTracking> service =
                Robolectric.buildService(FullScreenServiceNoTracking.class, started).create().startCommand(0, 1);
        idle(500);
        FullScreen fullScreen = FolioWindowManagerHelper.getInstance().getFullScreen();
        assertTrue(fullScreen.isAttachedToWindow());
        FolioPageAdapter pages = (FolioPageAdapter) ((FolioViewPager) fullScreen.findViewById(R.id.view_pager)).getAdapter();
        List<Class<?>> kinds = Arrays.asList(GeneralSettings.class, SystemSettingsPanel.class,
                NotificationPanel.class, CameraPanel.class);
        // The pager's first four pages are checked by class, from index 0 to 3.
        for (int i = 0; i < kinds.size(); i++) {
            assertEquals(kinds.get(i), pages.getView(i).getClass());
        }
        // Destroying the service must remove the overlay from the window.
        service.destroy();
        assertFalse(fullScreen.isAttachedToWindow());

        // Second case: with folio_battery_opti on and this app an active device admin, the same
        // state-0 broadcast starts no service and the keyguard ends up locked.
        prefs().edit().putBoolean("folio_battery_opti", true).commit();
        // The cached sInstance is cleared so that no DeviceAdminUtil built before the admin was
        // made active is reused.
        ReflectionHelpers.setStaticField(DeviceAdminUtil.class, "sInstance", null);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        hall(0);
        assertNull(shadowApp.getNextStartedService());
        assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
    }

    @Test
    public void coverOpensLaunchesPickedAppLogsAndStopsOverlay() throws Exception {
        Launch.installItemApps(app);
        prefs().edit().putBoolean("folio_status", true).commit();
        // The calendar app is the app to open when hall state 1 arrives.
        FolioConfigurationHelper.getmInstance().setmOpenAppPkgName("com.android.calendar");
        // Consent sets RemoteConfig.isEnabled, which logEvent checks before passing events to the
        // analytics instance that openFolioEvents counts.
        TrackingUtils.getInstance().setHasEnabled(true);
        // Counting from the current total keeps the check independent of open_folio events logged
        // earlier in the same run.
        int before = openFolioEvents();
        Launch.writeHallState("1");
        hall(1);
        assertEquals("com.android.calendar", shadowApp.getNextStartedActivity().getComponent().getPackageName());
        assertEquals(before + 1, openFolioEvents());
        List<String> stopped = new ArrayList<>();
        // All stopped-service intents are drained; the three overlay variants must all be among
        // them, so opening the cover stops whichever one might be running.
        for (Intent i = shadowApp.getNextStoppedService(); i != null; i = shadowApp.getNextStoppedService()) {
            stopped.add(i.getComponent().getClassName());
        }
        assertTrue(stopped.containsAll(Arrays.asList(FullScreenService.class.getName(),
                FullScreenServiceNoTracking.class.getName(), FullScreenServiceWithTracking.class.getName())));

        // A picked screen that no activity shows: the cover still opens, with nothing left unhandled.
        List<Throwable> unhandled = new ArrayList<>();
        // Errors that RxJava cannot deliver go to this handler; collecting them turns a swallowed
        // failure into a test failure.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        // With checkActivities on, starting an activity that nothing resolves throws, as it does
        // on a device; installApp never registers an activity for battery.manager.
        shadowApp.checkActivities(true);
        FolioConfigurationHelper.getmInstance().setmOpenAppPkgName("battery.manager");
        hall(1);
        // The event is still logged and the handler stays empty, so the failed launch is handled
        // inside the app.
        assertEquals(before + 2, openFolioEvents());
        assertEquals(Collections.emptyList(), unhandled);
    }

    @Test
    public void screenOnWithCoverClosedStartsTrackedOverlayScreenOffStopsIt() throws Exception {
        prefs().edit().putBoolean("folio_status", true).commit();
        // No hall broadcast is sent here: with the hall file at 0, screen on alone must start the
        // tracking variant, and screen off must stop that same class.
        Launch.writeHallState("0");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(100);
        assertEquals(FullScreenServiceWithTracking.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertEquals(FullScreenServiceWithTracking.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void overlayIsFullScreenAndSettingsIconOpensSettingsAndStopsIt() {
        Launch.installItemApps(app);
        // buildService without an intent runs create and onStartCommand directly, skipping the
        // hall path.
        ServiceController<FullScreenService> service =
                Robolectric.buildService(FullScreenService.class).create().startCommand(0, 1);
        FullScreen fullScreen = FolioWindowManagerHelper.getInstance().getFullScreen();
        assertTrue(fullScreen.isAttachedToWindow());
        // These params were given when the overlay was added to the window manager; MATCH_PARENT
        // on both axes means it covers the whole screen.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) fullScreen.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        // One tap must both open the settings activity and stop the base overlay service; idle
        // lets the posted work finish first.
        fullScreen.findViewById(R.id.settingIcon).performClick();
        idle(200);
        assertEquals(BaseSettingActivity.class.getName(),
                shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertEquals(FullScreenService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(fullScreen.isAttachedToWindow());
    }

    @Test
    public void homeKeyRemovesOverlayAndDismissIconEndsTheApp() {
        Launch.installItemApps(app);
        ServiceController<FullScreenService> service =
                Robolectric.buildService(FullScreenService.class).create().startCommand(0, 1);
        FullScreen fullScreen = FolioWindowManagerHelper.getInstance().getFullScreen();
        // ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey is what the system sends for the home
        // key; it must detach the overlay but leave the process running.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(100);
        assertFalse(fullScreen.isAttachedToWindow());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Only the dismiss icon ends the process, and ShadowProcess records the kill instead of
        // ending the test JVM.
        fullScreen.findViewById(R.id.dismissIcon).performClick();
        idle(100);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        service.destroy();
    }

    @Test
    public void packageAddedAndRemovedChangeInstalledFlagAndActiveListUpdateKeepsIt() {
        String dialer = "com.android.dialer";
        FolioItem item = item(FolioConfigurationHelper.getmInstance().getmFolioItems(), dialer);
        // Before installItemApps the dialer item is already in the list but is not installed.
        assertFalse(item.isInstalled());
        Launch.installItemApps(app);
        assertTrue(item.isInstalled());
        assertTrue(packages(FolioConfigurationHelper.getmInstance().getmActiveFolioItems()).contains(dialer));
        // An update is no uninstall: the item stays installed, enabled and active.
        for (String action : new String[]{Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED}) {
            // An update arrives as REMOVED and then ADDED, both with EXTRA_REPLACING true,
            // followed by REPLACED; the app must treat the whole sequence as no change.
            app.sendBroadcast(new Intent(action, Uri.parse("package:" + dialer)).putExtra(Intent.EXTRA_REPLACING, true));
        }
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + dialer)));
        idle(100);
        assertTrue(item.isInstalled() && item.isEnabled());
        assertTrue(packages(FolioConfigurationHelper.getmInstance().getmActiveFolioItems()).contains(dialer));
        // The package is removed from the shadow package manager before the broadcast, making this
        // a real uninstall, so the item loses both flags and leaves the active list.
        shadowOf(app.getPackageManager()).removePackage(dialer);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + dialer)));
        idle(100);
        assertFalse(item.isInstalled() || item.isEnabled());
        assertFalse(packages(FolioConfigurationHelper.getmInstance().getmActiveFolioItems()).contains(dialer));
    }

    @Test
    public void bootStartsNotificationListenerAndInCallService() {
        // getNextStartedService returns intents in start order, so boot must start the
        // notification listener first and the in-call service second.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        assertEquals(FolioNotificationListenerService.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(InCallServiceImpl.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    /**
     * Sends the hall-change action with the state as an int extra and lets the receiver's posted
     * work run; tests that need the hall file to agree call writeHallState first.
     */
    private void hall(int state) {
        app.sendBroadcast(new Intent("com.tinno.leather.action.HALL_CHANGE").putExtra("hall_state", state));
        idle(100);
    }

    /**
     * The folio_data store holds the folio_status and folio_battery_opti keys that the tests write
     * before they broadcast.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("folio_data", Context.MODE_PRIVATE);
    }

    /**
     * Counts only the open_folio entries among all events the analytics instance recorded.
     */
    private int openFolioEvents() {
        int n = 0;
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(app).getLoggedEvents()) {
            if ("open_folio".equals(e.name)) n++;
        }
        return n;
    }

    /**
     * The items are typed List<Object>, so each entry is cast, and anything other than a FolioItem
     * throws ClassCastException.
     */
    static List<String> packages(List<Object> items) {
        List<String> names = new ArrayList<>();
        for (Object o : items) names.add(((FolioItem) o).getPackageName());
        return names;
    }

    /**
     * Returns the first item whose package name matches exactly, case-sensitively; a missing
     * package fails the test with AssertionError instead of returning null.
     */
    static FolioItem item(List<Object> items, String pkg) {
        for (Object o : items) {
            if (((FolioItem) o).getPackageName().equals(pkg)) return (FolioItem) o;
        }
        throw new AssertionError("no item " + pkg);
    }
}
