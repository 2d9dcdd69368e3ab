/*
 * Sends consent broadcasts for two actions, each with an encrypted "IASA" extra, and checks
 * whether tracking turns on or off. It counts the FirebaseAnalytics events logged by one
 * quick-settings event plus one stopTracking call. It also binds a FolioFlipView to the generated
 * PageBinding and checks that text, color, size and visibility follow the flip view, including
 * changes made after binding. Before each test it waits for earlier work on the serial AsyncTask
 * executor; after each it turns tracking back on, so a refusal in one test does not carry into the
 * next.
 */
package com.bravimex.folio;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravimex.folio.databinding.PageBinding;
import com.bravimex.folio.helper.TrackingHelper;
import com.bravimex.folio.utils.ConstantTracking;
import com.bravimex.folio.viewmodel.FolioFlipView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telmera.security.Security;
import com.telmera.wikotracking.TrackingUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Tracking consent and events, the data-bound page, and the consent receiver's refusals. */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest {
    private static final String LAUNCHER = "com.telmera.launcher.services.ACTION";
    private static final String WIZARD = "com.telmera.wikosetupwizard.services.ACTION";
    private final Context app = RuntimeEnvironment.getApplication();
    private final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);

    @Before
    public void awaitAppConsentLookup() throws Exception {
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        // The serial executor runs tasks one at a time in order, so this no-op task finishes only
        // after the tasks queued before it; get() waits up to 5 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get(5, TimeUnit.SECONDS);
        Launch.idle(10);
    }

    @After
    public void restoreConsent() {
        TrackingUtils.getInstance().setHasEnabled(true);
    }

    @Test
    public void consentBroadcastTurnsPanelAndSessionEventsOnAndOff() throws Exception {
        consent(LAUNCHER, encrypt("true", key()));
        assertTrue(TrackingUtils.isFirebaseEnabled());
        // With consent on, both events arrive, and logPanelAndSession checks their names and
        // order.
        assertEquals(2, logPanelAndSession().size());

        consent(LAUNCHER, encrypt("false", key()));
        assertFalse(TrackingUtils.isFirebaseEnabled());
        // With consent off, neither event is logged. A direct logEvent on analytics is dropped
        // too, so collection itself is off, not only the helper.
        assertEquals(0, logPanelAndSession().size());
        int before = analytics.getLoggedEvents().size();
        analytics.logEvent("collected", null);
        assertEquals("analytics collection off", before, analytics.getLoggedEvents().size());
    }

    @Test
    public void consentReceiverRefusesMissingAndUndecryptableValues() throws Exception {
        consent(WIZARD, encrypt("true", key()));
        assertTrue(TrackingUtils.isFirebaseEnabled());
        // A missing extra, a value that is not ciphertext, and one encrypted under another key
        // must each leave the enabled state from the first broadcast unchanged.
        consent(WIZARD, null);
        consent(WIZARD, "not a cipher");
        consent(WIZARD, encrypt("false", "another key"));
        assertTrue(TrackingUtils.isFirebaseEnabled());
        assertEquals(2, logPanelAndSession().size());
    }

    @Test
    public void pageFollowsItsFlipView() {
        PageBinding page = PageBinding.inflate(LayoutInflater.from(app));
        // Only the top text is switched on, so the bottom text view starts hidden.
        FolioFlipView flip = new FolioFlipView().setTopText(true).setTopText("12").setBottomText("MAY");
        page.setFlipView(flip);
        Launch.idle(10);
        // In each container, child 2 holds the text and child 1 is the view shown in its place;
        // the two always have opposite visibility.
        TextView top = (TextView) page.topData.getChildAt(2);
        TextView bottom = (TextView) page.bottomData.getChildAt(2);
        assertEquals("12", top.getText().toString());
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.INVISIBLE, page.topData.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        assertEquals(View.VISIBLE, page.bottomData.getChildAt(1).getVisibility());
        assertEquals(flip.getTopTextColor(), top.getCurrentTextColor());
        assertEquals(flip.getBottomTextSize(), bottom.getTextSize(), 0f);

        // Changes to the flip view after binding reach the bound views once the looper runs,
        // without calling setFlipView again.
        flip.setBottomText(true).setTopText("13");
        Launch.idle(10);
        assertEquals("13", top.getText().toString());
        assertEquals("MAY", bottom.getText().toString());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.INVISIBLE, page.bottomData.getChildAt(1).getVisibility());
    }

    /** The events that reached the analytics stand-in from one panel visit and one session. */
    private List<FirebaseAnalytics.Event> logPanelAndSession() {
        int before = analytics.getLoggedEvents().size();
        TrackingHelper.getInstance().logQuickSettingsEvent();
        TrackingHelper.getInstance().stopTracking(true);
        List<FirebaseAnalytics.Event> events = analytics.getLoggedEvents();
        // Keeps only the events logged since the count was taken. Name and order are checked only
        // when exactly two arrived; other sizes go back for the caller to assert.
        events = events.subList(before, events.size());
        if (events.size() == 2) {
            assertEquals(ConstantTracking.QUICK_SETTINGS_EVENT, events.get(0).name);
            assertEquals(ConstantTracking.SCREEN_ON_OFF_EVENT, events.get(1).name);
        }
        return events;
    }

    private void consent(String action, String value) {
        Intent intent = new Intent(action);
        // A null value sends the intent with no extra at all.
        if (value != null) intent.putExtra("IASA", value);
        app.sendBroadcast(intent);
        Launch.idle(10);
    }

    private String key() {
        // The key is the app's keystore hash in Base64, as the receiver is expected to derive it.
        return Security.encodeBase64(Security.getKeystoreHash(app));
    }

    private static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DES takes 8 key bytes, so only the first 8 bytes of the key's UTF-8 form are used. The
        // ciphertext is Base64 on one line (NO_WRAP).
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), 0, 8, "DES"));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
