/*
 * Hosts the group discovery screen: it sets the toolbar as the action bar, places
 * DiscoverGroupsFragment in the content container, and records a screen view on each resume. The
 * toolbar's home button and back both finish the activity with the same exit animation.
 */
package com.valrevex.android.groups;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valrevex.android.R;
import com.obdevan.android.library.common.BaseActivity;

public class DiscoverGroupsActivity extends BaseActivity {

  private static final String FRAGMENT_TAG = DiscoverGroupsFragment.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_discover_groups);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    addFragment();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, so returning to this screen from another one is counted again.
    trackScreen("Discover Groups Screen");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    int id = item.getItemId();
    switch (id) {
      // The toolbar's up arrow goes through onBackPressed, so it closes the screen with the same
      // animation.
      case android.R.id.home: {
        onBackPressed();
        result = true;
        break;
      }
      default:
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  protected void addFragment() {
    Fragment fragment = DiscoverGroupsFragment.newInstance();
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // replace with a tag, rather than add, leaves the container holding one discovery fragment
    // each time onCreate runs.
    fragmentTransaction.replace(R.id.content_fragment, fragment, FRAGMENT_TAG);
    fragmentTransaction.commit();
  }

  @Override
  public void onBackPressed() {
    // Finishes directly instead of calling super, so back always closes the activity rather than
    // popping a fragment back stack.
    finish();
    overridePendingTransition(R.anim.fade_in_slow, R.anim.slide_out_right_no_fade);
  }
}
