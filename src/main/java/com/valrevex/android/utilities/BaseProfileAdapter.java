/*
 * Shared base for list adapters that show one profile per row. getView inflates the profile layout
 * and hands the row and its item to populateRow, which fills in the avatar and username. It then
 * shows or hides the confirm, delete, add-friend and message controls. Subclasses supply item
 * lookup, the avatar URL, the username and the confirm and delete switches; the other hooks
 * default to hidden controls and clicks that do nothing. The context, item list and
 * avatar-download flag are set at construction and read through protected getters.
 */
package com.valrevex.android.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevex.android.R;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.views.FetchableImageView;

import java.util.ArrayList;

/**
 * Generalized reusable list adapter for displaying user profile information. It also allows for displaying
 * a user's avatar next to their name and also allows for displaying multiple instances of standard buttons
 * below a user's profile information in the event of friendships or invites of various types are
 * to be handled here.
 *
 * @param <TProfileItem> The profile information object type.
 */
public abstract class BaseProfileAdapter<TProfileItem> extends BaseAdapter {

    private Context context;
    /**
     * The list is held by reference, not copied, and getCount reads its size on each call, so it
     * must not be null.
     */
    private ArrayList<TProfileItem> items;
    /**
     * Passed unchanged to the avatar helper for every row.
     */
    private boolean imageDownloadAllowed;
    private int layoutResourceId;

    /**
     * The only constructor that subclasses need to call.
     *
     * @param context The context.
     * @param invites The list of user profile items to be displayed.
     * @param imageDownloadAllowed Whether avatar images may be downloaded
     */
    public BaseProfileAdapter(Context context, ArrayList<TProfileItem> invites, boolean imageDownloadAllowed) {

        this.context = context;
        this.items = invites;
        this.imageDownloadAllowed = imageDownloadAllowed;

        // Fixed here to the shared profile row; a subclass changes it by overriding
        // getLayoutResourceId, which getView calls for each row.
        this.layoutResourceId = R.layout.list_item_profile;
    }

    /**
     * Replaces only the reference and does not call notifyDataSetChanged, so the list shows the
     * new items only after the caller triggers a refresh.
     */
    public void setItems(ArrayList<TProfileItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused, so each row's state
        // comes only from populateRow and no visibility or listener from another position carries
        // over.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View row = inflater.inflate(getLayoutResourceId(), null);
        TProfileItem item = getItem(position);
        populateRow(row, item);
        return row;
    }

    protected Context getContext() {

        return context;
    }

    protected int getLayoutResourceId() {

        return layoutResourceId;
    }

    protected ArrayList<TProfileItem> getItems() {

        return items;
    }

    protected boolean isImageDownloadAllowed() {

        return imageDownloadAllowed;
    }

    /**
     * Left abstract so each subclass decides how a position maps to an item; getView relies on it
     * to pass the right item to populateRow.
     */
    @Override
    public abstract TProfileItem getItem(int position);

    protected void populateRow(View row, final TProfileItem item) {

        // Set the standard profile information

        row.setBackgroundResource(getBackgroundDrawableResourceId());

        FetchableImageView avatarImageView = (FetchableImageView) row.findViewById(R.id.profile_list_item_avatar_image_view);
        ProgressBar avatarProgressBar = (ProgressBar) row.findViewById(R.id.profile_list_item_avatar_progress_bar);
        // The avatar URL and the download flag are handed to the shared helper along with the
        // progress bar that sits beside the image.
        UIUtils.populateAvatarImageView(getContext(), avatarImageView, avatarProgressBar, isImageDownloadAllowed(), getAvatarUrl(item));

        TextView usernameTextView = (TextView) row.findViewById(R.id.profile_list_item_username_text_view);
        String username = getUsername(item);
        usernameTextView.setText(username);

        // Set the appropriate button items

        final ViewGroup inviteButtonLayout = (ViewGroup) row.findViewById(R.id.profile_list_item_invite_button_layout);

        // The whole button area is shown if any one of the four hooks asks for a control. The
        // confirm and delete switches take no item, so they apply to every row alike, while
        // add-friend and the message are decided per item. For example, with confirm true and
        // delete false, the layout is visible, confirm is shown, delete is GONE, and the other two
        // follow the item.
        if (includeConfirmButton() || includeDeleteButton() || includeAddFriendButton(item) || includeMessageTextView(item)) {

            inviteButtonLayout.setVisibility(View.VISIBLE);

            // Display the confirm invite button (if needed)
            Button confirmButton = (Button) row.findViewById(R.id.profile_list_item_confirm_invite_button);

            if (includeConfirmButton()) {

                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The listener captures this row's item, so the hook receives the profile
                        // that was bound when the row was built.
                        onConfirmButtonClick(item);
                    }
                });
            }
            else {

                confirmButton.setVisibility(View.GONE);
            }

            // Display the delete invite button (if needed)
            Button deleteButton = (Button) row.findViewById(R.id.profile_list_item_delete_invite_button);

            if (includeDeleteButton()) {

                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        onDeleteButtonClick(item);
                    }
                });
            }
            else {

                deleteButton.setVisibility(View.GONE);
            }

            // Display the add friend button (if needed)
            Button addFriendButton = (Button) row.findViewById(R.id.profle_list_item_add_friend_button);

            if (includeAddFriendButton(item)) {

                addFriendButton.setVisibility(View.VISIBLE);
                addFriendButton.setVisibility(View.VISIBLE);
                addFriendButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        onAddFriendButtonClick(item);
                    }
                });
            }
            else {

                addFriendButton.setVisibility(View.GONE);
            }

            // Display the invite message (if needed)
            final TextView inviteMessageTextView = (TextView) row.findViewById(R.id.profile_list_item_invite_message_text_view);

            if (includeMessageTextView(item)) {

                // Only reached when includeMessageTextView is true, so a subclass that enables the
                // message must also override getInviteMessageResourceId; the default 0 is passed
                // to setText as a resource id.
                inviteMessageTextView.setText(getInviteMessageResourceId(item));
                inviteMessageTextView.setVisibility(View.VISIBLE);
            }
            else {

                inviteMessageTextView.setVisibility(View.GONE);
            }
        }
        else {

            // GONE rather than INVISIBLE, so rows with no controls take no space for them.
            inviteButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Overridable per subclass; populateRow applies it as the background of every row.
     */
    protected int getBackgroundDrawableResourceId() {

        return R.drawable.list_item_profile_selector;
    }

    protected abstract String getAvatarUrl(TProfileItem item);

    protected abstract boolean includeConfirmButton();

    protected abstract boolean includeDeleteButton();

    protected abstract String getUsername(TProfileItem item);

    /**
     * Defaults to hidden; overriding it together with onAddFriendButtonClick enables the per-item
     * button.
     */
    protected boolean includeAddFriendButton(TProfileItem item) {
        return false;
    }

    protected boolean includeMessageTextView(TProfileItem item) {
        return false;
    }

    protected int getInviteMessageResourceId(TProfileItem item) {
        return 0;
    }

    /**
     * Click hooks default to doing nothing, and each runs only for a button that its include hook
     * made visible and wired up.
     */
    protected void onConfirmButtonClick(TProfileItem item) { }

    protected void onDeleteButtonClick(TProfileItem item) { }

    protected void onAddFriendButtonClick(TProfileItem item) { }
}
