/*
 * Backs a four-column quick-settings panel. The constructor reads the airplane state, then on an
 * IO thread splits the configured settings items round-robin into four lists and orders each list
 * so the current state shows first. It then tells the Callback on the main thread. The flip-view
 * setup uses the first list for Wi-Fi, the second for Bluetooth, the third for the torch and the
 * fourth for airplane mode. onAttachedToWindow registers this object with the four settings
 * managers, and onDetachedFromWindow ends tracking and closes the Bluetooth, Wi-Fi and airplane
 * managers. Flip methods ask a manager to toggle its setting, and manager callbacks turn outside
 * changes into flip requests on the Callback.
 */
package com.bravimex.folio.model;

import android.content.Context;
import android.os.Handler;

import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.helper.TrackingHelper;
import com.bravimex.folio.utils.ConstantTracking;
import com.telmera.foliolibrary.manager.settings.SettingsManagerAirplane;
import com.telmera.foliolibrary.manager.settings.SettingsManagerBluetooth;
import com.telmera.foliolibrary.manager.settings.SettingsManagerTorch;
import com.telmera.foliolibrary.manager.settings.SettingsManagerWifi;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.utils.FolioConstant;
import com.telmera.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class SystemSettingsModel implements SettingsManagerBluetooth.Callback,
    SettingsManagerWifi.Callback, SettingsManagerTorch.Callback, SettingsManagerAirplane.Callback {

    private static final String TAG = SystemSettingsModel.class.getSimpleName();

    /**
     * Implemented by the view. itemsUpdated arrives on the main thread after the lists are filled,
     * and each flip method asks the view to animate one column, as bluetoothChanges does for the
     * second and planeChanges for the first.
     */
    public interface Callback {
        void itemsUpdated();

        void flipFirstItem();

        void flipSecondItem();

        void flipThirdItem();

        void flipFourthItem();
    }

    private Callback mCallback;
    /**
     * Set by flipBluetoothView so that the next bluetoothChanges, caused by the user's own tap,
     * does not flip the second column again; that callback clears it.
     */
    private boolean manualBTFlip = false;
    private boolean manualWiFIFlip = false;
    /**
     * True only between onStartTracking(1) and onStopTracking; it gates both the per-tap action
     * logs and the summary event.
     */
    private boolean isTracking = false;
    private Handler mTrackingHandler;

    /**
     * Holds each subscription made by updateItems.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Read once from the configuration singleton when the model is built.
     */
    private FolioTheme mActiveTheme = FolioConfigurationHelper.getmInstance().getmActiveTheme();

    /**
     * Filled by updateFolioItems: configured item i goes to list i mod 4, so each list holds the
     * state items of one setting.
     */
    private ArrayList<Object> itemsFirstView = new ArrayList<Object>();
    private ArrayList<Object> itemsSecondView = new ArrayList<Object>();
    private ArrayList<Object> itemsThirdView = new ArrayList<Object>();
    private ArrayList<Object> itemsFourthView = new ArrayList<Object>();


    public SystemSettingsModel(Callback callback, Context ctx) {
        this.mCallback = callback;

        // Airplane status is initialised before updateItems because the background load reads it
        // in initFlipViewAirplane.
        SettingsManagerAirplane.getInstance().initPlaneStatus(ctx);

        updateItems(ctx);

    }


    /**
     * The getters return the live lists, which are filled on an IO thread, so callers should read
     * them after itemsUpdated.
     */
    public ArrayList<Object> getItemsFirstView() {
        return itemsFirstView;
    }

    public ArrayList<Object> getItemsSecondView() {
        return itemsSecondView;
    }

    public ArrayList<Object> getItemsThirdView() {
        return itemsThirdView;
    }

    public ArrayList<Object> getItemsFourthView() {
        return itemsFourthView;
    }

    public FolioTheme getmActiveTheme() {
        return mActiveTheme;
    }


    /**
     * itemsUpdated fires only when the load emits true; an exception during loading is mapped to
     * false and the view is not told.
     */
    public void updateItems(Context ctx) {
        WeakReference<Context> contextReference = new WeakReference<>(ctx);
        Disposable d = getObservableUpdateItems(contextReference.get())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        if (mCallback != null && aBoolean) {
                            mCallback.itemsUpdated();
                        }
                    }
                });
        mCompositeDisposable.add(d);
    }

    /**
     * Emits one value that runs updateFolioItems on an IO thread and maps success to true. Any
     * exception thrown there, such as an index error from a list with fewer than two items, is
     * logged and turned into false instead of reaching the subscriber.
     */
    private Observable<Boolean> getObservableUpdateItems(final Context ctx) {

        return Observable.just(0)
                .observeOn(Schedulers.io())
                .map(new Function<Integer, Boolean>() {
                	@Override
                	public Boolean apply(@NonNull Integer id) throws Exception {
                    	updateFolioItems(ctx);
                    	return true;
                	}
            	})
            		.doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            LogUtil.e(TAG, "getObservableUpdateItems()", throwable);
                        }
                    })
            		.onErrorReturn(new Function<Throwable, Boolean>() {
                    	@Override
                    	public Boolean apply(@NonNull Throwable throwable) throws Exception {
                        	return false;
                    	}
                	});
    }


    /**
     * Round-robin split: with 8 items, indices 0 and 4 go to the first list, 1 and 5 to the
     * second, 2 and 6 to the third, and 3 and 7 to the fourth. The lists are appended to and not
     * cleared first, so each call adds entries.
     */
    private void updateFolioItems(Context ctx) {
        ArrayList<Object> itemsTemp = FolioConfigurationHelper.getmInstance().getmFolioSettingsItems();

        // A missing configuration only logs through reloadConfig and leaves the lists as they are,
        // yet the map step still returns true, so itemsUpdated is still called.
        if(itemsTemp ==  null){
            reloadConfig();
            return;
        }

        for (int i = 0; i < itemsTemp.size(); i=i+4) {
            if ( itemsTemp.size() > i) {
                itemsFirstView.add(itemsTemp.get(i));
            }
            if (itemsTemp.size() > i + 1) {
                itemsSecondView.add(itemsTemp.get(i+1));
            }
            if (itemsTemp.size() > i + 2) {
                itemsThirdView.add(itemsTemp.get(i + 2));
            }

            if (itemsTemp.size() > i + 3) {
                itemsFourthView.add(itemsTemp.get(i + 3));
            }
        }

        // These run after all lists are filled, and each reads index 1 of its list, so every list
        // needs at least two items.
        initFlipViewBluetooth();
        initFlipViewWifi(ctx);
        initFlipViewTorch(ctx);
        initFlipViewAirplane(ctx);
    }


    private void reloadConfig() {
        LogUtil.d(TAG, "reloadConfig!!! ");
    }



    /**
     * Registers this object as callback with all four managers and opens the Bluetooth, Wi-Fi and
     * airplane receivers; the torch manager only receives the callback. Flips are reported only
     * after this call.
     */
    public void onAttachedToWindow(Context context) {

        initBluetoothReceiver(context);

        initWifiReceiver(context);

        initTorchReceiver();

        initAirplaneReceiver(context);

    }


    /**
     * Stops tracking and unregisters the bluetooth, wifi and airplane receivers.
     */
    public void onDetachedFromWindow(Context context) {

        // Logs the session summary before the managers are closed.
        onStopTracking();

        // Unregister receiver for connectivity status (BT connection)
        SettingsManagerBluetooth.getInstance().close(context);

        // Unregister receiver for connectivity status (WiFi)
        SettingsManagerWifi.getInstance().close(context);

        // Unregister receiver for plane status (Plane)
        SettingsManagerAirplane.getInstance().close(context);


    }


    /*   ---------------   BLUE    ------------------------- */


    private void initFlipViewBluetooth() {

        // The status picks the final order. With items [A, B], status 1 swaps them to [B, A] and
        // the reverse gives [A, B]; any other status skips the swap and the reverse gives [B, A].
        if (1 == SettingsManagerBluetooth.getInstance().getInitBluetoothStatus()) {
            Object object = itemsSecondView.get(1);
            itemsSecondView.remove(1);
            itemsSecondView.add(0, object);
        }
        Collections.reverse(itemsSecondView);

    }

    private void initBluetoothReceiver(Context ctx) {
        SettingsManagerBluetooth.getInstance().setCallback(this);
        SettingsManagerBluetooth.getInstance().open(ctx);
    }


    public void flipBluetoothView() {
        manualBTFlip = true;

        // The current status is handed to the manager, which decides the toggle direction from it.
        int bluetoothStatus = SettingsManagerBluetooth.getInstance().getInitBluetoothStatus();

        SettingsManagerBluetooth.getInstance().manualEnableBluetooth(bluetoothStatus);

        onTrackSettingsEvent(ConstantTracking.QUICK_SETTINGS_BUNDLE_PARAM_BLUETOOTH);

    }


    @Override public void bluetoothChanges(int blueStatus) {
        LogUtil.d(TAG, " bluetoothChanges " + blueStatus);

        // Only Bluetooth changes made elsewhere flip the second column; the change that follows
        // flipBluetoothView just clears the flag.
        if (!manualBTFlip) {
            mCallback.flipSecondItem();
        }
        manualBTFlip = false;

    }


    /*   ---------------   WIFI    ------------------------- */

    private void initFlipViewWifi(Context context) {

        // Off and disconnected-scanning both take the swap, so with [A, B] they end as [A, B],
        // while any other state ends as [B, A].
        int wifiStatus = SettingsManagerWifi.getInstance().initWifiStatus(context);

        LogUtil.d(TAG, "setmWifiStatus AFT " + wifiStatus);

        if (FolioConstant.TYPE_OFF_WIFI_STATUS == wifiStatus || FolioConstant.TYPE_DISCONNECTED_SCANNING_WIFI_STATUS == wifiStatus) {
            Object object = itemsFirstView.get(1);
            itemsFirstView.remove(1);
            itemsFirstView.add(0, object);
        }
        Collections.reverse(itemsFirstView);

    }


    private void initWifiReceiver(Context ctx) {
        SettingsManagerWifi.getInstance().setCallback(this);
        SettingsManagerWifi.getInstance().open(ctx);
        SettingsManagerWifi.getInstance().onAttachedToWindow(ctx);
    }


    public void flipWifiView(Context context) {

        int wifiStatus = SettingsManagerWifi.getInstance().getmWifiStatus();

        SettingsManagerWifi.getInstance().manualEnableWifi(context, wifiStatus);

        onTrackSettingsEvent(ConstantTracking.QUICK_SETTINGS_BUNDLE_PARAM_WIFI);
    }




    /**
     * Only logs; Wi-Fi changes do not flip any column from here.
     */
    @Override
    public void wifiChanges(int wifiState) {

        LogUtil.d(TAG, " wifiChanges " + wifiState);

    }



    /*   ---------------   TORCH    ------------------------- */


    private void initFlipViewTorch(Context context) {

        // Torch off swaps before the reverse, giving [A, B]; torch on gives [B, A].
        boolean torchStatus = SettingsManagerTorch.getInstance().getTorchStatus();
        if (!torchStatus) {
            Object object = itemsThirdView.get(1);
            itemsThirdView.remove(1);
            itemsThirdView.add(0, object);
        }
        Collections.reverse(itemsThirdView);

    }


    private void initTorchReceiver() {
        SettingsManagerTorch.getInstance().setCallback(this);
    }

    public void flipTorchView(Context context) {
        boolean torchStatus = SettingsManagerTorch.getInstance().getTorchStatus();

        // Requests the opposite of the current torch state.
        SettingsManagerTorch.getInstance().manualEnableTorch(context, !torchStatus);

        onTrackSettingsEvent(ConstantTracking.QUICK_SETTINGS_BUNDLE_PARAM_TORCH);

    }

    /**
     * Empty, so torch changes made outside this panel do not flip the third column.
     */
    @Override
    public void torchChanges(boolean status) {

    }

    /*   ---------------   Airplane    ------------------------- */


    private void initFlipViewAirplane(Context context) {
        // Plane mode off swaps before the reverse, giving [A, B]; on gives [B, A].
        boolean planeStatus = SettingsManagerAirplane.getInstance().getPlaneStatus();

        if (!planeStatus) {
            Object object = itemsFourthView.get(1);
            itemsFourthView.remove(1);
            itemsFourthView.add(0, object);
        }
        Collections.reverse(itemsFourthView);

    }


    private void initAirplaneReceiver(Context context) {
        SettingsManagerAirplane.getInstance().setCallback(this);
        SettingsManagerAirplane.getInstance().open(context);
    }

    public void flipAirplaneView(Context context) {

        boolean planeStatus = SettingsManagerAirplane.getInstance().getPlaneStatus();

        // Requests the opposite of the current airplane state.
        SettingsManagerAirplane.getInstance().manualEnablePlaneMode(context, !planeStatus);

        onTrackSettingsEvent(ConstantTracking.QUICK_SETTINGS_BUNDLE_PARAM_AIRPLANE);
    }


    /**
     * The airplane column itself is not flipped here, and the status argument is not read.
     */
    @Override
    public void planeChanges(boolean status) {

        // flip the wifi item while wifi is connected
        if(SettingsManagerWifi.getInstance().getmWifiStatus() == FolioConstant.TYPE_CONNECTED_WIFI_STATUS) {
            mCallback.flipFirstItem();
        }

    }



    /**
     * Only view index 1 starts a session; other values leave the flag as it was.
     */
    public void onStartTracking(int view) {
        if (view == 1) {
            isTracking = true;
        }
    }

    /**
     * Logs at most one summary per session and always resets the flag.
     */
    private void onStopTracking() {
        if (isTracking) {
            TrackingHelper.getInstance().logQuickSettingsEvent();
        }
        isTracking = false;
    }

    public void onTrackSettingsEvent(String icon) {
        // Action logs need a non-empty icon name and an open session.
        if (icon != null && !icon.isEmpty() && isTracking) {
             TrackingHelper.getInstance().logQuickSettingsAction(icon);
        }
    }

}
