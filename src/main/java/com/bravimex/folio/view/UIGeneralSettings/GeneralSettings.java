/*
 * Settings panel built on a two-page FlipView that opens on page 1, the customization title. A tap
 * flips to page 0, stores this app's package as the open-app name in FolioConfigurationHelper, and
 * after 2 seconds flips back and resets that name. A ViewPagerChangeItemEventBus for position 0
 * arms tracking; while armed, taps log a customization action, and detaching logs one
 * customization event and disarms. The EventBus subscription lasts from attach to detach.
 */
package com.bravimex.folio.view.UIGeneralSettings;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bravimex.folio.R;
import com.bravimex.folio.eventbus.ViewPagerChangeItemEventBus;
import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.helper.TrackingHelper;
import com.bravimex.folio.utils.FolioPanelDimension;
import com.telmera.flipview.FlipView;
import com.telmera.flipview.OverFlipMode;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.model.foliopanel.PanelDimension;
import com.telmera.foliolibrary.ui.PanelUI;
import com.telmera.utils.LogUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GeneralSettings extends PanelUI implements FlipView.OnClickFlipListener {
    private GeneralSettingsFlipAdapter mGeneralSettingsFlipAdapter;
    private RelativeLayout mContainer;
    private FlipView mFlipView;
    private ArrayList<String> mItems;
    /**
     * Set only by a position-0 pager event and cleared on detach, so logging happens only for
     * visits that began on page 0.
     */
    private boolean isTracking = false;
    private FolioTheme folioTheme;
    private PanelDimension dimension;

    public GeneralSettings(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must run before initUI, which builds the adapter from mItems, folioTheme and dimension.
        this.init();
        LayoutInflater.from(context).inflate(R.layout.general_settings_panel_layout, this, true);
        this.initUI();
    }

    public GeneralSettings(Context context) {
        this(context, null);
    }

    public GeneralSettings(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // Index 0 is the open text and index 1 the title; the adapter styles index 0 as the large
        // headline.
        this.mItems = new ArrayList<>();
        mItems.add(getContext().getString(R.string.customization_panel_open));
        mItems.add(getContext().getString(R.string.customization_panel_title));
        folioTheme = FolioConfigurationHelper.getmInstance().getmActiveTheme();
        dimension = FolioConfigurationHelper.getmInstance().getmFolioPanelDimension();
    }

    private void initUI() {
        mContainer = (RelativeLayout) findViewById(R.id.general_settings_container);
        mFlipView = (FlipView) findViewById(R.id.flip_view_general_settings);
        mFlipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
        // Turns off touch flipping, so pages change only through the click listener and the timed
        // flip back.
        mFlipView.setOnTouchEnable(false);
        mFlipView.setOnClickFlipListener(this);
        mGeneralSettingsFlipAdapter = new GeneralSettingsFlipAdapter(getContext(), mItems, folioTheme, dimension);
        mFlipView.setAdapter(mGeneralSettingsFlipAdapter);
        // Starts on the title page, index 1.
        mFlipView.flipTo(1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        // Container position and size are reapplied from FolioPanelDimension on each attach, using
        // PanelUI's setPoint and setSize.
        setPoint(mContainer, FolioPanelDimension.getFolioPanel(getContext()).getDimension().point.x, FolioPanelDimension.getFolioPanel(getContext()).getDimension().point.y);
        setSize(mContainer, FolioPanelDimension.getFolioPanel(getContext()).getDimension().size.getWidth(), FolioPanelDimension.getFolioPanel(getContext()).getDimension().size.getHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // Logs the visit once if tracking was armed, then disarms for the next attach.
        onStopTracking();
    }

    private void flipBack() {
        if (mFlipView != null) {
            mFlipView.smoothFlipTo(1);
        }
        // Resets the open-app name that onClickedPage set, even when mFlipView is null.
        FolioConfigurationHelper.getmInstance().setmOpenAppPkgName("");
    }


    @Override
    public void onClickedPage(FlipView view, int page) {
        mFlipView.smoothFlipTo(0);
        FolioConfigurationHelper.getmInstance().setmOpenAppPkgName(getContext().getPackageName());
        onTrackCustomizationEvent();

        // Each tap schedules its own flip back; tapping at 0 s and 1.5 s makes the first timer
        // flip back and reset the name at 2 s, only 0.5 s after the second tap.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flipBack();
            }
        }, 2 * 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewPagerChangeItemEventBus viewPagerChangeItemEventBus) {
        LogUtil.d("test", "ViewPagerChangeItemEventBus");
        onStartTracking(viewPagerChangeItemEventBus.getPos());
    }

    private void onStartTracking(int pos) {
        // Other positions leave the flag as it is; only onStopTracking clears it.
        if (pos == 0) {
            isTracking = true;
        }
    }

    private void onStopTracking() {
        if (isTracking) {
            TrackingHelper.getInstance().logCustomizationEvent();
        }
        isTracking = false;
    }

    public void onTrackCustomizationEvent() {
        if (isTracking) {
            TrackingHelper.getInstance().logCustomizationAction();
        }
    }
}
