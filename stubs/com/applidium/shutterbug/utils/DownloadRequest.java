// Stand-in for Shutterbug's com.applidium.shutterbug.utils.DownloadRequest (not served here): the
// URL of one image download.
package com.applidium.shutterbug.utils;

public class DownloadRequest {

    private final String url;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
