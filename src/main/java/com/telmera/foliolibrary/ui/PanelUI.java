package com.telmera.foliolibrary.ui;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Base of the folio panels: places a child by margins and sizes it in px, and gives a
 * rounded-rect clip over the panel's bounds.
 */
public class PanelUI extends RelativeLayout {
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final float[] mRadii = new float[8];

    public PanelUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PanelUI(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void setPoint(View child, int x, int y) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        params.leftMargin = x;
        params.topMargin = y;
        child.setLayoutParams(params);
    }

    protected void setSize(View child, int width, int height) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        params.width = width;
        params.height = height;
        child.setLayoutParams(params);
    }

    /**
     * Rounds only the flagged corners, in the order top-left, top-right, bottom-right,
     * bottom-left. The returned path is reused by the next call.
     */
    protected Path getPath(float radius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        setCorner(0, topLeft ? radius : 0);
        setCorner(2, topRight ? radius : 0);
        setCorner(4, bottomRight ? radius : 0);
        setCorner(6, bottomLeft ? radius : 0);
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
        return mPath;
    }

    private void setCorner(int index, float radius) {
        mRadii[index] = radius;
        mRadii[index + 1] = radius;
    }
}
