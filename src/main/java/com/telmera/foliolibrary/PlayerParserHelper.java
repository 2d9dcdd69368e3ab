package com.telmera.foliolibrary;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.session.MediaController;
import android.service.media.MediaBrowserService;

import com.telmera.foliolibrary.manager.tracking.TrackingBridge;
import com.telmera.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whitelist of media players whose sessions the player panel shows. A player is an installed app
 * that declares a media button receiver or a media browser service.
 */
public class PlayerParserHelper {
    private static final String TAG = PlayerParserHelper.class.getSimpleName();
    private static PlayerParserHelper sInstance;
    private final List<String> mWhiteListedApps = new CopyOnWriteArrayList<>();

    public static PlayerParserHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PlayerParserHelper();
        }
        return sInstance;
    }

    public List<String> getmWhiteListedApps() {
        return mWhiteListedApps;
    }

    /**
     * Loads the whitelist on the io scheduler; the subscription is added to the given composite.
     */
    public void initWhiteListApp(CompositeDisposable compositeDisposable, Context context) {
        final PackageManager pm = context.getPackageManager();
        compositeDisposable.add(Observable.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<String> players = new ArrayList<>();
                addPackages(players, pm.queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON), 0));
                addPackages(players, pm.queryIntentServices(new Intent(MediaBrowserService.SERVICE_INTERFACE), 0));
                return players;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<String>>() {
            @Override
            public void accept(List<String> players) {
                mWhiteListedApps.addAll(players);
                LogUtil.d(TAG, "whitelisted players " + players);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                TrackingBridge.getInstance().logException(new Exception(throwable));
            }
        }));
    }

    public boolean isAllowedApp(MediaController controller) {
        return controller != null && mWhiteListedApps.contains(controller.getPackageName());
    }

    private static void addPackages(List<String> players, List<ResolveInfo> infos) {
        for (ResolveInfo info : infos) {
            String pkg = info.activityInfo != null ? info.activityInfo.packageName : info.serviceInfo.packageName;
            if (!players.contains(pkg)) {
                players.add(pkg);
            }
        }
    }
}
