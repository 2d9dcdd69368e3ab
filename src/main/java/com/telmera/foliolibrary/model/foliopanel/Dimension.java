package com.telmera.foliolibrary.model.foliopanel;

import android.graphics.Point;
import android.util.Size;

/**
 * Panel size (width, height) and origin (left and top margins).
 */
public class Dimension {

    public Size size;

    public Point point;

    public Dimension() {
    }
}
