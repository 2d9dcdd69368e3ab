/*
 * Top half of the music player console, showing the song title and artist in the active theme's
 * colors. The texts change only through PlayerTitleEventBus and PlayerArtistEventBus events,
 * received on the main thread while the view is registered with the default EventBus.
 */
package com.bravimex.folio.view.UIPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.folio.R;
import com.bravimex.folio.eventbus.PlayerArtistEventBus;
import com.bravimex.folio.eventbus.PlayerTitleEventBus;
import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.telmera.foliolibrary.manager.PlayerManager;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerConsoleTop extends RelativeLayout {

    private Context mContext ;
    private LinearLayout   mContainer;
    private TextView mTitle;
    private TextView mArtist;
    private FolioTheme mFolioTheme;
    private PlayerManager mPlayerManager;

    public PlayerConsoleTop(Context context) {
        this(context, null);
    }

    public PlayerConsoleTop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerConsoleTop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.player_console_top, this, true);
        // init must run before initUI, which reads mFolioTheme.
        init();
        initUI();
    }
    private void init() {
        mFolioTheme = FolioConfigurationHelper.getmInstance().getmActiveTheme();
        mPlayerManager = new PlayerManager(getContext());
    }

    private void initUI(){
        mContainer = (LinearLayout) findViewById(R.id.containerTopConsole);
        mTitle = (TextView) findViewById(R.id.title_song);
        mArtist = (TextView) findViewById(R.id.artist_song);
        mContainer.setBackgroundColor(mFolioTheme.getUpperTilesColor());
        mTitle.setTextColor(mFolioTheme.getTextColor());
        mArtist.setTextColor(mFolioTheme.getTextColor());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against an exact height of half the offered height, so 600 becomes
        // an exact 300. The width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec) / 2, View.MeasureSpec.EXACTLY));

    }

    /**
     * Registration is tied to attach and detach, so events posted while detached do not reach this
     * view and the texts keep their last values.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayerTitleEventBus data) {
        LogUtil.d("test", "PlayerTitleEventBus" );
        mTitle.setText(data.getTitle());
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayerArtistEventBus data) {
        LogUtil.d("test", "PlayerArtistEventBus" );
        mArtist.setText(data.getArtist());
    }



}
