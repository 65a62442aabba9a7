/*
 * Screen for writing a group discussion, either a new one or an edit of a StatusUpdate passed in
 * the arguments. The user enters a title and body and may attach an image, a poll and a resource;
 * each add button starts another activity for a result, and onActivityResult fills the matching
 * preview and shows its layout, while each remove button only hides that layout. The visibility of
 * the three attachment layouts is the state buildDiscussion reads: visible means send the
 * attachment, hidden means drop it or mark the existing one removed. post validates the text,
 * builds a request StatusUpdate and hands it back to the host activity as its result, then
 * finishes it. Arguments must come from newInstance, and view fields are usable only between
 * onCreateView and onDestroyView.
 */
package com.valrevex.android.groups;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valrevex.android.R;
import com.valrevex.android.activities.AddResourceActivity;
import com.valrevex.android.groups.poll.CreatePollActivity;
import com.valrevex.android.views.attachment.PollView;
import com.valrevex.android.views.attachment.ResourceView;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.common.Constants;
import com.obdevan.android.library.fragments.BaseFragment;
import com.obdevan.android.library.media.MediaGalleryActivity;
import com.obdevan.android.library.model.Media;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.activityfeed.AttachedPoll;
import com.obdevan.android.library.model.activityfeed.AttachedResource;
import com.obdevan.android.library.model.activityfeed.PollChoice;
import com.obdevan.android.library.model.activityfeed.StatusUpdate;
import com.obdevan.android.library.model.request.groups.PollAttributes;
import com.obdevan.android.library.model.request.groups.PollChoicesAttributes;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CreateDiscussionFragment extends BaseFragment
{
  @BindView(R.id.create_edit_group_discussion_title_text_view)
  TextView titleTextView;
  @BindView(R.id.create_edit_group_discussion_body_text_view)
  TextView bodyTexView;
  @BindView(R.id.create_edit_group_discussion_title_validation_error_text_view)
  TextView titleValidationTextView;
  @BindView(R.id.create_edit_group_discussion_body_validation_error_text_view)
  TextView bodyValidationTextView;
  @BindView(R.id.create_edit_group_discussion_attached_image_view)
  ImageView attachedImageView;
  @BindView(R.id.create_edit_group_discussion_attached_poll_view)
  PollView attachedPollView;
  @BindView(R.id.create_edit_group_discussion_attached_resource_view)
  ResourceView attachedResourceView;
  @BindView(R.id.create_edit_group_discussion_attached_image_layout)
  FrameLayout attachedImageLayout;
  @BindView(R.id.create_edit_group_discussion_attached_poll_layout)
  FrameLayout attachedPollLayout;
  @BindView(R.id.create_edit_group_discussion_attached_resource_layout)
  FrameLayout attachedResourceLayout;


  /**
   * The discussion being edited, or null when creating one; it decides between post and update and
   * whether removed attachments must be marked.
   */
  private StatusUpdate statusUpdate;
  /**
   * Poll currently attached, set from an existing discussion or from CreatePollActivity's result;
   * buildDiscussion reads its choices, active flag and end date.
   */
  private AttachedPoll attachedPoll;
  private int groupId;
  /**
   * Image id to send; starts at 0, becomes the first attached image's id when editing, and is
   * replaced by any media picked later.
   */
  private int mediaId;


  Unbinder unbinder;

  /**
   * Only hides the layout; mediaId is kept, but buildDiscussion sends 0 while the layout is
   * hidden.
   */
  @OnClick(R.id.create_edit_group_discussion_remove_image_btn)
  void removeImage() {
    attachedImageLayout.setVisibility(View.GONE);
  }

  /**
   * attachedPoll is kept; the hidden layout alone makes buildDiscussion drop the poll or mark the
   * existing one for destruction.
   */
  @OnClick(R.id.create_edit_group_discussion_remove_poll_btn)
  void removePoll() {
    attachedPollLayout.setVisibility(View.GONE);
  }

  @OnClick(R.id.create_edit_group_discussion_remove_resource_btn)
  void removeResource() { attachedResourceLayout.setVisibility(View.GONE); }

  @OnClick(R.id.create_edit_group_discussion_attach_image_button)
  void addImage() {
    launchImageIntent();
  }

  @OnClick(R.id.create_edit_group_discussion_attach_poll_button)
  void addPoll() {
    launchAddPollActivity();
  }

  @OnClick(R.id.create_edit_group_discussion_attach_resource_button)
  void addResource() {
    launchAddResourceActivity();
  }

  /**
   * Nothing is sent while validation fails. The local request object shadows the field, so
   * this.statusUpdate here is the original discussion, whose presence picks update over post.
   */
  @OnClick(R.id.create_edit_group_discussion_post_discussion_button)
  void post() {
    boolean valid = validate();
    if (valid) {
      com.obdevan.android.library.model.request.groups.StatusUpdate statusUpdate = buildDiscussion();
      if (this.statusUpdate == null) {
        postDiscussion(statusUpdate);
      } else {
        updateDiscussion(statusUpdate);
      }
    }
  }

  /**
   * Both fields are checked on every call even after the first fails, so both errors can show at
   * once. For example, an empty title with body "hi" shows the title error, hides the body error
   * and returns false.
   */
  private boolean validate() {
    boolean isValid = true;

    if (TextUtils.isEmpty(titleTextView.getText())) {
      titleValidationTextView.setVisibility(View.VISIBLE);
      isValid = false;
    } else {
      titleValidationTextView.setVisibility(View.GONE);
    }

    if (TextUtils.isEmpty(bodyTexView.getText())) {
      bodyValidationTextView.setVisibility(View.VISIBLE);
      isValid = false;
    } else {
      bodyValidationTextView.setVisibility(View.GONE);
    }

    return isValid;
  }

  @OnClick(R.id.attached_poll_view_layout)
  void editPoll() {
    // The current poll goes out under "POLL" so CreatePollActivity can prefill it; its result
    // comes back under this request code.
    int requestCode = Constants.ACTIVITY_REQUEST_CODE_EDIT_POLL;
    Intent intent = new Intent(getContext(), CreatePollActivity.class);
    intent.putExtra("POLL", this.attachedPoll);
    startActivityForResult(intent, requestCode);
  }


  /**
   * Passing a null statusUpdate opens the screen for a new discussion; groupId is returned with
   * the result.
   */
  public static CreateDiscussionFragment newInstance(StatusUpdate statusUpdate, int groupId) {
    CreateDiscussionFragment fragment = new CreateDiscussionFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("STATUS_UPDATE", statusUpdate);
    bundle.putInt("GROUP_ID", groupId);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reads the arguments set by newInstance; onCreate runs before onCreateView, so statusUpdate
    // is ready when the views are populated.
    groupId = getArguments().getInt("GROUP_ID");
    statusUpdate = getArguments().getParcelable("STATUS_UPDATE");
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(getView(), InputMethodManager.SHOW_IMPLICIT);

    // 0 means no image; only the first attached image of an edited discussion is taken.
    mediaId = 0;

    if (statusUpdate != null && statusUpdate.getAttachedImages() != null
        && statusUpdate.getAttachedImages().size() > 0){
      mediaId = statusUpdate.getAttachedImages().get(0).getId();
    }


  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // After this the bound view fields are null, so no view may be touched until onCreateView
    // binds them again.
    unbinder.unbind();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(getLayoutResourceId(), container, false);
    unbinder = ButterKnife.bind(this, rootView);

    // Only edits are prefilled; a new discussion starts with empty fields and hidden attachment
    // layouts.
    if (this.statusUpdate != null) {
      populateViews();
    }
    return rootView;
  }

  /**
   * Copies the original's text and shows its first image, its poll and its first resource. It
   * calls size on the image and resource lists, so both must be non-null.
   */
  private void populateViews() {
    titleTextView.setText(statusUpdate.getTitle());
    bodyTexView.setText(statusUpdate.getBody());

    if (statusUpdate.getAttachedImages().size() > 0) {
      initAttachedImageView(statusUpdate.getAttachedImages().get(0).getImage().getUrl());
    }
    if (statusUpdate.getAttachedPoll() != null) {
      initAttachedPollView(statusUpdate.getAttachedPoll());
    }
    if (statusUpdate.getAttachedResources().size() > 0) {
      initAttachedResourceView(statusUpdate.getAttachedResources().get(0));
    }

  }

  @Override
  public BaseActivity getParentActivity() {
    return (BaseActivity) getActivity();
  }

  /**
   * The request code lets onActivityResult tell this result apart from the edit-poll result,
   * although both are handled alike.
   */
  private void launchAddPollActivity() {
    int requestCode = Constants.ACTIVITY_REQUEST_CODE_ADD_POLL;
    Intent intent = new Intent(getContext(), CreatePollActivity.class);
    startActivityForResult(intent, requestCode);
  }

  private void launchAddResourceActivity() {
    int requestCode = Constants.ACTIVITY_REQUEST_CODE_ADD_RESOURCE;
    Intent intent = new Intent(getContext(), AddResourceActivity.class);
    startActivityForResult(intent, requestCode);
  }

  /**
   * The literal 1111 is the request code matched by the media case in onActivityResult; the two
   * extras limit the gallery to images.
   */
  public void launchImageIntent() {
    Intent imageIntent = new Intent(getActivity(), MediaGalleryActivity.class);
    imageIntent.putExtra("INTENT_EXTRA_MIME_TYPES", "image");
    imageIntent.putExtra("INTENT_EXTRA_MEDIA_MIME_TYPES", "image/*");
    startActivityForResult(imageIntent, 1111);
    getActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
  }

  @Override
  @SuppressLint("all")
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result other than a cancel is handled, so data is expected to be present for each listed
    // request code.
    if (resultCode != Activity.RESULT_CANCELED) {
      switch (requestCode) {
        case Constants.ACTIVITY_REQUEST_CODE_ADD_POLL: {
          this.attachedPoll = data.getParcelableExtra("POLL");
          initAttachedPollView(this.attachedPoll);
          break;
        }
        case Constants.ACTIVITY_REQUEST_CODE_EDIT_POLL: {
          this.attachedPoll = data.getParcelableExtra("POLL");
          initAttachedPollView(this.attachedPoll);
          break;
        }

        case 1111: {
          // A null media result changes nothing; otherwise the id is recorded even for a PDF,
          // which gets no preview, and it is sent only while the image layout is visible.
          Media data1 = (Media) data.getParcelableExtra("media");

          // PDFs are not previewed as an image
          if (data1 != null && !"pdf_media".equals(data1.type))
            loadBitmap(data1, -1);

          if (data1 != null)
            mediaId = data1.id;


          break;
        }

        case Constants.ACTIVITY_REQUEST_CODE_ADD_RESOURCE: {
          StudyAidListing studyAidListing = data.getParcelableExtra("STUDY_AID_LISTING_OBJECT");
          initAttachedResourceView(studyAidListing);
          break;
        }
      }
    }
  }

  /**
   * Used for an existing discussion's image URL; the layout is shown before loading and re-laid
   * out so the preview can size to the image.
   */
  private void initAttachedImageView(String url) {
    attachedImageLayout.setVisibility(View.VISIBLE);
    Picasso.with(getContext()).load(url).into(attachedImageView);
    attachedImageView.requestLayout();
  }



  /**
   * Overload for a resource chosen in AddResourceActivity; both overloads store the id that
   * buildDiscussion reads back through getStudyAidId.
   */
  private void initAttachedResourceView(StudyAidListing studyAidListing) {
    attachedResourceView.setStudyAidId(studyAidListing.getId());
    attachedResourceView.getTitleTextView().setText(studyAidListing.getTitle());
    attachedResourceView.getAuthorTextView().setText(studyAidListing.getAuthorName());
    String clazz = studyAidListing.getClazz();
    attachedResourceView.getCreatedByTextView().setText(String.format(getString(R.string.created_by), StudyAidListing.getTypeString(getContext(), clazz)));
    attachedResourceView.getResourceTypeImageView().setImageDrawable(StudyAidListing.getTypeIcon(getContext(), clazz));
    attachedResourceLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Overload for a resource already on the discussion being edited; the title comes from
   * getSafeTitle instead of a plain getter.
   */
  private void initAttachedResourceView(AttachedResource attachedResource) {
    attachedResourceView.setStudyAidId(attachedResource.getId());
    attachedResourceView.getTitleTextView().setText(attachedResource.getSafeTitle(getActivity()));
    attachedResourceView.getAuthorTextView().setText(attachedResource.getAuthorName());
    String clazz = attachedResource.getClazz();
    attachedResourceView.getCreatedByTextView().setText(String.format(getString(R.string.created_by), StudyAidListing.getTypeString(getContext(), clazz)));
    attachedResourceView.getResourceTypeImageView().setImageDrawable(StudyAidListing.getTypeIcon(getContext(), clazz));
    attachedResourceLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Also stores the poll in the field, so a poll shown from an existing discussion is the one
   * buildDiscussion later sends.
   */
  private void initAttachedPollView(AttachedPoll attachedPoll) {
    this.attachedPoll = attachedPoll;
    attachedPollView.getTitleTextView().setText(attachedPoll.getDescription());
    attachedPollLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Loads media.url into the preview and shows the image layout, which makes buildDiscussion send
   * mediaId.
   */
  public void loadBitmap(Media media, int height) {
    Picasso.with(getContext()).load(media.url).into(this.attachedImageView);
    this.attachedImageLayout.setVisibility(View.VISIBLE);
  }

  @Override
  protected int getLayoutResourceId() {
    return R.layout.fragment_create_edit_discussion;
  }

  /**
   * Builds the request from the current fields, using each attachment layout's visibility to
   * decide what is sent.
   */
  com.obdevan.android.library.model.request.groups.StatusUpdate buildDiscussion() {
    com.obdevan.android.library.model.request.groups.StatusUpdate statusUpdate = new com.obdevan.android.library.model.request.groups.StatusUpdate();
    statusUpdate.setTitle(titleTextView.getText().toString());
    statusUpdate.setBody(bodyTexView.getText().toString());

    if (this.attachedPollLayout.getVisibility() == View.VISIBLE) {
      // Each choice's text and position are copied into a fresh attributes list, and choices are
      // sent in the poll's own order.
      ArrayList<PollChoicesAttributes> pollChoicesAttributes = new ArrayList<>();
      for (PollChoice pollChoice: this.attachedPoll.getPollChoices()) {
        PollChoicesAttributes x = new PollChoicesAttributes();
        x.setChoiceText(pollChoice.getChoiceText());
        x.setPosition(pollChoice.getPosition());
        pollChoicesAttributes.add(x);
      }
      PollAttributes pollAttributes = new PollAttributes();
      pollAttributes.setActive(this.attachedPoll.isActive()? 1: 0);
      populatePollRuntimeAttributes(pollAttributes, this.attachedPoll.getEndDate());
      // The description is read back from the poll view, which initAttachedPollView filled from
      // the poll's description.
      pollAttributes.setDescription(attachedPollView.getTitleTextView().getText().toString());
      pollAttributes.setPollChoicesAttributes(pollChoicesAttributes);
      statusUpdate.setPollAttributes(pollAttributes);
    } else {
      // The existing poll was removed, so mark it for deletion
      if (this.statusUpdate != null && this.statusUpdate.getAttachedPoll() != null) {
        AttachedPoll attachedPoll = this.statusUpdate.getAttachedPoll();
        PollAttributes pollAttributes = new PollAttributes();
        // Only the id, active flag and destroy flag are sent; no choices or runtime are included
        // for a poll being removed.
        pollAttributes.setId(String.valueOf(attachedPoll.getId()));
        pollAttributes.setActive(this.statusUpdate.getAttachedPoll().isActive()? 1: 0);
        pollAttributes.setDestroy("1");
        statusUpdate.setPollAttributes(pollAttributes);
      }
    }

    if (this.attachedResourceLayout.getVisibility() == View.VISIBLE) {
      statusUpdate.setAttachedResourceId(String.valueOf(attachedResourceView.getStudyAidId()));
    } else {
      // When an edited discussion had a resource and the layout is now hidden, the id is set to
      // null explicitly; a new discussion leaves it untouched.
      if(this.statusUpdate != null && !this.statusUpdate.getAttachedResources().isEmpty()) {
        statusUpdate.setAttachedResourceId(null);
      }
    }


    // For example, an edited discussion with image id 42 sends 42 if kept, 0 once its layout is
    // hidden, and 7 if media with id 7 was picked.
    if(this.attachedImageLayout.getVisibility() == View.VISIBLE)
    {
      statusUpdate.media_id = mediaId;
    }
    else
    {
      statusUpdate.media_id = 0;
    }


    return statusUpdate;
  }

  /**
   * Returns the new request to the host activity under "STATUS_UPDATE" with the group id, then
   * finishes it with an exit animation.
   */
  public void postDiscussion(com.obdevan.android.library.model.request.groups.StatusUpdate statusUpdate) {
    Intent returnIntent = new Intent();
    returnIntent.putExtra("STATUS_UPDATE", statusUpdate);
    returnIntent.putExtra("GROUP_ID", groupId);
    getParentActivity().setResult(Activity.RESULT_OK, returnIntent);
    getParentActivity().finish();
    getParentActivity().overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right_no_fade);
  }

  /**
   * The original goes under "STATUS_UPDATE" and the new request under "UPDATED STATUS UPDATE", so
   * the receiver has both the discussion to change and its new content.
   */
  public void updateDiscussion(com.obdevan.android.library.model.request.groups.StatusUpdate statusUpdate) {
    Intent returnIntent = new Intent();
    returnIntent.putExtra("STATUS_UPDATE", this.statusUpdate);
    returnIntent.putExtra("UPDATED STATUS UPDATE", statusUpdate);
    returnIntent.putExtra("GROUP_ID", groupId);
    getParentActivity().setResult(Activity.RESULT_OK, returnIntent);
    getParentActivity().finish();
    getParentActivity().overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right_no_fade);
  }

  @Override
  public Context getContext() {
    return super.getContext();
  }

  /**
   * Splits the end date into year, month and day strings using the default time zone. Calendar
   * months start at 0, so a month index of 2 is sent as "3".
   */
  private void populatePollRuntimeAttributes(PollAttributes pollAttributes, Date endDate) {
    Calendar endDateCalendar = Calendar.getInstance();
    endDateCalendar.setTime(endDate);

    pollAttributes.setRuntime1i(String.valueOf(endDateCalendar.get(Calendar.YEAR)));
    pollAttributes.setRuntime2i(String.valueOf(endDateCalendar.get(Calendar.MONTH) + 1));
    pollAttributes.setRuntime3i(String.valueOf(endDateCalendar.get(Calendar.DATE)));
  }
}
