package com.telmera.flipview;

import android.graphics.Canvas;

/**
 * iOS-like over-flip: the stretch follows the drag with a friction that grows with the stretch,
 * and FlipView turns the edge half by the stretch and springs it back. A negative total is at the
 * top, a positive one at the bottom.
 */
public class RubberBandOverFlipper implements OverFlipper {

    private float mTotalOverFlip;

    @Override
    public float calculate(float deltaOverFlip, float width, float height) {
        float total = mTotalOverFlip + deltaOverFlip;
        if (mTotalOverFlip != 0 && total * mTotalOverFlip <= 0) {
            // Pulled back past the edge: the rest belongs to normal flipping.
            mTotalOverFlip = 0;
            return total;
        }
        if (Math.abs(total) < Math.abs(mTotalOverFlip)) {
            // Easing back has no friction.
            mTotalOverFlip = total;
            return 0;
        }
        // Friction grows linearly with the stretch and is total at width; the stretch stops at height.
        float friction = Math.min(Math.abs(mTotalOverFlip) / width, 1f);
        float stretch = deltaOverFlip * (1 - friction);
        float limited = Math.max(-height, Math.min(height, mTotalOverFlip + stretch));
        float consumed = limited - mTotalOverFlip;
        mTotalOverFlip = limited;
        return deltaOverFlip - consumed;
    }

    @Override
    public boolean draw(Canvas canvas) {
        return false;
    }

    @Override
    public float getTotalOverFlip() {
        return mTotalOverFlip;
    }

    @Override
    public void overFlipEnded() {
        mTotalOverFlip = 0;
    }
}
