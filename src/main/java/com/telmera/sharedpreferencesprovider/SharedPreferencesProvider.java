package com.telmera.sharedpreferencesprovider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads a preference that another app publishes through its content provider
 * content://PACKAGE.sharedpreferences/KEY: one row whose column "value" holds the text value.
 */
public class SharedPreferencesProvider {
    private static final String AUTHORITY_SUFFIX = ".sharedpreferences";
    private static final String COLUMN_VALUE = "value";
    private static SharedPreferencesProvider sInstance;
    private final Context mContext;

    private SharedPreferencesProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    public static SharedPreferencesProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SharedPreferencesProvider(context);
        }
        return sInstance;
    }

    /**
     * True when the app's provider can be read and holds the key.
     */
    public boolean isWikoServicesAvailable(Context context, String key, String pkg) {
        return read(context, key, pkg) != null;
    }

    public boolean getBoolean(String key, boolean defValue, String pkg) {
        String value = read(mContext, key, pkg);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    private static String read(Context context, String key, String pkg) {
        Uri uri = Uri.parse("content://" + pkg + AUTHORITY_SUFFIX + "/" + key);
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{COLUMN_VALUE}, null, null, null);
        } catch (SecurityException | IllegalArgumentException e) {
            // Not exported to us, or the key is unknown to the provider.
            return null;
        }
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
