/*
 * Builds ListView rows for note pages, each row showing the page's first title clipping, its first
 * text clipping and the first clipping that can give a preview image. setPages copies the given
 * list into the adapter's own list. getView turns the page at a position into a freshly inflated
 * row through populateRow, which scans the page's clippings once and stops early when all three
 * parts are found. Row ids are simply positions.
 */
package com.valrevex.android.notes;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrevex.android.R;
import com.obdevan.android.library.model.Clipping;
import com.obdevan.android.library.model.NotePage;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.views.FetchableImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Adapter for the note page index
 *
 */
@Deprecated
public class NoteIndexListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<NotePage> pages;

    public NoteIndexListAdapter(LayoutInflater inflater,
                               Context context, 
                               ArrayList<NotePage> pages) {
        this.context = context;
        this.inflater = inflater;
        
        // The constructor goes through setPages, so pages is never null afterwards, and a null
        // argument gives an empty list.
        setPages(pages);
    }

    /**
     * Replaces the data with a copy of the given list, so later changes to the caller's list don't
     * show here; it does not notify observers.
     */
    public void setPages(ArrayList<NotePage> pages) {
    	this.pages = new ArrayList<NotePage>();
    	if (pages != null) {
    		this.pages.addAll(pages);
    	}
    }
    
    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row and no state from an earlier
        // page can remain in it.
        return populateRow(pages.get(position));
    }

	public NotePage getItem(int position) {
		return pages.get(position);
	}

    public ArrayList<NotePage> getPages() {
        return pages;
    }


    protected View populateRow(NotePage page) {
        View row = inflater.inflate(getLayoutResourceId(), null);

        FetchableImageView preview = (FetchableImageView)row.findViewById(R.id.list_item_note_page_preview);
        TextView title = (TextView)row.findViewById(R.id.list_item_note_page_title);
        TextView content = (TextView)row.findViewById(R.id.list_item_note_page_text);

        boolean hasTitle = false;
        boolean hasPreview = false;
        boolean hasContent = false;

        // Each flag stays true once set, so only the first clipping of each kind is used; for
        // example, clippings [Text A, Title B, Text C] show title B and text A.
        for (Clipping clipping : page.getClippings()) {
            if (!hasTitle && clipping.getType().equals("TitleClipping")) {
                title.setText(clipping.getContents());
                title.setVisibility(View.VISIBLE);
                hasTitle = true;
            }

            if (!hasContent && clipping.getType().equals("TextClipping")) {
                content.setText(Html.fromHtml(clipping.getContents()));
                content.setVisibility(View.VISIBLE);
                hasContent = true;
            }

            // Only study aid, image and YouTube video clippings give a preview. Other video embeds
            // and other types leave hasPreview false, so a later clipping can still supply one.
            if (!hasPreview) {
                if ("StudyAidClipping".equals(clipping.getType())) {
                    preview.setImageDrawable(
                            StudyAidListing.getTypeIcon(
                                    context,
                                    StudyAid.convertStudyAidTypeToClazz(clipping.getStudyAidType())
                            )
                    );
                    row.findViewById(R.id.list_item_note_page_preview_layout).setVisibility(View.VISIBLE);
                    hasPreview = true;
                }
                else if ("ImageClipping".equals(clipping.getType())) {
                    preview.setImage(clipping.getImage().getUrl());
                    row.findViewById(R.id.list_item_note_page_preview_layout).setVisibility(View.VISIBLE);
                    hasPreview = true;
                }
                else if ("VideoClipping".equals(clipping.getType())) {
                    String embed = clipping.getEmbedCode();
                    
                    if (embed.contains("youtube")) {
                        // parse out the preview image from the embed HTML
                        String url = embed.substring(
                                embed.indexOf("image=") + 6, 
                                embed.indexOf(".jpg") + 4);
                        
                        try {
                            preview.setImage(URLDecoder.decode(url, "UTF-8"));
                            row.findViewById(R.id.list_item_note_page_preview_layout).setVisibility(View.VISIBLE);
                            hasPreview = true;
                        }
                        catch (UnsupportedEncodingException e) {
                            // this should never happen as we hardcoded "UTF-8" above. 
                            // If it does let's print the trace and carry on.
                            Log.w(getClass().getSimpleName(),e);
                        }
                    }
                }
            }

            // Stops scanning once all three parts are found; otherwise every clipping is checked,
            // and any part not found keeps the visibility the layout gives it.
            if (hasPreview && hasTitle && hasContent) {
                break;
            }
        }
        
        return row;
    }

    protected int getLayoutResourceId() {
        return R.layout.list_item_note_page;
    }
}
