// Stand-in for the link-preview library's com.leocardz.link.preview.library.TextCrawler (not
// served here): fetches a page with jsoup on a background thread and reads its title, description
// and images (Open Graph tags first, then <title>, the description meta tag and <img> tags). The
// callback's onPre runs at once, onPos on the main looper.
package com.leocardz.link.preview.library;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TextCrawler {

    private static final String TAG = "TextCrawler";
    private static final int TIMEOUT_MILLIS = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void makePreview(final LinkPreviewCallback callback, final String url) {
        callback.onPre();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final SourceContent content = crawl(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPos(content, !content.isSuccess());
                    }
                });
            }
        });
    }

    private SourceContent crawl(String url) {
        SourceContent content = new SourceContent();
        String pageUrl = url.contains("://") ? url : "http://" + url;
        try {
            Connection.Response response = Jsoup.connect(pageUrl)
                    .followRedirects(true)
                    .timeout(TIMEOUT_MILLIS)
                    .execute();
            Document document = response.parse();
            String finalUrl = response.url().toString();
            content.setFinalUrl(finalUrl);
            String host = Uri.parse(finalUrl).getHost();
            if (host != null) {
                content.setCannonicalUrl(host.startsWith("www.") ? host.substring(4) : host);
            }

            String title = meta(document, "og:title");
            content.setTitle(TextUtils.isEmpty(title) ? document.title() : title);
            String description = meta(document, "og:description");
            content.setDescription(TextUtils.isEmpty(description) ? meta(document, "description") : description);

            Element ogImage = document.selectFirst("meta[property=og:image]");
            if (ogImage != null && !ogImage.absUrl("content").isEmpty()) {
                content.getImages().add(ogImage.absUrl("content"));
            }
            for (Element image : document.select("img[src]")) {
                String src = image.absUrl("src");
                if (!src.isEmpty() && !content.getImages().contains(src)) {
                    content.getImages().add(src);
                }
            }
            content.setSuccess(true);
        } catch (Exception e) {
            Log.d(TAG, "Preview of " + url + " failed: " + e);
        }
        return content;
    }

    /** The content of the meta tag with that property or name, or "". */
    private static String meta(Document document, String key) {
        Element element = document.selectFirst("meta[property=" + key + "], meta[name=" + key + "]");
        return element == null ? "" : element.attr("content");
    }
}
