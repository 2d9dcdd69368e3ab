package com.telmera.foliolibrary.config;

import android.content.Context;
import android.util.Xml;

import com.telmera.foliolibrary.manager.DatabaseHelper;
import com.telmera.foliolibrary.manager.tracking.TrackingBridge;
import com.telmera.foliolibrary.model.BottomData;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.TopData;
import com.telmera.foliolibrary.utils.ConfigUtils;
import com.telmera.utils.LogUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the folio configuration from the asset XML streams (formats in the README). Items and
 * themes are written to the database on a first configuration only, then always read back from
 * it, so the user's switches, order and active theme win over the XML. Settings items are built
 * straight from their XML. Every load runs synchronously and ends in one callback; a null
 * stream, a parse failure or an empty result is an error, never an empty success.
 */
public class FolioConfiguration {

    private static final String TAG = FolioConfiguration.class.getSimpleName();

    private final Context mContext;
    private final LoadConfigurationInterfaces mCallback;
    private final DatabaseHelper mDatabaseHelper;

    // Where downloaded fonts and theme folders go; the bundled configuration ships none.
    private String mFontDir;
    private String mThemeDir;

    // Set by updateFirstConfig(true): the next item and theme loads write the XML rows again.
    // Rows already stored are kept (the inserts ignore conflicts), missing ones come back.
    private boolean mFirstItemConfig = false;
    private boolean mFirstThemeConfig = false;

    private ArrayList<Object> mFolioItems = new ArrayList<>();
    private ArrayList<Object> mFolioSettingsItems = new ArrayList<>();
    private ArrayList<Object> mThemes = new ArrayList<>();

    public FolioConfiguration(Context context, LoadConfigurationInterfaces callback) {
        mContext = context;
        mCallback = callback;
        mDatabaseHelper = new DatabaseHelper(context);
    }

    public void setFontDir(String fontDir) {
        mFontDir = fontDir;
    }

    public void setThemeDir(String themeDir) {
        mThemeDir = themeDir;
    }

    public void updateFirstConfig(boolean firstConfig) {
        mFirstItemConfig = firstConfig;
        mFirstThemeConfig = firstConfig;
    }

    public void setFolioItemStream(InputStream in) {
        ArrayList<Object> items = new ArrayList<>();
        try {
            if (in != null) {
                List<Map<String, String>> rows = parse(in, "item");
                if (mFirstItemConfig || mDatabaseHelper.getNumberCurrentItems() == 0) {
                    for (Map<String, String> r : rows) {
                        mDatabaseHelper.insertItem(Integer.parseInt(r.get("id")), Integer.parseInt(r.get("position")),
                                r.get("package_name"), r.get("type"), r.get("icon"), r.get("enabled"));
                    }
                    mFirstItemConfig = false;
                }
                items = mDatabaseHelper.getFolioItems(mContext);
            }
        } catch (Exception e) {
            logError("items", e);
        }
        LogUtil.d(TAG, "items loaded: " + items.size());
        if (items.isEmpty()) {
            mCallback.onLoadItemError();
        } else {
            mFolioItems = items;
            mCallback.onLoadItemSuccess();
        }
    }

    public void setFolioThemeStream(InputStream in) {
        ArrayList<Object> themes = new ArrayList<>();
        try {
            if (in != null) {
                List<Map<String, String>> rows = parse(in, "theme");
                if (mFirstThemeConfig || mDatabaseHelper.getFolioThemes(mContext).isEmpty()) {
                    for (Map<String, String> r : rows) {
                        // insertTheme takes the name before the reserve
                        mDatabaseHelper.insertTheme(Integer.parseInt(r.get("id")), r.get("name"), r.get("reserve"),
                                r.get("enabled"), r.get("folder"), r.get("text_color"), r.get("icon_color"),
                                r.get("upper_tile_color"), r.get("lower_tile_color"), r.get("snapshot"));
                    }
                    mFirstThemeConfig = false;
                }
                themes = mDatabaseHelper.getFolioThemes(mContext);
            }
        } catch (Exception e) {
            logError("themes", e);
        }
        LogUtil.d(TAG, "themes loaded: " + themes.size());
        if (themes.isEmpty()) {
            mCallback.onLoadThemeError();
        } else {
            mThemes = themes;
            mCallback.onLoadThemeSuccess();
        }
    }

    /**
     * Each settings item becomes a FolioItem with the icon drawable in its TopData and the label
     * in its BottomData, kept in file order.
     */
    public void setFolioSettingItemStream(InputStream in) {
        ArrayList<Object> items = new ArrayList<>();
        try {
            if (in != null) {
                for (Map<String, String> r : parse(in, "item")) {
                    FolioItem item = new FolioItem(Integer.parseInt(r.get("id")), r.get("label"), null, r.get("name"), true);
                    item.setPosId(items.size()).setEnabled(true);
                    item.setTopData(new TopData(ConfigUtils.getDrawableId(mContext, r.get("icon")), null));
                    item.setBottomData(new BottomData(0, r.get("label")));
                    items.add(item);
                }
            }
        } catch (Exception e) {
            logError("settings items", e);
            items.clear();
        }
        LogUtil.d(TAG, "settings items loaded: " + items.size());
        if (items.isEmpty()) {
            mCallback.onLoadSettingsItemError();
        } else {
            mFolioSettingsItems = items;
            mCallback.onLoadSettingsItemSuccess();
        }
    }

    public ArrayList<Object> getFolioItems() {
        return mFolioItems;
    }

    public ArrayList<Object> getFolioSettingsItems() {
        return mFolioSettingsItems;
    }

    public ArrayList<Object> getThemes() {
        return mThemes;
    }

    /**
     * The attributes of every element named tag, in document order. The stream is closed.
     */
    private static List<Map<String, String>> parse(InputStream in, String tag) throws Exception {
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                    Map<String, String> row = new HashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        row.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    rows.add(row);
                }
            }
        } finally {
            in.close();
        }
        return rows;
    }

    private void logError(String what, Exception e) {
        LogUtil.e(TAG, "cannot load " + what, e);
        TrackingBridge.getInstance().logException(e);
    }
}
