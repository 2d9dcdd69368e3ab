/*
 * BaseAdapter feeding a FlipView with one page per string, each page framed by a top and bottom
 * tile tinted from the theme and split into halves of the panel height. Position 0 is drawn as a
 * large bold all-caps headline without an icon; every other position shows the tinted
 * customization icon with plain text at the configured size. Pages are recycled through a
 * ViewHolder in the view tag, so every style one branch sets is reset by the other.
 */
package com.bravimex.folio.view.UIGeneralSettings;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravimex.folio.R;
import com.bravimex.folio.utils.FolioPanelDimension;
import com.bravimex.folio.view.FolioCustomTextView;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.model.foliopanel.PanelDimension;
import com.telmera.foliolibrary.utils.ResourceUtil;

import java.util.ArrayList;

public class GeneralSettingsFlipAdapter extends BaseAdapter {

    /**
     * Holds the caller's list reference, so items added there appear after the FlipView is
     * notified.
     */
    private ArrayList<String> mItems;
    private LayoutInflater inflater;
    private Context mContext;
    private FolioTheme folioTheme;
    private PanelDimension dimension;

    public GeneralSettingsFlipAdapter(Context context, ArrayList<String> items, FolioTheme folioTheme, PanelDimension dimension) {
        mItems = items;
        mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.folioTheme = folioTheme;
        this.dimension = dimension;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow order rather than content.
        return i;
    }

    @Override
    public View getView(final int position, View rowView, final ViewGroup viewGroup) {
        ViewHolder vh;
        View view;

        // First use inflates against the parent for its layout params without attaching, since the
        // FlipView adds the page itself, and caches the lookups in the tag.
        if (rowView == null) {
            vh = new ViewHolder();
            view = inflater.inflate(R.layout.general_settings_adapter_layout, viewGroup, false);
            vh.title = (FolioCustomTextView) view.findViewById(R.id.general_settings_title);
            vh.icon = (ImageView) view.findViewById(R.id.icon_settings);
            vh.topTile = (ImageView) view.findViewById(R.id.general_settings_top_img_tile);
            vh.bottomTile = (ImageView) view.findViewById(R.id.general_settings_bottom_img_tile);
            vh.topContainer = (RelativeLayout) view.findViewById(R.id.general_settings_top_data);
            vh.bottomContainer = (RelativeLayout) view.findViewById(R.id.general_settings_bottom_data);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) rowView.getTag();
            view = rowView;
        }

        // Tiles and half heights are applied on every bind, so a recycled page picks up the
        // current theme and panel size.
        onTopData(vh);
        onBottomData(vh);

        if (position != 0) {
            Drawable icon = ResourceUtil.getTintedIcon(ContextCompat.getDrawable(mContext, R.drawable.ic_customization), folioTheme);
            vh.icon.setImageDrawable(icon);
            vh.icon.setVisibility(View.VISIBLE);
            vh.title.setText(mItems.get(position));
            vh.title.setTextSize(dimension.getFolioGeneralSettingsTextSize());
            if (folioTheme != null) {
                vh.title.setTextColor(folioTheme.getTextColor());
            }
            // A row recycled from position 0 drops its caps, spacing and font.
            vh.title.setAllCaps(false);
            vh.title.setLetterSpacing(0f);
            vh.title.setTypeface(Typeface.DEFAULT);
        } else {
            vh.icon.setVisibility(View.GONE);
            vh.title.setText(mItems.get(position));
            // Fixed headline size, independent of the panel dimension used for the other rows.
            vh.title.setTextSize(40f);
            if (folioTheme != null) {
                vh.title.setTextColor(folioTheme.getTextColor());
            }

            // Loaded from assets on each bind of position 0; Typeface.createFromAsset throws if
            // the file is missing.
            Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + "Asap-Bold.ttf");
            vh.title.setAllCaps(true);
            // Letter spacing is in ems, so 0.5 adds half a character width between letters.
            vh.title.setLetterSpacing(0.5f);
            vh.title.setTypeface(font);

        }
        return view;
    }

    private void onTopData(ViewHolder vh) {
        Drawable icon = ResourceUtil.getTintedTopDrawable(mContext, R.drawable.tile_template_settings_top, folioTheme);
        vh.topTile.setBackground(icon);

        // The cast assumes the containers sit in a FrameLayout in the layout; a null result skips
        // resizing.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vh.topContainer.getLayoutParams();
        if (layoutParams != null) {
            // A panel height of 300 gives each half 150; for 301, integer division still gives 150
            // each and one pixel is left over.
            layoutParams.height = FolioPanelDimension.getFolioPanel(mContext).getDimension().size.getHeight() / 2;
            vh.topContainer.setLayoutParams(layoutParams);
        }
    }

    private void onBottomData(ViewHolder vh) {
        Drawable icon = ResourceUtil.getTintedBottomDrawable(mContext, R.drawable.tile_template_settings_bottom, folioTheme);
        vh.bottomTile.setBackground(icon);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vh.bottomContainer.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = FolioPanelDimension.getFolioPanel(mContext).getDimension().size.getHeight() / 2;
            vh.bottomContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Caches the six child lookups so a recycled page skips findViewById.
     */
    static class ViewHolder {
        FolioCustomTextView title;
        ImageView icon;
        ImageView topTile;
        ImageView bottomTile;
        RelativeLayout topContainer;
        RelativeLayout bottomContainer;
    }
}
