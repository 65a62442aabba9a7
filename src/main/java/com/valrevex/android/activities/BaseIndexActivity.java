package com.valrevex.android.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valrevex.android.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.utilities.UIUtils;

/**
 * Base of the screens that list the pages of a study aid: a toolbar titled with the "TITLE" extra
 * above the content_fragment container, where the subclass puts its index fragment. The fragment
 * returns the chosen page as "SELECTED_INDEX" and goes back.
 */
public abstract class BaseIndexActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pin_study_aid);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String title = getIntent().getStringExtra("TITLE");
        UIUtils.configureActionBar(this, title != null ? title : "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in_slow, R.anim.slide_out_right_no_fade);
    }
}
