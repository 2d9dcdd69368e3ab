package com.bravimex.folio.module.telephone;

import android.content.Intent;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.InCallService;

import com.telmera.foliolibrary.receiver.CallStateReceiver;
import com.telmera.utils.LogUtil;

/**
 * Follows the calls of the phone and broadcasts each state change with the number. The library
 * CallStateReceiver (FolioCallStateReceiver) hands it to CallManager, which drives the call panel.
 */
public class InCallServiceImpl extends InCallService {

    private static final String TAG = InCallServiceImpl.class.getSimpleName();

    private final Call.Callback mCallCallback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int state) {
            sendCallState(state, call);
        }
    };

    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        call.registerCallback(mCallCallback);
        sendCallState(call.getState(), call);
    }

    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        call.unregisterCallback(mCallCallback);
        sendCallState(Call.STATE_DISCONNECTED, call);
    }

    /**
     * The number is read again on every change; a call without a handle (hidden number) sends "".
     */
    private void sendCallState(int state, Call call) {
        Uri handle = call.getDetails().getHandle();
        String number = handle != null ? handle.getSchemeSpecificPart() : "";
        LogUtil.d(TAG, "sendCallState " + state);
        Intent intent = new Intent(CallStateReceiver.ACTION_CALL_STATE_CHANGED);
        intent.putExtra(CallStateReceiver.EXTRA_STATE, state);
        intent.putExtra(CallStateReceiver.EXTRA_NUMBER, number);
        // The number stays inside the app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
