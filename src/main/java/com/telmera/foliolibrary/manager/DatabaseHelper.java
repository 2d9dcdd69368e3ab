/*
 * SQLite storage for folio items and themes: inserts, reads and updates of two tables, each
 * guarded by one fair read/write lock that is static and so shared by every helper instance. Reads
 * hand each row to ConfigUtils, which builds the objects put in the returned lists. The position
 * column is added by an upgrade, which also sets a "folio_data" preference flag; getFolioItems
 * opens the database first so that any upgrade runs, then numbers positions if the flag is set,
 * then reads. Failures are sent to TrackingBridge, and the methods return -1, 0 or the rows read
 * so far instead of throwing.
 */
package com.telmera.foliolibrary.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.telmera.foliolibrary.manager.tracking.TrackingBridge;
import com.telmera.foliolibrary.utils.ConfigUtils;
import com.telmera.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Database helper for folio items and themes
 * The application can have multiple threads that reference the same database (and db open helpers),
 * so every access is guarded by a shared read/write lock
 */

public class DatabaseHelper extends SQLiteOpenHelper{

    private static final String TAG = "DatabaseHelper";

    // Database Name
    private static final String DATABASE_NAME = "wiboard";
    private static final String TABLE_ITEMS = "items";
    private static final String TABLE_THEME = "themes";
    /**
     * Boolean key in the "folio_data" preferences; true means positions still have to be set by
     * initializePosition.
     */
    private static final String KEY_MIGRATION_DB = "db_migration";

    // Database Version
    private static final int DATABASE_VERSION = 2;
    /**
     * The schema version that added the position column; onUpgrade compares the new version
     * against it to choose between ALTER and drop-and-recreate.
     */
    private static final int DB_VERSION_WITH_POSITION_INIT = 2;

    // ITEMS Table - column names
    private static final String ITEM_KEY_ID = "id";
    private static final String ITEM_KEY_PKG_NAME = "package_name";
    private static final String ITEM_KEY_POSITION = "position";
    private static final String ITEM_KEY_TYPE = "type";
    private static final String ITEM_KEY_ICON = "icon";
    private static final String ITEM_KEY_ENABLED = "enabled";

    // Theme Table - column names
    private static final String THEME_KEY_ID = "id";
    private static final String THEME_KEY_RESERVE = "reserve";
    private static final String THEME_KEY_NAME = "name";
    private static final String THEME_KEY_ENABLED = "enabled";
    private static final String THEME_KEY_FOLDER = "folder";
    private static final String THEME_KEY_TEXT_COLOR = "text_color";
    private static final String THEME_KEY_ICON_COLOR = "icon_color";
    private static final String THEME_KEY_UPPER_TILE_COLOR = "upper_tile_color";
    private static final String THEME_KEY_LOWER_TILE_COLOR = "lower_tile_color";
    private static final String THEME_KEY_SNAPSHOT = "snapshot";


    // Table Create Statements
    // Items table create statement
    private static final String CREATE_TABLE_ITEMS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ITEMS  + "(" + ITEM_KEY_ID
            + " INTEGER PRIMARY KEY," + ITEM_KEY_PKG_NAME
            + " TEXT," + ITEM_KEY_POSITION
            + " INTEGER," + ITEM_KEY_TYPE
            + " TEXT," + ITEM_KEY_ICON
            + " TEXT," + ITEM_KEY_ENABLED
            + " TEXT" + ")";

    // Theme table create statement
    private static final String CREATE_TABLE_THEMES = "CREATE TABLE IF NOT EXISTS "
            + TABLE_THEME  + "(" + THEME_KEY_ID
            + " INTEGER PRIMARY KEY," + THEME_KEY_RESERVE
            + " TEXT," + THEME_KEY_NAME
            + " TEXT," + THEME_KEY_ENABLED
            + " TEXT," + THEME_KEY_FOLDER
            + " TEXT," + THEME_KEY_TEXT_COLOR
            + " TEXT," + THEME_KEY_ICON_COLOR
            + " TEXT," + THEME_KEY_UPPER_TILE_COLOR
            + " TEXT," + THEME_KEY_LOWER_TILE_COLOR
            + " TEXT," + THEME_KEY_SNAPSHOT
            + " TEXT" + ")";

    /**
     * Used by saveDBMigration and disableDBMigration, which have no context parameter, to reach
     * the "folio_data" preferences.
     */
    private Context mContext;
    private boolean needInitializePosition = false;

    /** Db lock */
    private static final ReadWriteLock rwLock = new ReentrantReadWriteLock(true);

    /**
     * The lock is not reentrant across modes: a thread holding the read lock that asks for the
     * write lock blocks forever, so no locking method may be called while another one holds the
     * read lock.
     */
    private static void beginReadLock() {
        rwLock.readLock().lock();
    }

    private static void endReadLock() {
        rwLock.readLock().unlock();
    }

    private static void beginWriteLock() {
        rwLock.writeLock().lock();
    }

    private static void endWriteLock() {
        rwLock.writeLock().unlock();
    }

    /**
     * Database name and version go to SQLiteOpenHelper, which runs onCreate or onUpgrade only on
     * the first getReadableDatabase or getWritableDatabase call, not here.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        final WeakReference<Context> reference = new WeakReference<>(context);
        mContext = reference.get();
    }

    /** Database ops */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE_ITEMS);
        db.execSQL(CREATE_TABLE_THEMES);
    }

    /**
     * SQLiteOpenHelper passes the constructor's version as newVersion, so with DATABASE_VERSION at
     * 2 an upgrade, for example from 1, takes the ALTER branch and keeps existing rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        LogUtil.d(TAG, "onUpgrade from version " + oldVersion + " to version " +
                newVersion);

        // Any other target version drops both tables with their data and rebuilds them through
        // onCreate.
        if (newVersion != DB_VERSION_WITH_POSITION_INIT){
            // on upgrade drop older tables
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_THEME);

            // create new tables
            onCreate(db);
        }else {
            LogUtil.d(TAG, "ALTER TABLE ");
            // Adds position as an INTEGER column; rows already present hold NULL there until
            // initializePosition writes values.
            String ALTER_CMD = "ALTER TABLE "+TABLE_ITEMS +
                    " ADD COLUMN "+ITEM_KEY_POSITION+" INTEGER";
            db.execSQL(ALTER_CMD);
            // Runs before the version is stored, so the flag is on by the time getFolioItems
            // reaches initializePosition.
            saveDBMigration();
        }

    }

    /** INSERTS **/
    public long insertItem(int id, int position, String pkg_name, String type, String icon, String enabled) {
        // CONFLICT_IGNORE means an id already in the table leaves the row unchanged and the call
        // returns -1, the same value returned when an exception is caught; a new row returns its
        // row id, which equals id because id is INTEGER PRIMARY KEY.
        try {
            beginWriteLock();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues itemValues = new ContentValues();
            itemValues.put(ITEM_KEY_ID, id);
            itemValues.put(ITEM_KEY_POSITION, position);
            itemValues.put(ITEM_KEY_PKG_NAME, pkg_name);
            itemValues.put(ITEM_KEY_TYPE, type);
            itemValues.put(ITEM_KEY_ICON, icon);
            itemValues.put(ITEM_KEY_ENABLED, enabled);
            // insert row
            return db.insertWithOnConflict(TABLE_ITEMS, null, itemValues,
                    SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        } finally {
            endWriteLock();
        }
        return -1;
    }

    /**
     * Same pattern as insertItem for the themes table: an existing id is left untouched and gives
     * -1.
     */
    public long insertTheme(int id, String name, String reserve,
                              String enabled, String folder,
                              String text_color, String icon_color,
                              String upper_tile_color, String lower_tile_color,
                              String snapshot) {
        try {
            beginWriteLock();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues itemValues = new ContentValues();
            itemValues.put(THEME_KEY_ID, id);
            itemValues.put(THEME_KEY_RESERVE, reserve);
            itemValues.put(THEME_KEY_NAME, name);
            itemValues.put(THEME_KEY_ENABLED, enabled);
            itemValues.put(THEME_KEY_FOLDER, folder);
            itemValues.put(THEME_KEY_TEXT_COLOR, text_color);
            itemValues.put(THEME_KEY_ICON_COLOR, icon_color);
            itemValues.put(THEME_KEY_UPPER_TILE_COLOR, upper_tile_color);
            itemValues.put(THEME_KEY_LOWER_TILE_COLOR, lower_tile_color);
            itemValues.put(THEME_KEY_SNAPSHOT, snapshot);
            // insert row
            return db.insertWithOnConflict(TABLE_THEME, null, itemValues,
                    SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        } finally {
            endWriteLock();
        }
        return -1;
    }

    /** POSITION DB INITIALIZATION (MIGRATION)**/
    private void saveDBMigration(){
        // commit writes synchronously, so the flag is stored before onUpgrade returns.
        SharedPreferences sharedPref = mContext
                .getSharedPreferences("folio_data", Context.MODE_PRIVATE);

        SharedPreferences.Editor sharedPrefsEditor = sharedPref.edit();
        sharedPrefsEditor.putBoolean(KEY_MIGRATION_DB, true);
        sharedPrefsEditor.commit();
    }

    /**
     * Returns the stored flag, false when it was never written.
     */
    private boolean isMigrationNeeded(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences("folio_data",Context.MODE_PRIVATE);
        boolean isNeed = sharedPref.getBoolean(KEY_MIGRATION_DB,false);

        if (isNeed)
            return true;

        return false;
    }

    private void disableDBMigration(){
        LogUtil.d(TAG,"disableDBMigration");
        SharedPreferences sharedPref = mContext
                .getSharedPreferences("folio_data", Context.MODE_PRIVATE);

        SharedPreferences.Editor sharedPrefsEditor = sharedPref.edit();
        sharedPrefsEditor.putBoolean(KEY_MIGRATION_DB, false);
        sharedPrefsEditor.commit();
    }

    /**
     * Runs without a lock of its own; each count and update takes and releases its lock
     * separately, so other threads can interleave between the steps.
     */
    public void initializePosition(Context context){
        if (!isMigrationNeeded(context)){
            LogUtil.d(TAG,"initializePosition not needed");
            return;
        }

        LogUtil.d(TAG,"initializePosition");
        long current_items = getNumberCurrentItems();
        // The loop runs from 0 to the row count inclusive and gives the row with id i the position
        // i-1; with 3 rows, ids 0 to 3 are tried and ids 1, 2, 3 get positions 0, 1, 2, while an
        // id with no row updates nothing.
        for (int i = 0; i <= current_items; i++){
            updatePositionFolioItem(i,i-1);
        }

        // Clearing the flag makes later getFolioItems calls skip the numbering.
        disableDBMigration();
    }

    /**
     * Counts by loading every row into a cursor and reading its size; returns 0 when the query
     * fails.
     */
    public long getNumberCurrentItems(){
        long count  = 0;
        Cursor cursor = null;
        try{
            beginReadLock();
            String countQuery = "SELECT * FROM " + TABLE_ITEMS;
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(countQuery, null);
            count = cursor.getCount();
        }
       catch (Exception e){
            TrackingBridge.getInstance().logException(e);
        }finally {
            if (cursor != null){
               cursor.close();
            }
            endReadLock();
        }

       return count;
    }

    /** GETTERS **/


    private void openCloseDB(){
        // Only opens the database; that first open is what runs onCreate or onUpgrade, and so what
        // sets the migration flag.
        try {
            beginReadLock();
            this.getReadableDatabase();
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        } finally {
            endReadLock();
        }
    }

    /**
     * Order matters: open (possible upgrade), then position numbering, then the read, so the
     * returned items already carry positions.
     */
    public ArrayList<Object> getFolioItems(Context context) {
        openCloseDB();
        initializePosition(context);
        return parseFolioItems(context);
    }

    @NonNull
    private ArrayList<Object> parseFolioItems(Context context) {
        // On an exception partway through, the items read before it are still returned.
        ArrayList<Object> items = new ArrayList<>();
        Cursor c = null;
        try {
            beginReadLock();
            String selectQuery = "SELECT * FROM " + TABLE_ITEMS;
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {

                    int id = c.getInt(c.getColumnIndex(ITEM_KEY_ID));
                    String pkg_name = c.getString(c.getColumnIndex(ITEM_KEY_PKG_NAME));
                    String type = c.getString(c.getColumnIndex(ITEM_KEY_TYPE));
                    String icon = c.getString(c.getColumnIndex(ITEM_KEY_ICON));
                    String enabled = c.getString(c.getColumnIndex(ITEM_KEY_ENABLED));
                    // Position is read and passed on but not used for ordering; the query has no
                    // ORDER BY, so rows come in the order SQLite returns them.
                    int position  = c.getInt(c.getColumnIndex(ITEM_KEY_POSITION));

                    LogUtil.d(TAG,"FOLIO ITEM id: "+id+" position: "+position+" pkgname: "+pkg_name+
                            " enabled: "+enabled);

                    items.add(ConfigUtils.fromValueToItem(context, id,position, pkg_name, type, icon, enabled));

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        } finally {
            if (c != null){
                c.close();
            }
            endReadLock();
        }
        return items;
    }

    /**
     * Reads every theme under the read lock and builds each through ConfigUtils; returns an empty
     * or partial list on failure.
     */
    public ArrayList<Object> getFolioThemes(Context context) {

        ArrayList<Object> themes = new ArrayList<>();
        Cursor c = null;
        try {
            beginReadLock();
            String selectQuery = "SELECT * FROM " + TABLE_THEME;
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {

                    int id = c.getInt(c.getColumnIndex(THEME_KEY_ID));
                    String reserve = c.getString(c.getColumnIndex(THEME_KEY_RESERVE));
                    String name = c.getString(c.getColumnIndex(THEME_KEY_NAME));
                    String enabled = c.getString(c.getColumnIndex(THEME_KEY_ENABLED));
                    String folder = c.getString(c.getColumnIndex(THEME_KEY_FOLDER));
                    String text_color = c.getString(c.getColumnIndex(THEME_KEY_TEXT_COLOR));
                    String icon_color = c.getString(c.getColumnIndex(THEME_KEY_ICON_COLOR));
                    String upper_tile_color = c.getString(c.getColumnIndex(THEME_KEY_UPPER_TILE_COLOR));
                    String lower_tile_color = c.getString(c.getColumnIndex(THEME_KEY_LOWER_TILE_COLOR));
                    String snapshot = c.getString(c.getColumnIndex(THEME_KEY_SNAPSHOT));

                    themes.add(ConfigUtils.fromValueToTheme(context, id, reserve, name, enabled, folder,
                            text_color, icon_color, upper_tile_color, lower_tile_color, snapshot));

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        } finally {
            if (c != null){
                c.close();
            }
            endReadLock();
        }
        return themes;
    }

    /** UPDATES **/
    public int updateFolioItem(int id, String enabled) {
        try {
            beginWriteLock();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues itemValues = new ContentValues();
            itemValues.put(ITEM_KEY_ID, id);
            itemValues.put(ITEM_KEY_ENABLED, enabled);

            // Only enabled changes in effect; id is written back with its own value. Returns the
            // number of rows changed, 0 for an unknown id and -1 on an exception.
            return db.updateWithOnConflict(TABLE_ITEMS, itemValues, ITEM_KEY_ID + " = ?",
                    new String[]{String.valueOf(id)}, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        } finally {
            endWriteLock();
        }
        return -1;
    }

    /**
     * Sets only the position column of the row with this id; returns rows changed, 0 when no row
     * has the id.
     */
    public int updatePositionFolioItem(int id, int position) {
        try {
            beginWriteLock();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues itemValues = new ContentValues();
            itemValues.put(ITEM_KEY_POSITION, position);

            return db.update(TABLE_ITEMS, itemValues, ITEM_KEY_ID + " = ?",
                    new String[]{String.valueOf(id)});
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        } finally {
            endWriteLock();
        }
        return -1;
    }

    /**
     * Logs each item row under the read lock; unlike the other methods, failures are printed, not
     * sent to TrackingBridge.
     */
    public void printDB(){
        Cursor c = null;
        try {
            beginReadLock();
            String selectQuery = "SELECT * FROM " + TABLE_ITEMS;
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(selectQuery, null);
            // looping through all rows and logging them
            if (c.moveToFirst()) {
                do {
                    int id = c.getInt(c.getColumnIndex(ITEM_KEY_ID));
                    String pkg_name = c.getString(c.getColumnIndex(ITEM_KEY_PKG_NAME));
                    String enabled = c.getString(c.getColumnIndex(ITEM_KEY_ENABLED));
                    int position  = c.getInt(c.getColumnIndex(ITEM_KEY_POSITION));

                    LogUtil.d(TAG,"FOLIO ITEM id: "+id+" position: "+position+" pkgname: "+pkg_name+
                            " enabled: "+enabled);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null){
                c.close();
            }
            endReadLock();
        }
    }

    /**
     * Both updates run under one write lock, so no reader sees the switch half done, but they are
     * separate statements with no transaction around them.
     */
    public int updateActiveTheme(int id) {
        try {
            beginWriteLock();
            SQLiteDatabase db = this.getWritableDatabase();

            //Get old theme ID
            String id_old = getIdOldActiveTheme(db);
            // The lookup reuses this open database and takes no lock, since this thread already
            // holds the write lock.
            LogUtil.d(TAG, " THEME OLD ID " + id_old);


            // Update old theme
            ContentValues itemUpdateOldValues = new ContentValues();
            // When no theme is enabled the old id is "", and this update matches no row.
            itemUpdateOldValues.put(THEME_KEY_ENABLED, "false");
            db.update(TABLE_THEME, itemUpdateOldValues, THEME_KEY_ID + " = ?",
                    new String[]{String.valueOf(id_old)});

            // Update new theme
            ContentValues itemUpdateNewValues = new ContentValues();
            itemUpdateNewValues.put(THEME_KEY_ENABLED, "true");
            // Enabled is stored as the text "true" or "false"; returns rows changed, 0 when the id
            // does not exist.
            return db.updateWithOnConflict(TABLE_THEME, itemUpdateNewValues, THEME_KEY_ID + " = ?",
                    new String[]{String.valueOf(id)}, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        } finally {
            endWriteLock();
        }
        return -1;
    }

    /**
     * Must be called with the write lock already held, since it does no locking itself and runs a
     * query on the given database.
     */
    private String getIdOldActiveTheme(SQLiteDatabase db) {

        Cursor c = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_THEME + " WHERE " +
                    THEME_KEY_ENABLED + "= 'true'";

            c = db.rawQuery(selectQuery, null);

            // id of the first enabled theme
            if (c.moveToFirst()) {
                // If several themes are enabled, only the first row returned is used, so the
                // others stay enabled.
                return c.getString(c.getColumnIndex(THEME_KEY_ID));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null){
                c.close();
            }
        }

        // Returned both when no enabled theme is found and when the query fails.
        return "";
    }
}
