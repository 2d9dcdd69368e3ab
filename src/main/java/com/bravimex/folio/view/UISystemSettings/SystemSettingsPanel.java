/*
 * Shows four two-page flip tiles in a table, each tied to one setting of a SystemSettingsModel
 * (Wi-Fi, Bluetooth, torch and airplane by the model calls). The model is created on attach and
 * dropped on detach. It answers through callbacks: itemsUpdated rebuilds all four adapters, and
 * the flip*Item methods animate a tile. A per-tile flag separates flips started by code from flips
 * started by the user. Only user flips make the tile's flip*View call on the model, which keeps a
 * model-driven animation from echoing back into the model. Bus events ask the model to reload
 * items or to start tracking a pager position.
 */
package com.bravimex.folio.view.UISystemSettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;

import com.bravimex.folio.R;
import com.bravimex.folio.eventbus.LoadFolioSettingsItemsEventBus;
import com.bravimex.folio.eventbus.ViewPagerChangeItemEventBus;
import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.model.SystemSettingsModel;
import com.bravimex.folio.utils.FolioPanelDimension;
import com.telmera.flipview.FlipView;
import com.telmera.flipview.OverFlipMode;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.model.foliopanel.Dimension;
import com.telmera.foliolibrary.model.foliopanel.PanelDimension;
import com.telmera.foliolibrary.ui.PanelUI;
import com.telmera.utils.LogUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SystemSettingsPanel extends PanelUI implements FlipView.OnFlipListener, FlipView.OnClickFlipListener, SystemSettingsModel.Callback {
    private static final String TAG = "SystemSettingsPanel";
    private final TableLayout mTableLayout;
    private final FlipView mFlipViewFirst;
    private final FlipView mFlipViewSecond;
    private final FlipView mFlipViewThird;
    private final FlipView mFlipViewFourth;
    private SystemSettingsModel mSystemSettingsModel;

    /**
     * A true flag means the next flip of that tile comes from the user and calls the model. A
     * false flag means the next flip was started by code, so it is swallowed once and the flag
     * goes back to true.
     */
    private boolean isManualFlipFirst = true;
    private boolean isManualFlipSecond = true;
    private boolean isManualFlipThird = true;
    private boolean isManualFlipFourth = true;

    public SystemSettingsPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout is inflated before the final fields are looked up, so they are non-null as
        // long as the ids exist in system_settings_panel.
        LayoutInflater.from(context).inflate(R.layout.system_settings_panel, this, true);

        mTableLayout = findViewById(R.id.table_layout);
        mFlipViewFirst = findViewById(R.id.flip_view);
        mFlipViewSecond = findViewById(R.id.flip_view1);
        mFlipViewThird = findViewById(R.id.flip_view2);
        mFlipViewFourth = findViewById(R.id.flip_view3);

        initUI();
    }

    public SystemSettingsPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SystemSettingsPanel(Context context) {
        this(context, null);
    }

    private void initUI() {
        initFlipView(mFlipViewFirst);
        initFlipView(mFlipViewSecond);
        initFlipView(mFlipViewThird);
        initFlipView(mFlipViewFourth);
    }

    private void initFlipView(FlipView flipView) {
        // All four tiles share this panel as flip and click listener, and the handlers tell them
        // apart by comparing references.
        flipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
        flipView.setOnFlipListener(this);
        flipView.setOnClickFlipListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A fresh model is built on every attach. Its context-taking onAttachedToWindow runs last,
        // after the table is positioned and the panel is subscribed to the bus.
        mSystemSettingsModel = new SystemSettingsModel(this, getContext());

        Dimension dimension = FolioPanelDimension.getFolioPanel(getContext()).getDimension();
        setPoint(mTableLayout, dimension.point.x, dimension.point.y);
        setSize(mTableLayout, dimension.size.getWidth(), dimension.size.getHeight());

        EventBus.getDefault().register(this);

        mSystemSettingsModel.onAttachedToWindow(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.d(TAG, "onDetachedFromWindow");
        // Unregistering before the model is nulled means the bus handlers, which use the model
        // without a null check, cannot run while it is null. flipPageManually and updateAdapters
        // check for null themselves.
        EventBus.getDefault().unregister(this);
        mSystemSettingsModel.onDetachedFromWindow(getContext());
        mSystemSettingsModel = null;
    }

    @Override
    public void onFlippedToPage(FlipView v, int position, int id, long itemId) {
        flipPageManually(v);
    }

    /**
     * Trace for the first tile. A user swipe arrives with the flag true, so flipWifiView is
     * called. If flipFirstItem started the flip, the flag is false, so it is only reset to true
     * and the model is not called again.
     */
    protected void flipPageManually(FlipView flipView) {
        if (mSystemSettingsModel == null) return;

        if (flipView == mFlipViewSecond) {
            if (isManualFlipSecond) {
                mSystemSettingsModel.flipBluetoothView();
            } else {
                isManualFlipSecond = true;
            }
        }
        if (flipView == mFlipViewFirst) {
            if (isManualFlipFirst) {
                mSystemSettingsModel.flipWifiView(getContext());
            } else {
                isManualFlipFirst = true;
            }
        }
        if (flipView == mFlipViewThird) {
            if (isManualFlipThird) {
                mSystemSettingsModel.flipTorchView(getContext());
            } else {
                isManualFlipThird = true;
            }
        }
        if (flipView == mFlipViewFourth) {
            if (isManualFlipFourth) {
                mSystemSettingsModel.flipAirplaneView(getContext());
            } else {
                isManualFlipFourth = true;
            }
        }
    }

    @Override
    public void onClickedPage(FlipView flipView, int pageIndex) {
        if (flipView == mFlipViewFirst) {
            flipFirstItem();
        }
        if (flipView == mFlipViewSecond) {
            flipSecondItem();
        }
        if (flipView == mFlipViewThird) {
            flipThirdItem();
        }
        if (flipView == mFlipViewFourth) {
            flipFourthItem();
        }
        flipPageManually(flipView);
    }

    // update UI after receiving 'itemsUpdated' event
    @Override
    public void itemsUpdated() {
        updateAdapters(getContext());
    }

    @Override
    public void flipFirstItem() {
        int pos = mFlipViewFirst.getCurrentPage();
        isManualFlipFirst = false;
        // Any page other than 0 flips back to 0, so this toggle assumes the tile has exactly two
        // pages.
        mFlipViewFirst.smoothFlipTo(pos == 0 ? 1 : 0);
    }

    @Override
    public void flipSecondItem() {
        int pos = mFlipViewSecond.getCurrentPage();
        isManualFlipSecond = false;
        mFlipViewSecond.smoothFlipTo(pos == 0 ? 1 : 0);
    }

    @Override
    public void flipThirdItem() {
        int pos = mFlipViewThird.getCurrentPage();
        isManualFlipThird = false;
        mFlipViewThird.smoothFlipTo(pos == 0 ? 1 : 0);
    }

    @Override
    public void flipFourthItem() {
        int pos = mFlipViewFourth.getCurrentPage();
        isManualFlipFourth = false;
        mFlipViewFourth.smoothFlipTo(pos == 0 ? 1 : 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadFolioSettingsItemsEventBus loadFolioSettingsItemsEventBus){
        LogUtil.d("test","LoadFolioSettingsItemsEventBus");
        // Runs on the main thread when the settings items must be reloaded. The model later
        // reports the result through itemsUpdated.
        mSystemSettingsModel.updateItems(getContext());
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewPagerChangeItemEventBus viewPagerChangeItemEventBus){
        LogUtil.d("test","LoadFolioSettingsItemsEventBus");
      // Passes the pager position from the event to the model. The log tag text repeats the other
      // handler's event name.
      mSystemSettingsModel.onStartTracking(viewPagerChangeItemEventBus.getPos());
    }

    private void updateAdapters(Context context) {
        LogUtil.d(TAG, "updateAdapters");
        if (mSystemSettingsModel == null) return;

        // Page sizing comes from the configuration helper's dimension, while the table position
        // and size come from FolioPanelDimension.
        PanelDimension folioDimension = FolioConfigurationHelper.getmInstance().getmFolioPanelDimension();

        FolioTheme theme = mSystemSettingsModel.getmActiveTheme();
        // All four tiles share the model's active theme but each gets its own item list.
        prepareFlipView(mFlipViewFirst, context, mSystemSettingsModel.getItemsFirstView(), theme, folioDimension);
        prepareFlipView(mFlipViewSecond, context, mSystemSettingsModel.getItemsSecondView(), theme, folioDimension);
        prepareFlipView(mFlipViewThird, context, mSystemSettingsModel.getItemsThirdView(), theme, folioDimension);
        prepareFlipView(mFlipViewFourth, context, mSystemSettingsModel.getItemsFourthView(), theme, folioDimension);

        // reset booleans
        isManualFlipFirst = false;
        // With every flag false, the next onFlippedToPage for each tile only resets its flag
        // instead of calling the model.
        isManualFlipSecond = false;
        isManualFlipThird = false;
        isManualFlipFourth = false;
    }

    private void prepareFlipView(final FlipView flipView, Context context, List<Object> data, FolioTheme theme, PanelDimension folioDimension) {
        // A new adapter is made on every update. A page click is routed to onClickedPage with page
        // index -1, which that method does not read.
        flipView.setAdapter(new SettingsFlipAdapter(context, data, theme, folioDimension, new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickedPage(flipView, -1);
            }
        }));
        // Each rebuilt tile starts on page index 1 without animation, and invalidate requests a
        // redraw with the new pages.
        flipView.flipTo(1);
        flipView.invalidate();
    }

}
