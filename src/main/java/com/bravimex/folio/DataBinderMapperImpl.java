/*
 * Resolves data-binding classes for this module's single bound layout, page. Each getDataBinder
 * first translates the global layout id into a local id through INTERNAL_LAYOUT_ID_LOOKUP, then
 * checks the root view's tag before building PageBindingImpl. getLayoutId and convertBrIdToString
 * handle the reverse lookups, from tag strings and from property ids. collectDependencies adds the
 * library mapper so that its layouts are resolved too.
 */
package com.bravimex.folio;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.bravimex.folio.databinding.PageBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_PAGE = 1;
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);
    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.page, LAYOUT_PAGE);
    }
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray returns 0 for a missing key. Any layout other than R.layout.page
        // therefore gives 0 and falls through to return null, while R.layout.page gives 1.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_PAGE: {
                    // The inflated root must carry the tag layout/page_0, and any other tag on a
                    // page layout is rejected.
                    if ("layout/page_0".equals(tag)) {
                        return new PageBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for page is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Only the first view's tag is checked. A known layout whose tag is present still returns
        // null.
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Example: layout/page_0 returns R.layout.page, while any other tag is absent from the map
        // and returns 0.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns null for ids outside 0 to 10, as SparseArray.get does for missing keys.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(12);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "bottomTextSize");
            sKeys.put(2, "FlipView");
            sKeys.put(3, "topTextSize");
            sKeys.put(4, "resItem");
            sKeys.put(5, "topTextColor");
            sKeys.put(6, "bottomTextColor");
            sKeys.put(7, "flipView");
            sKeys.put(8, "type");
            sKeys.put(9, "topText");
            sKeys.put(10, "bottomText");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

        static {
            sKeys.put("layout/page_0", R.layout.page);
        }
    }
}
