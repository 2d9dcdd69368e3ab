/*
 * Backs a ViewPager with a list of prebuilt views, and the object for each page is the view
 * itself. Adding inserts into the list and notifies the pager. Removing detaches and reattaches
 * the adapter so the pager rebuilds every page against the shortened list.
 */
package com.bravimex.folio.view.UIFullScreen;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FolioPageAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<View> views;

    public FolioPageAdapter(Context context) {
        views = new ArrayList<View>();
        mContext = context;
    }


    @Override
    public int getItemPosition(Object object) {
        // Reporting the current index, or POSITION_NONE for a view no longer in the list, lets
        // notifyDataSetChanged keep surviving pages and drop removed ones.
        int index = views.indexOf(object);
        if (index == -1) {
            return POSITION_NONE;
        } else {
            return index;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view still attached to a parent is not added again, since ViewGroup.addView throws for
        // a child that already has a parent.
        if(view.getParent() == null)
            container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (container == null || views == null || views.isEmpty() || views.get(position) == null) {
            return;
        }
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    public int addView(View view) {
        int index = addView(view, views.size());
        notifyDataSetChanged();
        return index;
    }


    public int addView(View view, final int viewPosition) {
        // viewPosition must lie in 0..size inclusive, otherwise ArrayList.add throws
        // IndexOutOfBoundsException.
        views.add(viewPosition, view);
        notifyDataSetChanged();
        return viewPosition;
    }

    public int removeView(ViewPager pager, View view) {
        return removeView(pager, views.indexOf(view));
    }

    public int removeView(ViewPager pager, int position) {
        // Clearing the adapter first makes the pager drop its pages, and setting it again rebuilds
        // them from the edited list.
        pager.setAdapter(null);
        // A view not found gives -1: the list is left unchanged, the pager is still reset, and -1
        // is returned.
        if (position > -1)
            views.remove(position);
        pager.setAdapter(this);
        return position;
    }

    public View getView(int position) {
        return views.get(position);
    }
}
