package com.bravimex.folio.helper;

import com.bravimex.folio.eventbus.UpdateSingleNoticeEventBus;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.utils.LogUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Writes the notification counts of the listener into the active folio items, the same objects the
 * notification panel shows, and tells the panel which package changed.
 */
public class UpdateFlipHelper {

    private static final String TAG = UpdateFlipHelper.class.getSimpleName();

    private static UpdateFlipHelper mInstance;

    public static UpdateFlipHelper getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateFlipHelper();
        }
        return mInstance;
    }

    /**
     * Runs on the listener's thread; the panel picks the change up on the main thread.
     */
    public void updateFolioItemCounter(String pkg, int count, boolean clearPkg) {
        LogUtil.d(TAG, "updateFolioItemCounter " + pkg + " " + count + " " + clearPkg);
        ArrayList<Object> items = FolioConfigurationHelper.getmInstance().getmActiveFolioItems();
        for (int i = 0; i < items.size(); i++) {
            FolioItem item = (FolioItem) items.get(i);
            // No default SMS app gives a null package, which matches no item.
            if (item.getPackageName().equalsIgnoreCase(pkg)) {
                item.setUnread(clearPkg ? 0 : count);
            }
        }
        EventBus.getDefault().post(new UpdateSingleNoticeEventBus(pkg));
    }

    /**
     * The listener delivers its counts again right after this (InitializeNotificationsEventBus).
     */
    public void clearFolioItemCounter() {
        ArrayList<Object> items = FolioConfigurationHelper.getmInstance().getmActiveFolioItems();
        for (int i = 0; i < items.size(); i++) {
            ((FolioItem) items.get(i)).setUnread(0);
        }
    }
}
