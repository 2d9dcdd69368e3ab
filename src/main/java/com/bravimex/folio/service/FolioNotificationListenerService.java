/*
 * Forwards notification counters from the base listener to the folio items through
 * UpdateFlipHelper, for every package except two. It subscribes to the default EventBus from bind
 * until destroy. While subscribed, an InitializeNotificationsEventBus empties the inherited
 * counter map and, if the listener is connected, rebuilds the counts from the currently active
 * notifications.
 */
package com.bravimex.folio.service;

import android.content.Intent;
import android.os.IBinder;

import com.bravimex.folio.eventbus.InitializeNotificationsEventBus;
import com.bravimex.folio.helper.UpdateFlipHelper;
import com.telmera.foliolibrary.service.AbstractFolioNotificationListenerService;
import com.telmera.foliolibrary.utils.SystemUtils;
import com.telmera.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolioNotificationListenerService extends AbstractFolioNotificationListenerService {

    private static final String TAG = FolioNotificationListenerService.class.getSimpleName();


    @Override
    public IBinder onBind(Intent intent) {
        // Registering here rather than in onCreate means the init event is only received once a
        // client has bound the listener.
        EventBus.getDefault().register(this);
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    protected void deliverUpdates(String pkg, int count, boolean clearPkg) {
        // The base class update runs first for every package, and only the forwarding below is
        // filtered.
        super.deliverUpdates(pkg, count, clearPkg);

        // SMS and dialer counters are not forwarded to the folio items
        if(!pkg.equalsIgnoreCase(SystemUtils.getPkgNameDefaultSms(getApplicationContext())) && !pkg.equalsIgnoreCase("com.android.dialer")){

            UpdateFlipHelper.getInstance().updateFolioItemCounter(pkg, count, clearPkg);
        }
    }

    /**
     * EventBus event used to initialize notifications
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(InitializeNotificationsEventBus initializeNotificationsEventBus) {
        LogUtil.d(TAG, "InitializeNotificationsEventBus"+"  " + getActiveNotifications());

        // The inherited map may be null here, and it is emptied before the rebuild from active
        // notifications.
        if (mNotificationCount != null) {
            mNotificationCount.clear();
        }

        if (isListenerConnected) {
            onInitNotifications(getActiveNotifications());
        }
    }
}
