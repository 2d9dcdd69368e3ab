/*
 * Holds the app-wide folio configuration: panel dimensions, items, settings items and themes, all
 * read from XML assets through a FolioConfiguration that calls back into this helper through
 * LoadConfigurationInterfaces. init must run first. It builds the panel dimensions, creates the
 * configuration and empty active and installed lists, then hands the configuration the settings,
 * item and theme streams. The success callbacks store each loaded list, derive the installed list,
 * the active list and the active theme, and announce each result on the default EventBus. The
 * package install and removal hooks update matching items, rebuild both derived lists and post a
 * PackageChangeEventBus.
 */
package com.bravimex.folio.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.util.Size;

import com.bravimex.folio.R;
import com.bravimex.folio.eventbus.LoadFolioItemsEventBus;
import com.bravimex.folio.eventbus.LoadFolioSettingsItemsEventBus;
import com.bravimex.folio.eventbus.LoadFolioThemesEventBus;
import com.bravimex.folio.eventbus.PackageChangeEventBus;
import com.bravimex.folio.utils.SystemPropertiesHelper;
import com.telmera.foliolibrary.config.FolioConfiguration;
import com.telmera.foliolibrary.config.LoadConfigurationInterfaces;
import com.telmera.foliolibrary.model.FolioDataComparator;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.model.foliopanel.Dimension;
import com.telmera.foliolibrary.model.foliopanel.PanelDimension;
import com.telmera.foliolibrary.utils.ResourceUtil;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

public class FolioConfigurationHelper implements LoadConfigurationInterfaces {

    private final static String TAG = FolioConfigurationHelper.class.getSimpleName();
    private static final String KEY_FOLIO_CONFIG_VERSION = "folio_config_v";
    /**
     * Set to true by onLoadItemSuccess once a non-empty item list is stored. Only
     * setItemsFirstInit changes it.
     */
    private boolean itemsFirstInit = false;
    private boolean isBatteryOpti = false;
    /**
     * Captured by init. The preference read and the reload paths in the load callbacks use it, so
     * it is null until init runs.
     */
    private Context mContext;
    private String mOpenAppPkgName;

    /**
     * The full item list from the configuration. Its elements are FolioItem and are cast from
     * Object wherever the list is iterated. It stays null until the first non-empty load, and the
     * package hooks check for that.
     */
    private ArrayList<Object> mFolioItems;
    private ArrayList<Object> mFolioThemes;
    private ArrayList<Object> mFolioSettingsItems;
    /**
     * The items from mFolioItems that are installed. setInstalledItems swaps in a sorted copy,
     * while updateInstalledItems refills this same list in place.
     */
    private ArrayList<Object> mInstalledFolioItems;
    /**
     * Items that are both enabled and installed, sorted by FolioDataComparator. updateActiveItems
     * refills this list in place, so anyone holding it sees the change.
     */
    private ArrayList<Object> mActiveFolioItems;
    private FolioTheme mActiveTheme;
    private FolioConfiguration mFolioConfig;
    private PanelDimension mFolioPanelDimension;

    private static FolioConfigurationHelper mInstance;

    /**
     * Counts calls to init. The call that follows the one that brought the count to 11 forces a
     * rebuild and restarts the count.
     */
    private int reloadAttempt = 0;

    /**
     * Used to log failures to open an asset.
     */
    private final TrackingUtils mTrackingUtils = TrackingUtils.getInstance();

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static FolioConfigurationHelper getmInstance() {

        if (mInstance == null) {
            mInstance = new FolioConfigurationHelper();
        }
        return mInstance;
    }

    public void init(final Context context) {
        mContext = new WeakReference<>(context).get();
        setmFolioPanelDimension(getFolioPanelDimension(context));
        // Passing this makes the helper the target of the configuration's load callbacks.
        mFolioConfig = new FolioConfiguration(context, FolioConfigurationHelper.this);
        // Fresh empty lists are made on every init, so lists returned earlier by the getters are
        // no longer the live ones.
        mActiveFolioItems = new ArrayList<>();
        mInstalledFolioItems = new ArrayList<>();
        // The theme and font directories sit under the app cache directory.
        String themeDir = context.getCacheDir().getAbsolutePath() + "/theme";
        String fontDir = context.getCacheDir().getAbsolutePath() + "/fonts";
        mFolioConfig.setFontDir(fontDir);
        mFolioConfig.setThemeDir(themeDir);
        mFolioConfig.setFolioSettingItemStream(getSettingsInputStream(context));
        // After too many reloads, force the configuration to be rebuilt
        if (reloadAttempt > 10) {
            // Example: calls one to eleven raise the counter to 11, the first value above 10, so
            // the twelfth call reaches this point.
            mFolioConfig.updateFirstConfig(true);
            // The counter is reset here and then raised to 1 at the end of this same call.
            reloadAttempt = 0;
        }
        mFolioConfig.setFolioItemStream(getItemsInputStream(context));
        mFolioConfig.setFolioThemeStream(getThemeInputStream(context));
        // The increment runs after the streams are set, so every init is counted, including one
        // that forced a rebuild.
        reloadAttempt++;
    }

    /**
     * Reads the flag from the private folio_data preferences on each call and defaults to false.
     * It uses the context stored by init, so init must run first.
     */
    public boolean isBatteryOpti() {
        SharedPreferences sharedPrefs = mContext.getSharedPreferences("folio_data", Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean("folio_battery_opti", false);
    }

    /**
     * Gives the configuration a fresh items stream and leaves settings and themes alone. It needs
     * init to have created the configuration.
     */
    public void forceReloadItems(Context context) {
        mFolioConfig.setFolioItemStream(getItemsInputStream(context));
    }

    public boolean isItemsFirstInit() {
        return itemsFirstInit;
    }

    public FolioConfigurationHelper setItemsFirstInit(boolean itemsFirstInit) {
        this.itemsFirstInit = itemsFirstInit;
        return this;
    }

    /**
     * Picks the 2017 or the 2016 items asset according to SystemPropertiesHelper. On an
     * IOException it logs the error to tracking and returns null, and that null is passed on to
     * the configuration.
     */
    private InputStream getItemsInputStream(Context context) {
        InputStream in;
        AssetManager assetManager = context.getAssets();
        try {
            if (SystemPropertiesHelper.isFolioItemsConfiguration2017(context)) in = assetManager.open("folio_items_config_2017.xml");
            else in = assetManager.open("folio_items_config_2016.xml");

        } catch (IOException e) {
            mTrackingUtils.logException(e);
            in = null;
        }
        return in;
    }

    /**
     * Follows the same pattern as the items stream: it returns the fixed settings asset, or null
     * after a logged IOException.
     */
    private InputStream getSettingsInputStream(Context context) {
        InputStream in;
        AssetManager assetManager = context.getAssets();
        try {
            in = assetManager.open("folio_settings_items_config.xml");
        } catch (IOException e) {
            mTrackingUtils.logException(e);
            in = null;
        }
        return in;
    }

    /**
     * Follows the same pattern for the theme asset: it returns the stream, or null after a logged
     * IOException.
     */
    private InputStream getThemeInputStream(Context context) {
        InputStream in;
        AssetManager assetManager = context.getAssets();
        try {
            in = assetManager.open("theme_config_2.xml");
        } catch (IOException e) {
            mTrackingUtils.logException(e);
            in = null;
        }
        return in;
    }

    /**
     * Does nothing before the first non-empty item load. Package names are matched
     * case-insensitively, so every matching item is marked installed and gets the app name and
     * icon from ResourceUtil. The enabled flag is left as it is, so the item joins the active list
     * only if it was already enabled.
     */
    public void onPackageAdded(Context context, String pkg) {
        if (mFolioItems == null) return;
        for (FolioItem item : (ArrayList<FolioItem>) (ArrayList) mFolioItems) {
            if (item.getPackageName().equalsIgnoreCase(pkg)) {
                item.setInstalled(true);
                item.setName(ResourceUtil.getApplicationName(new WeakReference<>(context).get(), pkg));
                item.setIcon(ResourceUtil.getApplicationIcon(new WeakReference<>(context).get(), pkg));
            }
        }
        // The installed list is rebuilt first, then the active list, and only after that are
        // subscribers notified.
        updateInstalledItems();
        updateActiveItems();
        EventBus.getDefault().post(new PackageChangeEventBus());
    }

    /**
     * Removal also clears the enabled flag. A later reinstall through onPackageAdded sets only the
     * installed flag, so the item stays out of the active list until something enables it again.
     */
    public void onPackageRemoved(String pkg) {
        if (mFolioItems == null) return;
        for (FolioItem item : (ArrayList<FolioItem>) (ArrayList) mFolioItems) {
            if (item.getPackageName().equalsIgnoreCase(pkg)) {
                item.setInstalled(false);
                item.setEnabled(false);
            }
        }
        updateInstalledItems();
        updateActiveItems();
        EventBus.getDefault().post(new PackageChangeEventBus());
    }

    /**
     * Each value is requested by a name made of a fixed prefix plus the device model, along with a
     * default integer resource id. For example, the icon width uses folio_icon_width_ plus the
     * model together with R.integer.folio_icon_width.
     */
    private PanelDimension getFolioPanelDimension(Context context) {
        PanelDimension p = new PanelDimension();
        String model = ResourceUtil.getDeviceModel();
        p.setFolioUpperTextSize(ResourceUtil.getDimensionPointSizeByName("folio_upper_text_size_" + model, context, R.integer.folio_upper_text_size));
        p.setFolioLowerTextSize(ResourceUtil.getDimensionPointSizeByName("folio_lower_text_size_" + model, context, R.integer.folio_lower_text_size));

        p.setFolioGeneralSettingsTextSize(ResourceUtil.getDimensionPointSizeByName("folio_general_settings_text_size_" + model, context, R.integer.folio_general_settings_size));
        p.setCallLeftPanelWidth(ResourceUtil.getDimensionPointSizeByName("folio_call_left_panel_width_" + model, context, R.integer.folio_call_left_panel_width));
        p.setFolioIconWidth(ResourceUtil.getDimensionPointSizeByName("folio_icon_width_" + model, context, R.integer.folio_icon_width));
        p.setFolioIconHeight(ResourceUtil.getDimensionPointSizeByName("folio_icon_height_" + model, context, R.integer.folio_icon_height));
        p.setCameraButtonWidth(ResourceUtil.getDimensionPointSizeByName("folio_camera_button_width_" + model, context, R.integer.folio_camera_button_width));
        p.setCameraButtonMarginRight(ResourceUtil.getDimensionPointSizeByName("folio_camera_button_margin_right_" + model, context, R.integer.folio_camera_button_margin_right));
        p.setRadiusTiles(ResourceUtil.getDimensionPointSizeByName("folio_radius_tiles_" + model, context, R.integer.folio_radius_tiles));
        p.setCropOffset(ResourceUtil.getDimensionPointSizeByName("folio_offset_crop_image_" + model, context, R.integer.folio_offset_crop_image));

        // The panel's size comes from its width and height, and its position from the left and top
        // margins. They are stored as a Size and a Point.
        Dimension layoutDimension = new Dimension();
        int paramWidth = ResourceUtil.getDimensionPointSizeByName("folio_panel_width_" + model, context, R.integer.folio_panel_width);
        int paramHeight = ResourceUtil.getDimensionPointSizeByName("folio_panel_height_" + model, context, R.integer.folio_panel_height);
        int paramMarginLeft = ResourceUtil.getDimensionPointSizeByName("folio_panel_margin_left_" + model, context, R.integer.folio_panel_margin_left);
        int paramMarginTop = ResourceUtil.getDimensionPointSizeByName("folio_panel_margin_top_" + model, context, R.integer.folio_panel_margin_top);
        layoutDimension.size = new Size(paramWidth, paramHeight);
        layoutDimension.point = new Point(paramMarginLeft, paramMarginTop);
        p.setDimension(layoutDimension);
        return p;
    }

    public String getmOpenAppPkgName() {
        return mOpenAppPkgName;
    }

    public FolioConfigurationHelper setmOpenAppPkgName(String mOpenAppPkgName) {
        this.mOpenAppPkgName = mOpenAppPkgName;
        return this;
    }

    public ArrayList<Object> getmFolioItems() {
        return mFolioItems;
    }

    public FolioConfigurationHelper setmFolioItems(ArrayList<Object> mFolioItems) {
        this.mFolioItems = mFolioItems;
        return this;
    }

    public ArrayList<Object> getmFolioThemes() {
        return mFolioThemes;
    }

    public void setmFolioThemes(ArrayList<Object> mFolioThemes) {
        this.mFolioThemes = mFolioThemes;
    }

    public ArrayList<Object> getmFolioSettingsItems() {
        return mFolioSettingsItems;
    }

    public FolioConfigurationHelper setmFolioSettingsItems(ArrayList<Object> mFolioSettingsItems) {
        this.mFolioSettingsItems = mFolioSettingsItems;
        return this;
    }

    public FolioTheme getmActiveTheme() {
        return mActiveTheme;
    }

    public FolioConfigurationHelper setmActiveTheme(FolioTheme mActiveTheme) {
        this.mActiveTheme = mActiveTheme;
        return this;
    }

    public PanelDimension getmFolioPanelDimension() {
        return mFolioPanelDimension;
    }

    public FolioConfigurationHelper setmFolioPanelDimension(PanelDimension mFolioPanelDimension) {
        this.mFolioPanelDimension = mFolioPanelDimension;
        return this;
    }

    public ArrayList<Object> getmInstalledFolioItems() {
        return mInstalledFolioItems;
    }

    public FolioConfigurationHelper setmInstalledFolioItems(ArrayList<Object> mInstalledFolioItems) {
        this.mInstalledFolioItems = mInstalledFolioItems;
        return this;
    }

    public ArrayList<Object> getmActiveFolioItems() {
        return mActiveFolioItems;
    }

    /**
     * A null argument is ignored, so the current list stays in place.
     */
    public void setActiveItems(ArrayList<Object> mActiveFolioItems) {
        if (mActiveFolioItems != null) this.mActiveFolioItems = mActiveFolioItems;
    }

    /**
     * Clears the list first, so a null mFolioItems leaves the active list empty. It keeps the
     * items that are both enabled and installed, then sorts them. Any exception thrown inside is
     * logged through TrackingHelper, and whatever was already added stays in the list.
     */
    public void updateActiveItems() {
        try {
            mActiveFolioItems.clear();
            if (mFolioItems == null) return;
            for (int i = 0; i < mFolioItems.size(); i++) {
                FolioItem item = (FolioItem) mFolioItems.get(i);
                if (item.isEnabled() && item.isInstalled()) {
                    mActiveFolioItems.add(item);
                }
            }

            Collections.sort(mActiveFolioItems, new FolioDataComparator());
        } catch (Exception e) {
            TrackingHelper.getInstance().logException(e);
        }
    }

    /**
     * Builds a new sorted list and swaps it in, so anyone holding the previous installed list
     * keeps its old contents.
     */
    private void setInstalledItems() {
        ArrayList<Object> l = new ArrayList<>();
        for (FolioItem item : (ArrayList<FolioItem>) (ArrayList) mFolioItems) {
            if (item.isInstalled()) l.add(item);
        }
        Collections.sort(l, new FolioDataComparator());
        setmInstalledFolioItems(l);
    }

    /**
     * Refills the existing list in place without sorting, so after a package change the installed
     * list follows the order of mFolioItems. The package hooks check that mFolioItems is non-null
     * before calling this.
     */
    private void updateInstalledItems() {
        mInstalledFolioItems.clear();
        for (FolioItem item : (ArrayList<FolioItem>) (ArrayList) mFolioItems) {
            if (item.isInstalled()) mInstalledFolioItems.add(item);
        }
    }

    /**
     * Replaces the active and full item lists with new empty lists instead of clearing them, so
     * lists already handed out keep their contents. The installed items, settings items and themes
     * are not touched.
     */
    public void freeUpMem() {
        mActiveFolioItems = new ArrayList<>();
        mFolioItems = new ArrayList<>();
    }

    @Override
    public void onLoadDimensionSuccess() {
    }

    @Override
    public void onLoadDimensionError() {
    }

    /**
     * If the configuration returned no items, it gets a fresh items stream and the stored lists
     * are left unchanged. Otherwise the list is stored and the active and installed lists are
     * derived from it. The load event is posted in both cases.
     */
    @Override
    public void onLoadItemSuccess() {
        LogUtil.d(TAG, "onLoadItemSuccess size" + mFolioConfig.getFolioItems());
        if (mFolioConfig.getFolioItems().isEmpty()) {
            mFolioConfig.setFolioItemStream(getItemsInputStream(mContext));
        } else {
            setItemsFirstInit(true);
            setmFolioItems(mFolioConfig.getFolioItems());
            updateActiveItems();
            setInstalledItems();
        }
        EventBus.getDefault().post(new LoadFolioItemsEventBus());
    }

    @Override
    public void onLoadItemError() {
    }

    /**
     * Stores the settings list as it was returned, without checking whether it is empty, and then
     * posts the settings event.
     */
    @Override
    public void onLoadSettingsItemSuccess() {
        LogUtil.d(TAG, "onLoadSettingsItemSuccess");
        setmFolioSettingsItems(mFolioConfig.getFolioSettingsItems());
        EventBus.getDefault().post(new LoadFolioSettingsItemsEventBus());
    }

    @Override
    public void onLoadSettingsItemError() {
    }

    /**
     * An empty theme list leads to a new theme stream and no event. A non-empty list is stored,
     * its active theme is chosen and the themes event is posted.
     */
    @Override
    public void onLoadThemeSuccess() {
        LogUtil.d(TAG, "onLoadThemeSuccess size: " + mFolioConfig.getThemes().size());
        if (mFolioConfig.getThemes().isEmpty()) {
            mFolioConfig.setFolioThemeStream(getThemeInputStream(mContext));
        } else {
            setmFolioThemes(mFolioConfig.getThemes());
            setmActiveTheme(getActiveTheme());
            EventBus.getDefault().post(new LoadFolioThemesEventBus());
        }
    }

    @Override
    public void onLoadThemeError() {
    }

    /**
     * Returns the first enabled theme in list order, or null if no theme is enabled. mFolioThemes
     * must already be set, as it is when onLoadThemeSuccess calls this.
     */
    private FolioTheme getActiveTheme() {
        for (FolioTheme t : (ArrayList<FolioTheme>) (ArrayList) mFolioThemes) {
            if (t.isEnabled()) {
                return t;
            }
        }
        return null;
    }

    /**
     * Logs each theme under the tag test and does nothing before the themes are loaded.
     */
    public void printThemes() {
        if (mFolioThemes != null)
            for (Object o : mFolioThemes) {
                LogUtil.d("test", " THEME: " + ((FolioTheme) o).toString());
            }
    }
}
