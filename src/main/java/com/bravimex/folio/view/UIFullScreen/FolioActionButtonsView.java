/*
 * Inflates a bar holding a dismiss icon and a settings icon, and routes both clicks through a
 * Handler bound to the thread that built the view. Dismiss posts a call to SystemUtils.killApp.
 * Settings posts the stopping of three full-screen service classes at once and the launch of
 * BaseSettingActivity 100 ms later, so the services are asked to stop before the activity starts.
 */
package com.bravimex.folio.view.UIFullScreen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravimex.folio.R;
import com.bravimex.folio.service.FullScreenService;
import com.bravimex.folio.service.FullScreenServiceNoTracking;
import com.bravimex.folio.service.FullScreenServiceWithTracking;
import com.bravimex.folio.view.UIMainSettings.BaseSettingActivity;
import com.telmera.foliolibrary.utils.SystemUtils;
import com.telmera.utils.LogUtil;

public class FolioActionButtonsView extends RelativeLayout {

    private final static String TAG = "FolioActionButtonsView" ;

    private ImageView dismissFolio;
    private ImageView goToSettings;

    private Handler mHandler;

    public FolioActionButtonsView(Context context) {
        this(context, null);
    }

    public FolioActionButtonsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolioActionButtonsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true makes the layout's icons children of this view,
        // which the findViewById calls in initUI depend on.
        layoutInflater.inflate(R.layout.folio_actions_buttons_layout, this, true);
        // Must run after inflation; before it, findViewById would return null and setting the
        // listeners would throw.
        initUI();
    }

    private void initUI() {
        goToSettings = (ImageView) findViewById(R.id.settingIcon);
        dismissFolio = (ImageView) findViewById(R.id.dismissIcon);
        initListeners();
    }

    private void initListeners() {
        LogUtil.i(TAG, "initListeners()");
        // A Handler built without a Looper binds to the constructing thread's looper, so this view
        // has to be created on a thread with a Looper, normally the main thread.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        dismissFolio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The two literals differ, so the comparison is false and killApp always
                        // receives true.
                        SystemUtils.killApp(!"prod".equals("monkey"));
                    }
                });
            }
        });

        goToSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same literal comparison as the dismiss handler, so this branch runs on every
                // click.
                if (!"prod".equals("monkey")) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getContext(), BaseSettingActivity.class);
                            // NEW_TASK is required when the context is not an Activity; SINGLE_TOP
                            // reuses the settings activity if it is already on top instead of
                            // stacking a second one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            getContext().startActivity(intent);
                        }
                    }, 100);
                    // Posted with no delay, so it runs ahead of the 100 ms launch queued just
                    // above.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intentService = new Intent(getContext(), FullScreenService.class);
                            // Each service class is stopped separately; stopping one that is not
                            // running simply returns false.
                            getContext().stopService(intentService);
                            getContext().stopService(new Intent(getContext(), FullScreenServiceNoTracking.class));
                            getContext().stopService(new Intent(getContext(), FullScreenServiceWithTracking.class));
                        }
                    });
                }
            }
        });
    }
}
