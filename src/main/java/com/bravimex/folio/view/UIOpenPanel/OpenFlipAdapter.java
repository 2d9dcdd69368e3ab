/*
 * Renders the pages of one flip cell in the open animation. Each list entry is either an Integer
 * drawable id, shown as one full-cell letter image over tinted tiles, or a FolioItem, shown as a
 * notification page with top and bottom text and data. getView inflates open_flip_page once per
 * recycled view and caches its views in the base class's ViewHolder. It then picks initOpenUi or
 * initNotificationUi by the entry's runtime type. Both paths set the visibility of the same five
 * views, so a recycled view can switch between the two kinds of page.
 */
package com.bravimex.folio.view.UIOpenPanel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravimex.folio.R;
import com.bravimex.folio.helper.TrackingHelper;
import com.bravimex.folio.utils.FolioPanelDimension;
import com.bravimex.folio.view.BaseFlipAdapter;
import com.bravimex.folio.view.FolioCustomTextView;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.model.foliopanel.PanelDimension;
import com.telmera.foliolibrary.utils.ResourceUtil;

import java.util.List;

public class OpenFlipAdapter extends BaseFlipAdapter {

    public OpenFlipAdapter(Context context, List<Object> list, FolioTheme folioTheme, PanelDimension dimension) {
        super(context, list, folioTheme, dimension);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BaseFlipAdapter.ViewHolder holder;


        if (convertView == null) {

            convertView = inflater.inflate(R.layout.open_flip_page, parent, false);
            holder = new BaseFlipAdapter.ViewHolder((FolioCustomTextView) convertView.findViewById(R.id.open_top_txt_data), (FolioCustomTextView) convertView.findViewById(R.id.open_bottom_text)
                    , (ImageView) convertView.findViewById(R.id.open_img)
                    , (ImageView) convertView.findViewById(R.id.open_top_img_tile)
                    , (ImageView) convertView.findViewById(R.id.open_top_img_data)
                    , (ImageView) convertView.findViewById(R.id.open_bottom_img_tile)
                    , (ImageView) convertView.findViewById(R.id.open_bottom_img_data)
                    , (RelativeLayout) convertView.findViewById(R.id.openTopData)
                    , (RelativeLayout) convertView.findViewById(R.id.openBottomData));

            // The color filter is set only when the view is first inflated. Recycled views keep it
            // through the holder, so it is not applied again for each position.
            holder.textImage.setColorFilter(mColorFilter);
            holder.topData.setColorFilter(mColorFilter);
            holder.bottomData.setColorFilter(mColorFilter);


            convertView.setTag(holder);
        } else {
            holder = (BaseFlipAdapter.ViewHolder) convertView.getTag();
        }
        // Entries of any other type, null included, match neither check, so the view is returned
        // with whatever content it last showed.
        if (mItems.get(position) instanceof Integer) {
            initOpenUi(holder, (int) mItems.get(position));
        }
        if (mItems.get(position) instanceof FolioItem) {
            initNotificationUi(holder, (FolioItem) mItems.get(position), mFolioTheme);
        }
        return convertView;
    }

    /**
     * Hides the text and data views and shows only the letter image. The tiles are still tinted
     * and sized, so the letter page keeps the same half-height layout as a notification page.
     */
    private void initOpenUi(BaseFlipAdapter.ViewHolder holder, int letterResId) {
        holder.topText.setVisibility(View.INVISIBLE);
        holder.topData.setVisibility(View.INVISIBLE);
        holder.bottomText.setVisibility(View.INVISIBLE);
        holder.bottomData.setVisibility(View.INVISIBLE);
        holder.textImage.setVisibility(View.VISIBLE);
        //tile
        setOpenBottomTile(holder);
        setOpenTopTile(holder);
        //textimage
        holder.textImage.setImageResource(letterResId);

    }

    private void initNotificationUi(BaseFlipAdapter.ViewHolder holder, FolioItem folioItem, FolioTheme activeTheme) {
        holder.topText.setVisibility(View.VISIBLE);
        holder.topData.setVisibility(View.VISIBLE);
        holder.bottomText.setVisibility(View.VISIBLE);
        holder.bottomData.setVisibility(View.VISIBLE);
        holder.textImage.setVisibility(View.INVISIBLE);

        // An exception from the top or bottom setup is logged and swallowed, so getView still
        // returns the view, possibly with only the top half filled.
        try {
            setTopUI(holder, folioItem, activeTheme);
            setBottomUI(holder, folioItem, activeTheme);
        } catch (Exception e) {
            TrackingHelper.getInstance().logException(e);
        }

    }


    private void setOpenBottomTile(BaseFlipAdapter.ViewHolder holder) {
        setOpenTile(R.drawable.ic_cell_tile_bottom, holder.bottomTile, holder.bottomContainer);
    }


    private void setOpenTopTile(BaseFlipAdapter.ViewHolder holder) {
        setOpenTile(R.drawable.ic_cell_tile_top, holder.topTile, holder.topContainer);
    }


    private void setOpenTile(int tileResId, ImageView tile, RelativeLayout container) {
        tile.setBackground(ResourceUtil.getTintedTopDrawable(mContext, tileResId, mFolioTheme));
        // The cast means the container must sit in a FrameLayout. If it has no layout params yet,
        // the tile is tinted but the height is left alone.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        if (lp != null) {
            // Each container takes half the panel height: a 600 px panel gives 300 px per half, so
            // the top and bottom containers together fill the cell.
            lp.height = FolioPanelDimension.getFolioPanel(mContext).getDimension().size.getHeight() / 2;
            container.setLayoutParams(lp);
        }
    }


}
