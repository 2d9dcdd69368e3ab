package com.bravimex.folio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the flip cells. It has no attributes of its own; the adapters set size, colour
 * and font in code.
 */
public class FolioCustomTextView extends TextView {

    public FolioCustomTextView(Context context) {
        super(context);
    }

    public FolioCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolioCustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
