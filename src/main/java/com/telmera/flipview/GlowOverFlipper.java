package com.telmera.flipview;

import android.graphics.Canvas;
import android.widget.EdgeEffect;

/**
 * Over-flip shown as edge glows: the top one before the first page, the bottom one after the last.
 * A negative total over-flip is at the top, a positive one at the bottom. The platform decides the
 * look (a glow, or a stretch on newer releases), as in ScrollView.
 */
class GlowOverFlipper implements OverFlipper {

    private final FlipView mFlipView;
    private final EdgeEffect mTopEdgeEffect;
    private final EdgeEffect mBottomEdgeEffect;
    private float mTotalOverFlip;

    GlowOverFlipper(FlipView parent) {
        mFlipView = parent;
        mTopEdgeEffect = new EdgeEffect(parent.getContext());
        mBottomEdgeEffect = new EdgeEffect(parent.getContext());
    }

    @Override
    public float calculate(float deltaOverFlip, float width, float height) {
        float total = mTotalOverFlip + deltaOverFlip;
        if (mTotalOverFlip != 0 && total * mTotalOverFlip <= 0) {
            // Pulled back past the edge: the rest belongs to normal flipping.
            overFlipEnded();
            return total;
        }
        if (Math.abs(total) > Math.abs(mTotalOverFlip)) {
            (total < 0 ? mTopEdgeEffect : mBottomEdgeEffect).onPull(Math.abs(deltaOverFlip) / height);
        }
        mTotalOverFlip = total;
        return 0;
    }

    @Override
    public boolean draw(Canvas canvas) {
        int width = mFlipView.getWidth();
        int height = mFlipView.getHeight();
        boolean invalidate = false;
        if (!mTopEdgeEffect.isFinished()) {
            mTopEdgeEffect.setSize(width, height);
            invalidate = mTopEdgeEffect.draw(canvas);
        }
        if (!mBottomEdgeEffect.isFinished()) {
            canvas.save();
            canvas.rotate(180, width / 2f, height / 2f);
            mBottomEdgeEffect.setSize(width, height);
            invalidate |= mBottomEdgeEffect.draw(canvas);
            canvas.restore();
        }
        return invalidate;
    }

    @Override
    public float getTotalOverFlip() {
        return mTotalOverFlip;
    }

    @Override
    public void overFlipEnded() {
        mTotalOverFlip = 0;
        mTopEdgeEffect.onRelease();
        mBottomEdgeEffect.onRelease();
    }
}
