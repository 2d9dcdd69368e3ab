/*
 * Builds the items for four flip views from the configured active folio items and keeps them in
 * step with notification changes. Attaching opens the date, message, missed-call, battery and
 * weather managers, asks for notifications to be reinitialized, and rebuilds the lists on the main
 * thread; Callback hears when they are ready and where an updated package sits. A rebuild sorts
 * the items, refreshes time, date, missed-call and battery fields, deals them round-robin into
 * four padded, reversed lists and records each list's first item. Detaching closes the managers
 * and disposes pending work, and a visualization counter decides when tracking starts.
 */
package com.bravimex.folio.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravimex.folio.R;
import com.bravimex.folio.eventbus.InitializeNotificationsEventBus;
import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.helper.TrackingHelper;
import com.bravimex.folio.helper.UpdateFlipHelper;
import com.telmera.foliolibrary.manager.BatteryManager;
import com.telmera.foliolibrary.manager.DateTimeManager;
import com.telmera.foliolibrary.manager.MissedCallManager;
import com.telmera.foliolibrary.manager.MmsManager;
import com.telmera.foliolibrary.manager.WeatherManager;
import com.telmera.foliolibrary.model.BottomData;
import com.telmera.foliolibrary.model.FolioDataComparator;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.model.TopData;
import com.telmera.foliolibrary.utils.SystemUtils;
import com.telmera.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NotificationModel {

    private static final String TAG = NotificationModel.class.getSimpleName();
    /**
     * Sentinel for a package absent from a list; the filter in getItemPositionObservable drops it,
     * so callers are notified only of a match.
     */
    private static final int INVALID_FOLIO_POS = -1;
    /**
     * Number of flip views; it is both the dealing step in updateFolioItems and the divisor in
     * distributeItems.
     */
    private static final int NUMBER_OF_FLIP_VIEW = 4;

    /**
     * Keys in the SharedPreferences file named by TAG; both read as false until set.
     */
    private static final String KEY_HORIZONTAL_HINT = "key_horizontal_hint";
    private static final String KEY_VERTICAL_HINT = "key_vertical_hint";

    /**
     * Passed as a whole to WeatherManager on every attach, before the manager is opened.
     */
    private static final int[] WEATHER_ICONS = new int[]
            {R.drawable.ic_cell_weather_na,
                    R.drawable.ic_cell_weather_tornado,
                    R.drawable.ic_cell_weather_tropical_storm,
                    R.drawable.ic_cell_weather_hurricane,
                    R.drawable.ic_cell_weather_blustery,
                    R.drawable.ic_cell_weather_light_rain,
                    R.drawable.ic_cell_weather_rain,
                    R.drawable.ic_cell_weather_heavy_rain,
                    R.drawable.ic_cell_weather_showers,
                    R.drawable.ic_cell_weather_thundershowers,
                    R.drawable.ic_cell_weather_thunderstorms,
                    R.drawable.ic_cell_weather_severe_thunderstorms,
                    R.drawable.ic_cell_weather_rain_and_snow,
                    R.drawable.ic_cell_weather_rain_and_hail,
                    R.drawable.ic_cell_weather_light_snow,
                    R.drawable.ic_cell_weather_snow,
                    R.drawable.ic_cell_weather_heavy_snow,
                    R.drawable.ic_cell_weather_snow_showers,
                    R.drawable.ic_cell_weather_snow_and_hail,
                    R.drawable.ic_cell_weather_hail,
                    R.drawable.ic_cell_weather_dust,
                    R.drawable.ic_cell_weather_foggy,
                    R.drawable.ic_cell_weather_haze,
                    R.drawable.ic_cell_weather_sunny,
                    R.drawable.ic_cell_weather_sunny_night,
                    R.drawable.ic_cell_weather_cloudy,
                    R.drawable.ic_cell_weather_cloudy_night};

    /**
     * onStopTracking logs the notification event only when this is true, and
     * onTrackNotificationEvent logs actions only while it is true.
     */
    private boolean isTracking = false;

    private final Context mContext;

    private final FolioTheme mActiveTheme;
    /**
     * One list per flip view, in display order after reverseItemsOrder. The getters return these
     * same list objects, so callers see every rebuild.
     */
    private final List<Object> mItemsFirstView = new ArrayList<>();
    private final List<Object> mItemsSecondView = new ArrayList<>();
    private final List<Object> mItemsThirdView = new ArrayList<>();
    private final List<Object> mItemsFourthView = new ArrayList<>();
    /**
     * Holds the item each flip view currently shows; updateFolioItems refills it and
     * onUpdateCurrentItem overwrites slots 0 to 3.
     */
    private final List<Object> mCurrentItemsDisplayed = new ArrayList<>();


    /**
     * Not final because onDetachedFromWindow disposes it and onAttachedToWindow replaces it; a
     * disposed container disposes anything later added to it.
     */
    private CompositeDisposable mCompositeDisposable;
    private final Callback mCallback;

    /**
     * Counts window and panel attaches since the last detach; onStartTracking consults it while a
     * player is active.
     */
    private int mCountVisualization = 0;

    public interface Callback {

        void onFindFourthArray(int position);

        void onFindFirstArray(int position);

        void onFindSecondArray(int position);

        void onFindThirdArray(int position);

        void itemsUpdated();
    }


    public NotificationModel(Callback mCallback, Context mContext) {
        this.mCallback = mCallback;
        this.mContext = mContext;
        // Read once here, so getmActiveTheme keeps returning this theme even after reloadConfig.
        mActiveTheme = FolioConfigurationHelper.getmInstance().getmActiveTheme();
        mCompositeDisposable = new CompositeDisposable();
    }


    /**
     * Logs tracking, resets the counter and closes the five managers opened in onAttachedToWindow;
     * disposing the container also drops any pending rebuild or position search.
     */
    public void onDetachedFromWindow(Context ctx) {
        onStopTracking();
        mCountVisualization = 0;
        DateTimeManager.getInstance(ctx).close();
        MmsManager.getInstance(ctx).close();
        WeatherManager.getInstance(ctx).close();
        MissedCallManager.getInstance(ctx).close();
        BatteryManager.getInstance(ctx).close();
        if (!mCompositeDisposable.isDisposed())
            mCompositeDisposable.dispose();
    }

    /**
     * A panel attach counts as a visualization too; while a player is active, tracking starts only
     * from the second one.
     */
    public void onPanelAttached() {
        mCountVisualization++;
        onStartTracking();
    }

    /**
     * The container is recreated when a previous detach disposed it, so that updateItems below can
     * register its work. Weather icons are set before the weather manager opens. With no player
     * active, tracking starts at once; otherwise it waits for onPanelAttached.
     */
    public void onAttachedToWindow(Context ctx) {
        mCountVisualization++;
        if (mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        UpdateFlipHelper.getInstance().clearFolioItemCounter();

        // Request reinitialization of the notifications
        EventBus.getDefault().post(new InitializeNotificationsEventBus(true));

        DateTimeManager.getInstance(ctx).open();
        MmsManager.getInstance(ctx).open();
        MissedCallManager.getInstance(ctx).open();
        BatteryManager.getInstance(ctx).open();
        WeatherManager.getInstance(ctx).setWeatherIcon(WEATHER_ICONS);
        WeatherManager.getInstance(ctx).open();
        updateItems();
        if (!SystemUtils.isPlayerActive(mContext))
            startTracking();

    }

    public List<Object> getItemsFirstView() {
        return mItemsFirstView;
    }

    public List<Object> getItemsSecondView() {
        return mItemsSecondView;
    }

    public List<Object> getItemsThirdView() {
        return mItemsThirdView;
    }

    public List<Object> getItemsFourthView() {
        return mItemsFourthView;
    }

    public FolioTheme getmActiveTheme() {
        return mActiveTheme;
    }

    public List<Object> getmCurrentItemsDisplayed() {
        return mCurrentItemsDisplayed;
    }

    /**
     * Searches each of the four lists for the package, ignoring case, and reports the first index
     * found through the matching onFind callback; a list without the package reports nothing.
     * Indexes refer to the reversed lists.
     */
    public void onUpdateSingleNotification(final String pkgName) {
        // get position from where we need to start
        findPositionOnArray(pkgName, mItemsFirstView, 1);
        findPositionOnArray(pkgName, mItemsSecondView, 2);
        findPositionOnArray(pkgName, mItemsThirdView, 3);
        findPositionOnArray(pkgName, mItemsFourthView, 4);

    }

    /**
     * Makes the item at this index of every list current, but only when every list is longer than
     * the index; with three items the fourth list is empty, so nothing changes. set() needs slots
     * 0 to 3, which updateFolioItems creates when four or more items are loaded.
     */
    public void onUpdateCurrentItem(int position) {
        if (mItemsFirstView.size() <= position
                || mItemsSecondView.size() <= position
                || mItemsThirdView.size() <= position
                || mItemsFourthView.size() <= position) {
            return;
        }

        mCurrentItemsDisplayed.set(0, mItemsFirstView.get(position));
        mCurrentItemsDisplayed.set(1, mItemsSecondView.get(position));
        mCurrentItemsDisplayed.set(2, mItemsThirdView.get(position));
        mCurrentItemsDisplayed.set(3, mItemsFourthView.get(position));

    }

    /**
     * Re-reads the configuration so a later updateItems may find usable items; runs when there are
     * too few items or when a rebuild throws.
     */
    private void reloadConfig() {
        LogUtil.d(TAG, "reloadConfig!!! ");
        FolioConfigurationHelper.getmInstance().init(mContext);
    }

    /**
     * itemsUpdated is called whatever the result, including false after a skipped or failed
     * rebuild.
     */
    public void updateItems() {
        Disposable disposable = getObservableUpdateItems()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean folioItemUpdated) throws Exception {
                        if (mCallback != null)
                            mCallback.itemsUpdated();
                    }
                });

        mCompositeDisposable.add(disposable);
    }

    /**
     * Runs on the main thread, which also reads the lists. With a null list or fewer than three
     * items, the views are left untouched, the configuration is reloaded and false is returned.
     */
    private boolean updateFolioItems() {


        ArrayList inputData = FolioConfigurationHelper.getmInstance().getmActiveFolioItems();
        if (inputData == null || inputData.size() < 3) {
            reloadConfig();
            return false;
        }

        // sort inputData
        Collections.sort(inputData, new FolioDataComparator());

        clearAll();

        // Runs on every rebuild, so clock, date, missed-call and battery values are those of the
        // latest rebuild.
        updateSpecialItems(inputData);

        int max = inputData.size();
        // Deals round-robin: item i goes to list i % 4. Each add(k, ...) inserts at slot k and
        // pushes earlier entries right. Example with six items a0..a5: first [a0,a4], second
        // [a1,a5], third [a2], fourth [a3], and current [a4,a5,a0,a1,a2,a3].
        for (int i = 0; i < max; i += NUMBER_OF_FLIP_VIEW) {
            if (inputData.size() > i) {
                mItemsFirstView.add(inputData.get(i));
                mCurrentItemsDisplayed.add(0, inputData.get(i));
            }
            if (inputData.size() > i + 1) {
                mItemsSecondView.add(inputData.get(i + 1));
                mCurrentItemsDisplayed.add(1, inputData.get(i + 1));
            }
            if (inputData.size() > i + 2) {
                mItemsThirdView.add(inputData.get(i + 2));
                mCurrentItemsDisplayed.add(2, inputData.get(i + 2));
            }
            if (inputData.size() > i + 3) {
                mItemsFourthView.add(inputData.get(i + 3));
                mCurrentItemsDisplayed.add(3, inputData.get(i + 3));
            }
        }
        distributeItems(inputData);

        reverseItemsOrder();
        return true;

    }

    private void clearAll() {
        mItemsFirstView.clear();
        mItemsSecondView.clear();
        mItemsThirdView.clear();
        mItemsFourthView.clear();
        mCurrentItemsDisplayed.clear();
    }


    /**
     * Puts the last item each list received at index 0. In the six-item example the lists become
     * [a4,a0], [a5,a1], [a0,a2] and [a1,a3], whose first items a4, a5, a0, a1 match the current
     * slots 0 to 3.
     */
    private void reverseItemsOrder() {
        Collections.reverse(mItemsFirstView);
        Collections.reverse(mItemsSecondView);
        Collections.reverse(mItemsThirdView);
        Collections.reverse(mItemsFourthView);
    }

    /**
     * Pads the shorter lists with items from the start of the sorted input so that every non-empty
     * list reaches the length of the first. The remainder of the size divided by 4 tells how many
     * lists fell one short. Six items leave 2, so third gets a0 and fourth gets a1, and all four
     * lists are two long. A list that is still empty, as the fourth is with three items, is not
     * padded.
     */
    private void distributeItems(ArrayList inputData) {

        int lastEntryIndex = inputData.size() % NUMBER_OF_FLIP_VIEW;

        if (lastEntryIndex == 0)
            return;

        if (lastEntryIndex == 1) {
            if (!mItemsSecondView.isEmpty())
                mItemsSecondView.add(inputData.get(0));
            if (!mItemsThirdView.isEmpty())
                mItemsThirdView.add(inputData.get(1));
            if (!mItemsFourthView.isEmpty())
                mItemsFourthView.add(inputData.get(2));
        }
        if (lastEntryIndex == 2) {
            if (!mItemsThirdView.isEmpty())
                mItemsThirdView.add(inputData.get(0));
            if (!mItemsFourthView.isEmpty())
                mItemsFourthView.add(inputData.get(1));
        }
        if (lastEntryIndex == 3) {
            if (!mItemsFourthView.isEmpty())
                mItemsFourthView.add(inputData.get(0));
        }
    }

    /**
     * Every entry is cast to FolioItem. The package name decides which fields are refreshed, and
     * items of other packages are left as they are.
     */
    public void updateSpecialItems(ArrayList<Object> dataItems) {
        for (int i = 0; i < dataItems.size(); i++) {
            FolioItem item = (FolioItem) dataItems.get(i);
            if (item.getPackageName().equals("com.android.deskclock")) {
                final TopData topData = new TopData();
                final BottomData bottomData = new BottomData();
                topData.setTopText(DateTimeManager.getHour());
                bottomData.setBottomText(DateTimeManager.getMinute());
                item.setTopData(topData);
                item.setBottomData(bottomData);
            }

            if (item.getPackageName().equals("com.android.calendar")) {
                final TopData topData = new TopData();
                final BottomData bottomData = new BottomData();
                // Calendar.MONTH counts from 0 for January, so R.array.month needs twelve names in
                // calendar order.
                topData.setTopText(mContext.getResources().getStringArray(R.array.month)[Calendar.getInstance().get(Calendar.MONTH)]);
                bottomData.setBottomText(String.valueOf(DateTimeManager.getDayOfMonth()));
                item.setTopData(topData);
                item.setBottomData(bottomData);
            }

            if (item.getPackageName().equals("com.android.dialer")) {
                // The missed-call count becomes the dialer item's unread count.
                int missedCall = MissedCallManager.getInstance(mContext).getMissedCall();
                item.setUnread(missedCall);
            }
            if (item.getPackageName().equals("battery.manager")) {

                final BottomData bottomData = new BottomData();
                bottomData.setBottomText(BatteryManager.getInstance(mContext).getBattery());
                item.setBottomData(bottomData);
            }
        }
    }

    //OBSERVABLE, FUNCTIONS AND AUXILIARY METHODS

    private void findPositionOnArray(final String pkgName, final List<Object> list, final int flipPos) {
        // flipPos 1 to 4 picks which onFind callback receives the index; any other value delivers
        // nothing. The subscription is kept so that a detach drops it.
        Disposable disposable = getItemPositionObservable(pkgName, list)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (mCallback != null) {
                            switch (flipPos) {
                                case 1:
                                    mCallback.onFindFirstArray(integer);
                                    break;
                                case 2:
                                    mCallback.onFindSecondArray(integer);
                                    break;
                                case 3:
                                    mCallback.onFindThirdArray(integer);
                                    break;
                                case 4:
                                    mCallback.onFindFourthArray(integer);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * The search runs on the main thread, where the lists are also rebuilt, so a search and a
     * rebuild do not interleave. Only the first match counts, and null items or null package names
     * are skipped.
     */
    private Observable<Integer> getItemPositionObservable(final String pkgName, final List<Object> items) {
        return Observable.just(items)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<Object>, Integer>() {
                    @Override
                    public Integer apply(List<Object> itemsPkgName) throws Exception {

                        for (int i = 0; i < itemsPkgName.size(); i++) {
                            FolioItem item = (FolioItem) itemsPkgName.get(i);
                            if (item != null && item.getPackageName() != null
                                    && item.getPackageName().equalsIgnoreCase(pkgName)) {
                                return i;
                            }
                        }

                        return  INVALID_FOLIO_POS;

                    }
                }).filter(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer integer) throws Exception {
                        return (integer != INVALID_FOLIO_POS);
                    }
                });
    }

    /**
     * Observable.just(0) only carries the rebuild onto the main thread, and its value is ignored.
     * An exception during the rebuild reloads the configuration and becomes false, so the
     * subscriber still runs.
     */
    private Observable<Boolean> getObservableUpdateItems() {
        return Observable.just(0)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Integer, Boolean>() {
                    @Override
                    public Boolean apply(Integer integer) throws Exception {
                        return updateFolioItems();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        reloadConfig();
                    }
                })
                .onErrorReturn(new Function<Throwable, Boolean>() {
                    @Override
                    public Boolean apply(Throwable throwable) throws Exception {
                        return false;
                    }
                });
    }


    /**
     * While a player is active, the first visualization after a detach is not tracked. Example: a
     * window attach sets the count to 1 and leaves tracking off; a following onPanelAttached
     * raises it to 2 and starts tracking.
     */
    private void onStartTracking() {

        if (SystemUtils.isPlayerActive(mContext)) {
            // while a player is active, only start tracking from the second visualization
            if (mCountVisualization > 1)
                startTracking();
        } else {
            startTracking();
        }
    }

    private void startTracking() {
        isTracking = true;
    }

    /**
     * The notification event is logged only for a session that was tracked; the flag is cleared
     * either way.
     */
    private void onStopTracking() {
        if (isTracking) {
            TrackingHelper.getInstance().logNotificationEvent();
        }
        isTracking = false;
    }

    /**
     * Logs only while tracking and only for a non-empty action.
     */
    public void onTrackNotificationEvent(String action) {
        if (action != null && !action.isEmpty() && isTracking) {
            TrackingHelper.getInstance().logNotificationAction(action);
        }
    }

    /**
     * Reads from the application context's SharedPreferences file named by TAG, returning false
     * until a setter stores true.
     */
    public boolean isHorizontalHintShowed(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .getBoolean(KEY_HORIZONTAL_HINT, false);
    }

    public boolean isVerticalHintShowed(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .getBoolean(KEY_VERTICAL_HINT, false);
    }

    /**
     * commit() writes synchronously, so the value is stored by the time this method returns.
     */
    public void setHorizontalHintStatus(Context ctx, boolean status) {
        SharedPreferences sharedPref = ctx.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(KEY_HORIZONTAL_HINT, status);
        editor.commit();
    }

    public void setVerticalHintStatus(Context ctx, boolean status) {
        SharedPreferences sharedPref = ctx.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(KEY_VERTICAL_HINT, status);
        editor.commit();
    }

}
