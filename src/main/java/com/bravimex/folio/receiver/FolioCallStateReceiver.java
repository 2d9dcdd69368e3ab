/*
 * Passes each call state update to the base receiver, then posts an event bus message that shows
 * the call panel for any state except disconnected and hides it on disconnect.
 */
package com.bravimex.folio.receiver;

import android.telecom.Call;

import com.bravimex.folio.eventbus.DisplayCallPanelEventBus;
import com.telmera.foliolibrary.receiver.CallStateReceiver;

import org.greenrobot.eventbus.EventBus;

public class FolioCallStateReceiver extends CallStateReceiver {

    @Override
    protected void onUpdateCallStateEvent(int state, String number) {
        super.onUpdateCallStateEvent(state, number);
        EventBus.getDefault().post(new DisplayCallPanelEventBus(state != Call.STATE_DISCONNECTED));
    }

}
