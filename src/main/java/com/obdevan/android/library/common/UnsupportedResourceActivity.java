/*
 * Shows a fixed notice for a study aid passed in the launch intent, with the study aid's formatted
 * title in the action bar, or the app name when the extra is absent. The icon and text are built
 * in code and added centered into the content container of a borrowed layout. Up and Back both
 * finish the screen with a slide-out animation.
 */
package com.obdevan.android.library.common;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.utilities.StudyAidHelper;
import com.obdevan.android.library.utilities.UIUtils;

/**
 * Opened for a study aid of a kind this app can't play ("STUDY_AID_OBJECT"): tells the user so,
 * under the study aid's title. The message is built in code inside activity_discover_groups'
 * container, as there is no layout of its own.
 */
public class UnsupportedResourceActivity extends BaseActivity {

    /**
     * A fixed English text rather than a string resource, so it is not translated.
     */
    private static final String UNSUPPORTED_MESSAGE = "This kind of resource can't be played here.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discover_groups);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        StudyAid studyAid = getIntent().getParcelableExtra("STUDY_AID_OBJECT");
        // Falls back to the app name when the intent has no "STUDY_AID_OBJECT" extra.
        String title = studyAid != null ? StudyAidHelper.formatTitle(this, studyAid.getTitle()) : getString(R.string.app_name);
        UIUtils.configureActionBar(this, title);

        // Converts 24 dp to pixels. At density 2.0 this is 48 px, and at 1.33 it is 31.92, which
        // the int cast truncates to 31.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);

        LinearLayout messageLayout = new LinearLayout(this);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        messageLayout.setPadding(padding, padding, padding, padding);

        ImageView iconView = new ImageView(this);
        iconView.setImageResource(R.drawable.icon_unsupported);
        messageLayout.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, padding, 0, 0);
        messageView.setText(UNSUPPORTED_MESSAGE);
        messageLayout.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The cast requires content_fragment in activity_discover_groups to be a FrameLayout; the
        // message is added to it as a centered child.
        FrameLayout container = (FrameLayout) findViewById(R.id.content_fragment);
        container.addView(messageLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, so coming back to this screen counts as another view.
        trackScreen("Unsupported Resource Screen");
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
        // Applied after super.onBackPressed so the slide-out animation belongs to the closing
        // transition.
        overridePendingTransition(R.anim.fade_in_slow, R.anim.slide_out_right_no_fade);
    }
}
