/*
 * A lazily created, process-wide holder for one FullScreen reference. Code shares the reference
 * through getInstance instead of passing it around, and the private constructor allows no other
 * instance.
 */
package com.bravimex.folio.helper;

import com.bravimex.folio.view.UIFullScreen.FullScreen;

public class FolioWindowManagerHelper {

    private static FolioWindowManagerHelper mInstance;
    private FullScreen fullScreen;

    private FolioWindowManagerHelper() {

    }

    public static FolioWindowManagerHelper getInstance() {

        if (mInstance == null) {
            mInstance = new FolioWindowManagerHelper();
        }
        return mInstance;
    }

    public FullScreen getFullScreen() {
        return fullScreen;
    }

    /**
     * Returns this so calls can be chained. Passing null clears the held reference.
     */
    public FolioWindowManagerHelper setFullScreen(FullScreen fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }
}
