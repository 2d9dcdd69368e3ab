/*
 * Maps an OverFlipMode to its OverFlipper implementation; only the glow variant is given the
 * parent FlipView.
 */
package com.telmera.flipview;

public class OverFlipperFactory {

    static OverFlipper create(final FlipView parent, final OverFlipMode mode) {
        switch (mode) {
            case GLOW:
                return new GlowOverFlipper(parent);
            case RUBBER_BAND:
                return new RubberBandOverFlipper();
            default:
                return null;
        }
    }
}
