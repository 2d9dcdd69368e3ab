/*
 * Builds a new PanelDimension on every call from integer resources: the upper and lower text
 * sizes, the panel size and its top-left margins. Each value is looked up by a name suffixed with
 * the device model, together with a default resource id. Nothing is cached, so callers get a fresh
 * object read from resources each time.
 */
package com.bravimex.folio.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.Size;

import com.bravimex.folio.R;
import com.telmera.foliolibrary.model.foliopanel.Dimension;
import com.telmera.foliolibrary.model.foliopanel.PanelDimension;
import com.telmera.foliolibrary.utils.ResourceUtil;

import java.lang.ref.WeakReference;

public class FolioPanelDimension {


    public static PanelDimension getFolioPanel(final Context context) {
        final WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        // The parameter still holds a strong reference, so get() returns the same context that was
        // passed in.
        final Context context1 = contextWeakReference.get();
        final String deviceModel =  ResourceUtil.getDeviceModel();
        final PanelDimension panelDimension = new PanelDimension();
        panelDimension.setFolioUpperTextSize(ResourceUtil.getDimensionPointSizeByName(
                "folio_upper_text_size_"+deviceModel, context1, R.integer.folio_upper_text_size));
        panelDimension.setFolioLowerTextSize(ResourceUtil.getDimensionPointSizeByName(
                "folio_lower_text_size_"+deviceModel, context1, R.integer.folio_lower_text_size));

        final Dimension dimension = new Dimension();

        final int widthFolioPanel = ResourceUtil.getDimensionPointSizeByName("folio_panel_width_"+deviceModel, context1,R.integer.folio_panel_width);
        final int heightFolioPanel = ResourceUtil.getDimensionPointSizeByName("folio_panel_height_"+deviceModel, context1,R.integer.folio_panel_height);
        final int folioMarginLeft = ResourceUtil.getDimensionPointSizeByName("folio_panel_margin_left_"+deviceModel, context1,R.integer.folio_panel_margin_left);
        final int folioMarginTop = ResourceUtil.getDimensionPointSizeByName("folio_panel_margin_top_"+deviceModel, context1,R.integer.folio_panel_margin_top);


        // size holds width by height, and point holds the left and top margins; CameraUtils uses
        // point.y as the panel top.
        dimension.size = new Size(widthFolioPanel,heightFolioPanel);


        dimension.point = new Point(folioMarginLeft,folioMarginTop);

        panelDimension.setDimension(dimension);

        return panelDimension;


    }
}
