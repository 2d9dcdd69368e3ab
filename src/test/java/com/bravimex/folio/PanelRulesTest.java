/*
 * Tests the models and managers behind the panels directly, without the overlay:
 * NotificationModel's dealing of active items into four cells, SystemSettingsModel's tile faces,
 * CallModel's buttons, CallManager's state and timer, WeatherManager's icon choice, and
 * CameraUtils' sampling and crop. Callbacks are replaced by recorder() proxies, which log each
 * call as "method args" into mEvents, and the assertions compare that log as a string.
 * RecordingTelecom, RowsProvider and jpeg() come from PanelJobsTest. Around each test the
 * TelephonyReflect and WeatherManager singletons and the RxJava hooks are reset.
 */
package com.bravimex.folio;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telecom.Call;

import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.model.CallModel;
import com.bravimex.folio.model.NotificationModel;
import com.bravimex.folio.model.SystemSettingsModel;
import com.bravimex.folio.utils.CameraUtils;
import com.telmera.foliolibrary.manager.CallManager;
import com.telmera.foliolibrary.manager.TelephonyReflect;
import com.telmera.foliolibrary.manager.WeatherManager;
import com.telmera.foliolibrary.manager.settings.SettingsManagerAirplane;
import com.telmera.foliolibrary.manager.settings.SettingsManagerTorch;
import com.telmera.foliolibrary.model.FolioItem;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.bravimex.folio.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the panel jobs rest on: dealing, faces, call actions and states, weather icons, picture crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = PanelJobsTest.RecordingTelecom.class)
public class PanelRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Call log filled by recorder() proxies; tests clear it before the part they check.
     */
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        // io work runs at once on the calling thread until a test clears this hook.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ReflectionHelpers.setStaticField(TelephonyReflect.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WeatherManager.class, "sWeatherManager", null);
        PanelJobsTest.RecordingTelecom.sCalls.clear();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // Detaches the recorder from the singleton, so later tests don't log into this test's
        // list.
        CallManager.getInstance().setCallback(null);
        CallManager.getInstance().clear();
        ReflectionHelpers.setStaticField(TelephonyReflect.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WeatherManager.class, "sWeatherManager", null);
    }

    @Test
    public void notificationItemsAreDealtRoundRobinAndShortCellsPadded() {
        NotificationModel model = new NotificationModel(recorder(NotificationModel.Callback.class), app);
        // Three items fill three cells, one each, and the fourth cell stays empty.
        assertEquals("p0|p1|p2|", deal(model, 3));
        // With five items, cell 0 gets p4 ahead of p0, and cells 1 to 3, which have no second
        // item, are padded in front with p0, p1 and p2 in turn.
        assertEquals("p4 p0|p0 p1|p1 p2|p2 p3", deal(model, 5));
        assertEquals("p4 p0|p5 p1|p0 p2|p1 p3", deal(model, 6));
        assertEquals("p4 p0|p5 p1|p6 p2|p0 p3", deal(model, 7));
        // Eight items fill both slots of all four cells with no padding.
        assertEquals("p4 p0|p5 p1|p6 p2|p7 p3", deal(model, 8));
        // The first four displayed items are the first item of each cell; index 1 switches them to
        // the second.
        assertEquals("[p4, p5, p6, p7]", names(model.getmCurrentItemsDisplayed().subList(0, 4)));
        model.onUpdateCurrentItem(1);
        assertEquals("[p0, p1, p2, p3]", names(model.getmCurrentItemsDisplayed().subList(0, 4)));

        // Fewer than three items: the cells keep what they show.
        assertEquals("p4 p0|p5 p1|p6 p2|p7 p3", deal(model, 2));

        // A count change is reported by every cell holding the package, at its own index.
        deal(model, 6);
        mEvents.clear();
        // Upper-case "P0" still matches p0. With six items p0 sits at index 1 of cell 0 and index
        // 0 of cell 2, which gives exactly the two events expected.
        model.onUpdateSingleNotification("P0");
        idle(10);
        assertEquals("[onFindFirstArray 1, onFindThirdArray 0]", mEvents.toString());

        // The cells read the lists on the main thread, so they are rebuilt there, not meanwhile on an io thread.
        RxJavaPlugins.setIoSchedulerHandler(null);
        ArrayList<Object> three = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            three.add(new FolioItem(i, "item" + i, "q" + i, "app", true).setPosId(i));
        }
        FolioConfigurationHelper.getmInstance().setActiveItems(three);
        model.updateItems();
        try {
            // Real time for the background work to finish while the main looper stays untouched.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The cell still shows the six-item deal until the main looper runs.
        assertEquals("[p4, p0]", names(model.getItemsFirstView()));
        idle(10);
        assertEquals("[q0]", names(model.getItemsFirstView()));
    }

    @Test
    public void quickSettingsShowTheCurrentStateOnPageOneAndTheOtherFaceOnPageZero() {
        // A capacity of 50 % is set before the torch is switched.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 50);
        SettingsManagerTorch.getInstance().manualEnableTorch(app, false);
        // Page 1 shows every tile's current state (all off here); page 0 shows the opposite face.
        assertEquals("wifi_off bluetooth_off torch_off airplane_off", faces(1));
        assertEquals("wifi_on bluetooth_on torch_on airplane_on", faces(0));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SettingsManagerTorch.getInstance().manualEnableTorch(app, true);
        // The device reads this moved key through Settings.Global; Robolectric keeps the two tables apart.
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        try {
            assertEquals("wifi_on bluetooth_on torch_on airplane_on", faces(1));
        } finally {
            // Switches the torch off even if the check fails, so the singleton isn't left on for
            // later tests.
            SettingsManagerTorch.getInstance().manualEnableTorch(app, false);
        }

        // At 20 % the torch stays off, and that is what its listener hears.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 20);
        SettingsManagerTorch.getInstance().setCallback(recorder(SettingsManagerTorch.Callback.class));
        mEvents.clear();
        SettingsManagerTorch.getInstance().manualEnableTorch(app, true);
        SettingsManagerTorch.getInstance().setCallback(null);
        // The listener hears false even though true was asked for.
        assertEquals("[torchChanges false]", mEvents.toString());

        // Airplane mode changing before any tile listens is still taken in.
        SettingsManagerAirplane.getInstance().setCallback(null);
        // Opened with no callback set; the state is read after close.
        SettingsManagerAirplane.getInstance().open(app);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        idle(10);
        SettingsManagerAirplane.getInstance().close(app);
        assertTrue(SettingsManagerAirplane.getInstance().getPlaneStatus());
    }

    @Test
    public void callButtonsAnswerRingingToggleSpeakerWhenActiveAndHangUp() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        CallModel model = new CallModel(app);
        model.setCallback(recorder(CallModel.CallStatusCallback.class));
        model.onCallStateEvent("1", Call.STATE_RINGING);
        // While ringing, the true action answers the call.
        model.onCallAction(true);
        assertEquals(Arrays.asList("answer"), PanelJobsTest.RecordingTelecom.sCalls);

        model.onCallStateEvent("1", Call.STATE_ACTIVE);
        mEvents.clear();
        // While active, the true action toggles the speaker; each toggle sends the drawable
        // asserted below to the top-left container.
        model.onCallAction(true);
        assertTrue(audio.isSpeakerphoneOn());
        model.onCallAction(true);
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals("[onUpdateLeftTopContainer " + R.drawable.ic_cell_phone_speak_off
                + ", onUpdateLeftTopContainer " + R.drawable.ic_cell_phone_speak_on + "]", mEvents.toString());

        model.onCallStateEvent("1", Call.STATE_CONNECTING);
        // While connecting neither action does anything: the speaker stays off and no telecom call
        // is added.
        model.onCallAction(true);
        model.onCallAction(false);
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(1, PanelJobsTest.RecordingTelecom.sCalls.size());

        model.onCallStateEvent("1", Call.STATE_DIALING);
        // While dialing only the false action acts, and it ends the call.
        model.onCallAction(true);
        model.onCallAction(false);
        assertEquals(Arrays.asList("answer", "end"), PanelJobsTest.RecordingTelecom.sCalls);
        assertFalse(audio.isSpeakerphoneOn());

        model.onCallStateEvent("1", Call.STATE_DISCONNECTED);
        // Once disconnected, the false action no longer ends anything.
        model.onCallAction(false);
        assertEquals(2, PanelJobsTest.RecordingTelecom.sCalls.size());
    }

    @Test
    public void callManagerKeepsTheCallStateAndTimesOnlyActiveCalls() {
        TestScheduler ticks = new TestScheduler();
        // Timer ticks come only when this scheduler is advanced by hand.
        RxJavaPlugins.setComputationSchedulerHandler(s -> ticks);
        CallManager calls = CallManager.getInstance();
        // A disconnect and a clear leave the singleton with no call before the recorder is
        // attached.
        calls.update(Call.STATE_DISCONNECTED, "");
        calls.clear();
        calls.setCallback(recorder(CallManager.Callback.class));
        assertFalse(calls.isCallScreenActive());
        calls.update(Call.STATE_RINGING, "12");
        assertTrue(calls.isCallScreenActive());
        // Three seconds of ringing bring no timer event.
        ticks.advanceTimeBy(3, TimeUnit.SECONDS);
        calls.update(Call.STATE_ACTIVE, "12");
        ticks.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(5000);
        ticks.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(10);
        // The ticks come from the TestScheduler, but the time shown follows the clock that idle()
        // moves: after idle(5000) the next tick shows 00:05. 2 and 4 are STATE_RINGING and
        // STATE_ACTIVE.
        assertEquals("[onUpdateUI 2 12, onUpdateUI 4 12, onStartTimer 00:00, onStartTimer 00:05]", mEvents.toString());

        calls.update(Call.STATE_DISCONNECTED, "12");
        assertFalse(calls.isCallScreenActive());
        mEvents.clear();
        ticks.advanceTimeBy(5, TimeUnit.SECONDS);
        idle(10);
        // After the disconnect, five more ticks bring no event, so the timer has stopped.
        assertEquals("[]", mEvents.toString());

        calls.update(Call.STATE_ACTIVE, "34");
        ticks.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(10);
        assertEquals("[onUpdateUI 4 34, onStartTimer 00:00]", mEvents.toString());
        // Back from hold: one timer goes on from the call's start.
        calls.update(Call.STATE_HOLDING, "34");
        calls.update(Call.STATE_ACTIVE, "34");
        mEvents.clear();
        idle(2000);
        ticks.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(10);
        // Two seconds after the return from hold, one tick gives a single event showing 00:02.
        assertEquals("[onStartTimer 00:02]", mEvents.toString());
        calls.clear();
        // After clear, the status is -1, the number is empty and the call screen is inactive.
        assertEquals(-1, calls.getmCallStatus());
        assertEquals("", calls.getmNumber());
        assertFalse(calls.isCallScreenActive());
    }

    @Test
    public void weatherConditionPicksTheFirstMatchingIcon() {
        // A launcher activity for the weather package, with a provider under the same authority.
        ComponentName main = new ComponentName("com.bravimex.weather", "com.bravimex.weather.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        Robolectric.setupContentProvider(PanelJobsTest.RowsProvider.class, "com.bravimex.weather");
        PanelJobsTest.RowsProvider.sColumns = new String[]{"isCurrentCity", "tempC", "condition"};
        int[] icons = new int[27];
        for (int i = 0; i < icons.length; i++) {
            // Icon ids are 100 plus their index, so each resulting id gives away the index that
            // was chosen.
            icons[i] = 100 + i;
        }
        WeatherManager weather = WeatherManager.getInstance(app).setWeatherIcon(icons);
        String[] conditions = {"Thunderstorm", "Snow Showers", "Light Rain Showers", "Showers", "Mostly Sunny",
                "Overcast", "Heavy Rain", "Rain", "Haze", "Fog", "Windy", "Clear"};
        // Index expected for each condition; the one for "Clear" depends on whether it is daytime
        // now.
        int[] expected = {11, 16, 5, 8, 25, 25, 7, 6, 22, 21, 0, weather.isDaytime() ? 23 : 24};
        for (int i = 0; i < conditions.length; i++) {
            // isCurrentCity 1, 21 degrees and the condition; the condition is also the assertion
            // message, so a failure names it.
            PanelJobsTest.RowsProvider.sRow = new Object[]{1, 21, conditions[i]};
            WeatherManager.Weather now = weather.getWeather();
            assertEquals(conditions[i], 100 + expected[i], now.getIconResId());
            assertEquals(21, now.getTemperature());
        }
    }

    @Test
    public void cameraPictureIsSampledToThePanelAndCroppedLeftOfTheShutter() {
        // 4000 x 3000 for 1000 x 400 gives 4; a smaller picture, or one already lower than the
        // request, gives 1.
        assertEquals(4, sampleSize(4000, 3000, 1000, 400));
        assertEquals(1, sampleSize(800, 600, 1000, 400));
        assertEquals(1, sampleSize(3000, 300, 1000, 400));

        Bitmap picture = CameraUtils.cropImage(PanelJobsTest.jpeg(2000, 1500), app, 1000, 400);
        assertEquals(840, picture.getWidth());
        // 840 / 16 * 9 is 468 with integer division.
        assertEquals(840 / 16 * 9, picture.getHeight());
        // Narrower than the shutter button: no picture.
        assertNull(CameraUtils.cropImage(PanelJobsTest.jpeg(100, 100), app, 1000, 400));
    }

    private String deal(NotificationModel model, int count) {
        ArrayList<Object> items = new ArrayList<>();
        // Items are added from p(count-1) down to p0, each with posId equal to its index.
        for (int i = count - 1; i >= 0; i--) {
            items.add(new FolioItem(i, "item" + i, "p" + i, "app", true).setPosId(i));
        }
        FolioConfigurationHelper.getmInstance().setActiveItems(items);
        model.updateItems();
        idle(10);
        // Joins the four cells with "|" and strips brackets and commas, so [p4, p0] becomes "p4
        // p0".
        return String.join("|", names(model.getItemsFirstView()), names(model.getItemsSecondView()),
                names(model.getItemsThirdView()), names(model.getItemsFourthView())).replaceAll("[\\[\\],]", "");
    }

    private String faces(int page) {
        // A new model on each call reads the current system state; idle(10) lets it settle.
        SystemSettingsModel model = new SystemSettingsModel(recorder(SystemSettingsModel.Callback.class), app);
        idle(10);
        StringBuilder faces = new StringBuilder();
        for (List<Object> tile : Arrays.asList(model.getItemsFirstView(), model.getItemsSecondView(),
                model.getItemsThirdView(), model.getItemsFourthView())) {
            // Takes the item type at the given page of each tile, separated by spaces.
            faces.append(faces.length() > 0 ? " " : "").append(((FolioItem) tile.get(page)).getType());
        }
        return faces.toString();
    }

    private static String names(List<Object> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(((FolioItem) item).getPackageName());
        }
        return names.toString();
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the out sizes are set, so no image is decoded.
        options.outWidth = width;
        options.outHeight = height;
        return CameraUtils.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    /** A callback that writes "method args" into mEvents. */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            StringBuilder event = new StringBuilder(method.getName());
            // Methods with no arguments pass null for args.
            for (Object arg : args == null ? new Object[0] : args) {
                event.append(' ').append(arg);
            }
            mEvents.add(event.toString());
            // Every call returns null, which is the only value a void callback method can return.
            return null;
        }));
    }
}
