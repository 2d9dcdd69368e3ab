/*
 * Binds FolioItem entries to flip-page views that have top and bottom halves, and turns a tap on
 * either half into an EventBus post carrying the item's package name. Binding runs inside a
 * catch-all that logs any exception through TrackingHelper and still returns the view.
 * sendClickEvent checks the index, because the list may have shrunk since the page was bound.
 */
package com.bravimex.folio.view.UINotification;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravimex.folio.R;
import com.bravimex.folio.eventbus.FolioItemClickedEventBus;
import com.bravimex.folio.helper.TrackingHelper;
import com.bravimex.folio.view.BaseFlipAdapter;
import com.bravimex.folio.view.FolioCustomTextView;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.model.foliopanel.PanelDimension;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NotificationFlipAdapter extends BaseFlipAdapter {

    public NotificationFlipAdapter(Context context, List<Object> items, FolioTheme folioTheme, PanelDimension dimension) {
        super(context, items, folioTheme, dimension);
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (v == null) {
                v = inflater.inflate(R.layout.flip_page, parent, false);

                // Built only when a page is inflated; the color filter is applied once here and
                // stays with the recycled view.
                holder = new ViewHolder((FolioCustomTextView) v.findViewById(R.id.top_txt_data), (FolioCustomTextView) v.findViewById(R.id.bottom_text),
                        null, (ImageView) v.findViewById(R.id.top_img_tile),
                        (ImageView) v.findViewById(R.id.top_img_data), (ImageView) v.findViewById(R.id.bottom_img_tile),
                        (ImageView) v.findViewById(R.id.bottom_img_data), (RelativeLayout) v.findViewById(R.id.topData),
                        (RelativeLayout) v.findViewById(R.id.bottomData));
                holder.topData.setColorFilter(mColorFilter);
                holder.bottomData.setColorFilter(mColorFilter);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // Listeners are set on every bind, so the captured position follows whichever page a
            // recycled view now shows.
            holder.topContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendClickEvent(position);
                }
            });
            holder.bottomContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendClickEvent(position);
                }
            });
            setTopUI(holder, (FolioItem) mItems.get(position), mFolioTheme);
            setBottomUI(holder, (FolioItem) mItems.get(position), mFolioTheme);
        } catch (Exception e) {
            // If inflation itself throws, v stays null and null is returned.
            TrackingHelper.getInstance().logException(e);
        }
        return v;
    }

    private void sendClickEvent(int position) {
        try {
            // A position at or past the end is skipped silently; a negative one throws
            // IndexOutOfBoundsException, which is logged.
            if (mItems != null && mItems.size() > position) {
                EventBus.getDefault().post(new FolioItemClickedEventBus(((FolioItem) mItems.get(position)).getPackageName()));
            }
        } catch (IndexOutOfBoundsException e) {
            TrackingHelper.getInstance().logException(e);
        }
    }

}
