/*
 * Reads the current city's weather from whichever of two weather apps is installed, and turns its
 * condition into an icon resource id taken from a table the caller supplies. checkVersion probes
 * both packages for a launch intent and sets mVersion. open then registers either a broadcast
 * receiver for the older app or a content observer for the newer one, and each pushes an icon and
 * a temperature to the registered IWeatherCallbacks. getWeather repeats the probe on demand and
 * queries the apps' content providers directly. Every icon lookup indexes weather_icon, so
 * setWeatherIcon must come before open or getWeather.
 */
package com.telmera.foliolibrary.manager;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.telmera.foliolibrary.manager.tracking.TrackingBridge;
import com.telmera.foliolibrary.utils.FolioConstant;
import com.telmera.utils.LogUtil;

import java.util.Calendar;
import java.util.regex.Pattern;

public class WeatherManager {
	public final static String TAG = WeatherManager.class.getName();


	/**
	 * Column names in the older app's provider rows; the row whose CURRENTCITY value is 1 belongs
	 * to the current city.
	 */
	private final static String TEMPERATURE  = "tempC";
	private final static String CONDITION    = "condition";
	private final static String CURRENTCITY  = "isCurrentCity";

	/**
	 * Version code of the newer app, set in checkVersion; at 602208 or above, lookups use the
	 * city-view and new-weather tables instead of the city-flags, city and weather tables.
	 */
	public int mWeatherVersion = 0;

	/**
	 * Each pattern is matched with find(), so any case-insensitive substring hits; getWeather2Icon
	 * tries them in a fixed order, and the first match wins.
	 */
	private static final Pattern sIconStorm = Pattern.compile("(thunder|tstms)", Pattern.CASE_INSENSITIVE);
	private static final Pattern sIconSnow = Pattern.compile("(snow|ice|frost|flurries)", Pattern.CASE_INSENSITIVE);
	private static final Pattern sIconShower = Pattern.compile("(showers)", Pattern.CASE_INSENSITIVE);
	private static final Pattern sIconSun = Pattern.compile("(sunny|breezy|clear|Fair)", Pattern.CASE_INSENSITIVE);
	private static final Pattern sIconClouds = Pattern.compile("(cloud|overcast)", Pattern.CASE_INSENSITIVE);
	private static final Pattern sIconPartlyCloudy = Pattern.compile("(partly cloudy|mostly sunny)", Pattern.CASE_INSENSITIVE);
	private static final Pattern sIconMostCloudy = Pattern.compile("(mostly cloudy)", Pattern.CASE_INSENSITIVE);
	private static final Pattern sIconLightrain = Pattern.compile("(light rain|drizzle)", Pattern.CASE_INSENSITIVE);
	private static final Pattern sIconChanceOfRain = Pattern.compile("(chance of rain|showers)", Pattern.CASE_INSENSITIVE);
	private static final Pattern sIconHeavyrain = Pattern.compile("(heavy rain)", Pattern.CASE_INSENSITIVE);
	private static final Pattern sIconRain = Pattern.compile("(rain|storm)", Pattern.CASE_INSENSITIVE);

	private static final Pattern sIconHaze = Pattern.compile("(haze|Mist)", Pattern.CASE_INSENSITIVE);
	private static final Pattern sIconFog = Pattern.compile("(fog|Fog)", Pattern.CASE_INSENSITIVE);

	/**
	 * Install bitmask, with 0x1 for the older app and 0x10 for the newer one; checkVersion sets or
	 * clears each bit on every call, so the mask follows the current install state.
	 */
	private int mWeatherMask = 0x00000000;


	// com.bravimex.weather
	private static final int WEATHER_APK                    = 0x00000001;

	// com.bravimex.weather3
	private static final int WEATHER_APK3                   = 0x00000010;

    /**
     * Result of checkVersion; BOTH and NONE make open and getWeather use neither source.
     */
    public static enum VERSION {
        WEATHER2,
		WEATHER3,
        BOTH,
        NONE,
    }
	private VERSION mVersion;

	/**
	 * Lazily created single instance; it keeps the context from the first getInstance call, and
	 * later context arguments are ignored.
	 */
	private static WeatherManager sWeatherManager = null;
	
	private ContentResolver mResolver;

	/**
	 * One observer serves all five newer-app URIs; any change re-reads the current city's weather,
	 * using the same version split as getWeather3Info, and forwards the icon and temperature. Its
	 * Handler is built on the thread that constructs the manager, so onChange runs on that
	 * thread's Looper.
	 */
	private ContentObserver mWeather3Observer = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			Weather weather = null;

			String city = null;

			if (mWeatherVersion >= 602208){
				city = getCurrentCityEx();
				weather = getCityWeatherEx(city);
			} else {
				city = getCurrentCity();
				// Below the version threshold this also queries the new weather table's column
				// names, which getStructureWeather then discards.
				getStructureWeather();
				weather = getCityWeather(city);
			}

			if (mCallback != null) {
				mCallback.onWeatherUpdate(weather.getIconResId(), weather.getTemperature());
			}
		}
	};


    private Context mContext;
	private PackageManager mPackageManager;
	private IWeatherCallbacks mCallback;

    /**
     * Temperature arrives as Integer.MAX_VALUE when the source gave none, and the icon as -1 only
     * where no lookup ran.
     */
    public interface IWeatherCallbacks {
        public void onWeatherUpdate(int iconResId, int temperature);
    }

	/**
	 * Icon table indexed by condition code: the older app uses indices 0, 5–8, 11, 16 and 21–25,
	 * and the newer app uses its numeric condition code directly as the index.
	 */
	private int[] weather_icon = new int[0];

	private WeatherManager(Context context) {
		this.mContext = context;
		this.initialize();
	}

	public static WeatherManager getInstance(Context context) {
		if (sWeatherManager == null) {
			sWeatherManager = new WeatherManager(context);
		}
		return sWeatherManager;
	}

	public int[] getWeatherIcon() {
		return this.weather_icon;
	}

	/**
	 * Stores the array as given and returns this for chaining.
	 */
	public WeatherManager setWeatherIcon(int[] weather_icon) {
		this.weather_icon = weather_icon;
		return this;
	}

	/**
	 * Re-probes installed apps, then registers for updates only when exactly one source is
	 * present; any exception goes to the tracking bridge rather than to the caller.
	 */
	public void open() {
		try {
			this.checkVersion();
			if (mVersion == VERSION.WEATHER2) {
				this.initWeather2();
			} else if (mVersion == VERSION.WEATHER3) {
				this.initWeather3();
			} else if (mVersion == VERSION.BOTH){
				LogUtil.i(TAG, "====>more than one WEATHER APP installed<====");
			} else {
				LogUtil.i(TAG, "====>WEATHER APP uninstalled<====");
			}
		} catch (Exception e) {
			TrackingBridge.getInstance().logException(e);
		}
	}

	/**
	 * Undoes what open registered, even if getWeather has since changed mVersion. BOTH and NONE
	 * registered nothing.
	 */
	public void close() {
		try {
			// mWeather2Receiver is non-null only after initWeather2, and mResolver only after
			// initWeather3, so these checks show which source open actually registered.
			if (mWeather2Receiver != null) {
				this.destroyWeather2();
			} else if (mResolver != null) {
				this.destroyWeather3();
			} else if (mVersion == VERSION.BOTH){

			}
		} catch (Exception e) {
			TrackingBridge.getInstance().logException(e);
		}
	}

	/**
	 * Probes again on every call, so an app installed or removed since open is seen here. With
	 * BOTH or NONE the returned Weather keeps its defaults, a temperature of Integer.MAX_VALUE and
	 * an icon of -1.
	 */
	public Weather getWeather() {
		checkVersion();
		Weather weather = new Weather();
		if (mVersion == VERSION.WEATHER2) {
			weather = getWeather2Info();
		} else if (mVersion == VERSION.WEATHER3) {
			weather = getWeather3Info();
		} else if (mVersion == VERSION.BOTH){
			LogUtil.d(TAG, "====>more than one WEATHER APP installed<====");
		} else {
			LogUtil.d(TAG, "====>WEATHER APP uninstalled<====");
		}
		return weather;
	}

	public void setCallback(IWeatherCallbacks callback) {
		this.mCallback = callback;
	}

	private void initialize() {
		this.mPackageManager = this.mContext.getPackageManager();
	}

	/**
	 * mWeatherVersion is refreshed only while com.bravimex.weather3 is installed. Otherwise it keeps
	 * its previous value.
	 */
	private void checkVersion() {
		// If an exception escapes, mVersion keeps its previous value, which is null before the
		// first successful probe.
		try {
			Intent launchWeatherIntent = mPackageManager.getLaunchIntentForPackage("com.bravimex.weather");
			if (launchWeatherIntent != null) {
				mWeatherMask |= WEATHER_APK;
				LogUtil.d(TAG, "[checkVersion]PackageName:com.bravimex.weather exist");
			} else {
				mWeatherMask &= ~WEATHER_APK;
				LogUtil.d(TAG, "[checkVersion]PackageName:com.bravimex.weather not exist");
			}
			  Intent launchWeather3Intent = mPackageManager.getLaunchIntentForPackage("com.bravimex.weather3");
			if (launchWeather3Intent != null) {
				mWeatherMask |= WEATHER_APK3;
				mWeatherVersion = getWeather3VersionCode();
				LogUtil.d(TAG, "[checkVersion]PackageName:com.bravimex.weather3 exist");
			} else {
				mWeatherMask &= ~WEATHER_APK3;
				LogUtil.d(TAG, "[checkVersion]PackageName:com.bravimex.weather3 not exist");
			}


			// Example: with both apps installed the mask is 0x01 | 0x10 = 0x11, which maps to
			// BOTH; 0x00 falls through to NONE.
			switch (mWeatherMask) {
			case WEATHER_APK:
				mVersion = VERSION.WEATHER2;
				break;

      		case WEATHER_APK3:
          		mVersion = VERSION.WEATHER3;
          		break;

          	case WEATHER_APK | WEATHER_APK3:
          		mVersion = VERSION.BOTH;
    			break;

			default:
				mVersion = VERSION.NONE;
				break;
			}
		} catch (Exception e) {
			TrackingBridge.getInstance().logException(e);
		}
	}

	public VERSION getVersion(){
		return mVersion;
	}

	/**
	 * Listens for the older app's update broadcast; the receiver object is created once and reused
	 * on later opens.
	 */
	private void initWeather2() {
		LogUtil.d(TAG, "[initWeather2]");
        if (mWeather2Receiver == null) {
            mWeather2Receiver = new Weather2Receiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bravimex.weather.UPDATE_APP");
        this.mContext.registerReceiver(mWeather2Receiver, filter);
	}

	/**
	 * Scans the provider rows for the first one flagged as the current city and takes its tempC
	 * and condition. With no such row, the condition stays null, giving weather_icon[0], and the
	 * temperature stays Integer.MAX_VALUE.
	 */
	private Weather getWeather2Info(){
		Weather weather = new Weather();
		Cursor cr = null;
		int currentCityTemp = Integer.MAX_VALUE;
		String condition = null;
		try{
			ContentResolver resolver = mContext.getContentResolver();
			cr = resolver.query(FolioConstant.WEATHER2_CONTENT_URI, null, null, null, null);
			if(cr!=null){
				while(cr.moveToNext()){
					int index = cr.getColumnIndex(CURRENTCITY);
				    int currentCity = cr.getInt(index);
				    if(currentCity == 1){
				        index = cr.getColumnIndex(TEMPERATURE);
				        currentCityTemp = cr.getInt(index);
				        index = cr.getColumnIndex(CONDITION);
				        condition = cr.getString(index);
				        break;
				    }
				}
			}
			weather.setIconResId(getWeather2Icon(condition));
			weather.setTemperature(currentCityTemp);
		}catch(Exception e){
			TrackingBridge.getInstance().logException(e);
		}finally{
			if(cr!=null){
				cr.close();
				cr = null;
			}
		}
		return weather;
	}

	private Weather2Receiver mWeather2Receiver;

    private class Weather2Receiver extends BroadcastReceiver {

		/**
		 * Starts at 0, so the first broadcast always passes the throttle; Math.abs also lets an
		 * update through if the clock moves backwards by more than a second.
		 */
		private long lastUpdateTime;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
			if("com.bravimex.weather.UPDATE_APP".equals(action)){
				long now = System.currentTimeMillis();
				// ignore updates arriving less than a second apart
				if (Math.abs(now - lastUpdateTime) < 1 * 1000) {
			    	return;
				}

				// A missing extra yields Integer.MAX_VALUE, the same "unknown" temperature the
				// provider readers use.
				int temp = intent.getIntExtra("tempc", Integer.MAX_VALUE);
				int iconResId = -1;
				String conditionString = intent.getStringExtra("condition");
				iconResId = getWeather2Icon(conditionString);

				if (mCallback != null) {
					mCallback.onWeatherUpdate(iconResId, temp);
				}

				// Recorded only after an update is forwarded, so the one-second window is measured
				// from the last update that went through.
				lastUpdateTime = now;
			}
        }

    }

	private void destroyWeather2() {
		LogUtil.d(TAG, "[destroyWeather2]");
		if (mWeather2Receiver != null) {
			mContext.unregisterReceiver(mWeather2Receiver);
			mWeather2Receiver = null;
		}
	}

	/**
	 * Hours 6 through 18 inclusive count as day: 18:59 is day, while 19:00 and 05:59 are night.
	 */
	public boolean isDaytime() {
		Calendar cal = Calendar.getInstance();
		int hour_of_day = cal.get(Calendar.HOUR_OF_DAY);
		if (hour_of_day < 6 || hour_of_day > 18) {
			return false;
		}
		return true;
	}

	/**
	 * Order decides overlapping text. "Light Rain Showers" gives index 5 before the showers test,
	 * "Thunderstorm" gives 11 before the rain test, and "Mostly Sunny" gives 25 through the
	 * partly-cloudy pattern before the sun test. "Heavy Rain" misses every earlier pattern and
	 * gives 7. "Clear" gives 23 by day and 24 at night.
	 */
	private int getWeather2Icon(String condition) {
		if (condition == null) {
			return weather_icon[0];
		} else if (sIconStorm.matcher(condition).find()) {
			return weather_icon[11];
		} else if (sIconSnow.matcher(condition).find()) {
			return weather_icon[16];
		} else if(sIconLightrain.matcher(condition).find()){
		    return weather_icon[5];
		} else if (sIconShower.matcher(condition).find()) {
			return weather_icon[8];
		} else if (sIconPartlyCloudy.matcher(condition).find()) {
			return weather_icon[25];
		} else if (sIconMostCloudy.matcher(condition).find()) {
			return weather_icon[25];
		} else if (sIconSun.matcher(condition).find()) {
			return isDaytime() ? weather_icon[23] : weather_icon[24];
		} else if (sIconClouds.matcher(condition).find()) {
			return weather_icon[25];
		} else if(sIconHeavyrain.matcher(condition).find()){
		    return weather_icon[7];
		} else if(sIconRain.matcher(condition).find()){
		    return weather_icon[6];
		} else if(sIconHaze.matcher(condition).find()){
			return weather_icon[22];
		} else if(sIconFog.matcher(condition).find()){
			return weather_icon[21];
		} else if(sIconChanceOfRain.matcher(condition).find()){
		    return weather_icon[6];
		}
		return weather_icon[0];
	}

	/**
	 * Registers with notifyForDescendants true, so changes under any of the five URIs' child paths
	 * also reach onChange.
	 */
	private void initWeather3() {
		LogUtil.d(TAG, "[initWeather3]");
		mResolver = mContext.getContentResolver();
        mResolver.registerContentObserver(
            FolioConstant.WEATHER3_CONTENT_URI_CITYFLAGS,
            true,
            mWeather3Observer);
        mResolver.registerContentObserver(
            FolioConstant.WEATHER3_CONTENT_URI_WEATHER,
            true,
            mWeather3Observer);
        mResolver.registerContentObserver(
            FolioConstant.WEATHER3_CONTENT_URI_CITY,
            true,
            mWeather3Observer);
		mResolver.registerContentObserver(
				FolioConstant.WEATHER3_CONTENT_URI_CITY_VIEW,
				true,
				mWeather3Observer);
		mResolver.registerContentObserver(
				FolioConstant.WEATHER3_CONTENT_URI_WEATHER_NEW,
				true,
				mWeather3Observer);
	}

	/**
	 * A single unregister call removes the observer from all five URIs it was registered on.
	 */
	public void destroyWeather3() {
		LogUtil.d(TAG, "[destroyWeather3]");
		if (mResolver != null) {
        	mResolver.unregisterContentObserver(mWeather3Observer);
        }
	}

	private Weather getWeather3Info() {
		Weather weather = null;
		if (mWeatherVersion >= 602208){
			String city = getCurrentCityEx();
			weather = getCityWeatherEx(city);
		} else {
			String city = getCurrentCity();
			weather = getCityWeather(city);
		}
		return weather;
	}

	/**
	 * Reads the first row's current_city value; 0 means no current city and gives null, and
	 * anything else becomes the city id as a string. Exceptions are swallowed and also give null.
	 */
	private String getCurrentCity() {
		String city = null;
		String[] CITY_FLAGS = {
			"current_city"
		};

		Cursor cr = null;
		try {
			cr = mContext.getContentResolver().query(
			    FolioConstant.WEATHER3_CONTENT_URI_CITYFLAGS,
			    CITY_FLAGS,
			    null, null, null);
			if (cr != null && cr.getCount() > 0) {
				cr.moveToFirst();
				if (cr.getInt(0) != 0) {
					city = String.valueOf(cr.getInt(0));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
		return city;
	}

	/**
	 * Two-step lookup: the city row found by _id names a weather row, whose column 4 holds the
	 * condition code and column 5 the temperature. A null cityId skips both queries, giving
	 * weather_icon[0] and Integer.MAX_VALUE.
	 */
	private Weather getCityWeather(String cityId) {
		Weather weather = new Weather();
		String condition = null;
		int temperature = Integer.MAX_VALUE;
		Cursor cr = null;
		Cursor cw = null;
		try {
			if (cityId != null) {
				ContentResolver cResolver = mContext.getContentResolver();
				cr = cResolver.query(
						FolioConstant.WEATHER3_CONTENT_URI_CITY,
						null, "_id=?", new String[] { cityId }, null);

				if (cr != null && cr.getCount() > 0 && cr.moveToFirst()) {
					// column 4 of the city row holds the weather row id
					int wId = cr.getInt(4);
					cw = cResolver.query(
							FolioConstant.WEATHER3_CONTENT_URI_WEATHER,
							null,
							"_id=?",
							new String[] { String.valueOf(wId) }, null);

					if (cw != null && cw.getCount() > 0 && cw.moveToFirst()) {
						condition = cw.getString(4);
						temperature = cw.getInt(5);
					}
				}
			}
		} catch (Exception e) {
			TrackingBridge.getInstance().logException(e);
		} finally {
			if (cr != null) {
				cr.close();
			}

			if (cw != null) {
				cw.close();
			}
		}
		// Runs outside the try, so a condition that is not an integer throws NumberFormatException
		// out of this method.
		weather.setIconResId(getWeather3Icon(condition));
		weather.setTemperature(temperature);
		return weather;
	}

	/**
	 * The newer app stores the condition as a numeric code used directly as the table index. For
	 * example, "12" returns weather_icon[12], and null returns weather_icon[0].
	 */
	private int getWeather3Icon(String condition) {
		int code = 0;
		if (condition != null){
			 code = Integer.valueOf(condition);
		}
		return weather_icon[code];
	}

	/**
	 * Takes the city_id from the first city-view row with current_city above zero. Exceptions are
	 * printed and give null, which makes getCityWeatherEx skip its query.
	 */
	private String getCurrentCityEx() {
		String city = null;
		Cursor cr = null;
		try {
			ContentResolver resolver = mContext.getContentResolver();
			cr = resolver.query(FolioConstant.WEATHER3_CONTENT_URI_CITY_VIEW,
					null, "current_city>0", null, null);
			if (cr != null && cr.getCount() > 0) {
				cr.moveToFirst();
				city = cr.getString(cr.getColumnIndex("city_id"));
			}
			LogUtil.d(TAG, "wxdev[getCurrentCityEx]cityId: " + city);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
		return city;
	}

	/**
	 * Uses the same current-city filter as getCurrentCityEx, but returns the name column, or ""
	 * when no row matches.
	 */
	private String getCurrentCityName() {
		String name = "";
		Cursor cr = null;
		try {
			ContentResolver resolver = mContext.getContentResolver();
			cr = resolver.query(FolioConstant.WEATHER3_CONTENT_URI_CITY_VIEW, null, "current_city>0", null, null);
			if (cr != null && cr.getCount() > 0) {
				cr.moveToFirst();
				name = cr.getString(cr.getColumnIndex("name"));
			}
			Log.d(TAG, "City name: " + name);
		} catch (Exception e) {
			TrackingBridge.getInstance().logException(e);
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
		return name;
	}

	/**
	 * Logs every column name of the city-view table.
	 */
	private void getStructureCityView() {
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cr = null;
		cr = resolver.query(FolioConstant.WEATHER3_CONTENT_URI_CITY_VIEW,
				null, null, null, null, null);
		String[] arr = cr.getColumnNames();
		for (int i = 0; i < arr.length; i++) {
			String line = arr[i];
			Log.d(TAG, "CityView column = " + line);
		}
	}

	/**
	 * Queries the new weather table only to read its column names, then closes the cursor.
	 */
	private void getStructureWeather() {
		try {
			ContentResolver resolver = mContext.getContentResolver();
			Cursor cr = null;
			cr = resolver.query(
					FolioConstant.WEATHER3_CONTENT_URI_WEATHER_NEW,
					null, null, null, null, null);
			String[] arr = cr.getColumnNames();
			cr.close();
		} catch (Exception e) {
			TrackingBridge.getInstance().logException(e);
		}
	}

	/**
	 * Looks up the new weather table by city_id and reads temperature and condition by column name
	 * from the first matching row. If no row matches, the defaults remain, as in getCityWeather.
	 */
	private Weather getCityWeatherEx(String cityId) {
		Weather weather = new Weather();
		String condition = null;
		int temperature = Integer.MAX_VALUE;
		Cursor cr = null;
		try {
			if (cityId != null) {
				ContentResolver resolver = mContext.getContentResolver();
				cr = resolver.query(FolioConstant.WEATHER3_CONTENT_URI_WEATHER_NEW,
						null, "city_id=?", new String[] { cityId }, null);
				if (cr != null && cr.getCount() > 0) {
					cr.moveToFirst();
					temperature = cr.getInt(cr.getColumnIndex("temperature"));
					condition = cr.getString(cr.getColumnIndex("condition"));
				}
				LogUtil.d(TAG, "wxdev[getCityWeatherEx]temperature: "+ temperature);
                LogUtil.d(TAG, "wxdev[getCityWeatherEx]condition: "+ condition);
            }
		} catch (Exception e) {
			TrackingBridge.getInstance().logException(e);
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
		weather.setIconResId(getWeather3Icon(condition));
		weather.setTemperature(temperature);
		return weather;
	}

	/**
	 * Returns 0 when the package is not found; checkVersion calls this only after the package has
	 * yielded a launch intent.
	 */
	private int getWeather3VersionCode(){
		int versionCode = 0;
		try {
			PackageInfo packageInfo = this.mPackageManager.getPackageInfo("com.bravimex.weather3",PackageManager.GET_META_DATA);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, "wxdev[getWeather3VersionCode]versionCode: " + versionCode);
		return versionCode;
	}

	/**
	 * Result holder whose defaults, Integer.MAX_VALUE for the temperature and -1 for the icon,
	 * mark values no source has set.
	 */
	public static class Weather {
		private int temperature = Integer.MAX_VALUE;
		private int iconResId = -1;

		public int getIconResId() {
			return iconResId;
		}

		public void setIconResId(int iconResId) {
			this.iconResId = iconResId;
		}

		public int getTemperature() {
			return temperature;
		}

		public void setTemperature(int temperature) {
			this.temperature = temperature;
		}
	}

}
