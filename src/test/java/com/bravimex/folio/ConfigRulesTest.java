/*
 * Robolectric tests of the rules the jobs build on. They cover how the active and installed item
 * lists are filtered and ordered from database rows, and what the wiboard database keeps on
 * insert, theme switch and upgrade. They also cover which build strings disable the feature, and
 * when FolioViewPager intercepts touches and posts swipe events on the default EventBus. Each test
 * gets a new DatabaseHelper over the application, and the item and packages helpers come from
 * AppJobsTest.
 */
package com.bravimex.folio;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bravimex.folio.eventbus.ViewPagerInterceptTouchEventBus;
import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.utils.SystemPropertiesHelper;
import com.bravimex.folio.view.UIFullScreen.FolioViewPager;
import com.telmera.foliolibrary.manager.DatabaseHelper;
import com.telmera.foliolibrary.model.FolioItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.bravimex.folio.AppJobsTest.item;
import static com.bravimex.folio.AppJobsTest.packages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules the jobs rest on: item lists, the wiboard database, the build-version check, the pager's swipe thresholds. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {
    private Application app;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
    }

    @Test
    public void activeItemsAreEnabledAndInstalledInPositionOrder() {
        Launch.installItemApps(app);
        assertEquals(1, db.updateFolioItem(3, "false"));    // dialer off
        assertEquals(1, db.updateFolioItem(6, "true"));     // email on
        db.updateFolioItem(7, "true");                      // browser on, not installed
        assertEquals(1, db.updatePositionFolioItem(6, -1)); // email first
        db.updatePositionFolioItem(1, 9);                   // clock last
        FolioConfigurationHelper config = FolioConfigurationHelper.getmInstance();
        // The rows were changed directly in the database, so the singleton is told to read them
        // again.
        config.forceReloadItems(app);
        // Email at position -1 leads and clock, moved to 9, ends the list. Dialer is dropped
        // because it is disabled and browser because it is not installed, while battery.manager
        // stays even though no package was installed for it.
        assertEquals(Arrays.asList("com.android.email", "com.android.calendar", "com.android.mms", "battery.manager",
                "com.android.deskclock"), packages(config.getmActiveFolioItems()));
        // The installed list ignores the enabled flag, so dialer comes back in its position slot.
        assertEquals(Arrays.asList("com.android.email", "com.android.calendar", "com.android.dialer", "com.android.mms",
                "battery.manager", "com.android.deskclock"), packages(config.getmInstalledFolioItems()));
    }

    @Test
    public void removedPackageIsDisabledAndReAddingRestoresOnlyInstalled() {
        Launch.installItemApps(app);
        FolioConfigurationHelper config = FolioConfigurationHelper.getmInstance();
        FolioItem mms = item(config.getmFolioItems(), "com.android.mms");
        // The removal is passed in upper case and still matches com.android.mms, so the package
        // comparison here ignores case.
        config.onPackageRemoved("COM.ANDROID.MMS");
        assertFalse(mms.isInstalled() || mms.isEnabled());
        assertFalse(packages(config.getmInstalledFolioItems()).contains("com.android.mms"));
        // Re-adding restores installed but not enabled, so mms is back in the installed list only.
        config.onPackageAdded(app, "com.android.mms");
        assertTrue(mms.isInstalled());
        assertTrue(packages(config.getmInstalledFolioItems()).contains("com.android.mms"));
        assertFalse(packages(config.getmActiveFolioItems()).contains("com.android.mms"));
    }

    @Test
    public void insertsKeepExistingRows() {
        // Inserts with an existing id return -1 and leave the row as it was; id 11 is new, so its
        // insert returns 11 and the item count goes from 10 to 11.
        assertEquals(-1, db.insertItem(1, 7, "com.other", "app", "", "false"));
        assertEquals(-1, db.insertTheme(1, "Other", "", "false", "other", "#000000", "#000000", "#000000", "#000000", ""));
        assertEquals(11, db.insertItem(11, 10, "com.other", "app", "", "true"));
        assertEquals(11, db.getNumberCurrentItems());
        // The seeded clock row keeps id 1, position 0 and enabled true, even though the rejected
        // insert gave position 7 and enabled false.
        FolioItem clock = item(db.getFolioItems(app), "com.android.deskclock");
        assertEquals(1, clock.getId());
        assertEquals(0, clock.getPosId());
        assertTrue(clock.isEnabled());
        assertEquals("Original", ((com.telmera.foliolibrary.model.FolioTheme) db.getFolioThemes(app).get(0)).getName());
    }

    @Test
    public void activeThemeUpdateLeavesExactlyOneEnabled() {
        // Each switch must leave only the chosen id with enabled 'true', so the previously active
        // theme is cleared.
        assertEquals(1, db.updateActiveTheme(3));
        assertEquals(Collections.singletonList(3), enabledThemes());
        assertEquals(1, db.updateActiveTheme(2));
        assertEquals(Collections.singletonList(2), enabledThemes());
    }

    @Test
    public void upgradeToVersionTwoAddsPositionsFromIdsAndLaterOnesRebuild() {
        // Opens the same wiboard file the helper uses and rebuilds items in the version-1 shape,
        // with no position column and three rows with ids 1 to 3.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath("wiboard").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("DROP TABLE items");
        old.execSQL("CREATE TABLE items(id INTEGER PRIMARY KEY, package_name TEXT, type TEXT, icon TEXT, enabled TEXT)");
        for (int id = 1; id <= 3; id++) {
            old.execSQL("INSERT INTO items VALUES(?, ?, 'app', '', 'true')", new Object[]{id, "p" + id});
        }
        // With user_version at 1, the next DatabaseHelper open runs the upgrade from 1.
        old.setVersion(1);
        old.close();
        List<Integer> positions = new ArrayList<>();
        for (Object o : new DatabaseHelper(app).getFolioItems(app)) positions.add(((FolioItem) o).getPosId());
        // Positions come out as id minus one: ids 1, 2 and 3 give 0, 1 and 2.
        assertEquals(Arrays.asList(0, 1, 2), positions);
        // The default passed to getBoolean is true, so reading false shows that the upgrade stored
        // db_migration as false.
        assertFalse(app.getSharedPreferences("folio_data", Context.MODE_PRIVATE).getBoolean("db_migration", true));

        // Any later version drops both tables and creates them anew.
        DatabaseHelper helper = new DatabaseHelper(app);
        // onUpgrade is called directly from 2 to 3 to cover upgrades past version 2; both tables
        // end up empty.
        helper.onUpgrade(helper.getWritableDatabase(), 2, 3);
        assertEquals(0, helper.getNumberCurrentItems());
        assertEquals(0, helper.getFolioThemes(app).size());
    }

    @Test
    public void folioDisabledOnlyOnTommy2OrangeUpToVersion24() {
        // These cases show the number after the dot deciding the result: 24 and 09 give true, 25
        // gives false, and V1 with no such number gives true. Upper-case and lower-case spellings
        // still match, while a middle segment other than ORG or another prefix gives false.
        String[][] cases = {{"tommy2-V1.24.ORG.5", "true"}, {"TOMMY2-V2.09.org.1", "true"}, {"tommy2-V1.ORG.5", "true"},
                {"tommy2-V1.25.ORG.5", "false"}, {"tommy2-V1.24.FRA.5", "false"}, {"tommy3-V1.24.ORG.5", "false"}};
        for (String[] c : cases) {
            // The property is overridden for each case, and the build string is used as the
            // assertion message so a failing case names itself.
            ShadowSystemProperties.override("ro.custom.build.version", c[0]);
            assertEquals(c[0], Boolean.parseBoolean(c[1]), SystemPropertiesHelper.isFolioDisableOnBuildVersion(app));
        }
    }

    @Test
    public void pagerInterceptsLeftSwipesAndVerticalGesturesOnly() {
        FolioViewPager pager = new FolioViewPager(app);
        Swipes swipes = new Swipes();
        EventBus.getDefault().register(swipes);
        try {
            // A down event alone is never intercepted, but a 30 px leftward move, from x 300 to
            // 270, is.
            assertFalse(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 100)));
            assertTrue(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 270, 100)));
            // a small downward drift passes to the pager
            pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 100));
            // A 10 px downward drift is not taken at the move or at the up.
            assertFalse(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 110)));
            assertFalse(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_UP, 300, 110)));
            // an upward gesture is taken at ACTION_UP
            pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 100));
            pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 60));
            // A 40 px upward move is taken only at ACTION_UP.
            assertTrue(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_UP, 300, 60)));
            // Exactly two events arrived so far, the first with isSwipe true and the second with
            // false; the default bus delivers them on the posting thread.
            assertEquals(Arrays.asList(true, false), swipes.seen);
            // With swipes prevented, a 100 px leftward move is neither intercepted nor consumed by
            // onTouchEvent, and it posts no event.
            pager.setPreventSwipe(true);
            pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 100));
            assertFalse(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 100)));
            assertFalse(pager.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 100)));
            assertEquals(2, swipes.seen.size());
        } finally {
            // The default bus is static, so the subscriber is removed in finally to keep later
            // tests from feeding it.
            EventBus.getDefault().unregister(swipes);
        }
    }

    public static class Swipes {
        final List<Boolean> seen = new ArrayList<>();

        @Subscribe
        public void onEvent(ViewPagerInterceptTouchEventBus event) {
            seen.add(event.isSwipe());
        }
    }

    /**
     * Down time and event time are both now and the meta state is 0; only the action and the
     * coordinates matter to these checks.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * Enabled themes are read with plain SQL, so the check does not rely on the helper's own theme
     * parsing; the enabled flag is stored as the text 'true'.
     */
    private List<Integer> enabledThemes() {
        List<Integer> ids = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT id FROM themes WHERE enabled = ?", new String[]{"true"})) {
            while (c.moveToNext()) ids.add(c.getInt(0));
        }
        return ids;
    }
}
