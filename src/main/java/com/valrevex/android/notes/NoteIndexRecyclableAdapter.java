/*
 * Binds note pages to recycled RecyclerView rows, showing for each page its first title, first
 * text and first preview clipping, and passes taps on a row's header to a
 * NoteIndexItemClickListener. onCreateViewHolder inflates a row, and RowHolder looks up its views
 * once. onBindViewHolder clears those views and refills them for the page at the given position.
 * The page list is the caller's own list rather than a copy, and item ids come from the pages' own
 * ids.
 */
package com.valrevex.android.notes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevex.android.R;
import com.obdevan.android.library.model.Clipping;
import com.obdevan.android.library.model.NotePage;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.Globals;

import java.util.ArrayList;

public class NoteIndexRecyclableAdapter extends RecyclerView.Adapter<NoteIndexRecyclableAdapter.RowHolder> {

    Context context;
    ArrayList<NotePage> pages;
    NoteIndexItemClickListener listener;

    /**
     * Implemented by NoteIndexFragment; it receives the adapter position of the tapped row.
     */
    public interface NoteIndexItemClickListener{
        void onNoteIndexItemClick(int selectedIndex);
    }

    public NoteIndexRecyclableAdapter(Context context, 
                               ArrayList<NotePage> pages,
                               NoteIndexItemClickListener listener) {
        this.context = context;
        this.pages = pages;
        this.listener = listener;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {   
        // The row is inflated against the parent without attaching, so it gets the parent's layout
        // parameters and RecyclerView adds it itself.
        return  new RowHolder(LayoutInflater.from(context).inflate(getLayoutResourceId(), parent, false));
    }

    protected int getLayoutResourceId() {
        return R.layout.list_item_note_page;
    }

    /**
     * Fills the row with the page's first title, first text and first preview clipping,
     * in the same way as {@link NoteIndexListAdapter#populateRow}.
     */
    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        NotePage page = pages.get(position);

        final RowHolder holder2 = holder;

        boolean hasTitle = false;
        boolean hasPreview = false;
        boolean hasContent = false;
        // Checked once per bind; when there is no connection, video and document previews are made
        // INVISIBLE, which keeps the preview space but hides it.
        boolean deviceHasConnection = ApiClient.getInstance().doesDeviceHaveConnection(context);

        holder.title.setText(null);
        holder.title.setVisibility(View.GONE);
        holder.content.setText(null);
        holder.content.setVisibility(View.GONE);
        holder.layout.setVisibility(View.GONE);

        for (Clipping clipping : page.getClippings()) {
            // Views are recycled, so they are hidden above and only set to VISIBLE here when the
            // page has a title, text or preview.
            if (!hasTitle && clipping.getType().equals("TitleClipping")) {
                holder.title.setText(clipping.getContents());
                holder.title.setVisibility(View.VISIBLE);
                hasTitle = true;
            }

            if (!hasContent && clipping.getType().equals("TextClipping")) {
                holder.content.setText(Html.fromHtml(clipping.getContents()));
                holder.content.setVisibility(View.VISIBLE);
                hasContent = true;
            }

            if (!hasPreview) {
                // hasPreview is set even when the preview ends up invisible, so later clippings of
                // the page don't replace it; unlisted types fall to default and leave it unset.
                switch (clipping.getType()) {
                    case "StudyAidClipping":
                        // Study aid previews load a bundled icon resource chosen by the study aid
                        // type, images use the media url and videos use the media thumbnail url.
                        Globals.getPicasso(context)
                                .load(StudyAidListing.getTypeResourceId(StudyAid.convertStudyAidTypeToClazz(clipping.getStudyAidType()))).into(holder.preview);
                        holder.layout.setVisibility(View.VISIBLE);
                        hasPreview = true;
                        break;

                    case "ImageClipping":
                        Globals.getPicasso(context)
                                .load(clipping.media.url).into(holder.preview);
                        holder.layout.setVisibility(View.VISIBLE);
                        hasPreview = true;
                        break;

                    case "VideoUploadClipping":
                    case "VideoClipping":
                        Globals.getPicasso(context)
                                .load(clipping.media.thumb_url).into(holder.preview);
                        holder.layout.setVisibility(deviceHasConnection ? View.VISIBLE : View.INVISIBLE);
                        hasPreview = true;
                        break;

                    // Documents always show the bundled PDF icon.
                    case "DocumentClipping":
                        Globals.getPicasso(context)
                                .load(R.drawable.icon_pdf).into(holder.preview);
                        holder.layout.setVisibility(deviceHasConnection ? View.VISIBLE : View.INVISIBLE);
                        hasPreview = true;
                        break;
                    default:
                        break;
                }
            }

            if (hasPreview && hasTitle && hasContent) {
                break;
            }
        }

        // A new listener replaces the old one on every bind. holder2 is the final copy that the
        // anonymous class captures, and getAdapterPosition is read at tap time, so the position
        // reflects later changes rather than the one bound here.
        holder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onItemClick(holder2.getAdapterPosition());
            }
        });
    }

    private void onItemClick(int mPosition){
        // forwards the clicked row's position to the listener
        listener.onNoteIndexItemClick(mPosition);
    }


    /**
     * Backs the stable ids the fragment turns on, using the page's id rather than its position.
     */
    public long getItemId(int position) {
        return pages.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    /**
     * Holds a row's views, found once per inflated row; only the header area, clickableLayout,
     * gets the click listener.
     */
    static class RowHolder extends RecyclerView.ViewHolder {

        ImageView preview;
        TextView title;
        TextView content;
        View layout;
        View clickableLayout;

        public RowHolder(View row) {
            super(row);
            this.preview = (ImageView)row.findViewById(R.id.list_item_note_page_preview);
            this.title = (TextView)row.findViewById(R.id.list_item_note_page_title);
            this.content = (TextView)row.findViewById(R.id.list_item_note_page_text);
            this.layout = row.findViewById(R.id.list_item_note_page_preview_layout);
            this.clickableLayout = row.findViewById(R.id.list_item_note_page_header_layout);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            this.clickableLayout.setOnClickListener(listener);
        }
    }

}
