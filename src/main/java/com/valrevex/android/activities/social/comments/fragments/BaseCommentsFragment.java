/*
 * Shows a paged comment thread inside a CommentsOverlayActivity, lets the user post comments and
 * delete their own, and keeps like counts in the rows current. Subclasses supply the network work
 * through requestMore, deleteComment, afterCommentValidated and getCommentAdapter. They report
 * back through onCommentsLoaded, onLoadCommentsFailed, onCommentSuccessful and
 * onDeleteCommentSuccessful. The shared state is nextPageUrl: while it is null the next loaded
 * page replaces the list, otherwise the page is put in front of the rows already held. Each page
 * is reversed before it is added, and the scroll view jumps to the bottom after the first load or
 * a successful post.
 */
package com.valrevex.android.activities.social.comments.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.activities.social.comments.CommentsOverlayActivity;
import com.valrevex.android.activities.social.comments.adapters.BaseCommentAdapter;
import com.valrevex.android.views.social.LikeView;
import com.valrevex.android.views.social.OnLikeToggleListener;
import com.obdevan.android.library.fragments.RefreshableFragment;
import com.obdevan.android.library.model.activityfeed.Comment;
import com.obdevan.android.library.utilities.DeviceHelper;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.OverflowMenuItem;
import com.obdevan.android.library.utilities.UIUtils;

import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseCommentsFragment<TCommentAdapter extends BaseCommentAdapter> extends RefreshableFragment implements ProfileClickListener, OnLikeToggleListener, LikeCountClickListener, AdapterView.OnItemLongClickListener
{
    /**
     * Set in onAttach. Used for hiding and showing the keyboard, dialogs, profile requests and the
     * status update id.
     */
    private CommentsOverlayActivity parentActivity;

    private ScrollView scrollView;

    private ProgressBar progressBar;
    private TextView loadMoreTextView;
    private ListView commentsListView;
    private TextView messageTextView;

    private EditText commentEditText;
    private Button commentButton;

    /**
     * Raised when the view is created and after a successful post. It is consumed and cleared by
     * the delayed scroll that runs after the next list layout.
     */
    private boolean scrollToBottom = false;

    /**
     * Holds the single Delete entry built in onCreateView. A long press on one of the user's own
     * comments shows every entry in this list.
     */
    private ArrayList<OverflowMenuItem> overflowMenuItemsForYourComments;
    private ArrayList<OverflowMenuItem> overflowMenuItemsForOtherComments;

    /**
     * Menu item id given to the Delete entry in the long-press popup.
     */
    private final int DELETE_OVERFLOW_MENU_ITEM_ID = 1;

    /**
     * Paging link returned with the last loaded page. onRefreshRequested clears it so that the
     * next result counts as a fresh load.
     */
    private String nextPageUrl;

    /**
     * Comments currently shown, held in display order. Long-press and like handling look comments
     * up here by id. It stays null until the first non-empty page arrives.
     */
    private ArrayList<Comment> allComments;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Fails at attach time, so later calls to getParentActivity can rely on the cast.
        if (!(activity instanceof CommentsOverlayActivity))
        {
            throw new ClassCastException(String.format("The parent activity does not extend %s.", CommentsOverlayActivity.class.getSimpleName()));
        }

        parentActivity = (CommentsOverlayActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        scrollView = (ScrollView) rootView.findViewById(R.id.comments_fragment_scroll_view);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener()
                {
                    @Override
                    public void onScrollChanged()
                    {
                        // Swipe-to-refresh works only at the very top. A pull while scrolled down
                        // therefore scrolls the view instead of starting a reload.
                        getSwipeRefreshLayout().setEnabled(scrollView.getScrollY() == 0);
                    }
                });

        progressBar = (ProgressBar) rootView.findViewById(R.id.comments_fragment_progress_bar);

        loadMoreTextView = (TextView) rootView.findViewById(R.id.comments_fragment_load_more_text_view);
        loadMoreTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A null or empty link means no older page is known, so the tap does nothing.
                if (!TextUtils.isEmpty(nextPageUrl))
                    requestMore(nextPageUrl);
            }
        });

        commentsListView = (ListView) rootView.findViewById(R.id.comments_fragment_comments_list_view);

        messageTextView = (TextView) rootView.findViewById(R.id.comments_fragment_message_text_view);

        commentEditText = (EditText) rootView.findViewById(R.id.comments_fragment_comment_edit_text);
        commentEditText.setOnEditorActionListener(new CommentOnEditorActionListener());

        commentButton = (Button) rootView.findViewById(R.id.comments_fragment_post_comment_button);
        commentButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onPostCommentButtonClick();
            }
        });

        overflowMenuItemsForYourComments = new ArrayList<OverflowMenuItem>();
        overflowMenuItemsForYourComments.add(new OverflowMenuItem(DELETE_OVERFLOW_MENU_ITEM_ID, R.string.comments_menu_option_delete));

        // Makes the first loaded page scroll to the newest rows at the bottom.
        scrollToBottom = true;

        commentsListView.setOnItemLongClickListener(this);

        return rootView;
    }

    @Override
    public CommentsOverlayActivity getParentActivity()
    {
        return parentActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        Comment longPressedComment = null;

        // Matches the row id, cast to int, against comment ids. The adapter's item ids must
        // therefore be comment ids. With no match, no menu is shown.
        for (Comment comment : getAllComments())
        {
            if(comment.getId() == (int)id)
            {
                longPressedComment = comment;
                break;
            }
        }

        // Only the current user's own comments get the popup.
        if(longPressedComment != null && Globals.doesProfileIdEqualCurrentProfileId(longPressedComment.getUser().getProfileId()))
        {
            final int commentId = longPressedComment.getId();

            ImageView avatarImageView = (ImageView)view.findViewById(R.id.comment_list_item_avatar_image_view);

            PopupMenu menu = new PopupMenu(getContext(), avatarImageView);
            // Any entry clicked in this popup opens the delete confirmation for the captured
            // commentId.
            for (OverflowMenuItem menuItem : overflowMenuItemsForYourComments)
            {
                menu.getMenu().add(0, menuItem.getMenuItemId(), 0, menuItem.getTitleResourceId());

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem)
                    {
                        showDeleteCommentDialog(commentId);
                        return true;
                    }
                });
            }

            menu.show();
        }

        // Returns false, so the long press is reported as not consumed.
        return false;
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_comments;
    }

    @Override
    protected int getSwipeRefreshLayoutId()
    {
        return R.id.comments_fragment_swipe_refresh_layout;
    }

    @Override
    public void onRefreshRequested()
    {
        // Clearing the link makes onCommentsLoaded treat the next result as a fresh list rather
        // than an older page.
        nextPageUrl = null;
    }

    private void onPostCommentButtonClick()
    {
        // The button is disabled first so that repeated taps cannot send the same text twice. It
        // is re-enabled at once for empty text, and otherwise only when resetNewComment runs.
        commentButton.setEnabled(false);

        DeviceHelper.hideKeyboard(getParentActivity());

        String comment = commentEditText.getText().toString();

        if(!TextUtils.isEmpty(comment))
        {
            commentEditText.setEnabled(false);
            // The text box stays disabled while the subclass posts, until resetNewComment
            // re-enables it.
            afterCommentValidated(comment);
        }
        else
        {
            commentButton.setEnabled(true);
        }
    }

    public void onCommentSuccessful()
    {
        resetNewComment();

        // Makes the reload that follows scroll to the bottom of the list.
        scrollToBottom = true;

        onRefreshRequested();
    }

    public void onDeleteCommentSuccessful()
    {
        onRefreshRequested();
    }

    public void onCommentsLoaded(ArrayList<Comment> comments, String nextPageUrl)
    {
        // Read before overwriting: true when this result answers a first load or a refresh, and
        // false for a load-more page.
        boolean updateComments = this.nextPageUrl == null;
        this.nextPageUrl = nextPageUrl;

        cancelLoadingIndicators();

        progressBar.setVisibility(View.GONE);

        if (comments != null && comments.size() > 0)
        {
            // A fresh load drops the held list. A load-more page keeps it and prepends to it.
            allComments = updateComments ? null : allComments;

            commentsListView.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(View.GONE);

            // A page shorter than the page size means nothing older is left. With a page size of
            // 20, a 12-comment page hides the link, while a full 20-comment page shows it.
            loadMoreTextView.setVisibility(comments.size() < getPageSize() ? View.GONE : View.VISIBLE);

            // Reversing, then inserting at index 0, puts this page ahead of earlier rows. For
            // example, held [C, D] and page [B, A] become [A, B] and then [A, B, C, D].
            Collections.reverse(comments);

            if (allComments == null)
            {
                allComments = new ArrayList<Comment>(comments);
            }
            else
            {
                allComments.addAll(0, comments);
            }

            // The adapter is rebuilt and reattached for every non-empty page.
            TCommentAdapter commentAdapter = getCommentAdapter();
            commentsListView.setAdapter(commentAdapter);

            ViewTreeObserver vto = commentsListView.getViewTreeObserver();
            if (vto.isAlive())
            {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // The listener removes itself on its first call, so sizing and scrolling
                        // run once per loaded page rather than on every layout pass.
                        commentsListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // The list height is set from its rows using its current width, which is
                        // only known once layout has happened.
                        UIUtils.setListViewHeightBasedOnChildren(commentsListView, commentsListView.getWidth());

                        if (scrollToBottom)
                        {
                            // Scrolls to the list height after 500 ms. The flag is then cleared so
                            // later load-more pages keep the current position.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    scrollView.smoothScrollTo(0, commentsListView.getHeight());

                                    scrollToBottom = false;

                                    if (shouldFocusOnCommentEditText())
                                    {
                                        focusOnCommentEditText();
                                    }
                                }
                            }, 500);
                        }
                        else if (shouldFocusOnCommentEditText())
                        {
                            focusOnCommentEditText();
                        }
                    }
                });
            }
        }
        else
        {
            // An empty fresh load shows the no-comments message. An empty load-more page leaves
            // the shown rows alone and only hides the link.
            if (updateComments)
            {
                commentsListView.setVisibility(View.GONE);

                messageTextView.setText(getNoCommentsMessageResourceId());
                messageTextView.setVisibility(View.VISIBLE);

                if (shouldFocusOnCommentEditText())
                {
                    focusOnCommentEditText();
                }
            }

            loadMoreTextView.setVisibility(View.GONE);
        }
    }

    private void focusOnCommentEditText()
    {
        commentEditText.requestFocus();
        DeviceHelper.showKeyboard(getParentActivity());
        // Tells the subclass the focus request has been served, so focus and the keyboard are not
        // forced again on later loads.
        setFocusOnCommentEditText(false);
    }

    public void onLoadCommentsFailed()
    {
        cancelLoadingIndicators();

        // A failed "load more" keeps the rows already shown. Only a failed first load or refresh
        // shows the failure message.
        if (nextPageUrl == null)
        {
            commentsListView.setVisibility(View.GONE);

            messageTextView.setText(getLoadFailedMessageResourceId());
            messageTextView.setVisibility(View.VISIBLE);
            loadMoreTextView.setVisibility(View.GONE);
        }
    }

    public void resetNewComment()
    {
        commentButton.setEnabled(true);
        commentEditText.setEnabled(true);
        commentEditText.setText("");
    }

    public void onLikeEvent(String likeableType, int commentId, int likeId, boolean updateLikeCount)
    {
        // Looks the row up by its tag, which must equal the comment id. The row must currently
        // exist in the list for the lookup to work.
        View listItemForComment = commentsListView.findViewWithTag(commentId);
        LikeView likeViewForComment = (LikeView) listItemForComment.findViewById(R.id.comment_list_item_like_view);
        // The new like id is stored on the row's LikeView whether or not the count changes.
        likeViewForComment.setLikeId(likeId);

        if(updateLikeCount)
        {
            TextView likeCountTextView = (TextView) listItemForComment.findViewById(R.id.comment_list_item_like_count_text_view);
            TextView likeCountBulletTextView = (TextView) listItemForComment.findViewById(R.id.comment_list_item_like_count_bullet_text_view);

            Comment commentLiked = null;

            for(Comment comment : getAllComments())
            {
                if(comment.getId() == commentId)
                {
                    commentLiked = comment;
                    break;
                }
            }

            // A likeId of 0 marks an unlike and lowers the count by one; any other value raises
            // it. For example, an unlike at count 1 gives 0, which hides both the count and its
            // bullet.
            int likeCount = commentLiked.getLikeCount();

            if (likeId == 0)
            {
                likeCount--;
            }
            else
            {
                likeCount++;
            }

            commentLiked.setLikeCount(likeCount);

            if(likeCount < 1)
            {
                likeCountTextView.setVisibility(View.GONE);
                likeCountBulletTextView.setVisibility(View.GONE);
            }
            else
            {
                likeCountTextView.setText(String.format(getString(R.string.status_update_likes_count), likeCount));

                likeCountTextView.setVisibility(View.VISIBLE);
                likeCountBulletTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showDeleteCommentDialog(final int commentId)
    {
        // Yes hands the id to the subclass's deleteComment; No only dismisses the dialog. The
        // subclass later reports success through onDeleteCommentSuccessful.
        DialogHelper.showDialogWithOptions(
                getParentActivity(),
                R.string.comments_confirm_delete_dialog_title,
                R.string.comments_confirm_delete_dialog_message,
                R.string.yes,
                R.string.no,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deleteComment(commentId);
                    }
                },
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                });
    }

    @Override
    public void onProfileClick(int profileId)
    {
        // Opens the profile through the parent activity, using the subclass's tracking label.
        getParentActivity().requestProfile(profileId, getViewUserProfileTrackingLabel());
    }

    protected ArrayList<Comment> getAllComments()
    {
        return allComments;
    }

    protected int getStatusUpdateId()
    {
        // Reads the id of the status update held by the parent activity.
        return getParentActivity().getStatusUpdate().getId();
    }

    protected abstract void requestMore(String nextPageUrl);

    protected abstract void deleteComment(int commentId);

    protected abstract void afterCommentValidated(String comment);

    protected abstract TCommentAdapter getCommentAdapter();

    /**
     * Returns the list built in onCreateView; it is null until then.
     */
    protected ArrayList<OverflowMenuItem> getOverflowMenuItemsForYourComments()
    {
        return overflowMenuItemsForYourComments;
    }

    protected abstract boolean shouldFocusOnCommentEditText();

    protected abstract void setFocusOnCommentEditText(boolean alreadyCommented);

    protected abstract int getPageSize();

    protected abstract int getNoCommentsMessageResourceId();

    protected abstract int getLoadFailedMessageResourceId();

    protected abstract String getViewUserProfileTrackingLabel();

    protected class CommentOnEditorActionListener implements TextView.OnEditorActionListener
    {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
        {
            // Posts on the IME Done action or on an Enter key release. Returning true consumes
            // every editor action, including ones that do not post.
            if((actionId == EditorInfo.IME_ACTION_DONE) || event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            {
                onPostCommentButtonClick();
            }

            return true;
        }
    }
}
