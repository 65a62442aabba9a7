/*
 * Feeds a RecyclerView with a mixed list of activity feed items: status updates, aggregated
 * updates, suggestions, adverts and a load-more row. getItemViewType maps each item's runtime
 * class to an integer code. onCreateViewHolder turns that code into a card layout and a matching
 * view holder. onBindViewHolder hands the item, the context, the image-download flag and the
 * status update click listener to the holder's setData. The adapter keeps the list it was given,
 * not a copy, and its mutating methods change that list in place and send the matching
 * RecyclerView notifications.
 */
package com.valrevex.android.utilities.activityfeed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrevex.android.R;
import com.valrevex.android.utilities.activityfeed.aggregated.AggregatedAttemptViewHolder;
import com.valrevex.android.utilities.activityfeed.aggregated.AggregatedGroupShareViewHolder;
import com.valrevex.android.utilities.activityfeed.aggregated.AggregatedPublishedViewHolder;
import com.valrevex.android.utilities.activityfeed.aggregated.ChildUpdateClickListener;
import com.valrevex.android.utilities.activityfeed.aggregated.ViewAllChildUpdatesClickListener;
import com.valrevex.android.utilities.activityfeed.suggested.DismissSuggestionListener;
import com.valrevex.android.utilities.activityfeed.suggested.FriendshipViewHolder;
import com.valrevex.android.utilities.activityfeed.suggested.GroupViewHolder;
import com.valrevex.android.utilities.activityfeed.suggested.StudyAidFromPinViewHolder;
import com.valrevex.android.utilities.activityfeed.suggested.StudyAidFromProfileViewHolder;
import com.valrevex.android.utilities.activityfeed.suggested.StudyAidFromRatingViewHolder;
import com.valrevex.android.utilities.activityfeed.suggested.SuggestionActivityClickListener;
import com.obdevan.android.library.model.ActivityFeedItem;
import com.obdevan.android.library.model.Advert;
import com.obdevan.android.library.model.LoadMoreActivityFeedItem;
import com.obdevan.android.library.model.activityfeed.AggregatedAttemptStatusUpdate;
import com.obdevan.android.library.model.activityfeed.AggregatedGroupShareStatusUpdate;
import com.obdevan.android.library.model.activityfeed.AggregatedPublishedStatusUpdate;
import com.obdevan.android.library.model.activityfeed.AttemptStatusUpdate;
import com.obdevan.android.library.model.activityfeed.GroupCourseAssignmentUpdate;
import com.obdevan.android.library.model.activityfeed.GroupDiscussionStatusUpdate;
import com.obdevan.android.library.model.activityfeed.GroupShareStatusUpdate;
import com.obdevan.android.library.model.activityfeed.PublishedStatusUpdate;
import com.obdevan.android.library.model.suggestions.FriendshipSuggestion;
import com.obdevan.android.library.model.suggestions.GroupSuggestion;
import com.obdevan.android.library.model.suggestions.StudyAidFromPinSuggestion;
import com.obdevan.android.library.model.suggestions.StudyAidFromProfileSuggestion;
import com.obdevan.android.library.model.suggestions.StudyAidFromRatingSuggestion;
import com.obdevan.android.library.views.EllipsizingTextView;

import java.util.List;

public class StatusUpdateAdapter extends RecyclerView.Adapter<ActivityViewHolder> {

    private Context context;
    /**
     * Held by reference, so the caller and the adapter act on the same list. An outside edit that
     * is not followed by a notify call leaves the view out of step with the data.
     */
    private List<ActivityFeedItem> activityFeedItems;
    /**
     * Passed unchanged to every holder's setData; the adapter makes no other use of it.
     */
    private boolean isImageDownloadAllowed;
    /**
     * The only listener that reaches setData; the other four are given to holders when
     * onCreateViewHolder constructs them.
     */
    private StatusUpdateClickListener statusUpdateClickListener;
    /**
     * Given only to the three aggregated holders, together with the view-all listener.
     */
    private ChildUpdateClickListener childUpdateClickListener;
    private ViewAllChildUpdatesClickListener viewAllChildUpdatesClickListener;
    /**
     * Given to each of the five suggestion holders, together with the dismiss listener.
     */
    private SuggestionActivityClickListener suggestionActivityClickListener;
    private DismissSuggestionListener dismissSuggestionListener;

    public StatusUpdateAdapter(Context context, List<ActivityFeedItem> activityFeedItems,
                               boolean isImageDownloadAllowed,
                               StatusUpdateClickListener statusUpdateClickListener,
                               ChildUpdateClickListener childUpdateClickListener,
                               ViewAllChildUpdatesClickListener viewAllChildUpdatesClickListener,
                               SuggestionActivityClickListener suggestionActivityClickListener,
                               DismissSuggestionListener dismissSuggestionListener) {
        this.context = context;
        this.activityFeedItems = activityFeedItems;
        this.isImageDownloadAllowed = isImageDownloadAllowed;
        this.statusUpdateClickListener = statusUpdateClickListener;
        this.childUpdateClickListener = childUpdateClickListener;
        this.viewAllChildUpdatesClickListener = viewAllChildUpdatesClickListener;
        this.suggestionActivityClickListener = suggestionActivityClickListener;
        this.dismissSuggestionListener = dismissSuggestionListener;
    }

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder. Each must
     * be distinct, because RecyclerView reuses a holder only for positions with the same code.
     * Status updates use 1 to 8 and suggestions 101 to 105, and adverts, the load-more row and
     * unrecognised items each have their own code.
     */
    private final int ITEM_TYPE_GROUP_DISCUSSION = 1;
    private final int ITEM_TYPE_GROUP_SHARE = 2;
    private final int ITEM_TYPE_PUBLISHED = 3;
    private final int ITEM_TYPE_ATTEMPT = 4;
    private final int ITEM_TYPE_AGGREGATED_PUBLISHED = 5;
    private final int ITEM_TYPE_AGGREGATED_ATTEMPT = 6;
    private final int ITEM_TYPE_AGGREGATED_GROUP_SHARE = 7;
    private final int ITEM_TYPE_GROUP_COURSE_ASSIGNMENT = 8;
    private final int ITEM_TYPE_SUGGESTED_STUDY_AID_FROM_PROFILE = 101;
    private final int ITEM_TYPE_SUGGESTED_STUDY_AID_FROM_PIN = 102;
    private final int ITEM_TYPE_SUGGESTED_STUDY_AID_FROM_RATING = 103;
    private final int ITEM_TYPE_SUGGESTED_GROUP = 104;
    private final int ITEM_TYPE_SUGGESTED_FRIENDSHIP = 105;
    private final int ITEM_TYPE_UNRECOGNISED = -99;
    private final int ITEM_TYPE_LOADING_MORE = -9;
    private final int ITEM_TYPE_ADVERT = 200;

    /**
     * Builds a holder in one of three ways. Adverts get their own layout. Suggestion codes share
     * the suggested card layout and differ only in holder class. Every other code inflates a card
     * shell and adds a type-specific inner layout to its content frame. For example, code 5 gives
     * the aggregated shell with status_update_aggregated_layout inside and an
     * AggregatedPublishedViewHolder wired to the child and view-all listeners.
     */
    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ActivityViewHolder viewHolder;
        View cardLayoutView;

        if (viewType == ITEM_TYPE_ADVERT) {
            cardLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.advert_activity_feed_view, parent, false);
            viewHolder = new AdvertViewHolder(cardLayoutView);
        } else if (isViewTypeSuggestion(viewType)){
            cardLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggested_card_view, parent, false);
            switch (viewType) {
                case ITEM_TYPE_SUGGESTED_STUDY_AID_FROM_PROFILE:
                    viewHolder = new StudyAidFromProfileViewHolder(cardLayoutView, suggestionActivityClickListener, dismissSuggestionListener);
                    break;
                case ITEM_TYPE_SUGGESTED_STUDY_AID_FROM_PIN:
                    viewHolder = new StudyAidFromPinViewHolder(cardLayoutView, suggestionActivityClickListener, dismissSuggestionListener);
                    break;
                case ITEM_TYPE_SUGGESTED_STUDY_AID_FROM_RATING:
                    viewHolder = new StudyAidFromRatingViewHolder(cardLayoutView, suggestionActivityClickListener, dismissSuggestionListener);
                    break;
                case ITEM_TYPE_SUGGESTED_GROUP:
                    viewHolder = new GroupViewHolder(cardLayoutView, suggestionActivityClickListener, dismissSuggestionListener);
                    break;
                case ITEM_TYPE_SUGGESTED_FRIENDSHIP:
                    viewHolder = new FriendshipViewHolder(cardLayoutView, suggestionActivityClickListener, dismissSuggestionListener);
                    break;
                default:
                    viewHolder = new ActivityViewHolder(cardLayoutView) {
                        @Override
                        public void setData(Context context, ActivityFeedItem item, boolean isImageDownloadAllowed, StatusUpdateClickListener listener, int position) {
                            // Do nothing
                        }
                    };
            }
        } else {
            // Aggregated codes get the aggregated shell and unrecognised items the blank shell;
            // all others, the load-more code included, get the standard shell.
            int cardLayoutId = getCardLayoutResourceId(viewType);
            cardLayoutView = LayoutInflater.from(parent.getContext()).inflate(cardLayoutId, parent, false);

            // The frame that receives the inner layout chosen by the switch below; it is used only
            // when isEmpty stays false.
            FrameLayout contentLayout = cardLayoutView.findViewById(R.id.status_update_content_layout);

            // isEmpty marks holders with no inner layout, so the placeholder id of zero is never
            // inflated.
            int contentLayoutId = 0;
            boolean isEmpty = false;

            switch (viewType) {
                case ITEM_TYPE_GROUP_DISCUSSION:
                    contentLayoutId = R.layout.status_update_group_discussion_layout;
                    viewHolder = new GroupsDiscussionViewHolder(cardLayoutView);
                    break;
                case ITEM_TYPE_GROUP_SHARE:
                    contentLayoutId = R.layout.status_update_group_share_layout;
                    viewHolder = new GroupShareViewHolder(cardLayoutView);
                    break;
                case ITEM_TYPE_PUBLISHED:
                    contentLayoutId = R.layout.status_update_published_layout;
                    viewHolder = new PublishedViewHolder(cardLayoutView);
                    break;
                case ITEM_TYPE_ATTEMPT:
                    contentLayoutId = R.layout.status_update_attempt_layout;
                    viewHolder = new AttemptViewHolder(cardLayoutView);
                    break;
                case ITEM_TYPE_AGGREGATED_PUBLISHED:
                    contentLayoutId = R.layout.status_update_aggregated_layout;
                    viewHolder = new AggregatedPublishedViewHolder(cardLayoutView, childUpdateClickListener, viewAllChildUpdatesClickListener);
                    break;
                case ITEM_TYPE_AGGREGATED_ATTEMPT:
                    contentLayoutId = R.layout.status_update_attempt_layout;
                    viewHolder = new AggregatedAttemptViewHolder(cardLayoutView, childUpdateClickListener, viewAllChildUpdatesClickListener);
                    break;
                case ITEM_TYPE_AGGREGATED_GROUP_SHARE:
                    contentLayoutId = R.layout.status_update_aggregated_group_layout;
                    viewHolder = new AggregatedGroupShareViewHolder(cardLayoutView, childUpdateClickListener, viewAllChildUpdatesClickListener);
                    break;
                // Course assignments reuse the group share inner layout but have their own holder.
                case ITEM_TYPE_GROUP_COURSE_ASSIGNMENT:
                    contentLayoutId = R.layout.status_update_group_share_layout;
                    viewHolder = new GroupCourseAssignmentViewHolder(cardLayoutView);
                    break;
                // The load-more row drops the shell inflated above and uses its own layout. Its
                // holder binds nothing, so the row stays static.
                case ITEM_TYPE_LOADING_MORE:
                    isEmpty = true;
                    cardLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_status_updates_view, parent, false);
                    viewHolder = new ActivityViewHolder(cardLayoutView) {
                        @Override
                        public void setData(Context context, ActivityFeedItem item, boolean isImageDownloadAllowed, StatusUpdateClickListener listener, int position) {
                            // No action
                        }
                    };
                    break;
                // Unrecognised items (code -99) land here on the blank shell and bind nothing, so
                // an unknown item class shows an empty card instead of failing.
                default:
                    isEmpty = true;
                    viewHolder = new ActivityViewHolder(cardLayoutView) {
                        @Override
                        public void setData(Context context, ActivityFeedItem item, boolean isImageDownloadAllowed, StatusUpdateClickListener listener, int position) {
                            // Do nothing
                        }
                    };
            }

            if (!isEmpty) {
                // Inflated against the parent for layout parameters but not attached to it, then
                // added to the card's content frame.
                View contentLayoutView = LayoutInflater.from(parent.getContext()).inflate(contentLayoutId, parent, false);
                contentLayout.addView(contentLayoutView);
            }
        }

        // Runs on whichever view ends up as the card, so the load-more holder is initialised with
        // its own layout rather than the dropped shell.
        viewHolder.initialise(cardLayoutView);

        // Lets a group discussion body expand in place. A tap on a truncated body removes the
        // ellipsis, and a tap on a body already shown in full does nothing. The cast assumes
        // bodyTextView is an EllipsizingTextView.
        if (viewHolder instanceof GroupsDiscussionViewHolder) {
            ((GroupsDiscussionViewHolder)viewHolder).bodyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((EllipsizingTextView) v).isEllipsized()) {
                        ((EllipsizingTextView) v).removeEllipsis();
                    }
                }
            });
        }

        return viewHolder;
    }

    /**
     * The checks run top to bottom and the first instanceof match wins. If one listed class
     * extends another, the subclass must be tested first or it gets the parent's code. An item
     * that matches none of the classes gets the unrecognised code.
     */
    @Override
    public int getItemViewType(int position) {
        ActivityFeedItem activityFeedItem = activityFeedItems.get(position);
        int type;
        if (activityFeedItem instanceof GroupDiscussionStatusUpdate) type = ITEM_TYPE_GROUP_DISCUSSION;
        else if (activityFeedItem instanceof GroupShareStatusUpdate) type = ITEM_TYPE_GROUP_SHARE;
        else if (activityFeedItem instanceof PublishedStatusUpdate) type = ITEM_TYPE_PUBLISHED;
        else if (activityFeedItem instanceof AttemptStatusUpdate) type = ITEM_TYPE_ATTEMPT;
        else if (activityFeedItem instanceof AggregatedPublishedStatusUpdate) type = ITEM_TYPE_AGGREGATED_PUBLISHED;
        else if (activityFeedItem instanceof AggregatedAttemptStatusUpdate) type = ITEM_TYPE_AGGREGATED_ATTEMPT;
        else if (activityFeedItem instanceof AggregatedGroupShareStatusUpdate) type = ITEM_TYPE_AGGREGATED_GROUP_SHARE;
        else if (activityFeedItem instanceof StudyAidFromProfileSuggestion) type = ITEM_TYPE_SUGGESTED_STUDY_AID_FROM_PROFILE;
        else if (activityFeedItem instanceof StudyAidFromPinSuggestion) type = ITEM_TYPE_SUGGESTED_STUDY_AID_FROM_PIN;
        else if (activityFeedItem instanceof StudyAidFromRatingSuggestion) type = ITEM_TYPE_SUGGESTED_STUDY_AID_FROM_RATING;
        else if (activityFeedItem instanceof FriendshipSuggestion) type = ITEM_TYPE_SUGGESTED_FRIENDSHIP;
        else if (activityFeedItem instanceof GroupSuggestion) type = ITEM_TYPE_SUGGESTED_GROUP;
        else if (activityFeedItem instanceof Advert) type = ITEM_TYPE_ADVERT;
        else if (activityFeedItem instanceof GroupCourseAssignmentUpdate) type = ITEM_TYPE_GROUP_COURSE_ASSIGNMENT;
        else if (activityFeedItem instanceof LoadMoreActivityFeedItem) type = ITEM_TYPE_LOADING_MORE;
        else type = ITEM_TYPE_UNRECOGNISED;

        return type;
    }

    /**
     * Reads the item at the position and passes it on with the shared state; each holder decides
     * how to render it.
     */
    @Override
    public void onBindViewHolder(ActivityViewHolder holder, int position) {
        ActivityFeedItem statusUpdate = activityFeedItems.get(position);
        holder.setData(context, statusUpdate, isImageDownloadAllowed, statusUpdateClickListener, position);
    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so the count changes as soon as the list does.
        return activityFeedItems.size();
    }

    /**
     * Picks only the outer card shell; onCreateViewHolder chooses the inner content layout.
     */
    private int getCardLayoutResourceId(int itemViewType) {
        int layoutId;
        if (itemViewType == ITEM_TYPE_AGGREGATED_PUBLISHED
                || itemViewType == ITEM_TYPE_AGGREGATED_ATTEMPT
                || itemViewType == ITEM_TYPE_AGGREGATED_GROUP_SHARE) {
            layoutId = R.layout.status_update_aggregated_card_view;
        } else if (itemViewType == ITEM_TYPE_UNRECOGNISED){
            layoutId = R.layout.blank_status_update_card_view;
        } else {
            layoutId = R.layout.status_update_card_view;
        }

        return layoutId;
    }

    /**
     * True only for the five suggestion codes, which send creation to the suggested card layout.
     */
    private boolean isViewTypeSuggestion(int viewType) {
        return viewType == ITEM_TYPE_SUGGESTED_STUDY_AID_FROM_PROFILE
                || viewType == ITEM_TYPE_SUGGESTED_STUDY_AID_FROM_PIN
                || viewType == ITEM_TYPE_SUGGESTED_STUDY_AID_FROM_RATING
                || viewType == ITEM_TYPE_SUGGESTED_GROUP
                || viewType == ITEM_TYPE_SUGGESTED_FRIENDSHIP;
    }

    /**
     * Looks up the item at pos and removes it by value through remove, which sends the removal
     * notification for the index it finds.
     */
    public void dismissItem(View view, int pos) {
        ActivityFeedItem activityFeedItem = getItem(pos);
        remove(activityFeedItem);
    }

    /*
		Update List
	*/
    public void updateList(List<ActivityFeedItem> eventList) {
        // Removes items one at a time and then appends each new one, so RecyclerView gets a
        // removal and an insertion per item before the full refresh. If eventList is the adapter's
        // own list, clear empties it before the copy starts and the feed ends up empty.
        clear();
        addAll(eventList);
        notifyDataSetChanged();
    }

    public void updateItem(ActivityFeedItem item, int pos) {
        // Replaces the item in place without changing the count. pos must lie between 0 and size -
        // 1, or List.set throws.
        activityFeedItems.set(pos, item);
        notifyItemChanged(pos);
    }

    public void addAll(List<ActivityFeedItem> results) {
        // Appends in order and sends one insertion per item at the end of the list.
        for (ActivityFeedItem item : results) {
            add(item);
        }
    }

    private void add(ActivityFeedItem item) {
        activityFeedItems.add(item);
        // The index of the item just appended; adding to a list of 3 notifies position 3.
        notifyItemInserted(activityFeedItems.size() - 1);
    }

    private void remove(ActivityFeedItem dynamicContent) {
        // Only the first element equal to the argument is removed. An item not in the list gives
        // -1 and changes nothing.
        int position = activityFeedItems.indexOf(dynamicContent);
        if (position > -1) {
            activityFeedItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Always removes the head, so each removal notifies position 0 until the list is empty.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public ActivityFeedItem getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
        return activityFeedItems.get(position);
    }

}
