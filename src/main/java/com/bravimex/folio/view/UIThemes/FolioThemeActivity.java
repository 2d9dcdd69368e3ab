/*
 * Shows a list of reading themes under a custom action bar and stores the chosen theme as the
 * active one. onCreate sets the layout, then initData finds the action bar and list, then initView
 * configures both. FolioThemeAdapter fills the list and calls onThemeChanged back when a row is
 * checked.
 */
package com.bravimex.folio.view.UIThemes;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.bravimex.folio.R;
import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.telmera.foliolibrary.model.FolioTheme;

public class FolioThemeActivity extends AppCompatActivity implements
        IFolioThemeAdapter {

    private static final String TAG = "FolioThemeActivity";

    private ListView mThemeList;
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folio_theme);
        // Must run before initView, which uses both fields this call fills.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        mActionBar = getSupportActionBar();
        mThemeList = (ListView) findViewById(R.id.folio_theme_list);
    }

    private void initView() {
        setActionBarShow();
        initListView();
    }

    private void initListView() {
        mThemeList.setHeaderDividersEnabled(false);
        mThemeList.setFooterDividersEnabled(false);

        // Added before setAdapter, as older ListView versions require; the header then takes list
        // position 0, so row positions in the ListView are one higher than theme indexes.
        View headerView = LayoutInflater.from(this).inflate(R.layout.folio_theme_head, null, false);
        mThemeList.addHeaderView(headerView);

        FolioThemeAdapter adapter = new FolioThemeAdapter(getApplicationContext(), mThemeList, this);
        mThemeList.setAdapter(adapter);
    }

    private void setActionBarShow() {
        // setDisplayOptions replaces every display flag at once, so home-as-up is turned back on
        // two lines down.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.folio_theme_actionbar);
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen; super still runs and supplies the return value.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onThemeChanged(FolioTheme folioTheme) {
        FolioConfigurationHelper.getmInstance().setmActiveTheme(folioTheme);
    }

}
