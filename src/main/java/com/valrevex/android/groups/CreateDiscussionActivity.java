/*
 * Hosts the screen for creating a new group discussion or editing an existing one. A status update
 * extra in the intent means editing, and its absence means creating. onCreate sets up the toolbar,
 * reads the extras, then adds the fragment that does the work, passing it the status update and
 * group id. The mode also picks the screen name tracked on each resume.
 */
package com.valrevex.android.groups;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valrevex.android.R;
import com.obdevan.android.library.common.BaseOverlayActivity;
import com.obdevan.android.library.model.activityfeed.StatusUpdate;
import com.obdevan.android.library.utilities.UIUtils;

public class CreateDiscussionActivity extends BaseOverlayActivity
{
   private static final String FRAGMENT_TAG = CreateDiscussionFragment.class.getSimpleName();

   private StatusUpdate statusUpdate;
   private int groupId;

   /**
    * Defaults to true, so an intent without a status update extra is treated as a new discussion.
    */
   private boolean creating = true;

   @Override protected void getParametersFromIntent(final Intent intent)
   {
      super.getParametersFromIntent(intent);

      if (intent.hasExtra("STATUS_UPDATE"))
      {
         statusUpdate = intent.getParcelableExtra("STATUS_UPDATE");
         creating = false;
      }
      // Falls back to 0 when the extra is missing.
      groupId = intent.getIntExtra("GROUP_ID", 0);
   }

   @Override public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      final Toolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      UIUtils.configureActionBar(this, "");

      getParametersFromIntent(getIntent());

      // On recreation the fragment manager restores the existing fragment, so adding it only on a
      // fresh start avoids a duplicate.
      if (savedInstanceState == null)
      {
         addFragment();
      }
   }

   @Override protected void onResume()
   {
      super.onResume();

      trackScreen(creating ? "Create Discussion" : "Edit Discussion");
   }

   protected void addFragment()
   {
      final Fragment fragment = CreateDiscussionFragment.newInstance(statusUpdate, groupId);

      final FragmentManager fragmentManager = getSupportFragmentManager();
      final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.replace(R.id.content_fragment, fragment, FRAGMENT_TAG);

      fragmentTransaction.commit();
   }

   @Override public boolean onOptionsItemSelected(final MenuItem item)
   {
      boolean handled;
      switch (item.getItemId())
      {
         case android.R.id.home:
            // Routes the toolbar home button through the back handler so both exits share the same
            // animation.
            onBackPressed();
            handled = true;
            break;
         default:
            handled = super.onOptionsItemSelected(item);
      }
      return handled;
   }

   @Override public void onBackPressed()
   {
      // Finishes directly instead of calling super, so the custom slide-out transition is applied
      // right after.
      finish();
      overridePendingTransition(R.anim.fade_in_slow, R.anim.slide_out_right_no_fade);
   }

   @Override protected int getLayoutResourceId()
   {
      return R.layout.activity_create_edit_discussion;
   }

}
