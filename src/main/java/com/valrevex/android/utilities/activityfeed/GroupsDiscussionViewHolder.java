/*
 * Fills a feed row for a group discussion status update. It shows the title and body, a link
 * preview fetched asynchronously, the first attached image, the first attached resource, an
 * attached poll, and an overflow menu only for the current user's own posts. setData is the entry
 * point: it stores the context that the preview callback and click handlers use and picks the URL
 * to preview. It also increments a generation counter, so a preview that completes after the
 * holder has been rebound to another item is ignored. The setHeader override passes the discussion
 * label as the header's action text.
 */
package com.valrevex.android.utilities.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;

import com.valrevex.android.R;
import com.valrevex.android.views.attachment.PollView;
import com.valrevex.android.views.attachment.ResourceView;
import com.obdevan.android.library.model.StudyAidListing;
import com.obdevan.android.library.model.activityfeed.AttachedImage;
import com.obdevan.android.library.model.activityfeed.AttachedPoll;
import com.obdevan.android.library.model.activityfeed.AttachedResource;
import com.obdevan.android.library.model.activityfeed.GroupDiscussionStatusUpdate;
import com.obdevan.android.library.model.activityfeed.StatusUpdate;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.views.EllipsizingTextView;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import com.squareup.picasso.Picasso;

/**
 * ViewHolder responsible for displaying groupDiscussion in the activity feed
 */
public class GroupsDiscussionViewHolder extends GroupStatusUpdateViewHolder<GroupDiscussionStatusUpdate>
{

    @BindView(R.id.status_update_group_discussion_body_text_view)
    public EllipsizingTextView bodyTextView;

    @BindView(R.id.status_update_group_discussion_title_text_view)
    TextView titleTextView;

    /**
     * The {@link ImageView} for attached image
     */
    @BindView(R.id.status_update_group_discussion_attached_image_view)
    ImageView attachedImageView;

    /**
     * The {@link PollView} for attached poll
     */
    @BindView(R.id.status_update_group_discussion_attached_poll_view)
    PollView attachedPollView;

    @BindView(R.id.attached_poll_title_text_view)
    TextView attachedPollTitleTextView;

    /**
     * The {@link ResourceView} for attached resource
     */
    @BindView(R.id.status_update_group_discussion_attached_resource_view)
    ResourceView attachedResourceView;

    /**
     * The layout for the URL preview
     */
    @BindView(R.id.status_update_url_preview)
    LinearLayout urlPreviewLayout;


    @BindView(R.id.info_wrap)
    LinearLayout infoWrap;

    @BindView(R.id.image_post)
    ImageView imageView;

    @BindView(R.id.title)
    TextView urlTitleTextView;

    @BindView(R.id.backupUrl)
    TextView backupUrlTextView;

    @BindView(R.id.url)
    TextView urlTextView;

    @BindView(R.id.urlDescription)
    TextView urlDescriptionTextView;

    /**
     * Set on each setData call, so the preview callback and the preview click handler use the
     * context of the latest bind.
     */
    private Context context;

    /**
     * One callback per holder, reused for every bound item; results from an earlier bind are
     * dropped before they reach it.
     */
    private LinkPreviewCallback callback = new LinkPreviewCallback()
    {
        @Override
        public void onPre()
        {
        }

        // Only a successful crawl fills the preview. The canonical URL is shown in upper case.
        @Override
        public void onPos(final SourceContent sourceContent, boolean b)
        {
            if(sourceContent.isSuccess())
            {
                urlTextView.setText(sourceContent.getCannonicalUrl().toUpperCase());
                urlTitleTextView.setText(sourceContent.getTitle());
                urlDescriptionTextView.setText(sourceContent.getDescription());

                // The first image whose URL ends in "jpg" wins, and otherwise the first image is
                // used. Given ["a.png", "b.jpg"], b.jpg loads. Given ["a.png", "c.gif"], a.png
                // loads. The test is case-sensitive and exact, so "x.JPG" and "x.jpeg" do not
                // count as jpg.
                if(sourceContent.getImages().size() > 0)
                {
                    boolean hasSet = false;

                    // Prefer the first jpg image, otherwise fall back to the first image
                    for(int i = 0; i < sourceContent.getImages().size(); i++)
                    {
                        if(sourceContent.getImages().get(i).endsWith("jpg"))
                        {
                            Picasso.with(context)
                                .load(sourceContent.getImages().get(i))
                                .into(imageView);
                            hasSet = true;

                            break;
                        }
                    }

                    if(!hasSet)
                    {
                        Picasso.with(context)
                            .load(sourceContent.getImages().get(0))
                            .into(imageView);
                    }
                }

                // The click handler captures this result's sourceContent and opens its final URL
                // with ACTION_VIEW through the stored context.
                urlPreviewLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String url = sourceContent.getFinalUrl();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        context.startActivity(i);
                    }
                });

                // Success shows the preview block and hides the backup URL text. A failed crawl
                // does the reverse.
                urlPreviewLayout.setVisibility(View.VISIBLE);
                backupUrlTextView.setVisibility(View.GONE);
            }
            else
            {
                urlPreviewLayout.setVisibility(View.GONE);
                backupUrlTextView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * One crawler per holder, reused for every bind.
     */
    private TextCrawler textCrawler = new TextCrawler();

    /**
     * Counts binds. Each preview request keeps the value current when it was made and compares it
     * with this field when it completes.
     */
    private int previewGeneration;

    public GroupsDiscussionViewHolder(View itemView)
    {
        super(itemView);
    }

    boolean isImageDownloadAllowed;

    @Override
    public void setData(Context context, GroupDiscussionStatusUpdate groupDiscussionStatusUpdate, boolean isImageDownloadAllowed, StatusUpdateClickListener listener, int position)
    {
        super.setData(context, groupDiscussionStatusUpdate, isImageDownloadAllowed, listener, position);
        this.isImageDownloadAllowed = isImageDownloadAllowed;
        // Hides any preview left from the item this recycled row showed before, until a new result
        // arrives.
        urlPreviewLayout.setVisibility(View.GONE);
        this.context = context;
        titleTextView.setText(groupDiscussionStatusUpdate.getTitle());

        bodyTextView.setText(groupDiscussionStatusUpdate.getBody());

        String urlToPreview = null;
        // getUrls returns the URLSpans in the text just set, so only links present as spans in the
        // body are found.
        URLSpan[] urls = bodyTextView.getUrls();
        // The first link in the body takes priority. The update's stored link preview is used only
        // when the body has no links, and only then is the backup URL text filled and shown.
        if(urls.length > 0)
        {
            urlToPreview = urls[0].getURL();
        }
        else if(groupDiscussionStatusUpdate.getLinkPreview() != null)
        {
            urlToPreview = groupDiscussionStatusUpdate.getLinkPreview().getUrl();
            backupUrlTextView.setText(urlToPreview);
            backupUrlTextView.setVisibility(View.VISIBLE);
        }

        // The counter increases even when there is nothing to preview, so a request still pending
        // from the previous item is dropped. For example, binding item A gives generation 1 and
        // starts a crawl. Rebinding to item B gives generation 2. When A's result arrives, 1 does
        // not equal 2, so it never reaches the shared callback.
        final int generation = ++previewGeneration;
        if(urlToPreview != null)
        {
            urlPreviewLayout.setVisibility(View.GONE);

            // The wrapper forwards onPre unconditionally, but forwards onPos only while its
            // generation is still the current one.
            textCrawler.makePreview(new LinkPreviewCallback()
            {
                @Override
                public void onPre()
                {
                    callback.onPre();
                }

                @Override
                public void onPos(SourceContent sourceContent, boolean b)
                {
                    if(generation == previewGeneration)
                    {
                        callback.onPos(sourceContent, b);
                    }
                }
            }, urlToPreview);
        }
        else
        {
            // With no URL to preview, the backup URL text is hidden too.
            backupUrlTextView.setVisibility(View.GONE);
        }

        // Only the first attached image is shown. Picasso loads it into the image view.
        if(groupDiscussionStatusUpdate.getAttachedImages().size() > 0)
        {
            Picasso.with(context)
                    .load(groupDiscussionStatusUpdate.getAttachedImages().get(0).getImage().getUrl())
                    .into(attachedImageView);
            attachedImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            attachedImageView.setVisibility(View.GONE);
        }

        // Only the first attached resource is shown. Its type label comes from its clazz via
        // StudyAidListing.getTypeString.
        if (groupDiscussionStatusUpdate.getAttachedResources().size() > 0)
        {
            AttachedResource attachedResource = groupDiscussionStatusUpdate.getAttachedResources().get(0);
            String clazz = attachedResource.getClazz();

            populateResourceView(context, attachedResourceView, attachedResource, StudyAidListing.getTypeString(context, clazz), listener);
        }
        else
        {
            // Hides the card and clears its type icon, author and created-by text so a recycled
            // row shows none of the previous item's resource.
            attachedResourceView.setVisibility(View.GONE);
            attachedResourceTypeImageView.setImageDrawable(null);
            attachedResourceAuthorTextView.setText("");
            attachedResourceCreatedByTextView.setText("");
        }

        if (groupDiscussionStatusUpdate.getAttachedPoll() != null)
        {
            AttachedPoll poll = groupDiscussionStatusUpdate.getAttachedPoll();
            attachedPollTitleTextView.setText(poll.getDescription());

            attachedPollView.setVisibility(View.VISIBLE);
            attachedPollView.setOnClickListener(listener);
            // The poll view receives the row position along with the shared click listener.
            attachedPollView.setPosition(position);
        }
        else
        {
            attachedPollView.setVisibility(View.GONE);
        }

        // The overflow button is shown only when the update's author profile ID equals the current
        // profile ID. The menu is built once per bind and shown on each tap.
        if (Globals.doesProfileIdEqualCurrentProfileId(groupDiscussionStatusUpdate.getUser().getProfileId()))
        {
            overflowMenuBtn.setVisibility(View.VISIBLE);
            final PopupMenu overflowMenu = getOverflowMenu(context, overflowMenuBtn, groupDiscussionStatusUpdate, listener);
            overflowMenuBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    overflowMenu.show();
                }
            });
        }
        else
        {
            overflowMenuBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the status_update_overflow menu and removes the edit item when the update's author
     * is not the current profile. Every item click passes the item ID and the update to the
     * listener and returns true to mark the click handled.
     */
    private PopupMenu getOverflowMenu(Context context, View anchorView, final StatusUpdate statusUpdate, final StatusUpdateClickListener listener)
    {
        PopupMenu menu = new PopupMenu(context, anchorView);
        menu.inflate(R.menu.status_update_overflow);

        if (!Globals.doesProfileIdEqualCurrentProfileId(statusUpdate.getUser().getProfileId()))
        {
            menu.getMenu().removeItem(R.id.status_update_edit_menu_item);
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                listener.onMenuItemClicked(item.getItemId(), statusUpdate);
                return true;
            }
        });

        return menu;
    }

    /**
     * Supplies the discussion description label as the header action text. The parent's
     * five-argument setHeader calls its own super four-argument version, so this override is not
     * re-entered.
     */
    @Override
    protected void setHeader(Context context, GroupDiscussionStatusUpdate groupDiscussionStatusUpdate, boolean isImageDownloadAllowed, StatusUpdateClickListener listener)
    {
        String actionText = context.getResources().getString(R.string.status_update_group_discussion_description_label);
        super.setHeader(context, groupDiscussionStatusUpdate, isImageDownloadAllowed, listener, actionText);
    }
}
