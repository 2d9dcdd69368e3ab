/*
 * Binds folio items into flip cells through a ViewHolder. The constructor keeps the caller's item
 * list, the theme and the panel dimension, and builds an icon tint from the theme. Subclasses call
 * setTopUI and setBottomUI for each cell. Each method tints its half's tile, sizes the half to
 * half the panel height and shows either the text view or the image view of that half. The other
 * view is hidden with INVISIBLE, so it keeps its space in the layout. A null theme is allowed in
 * every step, and then colours stay as the layout sets them.
 */
package com.bravimex.folio.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravimex.folio.R;
import com.telmera.foliolibrary.model.BottomData;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.model.TopData;
import com.telmera.foliolibrary.model.foliopanel.PanelDimension;
import com.telmera.foliolibrary.utils.ResourceUtil;

import java.util.List;

/**
 * Base of the flip adapters that show folio items: a top half with a text (hour, month) or an icon
 * and a bottom half with a text (minute, day, battery), an image (weather) or the unread count.
 */
public abstract class BaseFlipAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final LayoutInflater inflater;
    /**
     * The caller's list itself, not a copy, so getCount and getItem read it live on each call.
     */
    protected final List<Object> mItems;
    protected final FolioTheme mFolioTheme;
    protected final PanelDimension mDimension;
    /**
     * SRC_ATOP keeps the icon's own shape and alpha and paints its visible pixels in the theme's
     * icon colour. The filter is null when the theme was null at construction.
     */
    protected final ColorFilter mColorFilter;

    public BaseFlipAdapter(Context context, List<Object> items, FolioTheme theme, PanelDimension dimension) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mItems = items;
        mFolioTheme = theme;
        mDimension = dimension;
        // The active theme can still be null while the themes load; the icons then keep their colours.
        mColorFilter = theme != null ? new PorterDuffColorFilter(theme.getIconColor(), PorterDuff.Mode.SRC_ATOP) : null;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list order changes.
        return position;
    }

    /**
     * Text takes priority over an image: a non-null top text is shown and the method returns
     * early. Otherwise the image comes from the configured resource id or, failing that, from the
     * item's icon.
     */
    protected void setTopUI(ViewHolder holder, FolioItem item, FolioTheme theme) {
        holder.topTile.setBackground(ResourceUtil.getTintedTopDrawable(mContext, R.drawable.ic_cell_tile_top, theme));
        setHalfHeight(holder.topContainer);

        TopData topData = item.getTopData();
        if (topData != null && topData.getTopText() != null) {
            holder.topText.setText(topData.getTopText());
            holder.topText.setTextSize(mDimension.getFolioUpperTextSize());
            if (theme != null) {
                holder.topText.setTextColor(theme.getTextColor());
            }
            holder.topText.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden view's space, so the shown view does not
            // move.
            holder.topData.setVisibility(View.INVISIBLE);
            return;
        }
        // A cell drawable named in the configuration, else the launcher icon of the app.
        if (topData != null && topData.getResId() > 0) {
            holder.topData.setImageResource(topData.getResId());
        } else {
            holder.topData.setImageDrawable(item.getIcon());
        }
        // The icon size comes from the panel dimension. When the view has no layout params yet,
        // the size from the layout stays.
        ViewGroup.LayoutParams params = holder.topData.getLayoutParams();
        if (params != null) {
            params.width = mDimension.getFolioIconWidth();
            params.height = mDimension.getFolioIconHeight();
            holder.topData.setLayoutParams(params);
        }
        holder.topData.setVisibility(View.VISIBLE);
        holder.topText.setVisibility(View.INVISIBLE);
    }

    /**
     * Three cases are tried in order. First, an image, when there is a resource id and no text.
     * Second, the configured text. Third, the unread count. For example, with no bottomData and
     * unread 3 the cell shows "3"; with unread 0 it shows an empty string.
     */
    protected void setBottomUI(ViewHolder holder, FolioItem item, FolioTheme theme) {
        holder.bottomTile.setBackground(ResourceUtil.getTintedBottomDrawable(mContext, R.drawable.ic_cell_tile_bottom, theme));
        setHalfHeight(holder.bottomContainer);

        BottomData bottomData = item.getBottomData();
        // A bottom text beats an image even when a resource id is also set, because this case
        // needs the text to be null.
        if (bottomData != null && bottomData.getBottomText() == null && bottomData.getResId() > 0) {
            holder.bottomData.setImageResource(bottomData.getResId());
            holder.bottomData.setVisibility(View.VISIBLE);
            holder.bottomText.setVisibility(View.INVISIBLE);
            return;
        }
        if (bottomData != null && bottomData.getBottomText() != null) {
            holder.bottomText.setText(bottomData.getBottomText());
        } else {
            // Apps show their unread count; no count leaves the half empty.
            holder.bottomText.setText(item.getUnread() > 0 ? String.valueOf(item.getUnread()) : "");
        }
        // The text size and colour are set in all text cases, so a recycled cell does not keep an
        // earlier style.
        holder.bottomText.setTextSize(mDimension.getFolioLowerTextSize());
        if (theme != null) {
            holder.bottomText.setTextColor(theme.getTextColor());
        }
        holder.bottomText.setVisibility(View.VISIBLE);
        holder.bottomData.setVisibility(View.INVISIBLE);
    }

    /**
     * Each half takes half the panel height.
     */
    private void setHalfHeight(View container) {
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params != null) {
            // Integer division: a panel 301 px high gives halves of 150 px, and the odd pixel is
            // dropped.
            params.height = mDimension.getDimension().size.getHeight() / 2;
            container.setLayoutParams(params);
        }
    }

    /**
     * Holds the views of one cell so that binding does not search the view tree again. All fields
     * are final and set once from the inflated cell.
     */
    public static class ViewHolder {
        public final FolioCustomTextView topText;
        public final FolioCustomTextView bottomText;
        public final ImageView textImage;
        public final ImageView topTile;
        public final ImageView topData;
        public final ImageView bottomTile;
        public final ImageView bottomData;
        public final RelativeLayout topContainer;
        public final RelativeLayout bottomContainer;

        public ViewHolder(FolioCustomTextView topText, FolioCustomTextView bottomText, ImageView textImage,
                          ImageView topTile, ImageView topData, ImageView bottomTile, ImageView bottomData,
                          RelativeLayout topContainer, RelativeLayout bottomContainer) {
            this.topText = topText;
            this.bottomText = bottomText;
            this.textImage = textImage;
            this.topTile = topTile;
            this.topData = topData;
            this.bottomTile = bottomTile;
            this.bottomData = bottomData;
            this.topContainer = topContainer;
            this.bottomContainer = bottomContainer;
        }
    }
}
