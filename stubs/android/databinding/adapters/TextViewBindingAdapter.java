// Stand-in for the data-binding adapters (com.android.databinding:adapters), which no registry serves here:
// the TextView setters that bound layouts call.
package android.databinding.adapters;

import android.util.TypedValue;
import android.widget.TextView;

public class TextViewBindingAdapter {

    public static void setText(TextView view, CharSequence text) {
        view.setText(text);
    }

    /** A bound android:textSize is a dimension, so the size is in pixels. */
    public static void setTextSize(TextView view, float size) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
