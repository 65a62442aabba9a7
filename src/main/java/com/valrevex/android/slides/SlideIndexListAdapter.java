/*
 * Shows one list row per slide HTML string. A row holds a card with a page number and a WebView
 * made by SlideHelper.buildWebView. The WebView is created once per row view and found again by
 * tag when Android recycles the row. Taps on the row, and touches forwarded from the WebView,
 * report the row's position to the fragment through onListItemClick. Rendering is left to
 * populateRow, which here returns the WebView as given.
 */
package com.valrevex.android.slides;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrevex.android.R;
import com.obdevan.android.library.model.Slide;
import com.obdevan.android.library.model.SlideSet;

import java.util.ArrayList;

/**
 * List adapter showing each slide of a slide set in a web view, with its page number.
 */
@Deprecated
public class SlideIndexListAdapter extends BaseAdapter
{

    /**
     * Tag used to find a recycled row's existing WebView again.
     */
    public static final String WEB_VIEW_TAG = "webView";    
    

    /**
     * Slide count taken at construction and used as the page-number total. getCount uses the HTML
     * list's size instead.
     */
    private int slidesSize;
    private ArrayList<String> slidesHtml;  
    private Context context;         
    private LayoutInflater inflater;
    private SlideIndexFragment fragment;
    private SlideSet slideSet;
    private String themesCss;


    public SlideIndexListAdapter(LayoutInflater inflater, Context context, SlideIndexFragment fragment, SlideSet slideSet, String themesCss)
    {
        this.context = context;
        this.fragment = fragment;
        this.inflater = inflater;
        this.slideSet = slideSet;
        this.themesCss = themesCss;
        this.slidesSize = this.slideSet.getSlides().size();
        setSlidesHtml(this.slideSet.getSlidesHtml());
    }


    /**
     * Copies into a list the adapter owns, so later changes to the caller's list do not reach the
     * adapter. The argument must not be null.
     */
    public void setSlidesHtml(ArrayList<String> slidesHtml)
    {
        this.slidesHtml = new ArrayList<String>();
        this.slidesHtml.addAll(slidesHtml);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public int getCount()
    {
        return this.slidesHtml != null ? this.slidesHtml.size() : 0;

    }

    /**
     * {@inheritDoc }
     */
    @Override
    public long getItemId(int postion)
    {
        return postion;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        WebView webView = null;

        // A recycled row keeps its WebView. If none is found by tag, webView stays null and a new
        // one is built below.
        if (convertView != null)
        {
            // reuse existing view, and therefore by association its webview child
            webView = (WebView) ((ViewGroup)convertView).findViewWithTag(WEB_VIEW_TAG);
        }
        else
        {
            convertView = inflater.inflate(R.layout.list_item_slide, null);
            convertView.setClickable(true);
        }

        // set page number
        TextView pageIndexTextView = (TextView) convertView.findViewById(R.id.list_item_slide_page_number);
        // For example, position 0 in a set of 12 slides shows "1 / 12".
        pageIndexTextView.setText((position + 1) + " / " + slidesSize);

        // The listener is set again on every call so a recycled row reports its current position,
        // not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // return position as selection index to parent frgament
                fragment.onListItemClick(null, null, position, -1);
            }
        });
        
        if (webView == null)
        {
            // Height-limited, with no client or JavaScript interface.
            webView = SlideHelper.buildWebView(context, null, null, true);
            webView.setTag(WEB_VIEW_TAG);            
            // make web view not focusable and clickable
            // forcing any touches on it to be relayed to the enclosing view
            webView.setClickable(false);
            webView.setFocusable(false);                                     
            
            ViewGroup containerCardView = (ViewGroup) convertView.findViewById(R.id.list_item_slide_cardview);
            containerCardView.addView(webView);
            
            //  remove and re-add page number so it appears in front of webview
            containerCardView.removeView(pageIndexTextView);
            containerCardView.addView(pageIndexTextView);

            // pass on touch events to convert view
            final View finalConvertView = convertView;

            // Each touch is passed to the row's own onTouchEvent. Returning true means the WebView
            // never handles touches itself, so the row receives the click.
            webView.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    finalConvertView.onTouchEvent(event);
                    return true;
                }
            });


           webView.setWebViewClient(new WebViewClient()
           {
               @Override
               public void onPageFinished(WebView view, String url)
               {
                   super.onPageFinished(view, url);
               }
           });
        }

        // render web view
        webView = populateRow(webView, slidesHtml.get(position), slideSet.getSlides().get(position));

        return convertView;
    }


    /** {@inheritDoc} */
    @Override
    public String getItem(int position)
    {
        return slidesHtml.get(position);
    }

    /**
     * Hook for drawing a slide's HTML into the row's WebView. Here it returns the view unchanged.
     */
    protected WebView populateRow(WebView webView, String slideHtml, Slide slide)
    {
        return webView;
    }

    protected int getLayoutResourceId()
    {
        return  R.layout.list_item_slide;
    }

    
    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<String> getSlides()
    {
        return slidesHtml;
    }
}
