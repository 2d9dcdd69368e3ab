/*
 * Starts the app's notification listener service and its in-call service when the base boot
 * receiver calls startServices. It logs the received action first. Both services are started with
 * plain startService calls on the given context.
 */
package com.bravimex.folio.receiver;

import android.content.Context;
import android.content.Intent;

import com.bravimex.folio.module.telephone.InCallServiceImpl;
import com.bravimex.folio.service.FolioNotificationListenerService;
import com.telmera.foliolibrary.receiver.BootCompletedReceiver;
import com.telmera.utils.LogUtil;

public class FolioBootCompletedReceiver extends BootCompletedReceiver {

    private static final String TAG = FolioBootCompletedReceiver.class.getSimpleName();

    @Override
    protected void startServices(Context context, Intent intent) {

        String action = intent.getAction();
        LogUtil.d(TAG, action);

        Intent notifInterceptorService = new Intent(context, FolioNotificationListenerService.class);
        context.startService(notifInterceptorService);
        Intent inCallService = new Intent(context, InCallServiceImpl.class);
        context.startService(inCallService);


    }



}
