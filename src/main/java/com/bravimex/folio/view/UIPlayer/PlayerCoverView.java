/*
 * Shows a single cover bitmap inside a panel and clips everything the panel draws to a path. The
 * inflated layout supplies the image view. A main-thread event-bus subscriber swaps in the bitmap
 * carried by each PlayerCoverEventBus event. The view listens only between attach and detach, so
 * cover events posted while it is off screen are not applied.
 */
package com.bravimex.folio.view.UIPlayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.bravimex.folio.R;
import com.bravimex.folio.eventbus.PlayerCoverEventBus;
import com.telmera.flipview.FlipView;
import com.telmera.foliolibrary.ui.PanelUI;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerCoverView extends PanelUI {
    private RectF rect = new RectF();
    private Path path = new Path();
    private FlipView mCover;
    private PlayerCoverFlipAdapter mPlayerCoverFlipAdapter;
    private ArrayList<Object> mArrCovers;
    private ImageView mCoverImg;
    public PlayerCoverView(Context context) {
        this(context, null);
    }
    public PlayerCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.player_cover_layout, this, true);
        init();
        initUI();
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saving the canvas before clipping and restoring to that count afterwards keeps the clip
        // from reaching drawing done after this view. The path comes from getPath and is rebuilt
        // on every draw.
        int saveCount = canvas.save();
        path = getPath(20, true, false, false, true);
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    private void init(){
        mArrCovers = new ArrayList<>();
    }
    private void initUI(){
        mCoverImg = findViewById(R.id.tmp_cover);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister in onDetachedFromWindow, so the default bus
        // stops holding this view once it leaves the window.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);

    }

    /**
     * MAIN thread mode is needed because the handler touches an ImageView, whatever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayerCoverEventBus coverBus){
        mCoverImg.setImageBitmap(coverBus.getBitmap());
    }

}
