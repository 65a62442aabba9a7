/*
 * Supplies suggested-group rows to a RecyclerView from a list the caller passes in. The adapter
 * keeps a reference to that list and changes the same list object in place. Each row inflates
 * list_item_group_suggestion, and its view holder gets the shared click listener. At bind time the
 * holder also gets the context, the image-download flag and the row's position. All changes to the
 * list go through add and remove, and each of these fires a per-item insert or remove
 * notification.
 */
package com.valrevex.android.groups;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevex.android.R;
import com.obdevan.android.library.model.groups.SuggestedGroup;

import java.util.List;

public class SuggestedGroupsAdapter extends RecyclerView.Adapter<GroupSuggestionViewHolder>
{
    private Context context;

    private List<SuggestedGroup> suggestedGroups;

    private boolean isImageDownloadAllowed;

    private GroupSuggestionClickListener groupSuggestionClickListener;

    public SuggestedGroupsAdapter(Context context, List<SuggestedGroup> suggestedGroups, boolean isImageDownloadAllowed, GroupSuggestionClickListener groupSuggestionClickListener)
    {
        this.context = context;
        this.suggestedGroups = suggestedGroups;
        this.isImageDownloadAllowed = isImageDownloadAllowed;
        this.groupSuggestionClickListener = groupSuggestionClickListener;
    }

    @Override
    public GroupSuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_group_suggestion, parent, false);
        return new GroupSuggestionViewHolder(view, groupSuggestionClickListener);
    }

    @Override
    public void onBindViewHolder(GroupSuggestionViewHolder holder, int position)
    {
        SuggestedGroup suggestion = suggestedGroups.get(position);
        // Binds by position, so the holder receives whatever item is currently at that index of
        // the list.
        holder.setData(context, suggestion, isImageDownloadAllowed, position);
    }

    @Override
    public long getItemId(int position)
    {
        return suggestedGroups.get(position).getId();
    }

    @Override
    public int getItemCount()
    {
        return suggestedGroups.size();
    }

    public int getPositionByGroupId(int groupId)
    {
        // Returns 0 when no group matches, which is the same value a match at the first position
        // gives. Each match sets position to the last index of that element. For example, ids [4,
        // 9, 4] with groupId 4 end at 2.
        int position = 0;
        for(SuggestedGroup suggestedGroup : suggestedGroups)
        {
            if(groupId == suggestedGroup.getId())
            {
                position = suggestedGroups.lastIndexOf(suggestedGroup);
            }
        }
        return position;
    }

    public void updateList(List<SuggestedGroup> newSuggestions)
    {
        clear();
        addAll(newSuggestions);
        // The per-item notifications fired by clear and addAll are followed by one full refresh.
        notifyDataSetChanged();
    }

    public void dismissItem(View itemView, int position)
    {
        // Looks up the item at the position and removes its first equal occurrence, firing a
        // removal notification.
        remove(getItem(position));
    }

    public void addAll(List<SuggestedGroup> mSuggestedGroups)
    {
        for (SuggestedGroup suggestedGroup : mSuggestedGroups)
        {
            add(suggestedGroup);
        }
    }

    private void add(SuggestedGroup suggestedGroup)
    {
        suggestedGroups.add(suggestedGroup);
        // The new element is last in the list, so its index is the size minus one.
        notifyItemInserted(suggestedGroups.size() - 1);
    }

    private void remove(SuggestedGroup suggestedGroup)
    {
        int position = suggestedGroups.indexOf(suggestedGroup);
        // indexOf returns -1 when the item is absent, so a missing item changes nothing.
        if (position > -1)
        {
            suggestedGroups.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear()
    {
        // Always removes index 0, so the remaining items shift down each pass. A list of n items
        // takes n removals, and each one is notified.
        while (getItemCount() > 0)
        {
            remove(getItem(0));
        }
    }

    public SuggestedGroup getItem(int position)
    {
        return suggestedGroups.get(position);
    }
}
