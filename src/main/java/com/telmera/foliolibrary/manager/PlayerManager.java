/*
 * Follows one active media session, mirrors its track title, artist, cover and play state to an
 * OnTrackUpdated callback, and forwards play/pause, next and previous commands to it.
 * onAttachedToWindow builds the subscription container and, on the main thread, looks up active
 * sessions through the notification listener component and selects a controller. If
 * PlayerParserHelper allows that controller, it pushes the controller's current metadata. This
 * object is both the session-change listener and the controller callback, so mMediaController is
 * shared state read by session changes, metadata updates and player actions. onAttachedToWindow
 * must run before onPlayerAction or onDetachedFromWindow, because both use the container it
 * creates.
 */
package com.telmera.foliolibrary.manager;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;

import com.telmera.foliolibrary.PlayerParserHelper;
import com.telmera.foliolibrary.manager.tracking.TrackingBridge;
import com.telmera.foliolibrary.model.TrackModel;
import com.telmera.foliolibrary.service.AbstractFolioNotificationListenerService;
import com.telmera.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlayerManager extends MediaController.Callback implements MediaSessionManager.OnActiveSessionsChangedListener {
    private static final String TAG = PlayerManager.class.getSimpleName();
    /**
     * The followed controller, and the only one that gets this object's callbacks; while it is
     * null, actions are dropped and getCurrentTrack yields nothing.
     */
    private MediaController mMediaController = null;
    private MediaSessionManager mMediaSessionManager;
    /**
     * Snapshot of active sessions taken in initMediaControl; later session changes arrive as the
     * list passed to onActiveSessionsChanged instead.
     */
    private List<MediaController> mControllers;
    private Context mContext;
    /**
     * Created fresh by each init; every subscription this class makes is added here, so detaching
     * cancels pending parsing and player actions.
     */
    private CompositeDisposable compositeDisposable;
    private OnTrackUpdated callback;

    public interface OnTrackUpdated {
        void updateTrackTitle(String title);
        void updateTrackArtist(String artist);
        void updateCover(Bitmap cover);
        void updateTrackButtonStatus(boolean state);
    }

    public void setCallback(OnTrackUpdated callback) {
        this.callback = callback;
    }

    public PlayerManager(Context context) {
        mContext = new WeakReference<Context>(context).get();
    }

    private void init() {
        compositeDisposable = new CompositeDisposable();

        // The success consumer runs only when the selected controller passes the allowed-app
        // filter, and it pushes the current metadata with initFlag true so the play button state
        // is set as well.
        Disposable d = initSessionObservable().subscribe(
                new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        LogUtil.d(TAG, "initSessionObservable OK");
                        updateUI(getCurrentTrack(), true);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        TrackingBridge.getInstance().logException(new Exception(throwable));
                    }
                }
        );

        compositeDisposable.add(d);
    }

    /**
     * Called on the main thread through initSessionObservable; a null context leaves all session
     * state untouched.
     */
    private void initMediaControl() {
        if (mContext != null) {

            LogUtil.d(TAG, "initMediaControl");

            mMediaSessionManager = (MediaSessionManager) mContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
            // getActiveSessions throws a SecurityException unless the given component is an
            // enabled notification listener; that error travels down the observable to the error
            // consumer in init and is logged.
            mControllers = mMediaSessionManager.getActiveSessions(new ComponentName(mContext, AbstractFolioNotificationListenerService.class));
            // After this, session changes call onActiveSessionsChanged, which can replace the
            // controller chosen below.
            mMediaSessionManager.addOnActiveSessionsChangedListener(this, new ComponentName(mContext, AbstractFolioNotificationListenerService.class));

            // The last controller in list order that has metadata becomes mMediaController, and
            // only it keeps this callback. If none has metadata, the previous selection is kept.
            if (!mControllers.isEmpty()) {
                for (int i = 0; i < mControllers.size(); i++)
                    if (mControllers.get(i).getMetadata() != null) {
                        if (mMediaController != null)
                            mMediaController.unregisterCallback(this);
                        mMediaController = mControllers.get(i);
                        mMediaController.registerCallback(this);
                    }
            }
        }
    }

    private void onDestroy() {
        LogUtil.d(TAG, "onDestroy");

        if(mControllers!=null)
            mControllers.clear();

        if(mMediaSessionManager!=null)
            mMediaSessionManager.removeOnActiveSessionsChangedListener(this);

        if (mMediaController != null)
            mMediaController.unregisterCallback(this);
        // Clearing it after unregistering makes getCurrentTrack return null and makes the action
        // filter drop commands.
        mMediaController = null;
    }

    @Override
    public void onActiveSessionsChanged(List<MediaController> controllers) {
        LogUtil.d(TAG, "onActiveSessionsChanged with size " + controllers.size());
        // Unregistering first stops a controller seen again from receiving this callback twice,
        // and the one selected before from receiving it at all.
        // The last non-null controller becomes the selection, and an empty list clears it.
        if (!controllers.isEmpty()) {
            for (int i = 0; i < controllers.size(); i++) {
                LogUtil.d(TAG, "active session " + controllers.get(i));
                if (controllers.get(i) != null) {
                    if (mMediaController != null)
                        mMediaController.unregisterCallback(this);
                    mMediaController = controllers.get(i);
                    mMediaController.unregisterCallback(this);
                    mMediaController.registerCallback(this);
                }
            }
        } else {
            mMediaController = null;
        }
    }

    @Override
    public void onMetadataChanged(MediaMetadata metadata) {
        super.onMetadataChanged(metadata);
        // initFlag false means a metadata change refreshes title, artist and cover but leaves the
        // play button state alone.
        updateUI(metadata, false);
    }

    @Override
    public void onSessionDestroyed() {
        super.onSessionDestroyed();

        // Sessions from com.bravimex.music stay registered when destroyed. For any other app, the
        // session listener and controller callback are removed.
        if (!isApeMusic())
            if (mMediaController != null) {
                LogUtil.d(TAG, "onSessionDestroyed");

                // mControllers was assigned in initMediaControl before this object was registered
                // anywhere, so it is set by the time this callback can run.
                mControllers.clear();

                if (mMediaSessionManager != null)
                    mMediaSessionManager.removeOnActiveSessionsChangedListener(this);

                if (mMediaController != null)
                    mMediaController.unregisterCallback(this);

            }
    }

    /**
     * Compares the followed controller's package name without regard to case, and returns false
     * when no controller is followed.
     */
    public boolean isApeMusic() {
        LogUtil.d(TAG, "isApeMusic()");
        if (mMediaController != null) {
            return mMediaController.getPackageName().equalsIgnoreCase("com.bravimex.music");
        }
        return false;
    }

    private void updateUI(MediaMetadata metadata, final boolean initFlag) {
        // Null metadata schedules nothing, so the callback keeps showing the previous track.
        if (metadata == null) {
            return;
        }

        // The pipeline switches to the io scheduler, so the consumer below and every callback call
        // it makes run on an io thread, not the main thread.
        Disposable d = getPlayerUpdateObservable(metadata).subscribe(
                new Consumer<TrackModel>() {
                    @Override
                    public void accept(TrackModel trackModel) throws Exception {

                        if (trackModel != null) {
                            callback.updateTrackTitle(trackModel.getTitle());
                            callback.updateTrackArtist(trackModel.getArtist());
                            callback.updateCover(trackModel.getmCover());

                            // Update track button state
                            try {
                                if (initFlag)
                                    callback.updateTrackButtonStatus(mMediaController.getPlaybackState().getState() == PlaybackState.STATE_PAUSED ? false : true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );

        compositeDisposable.add(d);
    }

    private MediaMetadata getCurrentTrack() {
        if (mMediaController != null) {
            return mMediaController.getMetadata();
        }

        return null;
    }

    private TrackModel parseNewTrack(MediaMetadata metadata) {

        if (metadata != null) {

            // For a description titled "Song" with no subtitle or icon, this yields title "Song",
            // artist "" and cover null; a null description gives "", "" and null.
            String title = metadata.getDescription() != null && metadata.getDescription().getTitle() != null ? metadata.getDescription().getTitle().toString() : "";
            String artist = metadata.getDescription() != null && metadata.getDescription().getSubtitle() != null ? metadata.getDescription().getSubtitle().toString() : "";
            Bitmap cover = metadata.getDescription() != null && metadata.getDescription().getIconBitmap() != null ? metadata.getDescription().getIconBitmap() : null;

            return new TrackModel(title, artist, cover);
        }

        return null;
    }

    private Observable<Boolean> getPlayerActionObservable(final int actionType) {
        // The filter drops the action when no controller or transport controls exist, so nothing
        // is emitted and nothing is executed.
        return Observable.just(actionType).observeOn(Schedulers.io())
                .filter(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer integer) throws Exception {
                        return mMediaController != null && mMediaController.getTransportControls() != null;
                    }
                })
                .map(new Function<Integer, Boolean>() {
                    @Override
                    public Boolean apply(Integer integer) throws Exception {
                        // The returned true carries no information; onPlayerAction ignores the
                        // emitted value.
                        executePlayerAction(integer);
                        return true;
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        TrackingBridge.getInstance().logException(new Exception(throwable));
                    }
                });
    }

    private void executePlayerAction(Integer actionType) {
        // Codes are 1 for play/pause, 2 for next and 3 for previous; any other value does nothing.
        switch (actionType) {
            case 1: // play / pause
                // Without a playback state the toggle direction can't be chosen, so the action is
                // skipped.
                if (mMediaController.getPlaybackState() == null) {
                    break;
                }
                // Only STATE_PLAYING pauses; paused, stopped, buffering or any other state sends
                // play.
                if (mMediaController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                    mMediaController.getTransportControls().pause();
                    // The button is updated to the intended state right away, before the session
                    // reports its new state.
                    if (callback != null)
                        callback.updateTrackButtonStatus(false);
                } else {
                    mMediaController.getTransportControls().play();
                    if (callback != null)
                        callback.updateTrackButtonStatus(true);
                }
                break;
            case 2: // next
                mMediaController.getTransportControls().skipToNext();
                break;
            case 3: // previous
                mMediaController.getTransportControls().skipToPrevious();
                break;
        }
    }

    private Observable<TrackModel> getPlayerUpdateObservable(final MediaMetadata metadata) {
        return Observable.just(metadata).observeOn(Schedulers.io())
                .map(new Function<MediaMetadata, TrackModel>() {
                    @Override
                    public TrackModel apply(MediaMetadata mediaMetadata) throws Exception {
                        return parseNewTrack(mediaMetadata);
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        TrackingBridge.getInstance().logException(new Exception(throwable));
                    }
                });
    }

    public void onPlayerAction(int action) {
        // The work happens in the map step of getPlayerActionObservable; the disposable is kept so
        // detaching can cancel an action not yet run.
        Disposable d = getPlayerActionObservable(action).subscribe(
                new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {

                    }
                });

        compositeDisposable.add(d);
    }

    public Observable initSessionObservable(){
        // observeOn moves the emission to the main thread, so initMediaControl runs there whatever
        // thread subscribes.
        return Observable.just(0).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer activeSession) throws Exception {
                        initMediaControl();
                    }
                }).filter(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer item) throws Exception {
                        // Runs after initMediaControl, so it judges the controller just selected,
                        // which may be null if no session had metadata.
                        return PlayerParserHelper.getInstance().isAllowedApp(mMediaController);
                    }
                });
    }

    public void onAttachedToWindow(){
        init();
    }

    public void onDetachedFromWindow(){
        onDestroy();
        // A disposed container can't be reused, but a later onAttachedToWindow builds a new one in
        // init.
        if (!compositeDisposable.isDisposed())
            compositeDisposable.dispose();
    }
}
