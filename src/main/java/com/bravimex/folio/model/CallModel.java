/*
 * Bridges call state from the CallManager singleton to a call-panel view through
 * CallStatusCallback, and turns panel taps into speaker, answer and hang-up actions. Attaching to
 * a window registers this object with CallManager, replays any call already under way and starts
 * tracking, and later state changes arrive through onUpdateUI. Each handled state is stored in
 * mCallState and written back to CallManager. Every state except disconnected also starts a
 * contact-name lookup whose result reaches the view later. onCallAction reads mCallState to choose
 * its action, and detaching drops pending lookups and logs the tracked call event.
 */
package com.bravimex.folio.model;

import android.content.Context;
import android.media.AudioManager;
import android.telecom.Call;

import com.bravimex.folio.R;
import com.bravimex.folio.helper.TrackingHelper;
import com.bravimex.folio.utils.ConstantTracking;
import com.telmera.foliolibrary.manager.CallManager;
import com.telmera.foliolibrary.manager.TelephonyReflect;
import com.telmera.foliolibrary.utils.ContactsUtils;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class CallModel implements CallManager.Callback {

    private static final String TAG = CallModel.class.getSimpleName();

    /**
     * Must be set before onAttachedToWindow, because onCallStateEvent and the contact lookup call
     * it directly; only onStartTimer checks it for null.
     */
    private CallStatusCallback mCallback;
    private ContactsUtils mContactsUtils;
    private AudioManager mAudioManager;
    private CompositeDisposable mCompositeDisposable;
    private TelephonyReflect mReflect;


    /**
     * Last state handled by onCallStateEvent. It starts at 0, which matches no case in
     * onCallAction, so taps do nothing until a state arrives.
     */
    private int mCallState;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; onTrackNotificationEvent logs
     * actions only while it is set.
     */
    private boolean mTracking = false;


    public CallModel(Context context) {
        mCompositeDisposable = new CompositeDisposable();

        // The weak reference is read only inside this constructor, and neither it nor the context
        // is kept in a field of this class.
        WeakReference<Context> contextWeakReference = new WeakReference<>(context);

        mContactsUtils = new ContactsUtils(contextWeakReference.get());

        mAudioManager = (AudioManager) contextWeakReference.get().getSystemService(Context.AUDIO_SERVICE);
        mReflect = TelephonyReflect.getInstance(context);
    }

    @Override
    public void onStartTimer(String time) {
        if (mCallback != null)
            mCallback.onUpdateTimer(time);
    }

    /**
     * CallManager passes the status first and the number second; onCallStateEvent takes them in
     * the reverse order.
     */
    @Override
    public void onUpdateUI(int callStatus, String number) {
        onCallStateEvent(number, callStatus);
    }

    public interface CallStatusCallback {
        void onDialing();

        void onRinging(final String number);

        void onConnecting(final String number);

        void onActive(final String number);

        void onUpdateContact(final String contactName);

        void onUpdateTimer(final String time);

        void onUpdateLeftTopContainer(final int res);
    }

    public void setCallback(CallStatusCallback callback) {
        mCallback = callback;
    }

    public void onAttachedToWindow() {
        initModel();
        onStartTracking();
    }

    /**
     * clear() rather than dispose() leaves the container usable, so a later onAttachedToWindow can
     * add new lookups to it.
     */
    public void onDetachedFromWindow() {
        if (!mCompositeDisposable.isDisposed())
            mCompositeDisposable.clear();

        onStopTracking();
    }

    /**
     * Registering first means later CallManager changes arrive through onUpdateUI. The replay
     * below covers a call that began before this panel attached; a status of -1 or an empty number
     * means there is nothing to replay.
     */
    private void initModel() {
        CallManager.getInstance().setCallback(this);

        int callStatus = CallManager.getInstance().getmCallStatus();
        String number = CallManager.getInstance().getmNumber();
        if (callStatus != -1 && number != null && !number.equals("")) {
            onCallStateEvent(number, callStatus);
        }
    }

    /**
     * Each state handler records the state both here and in CallManager so the two agree, then
     * starts a name lookup for the number.
     */
    private void onConnecting(String number) {
        mCallState = Call.STATE_CONNECTING;
        CallManager.getInstance().setmCallStatus(mCallState);
        onFindContactName(number);
    }

    private void onActive(String number) {
        mCallState = Call.STATE_ACTIVE;
        CallManager.getInstance().setmCallStatus(mCallState);
        onFindContactName(number);
    }

    private void onDialing(String number) {
        mCallState = Call.STATE_DIALING;
        CallManager.getInstance().setmCallStatus(mCallState);
        onFindContactName(number);
    }

    /**
     * Disconnected records the state only; no lookup and no view callback follow.
     */
    private void onDisconnected() {
        mCallState = Call.STATE_DISCONNECTED;
        CallManager.getInstance().setmCallStatus(mCallState);
    }

    private void onRinging(String number) {
        mCallState = Call.STATE_RINGING;
        CallManager.getInstance().setmCallStatus(mCallState);
        onFindContactName(number);
    }

    /**
     * A null number skips the lookup. The disposable is kept so that onDetachedFromWindow can drop
     * a lookup that is still pending.
     */
    private void onFindContactName(String phonenumber) {
        if (phonenumber != null) {

            Disposable disposable = getContactObservable(phonenumber);

            mCompositeDisposable.add(disposable);
        }
    }

    /**
     * Hanging up also turns the speaker off if it was on.
     */
    private void endCall() {
        mReflect.endCall();
        turnOnSpeaker(false);
    }

    private void answerCall() {
        mReflect.answerRingingCall();
    }

    /**
     * setSpeakerphoneOn runs only when the current setting differs from the request, so a repeated
     * request changes nothing.
     */
    private void turnOnSpeaker(boolean onOff) {
        LogUtil.i(TAG, "turning speaker phone: " + mAudioManager.isSpeakerphoneOn() + " onOff: " + onOff);

        if (mAudioManager.isSpeakerphoneOn() != onOff)
            mAudioManager.setSpeakerphoneOn(onOff);
    }

    private Disposable getContactObservable(String number) {
        // The lookup runs on the io scheduler and the name is delivered on the main thread. Any
        // exception thrown by the lookup is logged, then turned into "Unknown" by onErrorReturn.
        return Observable.just(number)
                .observeOn(Schedulers.io())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String destinationNumber) throws Exception {
                        // Without a ContactsUtils the name falls back to "Unknown".
                        return mContactsUtils != null ? mContactsUtils.getContactNameByNumber(destinationNumber) : "Unknown";
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        TrackingUtils.getInstance().logException(new Exception(throwable));
                    }
                })
                .onErrorReturn(new Function<Throwable, String>() {
                    @Override
                    public String apply(Throwable throwable) throws Exception {
                        return "Unknown";
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {

                        LogUtil.d(TAG, "onFindContactName value  " + result);
                        mCallback.onUpdateContact(result);
                    }
                });
    }

    /**
     * Dialing, ringing, connecting and active each update the local state first and then notify
     * the view; the callback's onDialing carries no number. Disconnected updates the state without
     * notifying the view, and any other value is ignored. Example: a ringing event with a number
     * sets mCallState, calls mCallback.onRinging(number), and the contact name follows once the
     * lookup ends.
     */
    public void onCallStateEvent(String number, int callState) {
        switch (callState) {
            case Call.STATE_DIALING:
                onDialing(number);
                mCallback.onDialing();
                break;
            case Call.STATE_RINGING:
                onRinging(number);
                mCallback.onRinging(number);
                break;
            case Call.STATE_CONNECTING:
                onConnecting(number);
                mCallback.onConnecting(number);
                break;
            case Call.STATE_ACTIVE:
                onActive(number);
                mCallback.onActive(number);
                break;
            case Call.STATE_DISCONNECTED:
                onDisconnected();
                break;
            default:
                break;
        }
    }

    public boolean isCallSpeakerOn() {
        return mAudioManager.isSpeakerphoneOn();
    }

    /**
     * With accept true, an active or dialing call toggles the speaker and a ringing call is
     * answered. With accept false, an active, dialing or ringing call is hung up. A connecting
     * call, or any other state, is ignored by both branches and nothing is tracked.
     */
    public void onCallAction(boolean accept) {
        if (accept) {
            // speaker or answer action
            switch (mCallState) {
                case Call.STATE_ACTIVE:
                case Call.STATE_DIALING:
                    // Turning the speaker off shows ic_cell_phone_speak_on, and turning it on
                    // shows ic_cell_phone_speak_off.
                    if (isCallSpeakerOn()) {
                        turnOnSpeaker(false);
                        mCallback.onUpdateLeftTopContainer(R.drawable.ic_cell_phone_speak_on);
                    } else {
                        turnOnSpeaker(true);
                        mCallback.onUpdateLeftTopContainer(R.drawable.ic_cell_phone_speak_off);
                    }
                    onTrackNotificationEvent(ConstantTracking.CALL_BUNDLE_PARAM_SPEAKER);
                    break;
                case Call.STATE_RINGING:
                    answerCall();
                    onTrackNotificationEvent(ConstantTracking.CALL_BUNDLE_PARAM_ANSWER);
                    break;
                default:
            }
        } else {
            // end call action
            switch (mCallState) {
                case Call.STATE_ACTIVE:
                case Call.STATE_DIALING:
                case Call.STATE_RINGING:
                    endCall();
                    onTrackNotificationEvent(ConstantTracking.CALL_BUNDLE_PARAM_HANGUP);
                    break;
                default:
            }
        }
    }

    /**
     * Marks the call panel in TrackingHelper. onStopTracking clears the local flag and asks
     * TrackingHelper to log the call event.
     */
    private void onStartTracking() {
        TrackingHelper.getInstance().setCallPanel(true);
        mTracking = true;
    }

    private void onStopTracking() {
        mTracking = false;
        TrackingHelper.getInstance().logCallEvent();
    }

    private void onTrackNotificationEvent(String action) {
        if (action != null && !action.isEmpty() && mTracking) {
            TrackingHelper.getInstance().logCallAction(action);
        }
    }

}
