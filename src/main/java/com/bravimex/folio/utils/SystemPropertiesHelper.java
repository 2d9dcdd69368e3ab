/*
 * Reads the ro.custom.build.version system property through reflection and parses a model name, a
 * two-digit software version and a three-letter carrier from it to decide whether the folio is
 * disabled on that build. It also offers a device model check and three cold observables. Each
 * observable emits a single true on an io thread only when the stored folio_status preference is
 * true, and the open and close variants also require the hall state On or Off. Every subscription
 * reruns the checks, and errors are logged through TrackingUtils before being passed on.
 */
package com.bravimex.folio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravimex.folio.eventbus.CloseCameraEventBus;
import com.bravimex.folio.helper.TrackingHelper;
import com.telmera.foliolibrary.manager.HallManager;
import com.telmera.foliolibrary.utils.ResourceUtil;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Helper class to get some ro.custom values
 */
public class SystemPropertiesHelper {

    private final static String PROPERTY_BUILD_VERSION_CUSTOM = "ro.custom.build.version";

    private static final String UNKNOWN = "unknown";
    private static final String TAG = SystemPropertiesHelper.class.getSimpleName();

    /**
     * For a value like tommy2-V1.20.ORG.5 the three patterns capture tommy2, 20 and ORG. The model
     * is the leading run before -V, the version is two digits between dots, and the carrier is
     * three letters between dots.
     */
    private static final String REGEX_MODEL_NAME = "^(?:([a-z0-9\\s\\-]{2,})-V)";
    private static final String REGEX_MIN_SOFT_VERSION = "(?:\\.([0-9]{2})\\.)";
    private static final String REGEX_CARRIER_ID = "(?:\\.([A-Z]{3})\\.)";

    private static final TrackingUtils mTrackingUtils = TrackingUtils.getInstance();

    /**
     * Internal method to get the custom build version
     */
    private static String getCustomBuildVersion(Context context) {
        return getString(context, PROPERTY_BUILD_VERSION_CUSTOM, UNKNOWN);
    }

    /**
     * Internal method reading a system property through reflection
     */
    private static String getString(Context context, String property, String defaultValue) {
        String value = defaultValue;
        try {
            // SystemProperties is called by reflection; any exception is logged and leaves the
            // default, so callers get no exception from here.
            Class<?> clazz = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method method = clazz.getMethod("get", new Class[]{String.class, String.class});
            // get is static, so invoke ignores the class object passed as the receiver.
            value = (String) method.invoke(clazz, property, defaultValue);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getString() called with: context = [" + context + "], property = [" + property + "], defaultValue = [" + defaultValue + "]", e);
        }
        return value;
    }

    /**
     * Returns the model name according to the hardware version
     */
    private static String getModelName(String buildVersion) {
        return executeRegex(REGEX_MODEL_NAME, buildVersion);
    }

    /**
     * Returns the carrier name according to the hardware version
     */
    private static String getCarrier(String buildVersion) {
        return executeRegex(REGEX_CARRIER_ID, buildVersion);
    }

    /**
     * Returns the software version
     */
    private static String getMinSoftVersion(String buildVersion) {
        return executeRegex(REGEX_MIN_SOFT_VERSION, buildVersion);
    }

    /**
     * Method used apply regex on build version
     */
    private static String executeRegex(String regex, String buildVersion) {
        // Matches case-insensitively and uses the first match only, returning capture group 1, or
        // an empty string when nothing matches.
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(buildVersion);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    public static boolean isFolioDisableOnBuildVersion(Context context) {
        try {
            String buildVersion = getCustomBuildVersion(context);
            String modelName = getModelName(buildVersion);
            String carrier = getCarrier(buildVersion);
            // -1 marks a missing version; since -1 <= 24, a build with a matching model and
            // carrier but no two-digit version is still treated as disabled.
            int softVersion = -1;

            // If the property cannot be read, the value is unknown, which contains no -V, so the
            // model is empty and the result is false.
            if (!buildVersion.isEmpty()) {
                String stringSoftVersion = getMinSoftVersion(buildVersion);
                if (!stringSoftVersion.isEmpty()) {
                    softVersion = Integer.parseInt(stringSoftVersion);
                }

                // Example: tommy2-V1.20.ORG.5 gives tommy2, ORG and 20, so all three tests hold
                // and the folio is disabled; version 25 would leave it enabled.
                return modelName.equalsIgnoreCase("tommy2") && carrier.equalsIgnoreCase("org") && softVersion <= 24;
            }
        } catch (Exception e) {
            // Errors here are logged and treated as not disabled.
            TrackingHelper.getInstance().logException(e);
        }
        return false;
    }

    public static boolean isFolioItemsConfiguration2017(Context context) {

        final String device = ResourceUtil.getDeviceModel();
        // Only these two model names return true, in any letter case.
        return (device.equalsIgnoreCase("u_pulse") || device.equalsIgnoreCase("u_pulse_lite"));

    }

    public static Observable<Boolean> getObservableFolioStatus(final Context context){
        // just(true) emits once. observeOn moves the filter, and with it the preference read, to
        // an io thread, and a false folio_status completes the stream without emitting.
        return Observable.just(true)
                .observeOn(Schedulers.io())
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        final Context context1 = new WeakReference<>(context).get();
                        SharedPreferences sharedPreferences = context1.getSharedPreferences("folio_data",
                                Context.MODE_PRIVATE);
                        // A missing folio_status key counts as disabled.
                        return sharedPreferences.getBoolean("folio_status", false);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The throwable is wrapped and logged, but doOnError does not swallow it,
                        // so subscribers still receive onError.
                        mTrackingUtils.logException(new Exception(throwable));
                    }
                });
    }

    public static Observable<Boolean> getObservableFolioStatusOpen(final Context context){
        return Observable.just(true)
                .observeOn(Schedulers.io())
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        final Context context1 = new WeakReference<>(context).get();
                        SharedPreferences sharedPreferences = context1.getSharedPreferences("folio_data",
                                Context.MODE_PRIVATE);
                        return sharedPreferences.getBoolean("folio_status", false);
                    }
                })
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        // Passes only when the hall reports On; Off or any other state completes
                        // the stream empty.
                        return HallManager.isHallActive(context) == HallManager.HallState.On;
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mTrackingUtils.logException(new Exception(throwable));
                    }
                });
    }

    public static Observable<Boolean> getObservableFolioStatusClose(final Context context){
        return Observable.just(true)
                .observeOn(Schedulers.io())
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        final Context context1 = new WeakReference<>(context).get();
                        SharedPreferences sharedPreferences = context1.getSharedPreferences("folio_data",
                                Context.MODE_PRIVATE);
                        // The camera close event is posted each time this filter runs, before the
                        // stored status is read and regardless of its value.
                        EventBus.getDefault().post(new CloseCameraEventBus());
                        return sharedPreferences.getBoolean("folio_status", false);
                    }
                })
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        // Mirrors the open variant but requires Off.
                        return HallManager.isHallActive(context) == HallManager.HallState.Off;
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mTrackingUtils.logException(new Exception(throwable));
                    }
                });
    }


}
