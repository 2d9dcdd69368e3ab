/*
 * Settings screen with a header of switches (master enable, stealth mode, battery optimisation,
 * theme row) above a drag-sortable list of items. onCreate registers on the EventBus, then
 * initData finds views and preference stores before initView builds the list header and action
 * bar; that order matters because setFolioSwitchEvent and enableProgressBar touch header views
 * that initListView creates. On each resume a background thread fetches installed items and posts
 * them to mUiHandler, which builds the adapter on the main thread; adapter callbacks keep the
 * enabled items and pass them to the shared configuration singleton. Switch changes go to the
 * "folio_data" preferences, and onPause compares them with snapshots taken in onResume to decide
 * which tracking events to log.
 */
package com.bravimex.folio.view.UIMainSettings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bravimex.folio.R;
import com.bravimex.folio.eventbus.LoadFolioItemsEventBus;
import com.bravimex.folio.eventbus.LoadFolioThemesEventBus;
import com.bravimex.folio.eventbus.LoadItemFromDBEventBus;
import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.helper.TrackingHelper;
import com.bravimex.folio.utils.SystemPropertiesHelper;
import com.bravimex.folio.view.UIThemes.FolioThemeActivity;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.telmera.foliolibrary.manager.DatabaseHelper;
import com.telmera.foliolibrary.manager.HallManager;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.utils.ResourceUtil;
import com.telmera.foliolibrary.utils.SystemUtils;
import com.telmera.utils.AlertUtils;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's switch-state source and change listener, and as the click listener for the
 * stealth and theme header rows.
 */
public class BaseSettingActivity extends AppCompatActivity
                implements FolioSettingAdapter.FolioItemSwitchEnable, View.OnClickListener, IFolioSettingAdapter{


    private static final String TAG = "FolioSettingActivity";
    /**
     * Message code that mUiHandler checks, so it only handles messages that carry a loaded item
     * list.
     */
    private static final int SHOW_LIST_DATA = 16;
    private FolioTheme theme;
    /**
     * Key in prefs; a missing key reads as true, which means the intro overlay has not been shown
     * yet.
     */
    private final String FIRST_RUN = "firstrun";
    private SharedPreferences prefs;
    /**
     * Theme baseline for logThemeChange, set when the window attaches and after each comparison.
     */
    private FolioTheme mCurrentTheme;
    /**
     * Snapshots of "folio_battery_opti" and "folio_status" taken in onResume, so onPause logs only
     * values that changed during this visit.
     */
    private boolean mCloseFolioActiveScreen;
    private boolean mFolioStatus;

    protected DragSortListView mListView;
    protected ExecutorService mExecutor;
    protected DragSortController mController;

    protected FolioSettingAdapter mAdapter;

    protected Switch mSwitch;
    protected TextView mTextViewEnabled;
    protected Switch mStealthModeSwitch;
    private TextView mBatteryOptiTextView;
    protected Switch mBatteryOptimization;
    protected TextView mCurTheme;
    private ProgressBar mProgressBar;

    protected GradientDrawable mThemeMarkbg;
    protected GradientDrawable mThemeMarkCenter;
    protected LinearLayout mThemeLayout;

    protected ActionBar mActionBar;

    /**
     * Read only by setActionBarShow; when true the action bar's up arrow is hidden.
     */
    protected boolean mDisableActionbarBackButton;

    /**
     * "folio_data" store holding folio_status, stealth_mode_status and folio_battery_opti; prefs
     * is a separate store used only for the first-run flag.
     */
    private SharedPreferences sp;
    private View presentationView;

    /**
     * Resolves a color resource id to an ARGB value, using the theme-aware getColor on Android M
     * and later and the older overload before that.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Context ctx = activity.getApplicationContext();
        int colorInt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                ctx.getResources().getColor(color, ctx.getTheme()) : ctx.getResources().getColor(color);
        activity.getWindow().setStatusBarColor(colorInt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; the @Subscribe methods below run on the main
        // thread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_base_setting);

        // initData must run first, because initView uses mListView, sp, mActionBar and
        // mProgressBar.
        initData();
        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mCurrentTheme = FolioConfigurationHelper.getmInstance().getmActiveTheme();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FolioConfigurationHelper.getmInstance().updateActiveItems();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void printDB(){
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        db.printDB();
    }

    private void logThemeChange(){
        FolioTheme currentTheme = FolioConfigurationHelper.getmInstance().getmActiveTheme();
        // Compared by reference, so a different theme object counts as a change even if it has the
        // same name.
        if(currentTheme != mCurrentTheme){
            TrackingHelper.getInstance().logEventChangeTheme(currentTheme.getName());
        }
        // Moving the baseline forward means a later pause logs only changes made after this one.
        mCurrentTheme = currentTheme;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Example: resumed with status false, user turns the switch on, so this pause logs true; a
        // switch turned on and back off logs nothing.
        boolean folioStatus = sp.getBoolean("folio_status", false);
        if(folioStatus != mFolioStatus){
            TrackingHelper.getInstance().logEventFolioStatus(folioStatus);
        }
        boolean folioBatteryOpti = sp.getBoolean("folio_battery_opti", false);
        if(folioBatteryOpti != mCloseFolioActiveScreen) {
            TrackingHelper.getInstance().logEventFlagCloseFolioStatus(folioBatteryOpti);
        }
        logThemeChange();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFolioStatus = sp.getBoolean("folio_status", false);
        mCloseFolioActiveScreen = sp.getBoolean("folio_battery_opti",false);

        TrackingHelper.getInstance().logScreenView(this, "Settings Screen");
        // Runs again on every resume, so the theme marker reflects a theme picked in
        // FolioThemeActivity, and the item list is reloaded.
        initTheme();
        getFolioData();

        showAlert();
        // showPresentationView writes false to this key, so the overlay appears only on the first
        // resume that finds the key missing or true.
        if(prefs.getBoolean(FIRST_RUN,true)){
            getSupportActionBar().hide();
            // The action bar is hidden and the status bar recolored while the overlay covers the
            // screen; both are restored when the overlay is removed.
            setStatusBarColor(this, R.color.wikoGreen);
            showPresentationView();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Detaches the adapter and stops the executor that each adapter was given, so queued
        // adapter work is not accepted after the activity is gone.
        if (mListView != null){
            mListView.setAdapter(null);
        }
        if (mAdapter != null){
            mAdapter = null;
        }
        theme = null;
        if (mExecutor != null && !mExecutor.isShutdown()){
            mExecutor.shutdown();
        }
    }

    private void initData(){
        mActionBar = getSupportActionBar();
        sp = getSharedPreferences("folio_data", Activity.MODE_PRIVATE);
        mListView = (DragSortListView) findViewById(R.id.folio_setting_list);
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        // A single-thread executor, passed to every adapter built in mUiHandler, so tasks
        // submitted through it run one at a time.
        mExecutor = Executors.newSingleThreadExecutor();
        prefs = getSharedPreferences("com.bravimex.folio", MODE_PRIVATE);
    }

    private void initView(){
        initListView();
        initTheme();
        setActionBarShow();
        // The spinner is shown while the configuration helper has no items yet, whether the list
        // is null or empty.
        enableProgressBar(FolioConfigurationHelper.getmInstance().getmFolioItems() == null
                || FolioConfigurationHelper.getmInstance().getmFolioItems().isEmpty());
    }

    private void enableProgressBar(boolean enable){
        // Overlay and control locking are applied only while the feature is on (missing key reads
        // as false here); when off, only the spinner is hidden and the overlay stays as
        // setFolioSwitchEvent left it.
        if (sp.getBoolean("folio_status", false)){
            findViewById(R.id.setting_float_layer).setVisibility(enable ? View.VISIBLE: View.INVISIBLE);
            mProgressBar.setVisibility(enable ? View.VISIBLE: View.INVISIBLE);
            mListView.setEnabled(!enable);
            mStealthModeSwitch.setEnabled(!enable);
            mThemeLayout.setEnabled(!enable);
        }else{
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void getFolioData(){
        // Each call starts a new thread, so calls can overlap; each posts its own list, and the
        // last message handled decides which adapter stays on the list.
        new FolioDataThread().start();
    }

    private class FolioDataThread extends Thread{

        @Override
        public void run() {
            ArrayList<Object> folioItems;
            // Runs off the main thread; only the resulting list crosses back, through a message to
            // mUiHandler.
            folioItems = FolioConfigurationHelper.getmInstance().getmInstalledFolioItems();
            Message msg = mUiHandler.obtainMessage();
            msg.obj = folioItems;
            msg.what = SHOW_LIST_DATA;
            mUiHandler.sendMessage(msg);
        }
    }

    /**
     * Created without a Looper argument while the activity is built, so it is bound to the main
     * thread and handleMessage may touch views.
     */
    private Handler mUiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SHOW_LIST_DATA){
                // A null list from the helper leaves the current adapter in place.
                if (mListView != null && msg.obj != null){
                    // A fresh adapter is built for every loaded list, with this activity as both
                    // context and change listener.
                    mAdapter = new FolioSettingAdapter(BaseSettingActivity.this,
                            mListView, (ArrayList<Object>)msg.obj, mExecutor, BaseSettingActivity.this);
                    mListView.setAdapter(mAdapter);
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings_version, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_info_bt);
        final String labelVersion = "v. " + SystemUtils.getVersionName(getApplicationContext());
        item.setTitle(labelVersion);
        return super.onPrepareOptionsMenu(menu);
    }

    protected void setActionBarShow(){
        // DISPLAY_SHOW_CUSTOM alone replaces the title with the custom layout; the home-as-up flag
        // is then set separately.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.folio_setting_actionbar);
        mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.settings_action_bar)));
        if(mDisableActionbarBackButton){
            mActionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mTextViewEnabled = (TextView) findViewById(R.id.textview_enable);
        mSwitch = (Switch) findViewById(R.id.switch_enable);
        // When the build disables the feature, no listener is attached and the switch is locked,
        // so restoring its state below writes nothing.
        if(!SystemPropertiesHelper.isFolioDisableOnBuildVersion(getApplicationContext())) {
            mSwitch.setOnCheckedChangeListener(new SwitchChangeListener());
        }else{
            mSwitch.setEnabled(false);
        }
        // Unlike the other reads, a missing key defaults to true here. If this differs from the
        // switch's current state and a listener is attached, setChecked fires it and the value is
        // written back through setFolioSwitchStatus.
        boolean status = getSharedPreferences("folio_data", Activity.MODE_PRIVATE).getBoolean("folio_status", true);
        mSwitch.setChecked(status);
        // init is true so no adapter refresh is asked for; the adapter is built later by
        // mUiHandler.
        setFolioSwitchEvent(status, true);
    }

    private void initListView() {
        // The header is added before any adapter is set on the list.
        View headView =  this.getLayoutInflater().inflate(R.layout.folio_setting_head, null, false);
        mListView.addHeaderView(headView);
        mListView.setHeaderDividersEnabled(false);

        // The same controller serves as float view manager and touch listener, which lets drags
        // start from the row handle.
        mController = buildController(mListView);
        mListView.setDragEnabled(true);
        mListView.setFloatViewManager(mController);
        mListView.setOnTouchListener(mController);


        mStealthModeSwitch = (Switch) headView.findViewById(R.id.stealth_mode_switch);
        // Both listeners are attached before setChecked restores stored values, so a restore that
        // changes the switch state fires the listener and writes the same value back.
        mStealthModeSwitch.setOnCheckedChangeListener(new StealthChangeListener());
        mBatteryOptimization = (Switch) headView.findViewById(R.id.switch_battery);
        mBatteryOptimization.setOnCheckedChangeListener(new BatteryOptimizationChangeListener());
        // This fires before mBatteryOptiTextView is assigned on the next line, which is why the
        // battery listener null-checks that view.
        mBatteryOptimization.setChecked(FolioConfigurationHelper.getmInstance().isBatteryOpti());
        mBatteryOptiTextView = (TextView) headView.findViewById(R.id.textview_battery);
        mBatteryOptiTextView.setText(FolioConfigurationHelper.getmInstance().isBatteryOpti() ? getString(R.string.enabled) : getString(R.string.disabled));
        boolean status = getSharedPreferences("folio_data",
                Activity.MODE_PRIVATE).getBoolean("stealth_mode_status", false);
        mStealthModeSwitch.setChecked(status);
        // Tapping anywhere on the stealth row toggles its switch through onClick.
        headView.findViewById(R.id.stealth_mode_layout).setOnClickListener(this);

        mThemeLayout = (LinearLayout) headView.findViewById(R.id.theme_layout);
        mThemeLayout.setOnClickListener(this);
        if(!getResources().getBoolean(R.bool.folio_setting_theme_enable)){
            mThemeLayout.setVisibility(View.GONE);
        } else {
            mThemeLayout.setVisibility(View.VISIBLE);
        }

        mCurTheme = (TextView) headView.findViewById(R.id.cur_theme);

        View markLayout = headView.findViewById(R.id.theme_mark_bg);
        // The casts require these views' backgrounds to be GradientDrawable shapes; initTheme
        // recolors them.
        mThemeMarkbg = (GradientDrawable)markLayout.getBackground();
        markLayout = headView.findViewById(R.id.theme_mark_center);
        mThemeMarkCenter = (GradientDrawable)markLayout.getBackground();

        markLayout = headView.findViewById(R.id.theme_mark_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) markLayout.getLayoutParams();
        // The marker is indented by the drag icon width plus both drag paddings; the two
        // dimensions are summed before truncation, e.g. icon 48 with paddings 8.5 and 8.5 gives 48
        // + (int)17.0 = 65.
        params.leftMargin = getBitmapWidth(R.drawable.drag)
                + (int)(getResources().getDimension(R.dimen.drag_padding_start)
                            + getResources().getDimension(R.dimen.drag_padding_end));
        markLayout.setLayoutParams(params);
    }

    private void initTheme(){
        theme = FolioConfigurationHelper.getmInstance().getmActiveTheme();
        // With no active theme, the label and marker keep their previous values.
        if(theme != null){
            mCurTheme.setText(theme.getName());
            // Themes whose reserve is "ORIGINAL" get fixed marker colors; all others take their
            // tile and text colors.
            if("ORIGINAL".equals(theme.getReserve())){
                mThemeMarkbg.setColor(ContextCompat.getColor(this, R.color.wikoGreen));
                mThemeMarkCenter.setColor(Color.WHITE);
            } else {
                mThemeMarkbg.setColor(theme.getUpperTilesColor());
                mThemeMarkCenter.setColor(theme.getTextColor());
            }
        }
    }

    /**
     * Shows or hides the overlay that blocks the settings and locks or unlocks the list, stealth
     * switch and theme row; init true skips the adapter refresh.
     */
    protected void setFolioSwitchEvent(boolean enabled, boolean init){
        if(enabled){
            findViewById(R.id.setting_float_layer).setVisibility(View.GONE);
            mListView.setEnabled(true);
            mStealthModeSwitch.setEnabled(true);
            mThemeLayout.setEnabled(true);
            mTextViewEnabled.setText(R.string.enabled);
        } else {
            findViewById(R.id.setting_float_layer).setVisibility(View.VISIBLE);
            mListView.setEnabled(false);
            mStealthModeSwitch.setEnabled(false);
            mThemeLayout.setEnabled(false);
            mTextViewEnabled.setText(R.string.disabled);
        }

        if(!init && mAdapter != null){
            mAdapter.notifyDataChange();
        }
    }

    private class SwitchChangeListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setFolioSwitchStatus(isChecked);
        }
    }

    private class StealthChangeListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // commit writes synchronously, so the value is on disk before the callback returns.
            SharedPreferences.Editor spfeditor = getSharedPreferences("folio_data", Activity.MODE_PRIVATE).edit();

            spfeditor.putBoolean("stealth_mode_status", isChecked);
            spfeditor.commit();
        }
    }

    private class BatteryOptimizationChangeListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Null-checked because this listener can fire during initListView, before the text
            // view is assigned.
            if (mBatteryOptiTextView != null){
                mBatteryOptiTextView.setText(isChecked ? getString(R.string.enabled) : getString(R.string.disabled));
            }
            SharedPreferences.Editor spfeditor = getSharedPreferences("folio_data", Activity.MODE_PRIVATE).edit();

            spfeditor.putBoolean("folio_battery_opti", isChecked);
            spfeditor.commit();
        }
    }

    protected void openThemeManager(){
        // Failures to start the theme screen are logged rather than propagated, so tapping the
        // theme row cannot crash this screen.
        try{
            Intent intent = new Intent();
            intent.setClass(BaseSettingActivity.this, FolioThemeActivity.class);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e(TAG, "openThemeManager()", e);
        }
    }

    public DragSortController buildController(DragSortListView dslv) {
        // Built only once; later calls return the existing controller whatever list is passed.
        if(mController == null){
            mController = new DragSortController(dslv);
            mController.setDragHandleId(R.id.drag_handle);
            mController.setRemoveEnabled(false);
            mController.setSortEnabled(true);
            // Dragging starts on touch-down over the handle view; sorting is allowed and swipe
            // removal is off.
            mController.setDragInitMode(DragSortController.ON_DOWN);
        }

        return mController;
    }

    @Override
    public boolean switchEnable() {
        // Reports the feature as on until the switch has been created.
        return (mSwitch != null) ? mSwitch.isChecked() : true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Finishes the screen on the up arrow, but still passes the item to the superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stealth_mode_layout){
            if (mStealthModeSwitch != null){
                mStealthModeSwitch.setChecked(!mStealthModeSwitch.isChecked());
            }
        }else if(v.getId() == R.id.theme_layout){
            openThemeManager();
        }
    }

    @Override
    public void onCheckedChanged(FolioItem folioItem, ArrayList<Object> list, boolean isChecked) {
        // Both callbacks ignore the single item and positions and rebuild the active set from the
        // whole list in its current order.
        ArrayList<Object> arrayList = updatePosInArray(list);
        FolioConfigurationHelper.getmInstance().setActiveItems(arrayList);
    }

    @Override
    public void onDragAndDrop(FolioItem folioItem, ArrayList<Object> list, int from, int to) {
        ArrayList<Object> arrayList = updatePosInArray(list);
        FolioConfigurationHelper.getmInstance().setActiveItems(arrayList);
    }

    /**
     * Keeps enabled items in list order, e.g. [A on, B off, C on] gives [A, C]; every element is
     * cast to FolioItem, and an empty list gives an empty result.
     */
    private ArrayList<Object> updatePosInArray(ArrayList<Object> list){
        ArrayList<Object> arrayList = new ArrayList<Object>();
        for(int i=0; i< list.size(); i++){
            if(((FolioItem)list.get(i)).isEnabled()){
                arrayList.add(list.get(i));
            }
        }
        return arrayList;
    }

    private int getBitmapWidth(int resource){
        // The drawable must be a BitmapDrawable, otherwise the cast throws.
        return ((BitmapDrawable) (getResources().getDrawable(resource))).getBitmap().getWidth();
    }

    /**
     * Saves the master flag, then updates the screen with init false so the adapter is told to
     * refresh.
     */
    private void setFolioSwitchStatus(boolean isChecked) {
        SharedPreferences.Editor spfeditor = getSharedPreferences("folio_data", Activity.MODE_PRIVATE).edit();

        spfeditor.putBoolean("folio_status", isChecked);
        spfeditor.commit();
        setFolioSwitchEvent(isChecked,false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadFolioThemesEventBus loadFolioThemesEventBus){
        LogUtil.d("test", "LoadFolioThemesEventBus");
        initTheme();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadFolioItemsEventBus loadFolioItemsEventBus){
        LogUtil.d("test", "BaseActivity LoadFolioItemsEventBus");
        // Items have finished loading, so the spinner is dropped before the list is reloaded.
        enableProgressBar(false);
        getFolioData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadItemFromDBEventBus loadItemFromDBEventBus){
        LogUtil.d("test", "LoadItemFromDBEventBus");
        getFolioData();
    }

    private void showAlert() {
        // Shown on every resume while the hall state is NotAvailable; confirming tries to launch a
        // system update app, and any exception from the lookup or launch is sent to tracking.
        if (HallManager.isHallActiveSystemFile() == HallManager.HallState.NotAvailable){
            AlertUtils.showAlert(this, R.string.software_version_title, R.string.software_version_message, true, new AlertUtils.IAlertCallback() {
                @Override
                public void response(boolean cancelled, boolean confirmed) {
                    if (confirmed) {
                        String packageName = "com.tinno.systemupdate";
                        Intent intent;
                        try {
                            intent = getPackageManager().getLaunchIntentForPackage(packageName);
                            startActivity(intent);
                        } catch (Exception e) {
                            TrackingUtils.getInstance().logException(e);
                        }
                    }
                }
            });
        }
    }

    private void showPresentationView() {
        LayoutInflater inflater = getLayoutInflater();
        // The first child of the content frame is this activity's root layout; the overlay is
        // added on top of it.
        final ViewGroup vg = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        // Inflated with the parent for layout params but not attached yet; addView at the end
        // attaches it.
        presentationView = inflater.inflate(R.layout.presentation_view, vg, false);
        Button moreInfo = (Button) presentationView.findViewById(R.id.more_info_bt);
        TextView skipAppBt = (TextView) presentationView.findViewById(R.id.skip_app_bt);
        TextView titlePresView = (TextView) presentationView.findViewById(R.id.title_pres_view);
        TextView descPresView = (TextView) presentationView.findViewById(R.id.desc_pres_view);
        ImageView mainImg = (ImageView) presentationView.findViewById(R.id.main_img);

        String device = ResourceUtil.getDeviceModel();
        Bitmap bitmap = ResourceUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.img_wiboard, 600, 360);
        mainImg.setImageBitmap(bitmap);
        // Each text size is looked up by a name ending in the device model, with an integer
        // resource also passed to the helper.
        int workBtTextSize = ResourceUtil.getDimensionPointSizeByName("presentation_view_bt_"+device,getApplicationContext(),R.integer.presentation_view_bt);
        int descTextSize = ResourceUtil.getDimensionPointSizeByName("presentation_view_desc_"+device,getApplicationContext(),R.integer.presentation_view_desc);
        int titleTextSize = ResourceUtil.getDimensionPointSizeByName("presentation_view_title_"+device,getApplicationContext(),R.integer.presentation_view_title);
        int skipTextSize = ResourceUtil.getDimensionPointSizeByName("presentation_view_skip_"+device,getApplicationContext(),R.integer.presentation_view_skip);
        moreInfo.setTextSize(workBtTextSize);
        descPresView.setTextSize(descTextSize);
        titlePresView.setTextSize(titleTextSize);
        skipAppBt.setTextSize(skipTextSize);

        LinearLayout layoutPresentationView = (LinearLayout) presentationView.findViewById(R.id.container_presentation_view);
        // setOnClickListener below makes the container clickable again, and its empty handler
        // swallows taps so they don't reach the settings underneath.
        layoutPresentationView.setClickable(false);

        layoutPresentationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is removed three seconds after the link opens, restoring the status
                // bar and action bar; the guard skips removal if the overlay is already detached.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (vg != null && presentationView != null && presentationView.isAttachedToWindow()) {
                            vg.removeView(presentationView);
                        }
                        setStatusBarColor(BaseSettingActivity.this,R.color.material_blue_grey_900);
                        getSupportActionBar().show();
                    }
                }, 3000);
                Intent browserIntent;
                try {
                    // A French locale selects a different page; a missing browser is reported to
                    // tracking instead of crashing.
                    String lang = Locale.getDefault().getLanguage();
                    String url = lang.equalsIgnoreCase("fr")
                            ? "https://fr.vendor.example/board-page/?utm-source=apps_board"
                            : "http://vendor.example";
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    TrackingUtils.getInstance().logException(e);
                }
            }
        });
        skipAppBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip removes the overlay immediately; the bars are restored only if the overlay
                // was still attached.
                if (vg != null && presentationView != null && presentationView.isAttachedToWindow()) {
                    vg.removeView(presentationView);
                    setStatusBarColor(BaseSettingActivity.this,R.color.material_blue_grey_900);
                    getSupportActionBar().show();
                }
            }
        });

        // The first-run flag is cleared as soon as the overlay is shown, so it won't reappear even
        // if the user leaves without tapping either button.
        vg.addView(presentationView);
        if(prefs!=null)
            prefs.edit().putBoolean(FIRST_RUN, false).commit();
    }
}
