package com.telmera.foliolibrary.manager;

import android.os.SystemClock;
import android.telecom.Call;

import com.telmera.foliolibrary.utils.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * Manager for current call
 * Keeps the state of the ongoing call and drives the call timer shown on screen
 */

public class CallManager {

    /**
     * Callers get this single shared instance; it is created on the first getInstance call.
     */
    private static CallManager mInstance;
    private String mNumber = "";
    private int mCallStatus = 0;
    private Callback callback;
    private long mStartingTime = 0;
    private Disposable mTimerDisposable;
    private String mCurrentElapsedTime = "";

    public interface Callback {
        void onUpdateUI(int status, String number);
        void onStartTimer(String time);
    }

    private CallManager() {
        mNumber = "";
        // -1 means no call. isCallScreenActive and clear rely on this value, so it replaces the 0
        // set by the field initializer.
        mCallStatus = -1;
        mStartingTime = 0;
        mCurrentElapsedTime = "";
    }

    public static CallManager getInstance() {
        if (mInstance == null) {
            mInstance = new CallManager();
        }

        return mInstance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public int getmCallStatus() {
        return mCallStatus;
    }

    public CallManager setmCallStatus(int mCallStatus) {
        this.mCallStatus = mCallStatus;
        return this;
    }

    public String getmNumber() {
        return mNumber;
    }

    public String getmCurrentElapsedTime() {
        return mCurrentElapsedTime;
    }

    /**
     * Stores the status and number first. It then starts the timer on STATE_ACTIVE or stops it on
     * STATE_DISCONNECTED, and then notifies the callback.
     */
    public void update(int callStatus, String number) {
        this.mCallStatus = callStatus;
        this.mNumber = number;
        if (mCallStatus == Call.STATE_ACTIVE)
        {
            startTimer();
        }
        if (mCallStatus == Call.STATE_DISCONNECTED){
            if (callback != null){
                callback.onUpdateUI(callStatus,number);
            }
            stopTimer();
        }
        // The disconnect has been handed on above.
        if (callback != null && mCallStatus != Call.STATE_DISCONNECTED){
            callback.onUpdateUI(callStatus,number);
        }
    }

    public boolean isCallScreenActive(){
        // True while a call is tracked: the status is neither -1 (no call, as set by the
        // constructor and clear) nor STATE_DISCONNECTED.
        return (getmCallStatus() != Call.STATE_DISCONNECTED) && (getmCallStatus() != -1);
    }

    /**
     * Goes back to the no-call state without touching the timer. Stopping the timer happens only
     * on the disconnect path in update.
     */
    public void clear(){
        mCallStatus = -1;
        mNumber = "";
    }

    /** CALL TIMER **/

    private void startTimer(){
        // interval emits on RxJava's computation scheduler, so the elapsed text and
        // mCurrentElapsedTime are produced there. Only the callback is moved to the main thread.
        // The first tick arrives after one second. A timer still running (after a hold) is
        // replaced and keeps its start time. After a stop the start time is cleared again, in
        // case a late tick of the ended call set it.
        if (mTimerDisposable == null || mTimerDisposable.isDisposed()) {
            mStartingTime = 0;
        } else {
            mTimerDisposable.dispose();
        }
        mTimerDisposable = Observable.interval(1,TimeUnit.SECONDS)
                .map(new Function<Long, String>() {
                    @Override
                    public String apply(Long aLong) throws Exception {
                        String time = updateCallTimer();
                        mCurrentElapsedTime = time;
                        return time;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String time) throws Exception {
                        if (callback != null)
                            callback.onStartTimer(time);
                    }
                });
    }

    private void stopTimer(){
        if (mTimerDisposable != null && !mTimerDisposable.isDisposed())
            mTimerDisposable.dispose();
        // Reset so that the first tick of the next call starts a fresh count.
        mStartingTime = 0;
    }

    private String updateCallTimer(){
        // The start time is taken on the first tick, not when the call became active, so the first
        // emission shows zero. Tick 1 at about 1 s shows 0 ms, and tick 2 shows about 1000 ms.
        if (mStartingTime == 0){
            mStartingTime = SystemClock.elapsedRealtime();
        }
        return TimeUtil.elapsedTimer(SystemClock.elapsedRealtime() - mStartingTime);
    }

}
