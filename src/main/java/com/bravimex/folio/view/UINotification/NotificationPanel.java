/*
 * Drives a panel of four FlipView cells from a NotificationModel. The model calls itemsUpdated to
 * build one adapter per cell, and its per-list callbacks make a single cell redraw. Attaching to
 * the window sizes the container from the folio panel dimension, registers for EventBus events and
 * hooks the panel into the missed-call, MMS, battery, date-time and weather managers. Detaching
 * unregisters the bus, detaches the model and clears the MMS, battery and date-time callbacks.
 * Manager updates write counters or top and bottom data onto the active FolioItems, then ask the
 * model to refresh that package; a tapped item's package is kept for two seconds and an OpenPanel
 * is laid over the cells.
 */
package com.bravimex.folio.view.UINotification;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.folio.R;
import com.bravimex.folio.eventbus.FolioItemClickedEventBus;
import com.bravimex.folio.eventbus.LoadFolioItemsEventBus;
import com.bravimex.folio.eventbus.PackageChangeEventBus;
import com.bravimex.folio.eventbus.UpdateSingleNoticeEventBus;
import com.bravimex.folio.eventbus.ViewPagerChangeItemEventBus;
import com.bravimex.folio.eventbus.ViewPagerInterceptTouchEventBus;
import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.helper.UpdateFlipHelper;
import com.bravimex.folio.model.NotificationModel;
import com.bravimex.folio.utils.FolioPanelDimension;
import com.bravimex.folio.view.UIOpenPanel.OpenPanel;
import com.telmera.flipview.FlipView;
import com.telmera.flipview.OverFlipMode;
import com.telmera.foliolibrary.manager.BatteryManager;
import com.telmera.foliolibrary.manager.DateTimeManager;
import com.telmera.foliolibrary.manager.MissedCallManager;
import com.telmera.foliolibrary.manager.MmsManager;
import com.telmera.foliolibrary.manager.WeatherManager;
import com.telmera.foliolibrary.model.BottomData;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.TopData;
import com.telmera.foliolibrary.model.foliopanel.Dimension;
import com.telmera.foliolibrary.ui.PanelUI;
import com.telmera.foliolibrary.utils.SystemUtils;
import com.telmera.utils.LogUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Four flip cells over the model's four item lists. The cells flip together, so the page shown is
 * the same index in every list, which the model keeps as the displayed items for OpenPanel.
 */
public class NotificationPanel extends PanelUI implements NotificationModel.Callback, FlipView.OnFlipListener,
        MissedCallManager.IMissedCallback, WeatherManager.IWeatherCallbacks, MmsManager.IMmsCallback,
        BatteryManager.IBatteryCallback, DateTimeManager.IDateTimeCallback {
    private static final String TAG = NotificationPanel.class.getSimpleName();
    /**
     * Pager position of this panel, compared with the position carried by
     * ViewPagerChangeItemEventBus.
     */
    private static final int NOTIFICATION_PAGE = 2;
    private static final String DIALER_PACKAGE = "com.android.dialer";
    /**
     * Package names are matched against FolioItem.getPackageName() to find the items that a
     * manager update belongs to.
     */
    private static final String BATTERY_PACKAGE = "battery.manager";
    private static final String CLOCK_PACKAGE = "com.android.deskclock";
    private static final String CALENDAR_PACKAGE = "com.android.calendar";
    private static final String WEATHER_PACKAGE = "com.bravimex.weather";
    private static final String WEATHER3_PACKAGE = "com.bravimex.weather3";

    private final RelativeLayout mContainer;
    /**
     * The same index in mFlipViews and mAdapters is the same cell. mAdapters entries stay null
     * until the first itemsUpdated, which is why refreshCell checks them.
     */
    private final FlipView[] mFlipViews = new FlipView[4];
    private final NotificationFlipAdapter[] mAdapters = new NotificationFlipAdapter[4];
    private final TextView mHorizontalHint;
    private final TextView mVerticalHint;
    private final NotificationModel mNotificationModel;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that built the
     * panel; it runs mClearOpenAppRunnable.
     */
    private final Handler mHandler = new Handler();
    private OpenPanel mOpenPanel;
    /**
     * The page shared by all four cells, kept equal to each FlipView's page so that echoed flip
     * events can be recognised and dropped.
     */
    private int mCurrentPage = 0;

    public NotificationPanel(Context context) {
        this(context, null);
    }

    public NotificationPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.notification_panel, this, true);
        mContainer = (RelativeLayout) findViewById(R.id.notification_container);
        mFlipViews[0] = (FlipView) findViewById(R.id.notification_flip_view);
        mFlipViews[1] = (FlipView) findViewById(R.id.notification_flip_view1);
        mFlipViews[2] = (FlipView) findViewById(R.id.notification_flip_view2);
        mFlipViews[3] = (FlipView) findViewById(R.id.notification_flip_view3);
        mHorizontalHint = (TextView) findViewById(R.id.notification_hint_horizontal);
        mVerticalHint = (TextView) findViewById(R.id.notification_hint_vertical);
        // Every cell reports its flips to this panel, so whichever cell the user turns leads the
        // other three.
        for (FlipView flipView : mFlipViews) {
            flipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
            flipView.setOnFlipListener(this);
        }
        mNotificationModel = new NotificationModel(this, context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Position and size are read again on every attach rather than once in the constructor.
        Dimension dimension = FolioPanelDimension.getFolioPanel(getContext()).getDimension();
        setPoint(mContainer, dimension.point.x, dimension.point.y);
        setSize(mContainer, dimension.size.getWidth(), dimension.size.getHeight());
        // Registered before the model asks the listener for its counts, so no count is missed.
        EventBus.getDefault().register(this);
        mNotificationModel.onAttachedToWindow(getContext());
        MissedCallManager.getInstance(getContext()).setCallback(this);
        MmsManager.getInstance(getContext()).setCallback(this);
        BatteryManager.getInstance(getContext()).setCallback(this);
        DateTimeManager.getInstance(getContext()).setCallback(this);
        WeatherManager weatherManager = WeatherManager.getInstance(getContext());
        weatherManager.setCallback(this);
        // Pushes the weather the manager already holds, so the weather items are filled before its
        // next callback arrives.
        WeatherManager.Weather weather = weatherManager.getWeather();
        onWeatherUpdate(weather.getIconResId(), weather.getTemperature());
        // Hints are shown or hidden from the stored flags as soon as the panel appears.
        updateHints();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        mNotificationModel.onDetachedFromWindow(getContext());
        MmsManager.getInstance(getContext()).setCallback(null);
        BatteryManager.getInstance(getContext()).setCallback(null);
        DateTimeManager.getInstance(getContext()).setCallback(null);
    }

    @Override
    public void itemsUpdated() {
        LogUtil.d(TAG, "itemsUpdated");
        // The rebuilt lists show their displayed items at index 0.
        mCurrentPage = 0;
        // Each FlipView.setAdapter puts its view on page 0 without posting a flip event, so
        // nothing echoes back into onFlippedToPage.
        setAdapter(0, mNotificationModel.getItemsFirstView());
        setAdapter(1, mNotificationModel.getItemsSecondView());
        setAdapter(2, mNotificationModel.getItemsThirdView());
        setAdapter(3, mNotificationModel.getItemsFourthView());
    }

    private void setAdapter(int cell, List<Object> items) {
        // A fresh adapter is built for each update, using the model's active theme and the
        // configured panel dimension; the cell drops its old page views.
        mAdapters[cell] = new NotificationFlipAdapter(getContext(), items, mNotificationModel.getmActiveTheme(),
                FolioConfigurationHelper.getmInstance().getmFolioPanelDimension());
        mFlipViews[cell].setAdapter(mAdapters[cell]);
    }

    @Override
    public void onFlippedToPage(FlipView v, int position, int id, long itemId) {
        // The flips started here report back with the same page and are ignored.
        if (position == mCurrentPage) return;
        // Set before the other cells are flipped. Example: the user turns cell 2 from page 0 to 1;
        // cells 0, 1 and 3 animate to 1 and later post onFlippedToPage with 1, which the check
        // above ignores.
        mCurrentPage = position;
        // A flip made by hand means the vertical hint has been followed.
        mNotificationModel.setVerticalHintStatus(getContext(), true);
        updateHints();
        for (FlipView flipView : mFlipViews) {
            if (flipView != v) {
                flipView.smoothFlipTo(position);
            }
        }
        // Tells the model which index is now shown in every list.
        mNotificationModel.onUpdateCurrentItem(position);
    }

    // A count changed: the cell redraws its pages from the same items.
    @Override
    public void onFindFirstArray(int position) {
        refreshCell(0);
    }

    @Override
    public void onFindSecondArray(int position) {
        refreshCell(1);
    }

    @Override
    public void onFindThirdArray(int position) {
        refreshCell(2);
    }

    @Override
    public void onFindFourthArray(int position) {
        refreshCell(3);
    }

    private void refreshCell(int cell) {
        // notifyDataSetChanged makes the FlipView reload its pages, keeping its current page when
        // it is still in range.
        if (mAdapters[cell] != null) {
            mAdapters[cell].notifyDataSetChanged();
        }
    }

    @Override
    public void onMissedCallUpdate(int missedCall) {
        // Passes the dialer item's count together with whether that count is zero.
        UpdateFlipHelper.getInstance().updateFolioItemCounter(DIALER_PACKAGE, missedCall, missedCall == 0);
    }

    /**
     * The SMS count comes from the SMS store only: the listener leaves the default SMS app out.
     */
    @Override
    public void onMmsUpdate(int unread) {
        UpdateFlipHelper.getInstance().updateFolioItemCounter(SystemUtils.getPkgNameDefaultSms(getContext()), unread, unread == 0);
    }

    @Override
    public void onBatteryUpdate(String battery) {
        // The active item list holds Objects, each cast to FolioItem. Every item with the battery
        // package gets a new BottomData holding the level text before its cell is refreshed.
        for (Object object : FolioConfigurationHelper.getmInstance().getmActiveFolioItems()) {
            FolioItem item = (FolioItem) object;
            if (BATTERY_PACKAGE.equals(item.getPackageName())) {
                BottomData bottomData = new BottomData();
                bottomData.setBottomText(battery);
                item.setBottomData(bottomData);
                mNotificationModel.onUpdateSingleNotification(BATTERY_PACKAGE);
            }
        }
    }

    @Override
    public void onDateTimeUpdate() {
        // Special items are recomputed from the active items first, so the clock and calendar
        // refreshes below show the new values.
        mNotificationModel.updateSpecialItems(FolioConfigurationHelper.getmInstance().getmActiveFolioItems());
        mNotificationModel.onUpdateSingleNotification(CLOCK_PACKAGE);
        mNotificationModel.onUpdateSingleNotification(CALENDAR_PACKAGE);
    }

    /**
     * The weather items show the condition icon on top and the temperature below; Integer.MAX_VALUE marks a
     * missing temperature.
     */
    @Override
    public void onWeatherUpdate(int iconResId, int temperature) {
        for (Object object : FolioConfigurationHelper.getmInstance().getmActiveFolioItems()) {
            FolioItem item = (FolioItem) object;
            if (WEATHER_PACKAGE.equals(item.getPackageName()) || WEATHER3_PACKAGE.equals(item.getPackageName())) {
                TopData topData = new TopData();
                topData.setResId(iconResId);
                BottomData bottomData = new BottomData();
                // Example: 21 gives "21°". Integer.MAX_VALUE leaves the bottom text empty while
                // the icon is still set.
                bottomData.setBottomText(temperature == Integer.MAX_VALUE ? "" : temperature + "\u00b0");
                item.setTopData(topData);
                item.setBottomData(bottomData);
                // Refreshes under the item's own package, so both weather packages are handled by
                // this one loop.
                mNotificationModel.onUpdateSingleNotification(item.getPackageName());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateSingleNoticeEventBus updateSingleNoticeEventBus) {
        // Other components post this event to have one package's item refreshed.
        mNotificationModel.onUpdateSingleNotification(updateSingleNoticeEventBus.getPkgName());
    }

    /**
     * Posted on mHandler; because each tap removes it before posting it again, at most one reset
     * is pending.
     */
    private final Runnable mClearOpenAppRunnable = new Runnable() {
        @Override
        public void run() {
            FolioConfigurationHelper.getmInstance().setmOpenAppPkgName("");
        }
    };

    /**
     * The tapped app is opened by FolioHallReceiver when the cover opens within the two seconds of
     * OPEN played over the cells; the pick is cleared when OPEN flips back, as on the customization
     * panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FolioItemClickedEventBus folioItemClickedEventBus) {
        String pkg = folioItemClickedEventBus.getPkgName();
        // Stored before any other step, so the pick exists even when no OpenPanel is shown below.
        FolioConfigurationHelper.getmInstance().setmOpenAppPkgName(pkg);
        // A new tap starts its own two seconds.
        mHandler.removeCallbacks(mClearOpenAppRunnable);
        mHandler.postDelayed(mClearOpenAppRunnable, 2 * 1000);
        // Tracking runs for every tap, including taps that show no OpenPanel.
        mNotificationModel.onTrackNotificationEvent(pkg);
        // OpenPanel needs four displayed items; with three active items there is no OPEN.
        if (mNotificationModel.getmCurrentItemsDisplayed().size() < 4) return;
        // A previous OpenPanel is removed so only one overlay covers the cells. The new one reads
        // its items from the model and is sized to fill the whole panel.
        if (mOpenPanel != null) {
            removeView(mOpenPanel);
        }
        mOpenPanel = new OpenPanel(getContext());
        mOpenPanel.setCurrentFolioItems(mNotificationModel);
        addView(mOpenPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PackageChangeEventBus packageChangeEventBus) {
        // Any package change makes the model rebuild its items.
        mNotificationModel.updateItems();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadFolioItemsEventBus loadFolioItemsEventBus) {
        // With fewer than three active items updateItems reloads the configuration, whose load posts this
        // event again: only a load that brought enough items is taken.
        if (FolioConfigurationHelper.getmInstance().getmActiveFolioItems().size() >= 3) {
            mNotificationModel.updateItems();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewPagerChangeItemEventBus viewPagerChangeItemEventBus) {
        // Only the pager reaching position 2, this panel's page, calls onPanelAttached on the
        // model.
        if (viewPagerChangeItemEventBus.getPos() == NOTIFICATION_PAGE) {
            mNotificationModel.onPanelAttached();
        }
    }

    /**
     * A horizontal swipe of the pager or a vertical gesture marks that hint as seen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewPagerInterceptTouchEventBus viewPagerInterceptTouchEventBus) {
        if (viewPagerInterceptTouchEventBus.isSwipe()) {
            mNotificationModel.setHorizontalHintStatus(getContext(), true);
        } else {
            mNotificationModel.setVerticalHintStatus(getContext(), true);
        }
        updateHints();
    }

    private void updateHints() {
        // A hint stays visible until the model records it as seen. Both hints are rechecked after
        // every gesture that can mark one.
        mHorizontalHint.setVisibility(mNotificationModel.isHorizontalHintShowed(getContext()) ? GONE : VISIBLE);
        mVerticalHint.setVisibility(mNotificationModel.isVerticalHintShowed(getContext()) ? GONE : VISIBLE);
    }
}
