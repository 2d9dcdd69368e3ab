/*
 * Ties the full-screen service to screen events from the base screen receiver. On open, once the
 * folio status observable emits, the tracking full-screen service is started with the application
 * context. On close, both the tracking and the no-tracking services are stopped.
 */
package com.bravimex.folio.receiver;

import android.content.Intent;

import com.bravimex.folio.service.FullScreenServiceNoTracking;
import com.bravimex.folio.service.FullScreenServiceWithTracking;
import com.bravimex.folio.utils.SystemPropertiesHelper;
import com.telmera.foliolibrary.receiver.ScreenReceiver;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class FolioScreenReceiver extends ScreenReceiver {

    @Override
    protected void open() {
        // The service starts only if the status observable emits; the emitted boolean itself is
        // not checked.
        Observable<Boolean> folioStatus = SystemPropertiesHelper.getObservableFolioStatus(mContext);
        folioStatus.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {
                Intent i = new Intent(mContext.getApplicationContext(), FullScreenServiceWithTracking.class);
                mContext.startService(i);
            }
        });
    }

    @Override
    protected void close() {
        if (!"prod".equals("monkey")) {
            Intent service = new Intent(mContext.getApplicationContext(), FullScreenServiceWithTracking.class);
            mContext.stopService(service);
            service = new Intent(mContext.getApplicationContext(), FullScreenServiceNoTracking.class);
            mContext.stopService(service);
        }
    }
}
