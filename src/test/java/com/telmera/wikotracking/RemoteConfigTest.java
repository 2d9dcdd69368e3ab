/*
 * Checks RemoteConfig's ratio and fetch-frequency values. These come from the map given to
 * initRemote and from FirebaseRemoteConfig after a fetch. The ratio also decides whether
 * TrackingUtils.logEvent reaches FirebaseAnalytics. Fetch timing is driven by moving the main
 * looper's clock forward with idle. The @After method clears the static remote value map by
 * reflection, fetches and activates again, and re-runs initRemote, so later tests start from the
 * defaults.
 */
package com.telmera.wikotracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remote config, and its ratio / frequency / sampling rules. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Empties the stand-in "server" and brings back the XML defaults, as a fresh start has them. */
    @After
    public void restoreDefaults() throws Exception {
        // sRemoteValues is a static field, so get(null) reads it without an instance.
        Field server = FirebaseRemoteConfig.class.getDeclaredField("sRemoteValues");
        server.setAccessible(true);
        ((Map<?, ?>) server.get(null)).clear();
        RemoteConfig.getFireBaseRemoteConfig().fetch(0);
        RemoteConfig.getFireBaseRemoteConfig().activateFetched();
        RemoteConfig.getInstance(app).initRemote();
        TrackingUtils.getInstance().setHasEnabled(true);
    }

    @Test
    public void initReadsXmlDefaultsAndFetchJobsBringNewValues() {
        idle(Duration.ofSeconds(1));
        // initRemote with a map sets the ratio to 30; TrackingUtils.init then reloads, leaving
        // ratio 100 and frequency 24.
        RemoteConfig.getInstance(app).initRemote(defaults(30, 5));
        assertEquals(30, RemoteConfig.getRatio());
        TrackingUtils.getInstance().init(app);
        assertEquals(100, RemoteConfig.getRatio());
        assertEquals(24, RemoteConfig.getFrequency());

        FirebaseRemoteConfig.setRemoteValue(RemoteConfig.ANALYTICS_RATIO, "40");
        FirebaseRemoteConfig.setRemoteValue(RemoteConfig.FETCH_FREQUENCY, "2");
        // After one second of looper time, the remote values 40 and 2 are in use.
        idle(Duration.ofSeconds(1));
        assertEquals(40, RemoteConfig.getRatio());
        assertEquals(2, RemoteConfig.getFrequency());

        FirebaseRemoteConfig.setRemoteValue(RemoteConfig.ANALYTICS_RATIO, "70");
        // With a frequency of 2 the next fetch is two hours away: at 119 minutes the ratio is
        // still 40, and at 121 it is 70.
        idle(Duration.ofMinutes(119));
        assertEquals(40, RemoteConfig.getRatio());
        idle(Duration.ofMinutes(2));
        assertEquals(70, RemoteConfig.getRatio());
    }

    @Test
    public void ratioAndFrequencyRulesAndSampling() {
        RemoteConfig config = RemoteConfig.getInstance(app);
        config.initRemote(defaults(50, 12));
        assertEquals(50, RemoteConfig.getRatio());
        assertEquals(12, RemoteConfig.getFrequency());
        // The map with ratio 101 and frequency 1 changes neither value, so 50 and 12 remain.
        config.initRemote(defaults(101, 1));
        assertEquals(50, RemoteConfig.getRatio());
        assertEquals(12, RemoteConfig.getFrequency());
        // setRatio returns false for 50, the ratio already set, and for -1.
        assertFalse(RemoteConfig.setRatio(50));
        assertFalse(RemoteConfig.setRatio(-1));

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        // With ratio 0, logs are not activated, so logEvent adds no event even though tracking is
        // enabled.
        config.initRemote(defaults(0, 2));
        assertEquals(2, RemoteConfig.getFrequency());
        TrackingUtils.getInstance().setHasEnabled(true);
        assertFalse(RemoteConfig.isActivatedLogs());
        int before = analytics.getLoggedEvents().size();
        TrackingUtils.getInstance().logEvent("sampled_out", new Bundle());
        assertEquals(before, analytics.getLoggedEvents().size());

        config.initRemote(defaults(100, 24));
        // With ratio 100, startStrategy returns true, and exactly one event is added.
        assertTrue(RemoteConfig.startStrategy());
        TrackingUtils.getInstance().logEvent("sampled_in", new Bundle());
        assertEquals(before + 1, analytics.getLoggedEvents().size());
    }

    private static Map<String, Object> defaults(int ratio, int frequency) {
        Map<String, Object> map = new HashMap<>();
        map.put(RemoteConfig.ANALYTICS_RATIO, ratio);
        map.put(RemoteConfig.FETCH_FREQUENCY, frequency);
        return map;
    }

    private static void idle(Duration duration) {
        // idleFor moves the main looper's clock forward by the duration and runs each task that
        // falls due within it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(duration);
    }
}
