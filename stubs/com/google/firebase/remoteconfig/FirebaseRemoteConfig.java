// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), whose server can't be had here.
// It serves the defaults (a map, or a <defaultsMap><entry><key/><value/></entry></defaultsMap> XML resource)
// until activateFetched makes current what a fetch brought. The "server" is a map in this process: a run
// puts values there with setRemoteValue, and the next fetch that is not answered from the cache brings them.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = FirebaseRemoteConfig.class.getSimpleName();
    private static FirebaseRemoteConfig sInstance;
    private static final Map<String, String> sRemoteValues = new HashMap<>();

    private FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private final Map<String, String> mDefaults = new HashMap<>();
    private Map<String, String> mActivated = new HashMap<>();
    private Map<String, String> mFetched;
    private long mFetchTimeMillis = -1;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /** Puts a value on the stand-in "server"; a later fetch and activateFetched make it current. */
    public static void setRemoteValue(String key, String value) {
        synchronized (sRemoteValues) {
            sRemoteValues.put(key, value);
        }
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(mSettings);
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        mDefaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            mDefaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public void setDefaults(int resourceId) {
        Map<String, Object> defaults = new HashMap<>();
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        defaults.put(key, value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // like the real library: keep the entries read so far
            Log.e(TAG, "error while parsing the defaults XML", e);
        } finally {
            parser.close();
        }
        setDefaults(defaults);
    }

    /** Values fetched less than cacheExpirationSeconds ago are kept; otherwise the "server" is read again. */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = SystemClock.elapsedRealtime();
        if (mFetchTimeMillis < 0 || now - mFetchTimeMillis >= cacheExpirationSeconds * 1000) {
            synchronized (sRemoteValues) {
                mFetched = new HashMap<>(sRemoteValues);
            }
            mFetchTimeMillis = now;
        }
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values current; false when nothing new was fetched since the last activation. */
    public synchronized boolean activateFetched() {
        if (mFetched == null) {
            return false;
        }
        mActivated = mFetched;
        mFetched = null;
        return true;
    }

    /** The current value, else the default, else 0. */
    public synchronized long getLong(String key) {
        String value = mActivated.containsKey(key) ? mActivated.get(key) : mDefaults.get(key);
        return value == null ? 0 : Long.parseLong(value);
    }
}
