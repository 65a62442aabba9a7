/*
 * Feeds a RecyclerView with Media rows. Each row shows a name, an optional size, a thumbnail or
 * placeholder chosen by media type, and an error label when processing failed. The list is held by
 * reference and edited in place through add, update, remove and clear. Each of these fires the
 * matching fine-grained notify call, so rows animate one by one. Clicks and long clicks go to the
 * Context, which must implement MediaGalleryItemListener. RowHolder looks up its child views once
 * per inflated row, so binding does no view lookups.
 */
package com.obdevan.android.library.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdevan.android.library.R;
import com.obdevan.android.library.model.Media;
import com.obdevan.android.library.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaGalleryAdapter extends RecyclerView.Adapter<MediaGalleryAdapter.RowHolder> {
    private Context context;
    private ArrayList<Media> mediaList;

    /**
     * The context is used both for Glide loads and as the click listener, so it must be a
     * MediaGalleryItemListener.
     */
    public MediaGalleryAdapter(@NonNull Context context, @NonNull ArrayList<Media> mediaList) {
        this.context = context;
        setMediaList(mediaList);
    }

    /**
     * Keeps the caller's list by reference and redraws every row. getItemCount reads a null list
     * as zero items, but add and the other edits need a real list, which resetMediaList can
     * supply.
     */
    public void setMediaList(ArrayList<Media> mediaList) {
        this.mediaList = mediaList;
        notifyDataSetChanged();
    }

    /**
     * A null list gets a fresh empty one without any notify call. An existing list is emptied row
     * by row through clear, so each removal animates.
     */
    public void resetMediaList() {
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        } else {
            clear();
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the Media id as the row id, and the position must be in range or get throws.
        return mediaList.get(position).id;
    }

    public Media getItem(int position) {
        return mediaList.get(position);
    }

    public void add(Media item) {
        mediaList.add(item);
        // The new item is last, so its position is size minus one. For example, adding to a list
        // of 4 notifies position 4.
        notifyItemInserted(mediaList.size() - 1);
    }

    /**
     * Adds one at a time, so each item fires its own insert notice rather than one range notice.
     */
    public void addAll(List<Media> items) {
        for (Media item : items) {
            add(item);
        }
    }

    /**
     * Matches by id, not by equals, and keeps scanning after a hit, so every entry sharing that id
     * is replaced and notified.
     */
    public void update(Media item) {
        for (int i = 0; i < mediaList.size(); i++) {

            Media media = mediaList.get(i);
            if (media.id == item.id) {
                mediaList.set(i, item);
                notifyItemChanged(i);
            }
        }
    }

    public void remove(Media item) {
        // Finds the item by equals. An item not in the list gives -1, and nothing changes.
        int position = mediaList.indexOf(item);
        if (position > -1) {
            mediaList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Always removes the head row, so each pass notifies position 0 until the count reaches
        // zero. Three items give three removals at position 0.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_media_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // Final so that the click listeners below capture the Media bound now, not whatever this
        // recycled holder shows later.
        final Media media = mediaList.get(position);

        // Each bind replaces the listeners. The cast to MediaGalleryItemListener fails only at
        // click time if the context does not implement it.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MediaGalleryItemListener) context).onMediaGalleryItemClick(view, media);
            }
        });
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((MediaGalleryItemListener) context).onMediaGalleryItemLongClick(view, media);
                // Returning true consumes the long press, so no plain click fires on release.
                return true;
            }
        });
        holder.nameTextView.setText(media.name);

        if (media.size > 0) {
            holder.sizeTextView.setText(StringUtils.humanReadableByteCount(media.size, true));
            holder.sizeTextView.setVisibility(View.VISIBLE);
        } else {
            holder.sizeTextView.setVisibility(View.GONE);
        }

        // media.type must not be null, since a switch on a null String throws
        // NullPointerException.
        switch (media.type) {
            case "video":
            case "embed_media":
                // Videos and embeds prefer thumb_url, fall back to direct_upload_location when no
                // thumbnail is set, and show the play overlay.
                if (media.thumb_url != null) {
                    Glide.with(context).load(media.thumb_url).into(holder.imageView);
                } else {
                    Glide.with(context).load(media.direct_upload_location).into(holder.imageView);
                }
                holder.btn_play.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case "image":
                Glide.with(context).load(media.url).into(holder.imageView);
                holder.btn_play.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case "pdf_media":
                // PDFs show a bundled icon instead of their content.
                Glide.with(context).load(R.drawable.icon_pdf).into(holder.imageView);
                holder.btn_play.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case "upload":
                // Uploads still in progress show a spinner in place of the image.
                holder.imageView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.btn_play.setVisibility(View.GONE);
                break;
        }

        // If processing_error is set, this overrides the media 'type' enum section (above) and shows an error message instead of the 'size'.
        if (media.processing_error != null) {
            holder.sizeTextView.setVisibility(View.GONE);
            holder.errorTextView.setVisibility(View.VISIBLE);
        } else {
            // Size visibility is set again here because an earlier bind of this recycled holder
            // may have hidden it in the error branch.
            holder.sizeTextView.setVisibility(media.size > 0 ? View.VISIBLE : View.GONE);
            holder.errorTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    /**
     * Implemented by the Context passed to the adapter; each call receives the tapped row view and
     * its Media.
     */
    public interface MediaGalleryItemListener {
        void onMediaGalleryItemClick(View view, Media media);
        void onMediaGalleryItemLongClick(View view, Media media);
    }

    /**
     * Caches a row's child views once. Every id must exist in list_item_media_gallery, or
     * findViewById leaves that field null.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameTextView;
        TextView sizeTextView;
        TextView errorTextView;
        LinearLayout layout;
        ImageView btn_play;
        ProgressBar progressBar;

        public RowHolder(View row) {
            super(row);
            imageView = (ImageView) row.findViewById(R.id.imageView);
            nameTextView = (TextView) row.findViewById(R.id.nameTextView);
            sizeTextView = (TextView) row.findViewById(R.id.sizeTextView);
            errorTextView = (TextView) row.findViewById(R.id.errorTextView);
            layout = (LinearLayout) row.findViewById(R.id.layout);
            btn_play = (ImageView) row.findViewById(R.id.btn_play);
            progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
        }
    }

}
