/*
 * Supplies the pages shown by a FlipView in the settings panel. Each page has a top half with a
 * theme-tinted icon and a bottom half with a label, and each half is sized to half the panel
 * height. Recycled pages reuse their looked-up children through ViewHolder, and every half is
 * rebound on each getView call. Clicks on any page land on this adapter and are forwarded to the
 * single listener given at construction.
 */
package com.bravimex.folio.view.UISystemSettings;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.folio.R;
import com.bravimex.folio.utils.FolioPanelDimension;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.model.foliopanel.PanelDimension;
import com.telmera.foliolibrary.utils.ResourceUtil;

import java.util.List;

public class SettingsFlipAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * The list is typed as Object, but getView casts every element to FolioItem, so any other
     * element type throws ClassCastException when its page is bound.
     */
    private final List<Object> mFolioSettingsItems;
    private final View.OnClickListener mOnClickListener;
    /**
     * Built once from the theme's icon color. SRC_ATOP paints that color over the icon's visible
     * pixels and keeps their transparency.
     */
    private final ColorFilter mTopColorFilter;
    private final FolioTheme mActiveTheme;
    /**
     * Icon size and label text size are captured at construction, so a new PanelDimension only
     * applies once a new adapter is built.
     */
    private final int mFolioIconWidth;
    private final int mFolioIconHeight;
    private final float mFolioLowerTextSize;

    public SettingsFlipAdapter(Context context,
                               List<Object> list,
                               FolioTheme theme,
                               PanelDimension panelDimension,
                               View.OnClickListener clickListener) {
        mContext = context;
        mFolioSettingsItems = list;
        mActiveTheme = theme;
        mInflater = LayoutInflater.from(context);
        mOnClickListener = clickListener;
        mTopColorFilter = new PorterDuffColorFilter(theme.getIconColor(), PorterDuff.Mode.SRC_ATOP);
        mFolioIconWidth = panelDimension.getFolioIconWidth();
        mFolioIconHeight = panelDimension.getFolioIconHeight();
        mFolioLowerTextSize = panelDimension.getFolioLowerTextSize();
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return mFolioSettingsItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        View pageView;
        // A page is inflated only when no recycled view is offered. The color filter and click
        // listener do not depend on the item, so they are set once here and survive recycling with
        // the holder stored in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            pageView = mInflater.inflate(R.layout.flip_page, parent, false);

            viewHolder.topData = pageView.findViewById(R.id.top_img_data);
            viewHolder.topData.setColorFilter(mTopColorFilter);

            viewHolder.topTile = pageView.findViewById(R.id.top_img_tile);
            viewHolder.bottomText = pageView.findViewById(R.id.bottom_text);
            viewHolder.bottomTile = pageView.findViewById(R.id.bottom_img_tile);

            viewHolder.topContainer = pageView.findViewById(R.id.topData);
            viewHolder.bottomContainer = pageView.findViewById(R.id.bottomData);

            pageView.setTag(viewHolder);
            pageView.setOnClickListener(this);
        } else {
            pageView = convertView;
            viewHolder = (ViewHolder) pageView.getTag();
        }

        // Both halves are rebound for new and recycled pages alike, and the element is cast to
        // FolioItem here.
        setTopUI(mContext, viewHolder, (FolioItem) mFolioSettingsItems.get(position), mActiveTheme);
        setBottomUI(mContext, viewHolder, (FolioItem) mFolioSettingsItems.get(position), mActiveTheme);

        return pageView;
    }

    @Override
    public void onClick(View v) {
        // A null listener makes page clicks do nothing.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }

    private void setTopUI(Context context, ViewHolder viewHolder, FolioItem folioItem, FolioTheme theme) {
        // When the item has no top data or its resource id is 0 or less, the image is left as it
        // is, so a recycled page keeps the icon it last showed.
        if (folioItem.getTopData() != null && folioItem.getTopData().getResId() > 0) {
            viewHolder.topData.setImageResource(folioItem.getTopData().getResId());
        }

        Drawable top = ResourceUtil.getTintedTopDrawable(context, R.drawable.ic_cell_tile_top, theme);
        viewHolder.topTile.setBackground(top);

        // This cast assumes the icon's parent in flip_page is a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.topData.getLayoutParams();
        if(params != null) {
            params.height = mFolioIconHeight;
            params.width = mFolioIconWidth;
            viewHolder.topData.setLayoutParams(params);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.topContainer.getLayoutParams();
        if (layoutParams != null) {
            // Each half takes half the panel height using integer division, for example 301
            // becomes 150, so the two halves together can be one pixel short of the panel.
            layoutParams.height = FolioPanelDimension.getFolioPanel(mContext).getDimension().size.getHeight() / 2;
            viewHolder.topContainer.setLayoutParams(layoutParams);
        }

    }

    private void setBottomUI(Context context, ViewHolder viewHolder, FolioItem folioItem, FolioTheme theme) {
        // TextView.setTextSize(float) treats the value as scaled pixels.
        viewHolder.bottomText.setTextSize(mFolioLowerTextSize);
        // Only the text color is skipped when the theme is null. The tile drawable below still
        // receives the theme as given.
        if (theme != null) {
            viewHolder.bottomText.setTextColor(theme.getTextColor());
        }

        viewHolder.bottomText.setText(folioItem.getBottomData().getBottomText());

        Drawable bottom = ResourceUtil.getTintedBottomDrawable(context, R.drawable.ic_cell_tile_bottom, theme);
        viewHolder.bottomTile.setBackground(bottom);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.bottomContainer.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = FolioPanelDimension.getFolioPanel(mContext).getDimension().size.getHeight() / 2;
            viewHolder.bottomContainer.setLayoutParams(layoutParams);
        }

    }

    /**
     * Caches the page's children so a recycled page avoids repeated findViewById lookups. Both
     * containers are typed RelativeLayout but sized with FrameLayout parameters.
     */
    static class ViewHolder {
        ImageView topData;
        ImageView topTile;
        TextView bottomText;
        ImageView bottomTile;
        RelativeLayout topContainer;
        RelativeLayout bottomContainer;
    }
}
