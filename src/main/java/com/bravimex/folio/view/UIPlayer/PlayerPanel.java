/*
 * Hosts the cover and console sub-views, sizes both to the folio panel height, and connects a
 * PlayerManager to the event bus in both directions. Button presses arrive as
 * PlayerOnButtonEventBus events and are passed to the manager's onPlayerAction. The manager
 * reports track changes through the OnTrackUpdated callbacks, and each one is re-posted as its own
 * bus event. Subscribers such as PlayerCoverView redraw from those events, so this panel never
 * touches their views directly. The manager and the bus subscription are started on attach and
 * stopped on detach.
 */
package com.bravimex.folio.view.UIPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravimex.folio.R;
import com.bravimex.folio.eventbus.PlayerArtistEventBus;
import com.bravimex.folio.eventbus.PlayerCoverEventBus;
import com.bravimex.folio.eventbus.PlayerOnButtonEventBus;
import com.bravimex.folio.eventbus.PlayerStatusEventBus;
import com.bravimex.folio.eventbus.PlayerTitleEventBus;
import com.bravimex.folio.utils.FolioPanelDimension;
import com.telmera.foliolibrary.manager.PlayerManager;
import com.telmera.foliolibrary.ui.PanelUI;
import com.telmera.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerPanel extends PanelUI implements PlayerManager.OnTrackUpdated {
    private PlayerManager mPlayerManager;
    private LinearLayout mContainer;
    public PlayerPanel(Context context) {
        this(context,null);
    }

    public PlayerPanel(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PlayerPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated before initUI, because initUI looks up the child views by
        // id.
        LayoutInflater.from(context).inflate(R.layout.player_panel_layout,this,true);
        initUI();

        init();
    }

    private void init(){
        // Each panel owns its own manager, and registering this as the callback is what routes
        // track updates into the update* methods below.
        mPlayerManager = new PlayerManager(getContext());
        mPlayerManager.setCallback(this);
    }

    private void initUI(){
        mContainer = findViewById(R.id.player_container);

        PlayerCoverView playerCoverView = findViewById(R.id.panel_cover_view);
        PlayerConsoleView playerConsoleView = findViewById(R.id.panel_console_view);

        // Both casts assume the two sub-views sit directly in a LinearLayout. Each gets the full
        // panel height from FolioPanelDimension, so they stack one above the other at panel size.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerCoverView.getLayoutParams();
        if(layoutParams != null) {
            layoutParams.height = FolioPanelDimension.getFolioPanel(getContext()).getDimension().size.getHeight();
            playerCoverView.setLayoutParams(layoutParams);
        }
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) playerConsoleView.getLayoutParams();
        if(layoutParams != null) {
            layoutParams1.height = FolioPanelDimension.getFolioPanel(getContext()).getDimension().size.getHeight();
            layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playerConsoleView.setLayoutParams(layoutParams1);
            playerConsoleView.setLayoutParams(layoutParams1);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The container is positioned and sized from the panel dimension on every attach, so a
        // changed dimension takes effect the next time the panel is shown.
        setPoint(mContainer, FolioPanelDimension.getFolioPanel(getContext()).getDimension().point.x, FolioPanelDimension.getFolioPanel(getContext()).getDimension().point.y);
        setSize(mContainer, FolioPanelDimension.getFolioPanel(getContext()).getDimension().size.getWidth(), FolioPanelDimension.getFolioPanel(getContext()).getDimension().size.getHeight());
        // The manager's attach and detach hooks run alongside the bus registration, so the manager
        // and the subscription start and stop together.
        mPlayerManager.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPlayerManager.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayerOnButtonEventBus playerOnButtonEventBus){
        LogUtil.d("test","PlayerOnButtonEventBus");
        mPlayerManager.onPlayerAction(playerOnButtonEventBus.getAction());
    }
    @Override
    public void updateTrackTitle(String title) {
        EventBus.getDefault().post(new PlayerTitleEventBus(title));
    }

    @Override
    public void updateTrackArtist(String artist) {
        EventBus.getDefault().post(new PlayerArtistEventBus(artist));
    }

    @Override
    public void updateTrackButtonStatus(boolean isOn) {
        EventBus.getDefault().post(new PlayerStatusEventBus(isOn));

    }

    @Override
    public void updateCover(Bitmap bitmap) {
        EventBus.getDefault().post(new PlayerCoverEventBus(bitmap));
    }
}
