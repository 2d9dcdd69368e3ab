/*
 * Plays a short open animation across four flip cells laid out in a table. Each cell flips from a
 * notification item to a letter image and back again, and then the panel clears its child views.
 * setCurrentFolioItems stores four FolioItems. onAttachedToWindow places the table by the panel
 * dimension and builds one OpenFlipAdapter per cell from a letter drawable and one of those items.
 * A single Handler schedules the flip, the flip-back and the view removal in order.
 */
package com.bravimex.folio.view.UIOpenPanel;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TableLayout;

import com.bravimex.folio.R;
import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.model.NotificationModel;
import com.bravimex.folio.utils.FolioPanelDimension;
import com.telmera.flipview.FlipView;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.model.foliopanel.Dimension;
import com.telmera.foliolibrary.model.foliopanel.PanelDimension;
import com.telmera.foliolibrary.ui.PanelUI;
import com.telmera.utils.LogUtil;

import java.util.Arrays;
import java.util.List;

public class OpenPanel extends PanelUI {
    private static final String TAG = OpenPanel.class.getSimpleName();
    /**
     * Passed as the velocity to every flip and flip-back call, so all four cells move at the same
     * speed.
     */
    private static final int FLIP_VELOCITY = 400;
    private final FlipView mFlipViewFirst;
    private final FlipView mFlipViewSecond;
    private final FlipView mFlipViewThird;
    private final FlipView mFlipViewFourth;
    private final TableLayout mTableLayout;
    /**
     * Created in the constructor, so its callbacks run on the looper of the thread that built the
     * view.
     */
    private final Handler mHandler;
    private final Runnable mFlipBackRunnable;
    private final Runnable mRemoveViewsRunnable;
    private FolioItem mFirstFolioItem;
    private FolioItem mSecondFolioItem;
    private FolioItem mThirdFolioItem;
    private FolioItem mFourthFolioItem;


    public OpenPanel(Context context) {
        this(context, null);
    }

    public OpenPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OpenPanel(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.open_panel_layout, this, true);
        mTableLayout = (TableLayout) findViewById(R.id.table_layout);
        mFlipViewFirst = (FlipView) findViewById(R.id.open_flip_view);
        mFlipViewSecond = (FlipView) findViewById(R.id.open_flip_view1);
        mFlipViewThird = (FlipView) findViewById(R.id.open_flip_view2);
        mFlipViewFourth = (FlipView) findViewById(R.id.open_flip_view3);
        // Touch flipping is turned off on each cell, so pages change only through the scheduled
        // calls.
        mFlipViewFirst.setOnTouchEnable(false);
        mFlipViewSecond.setOnTouchEnable(false);
        mFlipViewThird.setOnTouchEnable(false);
        mFlipViewFourth.setOnTouchEnable(false);
        mHandler = new Handler();
        mFlipBackRunnable = new Runnable() {
            @Override
            public void run() {
                flipBack();
            }
        };
        mRemoveViewsRunnable = new Runnable() {
            @Override
            public void run() {
                removeAllViews();
            }
        };

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtil.d(TAG, "onAttachedToWindow ");
        Dimension dimension = FolioPanelDimension.getFolioPanel(getContext()).getDimension();
        setPoint(mTableLayout, dimension.point.x, dimension.point.y);
        setSize(mTableLayout, dimension.size.getWidth(), dimension.size.getHeight());
        initAdapters(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending flip, flip-back and removal callbacks are dropped so they do not run against a
        // detached panel.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads indexes 0 to 3, so the displayed list needs at least four entries or get throws. The
     * fields are read in onAttachedToWindow, so this must be called before the panel is attached
     * for the cells to carry these items.
     */
    public void setCurrentFolioItems(NotificationModel notificationModel) {
        mFirstFolioItem = (FolioItem) notificationModel.getmCurrentItemsDisplayed().get(0);
        mSecondFolioItem = (FolioItem) notificationModel.getmCurrentItemsDisplayed().get(1);
        mThirdFolioItem = (FolioItem) notificationModel.getmCurrentItemsDisplayed().get(2);
        mFourthFolioItem = (FolioItem) notificationModel.getmCurrentItemsDisplayed().get(3);
    }

    private void initAdapters(Context context) {
        LogUtil.d(TAG, "initAdapters");
        FolioTheme theme = FolioConfigurationHelper.getmInstance().getmActiveTheme();
        PanelDimension dimension = FolioConfigurationHelper.getmInstance().getmFolioPanelDimension();
        // Page 0 is the letter image and page 1 the notification item. flipTo(1) in
        // prepareFlipView starts each cell on the item.
        List<Object> items = Arrays.asList(new Object[]{R.drawable.ic_cell_open_o, mFirstFolioItem});
        prepareFlipView(mFlipViewFirst, context, items, theme, dimension);
        items = Arrays.asList(new Object[]{R.drawable.ic_cell_open_p, mSecondFolioItem});
        prepareFlipView(mFlipViewSecond, context, items, theme, dimension);
        items = Arrays.asList(new Object[]{R.drawable.ic_cell_open_e, mThirdFolioItem});
        prepareFlipView(mFlipViewThird, context, items, theme, dimension);
        items = Arrays.asList(new Object[]{R.drawable.ic_cell_open_n, mFourthFolioItem});
        prepareFlipView(mFlipViewFourth, context, items, theme, dimension);
        // Timeline after attach: at about 50 ms all cells flip to page 0, and at about 2050 ms
        // they flip back to page 1. At about 2450 ms all child views are removed, 400 ms after the
        // flip-back starts.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFlipViewFirst.smoothFlipOpenPanel(0, FLIP_VELOCITY);
                mFlipViewSecond.smoothFlipOpenPanel(0, FLIP_VELOCITY);
                mFlipViewThird.smoothFlipOpenPanel(0, FLIP_VELOCITY);
                mFlipViewFourth.smoothFlipOpenPanel(0, FLIP_VELOCITY);
                mHandler.postDelayed(mFlipBackRunnable, 2 * 1000);
                mHandler.postDelayed(mRemoveViewsRunnable, 2400);
            }
        }, 50);
    }

    private void prepareFlipView(FlipView flipView, Context context, List<Object> items, FolioTheme activeTheme, PanelDimension dimension) {
        flipView.setAdapter(new OpenFlipAdapter(context, items, activeTheme, dimension));
        flipView.flipTo(1);
    }

    /**
     * Returns every cell to its notification page. It runs from mFlipBackRunnable two seconds
     * after the open flip.
     */
    private void flipBack() {
        if (mFlipViewFirst != null) {
            mFlipViewFirst.smoothFlipBackOpenPanel(1, FLIP_VELOCITY);
        }
        if (mFlipViewSecond != null) {
            mFlipViewSecond.smoothFlipBackOpenPanel(1, FLIP_VELOCITY);
        }
        if (mFlipViewThird != null) {
            mFlipViewThird.smoothFlipBackOpenPanel(1, FLIP_VELOCITY);
        }
        if (mFlipViewFourth != null) {
            mFlipViewFourth.smoothFlipBackOpenPanel(1, FLIP_VELOCITY);
        }


    }
}
