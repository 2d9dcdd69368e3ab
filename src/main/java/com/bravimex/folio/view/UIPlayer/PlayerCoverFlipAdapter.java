/*
 * Shows each entry of a list as a cover image page. It inflates flip_cover_layout once per
 * recycled view and caches its ImageView in a ViewHolder tag. The list is held by reference, not
 * copied, so getCount reads its current size each time.
 */
package com.bravimex.folio.view.UIPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bravimex.folio.R;

import java.util.ArrayList;

public class PlayerCoverFlipAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<Object> mCoverItems;

    public PlayerCoverFlipAdapter(Context mContext, ArrayList<Object> list) {
        this.mContext = mContext;
        this.mCoverItems = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mCoverItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.flip_cover_layout, parent, false);
            holder.cover = (ImageView) convertView.findViewById(R.id.cover_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only Bitmap entries set the image. Any other entry leaves the image view as it was,
        // which on a recycled view is the previous page's cover.
        if (mCoverItems.get(position) instanceof Bitmap) {
            holder.cover.setImageBitmap((Bitmap) mCoverItems.get(position));
        }


        return convertView;
    }

    static class ViewHolder {
        ImageView cover;
    }
}
