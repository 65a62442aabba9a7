// Stand-in for the link-preview library's com.leocardz.link.preview.library.LinkPreviewCallback
// (not served here): told when a preview starts (onPre) and when its content is read (onPos;
// isNull is true when nothing could be read).
package com.leocardz.link.preview.library;

public interface LinkPreviewCallback {

    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
