/*
 * Holds a reference to an Android Bitmap used as cover art. setBitmap swaps the reference and
 * returns this for chaining.
 */
package com.bravimex.folio.eventbus;

import android.graphics.Bitmap;

public class PlayerCoverEventBus {

    private Bitmap bitmap;

    public PlayerCoverEventBus(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public PlayerCoverEventBus setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

}
