/*
 * Image view that measures to the full width offered and half the height offered, so it covers the
 * upper half of the area its parent gives it.
 */
package com.bravimex.folio.view.UIPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class OverlayTopCover extends ImageView {
    public OverlayTopCover(Context context) {
        this(context, null);
    }

    public OverlayTopCover(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayTopCover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The sizes from super.onMeasure are replaced regardless of the drawable: an 800 by 600
        // spec gives 800 by 300.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec) / 2;
        setMeasuredDimension(width, height);

    }
}
