/*
 * Root full-screen layout: inflates the pager layout, gives its FolioViewPager to a
 * FullScreenController, and overlays a FolioActionButtonsView at the bottom. While attached to a
 * window it listens on the default EventBus for DisplayCallPanelEventBus and asks the controller
 * to add or remove the call panel.
 */
package com.bravimex.folio.view.UIFullScreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravimex.folio.R;
import com.bravimex.folio.controller.FullScreenController;
import com.bravimex.folio.eventbus.DisplayCallPanelEventBus;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FullScreen extends RelativeLayout {
    private static final String TAG = "FullScreen";


    private FolioViewPager mFolioViewPager;
    private FolioActionButtonsView mActionButtonsView ;

    private FullScreenController mFullScreenController;

    public FullScreen(Context context) {
        this(context, null);
    }

    public FullScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With attachToRoot true, the returned view is this layout; view_pager must be a
        // FolioViewPager in the layout or the cast fails.
        View view = LayoutInflater.from(context).inflate(R.layout.full_screen, this, true);
        mFolioViewPager = (FolioViewPager) view.findViewById(R.id.view_pager);
        mFullScreenController = new FullScreenController(getContext());
        // The controller must hold the pager before any call-panel event can arrive, which only
        // happens after attach.
        mFullScreenController.setmFolioViewPager(mFolioViewPager);

        // Added after inflation, so the buttons are the last child and draw above the pager.
        addActionButtonsView();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtil.d(TAG, "onAttachedToWindow ");
        // Paired with unregister in onDetachedFromWindow, so the bus keeps no reference to a
        // detached view and events arrive only while it is on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        LogUtil.d(TAG, "onDetachedFromWindow ");
    }

    /**
     * MAIN delivery runs the handler on the UI thread whatever thread posted the event, so the
     * controller can change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DisplayCallPanelEventBus displayCallPanelEventBus) {
        if (displayCallPanelEventBus.isDisplay()) {
            mFullScreenController.addCallPanel(getContext());
        } else {
            mFullScreenController.removeCallPanel();
        }
    }


    private void addActionButtonsView() {
        try {
            // The null check keeps a single buttons bar even if this method is reached more than
            // once.
            if (mActionButtonsView == null) {
                mActionButtonsView = new FolioActionButtonsView(getContext());
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // The dimension is applied as the bottom margin, lifting the bar above the bottom
                // edge it is aligned to.
                layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.folio_view_actions_buttons_margins_top));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                mActionButtonsView.setLayoutParams(layoutParams);
                addView(mActionButtonsView);
            }
        } catch (Exception e) {
            // Failures are logged rather than thrown, so the screen still shows, only without the
            // buttons.
            TrackingUtils.getInstance().logException(e);
        }
    }
}
