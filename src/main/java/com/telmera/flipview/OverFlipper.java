package com.telmera.flipview;

import android.graphics.Canvas;

/**
 * This interface is used to perform an overflip behaviour.
 */
public interface OverFlipper {

    /**
     * Stretch the overflip further with the specified amount.
     *
     * @param deltaOverFlip The amount to stretch with.
     * @param width The width at which the friction is the highest.
     * @param height The maximum height of the stretch.
     * @return Returns the amount of stretch that could still not be consumed.
     */
    float calculate(float deltaOverFlip, float width, float height);

    /**
     * Draws the overflip onto the specified canvas.
     *
     * @param canvas The canvas to draw on.
     * @return Returns whether the caller should be invalidated or not.
     */
    boolean draw(Canvas canvas);

    /**
     * Get the total amount of overflip.
     *
     * @return The total amount of overflip.
     */
    float getTotalOverFlip();

    /**
     * Affirm that the overflip has ended, so that a new overflip can begin.
     */
    void overFlipEnded();
}
