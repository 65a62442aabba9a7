/*
 * Adapts a list of group invites for an AdapterView. getView inflates a new row for each position,
 * and populateRow fills it with a circular logo loaded by Picasso, the group name with a
 * long-press toast, and confirm and delete buttons. The logo falls back to the bundled group
 * avatar when loading fails or downloads are off. Button presses go to the
 * GroupInviteButtonClickListener given at construction, and delete asks for confirmation first.
 */
package com.valrevex.android.groups;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevex.android.R;
import com.obdevan.android.library.model.groups.GroupInvite;
import com.obdevan.android.library.utilities.CircleTransform;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.views.FetchableImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GroupInviteAdapter extends BaseAdapter {

  private Context context;
  private int layoutResourceId;

  /**
   * May be null, in which case getCount reports 0 rows.
   */
  private ArrayList<GroupInvite> invites;
  /**
   * When false, no network request is made and the bundled group avatar is shown instead.
   */
  private boolean imageDownloadAllowed;
  private GroupInviteButtonClickListener buttonClickListener;

  public GroupInviteAdapter(Context context, ArrayList<GroupInvite> groups,
      boolean imageDownloadAllowed, GroupInviteButtonClickListener buttonClickListener) {
    this.context = context;
    this.layoutResourceId = R.layout.list_item_group_invite;
    this.invites = groups;
    this.imageDownloadAllowed = imageDownloadAllowed;
    this.buttonClickListener = buttonClickListener;
  }

  @Override
  public GroupInvite getItem(int position) {
    return invites.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Row ids are the invite ids.
    return invites.get(position).getId();
  }

  @Override
  public int getCount() {
    return invites != null ? invites.size() : 0;
  }

  /**
   * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
   */
  public void setInvites(ArrayList<GroupInvite> invites) {
    this.invites = invites;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // convertView is not reused, so every call inflates and fills a fresh row.
    View row = inflater.inflate(layoutResourceId, null);

    final GroupInvite invite = invites.get(position);
    populateRow(row, invite);

    return row;
  }

  /**
   * Protected, like onConfirmButtonClick and onDeleteButtonClick, so a subclass can override how a
   * row is filled or what the buttons do.
   */
  protected void populateRow(View row, final GroupInvite invite) {

    final FetchableImageView logoImageView = (FetchableImageView) row
        .findViewById(R.id.group_invite_logo_image_view);
    final ProgressBar logoProgressBar = (ProgressBar) row.findViewById(R.id.group_invite_logo_progress_bar);

    // Fetch and render the logo for this group
    if (imageDownloadAllowed) {
      // The progress bar stays until Picasso reports success or failure. Either way it is then
      // hidden and the image view shown.
      Picasso
          .with(context).load(invite.getGroup().getLogo().getUrl()).transform(new CircleTransform())
          .into(logoImageView, new Callback() {
            @Override
            public void onSuccess() {
              logoProgressBar.setVisibility(View.GONE);
              logoImageView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onError() {
              logoProgressBar.setVisibility(View.GONE);
              // After a failed download, the bundled avatar is loaded with the same circle crop.
              Picasso.with(context).load(R.drawable.avatar_group).transform(new CircleTransform())
                  .into(logoImageView);
              logoImageView.setVisibility(View.VISIBLE);
            }
          });
    } else {
      logoProgressBar.setVisibility(View.GONE);
      Picasso.with(context).load(R.drawable.avatar_group).transform(new CircleTransform()).into(logoImageView);
      logoImageView.setVisibility(View.VISIBLE);
    }

    // Setup the group name text view
    TextView groupNameTextView = (TextView) row
        .findViewById(R.id.group_invite_name_text_view);
    // Captured for the long-press handler, which shows the name in a short toast.
    final String name = invite.getGroup().getName();
    groupNameTextView.setText(name);
    groupNameTextView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        DialogHelper.showShortToast(context, name);
        return true;
      }
    });

    // Setup the confirm button
    Button confirmButton = (Button) row.findViewById(R.id.group_invite_confirm_button);
    confirmButton.setVisibility(View.VISIBLE);
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Confirm goes straight to the listener, with no dialog.
        onConfirmButtonClick(invite);
      }
    });

    // Setup the delete button
    Button deleteButton = (Button) row.findViewById(R.id.group_invite_delete_button);
    deleteButton.setVisibility(View.VISIBLE);
    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onDeleteButtonClick(invite);
      }
    });

  }

  protected Context getContext() {
    return context;
  }

  protected GroupInviteButtonClickListener getButtonClickListener() {
    return buttonClickListener;
  }

  protected void onConfirmButtonClick(GroupInvite invite) {
    getButtonClickListener().onConfirmInvite(invite);
  }

  protected void onDeleteButtonClick(final GroupInvite invite) {
    // Delete asks first. The listener's onDeleteInvite runs only on Yes, and No just cancels the
    // dialog.
    DialogHelper.showDialogWithOptions(getContext(), R.string.groups_confirm_delete_invite_dialog_title,
        R.string.groups_confirm_delete_invite_dialog_message, R.string.yes, R.string.no,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            getButtonClickListener().onDeleteInvite(invite);
          }
        }, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });
  }

}
