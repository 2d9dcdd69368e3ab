/*
 * Panel that inflates the player console layout and draws its children clipped to the path
 * returned by the base class's getPath.
 */
package com.bravimex.folio.view.UIPlayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.bravimex.folio.R;
import com.telmera.foliolibrary.ui.PanelUI;

public class PlayerConsoleView extends PanelUI {

    public PlayerConsoleView(Context context) {
        this(context, null, 0);
    }

    public PlayerConsoleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerConsoleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.player_console_layout, this, true);
    }

    /**
     * This constructor does not inflate player_console_layout, so a panel built through it has no
     * console children.
     */
    public PlayerConsoleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // clip children to the panel's rounded outline
        int sc = canvas.save();
        canvas.clipPath(getPath(20.0F, false, true, true, false));
        super.dispatchDraw(canvas);
        canvas.restoreToCount(sc);
    }

}
