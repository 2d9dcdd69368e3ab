/*
 * Bottom half of the music player console, with back, play/pause and next buttons tinted by the
 * active theme. Button clicks are logged for tracking and forwarded as PlayerOnButtonEventBus
 * events. Incoming PlayerStatusEventBus events swap the play/pause icon, and
 * ViewPagerChangeItemEventBus events decide whether back and next clicks are tracked. The view is
 * registered with the default EventBus while attached. On detach it unregisters, turns tracking
 * off and logs a music event.
 */
package com.bravimex.folio.view.UIPlayer;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bravimex.folio.R;
import com.bravimex.folio.eventbus.PlayerOnButtonEventBus;
import com.bravimex.folio.eventbus.PlayerStatusEventBus;
import com.bravimex.folio.eventbus.ViewPagerChangeItemEventBus;
import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.helper.TrackingHelper;
import com.bravimex.folio.utils.ConstantTracking;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.utils.ResourceUtil;
import com.telmera.foliolibrary.utils.SystemUtils;
import com.telmera.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerConsoleBottom extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = PlayerConsoleBottom.class.getSimpleName();
    /**
     * Set true only when the pager reaches position 4, and reset on detach. It gates the tracking
     * of back and next clicks but not of play/pause.
     */
    private boolean isTracking ;
    private RelativeLayout mContainer;
    private FolioTheme mActiveTheme;
    private ImageButton playPause;
    private ImageButton back;
    private ImageButton next;


    public PlayerConsoleBottom(Context context) {
        this(context, null);
    }

    public PlayerConsoleBottom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerConsoleBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.player_console_bottom, this, true);
        // init must run first because initUI reads mActiveTheme.
        init();
        initUI();
    }

    private void init() {
        mActiveTheme = FolioConfigurationHelper.getmInstance().getmActiveTheme();

    }

    private void initUI() {
        mContainer = (RelativeLayout) findViewById(R.id.containerBottomConsole);
        next = (ImageButton) findViewById(R.id.next_music);
        back = (ImageButton) findViewById(R.id.back_music);
        playPause = (ImageButton) findViewById(R.id.play_pause_music);
        mContainer.setBackgroundColor(mActiveTheme.getLowerTilesColor());
        back.setImageDrawable(ResourceUtil.getDrawableTinted(ContextCompat.getDrawable(getContext(), R.drawable.ic_prev), mActiveTheme, true));
        next.setImageDrawable(ResourceUtil.getDrawableTinted(ContextCompat.getDrawable(getContext(), R.drawable.ic_next), mActiveTheme, true));
        // Gives the container its own click handler, which only logs, so taps between the buttons
        // are consumed here and not passed to parent views.
        mContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, " onclick main container");
            }
        });
        // The icon starts as play and changes only when a PlayerStatusEventBus event arrives.
        playPause.setImageDrawable(ResourceUtil.getDrawableTinted(ContextCompat.getDrawable(getContext(), R.drawable.ic_play), mActiveTheme, true));
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        playPause.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayerStatusEventBus data) {
        LogUtil.d("test", "PlayerStatusEventBus");

        // A true status shows the pause icon and a false status shows the play icon.
        if (data.isStatus()) {
            playPause.setImageDrawable(ResourceUtil.getDrawableTinted(ContextCompat.getDrawable(getContext(), R.drawable.ic_pause), mActiveTheme, true));
        } else
            playPause.setImageDrawable(ResourceUtil.getDrawableTinted(ContextCompat.getDrawable(getContext(), R.drawable.ic_play), mActiveTheme, true));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        onStopTracking();
    }

    @Override
    public void onClick(View v) {
        // Each button sends a different code: play/pause 1, next 2, back 3. In each case the
        // tracking call runs before the event is posted.
        switch (v.getId()) {
            case R.id.back_music:
                onTrackNotificationEvent(ConstantTracking.MUSIC_BUNDLE_PARAM_PREV);
                EventBus.getDefault().post(new PlayerOnButtonEventBus(3));
                break;
            case R.id.next_music:
                onTrackNotificationEvent(ConstantTracking.MUSIC_BUNDLE_PARAM_NEXT);
                EventBus.getDefault().post(new PlayerOnButtonEventBus(2));
                break;
            case R.id.play_pause_music:
                onTrackNotificationEventPlayPause();
                EventBus.getDefault().post(new PlayerOnButtonEventBus(1));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewPagerChangeItemEventBus data) {
        LogUtil.d("test", "ViewPagerChangeItemEventBus");
        onStartTracking(data.getPos());
    }

    private void onStartTracking(int pos){
        // Any other position leaves the flag as it was, so once set it stays on until detach, even
        // if the pager moves away.
        if(pos==4)
            isTracking = true;
    }

    private void onStopTracking(){
        isTracking = false;
        TrackingHelper.getInstance().logMusicEvent();
    }

    public void onTrackNotificationEvent(String action) {
        // Null or empty actions are dropped, and so is any action while tracking is off.
        if (action != null && !action.isEmpty() && isTracking) {
            TrackingHelper.getInstance().logMusicAction(action);
        }
    }

    public void onTrackNotificationEventPlayPause() {

        // Unlike back and next, this logs regardless of isTracking. The state is read before the
        // button event is posted, so a press while music plays is logged as pause.
        if (SystemUtils.isPlaying(getContext())) {
            TrackingHelper.getInstance().logMusicAction(ConstantTracking.MUSIC_BUNDLE_PARAM_PAUSE);
        } else {
            TrackingHelper.getInstance().logMusicAction(ConstantTracking.MUSIC_BUNDLE_PARAM_PLAY);
        }
    }
}
