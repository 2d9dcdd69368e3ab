package com.telmera.foliolibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.model.TopData;

/**
 * Turns the text columns of the items and themes tables into model objects.
 */
public class ConfigUtils {

    /** Pseudo-package of the battery tile: no app behind it, always counted as installed. */
    public static final String BATTERY_MANAGER = "battery.manager";
    private static final String BATTERY_MANAGER_NAME = "Battery";

    /**
     * Name and launcher icon come from the package manager. The icon column names a cell
     * drawable, shown on the top half of the tile (TopData); the battery tile also uses it as its
     * list icon.
     */
    public static FolioItem fromValueToItem(Context context, int id, int position, String pkg_name,
                                             String type, String icon, String enabled) {
        int iconRes = getDrawableId(context, icon);
        boolean battery = BATTERY_MANAGER.equals(pkg_name);
        boolean installed = battery || isInstalled(context, pkg_name);

        String name;
        Drawable appIcon;
        if (battery) {
            name = BATTERY_MANAGER_NAME;
            appIcon = iconRes != 0 ? context.getDrawable(iconRes) : null;
        } else {
            name = ResourceUtil.getApplicationName(context, pkg_name);
            appIcon = installed ? ResourceUtil.getApplicationIcon(context, pkg_name) : null;
        }

        FolioItem item = new FolioItem(id, name, pkg_name, type, installed);
        item.setPosId(position).setEnabled("true".equals(enabled)).setIcon(appIcon);
        if (iconRes != 0) item.setTopData(new TopData(iconRes, null));
        return item;
    }

    /**
     * Colours are "#RRGGBB" or "#AARRGGBB"; the snapshot names a drawable.
     */
    public static FolioTheme fromValueToTheme(Context context, int id, String reserve, String name,
                                              String enabled, String folder, String text_color,
                                              String icon_color, String upper_tile_color,
                                              String lower_tile_color, String snapshot) {
        return new FolioTheme(id, reserve, name, "true".equals(enabled),
                Color.parseColor(text_color), Color.parseColor(icon_color),
                Color.parseColor(upper_tile_color), Color.parseColor(lower_tile_color),
                getDrawableId(context, snapshot));
    }

    /**
     * The app's drawable with this name, or 0 for a null or empty name or an unknown one.
     */
    public static int getDrawableId(Context context, String name) {
        if (name == null || name.isEmpty()) return 0;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
