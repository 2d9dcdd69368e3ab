/*
 * Binds the configured theme list to a ListView of rows, each with a name, a snapshot image and a
 * radio button, and keeps one row checked. The selection starts at the active theme's index; a row
 * click or button check moves it, stores that theme as active, saves its id through DatabaseHelper
 * and notifies the IFolioThemeAdapter host. After each change the rows are redrawn and the list is
 * scrolled back to the position saved when scrolling last stopped.
 */
package com.bravimex.folio.view.UIThemes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.folio.R;
import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.telmera.foliolibrary.manager.DatabaseHelper;
import com.telmera.foliolibrary.model.FolioTheme;

import java.util.ArrayList;

public class FolioThemeAdapter extends BaseAdapter
        implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Width-to-height ratio applied to each snapshot image in initImgHeight.
     */
    private static final float IMG_RATIO = 2.5920398f;

    private Context mContext;
    private ListView mListView;
    private ArrayList<Object> mThemeList;

    private IFolioThemeAdapter mListener;

    /**
     * First visible list position (counting the header) and its top offset in pixels, saved when
     * scrolling stops and reapplied after a redraw.
     */
    private int mFirstItem = 0;
    private int mFirstItemTop = 0;

    /**
     * Index into mThemeList of the checked row; -1 means no match yet, and getView turns it into
     * 0.
     */
    private int mSelectItem = -1;

    private FolioTheme curTheme;
    private DatabaseHelper mDatabaseHelper;

    public FolioThemeAdapter(Context context, ListView listView, IFolioThemeAdapter listener) {

        mContext = context;
        mListView = listView;
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        mListener = listener;

        mThemeList = FolioConfigurationHelper.getmInstance().getmFolioThemes();
        curTheme = FolioConfigurationHelper.getmInstance().getmActiveTheme();
        mDatabaseHelper = new DatabaseHelper(context);

        // Matches by id rather than by reference; if no theme matches, mSelectItem stays -1 and
        // the first row ends up checked.
        if (curTheme != null) {
            for (int i = 0; i < mThemeList.size(); i++) {
                if (curTheme.getId() == ((FolioTheme) mThemeList.get(i)).getId()) {
                    mSelectItem = i;
                    break;
                }
            }
        }

    }

    @Override
    public int getCount() {
        if (mThemeList == null || mThemeList.size() <= 0) {
            return 0;
        }

        return mThemeList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Derives the image height from the width in its RelativeLayout params: a width of 500 px
     * gives 500 / 2.592 = 192.9, truncated to 192. The width must be a fixed pixel size; a
     * negative constant such as MATCH_PARENT (-1) gives a height of 0.
     */
    private void initImgHeight(ImageView view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int width = params.width;
        int height = (int) (width / IMG_RATIO);
        params.height = height;
        view.setLayoutParams(params);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.folio_theme_item, parent, false);
            holder.theme_button = (RadioButton) convertView.findViewById(R.id.selected_button);
            holder.theme_name = (TextView) convertView.findViewById(R.id.theme_name);
            holder.theme_img = (ImageView) convertView.findViewById(R.id.theme_show_img);
            // Runs once per inflated row; recycled rows keep the height already set.
            initImgHeight(holder.theme_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Falls back to the first theme when no active theme matched; this does not fire the
        // checked listener, which is detached below before setChecked.
        if (mSelectItem == -1) {
            mSelectItem = 0;
        }

        holder.theme_name.setText(((FolioTheme) mThemeList.get(position)).getName());

        // Detached before setChecked so the old listener of a recycled row, tied to another
        // position, does not fire and move the selection while the row is being bound.
        holder.theme_button.setOnCheckedChangeListener(null);

        if (mSelectItem == position) {
            holder.theme_button.setChecked(true);
        } else {
            holder.theme_button.setChecked(false);
        }

        int theme_img = ((FolioTheme) mThemeList.get(position)).getSnapshot();
        // getSnapshot must return a drawable resource id; if the drawable comes back null, the
        // placeholder background is shown instead.
        Drawable drawable = ContextCompat.getDrawable(mContext, theme_img);
        if (drawable != null) {
            holder.theme_img.setBackground(null);
            holder.theme_img.setImageDrawable(drawable);
        } else {
            holder.theme_img.setBackground(parent.getResources().getDrawable(R.drawable.theme_img_bg));
        }

        // The listener reads the position back from this tag, because the same button is reused
        // for other positions as rows are recycled.
        holder.theme_button.setTag(position);

        holder.theme_button
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only checks act; the previously checked row is unchecked by the redraw
                        // in notifyDataChange, with its listener detached during binding.
                        if (isChecked) {
                            mSelectItem = (Integer) buttonView.getTag();
                            FolioTheme selectTheme = (FolioTheme) mThemeList.get(mSelectItem);
                            FolioConfigurationHelper.getmInstance().setmActiveTheme(selectTheme);
                            notifyDataChange();

                            // The theme id is saved to the database only when a host listener is
                            // set.
                            if (mListener != null) {
                                mListener.onThemeChanged(selectTheme);
                                mDatabaseHelper.updateActiveTheme(selectTheme.getId());
                            }
                        }
                    }
                });

        return convertView;
    }

    class ViewHolder {
        RadioButton theme_button;
        ImageView theme_img;
        TextView theme_name;
    }

    /**
     * notifyDataSetChanged rebinds the visible rows so only the new mSelectItem row stays checked;
     * the saved scroll position is then reapplied so the list does not jump.
     */
    public void notifyDataChange() {
        notifyDataSetChanged();

        mListView.setSelectionFromTop(mFirstItem, mFirstItemTop);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click anywhere on a row checks its button, which runs the listener set in getView; the
        // row's own button is used instead of position, which the header offsets by one. The null
        // check skips any clicked view without that button.
        RadioButton tmp_button = (RadioButton) view.findViewById(R.id.selected_button);
        if (tmp_button != null) {
            tmp_button.setChecked(true);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Saved only at idle; getChildAt(0) is the first visible child, whose top is negative when
        // it is partly scrolled off.
        if (scrollState == SCROLL_STATE_IDLE) {
            mFirstItem = view.getFirstVisiblePosition();
            mFirstItemTop = view.getChildAt(0).getTop();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

}
