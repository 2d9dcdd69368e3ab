/*
 * Backs a drag-sortable settings list of FolioItem rows, each with an icon, a name and a switch,
 * and keeps list order, enabled flags and the database in step. The constructor wires the list
 * view to this adapter for drops, scroll state and row clicks. A drop, or a switch turned off in
 * one of the first mTopItemCount rows, reorders mData; then ChangeIndexRunnable renumbers posIds
 * against a snapshot taken before the move and writes each change through DatabaseHelper. The
 * scroll position saved when scrolling stops is restored by notifyDataChange after a reorder, and
 * the IFolioSettingAdapter listener hears of every toggle and drop.
 */
package com.bravimex.folio.view.UIMainSettings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bravimex.folio.R;
import com.mobeta.android.dslv.DragSortListView;
import com.telmera.foliolibrary.manager.DatabaseHelper;
import com.telmera.foliolibrary.model.FolioItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class FolioSettingAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
                              DragSortListView.DropListener,AdapterView.OnItemClickListener {
    private Context mContext;
    private ArrayList<Object> mData;
    /**
     * Number of leading rows that get the top background and are kept enabled; the constructor
     * replaces this 4 with the resource value.
     */
    private int mTopItemCount = 4;
    private ExecutorService mExecutor;
    private DatabaseHelper mDatabaseHelper;
    private IFolioSettingAdapter mListener;
    private DragSortListView mList;
    /**
     * Saved by onScrollStateChanged when scrolling stops: the adapter position of the first
     * visible row and its top offset in pixels, which notifyDataChange uses to restore the scroll.
     */
    private int mFirstItem = 0;
    private int mFirstItemTop = 0;
    /**
     * Handler message code that makes mUiHandler call notifyDataChange.
     */
    private static final int NOTIFY_DATA_CHANGE = 30;
    private FolioItemSwitchEnable mSwitchEnable;

    FolioSettingAdapter(Context context, DragSortListView listView, ArrayList<Object> data, ExecutorService executor
                        ,IFolioSettingAdapter listener) {
        mContext = context;
        // The context must implement FolioItemSwitchEnable, or this cast throws
        // ClassCastException.
        mSwitchEnable = (FolioItemSwitchEnable) mContext;
        mData = data;
        mExecutor = executor;
        listView.setDropListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        mList = listView;
        mTopItemCount = context.getResources().getInteger(R.integer.folio_setting_top_item_count);

        mListener = listener;
        mDatabaseHelper = new DatabaseHelper(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        if (mData == null || mData.size() <= 0) {
            return 0;
        }
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        final FolioItem item = (FolioItem) mData.get(position);
        ViewHolder holder;

        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(mContext).inflate(R.layout.folio_setting_item, parent, false);
            holder.drag_handler = (ImageView) v.findViewById(R.id.drag_handle);
            holder.app_icon = (ImageView) v.findViewById(R.id.folio_setting_item_icon);
            holder.app_name = (TextView) v.findViewById(R.id.folio_settin_item_name);
            holder.switch_btn = (Switch) v.findViewById(R.id.folio_setting_item_switch);
            holder.item_layout = (RelativeLayout) v.findViewById(R.id.folio_setting_item_layout);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        if (position < mTopItemCount) {
            holder.item_layout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.setting_item_top_bg_color));
        } else {
            holder.item_layout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.setting_item_bottom_bg_color));
        }

        // A focusable switch inside a list row stops the row from getting item clicks, so focus is
        // turned off and onItemClick can handle row taps.
        holder.switch_btn.setFocusable(false);
        holder.switch_btn.setFocusableInTouchMode(false);

        // set app icon
        Drawable icon = item.getIcon();
        if (icon != null) {
            holder.app_icon.setImageDrawable(icon);
            holder.app_icon.setBackground(null);
        } else {
            holder.app_icon.setImageDrawable(null);
            holder.app_icon.setBackground(ContextCompat.getDrawable(mContext,R.drawable.app_icon_bg));
        }

        // set app name
        String name = item.getName();
        holder.app_name.setText(name);

        // Rows are recycled, so the current position and item are stored on the switch and the
        // listener reads them back when the switch changes.
        holder.switch_btn.setTag(R.id.tag_position,position);
        holder.switch_btn.setTag(R.id.tag_data, mData.get(position));
        // set switch status
        holder.switch_btn.setChecked(isEnable(position));

        // The setChecked call above runs while the listener from this row's previous bind may
        // still be attached; because the checked value equals item.isEnabled(), that listener sees
        // no change and does nothing before it is replaced here.
        holder.switch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int pos = (Integer) buttonView.getTag(R.id.tag_position);
                FolioItem item = (FolioItem) buttonView.getTag(R.id.tag_data);
                // Only a real change is acted on, so setChecked calls that just mirror the model
                // have no effect.
                if (item.isEnabled() != isChecked) {
                    item.setEnabled(isChecked);
                    //update database data
                    updateItemInDB(item);
                    // Turning off a top item moves it to the end of the list, here on the UI thread
                    // that also binds the rows.
                    if (pos < mTopItemCount && !isChecked && mExecutor != null){
                        new TopItemDisableRunnable(pos).run();
                    }
                    if (mListener != null){
                        mListener.onCheckedChanged(item,mData,isChecked);
                    }
                }
            }
        });

        // Every bind writes the item's enabled flag to the database, including the forced true
        // that isEnable sets for top rows.
        if (mSwitchEnable != null) {
            holder.switch_btn.setEnabled(mSwitchEnable.switchEnable());
            updateItemInDB(item);
        }
        return v;
    }

    /**
     * Stores the flag as the string "true" or "false" under the item's id.
     */
    private void updateItemInDB(FolioItem item) {
        mDatabaseHelper.updateFolioItem(item.getId(), item.isEnabled() ?
                "true" : "false");
    }

    // decides whether the item switches can be toggled
    public interface FolioItemSwitchEnable {
        boolean switchEnable();
    }

    /**
     * As a side effect, top rows are forced enabled in the model, so they always show as on.
     */
    private boolean isEnable(int position){
        if (position < mTopItemCount) {
            ((FolioItem)mData.get(position)).setEnabled(true);
            return true;
        }
        return ((FolioItem)mData.get(position)).isEnabled();
    }

    /**
     * Views looked up once per inflated row and kept in the row's tag for reuse.
     */
    class ViewHolder {
        ImageView drag_handler;
        ImageView app_icon;
        TextView app_name;
        Switch switch_btn;
        RelativeLayout item_layout;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state is recorded. For example, stopping with row 12 at the top, scrolled
        // 30 px up, stores mFirstItem 12 and mFirstItemTop -30.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view != null)
        {
            mFirstItem = view.getFirstVisiblePosition();
            if(view.getChildCount() > 0)
            {
                View firstVisibleRow = view.getChildAt(0);
                if(firstVisibleRow != null)
                {
                    mFirstItemTop = firstVisibleRow.getTop();
                }
            }
        }
    }

    @Override
    public void drop(int from, int to) {
        // A drop onto the same slot changes nothing and skips the database and the listener.
        if (from == to){
            return;
        }
        // change data model list and database
        ArrayList<FolioItem> oldData = cloneFolioModelData();
        // The snapshot must come before the move, because ChangeIndexRunnable compares the moved
        // list with pre-move posIds by index. For example, moving index 1 to 3 in [A,B,C,D,E]
        // gives [A,C,D,B,E].
        FolioItem movedItem = (FolioItem) mData.get(from);

        mData.remove(from);
        mData.add(to,movedItem);

        //update View
        notifyDataChange();
        //update data Database, on the UI thread so that the next drop clones renumbered posIds
        if (mExecutor != null){
            new ChangeIndexRunnable(from,to,oldData).run();
        }

        //notify to activity
        if (mListener!=null){
            mListener.onDragAndDrop(movedItem,mData,from,to);
        }
    }

    /**
     * Refreshes the rows, then scrolls back to the position saved when scrolling last stopped.
     */
    public void notifyDataChange(){
        notifyDataSetChanged();
        mList.setSelectionFromTop(mFirstItem,mFirstItemTop);
    }

    /**
     * Builds a separate list of FolioItem.clone copies in current order. Every element of mData
     * must be a FolioItem, or the loop throws ClassCastException.
     */
    private ArrayList<FolioItem> cloneFolioModelData(){
        ArrayList<FolioItem> arrayList = new ArrayList<>();
        for (FolioItem item :(ArrayList<FolioItem>) (ArrayList) mData){
            arrayList.add(item.clone());
        }
        return arrayList;
    }

    /**
     * Renumbers the posIds of the rows between from and to, updating both the model and
     * DatabaseHelper. The renumbering stays contiguous when the snapshot's posIds rise with list
     * index.
     */
    private class ChangeIndexRunnable implements Runnable{
        private int mFrom;
        private int mTo;
        private ArrayList<FolioItem> mOldData;

        ChangeIndexRunnable(int from,int to,ArrayList<FolioItem> oldData){
            mFrom = from;
            mTo = to;
            mOldData = oldData;
        }

        @Override
        public void run() {
            // Example with posIds 0..4 and a move from 1 to 3: idFrom is 1 and idTo is 3. C (2)
            // takes snapshot index 1's posId 1, D (3) takes 2, and B (1) equals idFrom and takes
            // 3, so posIds again run 0..4 in list order. A move from 3 to 1 works the same way:
            // the moved item takes idTo and the others shift up by one.
            int idFrom = mOldData.get(mFrom).getPosId();
            int idTo = mOldData.get(mTo).getPosId();

            for (int i = 0;i < mData.size() ; i++){
                FolioItem item1 = (FolioItem)mData.get(i);
                int id = item1.getPosId();
                if (mFrom < mTo) {
                    if (id >= idFrom && id <= idTo) {
                        if (id == idFrom) {
                            mDatabaseHelper.updatePositionFolioItem(item1.getId(), idTo);
                            item1.setPosId(idTo);
                        } else {
                            mDatabaseHelper.updatePositionFolioItem(item1.getId(), mOldData.get(i).getPosId());
                            item1.setPosId(mOldData.get(i).getPosId());
                        }
                    }
                } else if (mTo < mFrom) {
                    if (id >= idTo && id <= idFrom) {
                        if (id == idFrom) {
                            mDatabaseHelper.updatePositionFolioItem(item1.getId(), idTo);
                            item1.setPosId(idTo);
                        } else {
                            mDatabaseHelper.updatePositionFolioItem(item1.getId(), mOldData.get(i).getPosId());
                            item1.setPosId(mOldData.get(i).getPosId());
                        }
                    }
                }
                // id holds the posId read before this iteration's update. Items where it differs
                // from the database id and that now sit within the top rows are set enabled in the
                // model; the next bind in getView writes that to the database.
                if (id != item1.getId() ) {
                    //if top items switch disabled,drag top then need to be enabled
                    if (i < mTopItemCount) {
                        item1.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Moves a disabled top item to the end, asks the handler to refresh the view, then renumbers,
     * all on the UI thread.
     */
    private class TopItemDisableRunnable implements Runnable {

        private int mPosition;

        TopItemDisableRunnable(int position) {
            mPosition = position;
        }

        @Override
        public void run() {
            // Example: turning off row 1 of [A,B,C,D,E,F] gives [A,C,D,E,F,B], and
            // ChangeIndexRunnable(1, 5) moves C through F down one posId and gives B the last one.
            FolioItem folioItem = (FolioItem) mData.get(mPosition);
            // remove the original folio item and add into the list of last
            ArrayList<FolioItem> oldData = cloneFolioModelData();
            mData.remove(mPosition);
            mData.add(folioItem);

            // The refresh goes through the handler, so it runs once the move and renumbering are done.
            mUiHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
            ChangeIndexRunnable runnable = new ChangeIndexRunnable(mPosition,mData.size()-1,oldData);
            runnable.run();
        }
    }

    /**
     * Bound to the looper of the thread that builds the adapter, so a message sent during a call
     * on that thread is handled only after the call returns.
     */
    private Handler mUiHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case NOTIFY_DATA_CHANGE:
                    notifyDataChange();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Header rows shift click positions, so the header count is subtracted; a click on a
        // header gives a negative index and is ignored.
        position = position - mList.getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        boolean isEnable = ((FolioItem)mData.get(position)).isEnabled();
        Switch switchBtn = (Switch)itemView.findViewById(R.id.folio_setting_item_switch);
        if (switchBtn != null && switchBtn.isEnabled()) {
            // Changing the switch runs its listener, which updates the model and the database and
            // notifies the listener. A disabled switch is not changed by a row tap either.
            switchBtn.setChecked(!isEnable);
        }
    }
}
