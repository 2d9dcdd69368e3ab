package com.bravimex.folio;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telecom.Call;
import android.telecom.TelecomManager;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.folio.eventbus.CloseCameraEventBus;
import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.helper.FolioWindowManagerHelper;
import com.bravimex.folio.service.FolioNotificationListenerService;
import com.bravimex.folio.service.FullScreenServiceNoTracking;
import com.bravimex.folio.view.UIFullScreen.FolioPageAdapter;
import com.bravimex.folio.view.UIFullScreen.FolioViewPager;
import com.bravimex.folio.view.UIOpenPanel.OpenPanel;
import com.bravimex.folio.view.UIPlayer.PlayerConsoleTop;
import com.telmera.flipview.FlipView;
import com.telmera.foliolibrary.PlayerParserHelper;
import com.telmera.foliolibrary.manager.BatteryManager;
import com.telmera.foliolibrary.manager.CallManager;
import com.telmera.foliolibrary.manager.DateTimeManager;
import com.telmera.foliolibrary.manager.MissedCallManager;
import com.telmera.foliolibrary.manager.MmsManager;
import com.telmera.foliolibrary.manager.PlayerManager;
import com.telmera.foliolibrary.manager.WeatherManager;
import com.telmera.foliolibrary.manager.TelephonyReflect;
import com.telmera.foliolibrary.model.FolioItem;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static com.bravimex.folio.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The panels' jobs, as the overlay (FullScreen added by the overlay service) hosts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {PanelJobsTest.RecordingTelecom.class, PanelJobsTest.SessionList.class})
public class PanelJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // Shared singleton that the panels write into, so getmOpenAppPkgName() shows which package the
    // last tap picked.
    private final FolioConfigurationHelper config = FolioConfigurationHelper.getmInstance();
    // Kept so tearDown can destroy the service; a test that destroys it itself sets this to null.
    private ServiceController<FullScreenServiceNoTracking> mOverlay;
    // Set by overlay() to the pager inside the full-screen view.
    private FolioViewPager mPager;

    @Before
    public void setUp() {
        // With a trampoline, io work runs at once on the posting thread, so its results are in
        // place after idle() with no background threads to wait for.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Drops the full-screen view left by an earlier test, so overlay() reads the one this
        // test's service adds.
        FolioWindowManagerHelper.getInstance().setFullScreen(null);
        CallManager.getInstance().clear();
        // Singletons keep the first test's context; the telecom shadow must be this test's.
        ReflectionHelpers.setStaticField(TelephonyReflect.class, "sInstance", null);
        // These three managers cache their instance under the same field name, so one loop clears
        // them all.
        for (Class<?> manager : new Class<?>[]{MmsManager.class, BatteryManager.class, DateTimeManager.class}) {
            ReflectionHelpers.setStaticField(manager, "sInstance", null);
        }
        // These two keep their instance under other field names.
        ReflectionHelpers.setStaticField(MissedCallManager.class, "sMissedCallManager", null);
        ReflectionHelpers.setStaticField(WeatherManager.class, "sWeatherManager", null);
        // Shadow statics outlive a test in the same JVM, so they are reset here before this test's
        // overlay runs.
        RecordingTelecom.sCalls.clear();
        SessionList.sDenied = false;
        // Runs before any overlay is built, so whatever it registers is in place when the service
        // creates its items.
        Launch.installItemApps(app);
    }

    @After
    public void tearDown() {
        // Null when no overlay was built or when the test already destroyed it.
        if (mOverlay != null) {
            mOverlay.destroy();
        }
        CallManager.getInstance().clear();
        ReflectionHelpers.setStaticField(TelephonyReflect.class, "sInstance", null);
        // Also drops any error or computation handler a test installed.
        RxJavaPlugins.reset();
    }

    @Test
    public void customizationTileFlipsToOpenRecordsOwnPackageAndFlipsBack() {
        FlipView tile = overlay(0).getView(0).findViewById(R.id.flip_view_general_settings);
        assertEquals("Customize", text(tile.getChildAt(0), R.id.general_settings_title));
        // A down and an up sent through dispatchTouchEvent, so the tap goes through the FlipView's
        // own touch handling rather than performClick.
        touch(tile, MotionEvent.ACTION_DOWN);
        touch(tile, MotionEvent.ACTION_UP);
        // One second later the tile shows its Open face and the app's own package is recorded as
        // the one to open.
        idle(1000);
        assertEquals("Open", text(tile.getChildAt(0), R.id.general_settings_title));
        assertEquals(app.getPackageName(), config.getmOpenAppPkgName());
        // After a further 1.5 seconds the tile flips back and the recorded package is reset to an
        // empty string.
        idle(1500);
        assertEquals("Customize", text(tile.getChildAt(0), R.id.general_settings_title));
        assertEquals("", config.getmOpenAppPkgName());
    }

    @Test
    public void quickSettingsWifiTileTogglesWifiAndTilesFollowSystemChanges() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Both radios start off, so the first tap on each tile is expected to switch it on.
        wifi.setWifiEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        View panel = overlay(1).getView(1);
        FlipView wifiTile = panel.findViewById(R.id.flip_view);
        FlipView btTile = panel.findViewById(R.id.flip_view1);
        assertEquals("Wi-Fi off", text(wifiTile.getChildAt(0), R.id.bottom_text));
        // The tap goes to the visible child; the idle lets the flip and the switch finish.
        wifiTile.getChildAt(0).performClick();
        idle(1000);
        assertTrue(wifi.isWifiEnabled());
        assertEquals("Wi-Fi on", text(wifiTile.getChildAt(0), R.id.bottom_text));

        // Wifi joins a network, then airplane mode comes on: the tile turns back without toggling wifi.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        // A network id of 1 makes the connection info report a joined network.
        shadowOf(joined).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(joined);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        idle(1000);
        assertEquals("Wi-Fi off", text(wifiTile.getChildAt(0), R.id.bottom_text));
        assertTrue(wifi.isWifiEnabled());

        // Bluetooth switched on from its tile (the system echoes it), later off elsewhere: the tile follows.
        btTile.getChildAt(0).performClick();
        idle(1000);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // First pass: the tile already reads on after the tap, then the STATE_ON echo arrives;
        // second pass: it still reads on, then STATE_OFF arrives, which the check below the loop
        // expects the tile to follow.
        for (int state : new int[]{BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF}) {
            assertEquals("Bluetooth on", text(btTile.getChildAt(0), R.id.bottom_text));
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            idle(1000);
        }
        assertEquals("Bluetooth off", text(btTile.getChildAt(0), R.id.bottom_text));

        // Bluetooth is off now (the STATE_OFF above); a drag flips its tile as a tap does and switches it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Drags a full tile height: upward when the tile is on page 0, downward otherwise.
        drag(btTile, btTile.getCurrentPage() == 0 ? -btTile.getHeight() : btTile.getHeight());
        idle(1000);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("Bluetooth on", text(btTile.getChildAt(0), R.id.bottom_text));
    }

    @Test
    public void notificationCellsShowActiveItemsAndTapPlaysOpen() {
        // Sticky, so a receiver registered later by the overlay gets level 64 as soon as it
        // registers.
        app.sendStickyBroadcast(battery(64));
        ViewGroup panel = (ViewGroup) overlay(2).getView(2);
        // CELLS[0] carries the battery level and CELLS[1] the clock, as the checks below show.
        View batteryCell = ((FlipView) panel.findViewById(CELLS[0])).getChildAt(0);
        View clockCell = ((FlipView) panel.findViewById(CELLS[1])).getChildAt(0);
        assertEquals("64%", text(batteryCell, R.id.bottom_text));
        // A plain broadcast, which only a receiver already registered by the running overlay can
        // see.
        app.sendBroadcast(battery(31));
        idle(500);
        assertEquals("31%", text(batteryCell, R.id.bottom_text));
        // The minute moves on: a zone half an hour ahead, then a tick.
        String before = text(clockCell, R.id.bottom_text);
        TimeZone zone = TimeZone.getDefault();
        // Moving the zone by 30 minutes always changes the minute field, for example 10:05 becomes
        // 10:35.
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 30 * 60 * 1000, "ahead"));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(500);
        // Read while the shifted zone is still the default; the old zone goes back before any
        // assertion, so a failure can't leave it shifted for later tests.
        String minute = String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.MINUTE));
        TimeZone.setDefault(zone);
        // Shows that the cell's earlier text can't already match, so the next check passes only if
        // the tick updated the cell.
        assertNotEquals(before, minute);
        assertEquals(minute, text(clockCell, R.id.bottom_text));

        // Package each cell's top area is expected to record when tapped, in CELLS order.
        String[] shown = {"battery.manager", "com.android.deskclock", "com.android.calendar", "com.android.dialer"};
        for (int i = 0; i < 4; i++) {
            panel.findViewById(CELLS[i]).findViewById(R.id.topData).performClick();
            idle(100);
            assertEquals(shown[i], config.getmOpenAppPkgName());
        }
        // Calendar.MONTH counts from 0, so January picks element 0 of the month array.
        String month = app.getResources().getStringArray(R.array.month)[Calendar.getInstance().get(Calendar.MONTH)];
        assertEquals(month, text(panel.findViewById(CELLS[2]), R.id.top_txt_data));
        // The taps leave an OpenPanel as the panel's last child.
        OpenPanel open = (OpenPanel) panel.getChildAt(panel.getChildCount() - 1);
        // One second on, every flip view of the OpenPanel is on page 0; two seconds later the
        // panel has no children left.
        idle(1000);
        for (int id : new int[]{R.id.open_flip_view, R.id.open_flip_view1, R.id.open_flip_view2, R.id.open_flip_view3}) {
            assertEquals(0, ((FlipView) open.findViewById(id)).getCurrentPage());
        }
        idle(2000);
        assertEquals(0, open.getChildCount());

        // The pick ends with OPEN: opening the cover now launches nothing, within OPEN the tapped app.
        shadowOf(app).clearNextStartedActivities();
        // The earlier pick has ended, so opening the cover starts no activity.
        openCover();
        assertNull(shadowOf(app).getNextStartedActivity());
        // A fresh tap, then the cover opens within the next second, while the pick is still in its
        // OPEN window.
        panel.findViewById(CELLS[2]).findViewById(R.id.topData).performClick();
        idle(1000);
        openCover();
        assertEquals("com.android.calendar", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void missedCallsAndWeatherReachTheirItems() {
        // Installed before the overlay starts, so the weather item is among the active items.
        Launch.installApp(app, Launch.WEATHER_APP);
        overlay(2);
        // One call-log row; its date of 0 and number are all the provider returns, for any query.
        RowsProvider.sColumns = new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE};
        RowsProvider.sRow = new Object[]{1, "0612345678", 0};
        Robolectric.setupContentProvider(RowsProvider.class, CallLog.AUTHORITY);
        // notifyChange makes registered observers re-query the call log, which yields the one row
        // above.
        app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        // The temperature is expected back as "21°" and the condition "Rain" as the rain icon.
        app.sendBroadcast(new Intent(Launch.WEATHER_APP + ".UPDATE_APP").putExtra("tempc", 21).putExtra("condition", "Rain"));
        idle(500);
        assertEquals(1, item("com.android.dialer").getUnread());
        FolioItem weather = item(Launch.WEATHER_APP);
        assertEquals("21\u00b0", weather.getBottomData().getBottomText());
        assertEquals(R.drawable.ic_cell_weather_rain, weather.getTopData().getResId());
    }

    @Test
    public void postedAndRemovedNotificationsChangeTheItemCountAndCell() {
        View panel = overlay(2).getView(2);
        FlipView messages = panel.findViewById(CELLS[3]);
        // The messages cell is turned to page 1 and left to settle before its page-0 child is
        // read.
        messages.flipTo(1);
        idle(1000);
        assertEquals("", text(messages.getChildAt(0), R.id.bottom_text));

        FolioNotificationListenerService listener = Robolectric.setupService(FolioNotificationListenerService.class);
        Notification notification = new Notification.Builder(app, "sms").setSmallIcon(android.R.drawable.ic_dialog_email).build();
        // Two active notifications of one package, with ids 1 and 2.
        shadowOf(listener).addActiveNotification("com.android.mms", 1, notification);
        shadowOf(listener).addActiveNotification("com.android.mms", 2, notification);
        StatusBarNotification posted = listener.getActiveNotifications()[1];
        // One post is enough to reach a count of 2, so the count follows the active notifications
        // of the package, not the number of posts.
        listener.onNotificationPosted(posted);
        idle(500);
        // The listener's private per-package count map, read by reflection.
        Map<String, Integer> counts = ReflectionHelpers.getField(listener, "mNotificationCount");
        assertEquals(Integer.valueOf(2), counts.get("com.android.mms"));
        assertEquals(2, item("com.android.mms").getUnread());
        assertEquals("2", text(messages.getChildAt(0), R.id.bottom_text));

        // The active list is emptied before the removal is reported, so the recount gives 0 and
        // the cell shows an empty text.
        listener.cancelAllNotifications();
        listener.onNotificationRemoved(posted);
        idle(500);
        assertEquals(0, item("com.android.mms").getUnread());
        assertEquals("", text(messages.getChildAt(0), R.id.bottom_text));

        // As the default SMS app its count comes from the SMS store (the listener leaves it out).
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
        // One row served under the "sms" authority; after notifyChange the cell shows "1".
        RowsProvider.sColumns = new String[]{Telephony.Sms._ID};
        RowsProvider.sRow = new Object[]{1};
        Robolectric.setupContentProvider(RowsProvider.class, "sms");
        app.getContentResolver().notifyChange(Telephony.Sms.CONTENT_URI, null);
        idle(500);
        assertEquals("1", text(messages.getChildAt(0), R.id.bottom_text));
    }

    @Test
    public void shutterPictureIsCroppedAndShownAndCloseEventClosesTheCamera() throws Exception {
        // A camera whose only JPEG output size is 2000 x 1500, registered as camera "0".
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(HAL_PIXEL_FORMAT_BLOB, new Size(2000, 1500)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        // Page 2 is shown, but the camera panel at index 3 is fetched.
        View panel = overlay(2).getView(3);
        ((TextureView) panel.findViewById(R.id.camera_preview)).setSurfaceTexture(new SurfaceTexture(false));
        mPager.setCurrentItem(3, false);
        idle(500);
        // The panel's camera device and capture session are private fields, read by reflection.
        CameraDevice camera = ReflectionHelpers.getField(panel, "mCameraDevice");
        assertNotNull(camera);
        assertNotNull(ReflectionHelpers.getField(panel, "mSession"));

        View shutter = panel.findViewById(R.id.camera_shutter);
        shutter.performClick();
        // The captured JPEG as the image reader hands it over.
        ReflectionHelpers.callInstanceMethod(panel, "showPicture", ClassParameter.from(byte[].class, jpeg(2000, 1500)));
        ImageView picture = panel.findViewById(R.id.camera_picture);
        assertEquals(View.VISIBLE, picture.getVisibility());
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // The crop for this panel is 840 wide and 840 / 16 * 9 = 52 * 9 = 468 high, with integer
        // division.
        assertEquals(840, shown.getWidth());
        assertEquals(468, shown.getHeight());
        // The second shutter tap hides the picture again.
        shutter.performClick();
        assertEquals(View.GONE, picture.getVisibility());

        // Posted to the default bus and handled before post() returns, so the device field is
        // already null on the next line.
        EventBus.getDefault().post(new CloseCameraEventBus());
        assertNull(ReflectionHelpers.getField(panel, "mCameraDevice"));
        // The released device now refuses to build a capture request.
        assertThrows(IllegalStateException.class, () -> camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
    }

    @Test
    public void playingSessionShowsTrackAndButtonsDriveIt() {
        String player = "com.example.player";
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = player;
        receiver.activityInfo.name = player + ".MediaButtonReceiver";
        // Registers the player as a handler of ACTION_MEDIA_BUTTON before initWhiteListApp runs,
        // so the lookup that call may do finds the player.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MEDIA_BUTTON), receiver);
        PlayerParserHelper.getInstance().initWhiteListApp(new CompositeDisposable(), app);

        MediaSession session = new MediaSession(app, "player");
        MediaController controller = new MediaController(app, session.getSessionToken());
        shadowOf(controller).setPackageName(player);
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song").putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").build());
        // State PLAYING at position 0 and speed 1, so play/pause is expected to send a pause.
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);

        FolioPageAdapter pages = overlay(2);
        idle(1000);
        // A playing session adds a fifth page, the player at index 4.
        assertEquals(5, pages.getCount());
        mPager.setCurrentItem(4, false);
        idle(500);
        View panel = pages.getView(4);
        assertEquals("Song", text(panel, R.id.title_song));
        assertEquals("Band", text(panel, R.id.artist_song));
        List<Long> actions = new ArrayList<>();
        // Clicks back, play/pause and next in turn and records the transport action each one sent.
        for (int id : new int[]{R.id.back_music, R.id.play_pause_music, R.id.next_music}) {
            panel.findViewById(id).performClick();
            idle(200);
            actions.add(shadowOf(controller.getTransportControls()).getLastPerformedAction());
        }
        assertEquals(Arrays.asList(PlaybackState.ACTION_SKIP_TO_PREVIOUS, PlaybackState.ACTION_PAUSE,
                PlaybackState.ACTION_SKIP_TO_NEXT), actions);
        // Taking the overlay down lets go of the session.
        mOverlay.destroy();
        mOverlay = null;
        // No callbacks are left on the controller once the service is gone.
        assertEquals(0, shadowOf(controller).getCallbacks().size());
        session.release();

        // The console's top half takes half of an exact height too, with no stray state bits.
        PlayerConsoleTop top = new PlayerConsoleTop(app);
        top.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        // Half of an exact 600 is 300; the measured height and state equal 300 only if no state
        // bit such as MEASURED_STATE_TOO_SMALL is set.
        assertEquals(300, top.getMeasuredHeightAndState());

        // Without notification access the sessions can't be read: attaching shows nothing and leaves nothing unhandled.
        SessionList.sDenied = true;
        List<Throwable> unhandled = new ArrayList<>();
        // Errors RxJava can't deliver go to this list instead of being thrown, so an empty list
        // means the SecurityException from SessionList was handled.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        PlayerManager denied = new PlayerManager(app);
        // Attach and detach are called directly; no window is involved.
        denied.onAttachedToWindow();
        idle(100);
        denied.onDetachedFromWindow();
        assertEquals(Collections.emptyList(), unhandled);
    }

    @Test
    public void ringingCallShowsCallPanelAnswersHangsUpAndLeavesOnDisconnect() {
        // The contact lookup answers with one name, whatever number is asked for.
        RowsProvider.sColumns = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        RowsProvider.sRow = new Object[]{"Alice"};
        Robolectric.setupContentProvider(RowsProvider.class, ContactsContract.AUTHORITY);
        FolioPageAdapter pages = overlay(2);

        // A ringing state with number 0612345678, see callState.
        app.sendBroadcast(callState(Call.STATE_RINGING));
        idle(1000);
        // The call adds a fifth page and the pager moves to it at index 4.
        assertEquals(5, pages.getCount());
        assertEquals(4, mPager.getCurrentItem());
        View panel = pages.getView(4);
        assertEquals("Alice", text(panel, R.id.call_contact_name));
        assertEquals("0612345678", text(panel, R.id.call_number));
        assertEquals(app.getString(R.string.call_state_ringing), text(panel, R.id.call_state));
        // Taken off the window and put back during the call, the panel looks the contact up again.
        RowsProvider.sRow = new Object[]{"Bob"};
        // Removing the panel from the pager and adding it back detaches it from the window and
        // attaches it again.
        ViewGroup pager = (ViewGroup) panel.getParent();
        pager.removeView(panel);
        pager.addView(panel);
        idle(500);
        assertEquals("Bob", text(panel, R.id.call_contact_name));
        panel.findViewById(R.id.call_action_button).performClick();
        panel.findViewById(R.id.call_hang_up_button).performClick();
        // RecordingTelecom logs the answer and end calls in the order they reach telecom.
        assertEquals(Arrays.asList("answer", "end"), RecordingTelecom.sCalls);

        app.sendBroadcast(callState(Call.STATE_DISCONNECTED));
        idle(1000);
        // After the disconnect the call page is gone and the pager is back on page 2, the page
        // overlay(2) turned to.
        assertEquals(4, pages.getCount());
        assertEquals(2, mPager.getCurrentItem());
    }

    private void openCover() {
        // The hall broadcast the overlay listens for, followed by 100 ms for its receiver to run.
        app.sendBroadcast(new Intent("com.tinno.leather.action.HALL_CHANGE").putExtra("hall_state", 1));
        idle(100);
    }

    // The level counts out of a scale of 100, so a level of 64 is shown as "64%".
    private static Intent battery(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, level)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100);
    }

    // JPEG as the camera HAL lists it in its stream configurations.
    private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;
    // Ids of the four cells on the notification page, in the order the tests index them.
    static final int[] CELLS = {R.id.notification_flip_view, R.id.notification_flip_view1,
            R.id.notification_flip_view2, R.id.notification_flip_view3};

    /** The overlay as the cover-closed service adds it, turned to the given page. */
    private FolioPageAdapter overlay(int page) {
        // Created and given one start command, with flags 0 and start id 1.
        mOverlay = Robolectric.buildService(FullScreenServiceNoTracking.class).create().startCommand(0, 1);
        // Gives the service 1.5 seconds to add its full-screen view before the pager is looked up.
        idle(1500);
        // Reached through the window helper, which is why setUp clears its full-screen view first.
        mPager = FolioWindowManagerHelper.getInstance().getFullScreen().findViewById(R.id.view_pager);
        mPager.setCurrentItem(page, false);
        idle(500);
        return (FolioPageAdapter) mPager.getAdapter();
    }

    private FolioItem item(String pkg) {
        // Linear search of the active items by package; with no match it fails with the package
        // name.
        for (Object item : config.getmActiveFolioItems()) {
            if (pkg.equals(((FolioItem) item).getPackageName())) {
                return (FolioItem) item;
            }
        }
        throw new AssertionError(pkg + " not active");
    }

    private static Intent callState(int state) {
        // The number matches what the call panel is expected to show.
        return new Intent("com.bravimex.CALL_STATE_CHANGED").putExtra("state", state).putExtra("number", "0612345678");
    }

    static String text(View parent, int id) {
        // A missing id gives null, and this throws a NullPointerException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // One event at the view's centre, with down time and event time equal.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    private static void drag(View view, int distance) {
        // Ten moves 20 ms apart, each a tenth further, then an up at 220 ms; for a distance of
        // -300 the moves go to y-30, y-60 and so on up to y-300.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, y + distance * step / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x, y + distance, 0));
    }

    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap compressed at quality 90, so the JPEG decodes to exactly width x height.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The telecom service answers and hangs up; Robolectric's shadow records neither. */
    @Implements(TelecomManager.class)
    public static class RecordingTelecom extends ShadowTelecomManager {
        /**
         * Static and shared with PanelRulesTest; each test class clears it in setUp.
         */
        static final List<String> sCalls = new ArrayList<>();

        @Implementation
        protected void acceptRingingCall() {
            // Records the answer in place of passing it to the system.
            sCalls.add("answer");
        }

        @Implementation
        @Override
        public boolean endCall() {
            // Records the hang-up and reports success.
            sCalls.add("end");
            return true;
        }
    }

    /** The framework hands out a new list of sessions each time (PlayerManager clears it). */
    @Implements(MediaSessionManager.class)
    public static class SessionList extends ShadowMediaSessionManager {
        /**
         * Static so a test can switch it before PlayerManager asks; setUp sets it back to false.
         */
        static boolean sDenied;

        @Implementation
        @Override
        protected List<MediaController> getActiveSessions(ComponentName listener) {
            if (sDenied) {
                throw new SecurityException("no notification listener access");
            }
            // A new ArrayList on every call, so a caller that clears it leaves the shadow's own
            // list as it was.
            return new ArrayList<>(super.getActiveSessions(listener));
        }
    }

    /** A content provider of another app (contacts, weather) serving one row. */
    public static class RowsProvider extends ContentProvider {
        /**
         * Static, so a test can change the row after the provider is registered; each query reads
         * the values current at that moment.
         */
        static String[] sColumns;
        static Object[] sRow;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Every query, whatever its uri, projection or selection, returns exactly this one
            // row.
            MatrixCursor cursor = new MatrixCursor(sColumns);
            cursor.addRow(sRow);
            return cursor;
        }
        /**
         * No type, no inserts, no deletes and no updates; only query is served.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
