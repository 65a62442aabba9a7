/*
 * Shows each slide of a SlideSet as one RecyclerView row: a WebView renders HTML that
 * SlideHelper.buildIndexHtml builds from the set's config, the slide's HTML, the themes CSS and
 * the Slide, and a label shows the page number. When the device has no connection, video elements
 * are swapped for a placeholder div before the page loads. Touches on the WebView go to the row's
 * frame layout, whose click listener reports the row's adapter position to the
 * SlideIndexItemClickListener given to the constructor. Recycled rows are reset to a blank page.
 */
package com.valrevex.android.slides;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrevex.android.R;
import com.obdevan.android.library.model.Slide;
import com.obdevan.android.library.model.SlideSet;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.sqlite.DbWebViewClient;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class SlideIndexRecyclableAdapter extends RecyclerView.Adapter<SlideIndexRecyclableAdapter.RowHolder> {

	private Context context;
	private SlideIndexItemClickListener listener;

	private SlideSet slideSet;
	private String themesCss;
	
	public SlideIndexRecyclableAdapter(Context context, SlideSet slideSet, String themesCss, SlideIndexItemClickListener listener) {

		this.context = context;
		this.slideSet = slideSet;
		this.themesCss = themesCss;
		this.listener = listener;
	}
	
	/**
	 * Loading about:blank drops the previous slide's page from a row's WebView while the holder
	 * waits to be reused.
	 */
	public void onViewRecycled(RowHolder holder) {
		holder.webView.loadUrl("about:blank");
		super.onViewRecycled(holder);
	}

	@Override
	public RowHolder onCreateViewHolder (ViewGroup parent, int viewType) {
		return new RowHolder(
			LayoutInflater.from(context).inflate(R.layout.list_item_slide, parent, false)
		);
	}

	@Override
	public void onBindViewHolder(final RowHolder holder, final int position) {

		// Holders are reused, so the WebView settings are applied again on each bind; JavaScript
		// is enabled so the page's script can run.
		holder.webView.getSettings().setJavaScriptEnabled(true);
        holder.webView.setBackgroundColor(Color.TRANSPARENT);

        holder.webView.setVerticalScrollBarEnabled(false);
        holder.webView.setHorizontalScrollBarEnabled(false);
        holder.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        holder.webView.setWebViewClient(new DbWebViewClient(context));
        holder.webView.setWebChromeClient(new WebChromeClient());
        holder.webView.getSettings().setLoadWithOverviewMode(true);
        holder.webView.getSettings().setUseWideViewPort(true);
        holder.webView.setClickable(false);
        holder.webView.setFocusable(false);
        // The WebView consumes every touch by returning true, but first passes the event to
        // clickableLayout, so a tap on the slide reaches the layout's click listener set at the
        // end of this method.
        holder.webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
				holder.clickableLayout.onTouchEvent(event);
                return true;
            }
        });

		// The label is 1-based: position 0 in a 12-slide set shows "1 / 12".
		holder.pageNumberTextView.setText((position + 1) + " / " + getItemCount());

		// getSlidesHtml and getSlides are read at the same index; getItemCount counts the HTML
		// list, so the slides list must be at least as long.
		String slideHtml = slideSet.getSlidesHtml().get(position);
		String html = SlideHelper.buildIndexHtml(slideSet.getConfig(), slideHtml, themesCss, slideSet.getSlides().get(position));

		if (!ApiClient.getInstance().doesDeviceHaveConnection(context)) {
			// Remove videos and load message.

			// Create fresh Document.
			Document htmlDocument = Jsoup.parse(html);

			// Remove videos.
			Elements videos = htmlDocument.body().select("video");
			Tag divTag = Tag.valueOf("div");
			Element videoNotAvailableDiv = new Element(divTag, "");
			videoNotAvailableDiv.addClass("video-js");
			videoNotAvailableDiv.attr("style", "padding: 25px; font-family: Arial; background-color:#ededed; color:black; height:300px;");
			videoNotAvailableDiv.html("<p>Video not available offline.</p>");
			for (Element video : videos) {
				video.replaceWith(videoNotAvailableDiv);
			}

			// Only the offline branch re-serializes the parsed document; online, html stays as
			// built.
			html = htmlDocument.toString();
		}

		// Swaps the full slide script and stylesheet paths for their index versions; only these
		// exact substrings are replaced.
		html = html.replace("slides/js/slides.js", "slides/js/slides_index.js").replace("slides/css/slides.css", "slides/css/slides_index.css");
		holder.webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

		// The listener reads getAdapterPosition when clicked, not the position captured at bind
		// time, which can be stale after items move.
		holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(holder.getAdapterPosition());
			}
		});
	}
	
	private void onItemClick(int adapterPosition) {
		listener.onSlideItemClicked(adapterPosition);
	}

	@Override
	public int getItemCount() {
		return slideSet.getSlidesHtml().size();
	}

	@Override
	public long getItemId(int position) {
		return slideSet.getSlides().get(position).getId();
	}
	
	/**
	 * Holds the WebView, page label and frame layout of one list_item_slide row, looked up once
	 * when the row is inflated.
	 */
	static class RowHolder extends RecyclerView.ViewHolder {

		WebView webView;
		TextView pageNumberTextView;
		boolean fromCache;
		View clickableLayout;

		public RowHolder(View row) {

			super(row);
			
			webView = (WebView) row.findViewById(R.id.webview);
			pageNumberTextView = (TextView) row.findViewById(R.id.list_item_slide_page_number);
			fromCache = false;
			clickableLayout = row.findViewById(R.id.frame_layout);
		}
		
		/**
		 * The click listener goes on the frame layout rather than the root view, because that is
		 * where the WebView forwards its touches.
		 */
		public void setOnClickListener(View.OnClickListener listener) {			
			clickableLayout.setOnClickListener(listener);
		}
	}

	/**
	 * Receives the adapter position of the tapped row.
	 */
	public interface SlideIndexItemClickListener {
		void onSlideItemClicked(int position);
	}
}
