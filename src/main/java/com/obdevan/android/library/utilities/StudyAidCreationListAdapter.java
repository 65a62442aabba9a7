/*
 * A list adapter that extends ResourceListAdapter, reusing its row filling and adding an overflow
 * popup menu to each row. The menu items come from one of three caller-supplied lists, chosen per
 * listing. Choosing an item is passed to the calling fragment as the listing plus the chosen menu
 * item id.
 */
package com.obdevan.android.library.utilities;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.interfaces.StudyAidOverflowMenuItemClickListener;
import com.obdevan.android.library.model.StudyAidListing;

import java.util.ArrayList;

public class StudyAidCreationListAdapter extends ResourceListAdapter {
  private ArrayList<OverflowMenuItem> menuItemsForOwnStudyAids;
  private ArrayList<OverflowMenuItem> menuItemsForPinnedStudyAids;
  private ArrayList<OverflowMenuItem> menuItemsForOfflineStudyAids;
  private StudyAidOverflowMenuItemClickListener menuItemClickListener;
  private String currentUserName;

  /**
   * currentUserName is compared with each listing's author name to decide which menu a row gets.
   */
  public StudyAidCreationListAdapter(Context context, int layoutResourceId, ArrayList<StudyAidListing> studyAidListings, ArrayList<OverflowMenuItem> menuItemsForOwnStudyAids, ArrayList<OverflowMenuItem> menuItemsForPinnedStudyAids, ArrayList<OverflowMenuItem> menuItemsForOfflineStudyAids, Fragment callingFragment, String currentUserName) {
    super(context, layoutResourceId, studyAidListings);

    this.menuItemsForOwnStudyAids = menuItemsForOwnStudyAids;
    this.menuItemsForPinnedStudyAids = menuItemsForPinnedStudyAids;
    this.menuItemsForOfflineStudyAids = menuItemsForOfflineStudyAids;
    this.currentUserName = currentUserName;

    // The listener is taken from the fragment, so the fragment must implement
    // StudyAidOverflowMenuItemClickListener; otherwise construction fails with a ObdeVanException.
    try {
      menuItemClickListener = (StudyAidOverflowMenuItemClickListener) callingFragment;
    } catch (ClassCastException e) {
      throw new ObdeVanException("Calling Fragment must implement IStudyAidOverflowMenuListener");
    }
  }

  @Override
  protected void populateRow(View itemView, StudyAidListing studyAidListing) {
    // The base class fills the row first; the layout must contain R.id.iv_overflow, which is
    // dereferenced directly.
    super.populateRow(itemView, studyAidListing);

    ImageView overFlowImageView = (ImageView) itemView.findViewById(R.id.iv_overflow);

    // The popup is built each time a row is populated and is captured by the click listener, which
    // only shows it.
    final PopupMenu overflowMenu = getOverflowMenu(overFlowImageView, studyAidListing);

    overFlowImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        overflowMenu.show();
      }
    });
  }

  /**
   * Chooses the menu list: a listing with id 0 uses the offline items; otherwise one whose author
   * name equals currentUserName uses the own items; anything else keeps the pinned items. For
   * example, id 42 by another author gets menuItemsForPinnedStudyAids.
   */
  private PopupMenu getOverflowMenu(final View anchorView, final StudyAidListing studyAidListing) {
    final PopupMenu overflowMenu = new PopupMenu(getContext(), anchorView);

    ArrayList<OverflowMenuItem> menuItems = menuItemsForPinnedStudyAids;

    if (studyAidListing.getId() == 0) {
      //If the listing has no ID it's an offline study aid
      menuItems = menuItemsForOfflineStudyAids;
    } else {
      //Check if the user invoking this method is the author of the study aid
      if (studyAidListing.getAuthorName().equals(currentUserName)) {
        menuItems = menuItemsForOwnStudyAids;
      }
    }

    for (OverflowMenuItem menuItem : menuItems) {
      // Items are added with Menu.NONE order, so they appear in list order, and each item's id is
      // its getMenuItemId value.
      overflowMenu.getMenu().add(Menu.NONE, menuItem.getMenuItemId(), Menu.NONE, menuItem.getTitleResourceId());
      overflowMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
          menuItemClickListener.onMenuItemClick(studyAidListing, item.getItemId());
          // Returning true marks the click as handled once it has been passed to the fragment.
          return true;
        }
      });
    }

    return overflowMenu;
  }
}
