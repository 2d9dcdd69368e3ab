/*
 * Drives the settings and theme activities under Robolectric and checks what they write to the
 * "folio_data" preferences and to the tables read through DatabaseHelper. openSettings installs
 * the item apps, builds the settings activity and waits until its drag-sort list has an adapter
 * and more than one child. Tests then call FolioSettingAdapter.drop and compare the helper's
 * in-memory item list with fresh database reads. Drops write to the database from the adapter's
 * executor, so checks either poll with waitUntil or wait on that executor first. Every test must
 * assign screen, because the @After method tears it down.
 */
package com.bravimex.folio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.view.UIMainSettings.BaseSettingActivity;
import com.bravimex.folio.view.UIMainSettings.FolioSettingAdapter;
import com.bravimex.folio.view.UIThemes.FolioThemeActivity;
import com.mobeta.android.dslv.DragSortListView;
import com.telmera.foliolibrary.manager.DatabaseHelper;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioTheme;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The settings screen, the theme screen, and the drag-and-drop rules of the settings list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SettingsJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The helper comes from a static getter, and the activities change these same lists: drop
     * reorders the list returned by getmInstalledFolioItems.
     */
    private final FolioConfigurationHelper helper = FolioConfigurationHelper.getmInstance();
    /**
     * Assigned by openSettings or the theme test; closeScreen dereferences it without a check, so
     * a test that never assigns it fails in teardown.
     */
    private ActivityController<? extends Activity> screen;

    @After
    public void closeScreen() {
        // Runs the lifecycle down in order, pause then stop then destroy, so no activity stays
        // live into the next test.
        screen.pause().stop().destroy();
    }

    @Test
    public void settingsScreenSavesSwitchesItemsAndOrder() throws Exception {
        // Removes this file, relative to the working directory, before the screen opens; if the
        // file is absent, delete just returns false.
        new File("sys/bus/platform/drivers/hall/hall_state").delete();
        FolioSettingAdapter adapter = openSettings();
        Activity activity = screen.get();
        SharedPreferences data = app.getSharedPreferences("folio_data", 0);
        // A dialog must already be showing once setup() returns.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(helper.getmActiveTheme().getName(), text(activity, R.id.cur_theme));
        // The PopupMenu only supplies a Menu object to pass through the activity's menu callbacks;
        // it is never shown, so the null anchor is not used.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertEquals("v. 1.0", menu.findItem(R.id.action_info_bt).getTitle());

        activity.findViewById(R.id.stealth_mode_switch).performClick();
        activity.findViewById(R.id.switch_battery).performClick();
        // Each click turns a switch from off to on, and the activity saves it at once; the false
        // defaults mean only a stored true passes.
        assertTrue(data.getBoolean("stealth_mode_status", false));
        assertTrue(data.getBoolean("folio_battery_opti", false));
        assertEquals(app.getString(R.string.enabled), text(activity, R.id.textview_battery));

        List<Object> items = helper.getmInstalledFolioItems();
        FolioItem last = (FolioItem) items.get(items.size() - 1);
        boolean wasOn = last.isEnabled();
        // row() maps the adapter index to the visible child, so this toggles the last item's own
        // switch; the database copy must then hold the opposite of its earlier state.
        row(activity, items.size() - 1).findViewById(R.id.folio_setting_item_switch).performClick();
        assertEquals(!wasOn, dbItem(last.getId()).isEnabled());

        FolioItem moved = (FolioItem) items.get(1);
        // Moves the item at index 1 to index 3, so the old items at 2 and 3 shift up by one. The
        // model changes at once, but the saved posId changes only after the executor runs, hence
        // the poll for 3.
        adapter.drop(1, 3);
        assertEquals(moved, items.get(3));
        waitUntil(() -> dbItem(moved.getId()).getPosId() == 3);
        assertPositionsFollow(items);
        // Two quick drags while the worker is still busy: the second renumbers from the first one's positions.
        ExecutorService worker = ReflectionHelpers.getField(adapter, "mExecutor");
        worker.submit(() -> {
            Thread.sleep(300);
            return null;
        });
        // On the list [a, b, c, ...], drop(0, 2) gives [b, c, a, ...] and drop(2, 1) then gives
        // [b, a, c, ...].
        adapter.drop(0, 2);
        adapter.drop(2, 1);
        // get() blocks until this last empty task has run on the executor.
        worker.submit(() -> null).get();
        assertPositionsFollow(items);

        activity.findViewById(R.id.switch_enable).performClick();
        // One click on this switch must store false; the default of true means a missing key
        // fails.
        assertFalse(data.getBoolean("folio_status", true));
    }

    @Test
    public void dropRenumbersAndKeepsTheTopGroupOn() throws Exception {
        FolioSettingAdapter adapter = openSettings();
        List<Object> items = helper.getmInstalledFolioItems();
        List<Object> before = new ArrayList<>(items);
        // Dropping an item onto its own index must leave the list equal, element by element, to
        // the copy taken before.
        adapter.drop(2, 2);
        assertEquals(before, items);

        int lastIndex = items.size() - 1;
        FolioItem off = (FolioItem) items.get(lastIndex);
        // Precondition: the last item starts disabled in the database.
        assertFalse(dbItem(off.getId()).isEnabled());
        // Moving it to index 0 puts it in the top group, and the adapter must also enable it in
        // the database.
        adapter.drop(lastIndex, 0);
        waitUntil(() -> dbItem(off.getId()).getPosId() == 0);
        Launch.idle(200);
        assertPositionsFollow(items);
        assertTrue("moved into the top group", dbItem(off.getId()).isEnabled());

        FolioItem top = (FolioItem) items.get(1);
        // Turning off the switch of the item at index 1 must move that item to the last index.
        row(screen.get(), 1).findViewById(R.id.folio_setting_item_switch).performClick();
        // Moved on the UI thread that binds the rows, before anything else runs there.
        assertTrue(items.get(lastIndex) == top && dbItem(top.getId()).getPosId() == lastIndex);
        assertFalse(dbItem(top.getId()).isEnabled());
        assertPositionsFollow(items);
    }

    @Test
    public void themeScreenListsThemesAndSavesThePick() {
        screen = Robolectric.buildActivity(FolioThemeActivity.class).setup();
        Launch.idle(200);
        ListView list = screen.get().findViewById(R.id.folio_theme_list);
        ArrayList<Object> themes = helper.getmFolioThemes();
        // The list has one row more than there are themes. Child 3 pairs with theme 2, so the
        // extra row comes first.
        assertEquals(themes.size() + 1, list.getCount());
        FolioTheme pick = (FolioTheme) themes.get(2);
        View row = list.getChildAt(3);
        assertEquals(pick.getName(), ((TextView) row.findViewById(R.id.theme_name)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.theme_show_img)).getDrawable());

        // Clicking row 3, with position and id 3, must make theme 2 the active theme.
        list.performItemClick(row, 3, 3);
        assertEquals(pick, helper.getmActiveTheme());
        for (Object o : new DatabaseHelper(app).getFolioThemes(app)) {
            FolioTheme t = (FolioTheme) o;
            // In the database only the picked theme is enabled; the theme name is the failure
            // message.
            assertEquals(t.getName(), t.getId() == pick.getId(), t.isEnabled());
        }
    }

    private FolioSettingAdapter openSettings() throws Exception {
        Launch.installItemApps(app);
        screen = Robolectric.buildActivity(BaseSettingActivity.class).setup();
        DragSortListView list = screen.get().findViewById(R.id.folio_setting_list);
        waitUntil(() -> list.getInputAdapter() != null && list.getChildCount() > 1);
        return (FolioSettingAdapter) list.getInputAdapter();
    }

    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.folio_setting_list);
        // Turns an adapter position into a child index: header views come before position 0, and
        // getChildAt counts only from the first visible row. Example: position 2, one header,
        // first visible 0 gives child 3.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the whole item table on each call, so the result shows what the worker saved and not
     * the model objects; an unknown id fails the test.
     */
    private FolioItem dbItem(int id) {
        for (Object o : new DatabaseHelper(app).getFolioItems(app)) {
            if (((FolioItem) o).getId() == id) return (FolioItem) o;
        }
        throw new AssertionError("no item " + id);
    }

    /** The saved positions rise in list order, as the model's posIds do. */
    private void assertPositionsFollow(List<Object> items) {
        int previous = -1;
        for (Object o : items) {
            FolioItem item = (FolioItem) o;
            int saved = dbItem(item.getId()).getPosId();
            assertEquals(item.getPosId(), saved);
            assertTrue(item.getName() + " at " + saved, saved > previous);
            previous = saved;
        }
    }

    /**
     * Polls up to 500 rounds, each calling Launch.idle(20) and sleeping 10 ms, so there are at
     * least 5 s of sleep before the final check fails.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Launch.idle(20);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
