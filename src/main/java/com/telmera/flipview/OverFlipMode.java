package com.telmera.flipview;

/**
 * Settings on how to create a pull effect when the user steers a {@link FlipView} to the
 * beginning or the end.
 */
public enum OverFlipMode {
    /**
     * Draw a glow effect at the edge just like ScrollView and ListView do when
     * they are used with an EdgeEffect / EdgeEffectCompat.
     */
    GLOW,
    /**
     * Create an iOS like overflipping effect.
     */
    RUBBER_BAND
}
