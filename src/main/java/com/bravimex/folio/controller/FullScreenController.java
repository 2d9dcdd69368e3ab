/*
 * Builds and keeps up the pages of a full-screen pager. When a pager is supplied, it gets a fresh
 * adapter and a listener that posts each selected position to the default EventBus. The fixed
 * panels are added, then a player panel and a call panel depending on whether the player and the
 * call screen are active. Every page change runs on a main-looper Handler, so changes run in the
 * order posted and touch the pager only on the main thread. The call panel is appended last,
 * selected, and locks swiping; removing it unlocks swiping and returns to the page shown before
 * it.
 */
package com.bravimex.folio.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bravimex.folio.eventbus.ViewPagerChangeItemEventBus;
import com.bravimex.folio.helper.TrackingHelper;
import com.bravimex.folio.view.UICall.CallPanel;
import com.bravimex.folio.view.UICamera.CameraPanel;
import com.bravimex.folio.view.UIFullScreen.FolioPageAdapter;
import com.bravimex.folio.view.UIFullScreen.FolioViewPager;
import com.bravimex.folio.view.UIGeneralSettings.GeneralSettings;
import com.bravimex.folio.view.UINotification.NotificationPanel;
import com.bravimex.folio.view.UIPlayer.PlayerPanel;
import com.bravimex.folio.view.UISystemSettings.SystemSettingsPanel;
import com.telmera.foliolibrary.manager.CallManager;
import com.telmera.foliolibrary.utils.SystemUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class FullScreenController {

    private Context mContext;
    private FolioViewPager mFolioViewPager;
    private FolioPageAdapter mFolioPageAdapter;
    private final Handler mHandler;
    private CallPanel mCallPanel;
    /**
     * Index of the page that was current when the call panel was selected; removeCallPanel returns
     * to it.
     */
    private int mPreviousItem;

    public FullScreenController(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Must run before addCallPanel or removeCallPanel, which use the adapter and pager set here.
     * The panels runnable is posted first, so the fixed panels exist before any player or call
     * page; with neither active, only they are added.
     */
    public void setmFolioViewPager(FolioViewPager folioViewPager) {
        mFolioViewPager = folioViewPager;
        mFolioPageAdapter = new FolioPageAdapter(mContext);
        mFolioViewPager.setAdapter(mFolioPageAdapter);
        initPagerListener();
        addPanels(mContext);
        if (SystemUtils.isPlayerActive(mContext) && CallManager.getInstance().isCallScreenActive()) {
            // Delay 0 queues the player runnable ahead of the call panel's, so the player page
            // lands before the call page even though mCallPanel is already set but not yet
            // attached.
            addPlayerPanel(mContext, 0);
            addCallPanel(mContext);
        } else if (SystemUtils.isPlayerActive(mContext) && !CallManager.getInstance().isCallScreenActive()) {
            // Without a call screen, the player page is added after a one-second delay and becomes
            // the selected page.
            addPlayerPanel(mContext, 1000);
        } else if (!SystemUtils.isPlayerActive(mContext) && CallManager.getInstance().isCallScreenActive()) {
            addCallPanel(mContext);
        }
    }

    private void initPagerListener() {
        mFolioViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                EventBus.getDefault().post(new ViewPagerChangeItemEventBus(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void addPanels(Context context) {
        final Context activityContext = new WeakReference<>(context).get();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                GeneralSettings generalSettings = new GeneralSettings(activityContext);
                SystemSettingsPanel systemSettingsPanel = new SystemSettingsPanel(activityContext);
                NotificationPanel notificationPanel = new NotificationPanel(activityContext);
                CameraPanel cameraPanel = new CameraPanel(activityContext);

                // Each position argument is read before its add, so it equals the page count at
                // that moment, e.g. 1 for the system settings page after general settings; the
                // camera page is added without being selected.
                addView(generalSettings, true, 0);
                addView(systemSettingsPanel, true, mFolioPageAdapter.getCount());
                addView(notificationPanel, true, mFolioPageAdapter.getCount());
                addView(cameraPanel, false, mFolioPageAdapter.getCount());
            }
        });

    }

    public void addCallPanel(Context context) {
        final Context activityContext = new WeakReference<>(context).get();
        // At most one call panel exists; further calls return early, also before it is added.
        if (mCallPanel != null) {
            return;
        }
        mCallPanel = new CallPanel(activityContext);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Appending at the current count makes the call panel the last page; the page
                // shown before is saved so removal can go back to it.
                int position = mFolioPageAdapter.getCount();
                addViewAtPosition(mCallPanel, position);
                mPreviousItem = mFolioViewPager.getCurrentItem();
                mFolioViewPager.setCurrentItem(position);
                mFolioViewPager.setPreventSwipe(true);
            }
        });
    }

    public void removeCallPanel() {
        // Posted like the add, so a panel whose add is still pending is added first. Nothing
        // happens unless the panel is attached; mCallPanel then stays set.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallPanel != null && mCallPanel.isAttachedToWindow()) {
                    mFolioViewPager.setPreventSwipe(false);
                    removeView(mCallPanel);
                    mCallPanel = null;
                    if (mPreviousItem != mFolioViewPager.getCurrentItem()) {
                        mFolioViewPager.setCurrentItem(mPreviousItem);
                    }
                }
            }
        });
    }


    private void addPlayerPanel(Context context, int delay) {
        final Context activityContext = new WeakReference<>(context).get();

        // The attached check below is made when the runnable runs, after the delay, not when it is
        // scheduled.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayerPanel playerPanel = new PlayerPanel(activityContext);
                // A call panel already shown stays last and selected.
                if (mCallPanel != null && mCallPanel.isAttachedToWindow()) {
                    // With the call panel last, count - 1 is its index, e.g. 5 with six pages, so
                    // the player is inserted just in front of it.
                    addViewAtPosition(playerPanel, mFolioPageAdapter.getCount() - 1);
                } else {
                    addView(playerPanel, true, mFolioPageAdapter.getCount());
                }
            }
        }, delay);

    }

    /**
     * When isCenter is true, the pager smooth-scrolls to position; otherwise the current page is
     * kept.
     */
    private void addView(View view, boolean isCenter, int position) {
        mFolioPageAdapter.addView(view);
        if (isCenter) {
            mFolioViewPager.setCurrentItem(position, true);
        }
    }

    private void addViewAtPosition(View view, int position) {
        // An out-of-range position is logged instead of being thrown to the caller.
        try {
            mFolioPageAdapter.addView(view, position);
        } catch (IndexOutOfBoundsException e) {
            TrackingHelper.getInstance().logException(e);
        }
    }

    private void removeView(View view) {
        // If the returned position equals the new count, e.g. 4 with four pages left, it is
        // stepped back to 3, the last valid index, before being selected.
        int position = mFolioPageAdapter.removeView(mFolioViewPager, view);
        if (position == mFolioPageAdapter.getCount()) {
            position--;
        }
        mFolioViewPager.setCurrentItem(position);
    }

}
