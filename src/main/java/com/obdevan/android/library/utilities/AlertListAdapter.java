/*
 * RecyclerView adapter for an alert feed that may end with a "load more" placeholder. Items share
 * the AlertItemType type; getItemViewType sends Alert to the alert row layout, LoadMoreAlertItem
 * to the load-more layout and anything else to an empty View. Only Alert rows are bound, with
 * name, avatar and id taken from the first action item. Every insert and removal goes through add
 * and remove, so each change sends its own item notification. Row clicks are passed to the
 * context, which must implement AlertListItemClickListener.
 */
package com.obdevan.android.library.utilities;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdevan.android.library.R;
import com.obdevan.android.library.model.alerts.Alert;
import com.obdevan.android.library.model.alerts.AlertItemType;
import com.obdevan.android.library.model.alerts.LoadMoreAlertItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlertListAdapter extends RecyclerView.Adapter<AlertListAdapter.RowHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    final private int ITEM_TYPE_ALERT = 101;
    final private int ITEM_TYPE_UNRECOGNISED = -99;
    final private int ITEM_TYPE_LOADING_MORE = -9;
    private Context context;
    private ArrayList<AlertItemType> alertsList;

    /**
     * Source of ids for load-more items; resetAlertList sets it back to 1.
     */
    int loadMoreId = 1;
    /**
     * Implemented by the adapter's context; onItemClick casts the context to it, so a context that
     * does not implement it throws ClassCastException on click.
     */
    public interface AlertListItemClickListener{
         void onAlertListItemClick(Alert alert);
    }

    public AlertListAdapter(@NonNull Context context, @NonNull ArrayList<AlertItemType> alertsList) {
        this.context = context;
        this.alertsList = alertsList;
    }
    /**
     * Empties the list with per-item notifications, or creates a list if none exists, and restarts
     * load-more ids.
     */
    public void resetAlertList(){
        if(alertsList== null){
            alertsList = new ArrayList<>();
        }else{
            this.clear();
        }
        loadMoreId = 1;
    }

    public AlertItemType getItem(int position) {
        return alertsList.get(position);
    }

    public void add(AlertItemType item)
    {
        alertsList.add(item);
        // Notifies the new last index; for a list of 3 items the added item is reported at
        // position 3.
        notifyItemInserted(alertsList.size() - 1);
    }
    public void addAll(List<AlertItemType> items) {
        for (AlertItemType item : items) {
            this.add(item);
        }
    }

    private void remove(AlertItemType item) {
        // indexOf uses equals and removes only the first match; an item not in the list is ignored
        // without notifying.
        int position = alertsList.indexOf(item);
        if (position > -1) {
            alertsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Removes from the head one item at a time, so n items give n notifyItemRemoved(0) calls.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }


    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public boolean isLastPosition(int position) {
        // True only for size minus 1: with 5 items, position 4; an empty list compares against -1.
        return(position == alertsList.size()-1);
    }

    /**
     * Removes the last item only when it is a LoadMoreAlertItem, so an alert at the end is never
     * removed here.
     */
    public void removeLoadingMore() {
        int lastItemIndex = alertsList.size() - 1;
        if(lastItemIndex >= 0){
            AlertItemType alertItemType = alertsList.get(lastItemIndex);
            if (alertItemType instanceof LoadMoreAlertItem) {
                remove(alertItemType);
            }
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RowHolder holder = null;
        switch (viewType){
            case ITEM_TYPE_ALERT:{
                holder = new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_alert, parent, false));
                break;
            }
            case ITEM_TYPE_LOADING_MORE:{
                holder = new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_view, parent, false));
                break;
            }
            default:{
                // Unrecognised types get a bare View, so all of that holder's view fields are
                // null; onBindViewHolder never touches them because it binds only Alert items.
                holder = new RowHolder(new View(parent.getContext()));
            }
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // Load-more and unrecognised items are left as inflated, with nothing bound.
        final AlertItemType alertItemType = alertsList.get(position);
        if(alertItemType instanceof Alert) {
            final Alert alert = (Alert) alertsList.get(position);

            // Requires a non-empty action_items list; index 0 supplies the name, avatar and, in
            // getItemId, the id.
            holder.subject.setText(alert.action_items.get(0).performer_name);
            holder.summary.setText(alert.content);
            holder.passedTime.setText(DateUtils.getDateDifferenceAsString(context, DateUtils.getDate(alert.created_at), new Date()));

            // The default-avatar filename is shown from a bundled drawable with no network load,
            // so the progress bar is hidden right away.
            if ("user_avatar_default.png".equals(alert.action_items.get(0).performer_avatar)){
                Picasso.with(context).load(R.drawable.user_default_avatar).transform(new CircleTransform()).into(holder.avatar);
                holder.progressBar.setVisibility(View.GONE);
                holder.avatar.setVisibility(View.VISIBLE);
            }
            else {
                // Group acceptance alerts use the alert's own performer_avatar; when that load
                // fails the group drawable is shown instead, and both callbacks hide the progress
                // bar.
                if("Alert::GroupAcceptanceAction".equals(alert.type)){
                    Picasso.with(context).load(alert.performer_avatar).transform(new CircleTransform()).into(holder.avatar,new Callback(){
                        @Override
                        public void onSuccess() {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.avatar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            holder.progressBar.setVisibility(View.GONE);
                            Picasso.with(context).load(R.drawable.avatar_group).transform(new CircleTransform()).into(holder.avatar);
                            holder.avatar.setVisibility(View.VISIBLE);
                        }
                    });
                }else {
                    UIUtils.populateAvatarImageView(context, holder.avatar, holder.progressBar, true, alert.action_items.get(0).performer_avatar);
                }
            }

            // Read and unread alerts use different background selectors, set on every bind because
            // rows are recycled.
            if (alert.is_read)
                holder.listItemLayout.setBackgroundResource(R.drawable.selector_alert_read);
            else
                holder.listItemLayout.setBackgroundResource(R.drawable.selector_alert_unread);

            // Set on every bind, replacing the listener left on a recycled row, so a click always
            // reports the alert now bound there.
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(alert);
                }
            });
        }

    }

    private void onItemClick(Alert alert) {
        ((AlertListItemClickListener) context).onAlertListItemClick(alert);
    }

    @Override
    public int getItemViewType(int position) {
        int type = ITEM_TYPE_UNRECOGNISED;
        AlertItemType alertItemType = alertsList.get(position);
        if(alertItemType instanceof Alert){
            type = ITEM_TYPE_ALERT;
        }else if(alertItemType instanceof LoadMoreAlertItem){
            type = ITEM_TYPE_LOADING_MORE;
        }
        return type;
    }

    @Override
    public long getItemId(int position) {
        AlertItemType alertItemType = alertsList.get(position);
        if(alertItemType instanceof Alert){
            // Alert ids come from the first action item's id.
            return ((Alert) alertItemType).action_items.get(0).id;
        } else if(alertItemType instanceof LoadMoreAlertItem){
            // Each call returns a new value (1, 2, 3 and so on), so the same placeholder gets a
            // different id on each query.
            return loadMoreId++;
        }
        // Items that are neither kind all share the id -1.
        return -1;
    }

    @Override
    public int getItemCount() {
        return alertsList.size();
    }

    public ArrayList<AlertItemType> getAlertsList() {
        return alertsList;
    }


    /**
     * Appends each item through add, one notification per item.
     */
    public void addToAlertsList(ArrayList<AlertItemType> newList, boolean isLastPage) {
        for(AlertItemType alert : newList){
           this.add(alert);
        }
    }


    /**
     * Looks up the row's views once; ids missing from the inflated layout leave their fields null.
     */
    static class RowHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView subject;
        TextView summary;
        TextView passedTime;
        View listItemLayout;
        ProgressBar progressBar;
        CardView cardView;

        public RowHolder(View row) {
            super(row);
            this.avatar = (ImageView) row.findViewById(R.id.iv_avatar);
            this.progressBar = (ProgressBar) row.findViewById(R.id.avatar_progress_bar);
            this.subject = (TextView) row.findViewById(R.id.tv_subject);
            this.summary = (TextView) row.findViewById(R.id.tv_summary);
            this.passedTime = (TextView) row.findViewById(R.id.tv_passed_time);
            this.listItemLayout = row.findViewById(R.id.list_item_layout);
            this.cardView = (CardView) row.findViewById(R.id.card_view);

        }


        /**
         * The listener goes on listItemLayout, not the row root, so only that layout's area
         * responds to clicks.
         */
        public void setOnClickListener(View.OnClickListener onClickListener){
            listItemLayout.setOnClickListener(onClickListener);

        }
    }

}
