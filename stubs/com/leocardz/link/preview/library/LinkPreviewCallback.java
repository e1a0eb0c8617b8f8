/*
 * Stand-in for the link preview library's LinkPreviewCallback (com.leocardz:link-preview), which
 * no registry serves here.
 */
package com.leocardz.link.preview.library;

public interface LinkPreviewCallback {

    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
