/*
 * Abstract list adapter that inflates one row per folder and can attach an overflow popup menu to
 * it. getView casts the item and calls populateRow, which asks the subclass whether this folder
 * gets a menu and, if so, builds it through getOverflowMenu from the shared overflowMenuItems.
 * Subclasses supply the row layout, the overflow icon's view id, the per-folder menu choice and
 * the action for a clicked item.
 */
package com.obdevan.android.library.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;

import java.util.ArrayList;

public abstract class BaseFolderAdapter<TFolder> extends BaseAdapter {

    private Context context;
    private ArrayList<OverflowMenuItem> overflowMenuItems;
    private LayoutInflater inflater;

    /**
     * overflowMenuItems is read each time a menu is built, so it must not be null when any folder
     * uses the overflow menu.
     */
    public BaseFolderAdapter(Context context,  LayoutInflater inflater, ArrayList<OverflowMenuItem> overflowMenuItems) {
        this.context = context;
        this.inflater = inflater;
        this.overflowMenuItems = overflowMenuItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unchecked cast: the subclass's getItem must return TFolder instances, or the failure
        // appears later where the folder is used.
        TFolder folder = (TFolder) getItem(position);
        return populateRow(folder);
    }

    protected View populateRow(final TFolder folder) {
        // Inflates a new row on every call, with no parent, using the subclass's layout.
        final View listItem = inflater.inflate(getLayoutResourceId(), null);

        ImageView overFlowImageView = (ImageView) listItem.findViewById(getOverflowImageViewId());

        if (useOverflowMenu(folder)) {
            overFlowImageView.setVisibility(View.VISIBLE);
            // The menu is built when the row is created, so a click on the icon only shows it.
            final PopupMenu overflowMenu = getOverflowMenu(listItem, overFlowImageView, folder);

            overFlowImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overflowMenu.show();
                }
            });

        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without a menu
            // line up.
            overFlowImageView.setVisibility(View.INVISIBLE);
        }

        return listItem;
    }

    private PopupMenu getOverflowMenu(final View listItem, final View anchorView, final TFolder folder)
    {
        final PopupMenu overflowMenu = new PopupMenu(this.context, anchorView);
        // Every item is added with group and order Menu.NONE, so items appear in list order. The
        // listener is reset on each pass, and the last one set handles clicks for all items,
        // passing the folder, the clicked id and the row. An empty list gives an empty menu with
        // no listener.
        for (OverflowMenuItem menuItem : overflowMenuItems) {
            overflowMenu.getMenu().add(Menu.NONE, menuItem.getMenuItemId(), Menu.NONE,
                    menuItem.getTitleResourceId());
            overflowMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onOverflowMenuItemClick(folder, item.getItemId(), listItem);
                    return true;
                }
            });
        }
        return overflowMenu;
    }

    protected abstract int getLayoutResourceId();
    protected abstract int getOverflowImageViewId();

    /**
     * Receives the folder and row the menu was built for, and the id of the clicked menu item.
     */
    protected abstract void onOverflowMenuItemClick(TFolder folder, int menuItemId, View listItem);
    protected abstract boolean useOverflowMenu(TFolder folder);

}
